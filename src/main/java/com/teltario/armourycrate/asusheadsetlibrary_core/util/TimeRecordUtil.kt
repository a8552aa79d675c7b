/*
 * Keeps the milliseconds counted while running and the time the current run began; zero in
 * runningSince means stopped.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Measures how long a firmware update runs; a pause stops the clock and a continue restarts it
 * without losing the time already counted.
 */
class TimeRecordUtil {
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private var startTime = 0L
    private var runningSince = 0L
    private var elapsed = 0L

    var startTimeText = ""
        private set
    var endTimeText = ""
        private set

    /**
     * @param isNew true starts a new record; false continues the current one after a pause.
     */
    fun startRecord(isNew: Boolean) {
        val now = System.currentTimeMillis()
        if (isNew) {
            startTime = now
            elapsed = 0L
            startTimeText = format.format(Date(now))
        }
        runningSince = now
    }

    fun stopRecord() {
        val now = System.currentTimeMillis()
        // A second stop adds nothing. Example: startRecord(true) at 0 s, stop at 10 s,
        // startRecord(false) at 30 s and stop at 45 s give 25 s; the division truncates, so 2999
        // ms shows as 2 s.
        if (runningSince != 0L) elapsed += now - runningSince
        runningSince = 0L
        endTimeText = format.format(Date(now)) + " (" + elapsed / 1000 + " s)"
    }
}
