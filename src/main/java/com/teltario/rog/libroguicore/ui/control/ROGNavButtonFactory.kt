/*
 * Supplies a fixed list of three navigation entries, each built from a string, a drawable of this
 * library and the same string again.
 */
package com.teltario.rog.libroguicore.ui.control

import com.teltario.rog.libroguicore.R

/**
 * Sample buttons for the bottom navigation preview.
 */
object ROGNavButtonFactory {
    val buttons = listOf(
        ROGNavButton("first", R.drawable.ac_device_ac_key_n, "first"),
        ROGNavButton("second", R.drawable.ac_function_news, "second"),
        ROGNavButton("third", R.drawable.ac_common_settings, "third"),
    )
}
