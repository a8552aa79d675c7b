/*
 * Device models with their Config model-name strings; R55ES and R55ES_DONGLE share one name, so
 * modelName cannot distinguish them.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.config

enum class DeviceModel(val modelName: String) {
    RGO(""),
    R55(Config.R55.MODEL_NAME),
    R55_WHITE(Config.WhiteR55.MODEL_NAME),
    R55ES(Config.R55ES.MODEL_NAME),
    R55ES_DONGLE(Config.UsbR55ES.MODEL_NAME),
    RDC(""),
    B301(Config.B301.MODEL_NAME),
    O701(Config.O701.MODEL_NAME),
    O701_DONGLE(Config.O701Dongle.MODEL_NAME)
}
