/*
 * Holds a screen state flow that starts at ErrorViewState.Normal and is exposed read-only as
 * uiState. reconnect launches a coroutine on viewModelScope that switches the state to
 * Reconnecting, and nothing here ever sets it back to Normal.
 */
package com.teltario.rog.librogaccore.ui.error.intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
internal class ErrorViewModel @Inject constructor() : ViewModel() {

    private val _uiState = MutableStateFlow(ErrorViewState.Normal)
    val uiState: StateFlow<ErrorViewState> = _uiState.asStateFlow()

    fun reconnect() {
        viewModelScope.launch {
            _uiState.update {
                ErrorViewState.Reconnecting
            }
        }
    }
}
