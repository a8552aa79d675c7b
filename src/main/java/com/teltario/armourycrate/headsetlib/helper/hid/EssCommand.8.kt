package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import kotlinx.coroutines.delay

object EssCommand {

    private val LOG_UPGRADE = false
    private val TAG = EssCommand::class.java.simpleName

    private val IGO_DEBUSSY_INIT_TIME_MIN = 100

    private val IGO_DRIVER_VERSION = "00.01.14"

    private val DEBUSSY_FLASH_PAGE_SZ = 0x100
    private val DEBUSSY_FLASH_SECTOR_SZ = 0x1000

    private suspend fun igo_ch_read(reg: UInt, data: Array<Int?>): Int {
        var ret = IgoStatus.IGO_CH_STATUS_CMD_RDY
        // The command word is the read action shifted to IGO_CH_ACTION_OFFSET, plus the register
        // number in the low bits.
        val ch_cmd = (IgoAction.IGO_CH_ACTION_READ shl IgoAction.IGO_CH_ACTION_OFFSET) + reg.toInt()

        // The command word is written before the status is set to CMD_RDY, so the chip only sees
        // the ready flag once the command is in place.
        igo_intf_write(IgoAddr.IGO_CH_CMD_ADDR, ch_cmd)
        igo_intf_write(IgoAddr.IGO_CH_STATUS_ADDR, IgoStatus.IGO_CH_STATUS_CMD_RDY)

        // The buffer is read only when the chip reports DONE; any other status is returned
        // unchanged.
        ret = igo_ch_chk_done()
        if (ret == IgoStatus.IGO_CH_STATUS_DONE) {
            // Falls back to CMD_RDY so a failed buffer read is never reported as DONE.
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

    private suspend fun igo_intf_read(regAddr: Int, outValue: Array<Int?>): Boolean {
        // An empty array returns false without touching I2C; otherwise slot 0 is zeroed so no old
        // value remains if the read leaves it unset.
        if (outValue.isEmpty()) {
            return false
        } else {
            outValue[0] = 0
        }

        return IGReadI2C(IgoAddr.IGSlaveAddr, regAddr, outValue)
    }

    private var g_IGO_INTF_MAX_BUF_LEN: Int = 0
    internal suspend fun igo_set_max_buf_len(len: Int) {
        g_IGO_INTF_MAX_BUF_LEN = len
    }

    private suspend fun debussy_update_flash(faddr: UInt, data: ByteArray, size: UInt): Int {
        Logger.log(LOG_UPGRADE, TAG, "debussy_update_flash", "Version: $IGO_DRIVER_VERSION: Download to address ${faddr.toUInt()} with size ${size.toUInt()} bytes")

        // Register setup on the chip before the flash image is written
        igo_intf_write(0x2A00003C, 0x0)
        igo_intf_write(0x2A000018, 0x1)
        igo_intf_write(0x2A000030, 0x1)
        // The first three writes must settle for 500 ms before the second group of writes; keep
        // this order.
        delay(500)
        igo_intf_write(0x2A00003C, 0x830001)
        igo_intf_write(0x2A013020, 0x4)
        igo_intf_write(0x2A0130C8, 0x5500)
        igo_intf_write(0x2A013048, 0x0)

        var ret: Int = 0

        /* Write FW binary */
        ret = __write_bin(faddr, data, size)

        if (ret != 0) {
            Logger.logW(LOG_UPGRADE, TAG, "debussy_update_flash", "FLASH update failed")
        } else {
            Logger.log(LOG_UPGRADE, TAG, "debussy_update_flash", "FLASH update done")
            // The hardware reset runs only after a successful write; on failure the error code is
            // returned with no reset.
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

        // A partial page rounds up to one more page, e.g. a 0x150-byte remainder gives two page
        // erases.
        if (remainPg > 0u) {
            numPage++
        }

        // Erases run in order from faddr upward; the first failure returns 1 and leaves regions
        // erased so far as they are.
        while (i < numSEC) {
            if (__debussy_flash_sector_erase(temp_addr) != 0) {
                return 1
            }
            temp_addr += DEBUSSY_FLASH_SECTOR_SZ.toUInt()
            i++
        }
        i = 0u
        while (i < num32K) {
            if (__debussy_flash_32k_erase(temp_addr) != 0) {
                return 1
            }
            temp_addr += 0x8000u
            i++
        }
        i = 0u
        while (i < numPage) {
            if (__debussy_flash_page_erase(temp_addr) != 0) {
                return 1
            }
            temp_addr += DEBUSSY_FLASH_PAGE_SZ.toUInt()
            i++
        }
        return 0
    }
}
