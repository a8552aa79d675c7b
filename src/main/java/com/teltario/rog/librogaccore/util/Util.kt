/*
 * Stateless helpers: a formatted current timestamp, a copy of the RLog log file into shared
 * storage, and a numeric comparison of dotted version strings.
 */
package com.teltario.rog.librogaccore.util

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import com.teltario.rog.libroglogger.RLog
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Util {
    /**
     * Formats the current time with the default locale, so month and day names follow the device
     * language when the pattern uses them.
     */
    fun getDateTime(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        val date = Date()
        return dateFormat.format(date)
    }

    /**
     * The target name embeds today's date, for example ACAndroid_20240131.logE.
     */
    fun copyLogToDocument(context: Context) {
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        context.contentResolver.run {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "ACAndroid_${date}.logE")
                put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Documents/")
            }

            // MediaStore insertion with RELATIVE_PATH needs API 29, so on older devices this
            // method writes nothing; a null insert or stream result also skips the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values)?.let {
                    openOutputStream(it)?.use { outputStream ->
                        FileInputStream(RLog.getLogFile()).use {
                            it.copyTo(outputStream)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when new, with dots removed and read as one integer, is smaller than old
     * the same way; "1.2.3" against "1.3.0" gives 123 < 130, so true.
     */
    fun compareVersion(new: String?, old: String?): Boolean {
        RLog.i("compareVersion {$new}, {$old}")

        // Null or empty on either side yields false rather than an exception.
        if (new.isNullOrEmpty() || old.isNullOrEmpty())
            return false

        // Get version string
        var formatNewVersion = new.replace(".", "")
        var formatOldVersion = old.replace(".", "")

        // Get version number
        val newVersion = Integer.parseInt(formatNewVersion)
        val oldVersion = Integer.parseInt(formatOldVersion)

        // Similar to Android version format
        // If the conditions are met, compare and return directly.
        return if (newVersion >= 1000 && oldVersion >= 1000) {
            newVersion < oldVersion
        } else {
            newVersion < oldVersion
        }
    }
}
