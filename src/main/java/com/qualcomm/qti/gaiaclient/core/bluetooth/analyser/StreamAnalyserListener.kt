/*
 * GaiaStreamAnalyser calls this through the task manager's runInBackground, once per frame.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.analyser

interface StreamAnalyserListener {
    /**
     * Called with the content of each complete frame found in the incoming stream.
     */
    fun onDataFound(data: ByteArray)
}
