/*
 * Lists the kinds of device a DeviceBase can be given.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

enum class DeviceType {
    HEADSET, DONGLE, CONTROL
}
