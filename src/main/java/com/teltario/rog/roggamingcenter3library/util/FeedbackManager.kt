/*
 * Decides when to show a feedback dialog and records the signals that decision uses, all stored as
 * strings through SharedPreferencesManager. Callers feed it usage time, control-use flags,
 * satisfaction and a comment version. prepare() runs needToShow(), which shows a ContainerFragment
 * only if the user has not been marked satisfied and either the stored comment version is older
 * than the app version or the cancel limit, one-day wait, one hour of usage and some control use
 * all allow it. dismiss() counts a cancel and restarts the one-day wait.
 * SharedPreferencesManager.setPreferences must run before this object is first touched, or nothing
 * persists and the UUID is new in each process.
 */
package com.teltario.rog.roggamingcenter3library.util

import androidx.fragment.app.FragmentManager

import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.feedback.ContainerFragment

import java.util.UUID

import timber.log.Timber

object FeedbackManager {

    private const val TAG_FEEDBACK = "TAG_FEEDBACK"

    private const val KEY_FBM_REMOTE_CONTROL_USED = "KEY_FBM_REMOTE_CONTROL_USED"
    private const val KEY_FBM_SYSTEM_CONTROL_USED = "KEY_FBM_SYSTEM_CONTROL_USED"
    private const val KEY_FBM_TIME_USAGE = "KEY_FBM_TIME_USAGE"
    private const val KEY_FBM_CANCEL_TIMES = "KEY_FBM_CANCEL_TIMES"
    private const val KEY_FBM_TIME_STAMP_HOUR_COUNT = "KEY_FBM_TIME_STAMP_HOUR_COUNT"
    private const val KEY_FBM_HAS_CANCELED_ONCE = "KEY_FBM_HAS_CANCELED_ONCE"
    private const val KEY_FBM_SATISFIED = "KEY_FBM_SATISFIED"
    private const val KEY_FBM_COMMENT_VERSION = "KEY_FBM_COMMENT_VERSION"

    /**
     * One hour in milliseconds, 3,600,000; the stored usage total must exceed it.
     */
    private const val TIME_USAGE_AT_LEAST = 1 * 60 * 60 * 1000L
    /**
     * One day in milliseconds, 86,400,000, measured from the stored timestamp once the shown-once
     * flag exists.
     */
    private const val TIME_DURATION_SHOW_COMMENT_VIEW = 24 * 60 * 60 * 1000L
    private const val KEY_UUID = "UUIDVALUE"
    const val KEY_FIRST_LOGIN = "KEY_FIRST_LOGIN"
    /**
     * After three cancels the dialog is suppressed unless the comment-version check applies.
     */
    private const val VALUE_CANCEL_LIMIT = 3

    /**
     * Set once in init and never cleared, which the !! in getUUID relies on.
     */
    private var uuid: String?
    private var containerFragment: ContainerFragment? = null

    init {
        // Once persisted, the UUID is reused across launches; if preferences are not set yet, the
        // read returns null and the write is dropped.
        uuid = SharedPreferencesManager.readString(KEY_UUID)

        if (uuid == null) {
            uuid = UUID.randomUUID().toString()

            SharedPreferencesManager.writeString(KEY_UUID, uuid!!)
        }
    }

    fun prepare(supportFragmentManager: FragmentManager) {
        if (needToShow())
            show(supportFragmentManager)
    }

    /**
     * Records a cancel and restarts the one-day wait in checkPassADay from now, then closes the
     * dialog if one was shown.
     */
    fun dismiss() {
        val cancelTimes = SharedPreferencesManager.readString(KEY_FBM_CANCEL_TIMES)

        if (cancelTimes == null) {
            SharedPreferencesManager.writeString(KEY_FBM_CANCEL_TIMES, "1")
        } else {
            var count = cancelTimes.toInt()

            // The counter stops at the limit: stored "1" becomes "2", "2" becomes "3", and "3"
            // stays "3".
            if (count < VALUE_CANCEL_LIMIT) {
                SharedPreferencesManager.writeString(
                    KEY_FBM_CANCEL_TIMES,
                    (++count).toString()
                )
            }
        }

        SharedPreferencesManager.writeString(
            KEY_FBM_TIME_STAMP_HOUR_COUNT,
            System.currentTimeMillis().toString()
        )

        containerFragment?.dismiss()
    }

    fun getUUID(): String {
        Timber.d("UUID = $uuid")

        return uuid!!
    }

    fun setRemoteControlUsed() {
        SharedPreferencesManager.writeString(KEY_FBM_REMOTE_CONTROL_USED, true.toString())
    }

    fun setSystemControlUsed() {
        SharedPreferencesManager.writeString(KEY_FBM_SYSTEM_CONTROL_USED, true.toString())
    }

    fun setSatisfied() {
        SharedPreferencesManager.writeString(KEY_FBM_SATISFIED, "1")
    }

    /**
     * Accumulates milliseconds into a running total; UsageTimer calls this about once a second
     * with the time since its last tick.
     */
    fun addUsageTime(value: Long) {
        val usageTime = SharedPreferencesManager.readString(KEY_FBM_TIME_USAGE)

        if (usageTime == null) {
            SharedPreferencesManager.writeString(KEY_FBM_TIME_USAGE, value.toString())
        } else {
            SharedPreferencesManager.writeString(
                KEY_FBM_TIME_USAGE, (usageTime.toLong() + value).toString()
            )
        }
    }

    fun keepCommentVersion(version: String) {
        SharedPreferencesManager.writeString(KEY_FBM_COMMENT_VERSION, version)
    }

    private fun show(supportFragmentManager: FragmentManager) {
        val fragment = ContainerFragment().apply {
            // show() runs inside apply so the same fragment is kept in containerFragment for
            // dismiss().
            show(supportFragmentManager, TAG_FEEDBACK)
        }

        containerFragment = fragment
    }

    /**
     * A stored satisfied value of any kind ends all further showing.
     */
    private fun needToShow(): Boolean {
        val satisfied = SharedPreferencesManager.readString(KEY_FBM_SATISFIED)

        Timber.d("needToShow = $satisfied")

        if (satisfied == null) {
            val commentVersion = SharedPreferencesManager.readString(KEY_FBM_COMMENT_VERSION)

            // A comment version older than the running app forces the dialog, bypassing the cancel
            // limit and the other checks.
            if (commentVersion != null && compareVersion(commentVersion, AppService.appVersion))
                return true

            val cancelTimes = SharedPreferencesManager.readString(KEY_FBM_CANCEL_TIMES)

            if (cancelTimes != null) {
                Timber.d("needToShow cancelTimes = $cancelTimes")

                // With a limit of 3, a stored count of "2" passes and "3" returns false.
                if (cancelTimes.toInt() > (VALUE_CANCEL_LIMIT - 1)) {
                    return false
                }
            }

            if (checkPassADay()) {
                val remoteControlUsed = SharedPreferencesManager.readString(
                    KEY_FBM_REMOTE_CONTROL_USED
                ).toBoolean()
                val systemControlUsed = SharedPreferencesManager.readString(
                    KEY_FBM_SYSTEM_CONTROL_USED
                ).toBoolean()

                // Needs both a usage total above one hour and at least one control flag; an absent
                // flag reads as false.
                if (checkUsageTime()) {
                    if (remoteControlUsed || systemControlUsed) {
                        // Marks that the dialog has been shown once, which turns on the one-day
                        // wait in checkPassADay.
                        SharedPreferencesManager.writeString(
                            KEY_FBM_HAS_CANCELED_ONCE,
                            true.toString()
                        )

                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Removes the dots and compares the remaining digits as integers, so "1.2.3" becomes 123 and
     * "1.10.0" becomes 1100. A version with any other non-digit character throws
     * NumberFormatException.
     */
    private fun compareVersion(oldVersion: String, newVersion: String): Boolean {
        Timber.d("compareVersion {$oldVersion}, {$newVersion}")

        val oldVersionValue = oldVersion.replace(".", "").toInt()
        val newVersionValue = newVersion.replace(".", "").toInt()

        return when {
            oldVersionValue >= 1000 && newVersionValue >= 1000 ->
                oldVersionValue < newVersionValue
            else -> {
                oldVersionValue < newVersionValue
            }
        }
    }

    private fun checkUsageTime(): Boolean {
        var result = false

        val timeUsage = SharedPreferencesManager.readString(KEY_FBM_TIME_USAGE)

        timeUsage?.let {
            Timber.d("Usage time =${timeUsage}, (${timeUsage.toLong() > TIME_USAGE_AT_LEAST})")

            if (timeUsage.toLong() > TIME_USAGE_AT_LEAST) {
                result = true
            }
        }

        return result
    }

    /**
     * Returns true on the first call, storing now as the pivot, and true while the shown-once flag
     * is absent. After that it returns true only when more than a day has passed since the pivot,
     * which dismiss() resets.
     */
    private fun checkPassADay(): Boolean {
        val timePivot = SharedPreferencesManager.readString(KEY_FBM_TIME_STAMP_HOUR_COUNT)

        if (timePivot == null) {
            SharedPreferencesManager.writeString(
                KEY_FBM_TIME_STAMP_HOUR_COUNT,
                System.currentTimeMillis().toString()
            )

            return true
        } else {
            if (SharedPreferencesManager.readString(KEY_FBM_HAS_CANCELED_ONCE) != null) {
                val now = System.currentTimeMillis()
                val elapsed = now - timePivot.toLong()

                Timber.d(
                    "checkPassADay timePivot=$timePivot, " +
                            "timeElapsed=$elapsed, " +
                            "(${elapsed > TIME_DURATION_SHOW_COMMENT_VIEW})"
                )

                if (elapsed > TIME_DURATION_SHOW_COMMENT_VIEW)
                    return true
            } else {
                return true
            }
        }

        return false
    }
}
