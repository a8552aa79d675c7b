/*
 * Reads the IG chip version under the shared EssCommand mutex, logs it and passes the text to the
 * callback.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger

internal class EssCommandGetIgFwVersion(private val updateIgFwVersion: (String) -> Unit) {
    suspend fun run() {
        EssCommand.mutex.lock()
        try {
            // The buffer length is set before the query, as the IG level and state commands also
            // do.
            EssCommand.igo_set_max_buf_len(4)
            val chipVersion = EssCommand.igo_debussy_chip_ver_get()
            // Chip version as eight hex digits
            val igFwVersionText = String.format("%08x", chipVersion.toInt())
            Logger.log(EssCommand.LOG_METHODS, EssCommand.TAG, "getIgFwVersion", "IG Version=" + igFwVersionText)
            this.updateIgFwVersion.invoke(igFwVersionText)
        } finally {
            EssCommand.mutex.unlock()
        }
    }
}
