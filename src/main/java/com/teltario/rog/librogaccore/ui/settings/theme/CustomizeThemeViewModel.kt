/*
 * Holds the chosen theme as a StateFlow seeded from AppService.currentTheme at construction;
 * updateTheme publishes the new value at once, then saves it and notifies AppService in a
 * coroutine, and finally flips a toggle flow.
 */
package com.teltario.rog.librogaccore.ui.settings.theme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.theme.ROGThemeType

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CustomizeThemeViewModel @Inject constructor(private val userPref: UserPreferences) : ViewModel() {
    private val curThemeMode = MutableStateFlow(AppService.currentTheme)
    val recheckEvent = MutableStateFlow(false)

    fun getCurThemeMode(): MutableStateFlow<ROGThemeType> {
        return curThemeMode
    }

    fun updateTheme(theme: ROGThemeType) {
        curThemeMode.update {
            theme
        }

        viewModelScope.launch {
            userPref.setTheme(theme)
            AppService.onThemeChanged()
        }

        // StateFlow drops equal values, so flipping the flag on every call lets collectors react
        // even when the same theme is picked twice; the flip does not wait for the save to finish.
        recheckEvent.update {
            !recheckEvent.value
        }

    }
}
