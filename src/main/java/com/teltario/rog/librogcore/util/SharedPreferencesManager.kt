/*
 * Stores string values and one saved connection endpoint in an Android SharedPreferences held by a
 * process-wide singleton. setPreferences must be called first. Until then every read returns null,
 * and every write or remove is skipped without error. setConnectionInfo and getConnectionInfo
 * carry a ConnectionInfo through the CONNECT_INFO keys, using writeString and readString.
 */
package com.teltario.rog.librogcore.util

import android.content.SharedPreferences
import com.teltario.rog.librogcore.connection.ConnectionInfo

object SharedPreferencesManager {

    const val TAG_PREF_NAME = "Data"

    const val KEY_TICKET = "aticket"
    const val KEY_IS_GLOBAL_LOGIN = "1"

    const val KEY_CONNECT_INFO_BTNAME = "CONNECT_INFO_BT_NAME"
    const val KEY_CONNECT_INFO_IP = "CONNECT_INFO_IP"
    const val KEY_CONNECT_INFO_PORT = "CONNECT_INFO_PORT"
    const val KEY_CONNECT_INFO_CUS_ID = "CONNECT_INFO_CUS_ID"


    private var preferences: SharedPreferences? = null


    fun setPreferences(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    fun readString(tag: String): String? {
        return preferences?.getString(tag, null)
    }

    fun writeString(tag: String, value: String) {
        preferences?.let{
            val editor = it.edit()
            editor.putString(tag, value)
            // apply updates the in-memory values at once and writes to disk in the background, so
            // an immediate readString already sees the new value.
            editor.apply()
        }
    }

    fun remove(tag: String){
        preferences?.let{
            val editor = it.edit()
            editor.remove(tag)
            editor.apply()
        }
    }

    fun setConnectionInfo(connectionInfo: ConnectionInfo) {
        // Only the first ipInfo pair is saved: storing [(a, p), (b, q)] and reading it back gives
        // [(a, p)]. An empty list leaves any earlier IP and port in place.
        if (connectionInfo.ipInfo.size > 0) {
            writeString(KEY_CONNECT_INFO_IP, connectionInfo.ipInfo[0].first)
            writeString(KEY_CONNECT_INFO_PORT, connectionInfo.ipInfo[0].second)
        }
        writeString(KEY_CONNECT_INFO_BTNAME, connectionInfo.btName)
    }

    fun getConnectionInfo(): ConnectionInfo{
        val connectionInfo = ConnectionInfo()

        readString(KEY_CONNECT_INFO_BTNAME)?.let{ connectionInfo.btName = it }

        // IP and port are added only together. If either key is missing, ipInfo stays as
        // ConnectionInfo() built it.
        readString(KEY_CONNECT_INFO_IP)?.let { ip ->
            readString(KEY_CONNECT_INFO_PORT)?.let { port ->
                connectionInfo.ipInfo.add(Pair(ip, port))
            }
        }

        return connectionInfo
    }
}
