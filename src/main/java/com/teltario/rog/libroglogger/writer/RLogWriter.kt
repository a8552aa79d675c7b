/*
 * Keeps a daily append-only log file under the app's files directory, prunes old files and packs
 * the logs into an encrypted archive. init sets the folder paths and opens today's file, so it
 * must run before write or getLogFile. write appends and flushes through the single FileWriter
 * held in writer. getLogFile closes that writer, zips the log folder with Zipper, deletes older
 * logs on success, reopens today's file and returns an encrypted copy of the zip.
 */
package com.teltario.rog.libroglogger.writer

import android.content.Context
import android.util.Log
import com.teltario.rog.libroglogger.cipher.CipherHelper
import com.teltario.rog.libroglogger.pojo.RLogObject
import com.teltario.rog.libroglogger.zip.Zipper
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RLogWriter {
    private companion object {
        // PATH
        private const val PATH_LOG_FOLDER = "/RLog"
        private const val PATH_LOG_ZIP_FOLDER = "/RLogOutput"
        // File Setup
        private const val FILE_PREFIX = "Log_"
        private const val FILE_EXTENSION = ".log"
        private const val FILE_ZIP_PREFIX = "Log_"
        private const val FILE_ZIP_EXTENSION = ".logE"
        // Time Setup
        private const val TIME_DAY = 86400000
        /**
         * Days of logs kept by the pruning in init.
         */
        private const val TIME_DELAY_FOR_LOG = 7
    }

    /**
     * logfile and writer are both null before open and after close; write then does nothing.
     */
    private var logfile: File? = null
    private var writer: FileWriter? = null

    /**
     * Set only by init, so remove and getLogFile depend on init having run.
     */
    private var logFileFolderPath = ""
    private var logZipFolderPath = ""

    /**
     * When false, write drops entries without error.
     */
    private var isEnable = true

    fun init(context: Context) {
        logFileFolderPath = "${context.filesDir}$PATH_LOG_FOLDER"
        logZipFolderPath = "${context.filesDir}$PATH_LOG_ZIP_FOLDER"
        
        val logFolder = File(logFileFolderPath).apply {
            // mkdir creates only this last directory level.
            if (!exists()) mkdir()
            // Remove old Log file
            remove(this)
        }
        // Opens the file in append mode, so restarting on the same day continues the existing
        // file.
        open(logFolder.absolutePath)
    }

    fun setEnableLog(enable: Boolean) {
        isEnable = enable
    }

    /**
     * Any exception is swallowed here, so the caller never learns that an entry was lost.
     */
    fun write(rLogObject: RLogObject) {
        try {
            if (isEnable) {
                if (writer != null) {
                    writer?.write(rLogObject.toString())
                }
                if (writer != null) {
                    // Flushing after each entry puts it in the file at once instead of leaving it
                    // in the FileWriter buffer.
                    writer?.flush()
                }
            }
        }catch (e: Exception) {
        }
    }

    fun getLogFile(): File? {
        File(logZipFolderPath).apply {
            if (!exists()) { mkdir() }
        }
        // The zip name uses only the day, so a second call on the same day reuses the same path.
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val zipFilePath = "$logZipFolderPath/${FILE_ZIP_PREFIX}$date${FILE_ZIP_EXTENSION}"

        // Closing first releases the current log file before Zipper reads the folder.
        close()
        val zipper = Zipper()
        val directoryPath = "$logFileFolderPath/"
        // On failure the writer is reopened on today's file, so later writes are still recorded.
        val isSuccess = zipper.zipFileAtPath(directoryPath, zipFilePath)

        val logFolder = File(logFileFolderPath)
        if (isSuccess) {
            if (logFolder.exists()) logFolder.delete()
            // removeAllLog uses a one-day delay, so today's and yesterday's files survive and
            // anything older is deleted.
            removeAllLog(logFolder)
        }
        open(logFolder.absolutePath)

        // Returns the encrypted copy, not the zip itself.
        return if (isSuccess) cipherFile(File(zipFilePath)) else null
    }

    private fun open(path: String) {
        // The file name is fixed when open runs, so entries written after midnight still go to the
        // earlier day's file until open is called again.
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val fileName = "$FILE_PREFIX$date$FILE_EXTENSION"

        // FileWriter is given append = true.
        logfile = File("$path/$fileName")
        writer = logfile?.absoluteFile?.let { FileWriter(it, true) }
    }

    fun close() {
        if (logfile?.exists() == true) {
            logfile?.createNewFile()
        }
        logfile = null

        writer?.close()
        writer = null
    }

    /**
     * eg. Log folder have logs as below:
     *      Log_yyyyMMdd[0].log
     *      Log_yyyyMMdd[1].log
     *      ...
     *      Log_yyyyMMdd[6].log
     *
     * all of the logs before [yyyyMMdd(Today)] - 7 will be delete.
     */
    private fun remove(folder: File) {
        // File.delete removes a directory only when it is empty.
        File(logZipFolderPath).apply {
            if (exists()) {
                delete()
            }
        }
        val logs = folder.listFiles()
        if (logs != null) {
            for (log in logs) {
                if (log.isFile) {
                    // Get the date string and remove "Log_" and ".log"
                    val dateStr = log.name.replace(FILE_PREFIX, "").replace(FILE_EXTENSION, "")
                    // With delayDay 7, a file dated nine days ago is before the cutoff and is
                    // deleted, while one dated six days ago is kept.
                    if (checkLogDateInRange(dateStr = dateStr, delayDay = TIME_DELAY_FOR_LOG)) {
                        Log.d("RLogWriter", "Delete => ${log.name}")
                        log.delete()
                    }
                }
            }
        }
    }

    private fun removeAllLog(folder: File) {
        val logs = folder.listFiles()
        if (logs != null) {
            for (log in logs) {
                if (log.isFile) {
                    // Get the date string and remove "Log_" and ".log"
                    val dateStr = log.name.replace(FILE_PREFIX, "").replace(FILE_EXTENSION, "")
                    if (checkLogDateInRange(dateStr = dateStr, delayDay = 1)) {
                        Log.d("RLogWriter", "Delete => ${log.name}")
                        log.delete()
                    }
                }
            }
        }
    }

    private fun cipherFile(file: File): File {
        // The whole zip is read into memory by readBytes before CipherHelper.encrypt runs.
        val dateStr = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        val output = File("$logZipFolderPath/Android_Log_$dateStr$FILE_ZIP_EXTENSION")
        val key = Pair("UgBPAEcAQQByAG0AbwB1AHIAeQBDAHIAYQB0AGUAMwA=", "UgBPAEcANABBAFMAVQBTAA==")

        // If encrypt returns null, nothing is written, yet output is still returned.
        CipherHelper.encrypt(message = file.readBytes(), key.first, key.second)?.let {
            output.writeBytes(it)
        }

        return output
    }

    /**
     * criteria = yyyyMMdd(Today) - delayDay
     *      true => dateStr is earlier than criteria
     *      false => otherwise
     */
    private fun checkLogDateInRange(dateStr: String, delayDay: Int): Boolean {
        // delayDay * TIME_DAY is Int arithmetic: 7 gives 604800000 and 1 gives 86400000.
        val sdFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val delayMillis = (delayDay * TIME_DAY)
        val fileDate = sdFormat.parse(dateStr)
        // Formatting and parsing again drops the time of day, so the comparison is by calendar
        // day.
        val criteria = sdFormat.parse(sdFormat.format(Date(System.currentTimeMillis() - delayMillis)))
        return fileDate?.let { it < criteria } ?: run { false }
    }
}
