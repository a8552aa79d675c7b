/*
 * Fetches a firmware update in two DownloadManager stages, first an info archive listing models
 * and then the firmware archive it points to, and reports the outcome through one callback.
 * prepare registers downloadCompletedReceiver for download-complete broadcasts, and
 * downloadInfoZipFile clears the app's Downloads folder, enqueues the info archive and starts a
 * timeout timer. When the receiver sees the info ID, it unzips the archive, reads the JSON, picks
 * the entry for targetModelName and enqueues the firmware archive. When it sees the firmware ID,
 * it unzips that archive and passes the matching file and server version to the callback. The
 * fields carry state between these stages, so prepare must run before the downloads finish.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil

import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.rog.librogapi.ROGURLs

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.json.JSONArray

class OtaHelper {
    private val TAG = this::class.simpleName.toString()

    private var targetModelName = ""
    private var binExtension = ""
    /**
     * Called with (server version, firmware file, result). Every error path passes null for both
     * data arguments, and OK is only sent with a non-null version and file.
     */
    private var binFileGotCB: ((List<Int>?, File?, T_RET) -> Unit)? = null

    private var binZipFileUrl = ""
    private var versionEarbudServer: List<Int>? = null

    /**
     * DownloadManager IDs of the two pending downloads. onReceive compares each broadcast's ID
     * with them to tell which stage finished, and the timeout timers and a failed download() set
     * them to -999.
     */
    private var infoFileID = -999L
    private var binFileID = -999L

    /**
     * Timeout in milliseconds. The timers tick every 1000 ms from a zero delay and need strictly
     * more than 5000 ms elapsed: started at t=0, the tick at 5000 does not fire and the tick at
     * 6000 does.
     */
    private val downloadTimeout = 5 * 1000
    private var infoFileTimer: Timer? = null
    private var infoFileStartTime = 0L
    private var binFileTimer: Timer? = null
    private var binFileStartTime = 0L

    /**
     * Keeps prepare from registering the receiver twice, and lets release and the final stage
     * unregister it at most once.
     */
    private var isRegistered = false

    private val downloadCompletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            // Info stage. Its timer is cancelled first so it cannot also report a timeout after
            // the download has completed.
            if (downloadID == infoFileID) {
                infoFileTimer?.cancel()
                infoFileTimer = null

                // Extracts into the Downloads folder, where getJsonFromInfoFile then looks for the
                // first .json file.
                unzipInfoZipFile(context)

                val infoFileJsonString = getJsonFromInfoFile(context)
                if (null == infoFileJsonString) {
                    binFileGotCB?.invoke(null, null, T_RET.ERR_OTA_NO_JSON_STRING)
                    return
                }

                // first is the version list and second is the archive URL. Each missing part
                // reports its own error code and stops before the firmware download starts.
                val versionUrlPair = parseJsonString(infoFileJsonString)
                if (null == versionUrlPair.first) {
                    binFileGotCB?.invoke(null, null, T_RET.ERR_OTA_NO_SERVER_VERSION)
                    return
                }
                versionEarbudServer = versionUrlPair.first

                if (null == versionUrlPair.second) {
                    binFileGotCB?.invoke(null, null, T_RET.ERR_OTA_NO_SERVER_URL)
                    return
                }
                binZipFileUrl = versionUrlPair.second ?: ""

                // The firmware archive lands in the same folder, and its completion returns
                // through this receiver matched against binFileID.
                downloadBinZipFile(context, binZipFileUrl)
            }

            // Firmware stage. This stage also stops its own timer before doing any work.
            if (downloadID == binFileID) {
                binFileTimer?.cancel()
                binFileTimer = null

                unzipBinZipFile(context)

                val binFile = getBinFile(context)
                if (null == binFile) {
                    binFileGotCB?.invoke(null, null, T_RET.ERR_OTA_NO_BIN_FILE)
                    return
                }

                // The receiver unregisters itself once a firmware file is found, so another update
                // needs prepare again. The early return above leaves it registered.
                if (isRegistered) {
                    isRegistered = false
                    try {
                        context.unregisterReceiver(this)
                    } catch (_: Exception) {}
                }

                // versionEarbudServer was set by the info stage before the firmware download was
                // enqueued.
                versionEarbudServer?.let {
                    binFileGotCB?.invoke(it, binFile, T_RET.OK)
                }
            }
        }
    }

    /**
     * Registers only once. From API 33 a registration must state whether it is exported, and
     * RECEIVER_EXPORTED is passed so the system DownloadManager's broadcasts can reach the
     * receiver.
     */
    fun prepare(context: Context) {
        if (!isRegistered) {
            isRegistered = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    downloadCompletedReceiver,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_EXPORTED
                )
            }
            else {
                context.registerReceiver(
                    downloadCompletedReceiver,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                )
            }
        }
    }

    /**
     * Exceptions from unregisterReceiver, such as those for a receiver that is not registered, are
     * swallowed.
     */
    fun release(context: Context) {
        if (isRegistered) {
            isRegistered = false
            try {
                context.unregisterReceiver(downloadCompletedReceiver)
            } catch (_: Exception) {}
        }
    }

    /**
     * Entry point. It stores the model name, extension and callback that the later receiver stages
     * depend on, then starts the info download.
     */
    fun downloadInfoZipFile(context: Context,
                            targetModelName: String,
                            binExtension: String,
                            binFileGotCB: (List<Int>?, File?, T_RET) -> Unit) {
        this.targetModelName = targetModelName
        this.binExtension = binExtension
        this.binFileGotCB = binFileGotCB

        // Clear App's Download Folder
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let{
            // Only files listed directly in the folder are deleted. This keeps stale zip, json or
            // firmware files out of the later extension searches, which take the first or last
            // match.
            it.listFiles() // Clear All Files
                ?.also { files ->
                    if (it.isDirectory) {
                        files.forEach { file ->
                            file.delete()
                        }
                    }
                }

            Logger.log(true, TAG,"Clear App's Download Folder. Files Count: ${it.listFiles()?.size}")
        }

        // Download File
        (if (Config.IS_DEMO) {
            "https://demo-firmware.example/headset/FW_version.zip"
        }
        else {
            "https://firmware.example/headset/HSFW_version.zip"
        })
            .let { url ->
                Logger.log(true, TAG,"IS_DEMO=${Config.IS_DEMO}")
                // The URL depends on Config.IS_DEMO. The returned ID is what onReceive matches for
                // the info stage.
                infoFileID = download(context, url = url)

                // A timer is only created if none is running, so a repeat call while one runs
                // keeps the earlier start time.
                if (null == infoFileTimer) {
                    infoFileStartTime = System.currentTimeMillis()
                    infoFileTimer = Timer().also {
                        it.schedule(object : TimerTask() {
                            override fun run() {
                                val currentMillis = System.currentTimeMillis()
                                if (currentMillis - infoFileStartTime > downloadTimeout) {
                                    Logger.log(true, TAG,"Failed to download info file: timeout")
                                    this.cancel()
                                    infoFileTimer = null
                                    infoFileID = -999L
                                    // This uses the parameter binFileGotCB directly rather than
                                    // the field.
                                    binFileGotCB.invoke(null, null, T_RET.ERR_OTA_DOWNLOAD_INFO_FILE_TIMEOUT)
                                }
                            }
                        }, 0, 1000)
                    }
                }
                Logger.log(true, TAG,"Info File ID=$infoFileID")
            }
    }

    /**
     * Extracts the first .zip file listed. The folder was cleared before the info download, so
     * this is normally the info archive.
     */
    private fun unzipInfoZipFile(context: Context) {
        Logger.log(true, TAG,"")
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        downloadDir?.listFiles { pathname ->
            pathname.extension == "zip"
        }?.firstOrNull()?.let {
            unzip(zipFile = it.absolutePath, targetLocation = "${downloadDir}/")
        } ?: Logger.logE(true, TAG,"Failed to find zip file.")
    }

    /**
     * Reads the first .json file found into a string, using available() as the buffer size. It
     * returns null, after logging, when no file exists or an IOException occurs.
     */
    private fun getJsonFromInfoFile(context: Context): String? {
        try {
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles { pathname ->
                pathname.extension == "json"
            }?.firstOrNull()?.let {
                val file = File(it.absolutePath)
                val stream = FileInputStream(file)
                val buffer = ByteArray(stream.available())
                stream.read(buffer)
                stream.close()

                return String(buffer)
            } ?: Logger.logE(true, TAG,"Failed to find json file.")
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.logE(true, TAG,"Failed to find json file. $e")
            return null
        }
    }

    /**
     * Expects a JSON array of objects. The first object whose "model" equals targetModelName
     * supplies the version and path, read from the beta keys when Config.IS_OTA_BETA is set. For
     * example, "1.2.3" becomes [1, 2, 3]. A parse error is logged and whatever was assigned before
     * it is returned, so a matching entry with a valid version but no path key gives (version,
     * null).
     */
    private fun parseJsonString(infoFileJsonString: String): Pair<List<Int>?, String?> {
        var versionEarbudServer: List<Int>? = null
        var binZipFileUrl: String? = null

        try {
            val jsonArray = JSONArray(infoFileJsonString)

            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                if (item.getString("model") == targetModelName) {
                    if (Config.IS_OTA_BETA) {
                        versionEarbudServer = item.getString("beta_version")
                            .split(".").map { it.toInt() }
                        binZipFileUrl = item.getString("beta_path")
                    }
                    else {
                        versionEarbudServer = item.getString("version")
                            .split(".").map { it.toInt() }
                        binZipFileUrl = item.getString("path")
                    }
                    break
                }
            }
        }
        catch (e: Exception) {
            Logger.logE(true, TAG,"Failed to parse json: $e")
        }

        return Pair(versionEarbudServer, binZipFileUrl)
    }

    /**
     * Uses the same one-second timeout polling as the info stage, reporting the bin-file timeout
     * code instead.
     */
    private fun downloadBinZipFile(context: Context, binFileUrl: String) {
        binFileID = download(context, binFileUrl)

        if (null == binFileTimer) {
            binFileStartTime = System.currentTimeMillis()
            binFileTimer = Timer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        val currentMillis = System.currentTimeMillis()
                        if (currentMillis - binFileStartTime > downloadTimeout) {
                            Logger.log(true, TAG,"Failed to download bin file: timeout")
                            this.cancel()
                            binFileTimer = null
                            binFileID = -999L
                            binFileGotCB?.invoke(null, null, T_RET.ERR_OTA_DOWNLOAD_BIN_FILE_TIMEOUT)
                        }
                    }
                }, 0, 1000)
            }
        }
        Logger.log(true, TAG,"Bin File ID=$binFileID")
    }

    private fun unzipBinZipFile(context: Context) {
        Logger.log(true, TAG,"")
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // Locates the archive by the last path segment of binZipFileUrl; for example, a URL ending
        // in /fw/abc.zip gives Downloads/abc.zip.
        unzip(zipFile = "${downloadDir}/${binZipFileUrl.split("/").last()}", targetLocation = "${downloadDir}/")
    }

    /**
     * Compares extensions case-insensitively against binExtension. Because the loop keeps
     * overwriting, the last match in listFiles order wins, and the result is null if nothing
     * matches.
     */
    fun getBinFile(context: Context): File? {
        return File("${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}/").let {
            var file: File? = null
            for (f in it.listFiles()) {
                if (f.extension.lowercase() == binExtension.lowercase()) {
                    file = f
                }
            }
            file
        }
    }

    /**
     * Enqueues a download with a hidden notification. The URL is passed through ROGURLs.onServer,
     * the WebView cookies for the url are sent, and the file is saved to the app's external
     * Downloads folder under the name guessed from the url. It returns the enqueue ID, or -999 if
     * any step throws.
     */
    private fun download(context: Context, url: String): Long {
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)

        try {
            val request = DownloadManager.Request(Uri.parse(ROGURLs.onServer(url)))
            URLUtil.guessFileName(url, null, fileExtension).also {
                request.setTitle(it)
                request.setDescription("Downloading file...")
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                request.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    it
                )
            }
            return (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        }
        catch (e: Exception) {
            Logger.logE(true, TAG,"Failed to download: $e")
            return -999
        }
    }

    /**
     * Extracts every entry under targetLocation, creating directories as needed. Any exception,
     * including the SecurityException below, is only logged, so callers notice a failure later
     * when expected files are missing.
     */
    private fun unzip(zipFile: String, targetLocation: String) {

        //create target location folder if not exist
        val dirChecker: (String) -> Unit = { dir: String ->
            File(dir).also {
                if (!it.isDirectory) {
                    it.mkdirs()
                }
            }
        }

        val bufferSize = 2048
        try {
            dirChecker(targetLocation)

            //get the zip file content
            val zin = ZipInputStream(BufferedInputStream(FileInputStream(zipFile), bufferSize))
            try {

                var ze: ZipEntry? = null
                // nextEntry returns null after the last entry, which ends the loop.
                while ((zin.nextEntry.also { ze = it }) != null) {

                    val path = targetLocation + ze!!.name
                    val unzipFile = File(path)

                    // The canonical path resolves "..", so an entry named "a/../../x" resolves
                    // outside targetLocation and stops extraction with a SecurityException.
                    if (!path.let { File(path).canonicalPath }.startsWith(targetLocation)) {
                        Logger.logE(true, "_unzip","Traversal Vulnerability")
                        throw SecurityException()
                    }

                    if (ze.isDirectory) {
                        dirChecker(path)
                    } else {
                        //check for and create parent directories if they don't exist
                        unzipFile.parentFile?.also {
                            if (!it.isDirectory)
                                it.mkdirs()
                        }

                        //unzip the file
                        FileOutputStream(unzipFile, false).also {
                            BufferedOutputStream(it, bufferSize).also {
                                try {
                                    var count = -1
                                    val buffer = ByteArray(bufferSize)
                                    // Copies the current entry in 2048-byte chunks until read
                                    // returns -1 at the end of that entry.
                                    while ((zin.read(buffer, 0, buffer.size).also { count = it }) != -1) {
                                        it.write(buffer, 0, count)
                                    }

                                    zin.closeEntry()
                                } finally {
                                    //we must always close the output stream
                                    it.flush()
                                    it.close()
                                }
                            }
                        }
                    }
                }
            } finally {
                // The zip stream is closed whether the loop finishes or throws.
                zin.close()
            }
        } catch (e: Exception) {
            Logger.logE(true, TAG,"Failed to unzip: $e")
        }
    }

}
