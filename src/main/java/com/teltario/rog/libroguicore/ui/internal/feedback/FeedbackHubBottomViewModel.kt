/*
 * Holds which of two feedback-sheet screens is showing as a state flow that starts at Home.
 * Callers move it to RateInStore and back, and observers collect uiState to redraw.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class FeedbackHubBottomViewModel @Inject constructor() : ViewModel() {
    private val _uiState = MutableStateFlow(FeedbackHubState.Home)
    val uiState: StateFlow<FeedbackHubState> = _uiState.asStateFlow()

    fun onRatingInStore() {
        _uiState.update {
            FeedbackHubState.RateInStore
        }
    }

    fun reset() {
        // Dismissal goes through FeedbackService first, so it does nothing there when no manager
        // is registered.
        FeedbackService.dismiss()
        _uiState.update {
            FeedbackHubState.Home
        }
    }
}
