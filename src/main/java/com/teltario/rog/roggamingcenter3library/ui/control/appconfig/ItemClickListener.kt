/*
 * Callback the list adapter uses to report a tapped row's position.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.appconfig

interface ItemClickListener {
    public fun onClick(position: Int)
}
