/*
 * GtbEqPlugin sends value in setEqProfile and maps unmatched response bytes to UNKNOWN.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class EqProfile(val value: Int) {
    OFF(0x00),
    USER(0x3F),
    UNKNOWN(0xFF)
}
