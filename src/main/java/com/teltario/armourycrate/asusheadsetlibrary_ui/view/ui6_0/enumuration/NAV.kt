/*
 * Holds the route names of the screens as compile-time string constants, so navigation code shares
 * one name for each destination instead of repeating literals.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.enumuration

object NAV {
    const val DASHBOARD = "DashboardScreen"
    const val SETTING = "SettingScreen"
    const val HOTKEY = "HotkeyScreen"
    const val POWER = "PowerScreen"
    const val SOUND = "SoundOptimizationScreen"
    const val EQUALIZER = "EqualizerScreen"
    const val LIGHTING = "LightingScreen"
    const val LIGHTING_SETTING = "LightingSettingScreen"
    const val LOADING = "LoadingScreen"
    const val FIRMWARE = "FirmwareScreen"
    const val MULTIPOINT = "MultipointScreen"
    const val HOTKEY_GUIDE = "HotkeyGuideScreen"
    const val HOTKEYSETTING = "HotkeySettingScreen"
}
