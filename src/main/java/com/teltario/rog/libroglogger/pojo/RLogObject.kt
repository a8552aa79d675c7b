/*
 * Holds one log entry and renders it as a single text line stamped with the date and time at which
 * the entry was created.
 */
package com.teltario.rog.libroglogger.pojo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class RLogObject (
    val level: RLogLevel = RLogLevel.Verbose,
    val tag: String = "N/A",
    val content: String = "(Empty Log)"
) {
    /**
     * Both stamps are taken at construction, not at write time; as body properties they are left
     * out of the data class equals and hashCode.
     */
    private val date = getDate()
    private val time = getTime()

    /**
     * "<tag>" is padded to 50 and cut to 40 characters, so the tag column is always 40 wide:
     * "<Main>" gets 34 trailing spaces, and a tag longer than 38 characters is cut short.
     */
    override fun toString(): String {
        /**
         * format:
         *      [DATE] [TIME]; [LOG_LEVEL] ; <[TAG]>   \t: [CONTENT][NEW_LINE]
         */
        return "$date $time; ${level.`val`} ; " + "<$tag>".padEnd(50).substring(0,40) +
                "\t: $content${System.getProperty("line.separator")}"
    }

    private fun getDate(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    private fun getTime(): String {
        return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
    }
}
