/*
 * Callbacks for reporting a download's start, progress percentages and final status.
 */
package com.teltario.tessen

interface DownloadFileFromURLListener {
    fun OnStartDownload()
    fun OnFinishedDownload(status: Int)
    fun OnDownloading(vararg percent: Int?)
}
