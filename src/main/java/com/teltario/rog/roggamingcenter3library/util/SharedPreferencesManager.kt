/*
 * Thin string-only wrapper around one SharedPreferences instance. Until setPreferences is called,
 * reads return null and writes and removals do nothing.
 */
package com.teltario.rog.roggamingcenter3library.util

import android.content.SharedPreferences

object SharedPreferencesManager {

    private var preferences: SharedPreferences? = null

    const val TAG_PREF_NAME = "Data"

    fun setPreferences(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    fun readString(tag: String): String? {
        return preferences?.getString(tag, null)
    }

    fun writeString(tag: String, value: String) {
        val editor = preferences?.edit()

        editor?.putString(tag, value)
        // apply() updates the in-memory values at once and writes them to disk asynchronously.
        editor?.apply()
    }

    fun remove(tag: String) {
        val editor = preferences?.edit()

        editor?.remove(tag)
        editor?.apply()
    }
}
