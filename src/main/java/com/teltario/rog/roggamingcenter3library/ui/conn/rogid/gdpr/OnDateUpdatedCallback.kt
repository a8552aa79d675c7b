/*
 * A single-method callback through which DatePicker passes each confirmed date string.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.rogid.gdpr

fun interface OnDateUpdatedCallback {
    fun onDataUpdate(birthdate: String)
}
