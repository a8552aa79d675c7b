/*
 * Decodes a multipoint device record of at least eight bytes. Bytes 0 to 5 give the address and
 * its colon-joined key, bytes 6 and 7 give the device type, and bit 0 of byte 7 gives the status
 * flag. The companion helpers work on the slices the constructor cuts out.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.protocol

import com.qualcomm.qti.gaiaclient.core.utils.HexUtils

class MultiPoint(byteArray: ByteArray) {
    companion object {
        /**
         * Reads exactly the first six bytes, so a shorter array throws. Each byte is formatted by
         * HexUtils with an empty separator.
         */
        fun genKey(byteArray: ByteArray): String {
            return ("" + HexUtils.toHexString(byteArray[0], "") + ":"
                    + HexUtils.toHexString(byteArray[1], "") + ":"
                    + HexUtils.toHexString(byteArray[2], "") + ":"
                    + HexUtils.toHexString(byteArray[3], "") + ":"
                    + HexUtils.toHexString(byteArray[4], "") + ":"
                    + HexUtils.toHexString(byteArray[5], ""))
        }

        fun deviceType(byteArray: ByteArray): DeviceType {
            // bit 4 of the second byte marks the local device, the bits above bit 4 give the device class
            val high = byteArray[0].toInt()
            val low = byteArray[1].toInt()
            return if ((low shr 4 and 0B00000001) == 1) {
                DeviceType.LOCAL
            } else if (((high shl 8) + (low and 0xFF)) shr 5 == 31) {
                DeviceType.DONGLE
            } else {
                // Bits 5 to 9 pick the class. For example, 0x00 then 0x20 gives 1, PC, and 0x00
                // then 0x40 gives 2, PHONE.
                when (((high shl 8) + (low and 0xFF)) shr 5 and 0B00011111) {
                    1 -> DeviceType.PC
                    2 -> DeviceType.PHONE
                    else -> DeviceType.OTHER
                }
            }
        }

        fun getStatus(byteArray: ByteArray): Boolean {
            return (byteArray[0].toInt() and 0x01) == 0x01
        }
    }
    /**
     * copyOfRange throws when the record is shorter than eight bytes, so construction fails on
     * short input.
     */
    var address: ByteArray = byteArray.copyOfRange(0, 6)
    var key: String = genKey(byteArray.copyOfRange(0, 6))
    var type: DeviceType = deviceType(byteArray.copyOfRange(6, 8))
    var status: Boolean = getStatus(byteArray.copyOfRange(7, 8))

    override fun toString(): String {
        return "(key=$key, type=$type, status=$status)"
    }

    enum class DeviceType {
        LOCAL,
        DONGLE,
        PC,
        PHONE,
        OTHER
    }
}
