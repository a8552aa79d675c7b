/*
 * Bracketed tag strings, one per subsystem, used as prefixes on log messages.
 */
package com.teltario.rog.librogcore.util

object LogTags {
    const val SOCKET = "[SOCKET]"
    const val OPEN_ID = "[OPEN_ID]"
    const val ROG_ID = "[ROG_ID]"
    const val SERVICE = "[SERVICE]"
    const val ELITE = "[ELITE]"
    const val FEEDBACK = "[FEEDBACK]"
    const val REMOTE_CONNECTION = "[REMOTE]"
    const val BLUETOOTH = "[BLUETOOTH]"
}
