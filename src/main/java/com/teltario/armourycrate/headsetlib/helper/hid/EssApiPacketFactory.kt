package com.teltario.armourycrate.headsetlib.helper.hid

import android.net.Uri
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.gaia.NRMode

class EssApiPacketFactory {
    private val TAG = EssApiPacketFactory::class.java.simpleName
    private val LOG_METHODS = DEBUG.EssApi.MSG

    private object COMMANDS {
        const val I2C_READ: Int = 0x80
        const val I2C_WRITE: Int = 0x80
        const val IG_FW_UPDATE: Int = 0xBA
        const val GET_DEVICE_INFO: Int = 0x12
        const val SET_GPIO: Int = 0x90
    }

    private object KEYS {
        const val I2C_READ_IN: Int = 0
        const val I2C_READ_OUT: Int = 1
        const val I2C_WRITE_IN: Int = 0
        const val I2C_WRITE_OUT: Int = 0
        const val IG_FW_UPDATE: Int = 0xBA
        const val ZERO: Int = 0
    }

    private object INDEX {
        const val ZERO: Int = 0
        const val GPIO_IG_FW_UPDATE = 1
        const val GPIO_IG_RST = 0
        const val HIGH: Int = 1
        const val LOW: Int = 0
        const val IG_Addr: Int = 0xBA
    }

    // Noise Cancelling
    fun buildSetAINoiseCancellingPacket(mode: NRMode): ByteArray {
        // Every packet is a fixed 64 bytes, and bytes that are not set stay zero.
        val buffer = ByteArray(64)
        buffer[0] = 0x80.toByte()
        buffer[1] = KEYS.ZERO.toByte()
        buffer[2] = INDEX.IG_Addr.toByte()
        buffer[3] = KEYS.I2C_WRITE_IN.toByte()
        buffer[4] = 0x04.toByte()
        buffer[5] = 0x2A.toByte()
        buffer[6] = 0x01.toByte()
        buffer[7] = 0x30.toByte()
        buffer[8] = 0x24.toByte()
        buffer[9] = 0x01.toByte()
        // Only the low 8 bits of mode.value are sent.
        buffer[10] = mode.value.toByte()
        return buffer
    }

    // Firmware
    fun buildIgFwFilePackets(uri: Uri): List<ByteArray> {
        val result = mutableListOf<ByteArray>()
        if (uri.path != null) {
            val file: ByteArray = java.io.File(uri.path!!).readBytes()
            // padding needed to reach the next multiple of 64 bytes
            val mod: Int = (64 - file.size.rem(64)).rem(64)
            val trailing = ByteArray(mod)
            val alignedFile = file + trailing
            var i = INDEX.ZERO
            // The packet start offsets are 0, 64, 128 and so on. A 100-byte file pads to 128, so
            // the last offset is 64 and two packets result. An empty file gives no offsets, the
            // value -1, and an empty list.
            val finalIndex = (INDEX.ZERO..(alignedFile.size - 1) step 64).lastOrNull() ?: -1
            var buffer: ByteArray
            while (i <= finalIndex) {
                buffer = ByteArray(64)
                var j = INDEX.ZERO
                while (j < 64) {
                    // i + j stays in bounds because the padded length is always a multiple of 64.
                    buffer[j] = alignedFile[i + j]
                    j++
                }
                result.add(buffer)
                i += 64
            }
        }
        return result
    }

    fun buildIgFlashBoostPacKet(): ByteArray {
        val buffer = ByteArray(64)
        buffer[0] = 0xBA.toByte()
        buffer[1] = 0xBA.toByte()
        buffer[2] = 0x00.toByte()
        buffer[3] = 0x00.toByte()
        return buffer
    }

    /*
        SET GPIO FOR IG FW UPDATE
        Send SET_GPIO to pull up or press down
        GPIO 1 for IG
     */
    fun buildSetGpioIgFwUpdatePacket(value: Int): ByteArray {
        val buffer = ByteArray(64)
        buffer[0] = 0x90.toByte()
        buffer[1] = KEYS.ZERO.toByte()
        buffer[2] = INDEX.GPIO_IG_FW_UPDATE.toByte()
        buffer[3] = KEYS.ZERO.toByte()
        // toByte keeps only the low 8 bits, so 256 would be sent as 0. The callers pass INDEX.HIGH
        // or INDEX.LOW.
        buffer[4] = value.toByte()
        return buffer
    }

    /*
    SET GPIO FOR IG RST
    Send SET_GPIO to pull up or press down
    GPIO 0 for IG
     */
    fun buildSetGpioIgRstPacket(value: Int): ByteArray {
        val buffer = ByteArray(64)
        buffer[0] = 0x90.toByte()
        buffer[1] = KEYS.ZERO.toByte()
        buffer[2] = INDEX.GPIO_IG_RST.toByte()
        buffer[3] = KEYS.ZERO.toByte()
        buffer[4] = value.toByte()
        return buffer
    }

    fun buildGetDeviceInfoPacket(): ByteArray {
        val buffer = ByteArray(64)
        buffer[0] = 0x12.toByte()
        return buffer
    }

    fun onDataRead(packet: ByteArray) {
        // An empty read is dropped before packet[0] is indexed.
        if (packet.isEmpty()) {
            return
        }
        // Only the device-info reply is handled. Any other first byte is ignored.
        when (packet[0]) {
            // Indexes 4 to 7 need a packet of at least 8 bytes, or an exception is thrown. Bytes
            // are signed, so values above 0x7F come through as negative numbers.
            0x12.toByte() -> onDeviceInfoRead(intArrayOf(packet[7].toInt(), packet[6].toInt(), packet[5] + 0xFF + packet[4]))
        }
    }

    // Hook for the device version; does nothing here
    fun onDeviceInfoRead(version: IntArray) {
    }
}
