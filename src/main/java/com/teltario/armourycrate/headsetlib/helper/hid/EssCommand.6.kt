package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import kotlinx.coroutines.delay

object EssCommand {
    val TAG = EssCommand::class.java.simpleName
    private val LOG_UPGRADE = false

    //driver command version
    private val DRIVER_COMMAND_VERSION = 0x100010

    //BE FW calibration status ready
    private val CALI_STATUS_READY = 0x03

    //BE FW uses the quick calibration.
    private val HIF_CALI_EN_QCK_EN = 0x01

    //Wait time used when resetting Debussy
    private val IGO_DEBUSSY_INIT_TIME_MIN = 10

    /**
     * Handles the debussy clock calibration process.
     *
     * @return 0 if already calibrated, non-zero for error codes
     */
    private suspend fun igo_debussy_clock_cali(): Int {
        // This is a one-element array so that the read calls can write the register value back
        // into it.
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

        // These fields come from the firmware's value, while the ones above come from the driver
        // constant.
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
                // Debussy is reset before returning so it is not left in a half-enabled
                // calibration mode.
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
            // The loop exits when the trigger register reads back 0 or after 150 polls of 5 ms,
            // which is about 750 ms.
            while (regValue[0] != 0 && loop > 0) {
                loop--
                delay(5)
                igo_intf_read(0x2A012088, regValue)
            }

            // Reaching zero means the register was still nonzero after the last allowed poll, so
            // this is treated as a timeout.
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
        // Every path that gets past the polling loop ends here, so a successful calibration run
        // never returns normally.
        throw Exception("There is no igo_hal_micros api in android")
    }

    /**
     * Gets the status of the debussy clock calibration.
     *
     * @return 0 if clock calibration was successful, 1 otherwise
     */
    private suspend fun igo_debussy_clock_cali_status_get(): Int {
        val regValue = arrayOf(0)
        val status: Int

        status = igo_ch_read(IgoAddr.IGO_CH_CALI_STATUS_ADDR.toUInt(), regValue)
        // Both the channel read and the ready value are required. A failed read reports "not
        // calibrated" rather than an error.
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
}
