/*
 * Packs a feature, command and index into one integer, for example 1, 2, 3 into 0x01020003.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.core.usb

class UsbCommand(val feature: Int, val command: Int, val index: Int = INDEX) {

    companion object {
        private const val INDEX = 0
        private const val FEATURE_BIT_OFFSET = 24
        private const val COMMAND_BIT_OFFSET = 16
    }

    val commandValue = (feature shl FEATURE_BIT_OFFSET) + (command shl COMMAND_BIT_OFFSET) + index

}
