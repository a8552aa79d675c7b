/*
 * Decides when to show a feedback pop-up and records the usage signals behind that choice, all as
 * strings in SharedPreferencesManager. Other code reports events through the set* methods and
 * setUsageTimeStart. prepare then runs needToShow, and if it passes, show creates and keeps the
 * ContainerFragment that dismiss and closeContainer later close. dismiss also counts a cancel and
 * stamps the time, and the pop-up stops once three cancels are stored. An app version newer than
 * the stored comment version clears the cancel and usage records, so the cycle starts again.
 */
package com.teltario.rog.librogcore.feedback

import androidx.fragment.app.FragmentManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.feedback.ContainerFragment
import com.teltario.rog.librogcore.util.SharedPreferencesManager
import com.teltario.rog.libroglogger.RLog
import java.util.UUID

object FeedbackManager {
    private const val TAG = "[FEEDBACK]"

    private const val TAG_FEEDBACK = "TAG_FEEDBACK"
    const val TAG_FEEDBACK_HUB = "TAG_FEEDBACK_HUB"
    const val KEY_FIRST_LOGIN = "KEY_FIRST_LOGIN"

    /**
     * addCancelTimes stops counting at this value, and needToShow refuses once the stored count
     * reaches it.
     */
    private const val VALUE_CANCEL_LIMIT = 3

    private const val KEY_FBM_REMOTE_CONTROL_USED = "KEY_FBM_REMOTE_CONTROL_USED"
    private const val KEY_FBM_SYSTEM_CONTROL_USED = "KEY_FBM_SYSTEM_CONTROL_USED"
    private const val KEY_FBM_CONNECT_AC_VERSION = "KEY_FBM_CONNECTED_VERSION"
    private const val KEY_FBM_LAST_AC_VERSION = "KEY_FBM_LAST_AC_VERSION"
    private const val KEY_FBM_SATISFIED = "KEY_FBM_SATISFIED"

    private const val KEY_FBM_CANCEL_TIMES = "KEY_FBM_CANCEL_TIMES"
    private const val KEY_FBM_LAST_CANCEL_FEEDBACK_HUB = "KEY_FBM_LAST_CANCEL_FEEDBACK_HUB"
    private const val KEY_FBM_TIME_STAMP_HOUR_COUNT = "KEY_FBM_TIME_STAMP_HOUR_COUNT"
    private const val KEY_FBM_HAS_CANCELED_ONCE = "KEY_FBM_HAS_CANCELED_ONCE"
    private const val KEY_FBM_TIME_USAGE = "KEY_FBM_TIME_USAGE"

    private const val KEY_FBM_COMMENT_VERSION = "KEY_FBM_COMMENT_VERSION"
    private const val KEY_FBM_LAST_CONNECTION_FAILED_TIME = "KEY_FBM_LAST_CONNECTION_FAILED_TIME"

    /**
     * Preference key under which the generated install id persists across launches.
     */
    private const val KEY_UUID = "UUIDVALUE"

    private var uuid: String? = null
    /**
     * Holds the last shown container so dismiss and closeContainer can close it; it is null until
     * show runs.
     */
    private var containerFragment: ContainerFragment? = null

    private const val TIME_DURATION_SHOW_COMMENT_VIEW = 86400000L // 24 hour in ms
    /**
     * One hour: checkUsageTime needs more than this to have passed since the stored usage start.
     */
    private const val TIME_USAGE_AT_LEAST = 3600000L // in ms

    /**
     * Runs when the object is first accessed. A missing id is generated and written back, so later
     * launches reuse the same value. A failure here is only logged, which leaves uuid null.
     */
    init {
        try {
            uuid = SharedPreferencesManager.readString(KEY_UUID)

            if (uuid == null) {
                uuid = UUID.randomUUID().toString()
                SharedPreferencesManager.writeString(
                    KEY_UUID,
                    uuid!!
                )
            }
        } catch (e: Exception) {
            RLog.e("FeedbackManager init SharedPreferencesManager Exception, $e")
        }
    }

    fun prepare(supportFragmentManager: FragmentManager) {
        if (needToShow()) {
            show(supportFragmentManager)
        }
    }

    /**
     * Unlike closeContainer, this counts as a user cancel: it increments the cancel counter and
     * stores the current time before closing.
     */
    fun dismiss() {
        addCancelTimes()
        SharedPreferencesManager.writeString(
            KEY_FBM_TIME_STAMP_HOUR_COUNT,
            System.currentTimeMillis().toString()
        )

        containerFragment?.dismiss()
    }

    fun closeContainer() {
        containerFragment?.dismiss()
    }

    fun getUUID(): String {
        RLog.s("$TAG UUID = $uuid")

        // Throws if init did not produce an id, because uuid is then still null.
        return uuid!!
    }

    fun setRemoteControlUsed() {
        SharedPreferencesManager.writeString(
            KEY_FBM_REMOTE_CONTROL_USED,
            true.toString()
        )
    }

    fun setSystemControlUsed() {
        SharedPreferencesManager.writeString(
            KEY_FBM_SYSTEM_CONTROL_USED,
            true.toString()
        )
    }

    /**
     * needToShow only tests this key for presence, so once it is set the pop-up never shows again.
     */
    fun setSatisfied() {
        SharedPreferencesManager.writeString(
            KEY_FBM_SATISFIED,
            "1"
        )
    }

    fun setConnectedACVersion(version: String) {
        SharedPreferencesManager.writeString(
            KEY_FBM_CONNECT_AC_VERSION,
            version
        )
    }

    fun setFeedbackHubCanceled(value: Boolean) {
        SharedPreferencesManager.writeString(
            KEY_FBM_LAST_CANCEL_FEEDBACK_HUB,
            value.toString()
        )
    }

    /**
     * Null clears the stored failure time. While a failure time is stored, needToShow stops at
     * that check.
     */
    fun setConnectionFailTime(value: Long?) {
        if (value == null) {
            SharedPreferencesManager.remove(KEY_FBM_LAST_CONNECTION_FAILED_TIME)
        } else {
            SharedPreferencesManager.writeString(
                KEY_FBM_LAST_CONNECTION_FAILED_TIME,
                value.toString()
            )
        }
    }

    fun setUsageTimeStart(value: Long) {
        // Writes only when no start is stored. The first recorded start stays until
        // resetRemoteControlAndUsageRecord clears it.
        SharedPreferencesManager.readString(KEY_FBM_TIME_USAGE) ?: run {
            SharedPreferencesManager.writeString(
                KEY_FBM_TIME_USAGE,
                value.toString()
            )

            RLog.i("$TAG set usage time start = $value")
        }
    }

    /**
     * needToShow compares this stored version with the app version and keeps the pop-up suppressed
     * until the app is upgraded.
     */
    fun keepCommentVersion(version: String) {
        SharedPreferencesManager.writeString(
            KEY_FBM_COMMENT_VERSION,
            version
        )
    }

    /**
     * A missing counter starts at 1. Otherwise it increments only while below the limit, so the
     * value tops out at 3: 2 becomes 3, and 3 stays 3.
     */
    fun addCancelTimes() {
        SharedPreferencesManager.readString(KEY_FBM_CANCEL_TIMES)?.run {
            var times = this.toInt()
            if (times < VALUE_CANCEL_LIMIT) {
                SharedPreferencesManager.writeString(
                    KEY_FBM_CANCEL_TIMES,
                    (++times).toString()
                )
            }
        } ?: run {
            SharedPreferencesManager.writeString(
                KEY_FBM_CANCEL_TIMES,
                "1"
            )
        }
    }

    fun show(supportFragmentManager: FragmentManager) {
        // Each call creates a new fragment and replaces the held reference.
        containerFragment = ContainerFragment().apply {
            this.show(supportFragmentManager, TAG_FEEDBACK)
        }
    }

    /**
     * Checks run in order, and the first one that decides returns: satisfied flag, comment
     * version, manual hub cancel, connection failure, cancel count, then usage time plus control
     * use. A true result also clears the control and usage records, so the next pop-up needs a
     * fresh hour of usage and fresh control use.
     */
    private fun needToShow(): Boolean {
        val satisfied = SharedPreferencesManager.readString(KEY_FBM_SATISFIED)
        RLog.i("$TAG needToShow = $satisfied")

        if (satisfied == null) {
            SharedPreferencesManager.readString(KEY_FBM_COMMENT_VERSION)?.also {
                RLog.d("$TAG Last comment version : ${AppService.appVersion}")

                // If the app version is the same or older, the pop-up stays suppressed. If it is
                // newer, the cancel count, cancel time stamp and usage records are cleared before
                // the remaining checks.
                if (!compareVersion(it, AppService.appVersion)) {
                    return false
                } else {
                    RLog.d("$TAG Version updated, reset data")
                    // update, reset data
                    SharedPreferencesManager.remove(KEY_FBM_COMMENT_VERSION)
                    SharedPreferencesManager.remove(KEY_FBM_CANCEL_TIMES)
                    SharedPreferencesManager.remove(KEY_FBM_TIME_STAMP_HOUR_COUNT)
                    resetRemoteControlAndUsageRecord()
                }
            }

            // check manual cancel
            SharedPreferencesManager.readString(KEY_FBM_LAST_CANCEL_FEEDBACK_HUB)?.also {
                // Only the key's presence is checked, whatever value setFeedbackHubCanceled
                // stored.
                RLog.d("$TAG Feedback hub canceled")

                return false
            }

            // check connection failed
            SharedPreferencesManager.readString(KEY_FBM_LAST_CONNECTION_FAILED_TIME)?.also {
                RLog.d("$TAG Check last connection passed a day = $it")

                // checkLastConnectionFailedPassedADay returns false in every case, so a stored
                // failure time blocks the pop-up here. Once the time is more than 24 hours old it
                // is cleared, and later calls reach the next checks.
                return checkLastConnectionFailedPassedADay()
            }

            // check pop-up times
            val cancelTimes = SharedPreferencesManager.readString(KEY_FBM_CANCEL_TIMES) ?: "0"
            RLog.d("$TAG needToShow cancelTimes = $cancelTimes")
            // Blocks once the count reaches VALUE_CANCEL_LIMIT; with a limit of 3, counts 0 to 2
            // pass.
            if (cancelTimes.toInt() > VALUE_CANCEL_LIMIT - 1) return false

            // check condition to trigger rating content
            val isRemoteControlUsed = SharedPreferencesManager.readString(
                KEY_FBM_REMOTE_CONTROL_USED
            ).toBoolean()

            // A missing key reads as null, and null.toBoolean() is false, so an unset flag counts
            // as unused.
            val isSystemControlUsed = SharedPreferencesManager.readString(
                KEY_FBM_SYSTEM_CONTROL_USED
            ).toBoolean()

            // check user time usage
            val isUsageTimeOverOneHour = checkUsageTime()
            RLog.d("$TAG isUsageTimeOverOneHour : $isUsageTimeOverOneHour, [$isRemoteControlUsed. $isSystemControlUsed] => ${isUsageTimeOverOneHour && (isRemoteControlUsed || isSystemControlUsed)}")

            if (isUsageTimeOverOneHour && (isRemoteControlUsed || isSystemControlUsed)) {
                resetRemoteControlAndUsageRecord()
                return true
            }
        }

        return false
    }

    /**
     * Dots are removed and the digits compared as integers, so true means version1 is older:
     * "1.2.3" becomes 123 and "1.2.4" becomes 124. A null version on either side gives false.
     */
    private fun compareVersion(version1: String?, version2: String?): Boolean {
        RLog.i("$TAG compareVersion {$version1}, {$version2}")

        return version1?.run {
            version2?.run {
                var value1 = version1.replace(".", "").toInt()
                var value2 = version2.replace(".", "").toInt()
                if (value1 < 1000 || value2 < 1000) {
                    return value1 < value2
                } else {
                    return value1 < value2
                }
            }
            return false
        } ?: false
    }

    /**
     * Returns false when no usage start is stored. Otherwise it is true once more than an hour has
     * passed: a start 90 minutes ago gives 5400000 > 3600000.
     */
    private fun checkUsageTime(): Boolean {
        SharedPreferencesManager.readString(KEY_FBM_TIME_USAGE)?.also {
            val usageTime = System.currentTimeMillis() - it.toLong()
            RLog.d("$TAG CurrentTime = ${System.currentTimeMillis()}, start time = ${it.toLong()}")
            RLog.d("$TAG Usage time = $usageTime, (${(usageTime > TIME_USAGE_AT_LEAST)})")
            return usageTime > TIME_USAGE_AT_LEAST
        }

        return false
    }

    private fun checkLastConnectionFailedPassedADay(): Boolean {
        SharedPreferencesManager.readString(KEY_FBM_LAST_CONNECTION_FAILED_TIME)?.also {
            if (System.currentTimeMillis() - it.toLong() > TIME_DURATION_SHOW_COMMENT_VIEW) {
                SharedPreferencesManager.remove(KEY_FBM_LAST_CONNECTION_FAILED_TIME)
            }
        }

        return false
    }

    /**
     * If the cancel time stamp is over 24 hours old, clears it and returns true. With no stamp,
     * writes the current time, clears the control and usage records and returns false.
     */
    private fun checkCanceledPassedADay(): Boolean {
        var hasPassed: Boolean = false

        SharedPreferencesManager.readString(KEY_FBM_TIME_STAMP_HOUR_COUNT)?.also {
            val timeElapsed = System.currentTimeMillis() - it.toLong()
            RLog.d("$TAG checkPassADay timePivot=$it, timeElapsed=$timeElapsed, (${(timeElapsed > TIME_DURATION_SHOW_COMMENT_VIEW)})")
            if (timeElapsed > TIME_DURATION_SHOW_COMMENT_VIEW) {
                SharedPreferencesManager.remove(KEY_FBM_TIME_STAMP_HOUR_COUNT)
                hasPassed = true
            } else {
                hasPassed = false
            }
        } ?: run {
            SharedPreferencesManager.writeString(
                KEY_FBM_TIME_STAMP_HOUR_COUNT,
                System.currentTimeMillis().toString()
            )
            hasPassed = false

            resetRemoteControlAndUsageRecord()
        }

        return hasPassed
    }

    /**
     * Clears both control-use flags and the usage start, so the next setUsageTimeStart call
     * records a new start.
     */
    fun resetRemoteControlAndUsageRecord() {
        SharedPreferencesManager.remove(KEY_FBM_REMOTE_CONTROL_USED)
        SharedPreferencesManager.remove(KEY_FBM_SYSTEM_CONTROL_USED)
        SharedPreferencesManager.remove(KEY_FBM_TIME_USAGE)
    }
}
