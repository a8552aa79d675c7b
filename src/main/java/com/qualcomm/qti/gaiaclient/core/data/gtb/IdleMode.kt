/*
 * Idle timeouts in minutes; NEVER holds 0 rather than a duration.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class IdleMode(val mins: Int) {
    TWO(2),
    THREE(3),
    FIVE(5),
    TEN(10),
    FIFTEEN(15),
    NEVER(0)
}
