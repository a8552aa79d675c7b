/*
 * A Hilt-provided view model that holds no state and injects no dependencies.
 */
package com.teltario.rog.librogaccore.ui.settings.intent

import androidx.lifecycle.ViewModel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor() : ViewModel()
