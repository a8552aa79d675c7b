/*
 * The whole update runs on one background thread that start launches and stop interrupts. Each
 * step goes through race, which sends one command and counts it as done only on a zero status. The
 * first step that fails reports UPDATE_FAILED with an error code and the step's name, then ends
 * the thread. Progress, REBOOT and UPDATE_SUCCEED go to whatever listener OTAHelper holds at that
 * moment.
 */
package com.teltario.armourycrate.headsetlib.helper.ota

import com.lorvevel.libutils.CRC8
import com.teltario.armourycrate.headsetlib.helper.hid.UsbRaceHelper
import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * Firmware update of the R55ES USB dongle: the RACE FOTA commands that R55ESSppFotaHelper has the
 * lorvevel SDK send over SPP, sent over USB HID through UsbRaceHelper. Start, new transaction,
 * partition info (address and length), erase in 4 KB chunks, 256-byte page writes, integrity check (one recipient: the agent), commit; each
 * answer carries its status in the first payload byte.
 */
object R55ESUsbFotaHelper {
    const val TAG = "R55ESUsbFotaHelper"
    const val LOG_METHODS = true

    private const val PAGE = 256
    /**
     * Holds only the thread of the latest start; stop clears it, so a second stop does nothing.
     */
    private var worker: Thread? = null

    fun start(firmware: File) {
        Logger.log(LOG_METHODS, TAG, "start")
        worker = thread { update(firmware) }
    }

    fun stop() {
        Logger.log(LOG_METHODS, TAG, "stop")
        worker?.interrupt()
        worker = null
    }

    /**
     * Sends one command with the payload's size as its length and returns true only when
     * UsbRaceHelper reports SUCCESS. The check lambda calls answer only for a reply with a zero
     * status, so answer never sees a failed reply.
     */
    private fun race(id: Short, payload: ByteArray = byteArrayOf(), answer: (ByteArray) -> Unit = {}) =
        UsbRaceHelper.runRace(0x05, id, payload, payload.size.toShort(), 0xFF.toByte()) {
            (it[6].toInt() == 0).also { ok -> if (ok) answer(it) }
        } == UsbRaceHelper.RACEMsg.SUCCESS

    /**
     * Packs each Int as four little-endian bytes, in order: le(4096, 8192) gives 00 10 00 00 00 20
     * 00 00.
     */
    private fun le(vararg values: Int) =
        ByteBuffer.allocate(4 * values.size).order(ByteOrder.LITTLE_ENDIAN).apply { values.forEach { putInt(it) } }.array()

    private fun update(firmware: File) {
        // The listener is read on every use rather than once, so a listener set or cleared during
        // the update is the one that is told.
        val listener = { OTAHelper.onOTAListener }
        fun fail(code: OTAErrorCode, step: String) {
            listener()?.onOTAStatus(OTAStatus.UPDATE_FAILED, code.value, step)
        }
        try {
            // The whole image is held in memory. A read failure reaches the general catch and is
            // reported as ERR_OTA_INIT, with the exception text as the step.
            val data = firmware.readBytes()
            if (!race(UsbRaceHelper.RACE_FOTA_START, byteArrayOf(0x01, 0x00)) ||
                !race(UsbRaceHelper.RACE_FOTA_NEW_TRANSACTION)) return fail(OTAErrorCode.ERR_OTA_INIT, "start")
            var address = 0
            var length = 0
            // The answer lambda runs only on a zero status, so address and length stay 0 after a
            // failed query. A failed query, or an image longer than the partition, stops the
            // update before anything is erased.
            if (!race(UsbRaceHelper.RACE_FOTA_QUERY_PARTITION_INFO, byteArrayOf(0x00)) {
                    // agent count, storage type, then the agent's partition address and length
                    val info = ByteBuffer.wrap(it, 9, 8).order(ByteOrder.LITTLE_ENDIAN)
                    address = info.int
                    length = info.int
                } || data.size > length) return fail(OTAErrorCode.ERR_OTA_INIT, "partition")
            listener()?.onOTAStatus(OTAStatus.UPDATE_STARTED, 0, "")
            // 4 KB at a time, as storage, size, address for the agent and then for the partner (none)
            for (offset in data.indices step 4096)
                if (!race(UsbRaceHelper.RACE_STORAGE_ERASE_PARTITION, byteArrayOf(0x00) + le(4096, address + offset) + byteArrayOf(0x00) + le(0, 0)))
                    return fail(OTAErrorCode.ERR_OTA_UPDATE, "erase $offset")
            for (offset in data.indices step PAGE) {
                // Checked once per page, so stop takes effect between writes and returns without
                // reporting any status.
                if (Thread.interrupted()) return
                // The last page is padded with 0xFF. For a 1000-byte image, the fourth page copies
                // bytes 768 to 999 and leaves its last 24 bytes as 0xFF. The CRC covers the whole
                // padded page.
                val page = ByteArray(PAGE) { 0xFF.toByte() }
                data.copyInto(page, 0, offset, minOf(offset + PAGE, data.size))
                val crc = CRC8(0).apply { update(page) }.value.toByte()
                // The payload is 3 leading bytes, the 4-byte address and the 256-byte page, 263
                // bytes in all.
                if (!race(UsbRaceHelper.RACE_STORAGE_WRITE_PAGE, byteArrayOf(0x00, 0x01, crc) + le(address + offset) + page))
                    return fail(OTAErrorCode.ERR_OTA_UPDATE, "write $offset")
                // Reports the percentage of bytes written, capped at the image size, so a
                // 1000-byte image reports 25, 51, 76 and 100. An empty image never gets here, so
                // there is no division by zero.
                listener()?.onOTAProgressChanged((offset + PAGE).coerceAtMost(data.size) * 100 / data.size)
            }
            if (!race(UsbRaceHelper.RACE_FOTA_CHECK_INTEGRITY, byteArrayOf(0x01, 0x00, 0x00))) return fail(OTAErrorCode.ERR_OTA_CHECK, "integrity")
            if (!race(UsbRaceHelper.RACE_FOTA_COMMIT)) return fail(OTAErrorCode.ERR_OTA_UPDATE, "commit")
            listener()?.onOTAStatus(OTAStatus.REBOOT, 0, "")
            listener()?.onOTAStatus(OTAStatus.UPDATE_SUCCEED, 0, "")
        } catch (e: InterruptedException) {
            Logger.log(LOG_METHODS, TAG, "stopped")
        } catch (e: Exception) {
            fail(OTAErrorCode.ERR_OTA_INIT, e.toString())
        }
    }
}
