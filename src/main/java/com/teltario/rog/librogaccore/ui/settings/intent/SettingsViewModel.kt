package com.teltario.rog.librogaccore.ui.settings.intent

import androidx.lifecycle.ViewModel

import javax.inject.Inject

/**
 * Has no state or methods; the empty constructor exists only so the ViewModel can be obtained
 * through injection.
 */
class SettingsViewModel @Inject constructor() : ViewModel()
