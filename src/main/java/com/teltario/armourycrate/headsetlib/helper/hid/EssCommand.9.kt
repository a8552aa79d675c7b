package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.to32Bits

object EssCommand {
    private val TAG = EssCommand::class.java.simpleName
    private val LOG_UPGRADE = true
    private val DEBUSSY_WRITE_PAGE_SIZE = (64 * 4)

    private var updateProgress: ((Int) -> Unit)? = null

    private suspend fun __write_bin(faddr:Int, data: ByteArray, size: Int): Int {
        val uis = Array<UInt>(DEBUSSY_WRITE_PAGE_SIZE / 4) { 0U }
        var output_progress = 0
        var write_bytes = 0
        fun setProgress(writesize:Int) {
            // Progress is reported in steps of 10%, and only when the step changes. Example: 512
            // of 1000 bytes gives 5120 / 1000 = 5, reported as 50. A size of 0 would throw here,
            // but it is reached only after a full page or tail is written.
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
            for (i in 0 until size / 4) {
                val it = start + i * 4
                if ((it + 3).toUInt() >= 0x7FFFFFFFu) {
                    Logger.logE(LOG_UPGRADE, TAG, "__write_bin", "overfloat!!!")
                }
                uis[i] = ((to32Bits(data[it + 3]) shl 24)
                        or (to32Bits(data[it + 2]) shl 16)
                        or (to32Bits(data[it + 1]) shl 8)
                        or (to32Bits(data[it]))).toUInt()

            }
        }


        // Example: size 1000 gives 3 full 256-byte pages (768 bytes) and a 232-byte tail.
        val writeloop:Int = (size.toUInt() / (DEBUSSY_WRITE_PAGE_SIZE.toUInt())).toInt()
        val writeTailSize:Int = (size.toUInt() % (DEBUSSY_WRITE_PAGE_SIZE.toUInt())).toInt()

        // The whole range is erased before any page is written, and a nonzero result aborts the
        // upgrade with 1.
        if((__debussy_flash_erase(faddr, size) != 0)) {
            return 1
        }

        for (i in 0 until writeloop) {
            setuintArray(DEBUSSY_WRITE_PAGE_SIZE * i, DEBUSSY_WRITE_PAGE_SIZE)
            if (__debussy_flash_writepage(faddr + write_bytes, uis) != 0) {
                Logger.logE(LOG_UPGRADE, TAG, "__write_bin", "return fail");
                return 1
            }
            write_bytes += DEBUSSY_WRITE_PAGE_SIZE;
            setProgress(write_bytes);

        }
        // The tail is padded to a full page: words past writeTailSize / 4 stay 0xFF, the value
        // erased flash already holds. Any tail bytes beyond a multiple of 4 are never packed into
        // a word.
        if (writeTailSize != 0) {
            uis.fill(0xFFU)
            setuintArray(write_bytes, writeTailSize);
            if (__debussy_flash_writepage(faddr + write_bytes, uis) != 0) {
                Logger.log(LOG_UPGRADE, TAG, "__write_bin", "return fail");
                return 1
            }
            // write_bytes is not advanced for the tail, so progress reported here can stay below
            // 100%.
            setProgress(write_bytes);
        }

        return 0
    }

    private suspend fun __debussy_flash_wren() {
        __debussy_flash_control(0x400E0006, 0, 0, 0, 0)
    }

    private suspend fun __debussy_flash_page_erase(faddr: Int): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_page_erase")
        // Each erase is preceded by a write enable and then polls until the device reports done.
        __debussy_flash_wren()
        __debussy_flash_control(0x500E0020, faddr, 0, 0, 0)

        return __debussy_flash_pollingDone()
    }

    private suspend fun __debussy_flash_sector_erase(faddr: Int): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_sector_erase")
        __debussy_flash_wren()
        __debussy_flash_control(0x500E00D8, faddr, 0, 0, 0)

        return __debussy_flash_pollingDone()
    }

    private suspend fun __debussy_flash_32k_erase(faddr: Int): Int {
        Logger.log(LOG_UPGRADE, TAG, "__debussy_flash_32k_erase")
        __debussy_flash_wren()
        __debussy_flash_control(0x500E0052, faddr, 0, 0, 0)

        return __debussy_flash_pollingDone()
    }
}
