/*
 * Downloads a URL into a file on AsyncTask's background thread, copying in 8 KB reads and
 * publishing a percentage when the size is known. The listener set with SetListener hears
 * OnStartDownload before the work, OnDownloading for each published percentage, and
 * OnFinishedDownload with 0 or -1 afterwards, all on the UI thread. It must therefore be set
 * before execute to hear the start.
 */
package com.teltario.tessen

import android.os.AsyncTask
import com.teltario.rog.libroglogger.RLog
import java.io.FileOutputStream
import java.net.URL

/**
 * Downloads params[0] into the file params[1] off the UI thread and reports start, percent and the
 * result (0 done, -1 failed) to the listener. Like any AsyncTask it runs once.
 */
class DownloadFileFromURL : AsyncTask<String, Int, Int>() {
    private var listener: DownloadFileFromURLListener? = null

    fun SetListener(listener: DownloadFileFromURLListener) {
        this.listener = listener
    }

    override fun onPreExecute() {
        listener?.OnStartDownload()
    }

    override fun doInBackground(vararg params: String?): Int {
        return try {
            val connection = URL(params[0]).openConnection()
            val total = connection.contentLength
            connection.getInputStream().use { input ->
                FileOutputStream(params[1]).use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var count: Int
                    while (input.read(buffer).also { count = it } != -1) {
                        output.write(buffer, 0, count)
                        done += count
                        // Skipped when the server sends no length (contentLength is -1). done is a
                        // Long so done * 100 cannot overflow; for example, 4096 of 8192 bytes
                        // gives 50.
                        if (total > 0) publishProgress((done * 100 / total).toInt())
                    }
                }
            }
            0
        } catch (e: Exception) {
            // Any failure ends here, from a bad URL to a broken stream or an unwritable file, and
            // use has already closed whichever streams were opened.
            RLog.w("DownloadFileFromURL", "download ${params[0]} failed: ${e.message}")
            -1
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        listener?.OnDownloading(*values)
    }

    override fun onPostExecute(result: Int) {
        listener?.OnFinishedDownload(result)
    }
}
