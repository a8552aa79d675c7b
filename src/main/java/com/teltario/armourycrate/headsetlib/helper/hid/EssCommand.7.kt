package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import kotlinx.coroutines.delay

object EssCommand {
    private val LOG_UPGRADE = false
    private val TAG = "EssCommand"

    private val IGO_DEBUSSY_INIT_TIME_MIN:Int = 100/*ms*/
    private val IGO_DEBUSSY_RESET_TIME:Int = 10/*ms*/

    private object IgoTime {
        val IGO_CH_TIMEOUT_CNT: Int = 500
        val IGO_CH_CNT_PERIOD: Int = 50
    }

    // Reset DEBUSSY IP
    private suspend fun igo_debussy_sw_reset_qim9Vi0(wait: UInt)
    {
        igo_intf_write(0x0A000018, 0x01)
        igo_intf_write(0x0A000010, 0x24000000)
        igo_intf_write(0x0A000030, 0x01)
        delay(10)
        // Released only after the 10 ms hold that follows the writes above.
        igo_intf_write(0x0A000018, 0x0)
        //Wait HW init if necessary
        delay(wait.toLong())
    }

    ///////////////////  HAL layer   ///////////////////
    //Disable MCU boot mode, then pulse the reset pin
    private suspend fun igo_hal_mcu_boot_disable()
    {
        val rstb = arrayOf(0)
        val rst2 = arrayOf(1)
        val update = arrayOf(1)
        Logger.log(LOG_UPGRADE, TAG, "igo_hal_mcu_boot_disable")
        igo_hal_update_pin_out_qim9Vi0(update[0].toUInt())
        // UPDATE is driven high before the reset pulse, so the MCU restarts without the boot-ROM
        // download.
        igo_hal_rstb_pin_out_qim9Vi0(rstb[0].toUInt())
        delay(IGO_DEBUSSY_RESET_TIME.toLong())
        igo_hal_rstb_pin_out_qim9Vi0(rst2[0].toUInt())
        delay(1)
    }


    //Reset the whole platform include MCUs, Voice Recognition Engine, Audio Streaming Engine, and PMU
    private suspend fun igo_hal_hw_reset_qim9Vi0(wait: UInt)
    {
        Logger.log(LOG_UPGRADE, TAG, "igo_hal_hw_reset")
        // Boot mode is enabled before the reset pulse so the chip loads firmware from SPI flash
        // when it comes out of reset.
        igo_hal_mcu_boot_enable()
        igo_hal_rstb_pin_out_qim9Vi0(0u)
        delay(IGO_DEBUSSY_RESET_TIME.toLong())
        igo_hal_rstb_pin_out_qim9Vi0(1u)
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
        igo_hal_update_pin_out_qim9Vi0(0u)
    }

    //Set the external GPIO connected to the chip's UPDATE pin
    private suspend fun igo_hal_update_pin_out_qim9Vi0(out : UInt)
    {
        set_IG_UPDATE_GIO_qim9Vi0(out)
    }

    //Set the external GPIO connected to the chip's RESET pin
    private suspend fun igo_hal_rstb_pin_out_qim9Vi0(out : UInt)
    {
        set_IG_RST_GIO_qim9Vi0(out)
    }
    ///////////////////  Interface Function ///////////////////
    private suspend fun igo_intf_buf_write(reg: Int, data_ptr: Array<UInt>, wordLen: Int): Boolean
    {
        if (data_ptr.isEmpty()) return false
        // wordLen counts 32-bit words; the byte length passed on is wordLen * 4.
        return IGWriteI2C(IgoAddr.IGSlaveAddr, reg, data_ptr, wordLen*4)
    }

    private suspend fun igo_ch_chk_done(): Int
    {
        var try_cnt: Int = 0
        val status_tmp = arrayOf(IgoStatus.IGO_CH_STATUS_BUSY)
        delay(2)

        // The loop continues while the channel is idle, busy, has a command pending, or reports an
        // out-of-range code; the initial BUSY value forces at least one read.
        while ((status_tmp[0] == IgoStatus.IGO_CH_STATUS_NOP) ||
            (status_tmp[0] == IgoStatus.IGO_CH_STATUS_BUSY) ||
            (status_tmp[0] == IgoStatus.IGO_CH_STATUS_CMD_RDY) ||
            (status_tmp[0] >= IgoStatus.IGO_CH_STATUS_MAX)) {
            // try_cnt counts elapsed milliseconds, not reads: 500 / 50 gives at most 10 reads,
            // about 500 ms plus the initial 2 ms before TIMEOUT is returned.
            if (try_cnt >= IgoTime.IGO_CH_TIMEOUT_CNT) {
                return IgoStatus.IGO_CH_STATUS_TIMEOUT
            } else {
                igo_intf_read(IgoAddr.IGO_CH_STATUS_ADDR, status_tmp)
                delay(IgoTime.IGO_CH_CNT_PERIOD.toLong())
                // Advance by the poll period so the limit stays expressed in milliseconds.
                try_cnt += IgoTime.IGO_CH_CNT_PERIOD
            }
        }
        return status_tmp[0]
    }
}
