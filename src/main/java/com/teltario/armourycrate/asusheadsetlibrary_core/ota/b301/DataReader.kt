/*
 * Reads the whole file into memory once, when constructed.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.b301

import com.bluetrum.fota.abota.ABOta
import java.io.File

/**
 * Reads the firmware image that the update sends, from the file OtaHelper downloaded.
 */
class DataReader(binFile: String) : ABOta.OtaDataReader {
    private val data: ByteArray = File(binFile).readBytes()

    override fun size(): Int = data.size

    /**
     * Returns a copy cut at the end of the image: offset 90 and length 20 on 100 bytes give 10
     * bytes; an offset past the end throws.
     */
    override fun read(offset: Int, length: Int): ByteArray =
        data.copyOfRange(offset, minOf(offset + length, data.size))
}
