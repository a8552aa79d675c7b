/*
 * Parses one device record: bytes 0 to 5 form a MAC, kept raw and as a colon-separated hex key,
 * bytes 6 and 7 give a device type, and the low bit of byte 7 gives a status flag. The init block
 * calls the companion helpers on copied slices, so the input needs at least 8 bytes or copyOfRange
 * throws.
 */
package com.qualcomm.qti.gaiaclient.core.data.qtil

import com.qualcomm.qti.gaiaclient.core.utils.HexUtils

class MultiPoint (byteArray: ByteArray){
     var mac:ByteArray
     var key: String
     var type: DeviceType
     var status: Boolean

     enum class DeviceType{LOCAL,DONGLE,PC,PHONE,OTHER}

    init {
        mac = byteArray.copyOfRange(0, 6)
        key = macAddress(byteArray.copyOfRange(0, 6))
        type = deviceType(byteArray.copyOfRange(6, 8))
        status = getStatus(byteArray.copyOfRange(7, 8))
    }

    companion object {

        fun macAddress(byteArray: ByteArray): String {
            val sb = StringBuilder()
            sb.append(HexUtils.toHexString(byteArray[0], ""))
                .append(":")
                .append(HexUtils.toHexString(byteArray[1], ""))
                .append(":")
                .append(HexUtils.toHexString(byteArray[2], ""))
                .append(":")
                .append(HexUtils.toHexString(byteArray[3], ""))
                .append(":")
                .append(HexUtils.toHexString(byteArray[4], ""))
                .append(":")
                .append(HexUtils.toHexString(byteArray[5], ""))
            return sb.toString()
        }

        fun deviceType(byteArray: ByteArray): DeviceType {
            // Joins bytes 6 and 7 into one attribute, first byte high; e.g. 0x00, 0x40 gives
            // 0x0040, whose bits 5 upward equal 2.
            val attr = (byteArray[0].toInt() shl 8) + (byteArray[1].toInt() and 0xff)
            // Bit 4 of the second byte is checked first and marks LOCAL regardless of the other
            // bits.
            return if (((byteArray[1].toInt() shr 4) and 1) == 1) {
                DeviceType.LOCAL
            } else if ((attr shr 5) == 31) {
                DeviceType.DONGLE
            } else {
                // Five bits starting at bit 5 select the class: 1 is PC, 2 is PHONE, anything else
                // OTHER.
                when ((attr shr 5) and 0x1F) {
                    1 -> {
                        DeviceType.PC
                    }
                    2 -> {
                        DeviceType.PHONE
                    }
                    else -> {
                        DeviceType.OTHER
                    }
                }
            }

        }

        /**
         * Only the lowest bit counts; 0x01 and 0xFF both give true.
         */
        fun getStatus(byteArray: ByteArray): Boolean {
            return (byteArray[0].toInt() and 1) == 1
        }
    }


}
