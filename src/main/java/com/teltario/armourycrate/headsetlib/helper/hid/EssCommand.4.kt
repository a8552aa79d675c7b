package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import kotlinx.coroutines.delay

object EssCommand {

    internal val TAG: String

    // -----------------------------------------------------------------------
    // Debussy FW update result enum values
    // -----------------------------------------------------------------------
    private enum class DEBUSSY_FW_UPDATE_RLT(val value: Int) {
        FW_UPDATE_DONE(0),
        FW_UPDATE_NONEED(1),
        FW_UPDATE_CRC_FAIL(2)
    }

    private enum class DEBUSSY_BOOTCFG_UPDATE_RLT(val value: Int) {
        BOOTCFG_UPDATE_DONE(0),
        BOOTCFG_UPDATE_LACK(1),
        BOOTCFG_UPDATE_FAIL(2)
    }

    private var updateProgress: ((Int) -> Unit)? = null
    private val LOG_UPGRADE: Boolean
    private val DRIVER_COMMAND_VERSION: Int

    private val CRC_CHECK_PASS: Int
    private val CALI_STATUS_READY: Int

    // Debussy specific constants
    private val IGO_DEBUSSY_BOOTCFG_ADDR: Int
    private val IGO_DEBUSSY_STATIC_BOOT_SIZE: UInt
    private val IGO_DEBUSSY_FW_VER_OFFSET: Int   // FW version offset in the BIN
    private val IGO_DEBUSSY_INIT_TIME_MIN: Int
    private val IGO_DEBUSSY_SW_RESET_TIME: Int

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

        var updFlag = forceUpd

        // Read FW version from binary data
        val binFwVer = data[IGO_DEBUSSY_FW_VER_OFFSET].toUInt()

        Logger.log(LOG_UPGRADE, TAG, "igo_debussy_firmware_update",
            "BIN FW Version = $binFwVer")

        // Check whether to force update
        if (updFlag == 0) {
            // A true result from the version check, or a chip not in OP mode, turns an optional
            // update into a required one.
            if (igo_debussy_firmware_chk(binFwVer)) {
                updFlag = 1
            } else if (!igo_debussy_chip_op_mode_chk()) {
                updFlag = 1
            }
        }

        // Any forceUpd value other than 1 that survives the checks skips the update, so only
        // exactly 1 forces flashing.
        if (updFlag != 1) {
            // Use chip built-in FW
            Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "Use chip built-in FW")
            return DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_NONEED
        }

        // MCU boot is disabled before flashing so the chip does not run a half-written image.
        igo_hal_mcu_boot_disable()

        // Send the binary to flash
        debussy_update_flash(0, data, size)

        // Write 0xFF to the boot-config address
        val dumByte = byteArrayOf(0xFF.toByte())
        // The single 0xFF byte is written to the boot-config address after the image, before the
        // hardware reset.
        debussy_update_flash(
            IGO_DEBUSSY_BOOTCFG_ADDR, dumByte, dumByte.size.toUInt())

        // The CRC and calibration queries below run only after this reset brings the chip back up
        // on the new image.
        igo_hal_hw_reset(IGO_DEBUSSY_INIT_TIME_MIN.toUInt())

        // Check CRC
        val crcResult = igo_debussy_chip_crc_chk()
        Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "CRC result: $crcResult")
        // On a CRC failure the function returns before any clock calibration.
        if (crcResult != CRC_CHECK_PASS) {
            Logger.logW(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "CRC check fail")
            return DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_CRC_FAIL
        }

        // Check if need to do clock calibration
        val caliStatus = igo_debussy_chip_cali_chk()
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
            // Equal samples take the wrap branch, which reads a whole counter period, not zero, so
            // they count as out of range and lead to calibration.
            if (sysClkEnd[0] > sysClkStart[0]) {
                normalTime = sysClkEnd[0].toUInt() - sysClkStart[0].toUInt()
            } else {
                // Counter wrapped between the two reads: count up from the start to
                // UInt.MAX_VALUE, then from 0 to the end value. For example, start 0xFFFFFFF0 and
                // end 0x10 give 15 + 16 + 1 = 32 cycles.
                normalTime = (UInt.MAX_VALUE - sysClkStart[0].toUInt()) + sysClkEnd[0].toUInt() + 1u
            }

            // Cycles counted over 100 ms divided by 100 gives cycles per ms, which is kHz. For
            // example, 2,600,000 cycles become 26000 kHz, the nominal 26 MHz.
            normalTime /= 100u // Convert to KHz
            val normalClockDiff: UInt = if (normalTime > 26000u) {
                normalTime - 26000u
            } else {
                26000u - normalTime
            }

            Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update",
                "SYS clock init 26MHz = $normalTime KHz")

            // 260 kHz is 1% of 26000 kHz. A measured 26300 kHz differs by 300, so calibration
            // runs, while 25800 kHz differs by 200 and does not.
            if (normalClockDiff > 260u) {  // +/- 1%
                Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update",
                    "SYS clock over range, should do clock calibration")
                Logger.log(LOG_UPGRADE, TAG, "igo_debussyfirmware_update", "To do calibration")
                igo_debussy_clock_cali()
            }

        }
        return DEBUSSY_FW_UPDATE_RLT.FW_UPDATE_DONE
    }

    /**
     * Boot configuration update
     *
     * @return DEBUSSY_BOOTCFG_UPDATE_RLT
     */
    private suspend fun igo_debussy_bootcfg_update(
        bin_data: ByteArray, bin_size: UInt): DEBUSSY_BOOTCFG_UPDATE_RLT {

        val bootcfg_size = igo_debussy_bootcfg_size(bin_data, bin_size)
        // A size of zero means the BIN has no boot-config section, and nothing is flashed.
        if (bootcfg_size == 0u) {
            Logger.logW(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update",
                "Pls check boot-CFG section in BIN")
            return DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_LACK
        }

        igo_hal_mcu_boot_disable()

        val updData: ByteArray
        var bootAddr = IGO_DEBUSSY_BOOTCFG_ADDR

        // Drivers at command version 0x30000000 or above write a fixed-size static boot block, not
        // the size reported by igo_debussy_bootcfg_size.
        if (DRIVER_COMMAND_VERSION >= 0x30000000) {
            val offset: UInt = bin_size - IGO_DEBUSSY_STATIC_BOOT_SIZE
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update",
                "BIN offset: $offset")

            // bin_size must be at least IGO_DEBUSSY_STATIC_BOOT_SIZE. Otherwise the UInt
            // subtraction wraps and toInt() gives an invalid start index, so copyOfRange throws.
            updData = bin_data.copyOfRange(offset.toInt(), bin_data.size)

            debussy_update_flash(bootAddr, updData, IGO_DEBUSSY_STATIC_BOOT_SIZE)
        } else {
            val offset: UInt = bin_size - bootcfg_size
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update",
                "BIN offset: $offset")

            // The boot-config section is taken from the tail of the BIN, its last bootcfg_size
            // bytes.
            updData = bin_data.copyOfRange(offset.toInt(), bin_data.size)

            debussy_update_flash(bootAddr, updData, bootcfg_size)
        }

        // Progress is reported as 100 once flashing is done, before the reset and mode check, so
        // it can be reported even when the result is BOOTCFG_UPDATE_FAIL.
        updateProgress?.invoke(100)

        igo_debussy_sw_reset(IGO_DEBUSSY_SW_RESET_TIME.toUInt())

        // Success is judged only by whether the chip comes back in OP mode after the software
        // reset.
        if(igo_debussy_chip_op_mode_chk()) {
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update", "In OP mode")
            return DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_DONE
        } else {
            Logger.logW(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_update", "NOT in OP mode")
            return DEBUSSY_BOOTCFG_UPDATE_RLT.BOOTCFG_UPDATE_FAIL
        }
    }

}
