/*
 * Declares one callback for reacting to a back-button press.
 */
package com.teltario.rog.librogcore.ui

interface OnBackPressListener {
    fun onBackPressed()
}
