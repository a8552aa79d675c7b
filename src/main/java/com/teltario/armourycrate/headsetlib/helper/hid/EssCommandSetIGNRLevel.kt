/*
 * Passes the level unchanged to igo_cmd_set_nr_level while holding the shared EssCommand mutex,
 * after setting the buffer length to 4.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

internal class EssCommandSetIGNRLevel(private val level: Int) {

    suspend fun run() {
        EssCommand.mutex.lock()
        try {
            EssCommand.igo_set_max_buf_len(4)
            EssCommand.igo_cmd_set_nr_level(this.level)
        } finally {
            EssCommand.mutex.unlock()
        }
    }
}
