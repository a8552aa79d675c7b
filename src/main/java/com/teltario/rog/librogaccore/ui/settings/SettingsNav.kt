/*
 * Lists the settings destinations, each paired with the string resource id of its title.
 */
package com.teltario.rog.librogaccore.ui.settings

import androidx.annotation.StringRes
import com.teltario.rog.librogaccore.R

enum class SettingsNav(@StringRes val title: Int) {
    Root(R.string.nav_st_root),
    CustomizeTheme(R.string.nav_st_customize_theme),
    About(R.string.nav_st_about),
    AboutPP(R.string.nav_st_about_pp),
    AboutEULA(R.string.nav_st_about_eula),
}
