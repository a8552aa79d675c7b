/*
 * Decides whether a server version, given as a list of numeric parts, is strictly newer than the
 * current one. Both lists are padded with trailing zeros to equal length and compared part by part
 * from the left.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

import kotlin.math.max

object VersionHelper {

    fun isNewer(currentVersion: List<Int>?, serverVersion: List<Int>?): Boolean {
        // Nulls become empty lists so the padding below never dereferences null.
        val server = serverVersion ?: emptyList()
        val current =  currentVersion ?: emptyList()

        // Fill length for comparison
        val len = max(current.size, server.size)
        // Padding example: [1, 2] against [1, 2, 0, 1] becomes [1, 2, 0, 0].
        val newServer = server + List(len - server.size) {
            0
        }
        val newCurrent = current + List(len - current.size) {
            0
        }

        // A null on either side always means "not newer", whatever the other list holds.
        if (currentVersion == null || serverVersion == null) return false

        // The first differing part decides: current [1, 2] and server [1, 10] return true at index
        // 1.
        for(i in newCurrent.indices) {
            when {
                newServer[i] > newCurrent[i] -> {
                    return true
                }
                newServer[i] < newCurrent[i] -> {
                    return false
                }
            }
        }

        // Equal versions after padding, such as [1, 2] and [1, 2, 0], are not newer.
        return false
    }
}
