/*
 * Drives two firmware uploads and a few device settings for a headset, with every packet built
 * here going out through EssCommunicator.writeToDevice_sync. The ESS upload is a chain of
 * EssCommunicator calls with read-back checks. The IG upload reaches a second chip by packing
 * 32-bit words into I2C tunnel packets with report ID 204, switching its UPDATE and RESET pins
 * with GPIO packets, and driving its flash with control words and status polling. Settings and
 * chip queries use a command channel: the buffer, command and status registers are written, then
 * the status is polled until the chip finishes. The public entry points start GlobalScope
 * coroutines and return at once; both uploads hold one Mutex for their whole run, and that lock
 * also covers the shared progress and result callbacks.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package com.teltario.armourycrate.headsetlib.helper.hid

import android.util.Log
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.to32Bits
import com.teltario.armourycrate.headsetlib.utils.Converter.toHexString
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object EssCommand {
    private const val CALI_STATUS_NONE = 0
    private const val CRC_CHECK_FAIL = 0
    private const val HIF_CALI_EN_DISABLE = 0

    /**
     * Passed as the first argument of the Logger calls next to TAG: LOG_METHODS by the NR, version
     * and channel-write logs, LOG_UPGRADE by the upload and chip routines, TRANSPORT_CONVERT by
     * the I2C packing and transport logs.
     */
    internal const val LOG_METHODS = true
    private const val LOG_UPGRADE = true
    private const val TRANSPORT_CONVERT = false

    internal const val TAG = "EssCommand"

    private const val DEBUSSY_TYPE_PSRAM = false
    private const val DEBUSSY_STREAM_DUMP = false

    /**
     * Size of every command, GPIO and I2C tunnel packet built here; I2CSuperWrite has to fit its
     * header and data inside it.
     */
    private const val PACKET_LENGTH = 64
    /**
     * Report ID sent with the GPIO, boost and I2C tunnel packets; the ESS version request uses
     * report ID 0x00 instead.
     */
    private const val NR_REPORT_ID = 204
    /**
     * At 0x30060003 this is at least 0x30000000, so igo_debussy_bootcfg_update takes its
     * whole-static-boot-area branch.
     */
    private const val DRIVER_COMMAND_VERSION = 0x30060003

    private const val CRC_CHECK_PASS = 1
    private const val CALI_STATUS_READY = 1
    private const val HIF_CALI_EN_QCK_EN = 1

    /**
     * Flash address of the boot area: igo_debussy_bootcfg_update writes the bin's last 4096 bytes
     * here, and igo_debussy_firmware_update writes a single 0xFF byte here after the main image.
     */
    private const val IGO_DEBUSSY_BOOTCFG_ADDR: UInt = 0xFE000u
    /**
     * The bin ends with a 4096-byte static boot area: a 64-byte boot meta followed by 256-byte
     * blocks, walked by igo_debussy_bootcfg_size with these three sizes.
     */
    private const val IGO_DEBUSSY_BOOTMETA_SIZE = 64
    private const val IGO_DEBUSSY_BOOTCFG_SIZE = 256
    private const val IGO_DEBUSSY_STATIC_BOOT_SIZE = 4096
    private const val DEBUSSY_AUTO_BOOT = true
    /**
     * Only this one byte of the bin is taken as its firmware version, compared with the chip
     * version when no forced update is asked for.
     */
    private const val IGO_DEBUSSY_FW_VER_OFFSET = 4116
    /**
     * igo_debussy_chip_op_mode_chk reads this register and succeeds only when it holds
     * OP_MODE_MSG.
     */
    private const val IGO_DEBUSSY_MODE_ADDR = 0x2A000014
    private const val OP_MODE_MSG = 0x50000001
    private const val NORMAL_MODE_MSG = 0x50000000
    /**
     * Lower bound in ms for the wait at the end of igo_hal_hw_reset; shorter requests are raised
     * to it.
     */
    private const val IGO_DEBUSSY_INIT_TIME_MIN = 10
    private const val IGO_DEBUSSY_INIT_TIME_MAX = 200
    /**
     * Length in ms of the low pulse on the reset pin in both reset helpers.
     */
    private const val IGO_DEBUSSY_RESET_TIME = 5
    /**
     * Wait in ms after the software reset in igo_debussy_bootcfg_update, before the op-mode check
     * decides the result.
     */
    private const val IGO_DEBUSSY_SW_RESET_TIME = 200
    private const val IGO_DRIVER_VERSION = "V2.1.7"

    /**
     * Erase sizes used by __debussy_flash_erase: 4 KB pages and 64 KB sectors, with 32 KB blocks
     * in between.
     */
    private const val DEBUSSY_FLASH_PAGE_SZ = 4096
    private const val DEBUSSY_FLASH_SECTOR_SZ = 65536
    private const val DEBUSSY_FLASH_POLLING_PERION = 2
    /**
     * 300 / 2 gives 150 status reads, each followed by a 3 ms delay, before
     * __debussy_flash_pollingDone reports a timeout.
     */
    private const val DEBUSSY_FLASH_POLLING_CNT = 300 / DEBUSSY_FLASH_POLLING_PERION
    /**
     * Bytes per flash program call; __write_bin splits the image into 256-byte pages of 64 words.
     */
    private const val DEBUSSY_WRITE_PAGE_SIZE = 256

    private const val IGO_INTF_MAX_BUF_LEN = 4
    /**
     * Selects the transfer path in __debussy_flash_writepage: 64 picks the boost packets, any
     * other value splits each page into writes of that many bytes rounded down to whole words. It
     * starts at 4 and keeps whatever igo_set_max_buf_len last stored; updateIGFW stores 64.
     */
    private var g_IGO_INTF_MAX_BUF_LEN = IGO_INTF_MAX_BUF_LEN

    /**
     * Set by updateESSFW and updateIGFW under the mutex and read by __write_bin and
     * igo_debussy_bootcfg_update through safe calls, so flash progress goes to the upload that
     * holds the lock.
     */
    private var updateProgress: ((Int) -> Unit)? = null
    private var updateResult: ((Int) -> Unit)? = null

    /**
     * Held for the whole of updateESSFW and updateIGFW, so the two uploads never overlap and the
     * callback fields are not replaced while an upload runs.
     */
    internal val mutex = Mutex()    // mutex to ensure only one execution thread

    fun test() {
        GlobalScope.launch {
            EssCommandTest().run()
        }
    }

    /**
     * Hands the callback to EssCommandGetEssFwVersion, run in a GlobalScope coroutine; the call
     * returns before any version is known.
     */
    fun getEssFwVersion(updateEssFwVersion: (String) -> Unit) {
        GlobalScope.launch {
            EssCommandGetEssFwVersion(updateEssFwVersion).run()
        }
    }

    fun getIgFwVersion(updateIgFwVersion: (String) -> Unit) {
        GlobalScope.launch {
            EssCommandGetIgFwVersion(updateIgFwVersion).run()
        }
    }

    /**
     * Same pattern as the getters: the state is passed to a command object run in a GlobalScope
     * coroutine, and the call returns at once.
     */
    fun setIGNRState(state: Boolean) {
        GlobalScope.launch {
            EssCommandSetIGNRState(state).run()
        }
    }

    fun setIGNRLevel(level: Int) {
        GlobalScope.launch {
            EssCommandSetIGNRLevel(level).run()
        }
    }

    /**
     * Uploads ESS firmware through EssCommunicator. A null array throws at once on the caller's
     * thread; everything else runs in a coroutine under the mutex, reports progress 30 to 100 in
     * steps of ten, and ends with a result of 1 or -1.
     */
    fun updateESSFW(data: ByteArray?, updateProgress: (Int) -> Unit, updateResult: (Int) -> Unit) {
        if (data == null) {
            throw Exception("File is null")
        }
        GlobalScope.launch {
            mutex.withLock { // mutex ensures only one coroutine at a time
                // The parameters shadow these fields; storing them makes the current callbacks
                // reachable from the rest of the object while the lock is held.
                EssCommand.updateProgress = updateProgress
                EssCommand.updateResult = updateResult

                var spi = false

                val originByte: Byte
                var readFlash: ByteArray
                var result: Boolean

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 30%")
                updateProgress(30)

                Log.d("UPLOAD", "Get flash type")
                // flashType true selects SPI mode, which adds the erase and ready wait below and
                // is passed on to the write calls.
                val flashType = EssCommunicator.flashType
                spi = if (flashType) {
                    Log.d("GetFlashType", "SPI")
                    true
                } else {
                    false
                }
                // Erase and readiness failures are only logged; the upload continues to the memory
                // write.
                if (spi) {
                    result = EssCommunicator.spiErase()
                    if (!result) {
                        Log.e("UPLOAD", "Failed to erase SPI.")
                    }
                    result = EssCommunicator.waitSPIReady()
                    if (!result) {
                        Log.e("UPLOAD", "SPI not ready.")
                    }
                }

                Log.d("UPLOAD", "progress = 40%")
                updateProgress(40)

                // The first image byte is saved here; after the full write and compare it is
                // written again on its own at address 0 and read back.
                originByte = data[0]

                Log.d("UPLOAD", "Write to Memory")
                // A failed step below is logged, the device is started again and updateResult
                // gets -1; only a fully verified upload reaches 100 and reports 1.
                result = EssCommunicator.writeToMemory(data, spi)
                if (!result) {
                    Log.e("UPLOAD", "Failed to write.")
                    EssCommunicator.start()
                    updateResult(-1)
                    return@withLock
                }

                Log.d("UPLOAD", "progress = 50%")
                updateProgress(50)
                Log.d("UPLOAD", "read from memory...")
                // Reads back as many bytes as the image holds, for the byte-wise compare below.
                readFlash = EssCommunicator.readFromMemory(data.size) ?: run {
                    Log.e("Upload", "Failed to read from memory")
                    "0".toByteArray()
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 60%")
                updateProgress(60)

                Log.d("Compare", "Comparing...")
                result = EssCommunicator.compare(data, readFlash)
                if (!result) {
                    Log.e("Upload", "Failed to read back data.")
                    EssCommunicator.start()
                    updateResult(-1)
                    return@withLock
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 70%")
                updateProgress(70)
                Log.d("Restore", "Restoring first byte")
                // re-write the original first byte
                val firstByte = byteArrayOf(originByte)
                result = EssCommunicator.writeRegisterEEPROM(0, 1, firstByte, spi)
                if (!result) {
                    Log.e("UPLOAD", "ERROR - Firmware failed to download.")
                    EssCommunicator.start()
                    updateResult(-1)
                    return@withLock
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 80%")
                updateProgress(80)

                Log.d("Upload", "Read first byte")
                // Reads one byte from address 0 into readFlash, reusing the read-back buffer so
                // that readFlash[0] is the value compared with originByte.
                result = EssCommunicator.readRegisterEEPROM(0, 1, readFlash)
                if (!result) {
                    Log.e("UPLOAD", "ERROR - Firmware read back failed.")
                    EssCommunicator.start()
                    updateResult(-1)
                    return@withLock
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 90%")
                updateProgress(90)
                Log.d("UPLOAD", "Compare first byte")
                // A mismatch is logged and the reported result is -1.
                if (originByte != readFlash[0]) {
                    Log.e("UPLOAD", "ERROR - Verification failed")
                    EssCommunicator.start()
                    updateResult(-1)
                    return@withLock
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 100%")
                updateProgress(100)

                // Called after the upload; a failed step calls it before reporting -1.
                EssCommunicator.start()

                Log.d("Upload", "DONE!")
                updateResult(1)
            }
        }
    }

    /**
     * Uploads firmware to the I2C-attached chip. The result is 1 when the main image and the boot
     * area both succeed, -3 when the main image fails (the boot area is then skipped), and -2 when
     * the boot-area step ends in anything but DONE. updateProgress gets __write_bin's 10 to 100
     * for the main image, again for the boot area, and then a final 100.
     */
    fun updateIGFW(data: ByteArray?, updateProgress: ((Int) -> Unit), updateResult: ((Int) -> Unit)) {
        data?: run {
            throw Exception("File is null")
        }

        GlobalScope.launch {
            mutex.withLock {
                EssCommand.updateProgress = updateProgress
                EssCommand.updateResult = updateResult

                // 64 selects the boost write path in __debussy_flash_writepage for this upload and
                // for later ones.
                igo_set_max_buf_len(64)

                // Example: two boot-config blocks and one codec block give 64 + 3 * 256 = 832, so
                // a 200,000-byte bin has a main image of 199,168 bytes, written from flash address
                // 0.
                val bootloader_size = igo_debussy_bootcfg_size(data, data.size)
                val main_fw_size = data.size.toUInt() - bootloader_size

                // forceUpd 1 skips the version and op-mode checks, so the main image write is
                // always attempted.
                val fw_update_state = igo_debussy_firmware_update(data, main_fw_size, 1)
                var result = 1
                if (fw_update_state != DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_DONE
                    && fw_update_state != DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_NONEED
                ) {
                    Logger.logE(LOG_UPGRADE, TAG, "updateIGFW", "err=$fw_update_state")
                    result = -3
                } else {
                    // Receives the full bin size, so the boot area is again found in the last 4096
                    // bytes.
                    val bootcfg_update_state = igo_debussy_bootcfg_update(data, data.size.toUInt())

                    if (bootcfg_update_state != DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_DONE) result = -2

                    Logger.logE(LOG_UPGRADE, TAG, "updateIGFW", "res=$bootcfg_update_state err=$fw_update_state")
                }

                // Leaves the UPDATE pin low in both outcomes, the same level
                // igo_hal_mcu_boot_enable sets.
                set_IG_UPDATE_GIO(0u)
                updateResult.invoke(result)
            }
        }
    }

    /**
     * Sends command 0x12 with report ID 0x00 and waits for a packet whose first byte is 0x12;
     * other packets are read and dropped.
     */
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
            // Gives up after 3000 reads 1 ms apart, or on a failed read, and the caller then gets
            // 0.0.0.
            if (i >= 3000) return versions
            if (EssCommunicator.readFromDevice_sync(rsp) == -1) return versions
            if (rsp[0] == 0x12.toByte()) is_fw_version_packet = true
            delay(1)
            i++
        }
        // Bytes 4 to 7 are little-endian: 05 00 02 01 gives 0x01020005, split into 1, 2 and the
        // low 16 bits 5, and logged as 1.2.5.
        val response: Int = (to32Bits(rsp[7]) shl 24) or (to32Bits(rsp[6]) shl 16) or (to32Bits(rsp[5]) shl 8) or to32Bits(rsp[4]) // FW version of MCU
        versions[0] = (response shr 24) and 0xFF
        versions[1] = (response shr 16) and 0xFF
        versions[2] = response and 0xFFFF
        Logger.log(LOG_METHODS, TAG, "ess_cmd_get_fw_version", "version=${versions.joinToString(".")}")
        return versions
    }

    /**
     * Outcomes of igo_debussy_firmware_update; updateIGFW accepts DONE and NONEED and turns
     * CRC_FAIL into -3.
     */
    private enum class DEBUSSY_FW_UPDATE_RLT(val value: Int) {
        FW_UPDATE_DONE(0),
        FW_UPDATE_NONEED(1),
        FW_UPDATE_CRC_FAIL(2),
    }
    /**
     * Only BOOTCFG_UPDATE_DONE counts as success in updateIGFW; LACK is returned when no boot meta
     * is found, FAIL when the chip is not in OP mode after the software reset.
     */
    private enum class DEBUSSY_BOOTCFG_UPDATE_RLT(val value: Int) {
        BOOTCFG_UPDATE_DONE(0),
        BOOTCFG_UPDATE_LACK(1),
        BOOTCFG_UPDATE_FAIL(2),
    }

    /**
     * Channel write of onoff to GIO_CH_NR_UL_ADDR, with command word 0x01000000 + (2 shl 28) =
     * 0x21000000. Returns the value passed in when the channel reports DONE, otherwise -1.
     */
    internal suspend fun igo_cmd_set_nr_onoff(onoff: Int): Int {
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_onoff", "onoff=$onoff")
        if (igo_ch_write(IgoAddr.GIO_CH_NR_UL_ADDR, onoff, 0) != IgoStatus.IGO_CH_STATUS_DONE)
            return -1
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_onoff", "Done")
        return onoff
    }

    /**
     * Same as igo_cmd_set_nr_onoff for the level register: command word 0x21000014, the level back
     * on DONE, -1 otherwise.
     */
    internal suspend fun igo_cmd_set_nr_level(level: Int): Int {
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_level", "level=$level")
        if (igo_ch_write(IgoAddr.IGO_CH_NR_LEVEL_ADDR, level, 0) != IgoStatus.IGO_CH_STATUS_DONE)
            return -1
        Logger.log(LOG_METHODS, TAG, "igo_cmd_set_nr_level", "Done")
        return level
    }

    /**
     * Writes data into the channel buffer, the command word into the command register, and CMD_RDY
     * into the status register last, since that status marks the request as ready for the
     * firmware; the status is then polled.
     */
    private suspend fun igo_ch_write(reg: Int, data: Int, waitTime: Int = 0): Int {
        val cmd_in = IgoStatus.IGO_CH_STATUS_CMD_RDY
        val action = IgoAction.IGO_CH_ACTION_WRITE
        // The write action goes into the top four bits: reg 0x01000014 gives 0x21000014.
        val cmd_calc = reg + (action shl IgoAction.IGO_CH_ACTION_OFFSET)
        // The results of the individual writes are not checked; the final status decides.
        igo_intf_write(IgoAddr.IGO_CH_BUF_ADDR, data)
        igo_intf_write(IgoAddr.IGO_CH_CMD_ADDR, cmd_calc)
        igo_intf_write(IgoAddr.IGO_CH_STATUS_ADDR, cmd_in)
        // Holds DONE, a device error code, TIMEOUT, or -1 when the status read itself failed.
        val cmd_out = igo_ch_chk_done()
        if (cmd_out != IgoStatus.IGO_CH_STATUS_DONE) {
            Logger.logW(
                LOG_METHODS,
                TAG,
                "igo_ch_write",
                "igo_ch_chk_done response error: status=$cmd_out"
            )
        }
        return cmd_out
    }

    /**
     * Sends one 32-bit word; IGWriteI2C turns it into four little-endian bytes behind a 4-byte
     * register address.
     */
    private suspend fun igo_intf_write(reg: Int, data: Int): Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "igo_intf_write", "reg=${reg.toHexString()}, data=${data.toHexString()}")
        return igo_intf_buf_write(reg, arrayOf<UInt>(data.toUInt()), 1)
    }


    // Counts the boot config and codec blocks that follow the boot meta in the static boot area.
    private suspend fun igo_debussy_bootcfg_size(binData: ByteArray, binDataSize: Int): UInt {
        var ret: UInt = 0U
        // The boot area is the bin's last 4096 bytes, so a 10,000-byte bin puts it at offset
        // 5,904; the bin must hold at least 4096 bytes for copyOfRange to accept the offset.
        val curOffset = (binDataSize - IGO_DEBUSSY_STATIC_BOOT_SIZE).toUInt()
        val offsetData = binData.copyOfRange(curOffset.toInt(), binData.size)
        // Without the meta marker in bytes 1 to 3 the size is 0, which igo_debussy_bootcfg_update
        // reports as BOOTCFG_UPDATE_LACK.
        if (!igo_debussy_check_static_bootmeta_exist(offsetData)) {
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_size", "boot meta exist = $ret")
            return 0U
        }
        var num = 0x00U
        // Boot-config blocks are counted first and codec blocks continue the same count, so codec
        // blocks are only found after the last boot-config block; each probe copies from the block
        // start to the end of the bin.
        while (igo_debussy_check_static_bootcfg_exist(
                binData.copyOfRange(
                    (curOffset + IGO_DEBUSSY_BOOTMETA_SIZE.toUInt() + (IGO_DEBUSSY_BOOTCFG_SIZE.toUInt() * num)).toInt(),
                    binData.size
                )
            )
        ) {
            num++
        }
        while (igo_debussy_check_static_codec_exist(
                binData.copyOfRange(
                    (curOffset + IGO_DEBUSSY_BOOTMETA_SIZE.toUInt() + (IGO_DEBUSSY_BOOTCFG_SIZE.toUInt() * num)).toInt(),
                    binData.size
                )
            )
        ) {
            num++
        }
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_size", "boot cfg num = $num")
        ret = 0U
        // No blocks gives 0 even when the meta exists; three blocks give 64 + 768 = 832.
        if (num != 0U) {
            ret = IGO_DEBUSSY_BOOTMETA_SIZE.toUInt() + IGO_DEBUSSY_BOOTCFG_SIZE.toUInt() * num
        }
        return ret
    }

    /**
     * Read twice, 100 ms apart, in igo_debussy_firmware_update to measure the chip's system clock.
     */
    private const val SYS_CLOCK_COUNTER_REG = 0x2A000108u   // SYS clock cycle counter reg

    // -----------------------------------------------------------------------
    // Debussy-specific internal functions
    // -----------------------------------------------------------------------

    /**
     * Firmware update entry point for Debussy chip.
     *
     * @param data     Binary firmware data
     * @param size     Binary size
     * @param forceUpd Force update flag (1: force, 0: update only when the chip needs it)
     * @return DEBUSSY_FW_UPDATE_RLT
     */
    private suspend fun igo_debussy_firmware_update(
        data: ByteArray, size: UInt, forceUpd: Int): DEBUSSY_FW_UPDATE_RLT {

        // updateIGFW passes 1. With 0, the update runs only when the bin version is newer than the
        // chip's or the chip is not in OP mode; otherwise NONEED is returned and the flash is
        // untouched.
        var updFlag = forceUpd

        // Read FW version from binary data
        val binFwVer = data[IGO_DEBUSSY_FW_VER_OFFSET].toUInt()

        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_firmware_update",
            "BIN FW Version = $binFwVer")

        // Check whether to force update
        if (updFlag == 0) {
            if (igo_debussy_firmware_chk(binFwVer)) {
                updFlag = 1
            } else if (!igo_debussy_chip_op_mode_chk()) {
                updFlag = 1
            }
        }

        if (updFlag != 1) {
            // Use chip built-in FW
            Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "Use chip built-in FW")
            return DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_NONEED
        }

        // Drives UPDATE high and pulses reset before the flash writes; each hardware reset after a
        // write drives UPDATE low again.
        igo_hal_mcu_boot_disable()

        // Send the binary to flash
        debussy_update_flash(0u, data, size)

        // Write 0xFF to the boot-config address
        val dumByte = byteArrayOf(0xFF.toByte())
        // A one-byte write still erases the whole 4 KB page at 0xFE000 inside __write_bin and goes
        // through its tail-page path.
        debussy_update_flash(
            IGO_DEBUSSY_BOOTCFG_ADDR, dumByte, dumByte.size.toUInt())

        // Restarts the chip before the CRC result is read through the command channel.
        igo_hal_hw_reset(IGO_DEBUSSY_INIT_TIME_MIN.toUInt())

        // Check CRC
        val crcResult = igo_debussy_chip_crc_chk()
        Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "CRC result: $crcResult")
        // Any value other than CRC_CHECK_PASS (1), including a failed channel read mapped to
        // CRC_CHECK_FAIL, returns CRC_FAIL and skips calibration.
        if (crcResult != CRC_CHECK_PASS) {
            Logger.logW(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "CRC check fail")
            return DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_CRC_FAIL
        }

        // Check if need to do clock calibration
        val caliStatus = igo_debussy_chip_cali_chk()
        // A chip that does not report CALI_STATUS_READY, including a failed read, is calibrated at
        // once; a ready chip is still measured below and calibrated if its clock is off.
        if (caliStatus != CALI_STATUS_READY) {
            Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "To do calibration")
            igo_debussy_clock_cali()
        } else {
            // Sample the system clock cycle counter 100 ms apart
            val sysClkStart = Array(1) { 0 }
            val sysClkEnd = Array(1) { 0 }
            igo_debussy_reg_get(SYS_CLOCK_COUNTER_REG, sysClkStart)
            delay(100)
            igo_debussy_reg_get(SYS_CLOCK_COUNTER_REG, sysClkEnd)

            var normalTime: UInt
            // Either branch yields end minus start modulo 2^32, so a counter wrap between the
            // samples still gives the elapsed count: start 4,294,967,000 and end 2,599,704 give
            // 295 + 2,599,704 + 1 = 2,600,000.
            if (sysClkEnd[0] > sysClkStart[0]) {
                normalTime = sysClkEnd[0].toUInt() - sysClkStart[0].toUInt()
            } else {
                normalTime = (UInt.MAX_VALUE - sysClkStart[0].toUInt()) + sysClkEnd[0].toUInt() + 1u
            }

            // Counts over 100 ms divided by 100 are counts per ms, which is kHz: 2,600,000 counts
            // gives 26000.
            normalTime /= 100u // Convert to KHz
            val normalClockDiff: UInt = if (normalTime > 26000u) {
                normalTime - 26000u
            } else {
                26000u - normalTime
            }

            Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update",
                "SYS clock init 26MHz = $normalTime KHz")

            // 260 kHz is 1% of 26000: a reading of 26,400 differs by 400 and triggers calibration,
            // 25,800 differs by 200 and does not.
            if (normalClockDiff > 260u) {  // +/- 1%
                Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update",
                    "SYS clock over range, should do clock calibration")
                Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "To do calibration")
                igo_debussy_clock_cali()
            }

        }
        // Reached after the CRC check passes, whatever calibration returned.
        return DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_DONE
    }

    /**
     * Boot configuration update
     *
     * @return DEBUSSY_BOOTCFG_UPDATE_RLT
     */
    private suspend fun igo_debussy_bootcfg_update(
        bin_data: ByteArray, bin_size: UInt): DEBUSSY_BOOTCFG_UPDATE_RLT {

        // Computed as in updateIGFW; 0 means no boot meta, and nothing is flashed.
        val bootcfg_size = igo_debussy_bootcfg_size(bin_data, bin_size.toInt())
        if (bootcfg_size == 0u) {
            Logger.logW(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update",
                "Pls check boot-CFG section in BIN")
            return DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_LACK
        }

        igo_hal_mcu_boot_disable()

        val updData: ByteArray
        var bootAddr = IGO_DEBUSSY_BOOTCFG_ADDR

        // With DRIVER_COMMAND_VERSION 0x30060003 this branch runs: the whole 4096-byte static boot
        // area is written at 0xFE000. The else branch would write only the counted meta and
        // blocks, taken from the end of the bin.
        if (DRIVER_COMMAND_VERSION >= 0x30000000) {
            val offset: UInt = bin_size - IGO_DEBUSSY_STATIC_BOOT_SIZE.toUInt()
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update",
                "BIN offset: $offset")

            updData = bin_data.copyOfRange(offset.toInt(), bin_data.size)

            debussy_update_flash(bootAddr, updData, IGO_DEBUSSY_STATIC_BOOT_SIZE.toUInt())
        } else {
            val offset: UInt = bin_size - bootcfg_size
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update",
                "BIN offset: $offset")

            updData = bin_data.copyOfRange(offset.toInt(), bin_data.size)

            debussy_update_flash(bootAddr, updData, bootcfg_size)
        }

        // Repeats 100 after __write_bin has reported its own 10 to 100 for the boot-area write.
        updateProgress?.invoke(100)

        // Software reset with a 200 ms wait, after which the mode register alone decides the
        // result.
        igo_debussy_sw_reset(IGO_DEBUSSY_SW_RESET_TIME.toUInt())

        if(igo_debussy_chip_op_mode_chk()) {
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update", "In OP mode")
            return DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_DONE
        } else {
            Logger.logW(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update", "NOT in OP mode")
            return DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_FAIL
        }
    }

    /**
     * GPIO packet: byte 0 is 0x90, byte 2 selects the pin (1 here, 0 in set_IG_RST_GIO), and byte
     * 4 carries the level, of which only the low 8 bits of high_low are sent. Returns whether the
     * transfer was accepted.
     */
    private suspend fun set_IG_UPDATE_GIO(high_low: UInt): Boolean {
        Logger.logW(LOG_UPGRADE, TAG, "set_IG_UPDATE_GIO", "high_low=$high_low")
        val bs = ByteArray(PACKET_LENGTH)
        bs[0] = 0x90.toByte()
        bs[1] = 0
        bs[2] = 1 // update GPIO
        bs[3] = 0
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
        bs[2] = 0 // reset GPIO
        bs[3] = 0
        bs[4] = high_low.toByte()
        val ret = g_ControlTransfer_Write(NR_REPORT_ID, bs)
        if (!ret) return false
        return true
    }

    /**
     * Marker test on bytes 1 to 3 of the slice; the slice must be at least 4 bytes long.
     */
    private suspend fun igo_debussy_check_static_bootmeta_exist(data: ByteArray): Boolean {
        return (data[3] == 0x5A.toByte()) && (data[2] == 0x02.toByte()) && (data[1] == 0xCF.toByte())
    }

    /**
     * Accepts a block when bytes 2 and 3 carry its marker and data[0] + (data[1] shl 3) lies in
     * 1..0x1F; for example, bytes 3 and 1 give 3 + 8 = 11.
     */
    private suspend fun igo_debussy_check_static_bootcfg_exist(data: ByteArray): Boolean {
        val bootcfg_size = data[0].toUInt() + (data[1].toUInt() shl 3)
        return (data[3].toUInt() == 0x6A.toUInt()) && (data[2].toUInt() == 0x01u) && (bootcfg_size > 0u) && (bootcfg_size <= 0x1fu)
    }

    /**
     * Codec blocks share byte 3 with boot-config blocks and differ in byte 2; no size field is
     * checked.
     */
    private suspend fun igo_debussy_check_static_codec_exist(data: ByteArray): Boolean {
        return (data[3] == 0x6A.toByte()) && (data[2] == 0x02.toByte())
    }

    /**
     * True only when the bin's version byte is strictly greater than the chip version, so equal
     * versions do not count as newer. When the channel does not finish, igo_version gives 0, and
     * any nonzero bin version then counts as newer.
     */
    private suspend fun igo_debussy_firmware_chk(bin_fw_ver: UInt): Boolean {
        var ret = false
        val chip_fw_ver = igo_debussy_chip_ver_get()
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_firmware_update", "Chip FW Version = $chip_fw_ver")
        if (bin_fw_ver > chip_fw_ver) ret = true
        return ret
    }

    internal suspend fun igo_debussy_chip_ver_get(): UInt {
        return igo_version()
    }

    /**
     * Uses the channel registers by literal address: 0x2A0C200C, 0x2A0C2008 and 0x2A0C2010 are
     * IGO_CH_CMD_ADDR, IGO_CH_STATUS_ADDR and IGO_CH_BUF_ADDR. The command word has action 1
     * (read) in its top four bits, and the value 1 written to status is CMD_RDY.
     */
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
        // 0 when the channel does not reach DONE; -1 from a failed buffer read becomes 0xFFFFFFFF.
        return buf[0].toUInt()
    }

    /**
     * True only when the register read succeeds and returns OP_MODE_MSG; NORMAL_MODE_MSG or any
     * other value gives false.
     */
    private suspend fun igo_debussy_chip_op_mode_chk(): Boolean {
        val data = arrayOf(0)
        var ret = false
        ret = igo_debussy_reg_get((IGO_DEBUSSY_MODE_ADDR).toUInt(), data)
        if (ret) {
            if (data[0] == OP_MODE_MSG) ret = true else ret = false
        } else {
            ret = false
        }
        return ret
    }

    private suspend fun igo_debussy_reg_get(reg: UInt, outValue: Array<Int>): Boolean {
        return igo_intf_read(reg.toInt(), outValue)
    }

    /**
     * A channel failure is reported as CRC_CHECK_FAIL (0); the boot-message write that follows
     * happens in both cases.
     */
    private suspend fun igo_debussy_chip_crc_chk(): Int {
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_chip_crc_chk")
        var crc_chk: Int
        val data = arrayOf(0)
        var status = igo_ch_read((IgoAddr.IGO_CH_CRC_CHECK_ADDR).toUInt(), data)
        if (status == IgoStatus.IGO_CH_STATUS_DONE) {
            crc_chk = data[0]
        } else {
            crc_chk = CRC_CHECK_FAIL
        }
        var boot_msg = 0
        // clear the boot message register
        igo_intf_write(0x0A00001C, boot_msg)
        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_chip_crc_chk", "boot_msg=$boot_msg")
        return crc_chk
    }

    /**
     * Returns the calibration value read through the channel, or CALI_STATUS_NONE (0) when the
     * channel read fails.
     */
    private suspend fun igo_debussy_chip_cali_chk(): Int {
        val data = arrayOf(0)
        var cali_chk: Int
        var status = igo_ch_read((IgoAddr.IGO_CH_CALI_STATUS_ADDR).toUInt(), data)
        if (status == IgoStatus.IGO_CH_STATUS_DONE) {
            cali_chk = data[0]
        } else {
            cali_chk = CALI_STATUS_NONE
        }
        return cali_chk
    }

    /**
     * Handles the debussy clock calibration process.
     *
     * @return 0 if already calibrated, non-zero for error codes
     */
    private suspend fun igo_debussy_clock_cali(): Int {
        // Return codes: -1 when the command version cannot be read or is below 0x10020001, 0 when
        // the chip is already calibrated, 1 when the trigger fails or times out, and otherwise the
        // status read after the trigger is cleared.
        val regValue = arrayOf(0)
        var buf = 0
        var status: Int

        status = igo_ch_read(IgoAddr.IGO_CH_IGO_CMD_VER_ADDR.toUInt(), regValue)
        if (IgoStatus.IGO_CH_STATUS_DONE != status) {
            // iGo command not ready.
            return -1
        }

        val igocmdversion = IGO_CMD_VER_GET(DRIVER_COMMAND_VERSION)
        val injmajorversion = IGO_MAJOR_VER_GET(DRIVER_COMMAND_VERSION)
        val injminorversion = IGO_MINOR_VER_GET(DRIVER_COMMAND_VERSION)
        Logger.log(
            LOG_UPGRADE, TAG,
            "igo_debussy_clock_cali", "Driver: iGo CMD Version = $igocmdversion.$injmajorversion.$injminorversion")

        val igo_cmd = IGO_CMD_VER_GET(regValue[0])
        val igo_major = IGO_MAJOR_VER_GET(regValue[0])
        val igo_minor = IGO_MINOR_VER_GET(regValue[0])
        Logger.log(
            LOG_UPGRADE, TAG,
            "igo_debussy_clock_cali", "FW: iGo CMD Version = $igo_cmd.$igo_major.$igo_minor")

        // minimum FW command version that supports quick calibration
        if (0x10020001 > regValue[0]) {
            Logger.log(
                LOG_UPGRADE, TAG,
                "igo_debussy_clock_cali", "Not support quick cali")
            return -1
        }

        // igo_debussy_clock_cali_status_get also hardware-resets the chip when it finds
        // CALI_STATUS_READY, so this path restarts the chip before returning 0.
        status = igo_debussy_clock_cali_status_get()
        if (0 == status) {
            // it's calibrated already.
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_clock_cali", "Calibrated")
            return 0
        } else {
            // it's not calibrated yet.
            // 1. set the trigger register
            igo_intf_write(0x2A012088, 1)

            // 2. trigger calibration
            buf = HIF_CALI_EN_QCK_EN
            status =
                igo_ch_write(IgoAddr.IGO_CH_HIF_CALI_EN_ADDR, buf)
            if (IgoStatus.IGO_CH_STATUS_DONE != status) {
                // A failed trigger resets the chip and returns 1 without polling.
                igo_hal_hw_reset(IGO_DEBUSSY_INIT_TIME_MIN.toUInt())
                Logger.log(
                    LOG_UPGRADE,TAG,
                    "igo_debussy_clock_cali", "Unable to enable HIF calibration mode")
                return 1
            }

            // 3. polling trigger register
            // here: loop 150, 5 ms
            var loop = 150
            igo_intf_read(0x2A012088, regValue)
            // Waits for the trigger register to read 0: at most 150 reads 5 ms apart, about 750
            // ms. A failed read leaves -1, which keeps the loop going.
            while (regValue[0] != 0 && loop > 0) {
                loop--
                delay(5)
                igo_intf_read(0x2A012088, regValue)
            }

            if (loop <= 0) {
                Logger.log(
                    LOG_UPGRADE,TAG,
                    "igo_debussy_clock_cali", "config=${regValue[0]}: HIF calibration mode timeout.")
                // timeout reset Debussy
                igo_hal_hw_reset(IGO_DEBUSSY_INIT_TIME_MIN.toUInt())
                return 1
            }

            // 5. reset enable calibration
            buf = 0
            igo_intf_write(0x2A012098, buf)
        }
        // Every path that gets past the polling loop ends here and reports the calibration
        // status read back from the chip.
        return igo_debussy_clock_cali_status_get()
    }

    /**
     * Gets the status of the debussy clock calibration.
     *
     * @return 0 if clock calibration was successful, 1 otherwise
     */
    private suspend fun igo_debussy_clock_cali_status_get(): Int {
        // Returns 0 only when the channel read is DONE and the value is CALI_STATUS_READY, and
        // that case also runs a hardware reset with the minimum 10 ms wait; every other case
        // returns 1 without a reset.
        val regValue = arrayOf(0)
        val status: Int

        status = igo_ch_read(IgoAddr.IGO_CH_CALI_STATUS_ADDR.toUInt(), regValue)
        if (IgoStatus.IGO_CH_STATUS_DONE == status && CALI_STATUS_READY == regValue[0]) {
            // clock is calibrated
            igo_hal_hw_reset(IGO_DEBUSSY_INIT_TIME_MIN.toUInt())
            Logger.log(
                LOG_UPGRADE, TAG,
                "igo_debussy_clock_cali_status_get", "CALI_STATUS_READY")
            return 0
        }
        return 1
    }

    // Reset DEBUSSY IP
    private suspend fun igo_debussy_sw_reset(wait: UInt)
    {
        // 0x0A000018 is set to 1 first and cleared after 10 ms, around the two other writes; the
        // caller's wait comes after that.
        igo_intf_write(0x0A000018, 0x01)
        igo_intf_write(0x0A000010, 0x24000000)
        igo_intf_write(0x0A000030, 0x01)
        delay(10)
        igo_intf_write(0x0A000018, 0x0)
        //Wait HW init if necessary
        delay(wait.toLong())
    }

    ///////////////////  HAL layer   ///////////////////
    //Disable MCU boot mode, then pulse the reset pin
    private suspend fun igo_hal_mcu_boot_disable()
    {
        // The one-element arrays only hold the pin levels: UPDATE goes to 1, reset goes to 0 for 5
        // ms and then back to 1, and 1 ms follows.
        val rstb = arrayOf(0)
        val rst2 = arrayOf(1)
        val update = arrayOf(1)
        Logger.log(LOG_UPGRADE, TAG, "igo_hal_mcu_boot_disable")
        igo_hal_update_pin_out(update[0].toUInt())
        igo_hal_rstb_pin_out(rstb[0].toUInt())
        delay(IGO_DEBUSSY_RESET_TIME.toLong())
        igo_hal_rstb_pin_out(rst2[0].toUInt())
        delay(1)
    }


    //Reset the whole platform include MCUs, Voice Recognition Engine, Audio Streaming Engine, and PMU
    private suspend fun igo_hal_hw_reset(wait: UInt)
    {
        // Drives UPDATE low before the reset pulse, so the chip restarts with MCU boot enabled and
        // loads the image from flash; the 5 ms reset pulse and a 5 ms pause come before the
        // register write.
        Logger.log(LOG_UPGRADE, TAG, "igo_hal_hw_reset")
        igo_hal_mcu_boot_enable()
        igo_hal_rstb_pin_out(0u)
        delay(IGO_DEBUSSY_RESET_TIME.toLong())
        igo_hal_rstb_pin_out(1u)
        delay(5)
        igo_intf_write(0x2A000018, 0x0)
        //Wait HW init if necessary
        val initTime = if (wait < IGO_DEBUSSY_INIT_TIME_MIN.toUInt())
             IGO_DEBUSSY_INIT_TIME_MIN.toUInt()
        else
            wait
        delay(initTime.toLong())
    }

    //Enable MCU to call boot-ROM to download FW image from external SPI flash
    private suspend fun igo_hal_mcu_boot_enable()
    {
        igo_hal_update_pin_out(0u)
    }

    //Set the external GPIO connected to the chip's UPDATE pin
    private suspend fun igo_hal_update_pin_out(out : UInt)
    {
        set_IG_UPDATE_GIO(out)
    }

    //Set the external GPIO connected to the chip's RESET pin
    private suspend fun igo_hal_rstb_pin_out(out : UInt)
    {
        set_IG_RST_GIO(out)
    }
    ///////////////////  Interface Function ///////////////////
    private suspend fun igo_intf_buf_write(reg: Int, data_ptr: Array<UInt>, wordLen: Int): Boolean
    {
        // wordLen words become wordLen * 4 bytes; wordLen may be smaller than the array, as when a
        // page slice is passed with only a few words to send. An empty array sends nothing and
        // returns false.
        if (data_ptr.isEmpty()) return false
        return IGWriteI2C(IgoAddr.IGSlaveAddr, reg, data_ptr, wordLen*4)
    }

    private suspend fun igo_ch_chk_done(): Int
    {
        // Starts from BUSY so the register is read at least once, after an initial 2 ms. Each
        // round reads the status, sleeps 50 ms and adds 50 to try_cnt; at 500 it returns TIMEOUT,
        // so there are at most 10 reads.
        var try_cnt: Int = 0
        val status_tmp = arrayOf(IgoStatus.IGO_CH_STATUS_BUSY)
        delay(2)

        // NOP, BUSY, CMD_RDY and values of 9 or more mean keep waiting. DONE, the codes 4 to 8,
        // and -1 from a failed read end the loop and are returned as they are.
        while ((status_tmp[0] == IgoStatus.IGO_CH_STATUS_NOP) ||
            (status_tmp[0] == IgoStatus.IGO_CH_STATUS_BUSY) ||
            (status_tmp[0] == IgoStatus.IGO_CH_STATUS_CMD_RDY) ||
            (status_tmp[0] >= IgoStatus.IGO_CH_STATUS_MAX)) {
            if (try_cnt >= IgoTime.IGO_CH_TIMEOUT_CNT) {
                return IgoStatus.IGO_CH_STATUS_TIMEOUT
            } else {
                igo_intf_read(IgoAddr.IGO_CH_STATUS_ADDR, status_tmp)
                delay(IgoTime.IGO_CH_CNT_PERIOD.toLong())
                try_cnt += IgoTime.IGO_CH_CNT_PERIOD
            }
        }
        return status_tmp[0]
    }

    private suspend fun igo_ch_read(reg: UInt, data: Array<Int>): Int {
        var ret = IgoStatus.IGO_CH_STATUS_CMD_RDY
        // The read action goes into the top four bits: reg 0x02000024 gives 0x12000024. Unlike
        // igo_ch_write, nothing is written to the buffer before the command.
        val ch_cmd = (IgoAction.IGO_CH_ACTION_READ shl IgoAction.IGO_CH_ACTION_OFFSET) + reg.toInt()

        igo_intf_write(IgoAddr.IGO_CH_CMD_ADDR, ch_cmd)
        igo_intf_write(IgoAddr.IGO_CH_STATUS_ADDR, IgoStatus.IGO_CH_STATUS_CMD_RDY)

        ret = igo_ch_chk_done()
        if (ret == IgoStatus.IGO_CH_STATUS_DONE) {
            // After DONE, the result stays CMD_RDY unless the buffer read succeeds, so a failed
            // transfer is never reported as DONE.
            ret = IgoStatus.IGO_CH_STATUS_CMD_RDY
            if (igo_intf_read(IgoAddr.IGO_CH_BUF_ADDR, data)) {
                ret = IgoStatus.IGO_CH_STATUS_DONE
            }
        }

        if (ret != IgoStatus.IGO_CH_STATUS_DONE) {
            Logger.logW(LOG_UPGRADE, TAG, "igo_ch_read", "igo cmd read ${reg.toUInt()} fail, error no : $ret")
        }
        Logger.logW(LOG_UPGRADE, TAG, "igo_ch_read", "igo cmd read ${reg.toUInt()} done")

        return ret
    }

    /**
     * Zeroes outValue[0] before reading; IGReadI2C then sets it to the value or to -1. Only
     * element 0 is used.
     */
    private suspend fun igo_intf_read(regAddr: Int, outValue: Array<Int>): Boolean {
        if (outValue.isEmpty()) {
            return false
        } else {
            outValue[0] = 0
        }

        return IGReadI2C(IgoAddr.IGSlaveAddr, regAddr, outValue)
    }

    internal suspend fun igo_set_max_buf_len(len: Int) {
        g_IGO_INTF_MAX_BUF_LEN = len
    }

    /**
     * Prepares the chip with a fixed register sequence and a 500 ms pause, then erases and
     * programs through __write_bin. On success it waits 100 ms and hardware-resets the chip; on
     * failure that reset is skipped. Returns 0 or 1.
     */
    private suspend fun debussy_update_flash(faddr: UInt, data: ByteArray, size: UInt): Int {
        Logger.log(LOG_UPGRADE, TAG, "debussy_update_flash", "Version: $IGO_DRIVER_VERSION: Download to address ${faddr.toUInt()} with size ${size.toUInt()} bytes")

        // Register setup on the chip before the flash image is written
        igo_intf_write(0x2A00003C, 0x0)
        igo_intf_write(0x2A000018, 0x1)
        igo_intf_write(0x2A000030, 0x1)
        delay(500)
        igo_intf_write(0x2A00003C, 0x830001)
        igo_intf_write(0x2A013020, 0x4)
        igo_intf_write(0x2A0130C8, 0x5500)
        igo_intf_write(0x2A013048, 0x0)

        var ret: Int = 0

        /* Write FW binary */
        ret = __write_bin(faddr.toInt(), data, size.toInt())

        if (ret != 0) {
            Logger.logW(LOG_UPGRADE, TAG, "debussy_update_flash", "FLASH update failed")
        } else {
            Logger.log(LOG_UPGRADE, TAG, "debussy_update_flash", "FLASH update done")
            delay(100)
            igo_hal_hw_reset(IGO_DEBUSSY_INIT_TIME_MIN.toUInt())
        }

        return ret
    }

    private suspend fun __debussy_flash_erase(faddr: UInt, write_size: UInt): Int {
        var numSEC = 0u
        var num32K = 0u
        var numPage = 0u
        var remain32K = 0u
        var remainPg = 0u
        var temp_addr: UInt = faddr
        var i = 0u

        Logger.logW(LOG_UPGRADE, TAG, "__debussy_flash_erase")

        /* SEC and 32K erase */
        numSEC = write_size / DEBUSSY_FLASH_SECTOR_SZ.toUInt()
        remain32K = write_size % DEBUSSY_FLASH_SECTOR_SZ.toUInt()
        num32K = remain32K / 0x8000u
        remainPg = write_size % 0x8000u

        /* Page erase */
        numPage = remainPg / DEBUSSY_FLASH_PAGE_SZ.toUInt()
        remainPg = remainPg % DEBUSSY_FLASH_PAGE_SZ.toUInt()

        if (remainPg > 0u) {
            numPage++
        }

        // Sectors, then 32K blocks, then pages are erased, each starting where the previous one
        // ended; the first failed erase returns 1.
        while (i < numSEC) {
            if (__debussy_flash_sector_erase(temp_addr.toInt()) != 0) {
                return 1
            }
            temp_addr += DEBUSSY_FLASH_SECTOR_SZ.toUInt()
            i++
        }
        i = 0u
        while (i < num32K) {
            if (__debussy_flash_32k_erase(temp_addr.toInt()) != 0) {
                return 1
            }
            temp_addr += 0x8000u
            i++
        }
        i = 0u
        while (i < numPage) {
            if (__debussy_flash_page_erase(temp_addr.toInt()) != 0) {
                return 1
            }
            temp_addr += DEBUSSY_FLASH_PAGE_SZ.toUInt()
            i++
        }
        return 0
    }

    /**
     * Erases the whole range first, then programs full 256-byte pages and a final partial page,
     * returning 1 on the first failure and 0 otherwise.
     */
    private suspend fun __write_bin(faddr:Int, data: ByteArray, size: Int): Int {
        val uis = Array<UInt>(DEBUSSY_WRITE_PAGE_SIZE / 4) { 0U }
        var output_progress = 0
        var write_bytes = 0
        fun setProgress(writesize:Int) {
            // Progress is reported in tens, and only when the tenth changes: with size 1,000 the
            // pages end at 256, 512 and 768 bytes, giving 20, 50 and 70.
            val current_progress = ((writesize * 10).toUInt() / size.toUInt()).toInt()// 0~10
            if (current_progress != output_progress) {
                output_progress = current_progress
                var p = output_progress * 10
                Logger.log(LOG_UPGRADE, TAG, "__write_bin", "${p.toUInt()}%")
                updateProgress?.invoke(p)
            }
        }

        // Packs the bytes from start on into little-endian 32-bit words in uis
        fun setuintArray(start: Int, size: Int) {
            // Little-endian: the bytes 44 33 22 11 become the word 0x11223344. size / 4 words are
            // packed, from start onward.
            for (i in 0 until size / 4) {
                val offset = start + i * 4
                if ((offset + 3).toUInt() >= 0x7FFFFFFFu) {
                    Logger.logE(LOG_UPGRADE, TAG, "__write_bin", "overfloat!!!")
                }
                uis[i] = ((to32Bits(data[offset + 3]) shl 24)
                        or (to32Bits(data[offset + 2]) shl 16)
                        or (to32Bits(data[offset + 1]) shl 8)
                        or (to32Bits(data[offset]))).toUInt()

            }
        }


        // Example: 1,000 bytes gives 3 full pages and a 232-byte tail.
        val writeloop:Int = (size.toUInt() / (DEBUSSY_WRITE_PAGE_SIZE.toUInt())).toInt()
        val writeTailSize:Int = (size.toUInt() % (DEBUSSY_WRITE_PAGE_SIZE.toUInt())).toInt()

        if((__debussy_flash_erase(faddr.toUInt(), size.toUInt()) != 0)) {
            return 1
        }

        for (i in 0 until writeloop) {
            setuintArray(DEBUSSY_WRITE_PAGE_SIZE * i, DEBUSSY_WRITE_PAGE_SIZE)
            if (__debussy_flash_writepage((faddr + write_bytes).toUInt(), uis) != 0) {
                Logger.logE(LOG_UPGRADE, TAG, "__write_bin", "return fail");
                return 1
            }
            write_bytes += DEBUSSY_WRITE_PAGE_SIZE;
            setProgress(write_bytes);

        }
        if (writeTailSize != 0) {
            // The tail page is refilled first so that words left from the previous full page are
            // not programmed again; words after the tail keep the fill value.
            uis.fill(0xFFU)
            setuintArray(write_bytes, writeTailSize);
            if (__debussy_flash_writepage((faddr + write_bytes).toUInt(), uis) != 0) {
                Logger.log(LOG_UPGRADE, TAG, "__write_bin", "return fail");
                return 1
            }
            setProgress(write_bytes);
        }

        return 0
    }

    /**
     * Sent before every erase and page program; each of those begins with this call.
     */
    private suspend fun __debussy_flash_wren() {
        __debussy_flash_control(0x400E0006u, 0u, 0u, 0u, 0u)
    }

    /**
     * Each erase is write-enable, then the erase command with the flash address, then a status
     * poll; the return value is the poll result, 0 or 1.
     */
    private suspend fun __debussy_flash_page_erase(faddr: Int): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_page_erase")
        __debussy_flash_wren()
        __debussy_flash_control(0x500E0020u, faddr.toUInt(), 0u, 0u, 0u)

        return __debussy_flash_pollingDone()
    }

    private suspend fun __debussy_flash_sector_erase(faddr: Int): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_sector_erase")
        __debussy_flash_wren()
        __debussy_flash_control(0x500E00D8u, faddr.toUInt(), 0u, 0u, 0u)

        return __debussy_flash_pollingDone()
    }

    private suspend fun __debussy_flash_32k_erase(faddr: Int): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_32k_erase")
        __debussy_flash_wren()
        __debussy_flash_control(0x500E0052u, faddr.toUInt(), 0u, 0u, 0u)

        return __debussy_flash_pollingDone()
    }

    private suspend fun __debussy_flash_pollingDone(): Int {
        var flag = 0
        var pollCount = 0
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_pollingDone")
        while (pollCount < DEBUSSY_FLASH_POLLING_CNT) {
            var result = __debussy_flash_readStatus(0x05u)
            // A failed read leaves 0xFFFFFFFF, whose bit 0 is set, so it counts as not finished.
            if (0u == (result and 0x01u)) { break }
            delay((1 + DEBUSSY_FLASH_POLLING_PERION).toLong())
            ++pollCount
        }
        // pollCount reaches 150 only when every read had bit 0 set; a break leaves it lower, and 0
        // is returned.
        if (pollCount == DEBUSSY_FLASH_POLLING_CNT) {
            Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_pollingDone", "wait flash complete timeout")
            flag = 1
        } else {
            flag = 0
        }
        return flag
    }

    /**
     * Sends the five words cmd, faddr, baddr, len and f2b as one 20-byte I2C write starting at
     * 0x2A013024.
     */
    private suspend fun __debussy_flash_control(cmd: UInt, faddr: UInt, baddr: UInt, len: UInt, f2b: UInt) {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_control")
        val ctl = arrayOf(cmd, faddr, baddr, len, f2b)
        igo_intf_buf_write(0x2A013024, ctl, 5)
    }

    /**
     * The control word is 0x410a0000 plus cmd; it moves the status into the chip buffer at
     * 0x2a0c0000 with a 4-byte transfer, and that word is then read back over I2C.
     */
    private suspend fun __debussy_flash_readStatus(cmd: UInt): UInt {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_readStatus")
        val data = Array(1) { 0 }
        __debussy_flash_control(0x410a0000u + cmd, 0x00u, 0x2a0c0000u, 0x00000004u, 0x00000001u)
        igo_intf_read(0x2a0c0000, data)
        return data[0].toUInt()
    }

    /**
     * A page whose 64 words are all 0xFFFFFFFF returns 0 with no transfer. Otherwise the page is
     * loaded into the chip buffer, a program command copies 256 bytes from 0x2a0c0004 to faddr,
     * and the status is polled.
     */
    private suspend fun __debussy_flash_writepage(faddr: UInt, data_u: Array<UInt>): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_writepage")
        val cnt = DEBUSSY_WRITE_PAGE_SIZE ushr 2

        var is_free: Boolean = true
        for (idx in 0 until cnt) {
            if (data_u[idx] != 0xffffffffu) {
                is_free = false
            }
        }
        if (is_free) {
            return 0
        }

        __debussy_flash_wren()

        // With the default 4, mod_buf_len_4 is 4 and packet_cnt is 64 / 1 = 64, giving one-word
        // writes to 0x2A0C0004, 0x2A0C0008 and so on. With 16 there are 16 writes of 4 words, each
        // 16 bytes further on.
        if (g_IGO_INTF_MAX_BUF_LEN != 64) {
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
            // With 64, the boost-start packet goes first, then 64 / 16 = 4 packets of 16 words (64
            // bytes each), from word slices starting at 0, 16, 32 and 48. These packets carry no
            // register address.
            startIGBoostUpdate()

            var packet_cnt = cnt / (g_IGO_INTF_MAX_BUF_LEN ushr 2)
            for (pkt_idx in 0 until packet_cnt)
            {
                val mod_g_IGO_INTF_MAX_BUF_LEN = g_IGO_INTF_MAX_BUF_LEN and -4
                val ret = IGBoostWriteI2C(
                        data_u.copyOfRange((mod_g_IGO_INTF_MAX_BUF_LEN ushr 2) * pkt_idx, data_u.size),
                        mod_g_IGO_INTF_MAX_BUF_LEN.toUInt(),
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

    /**
     * A 64-byte packet starting 0xBA 0xBA with report ID 204, sent once per page before its boost
     * packets.
     */
    private suspend fun startIGBoostUpdate(): Boolean {
        Logger.log(LOG_UPGRADE, TAG, "startIGBoostUpdate")
        val write_buffer = ByteArray(PACKET_LENGTH)
        write_buffer[0] = 0xBA.toByte()
        write_buffer[1] = 0xBA.toByte()
        return g_ControlTransfer_Write(NR_REPORT_ID, write_buffer)
    }

    /**
     * Example: the word 0x11223344 is sent as 44 33 22 11. len / 4 words are converted into a
     * len-byte array behind a 4-byte register address; a len of 0 returns false.
     */
    private suspend fun IGWriteI2C(slave: Byte, reg: Int, data: Array<UInt>, len: Int): Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "IGWriteI2C", "slave=${slave.toHexString()}, regAddr=${reg.toHexString()}, UIntArray=${data.joinToString(separator = " ")}")
        val byteData = ByteArray(len)
        if (0 == len) {
            return false
        }

        Logger.log(TRANSPORT_CONVERT, TAG, "IGWriteI2C", "Convert unsigned integer array to little endian byte array")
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

    /**
     * Reads 4 bytes from a 4-byte register address and joins them little-endian into readData[0];
     * on failure readData[0] becomes -1.
     */
    private suspend fun IGReadI2C(slave: Byte, reg: Int, readData: Array<Int>) : Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "IGReadI2C", "slave=${slave.toHexString()}, regAddr=${reg.toHexString()}, UIntArray=${readData.joinToString(separator = " ")}")
        val byteData = ByteArray(4)
        val result = I2CSuperRead(slave, reg, 4, byteData, 4)
        if (result) {
            /**
             * Convert little endian byte array to integer.
             */
            Logger.log(TRANSPORT_CONVERT, TAG, "IGReadI2C", "Convert little endian byte array to integer")
            readData[0] = (byteData[0].to32Bits() shl 0x00) or
                          (byteData[1].to32Bits() shl 0x08) or
                          (byteData[2].to32Bits() shl 0x10) or
                          (byteData[3].to32Bits() shl 0x18)
        } else {
            readData[0] = -1
        }
        return result
    }

//----------------------------------------------------------------------
//  EssCommand

private object IgoStatus {
    /**
     * igo_ch_chk_done relies on these numbers: 0, 1, 3 and anything from IGO_CH_STATUS_MAX up keep
     * it polling, and the other values end it.
     */
    val IGO_CH_STATUS_NOP = 0x0 // No request on command channel
    val IGO_CH_STATUS_CMD_RDY = 0x1 // Command is ready, Firmware will take these requests on the next period
    val IGO_CH_STATUS_DONE = 0x2 // Action done without error, IGO waiting to be wroten nop
    val IGO_CH_STATUS_BUSY = 0x3 // Action is taking place, should wait or abort and retry after a while
    val IGO_CH_STATUS_ACTION_ERROR = 0x4 // Unknow action detected, should change an action

    val IGO_CH_STATUS_ADDR_ERROR = 0x5 // NR register look up table ERROR, Must Be fatal
    val IGO_CH_STATUS_CFG_ERROR = 0x6 // Configuration error on AGC calibration, Operation not support
    val IGO_CH_STATUS_CFG_NOT_SUPPORT = 0x7 // CMD feature is not support on this project
    val IGO_CH_STATUS_TIMEOUT = 0x8 // work with time out option, retry when detect this status
    val IGO_CH_STATUS_MAX = 0x9
}

private object IgoAction {
    /**
     * An action is shifted left by IGO_CH_ACTION_OFFSET into bits 28 to 31 and added to the
     * register number to form the command word.
     */
    val IGO_CH_ACTION_NOP = 0x0 // Do no thing
    val IGO_CH_ACTION_READ = 0x1 // Read data from channel buffer
    val IGO_CH_ACTION_WRITE = 0x2 // Write data to channel buffer
    val IGO_CH_ACTION_BATCH = 0x3 // Batch action and dispatch to different type
    val IGO_CH_ACTION_OFFSET = 28 // Offset to action
}

private object IgoAddr {
    val GIO_CH_NR_UL_ADDR = 0x01000000 // NR feature UL switch register

    val IGO_CH_NR_LEVEL_ADDR = 0x01000014 // NR feature Level register

    /**
     * Placed in byte 2 of every I2C tunnel packet.
     */
    val IGSlaveAddr = 0xBA.toByte() // IGB hardware slave address

    // Earphone Device Info Channel, Get firmware ID/MCU ID information
    val IGO_CH_IGO_CMD_VER_ADDR = 0x02000020 // Command Version
    val IGO_CH_CRC_CHECK_ADDR = 0x02000024 // Read CRC result from device
    val IGO_CH_CALI_STATUS_ADDR = 0x02010000 // ANC
    val IGO_CH_HIF_CALI_EN_ADDR = 0x02010004 // ANC calibration enable

    // IGO Action Channel, Start heavy work, DSP transaction, Switch ANC Mode
    val IGO_CH_RSV_ADDR = 0x2A0C2000 // Reserved
    val IGO_DRV_RSV_ADDR = 0x2A0C2254 // Reserved to Driver,write back err status to let igo known

    // Service Command Channel, Handshake with FW, send command to VIP
    val IGO_CH_OPT_ADDR = IGO_CH_RSV_ADDR + 4 // Options
    /**
     * With IGO_CH_RSV_ADDR at 0x2A0C2000, these resolve to 0x2A0C2008, 0x2A0C200C and 0x2A0C2010,
     * the same addresses igo_version writes as literals.
     */
    val IGO_CH_STATUS_ADDR = IGO_CH_RSV_ADDR + 8 // Channel Status
    val IGO_CH_CMD_ADDR = IGO_CH_RSV_ADDR + 12 // Command
    val IGO_CH_BUF_ADDR = IGO_CH_RSV_ADDR + 16 // Buffer Length
}

private object IgoTime {
    /**
     * igo_ch_chk_done adds the period per read and stops at the count: 500 / 50 gives at most 10
     * status reads about 50 ms apart.
     */
    val IGO_CH_CNT_PERIOD = 50 // status polling period
    val IGO_CH_TIMEOUT_CNT = 500 // status polling count
}


    /**
     * Packet layout: 0x80, 0 for a write, the slave, 0, the address length, the address
     * big-endian, the low byte of dataLen, then the data from offset 6 + address length. For
     * example, reg 0x2A013024 is sent as 2A 01 30 24. With a 4-byte address the data starts at
     * byte 10, so at most 54 bytes fit in the 64-byte packet.
     */
    private suspend fun I2CSuperWrite(slaveAddr: Byte, regAddr: Int, regAddrLen: Int, byteData: ByteArray, dataLen: Int): Boolean {

        Logger.log(TRANSPORT_CONVERT, TAG, "I2CSuperWrite",
            "slave=${slaveAddr.toHexString()}, regAddr=${regAddr.toHexString()}, byteData=${byteData.toHexString()}")

        var byteOut = ByteArray(PACKET_LENGTH)
        byteOut[0] = 0x80.toByte()      // single I2C write
        byteOut[1] = 0.toByte()
        byteOut[2] = slaveAddr
        byteOut[3] = 0.toByte()
        byteOut[4] = regAddrLen.toByte()
        for(i in 0 until regAddrLen)
        {
            byteOut[i + 5] = (regAddr ushr ((regAddrLen - i - 1) * 8) and 0xFF).toByte()
        }
        byteOut[5 + regAddrLen] = (dataLen and  255).toByte()

        // data
        for (i in 0 until dataLen) {
            byteOut[i + 6 + regAddrLen] = byteData[i]
        }
        return g_ControlTransfer_Write(NR_REPORT_ID, byteOut)
    }

    /**
     * Uses the same header with byte 1 set to 1 for a read. It then makes up to 3000 device reads
     * 1 ms apart until one starts 0x80 0x01, and copies the data from offset 6 + address length of
     * that response. A failed send, a failed read or the timeout returns false and leaves data
     * untouched.
     */
    internal suspend fun I2CSuperRead(slaveAddr: Byte, regAddr: Int, regAddrLenInByte: Int,
                                      data: ByteArray, dataLenInByte: Int): Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "I2CSuperRead",
            "slave=${slaveAddr.toHexString()}, regAddr=${regAddr.toHexString()}, data=${data.toHexString()}")

        var byteOut = ByteArray(PACKET_LENGTH)
        byteOut[0] = 0x80.toByte()
        byteOut[1] = 1            // single I2C read
        byteOut[2] = slaveAddr
        byteOut[3] = 0.toByte()
        byteOut[4] = regAddrLenInByte.toByte()
        for(loop in 0 until regAddrLenInByte)
        {
            byteOut[(loop + 5)] = (regAddr ushr ((regAddrLenInByte - loop - 1) * 8) and 0xFF).toByte()
        }
        byteOut[5 + regAddrLenInByte] = (dataLenInByte and 255).toByte()

        // send command
        if (!g_ControlTransfer_Write(NR_REPORT_ID, byteOut)) {
            return false
        }

        // receive
        byteOut = ByteArray(64)
        val timeoutCounts = 3 * 1000
        var isSucc = false
        var timeoutCount = 0
        while (!isSucc) {
            if (timeoutCount >= timeoutCounts) {
                return false
            }
            if (EssCommunicator.readFromDevice_sync(byteOut) == -1) {
                return false
            }
            isSucc = checkReadStatus(byteOut)
            delay(1)
            timeoutCount++
        }

        // data
        for (i in 0 until dataLenInByte)
            data[i] = byteOut[i + 6 + regAddrLenInByte]

        return true
    }

    /**
     * Packs dataLenInByte / 4 words into a packet of exactly dataLenInByte bytes, with no I2C
     * header, and sends it whole with report ID 204. Example: 0x11223344 becomes 44 33 22 11, or
     * 11 22 33 44 when data_big_endian is true. Returns 0 on success and -1 on a zero length or a
     * failed send.
     */
    private suspend fun IGBoostWriteI2C(pUI32Data: Array<UInt>, dataLenInByte: UInt, data_big_endian: Boolean): Int {

        var byteOut = ByteArray((dataLenInByte).toInt())
        // protection - dataLen must not be zero
        if (dataLenInByte == 0u)
            return -1
        if (dataLenInByte / 4u > Int.MAX_VALUE.toUInt()) {
            Logger.logE(LOG_UPGRADE, TAG, "IGBoostWriteI2C", "overfloat")
        }
        val loop = dataLenInByte.toInt() / 4
        for (i in 0 until loop) {
            if (i == pUI32Data.size || i == dataLenInByte.toInt()) {
                Logger.logE(LOG_UPGRADE, TAG, "IGBoostWriteI2C", "$i ${dataLenInByte} ${dataLenInByte.toInt()}")
            }
            // data
            if(data_big_endian)
            {
                byteOut[(i * 4) + 0] = ((pUI32Data[i] and 0xff000000u) shr 24).toByte()
                byteOut[(i * 4) + 1] = ((pUI32Data[i] and 0x00ff0000u) shr 16).toByte()
                byteOut[(i * 4) + 2] = ((pUI32Data[i] and 0x0000ff00u) shr 8).toByte()
                byteOut[(i * 4) + 3] = (pUI32Data[i] and 0x000000ffu).toByte()
            }
            else{
                byteOut[(i * 4) + 0] = (pUI32Data[i] and 0x000000ffu).toByte()
                byteOut[(i * 4) + 1] = ((pUI32Data[i] and 0x0000ff00u) shr 8).toByte()
                byteOut[(i * 4) + 2] = ((pUI32Data[i] and 0x00ff0000u) shr 16).toByte()
                byteOut[(i * 4) + 3] = ((pUI32Data[i] and  0xff000000u)shr 24).toByte()
            }

        }
        return if (g_ControlTransfer_Write(NR_REPORT_ID, byteOut)) 0
        else -1

    }

    // Low Level Transport Layer
    private suspend fun g_ControlTransfer_Write(reportID: Int, byteOut: ByteArray): Boolean {
        // Every packet built in this object goes out through here, and the result of
        // writeToDevice_sync is passed back as it is.
        return EssCommunicator.writeToDevice_sync(byteOut, reportID)
    }

    private suspend fun checkReadStatus(data: ByteArray): Boolean {
        // Matches the first two header bytes of the read request built in I2CSuperRead.
        return data[0] == 0x80.toByte() && data[1] == 1.toByte()
    }

    private suspend fun IGO_CMD_VER_GET (ver: Int) { }
    private suspend fun IGO_MAJOR_VER_GET (ver: Int) { }
    private suspend fun IGO_MINOR_VER_GET (ver: Int) { }
}
