/*
 * Gathers fixed app-wide values in one object: a version string, web addresses, a multicast group
 * and port, a service UUID, request codes, thread names, intent keys and a character limit.
 */
package com.teltario.rog.librogaccore.util

import java.util.UUID

object Const {
    // core version
    val CoreVersion = "6.0.8"

    // GC basic
    const val DEFAULT_AGE = Int.MIN_VALUE

    // endpoint
    const val URL_DOCUMENT_CONNECTION =
        "https://cdn.vendor.example/pub/docs/Mobile_Connection_Troubleshooting_Guide.pdf"
    const val URL_ELITE_WW_REWARD = "https://portal.vendor.example/elite/reward/all"
    const val URL_ELITE_WW_ACTIVITY = "https://portal.vendor.example/elite/activity/all"
    const val IP_MULTICAST = "224.77.77.77"
    const val PORT_MULTICAST = 12177

    const val ERROR_TOLERANCE_SOCKET = 3
    // uuid
    val UUID_GC_SERVICE = UUID.fromString("B9B2F918-4DBC-4C3B-A42A-07B865501E19")

    // Bluetooth request codes
    const val REQUEST_ENABLE_BT = 101
    /**
     * If these codes go to startActivityForResult from a FragmentActivity they must fit in 16
     * bits; 101, 402 and 34952 all do.
     */
    const val REQUEST_SELECT_BT_DEVICE = 402

    // YouTube parameter
    val MAX_YOUTUBE_RESULT = 1

    // Thread name
    const val THREAD_MULTICAST = "THREAD_MULTICAST"
    const val THREAD_SOCKET = "THREAD_SOCKET"
    const val THREAD_COMMUNICATION_INPUT = "THREAD_COMMUNICATION_INPUT"
    const val THREAD_COMMUNICATION_OUTPUT = "THREAD_COMMUNICATION_OUTPUT"
    const val THREAD_USAGE_TIMER = "THREAD_USAGE_TIMER"

    // China ICP filing
    const val ID_CN_VERIFY = "沪ICP备11025349号-40A"
    const val URL_CHINA_GOV = "https://beian.miit.gov.cn/"

    // For rate us
    const val URL_RATE_MARKET = "market://details?id=com.teltario.rog.roggamingcenter3"
    const val URL_RATE_PLAY_STORE =
        "https://play.google.com/store/apps/details?id=com.teltario.rog.roggamingcenter3"

    // ROG ID login
    const val REQUEST_CODE_GOOGLE = 34952
    const val EXTRA_ROGIDLOGIN = "EXTRA_ROGIDLOGIN"
    const val BUNDLE_ROGIDLOGIN = "BUNDLE_ROGIDLOGIN"

    const val MAX_CHAR_COUNT = 200
}
