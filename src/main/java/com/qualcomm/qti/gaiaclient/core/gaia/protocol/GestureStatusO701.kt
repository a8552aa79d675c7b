/*
 * Four gesture codes, 0x00 to 0x03 in declaration order; value is a var, so a write to it is seen
 * by every user.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

/**
 * O701 gesture byte of a (side, gesture) pair, as DeviceO701.convertGestureData2GuiId reads it.
 */
enum class GestureStatusO701(var value: Int) {
    TAP_ONCE(0x00),
    TAP_TWICE(0x01),
    TAP_3_TIMES(0x02),
    TAP_4_TIMES(0x03);
}
