/*
 * Three theme choices, each paired with the string resource id of its label.
 */
package com.teltario.rog.libroguicore.ui.theme

import com.teltario.rog.libroguicore.R

enum class ROGThemeType(val title: Int) {
    System(R.string.settings_theme_system),
    Dark(R.string.settings_theme_dark),
    Light(R.string.settings_theme_light),
}
