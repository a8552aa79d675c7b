/*
 * Holds one SharedPreferences in a process-wide singleton and offers string read, write and remove
 * helpers plus shared key names. setPreferences must run first; until then every read returns null
 * and every write or remove does nothing.
 */
package com.teltario.rog.librogaccore.util

import android.content.SharedPreferences

object UserPreference {
    internal const val TAG_PREF_NAME: String = "Data"

    private var preferences: SharedPreferences? = null
    fun setPreferences(preferences: SharedPreferences) {
        UserPreference.preferences = preferences
    }
//region Basic
    fun readString(tag: String): String? = preferences?.getString(tag, null)

    fun writeString(tag: String, value: String) {
        // apply() queues the edit asynchronously, so the value is not guaranteed to be on disk
        // when this returns.
        preferences?.edit()?.let {
            it.putString(tag, value)
            it.apply()
        }
    }

    fun remove(tag: String) {
        preferences?.edit()?.let {
            it.remove(tag)
            it.apply()
        }
    }
//endregion

    //region account
    internal const val KEY_TICKET: String = "aticket"

    internal const val KEY_CONNECT_INFO_IP: String = "CONNECT_INFO_IP"
    internal const val KEY_CONNECT_INFO_PORT: String = "CONNECT_INFO_PORT"
    internal const val KEY_CONNECT_INFO_CUS_ID: String = "CONNECT_INFO_CUS_ID"
    internal const val KEY_CONNECT_INFO_BTNAME: String = "CONNECT_INFO_BT_NAME"
    //endregion
}
