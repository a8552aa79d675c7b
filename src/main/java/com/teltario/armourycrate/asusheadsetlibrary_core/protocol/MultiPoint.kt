/*
 * Parses one multipoint device record from a raw byte array. Bytes 0–5 become the address and a
 * colon-joined hex key, bytes 6–7 are decoded into a device type, and bit 0 of byte 7 gives the
 * status flag. The constructor runs all decoding eagerly through the companion helpers.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.protocol

import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import kotlin.collections.copyOfRange

class MultiPoint {

    var address: ByteArray
    /**
     * Derived from address only at construction; reassigning address later leaves key unchanged.
     */
    var key: String

    var type: DeviceType

    var status: Boolean

    enum class DeviceType{
        LOCAL,
        DONGLE,
        PC,
        PHONE,
        OTHER,
    }

    override fun toString(): String {
        return "(key=$key, type=$type, status=$status)"
    }

    /**
     * Needs at least 8 bytes; a shorter array makes copyOfRange throw IndexOutOfBoundsException.
     */
    constructor(byteArray: ByteArray){
        address = byteArray.copyOfRange(0, 6)
        key = genKey(byteArray.copyOfRange(0, 6))
        type = deviceType(byteArray.copyOfRange(6, 8))
        status = getStatus(byteArray.copyOfRange(7, 8))
    }

    companion object {

        fun genKey(byteArray: ByteArray): String{
            return HexUtils.toHexString(byteArray.get(0), "") + ":" +
                    HexUtils.toHexString(byteArray.get(1), "") + ":" +
                    HexUtils.toHexString(byteArray.get(2), "") + ":" +
                    HexUtils.toHexString(byteArray.get(3), "") + ":" +
                    HexUtils.toHexString(byteArray.get(4), "") + ":" +
                    HexUtils.toHexString(byteArray.get(5), "")
        }

        fun deviceType(byteArray: ByteArray): DeviceType {
            val t0_byte = byteArray.get(1)
            val t1_byte = byteArray.get(0)


            val type: DeviceType
            // Bit 4 of byte 7 marks the local device and takes precedence over the type bits.
            if (t0_byte.toInt() .shr(4) .and(0x01) == 1){
                type =  DeviceType.LOCAL
            }else{
                // 16-bit value built from both bytes; the device type sits above the low 5 bits
                val type_raw = (t1_byte.toInt() .shl(8)).plus((t0_byte.toInt().and(0xFF))) .shr(5)

                // Example: byte 6 = 0x03 and byte 7 = 0xE0 give 0x03E0 >> 5 = 31, which is DONGLE;
                // byte 6 = 0x00 and byte 7 = 0x40 give 2, which is PHONE.
                if(type_raw == 31) {
                    type = DeviceType.DONGLE
                }else {
                    val type_byte = type_raw.and(0x1F)
                    type = when(type_byte){
                        1-> DeviceType.PC
                        2-> DeviceType.PHONE
                        else-> DeviceType.OTHER
                    }
                }
            }
            return type
        }

        fun getStatus(byteArray: ByteArray): Boolean {
            return (byteArray.get(0).toInt().and(0x01) == 1)

        }
    }
}
