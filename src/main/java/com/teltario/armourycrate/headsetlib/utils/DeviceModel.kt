package com.teltario.armourycrate.headsetlib.utils

/** The headset models under the name the older headsetlib classes import. */
typealias DeviceModel = com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
