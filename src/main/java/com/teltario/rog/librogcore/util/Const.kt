/*
 * Shared constants, grouped by use: a service UUID, activity request codes, intent and bundle
 * keys, socket limits, a multicast group and port, thread names, and store and document links.
 * @Suppress("unused") silences warnings for members nothing references.
 */
package com.teltario.rog.librogcore.util

import java.util.UUID

@Suppress("unused")
object Const {
    /**
     * UUID.fromString runs when Const is first touched, and a malformed string would throw there.
     */
    val UUID_GC_SERVICE: UUID = UUID.fromString("B9B2F918-4DBC-4C3B-A42A-07B865501E19")

    // Intent request code.
    const val REQUEST_ENABLE_BT = 101
    const val REQUEST_CODE_GOOGLE = 34952
    const val REQUEST_SELECT_BT_DEVICE = 402

    // Extra name.
    const val EXTRA_ROGIDLOGIN = "EXTRA_ROGIDLOGIN"
    const val BUNDLE_ROGIDLOGIN = "BUNDLE_ROGIDLOGIN"

    // socket
    const val ERROR_TOLERANCE_SOCKET = 10
    const val MAX_CHAR_COUNT = 200

    // multicast associated
    const val IP_MULTICAST = "224.77.77.77"
    const val PORT_MULTICAST = 12177

    // threads
    const val THREAD_SOCKET = "THREAD_SOCKET"
    const val THREAD_MULTICAST = "THREAD_MULTICAST"
    const val THREAD_USAGE_TIMER = "THREAD_USAGE_TIMER"
    const val THREAD_COMMUNICATION_INPUT = "THREAD_COMMUNICATION_INPUT"
    const val THREAD_COMMUNICATION_OUTPUT = "THREAD_COMMUNICATION_OUTPUT"

    // url
    const val URL_DOCUMENT_CONNECTION = "https://downloads.example/pub/Mobile_Connection_Troubleshooting_Guide.pdf"
    const val URL_RATE_PLAY_STORE = "https://play.google.com/store/apps/details?id=com.teltario.rog.roggamingcenter3"
    /**
     * The market scheme is handled by a store app, while URL_RATE_PLAY_STORE is an https link that
     * a browser can also open.
     */
    const val URL_RATE_MARKET = "market://details?id=com.teltario.rog.roggamingcenter3"
}
