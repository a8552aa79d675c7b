/*
 * Noise-control modes, each holding the integer code listed beside it.
 */
package com.qualcomm.qti.gaiaclient.core.data.gtb

enum class AncMode(val value: Int) {
    OFF(0x00),
    HEAVY_LOW(0x01),
    LIGHT_LOW(0x02),
    AMBIENT(0x03),
    HEAVY_HIGH(0x04),
    LIGHT_HIGH(0x05),
    HEAVY_LOW_WIND_CUT(0x06),
    LIGHT_LOW_WIND_CUT(0x07),
    HEAVY_HIGH_WIND_CUT(0x08),
    LIGHT_HIGH_WIND_CUT(0x09),
}
