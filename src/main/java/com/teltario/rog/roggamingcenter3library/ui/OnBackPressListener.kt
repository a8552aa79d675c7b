/*
 * Callback contract for objects that react to a back press.
 */
package com.teltario.rog.roggamingcenter3library.ui

interface OnBackPressListener {
    fun onBackPressed()
}
