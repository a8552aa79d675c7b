/*
 * Under the shared mutex, performs one four-byte I2CSuperRead into a local buffer that run never
 * returns.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

internal class EssCommandTest {
    suspend fun run() {
        EssCommand.mutex.lock()
        try {
            val buffer = ByteArray(4)
            EssCommand.I2CSuperRead((-70).toByte(), 704643072, 4, buffer, 4)
        } finally {
            EssCommand.mutex.unlock()
        }
    }
}
