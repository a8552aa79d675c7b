package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.to32Bits
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object EssCommand {
    private val mutex = Mutex()

    private val TAG = EssCommand::class.java.simpleName
    private val LOG_METHODS = false
    private val LOG_UPGRADE = false
    private val PACKET_LENGTH = 64

    private var updateProgress: ((Int) -> Unit)? = null
    private var updateResult: ((Int) -> Unit)? = null
    fun updateIGFW(data: ByteArray?, updateProgress: ((Int) -> Unit), updateResult: ((Int) -> Unit)) {
        // A null image throws at once, on the caller's thread, before any coroutine is launched.
        data?: run {
            throw Exception("File is null")
        }

        GlobalScope.launch {
            // The mutex serializes updates, so the stored callbacks belong to the update that
            // currently holds the lock.
            mutex.withLock {
                EssCommand.updateProgress = updateProgress
                EssCommand.updateResult = updateResult

                igo_set_max_buf_len(64)

                val bootloader_size = igo_debussy_bootcfg_size(data, data.size.toUInt())
                // The firmware image is the whole file minus the boot config size; this assumes
                // the boot config size never exceeds the file size, or the unsigned subtraction
                // wraps.
                val main_fw_size = data.size.toUInt() - bootloader_size

                val fw_update_state = igo_debussy_firmware_update(data, main_fw_size, 1)
                var result = 1
                if (fw_update_state != DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_DONE
                    && fw_update_state != DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_NONEED
                ) {
                    Logger.logE(LOG_UPGRADE, TAG, "updateIGFW", "err=$fw_update_state")
                    result = -3
                } else {
                    // The boot config is written only after the firmware update reports done or no
                    // need; its failure gives -2, a firmware failure gives -3, success stays 1.
                    val bootcfg_update_state = igo_debussy_bootcfg_update(data, data.size.toUInt())

                    if (bootcfg_update_state != DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_DONE) result = -2

                    Logger.logE(LOG_UPGRADE, TAG, "updateIGFW", "res=$bootcfg_update_state err=$fw_update_state")
                }

                // Runs on both success and failure paths, before the result is reported.
                set_IG_UPDATE_GIO(0)
                updateResult.invoke(result)
            }
        }
    }

    internal suspend fun ess_cmd_get_fw_version(): Array<Int> {
        Logger.log(LOG_METHODS, TAG, "ess_cmd_get_fw_version")
        val cmd = ByteArray(PACKET_LENGTH) // Command Report ID 0x00
        cmd[0] = 0x12.toByte() // Command ID
        g_ControlTransfer_Write(0x00, cmd)
        val versions = arrayOf(0,0,0)
        var is_fw_version_packet = false
        val rsp = ByteArray(64)
        // Poll for the version response; give up with zeros after 3000 reads
        var i = 0
        while (!is_fw_version_packet) {
            // Returns 0.0.0 when no packet starting with 0x12 arrives within 3000 one-millisecond
            // polls, or when a read fails.
            if (i >= 3000) return versions
            if (EssCommunicator.readFromDevice_sync(rsp) == -1) return versions
            if (rsp[0] == 0x12.toByte()) is_fw_version_packet = true
            delay(1)
            i++
        }
        // Bytes 4..7 are read little-endian: rsp[4]=0x34, rsp[5]=0x12, rsp[6]=0x02, rsp[7]=0x01
        // gives 0x01021234.
        val response: Int = (to32Bits(rsp[7]) shl 24) or (to32Bits(rsp[6]) shl 16) or (to32Bits(rsp[5]) shl 8) or to32Bits(rsp[4]) // FW version of MCU
        versions[0] = (response shr 24) and 0xFF
        versions[1] = (response shr 16) and 0xFF
        // The low 16 bits become the third part, so 0x01021234 yields 1.2.4660.
        versions[2] = response and 0xFFFF
        Logger.log(LOG_METHODS, TAG, "ess_cmd_get_fw_version", "version=${versions.joinToString(".")}")
        return versions
    }

    private enum class DEBUSSY_FW_UPDATE_RLT(val value: Int) {
        FW_UPDATE_DONE(0),
        FW_UPDATE_NONEED(1),
        FW_UPDATE_CRC_FAIL(2),
    }
    private enum class DEBUSSY_BOOTCFG_UPDATE_RLT(val value: Int) {
        BOOTCFG_UPDATE_DONE(0),
        BOOTCFG_UPDATE_LACK(1),
        BOOTCFG_UPDATE_FAIL(2),
    }

    internal suspend fun igo_cmd_set_nr_onoff(onoff: Int): Int {
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_onoff", "onoff=$onoff")
        // Returns -1 on any status other than done; otherwise echoes the requested value.
        if (igo_ch_write(IgoAddr.GIO_CH_NR_UL_ADDR, onoff, 0) != IgoStatus.IGO_CH_STATUS_DONE)
            return -1
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_onoff", "Done")
        return onoff
    }

    internal suspend fun igo_cmd_set_nr_level(level: Int): Int {
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_level", "level=$level")
        if (igo_ch_write(IgoAddr.IGO_CH_NR_LEVEL_ADDR, level, 0) != IgoStatus.IGO_CH_STATUS_DONE)
            return -1
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_level", "Done")
        return level
    }

}
