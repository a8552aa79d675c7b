package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.to32Bits
import com.teltario.armourycrate.headsetlib.utils.toHexString
import kotlinx.coroutines.delay

object EssCommand {
    private val TAG = EssCommand::class.java.simpleName
    private val TRANSPORT_CONVERT = false
    private val LOG_UPGRADE = true

    private val PACKET_LENGTH = 64
    private val NR_REPORT_ID = 7
    private val DEBUSSY_FLASH_POLLING_PERION = 1 // ms.
    private val DEBUSSY_FLASH_POLLING_CNT = 500
    private val DEBUSSY_WRITE_PAGE_SIZE = 256
    private var g_IGO_INTF_MAX_BUF_LEN = 64

    private suspend fun __debussy_flash_pollingDone(): Int {
        var flag = 0
        var dummy = 0
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_pollingDone")
        while (dummy < DEBUSSY_FLASH_POLLING_CNT) {
            var result = __debussy_flash_readStatus(0x05u)
            // Bit 0 of the status word is treated as the busy flag. Polling stops as soon as it
            // reads clear.
            if (0u == (result and 0x01u)) { break }
            // Waits about 2 ms per try, so the 500 tries give roughly one second before a timeout
            // is reported.
            delay((1 + DEBUSSY_FLASH_POLLING_PERION).toLong())
            ++dummy
        }
        // The counter reaches the limit only when no read ever showed the busy bit clear. The
        // function returns 1 for a timeout and 0 for done.
        if (dummy == DEBUSSY_FLASH_POLLING_CNT) {
            Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_pollingDone", "wait flash complete timeout")
            flag = 1
        } else {
            flag = 0
        }
        return flag
    }

    private suspend fun __debussy_flash_control(cmd: UInt, faddr: UInt, baddr: UInt, len: UInt, f2b: UInt) {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_control")
        val ctl = arrayOf(cmd, faddr, baddr, len, f2b)
        igo_intf_buf_write(0x2A013024, ctl, 5)
    }

    private suspend fun __debussy_flash_readStatus(cmd: UInt): UInt {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_readStatus")
        val data = Array(1) { 0 }
        __debussy_flash_control(0x410a0000u + cmd, 0x00u, 0x2a0c0000u, 0x00000004u, 0x00000001u)
        igo_intf_read(0x2a0c0000, data)
        return data[0].toUInt()
    }

    private suspend fun __debussy_flash_writepage(faddr: UInt, data_u: Array<UInt>): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_writepage")
        // A 256-byte page holds 64 words.
        val cnt = DEBUSSY_WRITE_PAGE_SIZE ushr 2

        var is_free: Boolean = true
        // A page made entirely of 0xffffffff words is skipped without a write-enable or transfer.
        // The return value 0 reports it the same as a successful write.
        for (idx in 0 until cnt) {
            if (data_u[idx] != 0xffffffffu) {
                is_free = false
            }
        }
        if (is_free) {
            return 0
        }

        __debussy_flash_wren()

        if (g_IGO_INTF_MAX_BUF_LEN != 64) {
            // Rounds the buffer length down to a multiple of 4 so every chunk holds whole words,
            // for example 30 becomes 28.
            val mod_buf_len_4 = g_IGO_INTF_MAX_BUF_LEN and 3.inv()

            /**
             * [WORKAROUND] To fit I2C buffer length, we may split large fw data to several partition.
             */
            val packet_cnt = cnt / (g_IGO_INTF_MAX_BUF_LEN ushr 2)
            for (pkt_idx in 0 until packet_cnt)
            {
                var ret = igo_intf_buf_write(
                        0x2A0C0004 + mod_buf_len_4 * pkt_idx,
                        data_u.copyOfRange((mod_buf_len_4 ushr 2) * pkt_idx, data_u.size),
                        mod_buf_len_4 ushr 2)
                if (!ret) {
                    Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_writepage", "igo_i2c_boost_write fail")
                    return 1
                }
            }
        } else {
            // In the 64-byte case the data goes through the boost path, and its start is sent
            // before any chunk. The Boolean result of that start is not checked.
            startIGBoostUpdate()

            var packet_cnt = cnt / (g_IGO_INTF_MAX_BUF_LEN ushr 2)
            // With a 64-byte buffer this gives 64 / 16 = 4 chunks of 16 words each.
            for (pkt_idx in 0 until packet_cnt)
            {
                val mod_g_IGO_INTF_MAX_BUF_LEN = g_IGO_INTF_MAX_BUF_LEN and -4
                val ret = IGBoostWriteI2C(
                        data_u.copyOfRange((mod_g_IGO_INTF_MAX_BUF_LEN ushr 2) * pkt_idx, data_u.size),
                        mod_g_IGO_INTF_MAX_BUF_LEN,
                        false)
                if (ret != 0) {
                    Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_writepage", "igo_i2c_boost_write fail")
                    return 1
                }
            }
        }

        /**
         * page write
         */
        __debussy_flash_control(0x530c0032u, faddr, 0x2a0c0004u, DEBUSSY_WRITE_PAGE_SIZE.toUInt(), 0x00u)
        return __debussy_flash_pollingDone()
    }

    private suspend fun startIGBoostUpdate(): Boolean {
        Logger.log(LOG_UPGRADE, TAG, "startIGBoostUpdate")
        val write_buffer = ByteArray(PACKET_LENGTH)
        write_buffer[0] = 0xBA.toByte()
        write_buffer[1] = 0xBA.toByte()
        return g_ControlTransfer_Write(NR_REPORT_ID, write_buffer)
    }

    private suspend fun IGWriteI2C(slave: Byte, reg: Int, data: Array<UInt>, len: Int): Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "IGWriteI2C", "slave=${slave.toHexString()}, regAddr=${reg.toHexString()}, UIntArray=${data.joinToString(separator = " ")}")
        val byteData = ByteArray(len)
        // A zero length returns false before any write is attempted.
        if (0 == len) {
            return false
        }

        Logger.log(TRANSPORT_CONVERT, TAG, "IGWriteI2C", "Convert unsigned integer array to little endian byte array")
        // Packs each 32-bit word little-endian, low byte first. For 0x12345678 the bytes are 0x78
        // 0x56 0x34 0x12. When len is not a multiple of 4, the trailing bytes stay zero.
        for (idx in 0 until (len / 4))
        {
            val base = idx * 4
            byteData[base + 0] = (data[idx] and (0xffu shl 0)).toByte()
            byteData[base + 1] = (data[idx] and (0xffu shl 8) shr 8).toByte()
            byteData[base + 2] = (data[idx] and (0xffu shl 16) shr 16).toByte()
            byteData[base + 3] = (data[idx] and (0xffu shl 24) shr 24).toByte()
        }

        return I2CSuperWrite(slave, reg, 4, byteData, len)
    }

    private suspend fun IGReadI2C(slave: Byte, reg: Int, readData: Array<Int>) : Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "IGReadI2C", "slave=${slave.toHexString()}, regAddr=${reg.toHexString()}, UIntArray=${readData.joinToString(separator = " ")}")
        val byteData = ByteArray(4)
        val result = I2CSuperRead(slave, reg, 4, byteData, 4)
        if (result) {
            /**
             * Convert little endian byte array to integer.
             */
            Logger.log(TRANSPORT_CONVERT, TAG, "IGReadI2C", "Convert little endian byte array to integer")
            // Assembles the four bytes little-endian, lowest address first. For bytes 0x78 0x56
            // 0x34 0x12 the result is 0x12345678, assuming to32Bits yields the unsigned value
            // 0..255 so no sign bits spill into higher bytes.
            readData[0] = (byteData[0].to32Bits() shl 0x00) or
                          (byteData[1].to32Bits() shl 0x08) or
                          (byteData[2].to32Bits() shl 0x10) or
                          (byteData[3].to32Bits() shl 0x18)
        } else {
            // On a failed read, -1 (all bits set) is stored so the caller never sees stale data.
            readData[0] = -1
        }
        return result
    }
}
