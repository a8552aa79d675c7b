/*
 * Callbacks through which an update reports progress, elapsed time and status.
 */
package com.teltario.armourycrate.headsetlib.helper.ota

interface OnOTAListener {
    fun onOTAProgressChanged(progress: Int)
    fun onOTATimeChanged(minutes: Int)
    fun onOTAStatus(status: OTAStatus, code: Int, msg: String)
}
