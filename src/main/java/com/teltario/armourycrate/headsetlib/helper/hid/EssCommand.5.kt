package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger

// IGO firmware-update GPIO, boot-check, chip-version and calibration/CRC status commands.
object EssCommand {
    internal val LOG_METHODS = true
    internal val TAG = EssCommand::class.java.simpleName
    private val LOG_UPGRADE = true
    private val PACKET_LENGTH = 64
    private val NR_REPORT_ID = 0x65
    private val IGO_DEBUSSY_MODE_ADDR = 0x20000000

    private val CALI_STATUS_NONE = 0x0
    private val CRC_CHECK_FAIL = -0x1
    private val OP_MODE_MSG = 0x5A5A

    private suspend fun set_IG_UPDATE_GIO(high_low: UInt): Boolean {
        Logger.logW(LOG_UPGRADE, TAG, "set_IG_UPDATE_GIO", "high_low=$high_low")
        val bs = ByteArray(PACKET_LENGTH)
        bs[0] = 0x90.toByte()
        bs[1] = 0
        bs[2] = 1 // update GPIO
        bs[3] = 0
        // Only the low byte of high_low is sent, so values above 0xFF are truncated.
        bs[4] = high_low.toByte()
        val ret = g_ControlTransfer_Write(NR_REPORT_ID, bs)
        if (!ret) return false
        return true
    }

    private suspend fun set_IG_RST_GIO(high_low: UInt): Boolean {
        Logger.logW(LOG_UPGRADE, TAG, "set_IG_RST_GIO", "high_low=$high_low")
        val bs = ByteArray(PACKET_LENGTH)
        bs[0] = 0x90.toByte()
        bs[1] = 0
        // Same packet as set_IG_UPDATE_GIO except byte 2, which picks the reset pin instead of the
        // update pin.
        bs[2] = 0 // reset GPIO
        bs[3] = 0
        bs[4] = high_low.toByte()
        val ret = g_ControlTransfer_Write(NR_REPORT_ID, bs)
        if (!ret) return false
        return true
    }

    private suspend fun igo_debussy_check_static_bootmeta_exist(data: ByteArray): Boolean {
        // Only bytes 1 to 3 are tested; byte 0 may hold anything.
        return (data[3] == 0x5A.toByte()) && (data[2] == 0x02.toByte()) && (data[1] == 0xCF.toByte())
    }

    private suspend fun igo_debussy_check_static_bootcfg_exist(data: ByteArray): Boolean {
        // Worked example: data[0]=0x05, data[1]=0x02 gives 5 + (2 shl 3) = 21. Sign extension of a
        // negative byte makes the sum huge, so it then fails the 0x1f limit.
        val bootcfg_size = data[0].toUInt() + (data[1].toUInt() shl 3)
        return (data[3].toUInt() == 0x6A.toUInt()) && (data[2].toUInt() == 0x01u) && (bootcfg_size > 0u) && (bootcfg_size <= 0x1fu)
    }

    private suspend fun igo_debussy_check_static_codec_exist(data: ByteArray): Boolean {
        return (data[3] == 0x6A.toByte()) && (data[2] == 0x02.toByte())
    }

    private suspend fun igo_debussy_firmware_chk(bin_fw_ver: UInt): Boolean {
        var ret = false
        val chip_fw_ver = igo_debussy_chip_ver_get()
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_firmware_update", "Chip FW Version = $chip_fw_ver")
        // Returns true only when the binary is strictly newer than the chip; an equal version
        // means no update.
        if (bin_fw_ver > chip_fw_ver) ret = true
        return ret
    }

    private suspend fun igo_debussy_chip_ver_get(): UInt {
        var chip_ver = igo_version()
        return chip_ver
    }

    private suspend fun igo_version(): UInt {
        var buf = arrayOf(0)
        // request the version over the channel, wait for completion, then read it back
        igo_intf_write(0x2A0C200C, 0x1C000004)
        igo_intf_write(0x2A0C2008, 1)
        var status = igo_ch_chk_done()
        if (status == IgoStatus.IGO_CH_STATUS_DONE) {
            igo_intf_read((0x2A0C2010).toInt(), buf)
        } else {
            Logger.logW(LOG_METHODS, TAG, "igo_version", "igo_ch_chk_done response error: status=${status}")
        }
        // If the channel did not report done, buf keeps its initial 0, so the version reads as 0
        // and any nonzero binary version counts as newer.
        val chip_ver = buf[0].toUInt()
        return chip_ver
    }

    private suspend fun igo_debussy_chip_op_mode_chk(): Boolean {
        val data = arrayOf(0)
        var ret = false
        ret = igo_debussy_reg_get((IGO_DEBUSSY_MODE_ADDR).toUInt(), data)
        if (ret) {
            // Only the exact 0x5A5A word means the expected mode; a failed register read also
            // yields false.
            if (data[0] == OP_MODE_MSG) ret = true else ret = false
        } else {
            ret = false
        }
        return ret
    }

    private suspend fun igo_debussy_reg_get(reg: UInt, `val`: Array<Int>): Boolean {
        val ret = igo_intf_read(reg.toInt(), `val`)
        return ret
    }

    private suspend fun igo_debussy_chip_crc_chk(): Int {
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_chip_crc_chk")
        var crc_chk: Int
        val data = arrayOf(0)
        var status = igo_ch_read((IgoAddr.IGO_CH_CRC_CHECK_ADDR).toUInt(), data)
        if (status == IgoStatus.IGO_CH_STATUS_DONE) {
            crc_chk = data[0]
        } else {
            // A failed channel read yields -1, which cannot be mistaken for a CRC word read as 0.
            crc_chk = CRC_CHECK_FAIL
        }
        var boot_msg = 0
        // clear the boot message register
        igo_intf_write(0x0A00001C, boot_msg)
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_chip_crc_chk", "boot_msg=$boot_msg")
        return crc_chk
    }

    private suspend fun igo_debussy_chip_cali_chk(): Int {
        val data = arrayOf(0)
        var cali_chk: Int
        var status = igo_ch_read((IgoAddr.IGO_CH_CALI_STATUS_ADDR).toUInt(), data)
        if (status == IgoStatus.IGO_CH_STATUS_DONE) {
            cali_chk = data[0]
        } else {
            // A failed read reports no calibration rather than an error value.
            cali_chk = CALI_STATUS_NONE
        }
        return cali_chk
    }
}
