/*
 * Retries reads that fail only because the writing thread has gone away, sleeping 5 ms between
 * tries. Every other read result and every other exception passes through unchanged.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core

import java.io.IOException
import java.io.InputStream

/**
 * The shadow socket is a pipe that fails a read while the phone thread that wrote last has
 * ended (the firmware update writes from a timer thread): wait for the next writer instead.
 */
internal class PatientInput(private val pipe: InputStream) : InputStream() {
    /**
     * Reads one byte through the array form. It gives -1 at end of stream, and otherwise masks the
     * byte to 0–255 so that 0xFF reads as 255 rather than -1.
     */
    override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xFF }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        while (true) {
            try {
                return pipe.read(b, off, len)
            } catch (e: IOException) {
                // These are the two messages java.io.PipedInputStream uses when its writer thread
                // has died; any other IOException still ends the read. A writer that closed the
                // pipe properly gives -1 rather than an exception, so end of stream still ends the
                // loop.
                if (e.message != "Write end dead" && e.message != "Pipe broken") throw e
                Thread.sleep(5)
            }
        }
    }
}
