/*
 * Reads the ESS firmware version while holding the shared EssCommand mutex, joins its parts with
 * dots, logs that text and hands it to the callback.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import com.teltario.armourycrate.headsetlib.utils.Logger

internal class EssCommandGetEssFwVersion(private val updateEssFwVersion: (String) -> Unit) {
    suspend fun run() {
        // The finally block releases the lock even if the read or the callback throws.
        EssCommand.mutex.lock()
        try {
            val essFwVersion = EssCommand.ess_cmd_get_fw_version()
            val essFwVersionText = essFwVersion.joinToString(".")
            Logger.log(EssCommand.LOG_METHODS, EssCommand.TAG, "getEssFwVersion", "ESS Version=" + essFwVersion.joinToString("."))
            this.updateEssFwVersion.invoke(essFwVersionText)
        } finally {
            EssCommand.mutex.unlock()
        }
    }
}
