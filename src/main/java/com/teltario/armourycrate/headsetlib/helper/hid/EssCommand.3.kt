package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.BuildConfig
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.toHexString

internal object EssCommand {

    private const val DEBUG_EXTEND = false
    private val LOG_METHODS = BuildConfig.DEBUG
    private val LOG_UPGRADE = BuildConfig.DEBUG && DEBUG_EXTEND

    private val TAG = EssCommand::class.java.simpleName

    private val TRANSPORT_CONVERT = false

    private val IGO_DEBUSSY_BOOTMETA_SIZE = 0x18
    private val IGO_DEBUSSY_BOOTCFG_SIZE = 0x700
    private val IGO_DEBUSSY_STATIC_BOOT_SIZE = 0xC00

    private suspend fun igo_ch_write(reg: Int, data: Int, waitTime: Int = 0): Int {
        val cmd_in = IgoStatus.IGO_CH_STATUS_CMD_RDY
        val action = IgoAction.IGO_CH_ACTION_WRITE
        // The action is shifted into the upper bits of the command word and the register fills the
        // lower bits.
        val cmd_calc = reg + (action shl IgoAction.IGO_CH_ACTION_OFFSET)
        // The results of the individual writes are not checked; the final status decides.
        igo_intf_write(IgoAddr.IGO_CH_BUF_ADDR, data)
        igo_intf_write(IgoAddr.IGO_CH_CMD_ADDR, cmd_calc)
        // Writing the status word last starts the command, so buffer and command must already be
        // in place.
        igo_intf_write(IgoAddr.IGO_CH_STATUS_ADDR, cmd_in)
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

    private suspend fun igo_intf_write(reg: Int, data: Int): Boolean {
        Logger.log(TRANSPORT_CONVERT, TAG, "igo_intf_write", "reg=${reg.toHexString()}, data=${data.toHexString()}")
        return igo_intf_buf_write(reg, arrayOf<UInt>(data.toUInt()), 1)
    }


    // Counts the boot config and codec blocks that follow the boot meta in the static boot area.
    private suspend fun igo_debussy_bootcfg_size(binData: ByteArray, binDataSize: Int): UInt {
        var ret: UInt = 0U
        // The static boot area is the last 0xC00 bytes of the image; a binDataSize below 0xC00
        // gives a negative offset and copyOfRange throws.
        val curOffset = (binDataSize - IGO_DEBUSSY_STATIC_BOOT_SIZE).toUInt()
        val offsetData = binData.copyOfRange(curOffset.toInt(), binData.size)
        if (!igo_debussy_check_static_bootmeta_exist(offsetData)) {
            Logger.log(LOG_UPGRADE, TAG, "igo_debussy_bootcfg_size", "boot meta exist = $ret")
            return 0U
        }
        var num = 0x00U
        // Blocks are 0x700 bytes each, laid out right after the 0x18-byte boot meta; counting
        // stops at the first slot without a boot config header.
        while (igo_debussy_check_static_bootcfg_exist(
                binData.copyOfRange(
                    (curOffset + IGO_DEBUSSY_BOOTMETA_SIZE.toUInt() + (IGO_DEBUSSY_BOOTCFG_SIZE.toUInt() * num)).toInt(),
                    binData.size
                )
            )
        ) {
            num++
        }
        // Codec blocks continue from the same num, so they share the 0x700 stride and sit directly
        // after the last boot config.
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
        if (num != 0U) {
            // Example: two boot configs and one codec give 0x18 + 0x700 * 3 = 0x1518 bytes.
            ret = IGO_DEBUSSY_BOOTMETA_SIZE.toUInt() + IGO_DEBUSSY_BOOTCFG_SIZE.toUInt() * num
        }
        return ret
    }

}
