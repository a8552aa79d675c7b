package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.toHexString
import kotlinx.coroutines.delay

internal object EssCommand {
    private val TAG = EssCommand::class.java.simpleName

    private val LOG_UPGRADE = Utils.IS_DEBUG || BuildConfig.DEBUG
    private val TRANSPORT_CONVERT = Utils.IS_DEBUG || BuildConfig.DEBUG
    private val PACKET_LENGTH = 64
//----------------------------------------------------------------------
//  EssCommand

private object IgoStatus {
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
    val IGO_CH_ACTION_NOP = 0x0 // Do no thing
    val IGO_CH_ACTION_READ = 0x1 // Read data from channel buffer
    val IGO_CH_ACTION_WRITE = 0x2 // Write data to channel buffer
    val IGO_CH_ACTION_BATCH = 0x3 // Batch action and dispatch to different type
    /**
     * Action values are shifted by this many bits, so they occupy the top four bits of a 32-bit
     * command word.
     */
    val IGO_CH_ACTION_OFFSET = 28 // Offset to action
}

private object IgoAddr {
    val GIO_CH_NR_UL_ADDR = 0x01000000 // NR feature UL switch register

    val IGO_CH_NR_LEVEL_ADDR = 0x01000014 // NR feature Level register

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
    val IGO_CH_STATUS_ADDR = IGO_CH_RSV_ADDR + 8 // Channel Status
    val IGO_CH_CMD_ADDR = IGO_CH_RSV_ADDR + 12 // Command
    val IGO_CH_BUF_ADDR = IGO_CH_RSV_ADDR + 16 // Buffer Length
}

private object IgoTime {
    /**
     * Together with IGO_CH_TIMEOUT_CNT this gives a polling budget of 50 x 500.
     */
    val IGO_CH_CNT_PERIOD = 50 // status polling period
    val IGO_CH_TIMEOUT_CNT = 500 // status polling count
}

    private const val NR_REPORT_ID = 0x1A
    private enum class DEBUSSY_FW_UPDATE_RLT private constructor(val value: Int) {
        FW_UPDATE_DONE            (0x0),         // Write down FW successfully
        FW_UPDATE_NONEED          (0x01),       // Bootcode was matched, no need to update FW image
        FW_UPDATE_CRC_FAIL        (0x02)          // CRC check fail
    }

    private enum class DEBUSSY_BOOTCFG_UPDATE_RLT private constructor(val value: Int) {
        BOOTCFG_UPDATE_DONE       (0x0),          // Write down GO table and Boot Code successfully
        BOOTCFG_UPDATE_LACK       (0x01),         // Not receive GO table and Boot Code yet
        BOOTCFG_UPDATE_FAIL       (0x02)          // Fail flow when write down boot code
    }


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
            // Register address bytes go out most significant first; for regAddr 0x2A0C2008 with
            // regAddrLen 4 this writes 2A 0C 20 08 into bytes 5..8.
            byteOut[i + 5] = (regAddr ushr ((regAddrLen - i - 1) * 8) and 0xFF).toByte()
        }
        // Only the low 8 bits of dataLen fit the length byte, and payload starts at 6 +
        // regAddrLen, so regAddrLen 4 leaves at most 54 data bytes in the 64-byte packet.
        byteOut[5 + regAddrLen] = (dataLen and  255).toByte()

        // data
        for (i in 0 until dataLen) {
            // byteData must hold at least dataLen bytes or this indexing throws.
            byteOut[i + 6 + regAddrLen] = byteData[i]
        }
        return g_ControlTransfer_Write(NR_REPORT_ID, byteOut)
    }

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
        // The loop gives up after 3000 reads with a 1 ms delay each, so roughly three seconds plus
        // transport time before returning false.
        val timeoutCounts = 3 * 1000
        var isSucc = false
        var timeoutCount = 0
        while (!isSucc) {
            if (timeoutCount >= timeoutCounts) {
                return false
            }
            // A -1 from the read aborts at once instead of counting toward the timeout.
            if (EssCommunicator.readFromDevice_sync(byteOut) == -1) {
                return false
            }
            // A reply counts only when its first two bytes echo the read request header 0x80 0x01;
            // other reports are read again.
            isSucc = checkReadStatus(byteOut)
            delay(1)
            timeoutCount++
        }

        // data
        for (i in 0 until dataLenInByte)
            // The reply uses the same layout as the request, so data starts after the header,
            // register address and length byte; data must hold dataLenInByte bytes.
            data[i] = byteOut[i + 6 + regAddrLenInByte]

        return true
    }

    private suspend fun IGBoostWriteI2C_Yuhug_o(pUI32Data: Array<UInt>, dataLenInByte: UInt, data_big_endian: Boolean): Int {

        // The array is sized from dataLenInByte before the zero check, so a zero length builds an
        // empty array and then returns -1.
        var byteOut = ByteArray((dataLenInByte).toInt())
        // protection - dataLen must not be zero
        if (dataLenInByte == 0u)
            return -1
        if (dataLenInByte / 4u > Int.MAX_VALUE.toUInt()) {
            Logger.logE(LOG_UPGRADE, TAG, "IGBoostWriteI2C", "overfloat")
        }
        // Only whole 32-bit words are packed; with dataLenInByte 10 two words fill bytes 0..7 and
        // bytes 8..9 stay zero.
        val loop = dataLenInByte.toInt() / 4
        for (i in 0 until loop) {
            if (i == pUI32Data.size || i == dataLenInByte.toInt()) {
                Logger.logE(LOG_UPGRADE, TAG, "IGBoostWriteI2C", "$i ${dataLenInByte} ${dataLenInByte.toInt()}")
            }
            // data
            if(data_big_endian)
            {
                // Big-endian order puts 0x11223344 out as 11 22 33 44; the other branch writes 44
                // 33 22 11.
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
        // The whole array goes out as one report, so its length is set by dataLenInByte and not by
        // PACKET_LENGTH.
        return if (g_ControlTransfer_Write(NR_REPORT_ID, byteOut)) 0
        else -1

    }

    // Low Level Transport Layer
    private suspend fun g_ControlTransfer_Write(reportID: Int, byteOut: ByteArray): Boolean {
        return EssCommunicator.writeToDevice_sync(byteOut, reportID)
    }

    private suspend fun checkReadStatus(data: ByteArray): Boolean {
        // Byte 0 0x80 with byte 1 equal to 1 is the single read header built in I2CSuperRead.
        return data[0] == 0x80.toByte() && data[1] == 1.toByte()
    }

    private suspend fun IGO_CMD_VER_GET (ver: Int) { }
    private suspend fun IGO_MAJOR_VER_GET (ver: Int) { }
    private suspend fun IGO_MINOR_VER_GET (ver: Int) { }


}
