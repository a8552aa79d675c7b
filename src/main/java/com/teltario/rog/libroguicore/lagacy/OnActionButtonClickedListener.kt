/*
 * Single-callback listener that is invoked when an action button is clicked.
 */
package com.teltario.rog.libroguicore.lagacy

interface OnActionButtonClickedListener {
    fun onClicked()
}
