/*
 * Data class that pairs a route string with two Int ids; equality compares all three fields.
 */
package com.teltario.rog.libroguicore.ui.data

data class SidebarItem(
    val route: String,
    val iconId: Int,
    val stringId: Int
)
