/*
 * Runs a headset firmware update through the app's external Downloads folder. DownloadManager
 * fetches a version zip, which is unzipped, and its JSON is matched against a model to get the
 * newest version and the firmware zip URL. That zip is then fetched and unzipped on a background
 * coroutine, and a global callback fires when it is done. Every step finds its files by listing
 * that one folder, so init and reset empty it first, and the numbered steps must run in order,
 * with each download finished before its unzip.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.BatteryManager
import android.os.Environment
import android.util.Log
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil

import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.OtaBatteryStatus
import com.teltario.rog.librogapi.ROGURLs

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray

class FirmwareHelper(private val updateActivity: Activity) {

    /**
     * Passed as the enable flag to every Logger call that uses it, so all method logging here can
     * be switched together.
     */
    val LOG_METHODS = true
    val TAG = "FirmwareHelper"

    /**
     * Holds the JSON text that getJsonFromFile reads and parseJsonString consumes.
     */
    var preFileJsonString = ""

    /**
     * Set by parseJsonString and read later to pick the firmware file extension, so parsing must
     * come before step 6.
     */
    var targetModel = ""
    /**
     * Firmware zip URL taken from the matching JSON entry; stays empty if no entry matched.
     */
    var targetBinNetUrl = ""

    private var currentVersion: List<Int>? = null
    private var binVersion: List<Int>? = null

    enum class VersionStatus { BOTH_HAVE, NO_CURRENT, NO_BIN, BOTH_NULL }

    private val preFileNetUrl =
        "https://dl.vendor.example/pub/Accessory/Headset/ROG_CETRA_TRUE_WIRELESS/FW_version.zip"

    init {
        // The folder is emptied so that the later "first .zip" and "first .json" lookups only see
        // files from this session.
        val outputFiles = updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (outputFiles != null) {
            if (outputFiles.isDirectory) {
                outputFiles.listFiles()?.forEach { it.delete() }
            }
            Logger.log(
                LOG_METHODS,
                TAG,
                "Clear App's Download Folder. Files Count: ${outputFiles.listFiles()?.size}"
            )
        }
    }

    /**
     * Puts the helper back to its just-built state: versions null, strings empty and the download
     * folder cleared. checkVersionStatus then reports BOTH_NULL.
     */
    fun reset() {
        currentVersion = null
        binVersion = null
        preFileJsonString = ""
        targetModel = ""
        targetBinNetUrl = ""
        val outputFiles = updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (outputFiles != null) {
            if (outputFiles.isDirectory) {
                outputFiles.listFiles()?.forEach { it.delete() }
            }
            Logger.log(
                LOG_METHODS,
                TAG,
                "Clear App's Download Folder. Files Count: ${outputFiles.listFiles()?.size}"
            )
        }
    }

    //Step 1
    fun downloadCheckZip(): Long {
        // Returns the DownloadManager id; the file lands in the Downloads folder but is not there
        // yet, so step 2 must wait for the download to complete.
        return _download(preFileNetUrl).also {
            Logger.log(true, "OTAHelper", "Start download check zip. id=$it")
        }
    }

    //Step 2
    fun unzipCheckZip() {
        Logger.log(LOG_METHODS, TAG, "unzip check zip")
        val outputFiles = updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // Takes whichever .zip the listing yields first, which is why the folder is cleared
        // beforehand.
        val outputName = outputFiles?.listFiles { file: File ->
            file.extension == "zip"
        }?.firstOrNull()?.absolutePath
        if (outputName != null) {
            // The trailing slash matters because _unzip builds entry paths by plain concatenation.
            _unzip(outputName, "$outputFiles/")
        } else {
            Logger.logE(LOG_METHODS, TAG, "Failed to find zip file.")
        }
    }

    //Step 3
    fun getJsonFromFile(): String? {
        val outputFiles = updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // Reads the whole first .json file in one read sized by available(), then decodes it with
        // Kotlin's default UTF-8.
        return try {
            val file = outputFiles?.listFiles { file: File ->
                file.extension == "json"
            }?.firstOrNull()
            if (file == null) {
                Logger.logE(LOG_METHODS, TAG, "Failed to find json file.")
                // These early returns leave the function directly and skip the also block, so a
                // failed read keeps the previous preFileJsonString.
                return null
            }
            val file_src = File(file.absolutePath)

            val fileInputStream = FileInputStream(file_src)
            val buffer = ByteArray(fileInputStream.available())
            fileInputStream.read(buffer)
            fileInputStream.close()

            String(buffer)
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.logE(LOG_METHODS, TAG, "Failed to find json file. " + e.toString())
            return null
        }.also {
            preFileJsonString = it
        }
    }


    /**
     * Scans the array and stops at the first entry whose "model" equals the argument. Any JSON or
     * number error is only logged, and binVersion and the URL then keep their earlier values.
     */
    fun parseJsonString(targetModel: String) {
        this.targetModel = targetModel
        try {
            val jsonArr = JSONArray(preFileJsonString)
            val n = jsonArr.length()
            for (i in 0 until n) {
                val nObject = jsonArr.getJSONObject(i)
                if (nObject.getString("model") == this.targetModel) {
                    // Test mode takes the beta_version and beta_path fields instead of version and
                    // path.
                    if (Config.IsTestMode) {
                        // A version such as "1.2.10" becomes [1, 2, 10]; a non-numeric part throws
                        // and lands in the catch.
                        binVersion = nObject.getString("beta_version").split(".").map { it.toInt() }
                        targetBinNetUrl = nObject.getString("beta_path")
                    } else {
                        binVersion = nObject.getString("version").split(".").map { it.toInt() }
                        targetBinNetUrl = nObject.getString("path")
                    }
                    break
                }
            }
        } catch (e: Exception) {
            Logger.logE(true, TAG, "parseJsonString", e.toString())
        }
    }

    fun setCurrentVersion(v: List<Int>) {
        currentVersion = v
    }

    fun setBinVersion(v: List<Int>) {
        binVersion = v
    }

    /**
     * Returns true only when the lists have equal length and the first differing element is larger
     * in the firmware. For example, current [1,2,3] and bin [1,3,0] give true at index 1, while
     * [1,2] against [1,2,0] gives false because the lengths differ.
     */
    fun isNeedToUpdate(): Boolean {
        if (currentVersion == null || binVersion == null || currentVersion!!.size != binVersion!!.size) {
            return false
        }
        for (i in 0 until currentVersion!!.size) {
            if (binVersion!![i] > currentVersion!![i]) {
                return true
            } else if (binVersion!![i] < currentVersion!![i]) {
                return false
            }
        }
        // Equal versions mean no update.
        return false
    }

    //Step 4
    fun downloadBinZip(): Long {
        // Uses the URL chosen by parseJsonString, so parsing must succeed first.
        return _download(targetBinNetUrl).also {
            Logger.log(true, "OTAHelper", "Start download bin zip. id=$it")
        }
    }

    //Step 5
    fun unzipBinZip() {
        // Runs on the IO dispatcher, so the caller returns at once and learns of completion only
        // through Callbacks.updateHeadset.
        GlobalScope.launch(Dispatchers.IO) {
            // With no firmware version known, the coroutine ends without calling the callback.
            binVersion ?: return@launch
            val outputFiles =
                updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            // Expects the downloaded zip to be named after the last URL path segment.
            val zipName = targetBinNetUrl.split("/").last()
            val unzipped = _unzip(
                "${outputFiles}/${zipName}",
                "${outputFiles}/"
            )
            // A failed unzip leaves no firmware file behind, so the callback reports the missing
            // file instead of sending a partial one.
            if (!unzipped) {
                // Deletes matching firmware files one at a time until none is found or a delete
                // fails.
                while (getUnzippedBinFile()?.delete() == true) {}
            }
            // Called whether or not the unzip succeeded; a receiver tells the cases apart through
            // getUnzippedBinFile returning null.
            Callbacks.updateHeadset?.let { it() }
        }
    }

    // Step 6, get file to transfer to Headset
    /**
     * .rom file for ROG_CETRA_TRUE_WIRELESS_PRO_ESS, .bin file for other models
     * after unzipping
     */

    fun getUnzippedBinFile(): File? {
        // Picks a .rom file for ROG_CETRA_TRUE_WIRELESS_PRO_ESS and a .bin file for any other
        // targetModel. If several match, the last one in the listing is returned, and null if none
        // match.
        val _outputPath =
            "${updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}/"
        var names = File(_outputPath).listFiles()
        var resultFile: File? = null
        names?.forEach { nameFile ->
            if (nameFile.extension == "rom" && targetModel == "ROG_CETRA_TRUE_WIRELESS_PRO_ESS" || nameFile.extension == "bin" && targetModel != "ROG_CETRA_TRUE_WIRELESS_PRO_ESS") {
                resultFile = nameFile
            }
        }
        return resultFile
    }

    /**
     * Same choice as getUnzippedBinFile, but returns the path, or an empty string when nothing
     * matches.
     */
    fun getUnzippedBinFilePath(): String {
        val _outputPath =
            "${updateActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)}/"
        var names = File(_outputPath).listFiles()
        var resultPath = ""
        names?.forEach { nameFile ->
            if (nameFile.extension == "rom" && targetModel == "ROG_CETRA_TRUE_WIRELESS_PRO_ESS") {
                resultPath = nameFile.path
            } else if (nameFile.extension == "bin" && targetModel != "ROG_CETRA_TRUE_WIRELESS_PRO_ESS") {
                resultPath = nameFile.path
            }
        }
        return resultPath
    }

    /**
     * Both headset levels must be at least 50 before the phone is checked. For example, 60 and 45
     * give LOW_BT_BATTERY, while 60 and 70 with the phone at 25 give LOW_PHONE_BATTERY.
     */
    fun checkBattery(first: Int, second: Int): OtaBatteryStatus {
        val phoneBattery = getCurrentBatteryLevel()
        if (first >= 50 && second >= 50) {
            if (phoneBattery < 30) {
                return OtaBatteryStatus.LOW_PHONE_BATTERY
            }
            return OtaBatteryStatus.GOOD_BATTERY
        } else {
            return OtaBatteryStatus.LOW_BT_BATTERY
        }
    }

    /**
     * BOTH_NULL is tested first, so NO_CURRENT and NO_BIN each mean exactly one side is missing.
     */
    fun checkVersionStatus(): VersionStatus {
        if (currentVersion == null && binVersion == null) {
            return VersionStatus.BOTH_NULL
        }
        if (currentVersion == null) {
            return VersionStatus.NO_CURRENT
        }
        if (binVersion == null) {
            return VersionStatus.NO_BIN
        }
        return VersionStatus.BOTH_HAVE
    }

    /**
     * Queues a hidden download into the app's external Downloads folder, named by
     * URLUtil.guessFileName, and returns the enqueue id. The request goes to the address produced
     * by ROGURLs.onServer, while the file name and cookie are taken from the given url.
     */
    fun _download(url: String): Long {
        val downloadManager =
            updateActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val request = DownloadManager.Request(Uri.parse(ROGURLs.onServer(url)))
        val fileName = URLUtil.guessFileName(url, null, extension)
        request.setTitle(fileName)
        request.setDescription("Downloading file...")
        val cookie = CookieManager.getInstance().getCookie(url)
        request.addRequestHeader("cookie", cookie)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setDestinationInExternalFilesDir(
            updateActivity,
            Environment.DIRECTORY_DOWNLOADS,
            fileName
        )
        return downloadManager.enqueue(request)
    }

    /**
     * Streams the first URL argument in 1 KB chunks to a fixed file under external storage. It
     * publishes progress as a percentage string, for example 512 of 2048 bytes gives "25". Errors
     * are only logged, and the result is always null.
     */
    class DownloadFileFromURL : AsyncTask<String?, String?, String?>() {
        override fun doInBackground(vararg f_url: String?): String? {
            var count: Int
            try {
                val url = URL(f_url[0])
                val connection = url.openConnection()
                connection.connect()
                val lengthOfFile = connection.contentLength

                // download the file
                val input: InputStream = BufferedInputStream(url.openStream(), 8192)
                val data = ByteArray(1024)
                var total: Long = 0
                val output = FileOutputStream(
                    Environment.getExternalStorageDirectory().toString() + "/2011.kml"
                )
                while (input.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    // publishing the progress....
                    publishProgress("" + (total * 100 / lengthOfFile).toInt())
                    output.write(data, 0, count)
                }
                output.flush()
                output.close()
                input.close()
            } catch (e: Exception) {
                e.message?.let { Log.e("Error: ", it) }
            }
            return null
        }

        override fun onProgressUpdate(vararg progress: String?) {}
        override fun onPostExecute(file_url: String?) {}
    }

    /**
     * Extracts every entry under targetLocation, which must end with a separator because paths are
     * joined by concatenation. Existing files are overwritten. Any exception makes it return
     * false, and entries already written stay on disk.
     */
    fun _unzip(zipFile: String, targetLocation: String): Boolean {
        var size: Int
        val buffer = ByteArray(2048)
        try {
            var f = File(targetLocation)
            if (!f.isDirectory) {
                f.mkdirs()
            }
            val zin = ZipInputStream(BufferedInputStream(FileInputStream(zipFile), 2048))
            try {
                var ze: ZipEntry? = null
                // The last non-null entry is kept in ze because nextEntry returns null at the end.
                while (zin.nextEntry.also { if (it != null) ze = it } != null) {
                    val path = targetLocation + ze!!.name

                    val unzipFile = File(path)

                    // CWE - 23 Path Traversal
                    if (!unzipFile.getCanonicalPath().startsWith(targetLocation)) {
                        Logger.logE(true, "_unzip", "Traversal Vulnerability"); throw SecurityException()
                    }
                    if (ze!!.isDirectory) {
                        if (!unzipFile.isDirectory) {
                            unzipFile.mkdirs()
                        }
                    } else {

                        // check for and create parent directories if they don't exist
                        val parentDir = unzipFile.getParentFile()
                        // Parent folders are created for files whose directory entry came later or
                        // was absent.
                        if (null != parentDir) {
                            if (!parentDir.isDirectory()) {
                                parentDir.mkdirs()
                            }
                        }


                        // unzip the file
                        var out = FileOutputStream(unzipFile, false)
                        var bos = BufferedOutputStream(out, 2048)
                        try {
                            while (zin.read(buffer, 0, 2048).also({ size = it }) != -1) {
                                bos.write(buffer, 0, size)
                            }
                            zin.closeEntry()
                        } finally {
                            bos.flush()
                            bos.close()
                        }
                    }
                }
            } finally {
                zin.close()
            }
        } catch (ce: Exception) {
            Logger.logE(true, TAG, "_unzip", ce.toString())
            return false
        }
        Logger.log(true, TAG, "unzip done")
        return true
    }

    /**
     * Returns the phone's charge as a percentage, as compared against 30 in checkBattery.
     */
    private fun getCurrentBatteryLevel(): Int {
        val bm = updateActivity.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * Copies the content behind the uri into destFile in 1 KB chunks. It does nothing if the
     * resolver returns no descriptor.
     */
    fun saveAnswerFileFromUri(uri: Uri, destFile: File?, context: Context) {
        val descriptor = context.contentResolver.openFileDescriptor(uri, "r")
        if (descriptor != null) {
            val inputStream = FileInputStream(descriptor.fileDescriptor)
            val outputStream = FileOutputStream(destFile)
            val buffer = ByteArray(1024)
            var bytesRead: Int

            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                outputStream.write(buffer, 0, bytesRead)
            }

            outputStream.flush()
            inputStream.close()
            outputStream.close()
            descriptor.close()
        }
    }

    /**
     * One shared slot for all instances; it must be set before unzipBinZip finishes, otherwise
     * completion goes unreported.
     */
    object Callbacks {
        var updateHeadset: (() -> Unit)? = null
    }
}
