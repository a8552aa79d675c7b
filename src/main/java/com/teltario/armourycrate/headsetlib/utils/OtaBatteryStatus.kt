/*
 * Three battery states: low Bluetooth-side battery, low phone battery, or good.
 */
package com.teltario.armourycrate.headsetlib.utils

enum class OtaBatteryStatus {
    LOW_BT_BATTERY, LOW_PHONE_BATTERY, GOOD_BATTERY
}
