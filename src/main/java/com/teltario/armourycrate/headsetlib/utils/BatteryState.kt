/*
 * Names three battery conditions: normal, charging and disconnected.
 */
package com.teltario.armourycrate.headsetlib.utils

enum class BatteryState {
    NORMAL,
    CHARGING,
    DISCONNECTED
}
