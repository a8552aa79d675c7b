/*
 * Three battery conditions: low Bluetooth battery, low phone battery, or good.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

enum class BatteryStatus {
    LOW_BT_BATTERY,
    LOW_PHONE_BATTERY,
    GOOD_BATTERY
}
