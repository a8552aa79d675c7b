/*
 * Receives each birth date the picker accepts, as a slash-separated string.
 */
package com.teltario.rog.librogcore.ui.conn.rogid.gdpr

interface OnDateUpdatedCallback {
    fun onDataUpdate(birthdate: String)
}
