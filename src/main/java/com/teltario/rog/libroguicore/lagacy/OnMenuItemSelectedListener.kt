/*
 * Callback that receives the selected menu item, identified by its string.
 */
package com.teltario.rog.libroguicore.lagacy

interface OnMenuItemSelectedListener {
    fun onSelected(item: String)
}
