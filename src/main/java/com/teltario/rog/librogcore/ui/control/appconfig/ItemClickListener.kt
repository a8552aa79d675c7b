/*
 * Callback that reports a clicked item by its position.
 */
package com.teltario.rog.librogcore.ui.control.appconfig

interface ItemClickListener {
    fun onClick(position: Int)
}
