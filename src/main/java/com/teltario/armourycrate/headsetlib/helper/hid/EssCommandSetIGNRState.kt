/*
 * Runs the same locked steps as the level command, but sends 1 for true and 0 for false.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

internal class EssCommandSetIGNRState(private val state: Boolean) {

    suspend fun run() {
        EssCommand.mutex.lock()
        try {
            EssCommand.igo_set_max_buf_len(4)
            EssCommand.igo_cmd_set_nr_onoff(if (this.state) 1 else 0)
        } finally {
            EssCommand.mutex.unlock()
        }
    }
}
