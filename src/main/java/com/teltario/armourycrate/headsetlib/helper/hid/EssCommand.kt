package com.teltario.armourycrate.headsetlib.helper.hid

import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object EssCommand {
    private const val CALI_STATUS_NONE = 0
    private const val CRC_CHECK_FAIL = 0
    private const val HIF_CALI_EN_DISABLE = 0

    internal const val LOG_METHODS = true
    private const val LOG_UPGRADE = true
    private const val TRANSPORT_CONVERT = false

    internal const val TAG = "EssCommand"

    private const val DEBUSSY_TYPE_PSRAM = false
    private const val DEBUSSY_STREAM_DUMP = false

    private const val PACKET_LENGTH = 64
    private const val NR_REPORT_ID = 204
    private const val DRIVER_COMMAND_VERSION = 0x30060003

    private const val CRC_CHECK_PASS = 1
    private const val CALI_STATUS_READY = 1
    private const val HIF_CALI_EN_QCK_EN = 1

    private const val IGO_DEBUSSY_BOOTCFG_ADDR: UInt = 0xFE000u
    private const val IGO_DEBUSSY_BOOTMETA_SIZE = 64
    private const val IGO_DEBUSSY_BOOTCFG_SIZE = 256
    private const val IGO_DEBUSSY_STATIC_BOOT_SIZE = 4096
    private const val DEBUSSY_AUTO_BOOT = true
    private const val IGO_DEBUSSY_FW_VER_OFFSET = 4116
    private const val IGO_DEBUSSY_MODE_ADDR = 0x2A000014
    private const val OP_MODE_MSG = 0x50000001
    private const val NORMAL_MODE_MSG = 0x50000000
    private const val IGO_DEBUSSY_INIT_TIME_MIN = 10
    private const val IGO_DEBUSSY_INIT_TIME_MAX = 200
    private const val IGO_DEBUSSY_RESET_TIME = 5
    private const val IGO_DEBUSSY_SW_RESET_TIME = 200
    private const val IGO_DRIVER_VERSION = "V2.1.7"

    private const val DEBUSSY_FLASH_PAGE_SZ = 4096
    private const val DEBUSSY_FLASH_SECTOR_SZ = 65536
    private const val DEBUSSY_FLASH_POLLING_PERION = 2
    private const val DEBUSSY_FLASH_POLLING_CNT = 300 / DEBUSSY_FLASH_POLLING_PERION
    private const val DEBUSSY_WRITE_PAGE_SIZE = 256

    private const val IGO_INTF_MAX_BUF_LEN = 4
    private var g_IGO_INTF_MAX_BUF_LEN = IGO_INTF_MAX_BUF_LEN

    private var updateProgress: ((Int) -> Unit)? = null
    private var updateResult: ((Int) -> Unit)? = null

    internal val mutex = Mutex()    // mutex to ensure only one execution thread

    /**
     * Each public call runs in GlobalScope, so the caller cannot cancel it or wait for it, and
     * results come back only through the given callbacks.
     */
    fun test() {
        GlobalScope.launch {
            testCoroutine()
        }
    }

    fun getEssFwVersion(updateEssFwVersion: (String) -> Unit) {
        GlobalScope.launch {
            getEssFwVersionCoroutine(updateEssFwVersion)
        }
    }

    fun getIgFwVersion(updateIgFwVersion: (String) -> Unit) {
        GlobalScope.launch {
            getIgFwVersionCoroutine(updateIgFwVersion)
        }
    }

    fun setIGNRState(state: Boolean) {
        GlobalScope.launch {
            iGNRStateCoroutine = state
        }
    }

    fun setIGNRLevel(level: Int) {
        GlobalScope.launch {
            iGNRLevelCoroutine = level
        }
    }

    /**
     * Throws at once on null data, before any coroutine starts; the caller never gets updateResult
     * in that case.
     */
    fun updateESSFW(data: ByteArray?, updateProgress: (Int) -> Unit, updateResult: (Int) -> Unit) {
        if (data == null) {
            throw Exception("File is null")
        }
        GlobalScope.launch {
            // Holding the mutex keeps two uploads from interleaving flash writes and from
            // overwriting the stored progress and result callbacks.
            mutex.withLock { // mutex ensures only one coroutine at a time
                EssCommand.updateProgress = updateProgress
                EssCommand.updateResult = updateResult

                var spi = false

                val originByte: Byte
                var readFlash: ByteArray
                var result: Boolean

                // Short fixed pauses between stages; they block the coroutine's thread while the
                // mutex is held.
                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 30%")
                updateProgress(30)

                Log.d("UPLOAD", "Get flash type")
                val flashType = EssCommunicator.flashType
                // The stored flash type only decides whether the SPI erase runs and is passed on
                // to the write calls.
                spi = if (flashType) {
                    Log.d("GetFlashType", "SPI")
                    true
                } else {
                    false
                }
                // SPI flash is erased and polled until ready before writing; failures here are
                // logged and the upload goes on.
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

                // Saved before the full write so the first byte can be written again on its own
                // after the image has been verified.
                originByte = data[0]

                Log.d("UPLOAD", "Write to Memory")
                // Every step below only logs on failure and never stops, so progress always
                // reaches 100 and updateResult always gets 1.
                result = EssCommunicator.writeToMemory(data, spi)
                if (!result) {
                    Log.e("UPLOAD", "Failed to write.")
                }

                Log.d("UPLOAD", "progress = 50%")
                updateProgress(50)
                Log.d("UPLOAD", "read from memory...")
                // On a failed read a one-byte buffer stands in, so the compare fails and
                // readFlash[0] can still be indexed later.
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
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 70%")
                updateProgress(70)
                Log.d("Restore", "Restoring first byte")
                // re-write the original first byte
                val firstByte = byteArrayOf(originByte)
                // Writes one byte at address 0, restoring the saved first byte after the image has
                // been written and compared.
                result = EssCommunicator.writeRegisterEEPROM(0, 1, firstByte, spi)
                if (!result) {
                    Log.e("UPLOAD", "ERROR - Firmware failed to download.")
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 80%")
                updateProgress(80)

                Log.d("Upload", "Read first byte")
                // Reads back into readFlash, so only index 0 of that buffer is checked after this
                // call.
                result = EssCommunicator.readRegisterEEPROM(0, 1, readFlash)
                if (!result) {
                    Log.e("UPLOAD", "ERROR - Firmware read back failed.")
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 90%")
                updateProgress(90)
                Log.d("UPLOAD", "Compare first byte")
                // A mismatch is logged and nothing more; the reported result stays 1.
                if (originByte != readFlash[0]) {
                    Log.e("UPLOAD", "ERROR - Verification failed")
                }

                Thread.sleep(10)
                Log.d("UPLOAD", "progress = 100%")
                updateProgress(100)

                // Called after the upload whether or not any earlier step failed.
                EssCommunicator.start()

                Log.d("Upload", "DONE!")
                updateResult(1)
            }
        }
    }

}
