/*
 * Decides whether to show a feedback dialog and keeps the user's feedback history in a
 * FeedbackHubCondition stored through UserPreferences. The condition is read once, blocking, when
 * the manager is built. After that, every setter changes that one in-memory object inside a
 * coroutine on the IO dispatcher and writes the whole object back. prepare and needToShowCondition
 * both decide through checkShowCondition, which reads from a copy, so writes launched during a
 * check do not change the values it uses. Dates are stored as yyyy-MM-dd strings and compared by
 * calendar day.
 */
package com.teltario.rog.librogaccore.util.feedback

import androidx.fragment.app.FragmentManager
import com.teltario.rog.librogaccore.datastore.UserPreferences
import com.teltario.rog.librogaccore.datastore.pojo.FeedbackHubCondition
import com.teltario.rog.librogaccore.util.Util
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.lagacy.FeedbackBotContainer
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.internal.feedback.FeedbackHubManagerIntf
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FeedbackManager(private val userPref: UserPreferences): FeedbackHubManagerIntf {
    /**
     * SupervisorJob keeps one failed write from cancelling the others; launched writes are not
     * ordered against each other.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var condition: FeedbackHubCondition

    init {
        // Blocks the constructing thread until the stored condition is read, so the lateinit field
        // is set before any method can touch it.
        runBlocking {
            condition = userPref.getFeedbackHubCondition()
        }
    }

    override fun prepare(supportFragmentManager: FragmentManager?) {
        if (checkShowCondition()) {
            show(supportFragmentManager)
        }
    }

    override fun show(supportFragmentManager: FragmentManager?) {
        // A null manager skips showing without error.
        supportFragmentManager?.let {
            FeedbackBotContainer().show(supportFragmentManager, TAG_FEEDBACK)
        }
    }

    // 檢查要不要show，並且reset data
    override fun needToShowCondition(): Boolean {
        // On true, the usage flags and timestamp are cleared, so the next prompt again needs a
        // fresh timer start, an hour of use and a new operation or system change.
        return if (checkShowCondition()) {
            resetUsageRecord()
            true
        } else {
            false
        }
    }

    override fun dismiss() {
        coroutineScope.launch {
            // Each dismissal counts toward VALUE_CANCEL_LIMIT, and the stored date keeps the
            // prompt hidden for the rest of today.
            condition.cancelTimes++
            condition.lastShownDate = getDate()
            userPref.setFeedbackHubCondition(condition)
            RLog.d("cancelTimes = ${condition.cancelTimes}, lastShownDate = ${condition.lastShownDate}")
        }
    }

    private fun checkShowCondition(): Boolean {
        RLog.d("feedback show condition = ${condition.toJsonString()}")
        val c = condition.copy()
        RLog.d("feedback show condition c = ${c.toJsonString()}")
        // true means suppress, and the function returns its negation. A satisfied user or any
        // recorded comment version suppresses the prompt.
        val suppressBottomComment = if (c.satisfied || c.commentVersion.isNotEmpty()) {
            true
        } else if (c.connectionFailedDate.isNotEmpty()) {
            resetConnectionFailedDate()
            isDateAfterToday(c.connectionFailedDate)
        } else {
            var usageFlag = false
            if (Util.compareVersion(c.commentVersion, AppService.appVersion)) {
                RLog.d("Version updated, reset data")
                // The reset is launched on the shared condition, not on c, so the rest of this
                // check still sees the old flags and timestamp.
                resetUsageRecord()
            }

            val lastTimestamp = c.usageTimestamp
            if (lastTimestamp != null) {
                val isUsageTimeOverOneHour: Boolean = System.currentTimeMillis() - lastTimestamp > TIME_USAGE_AT_LEAST
                RLog.d("current time = (${System.currentTimeMillis()} - $lastTimestamp) = ${System.currentTimeMillis() - lastTimestamp} > $TIME_USAGE_AT_LEAST [$isUsageTimeOverOneHour]")
                RLog.d("isUsageTimeOverOneHour = $isUsageTimeOverOneHour[${(System.currentTimeMillis() - lastTimestamp)}]")
                // Example: a start 90 minutes ago with operationChanged set gives true; a start 50
                // minutes ago gives false whatever the flags are.
                usageFlag = isUsageTimeOverOneHour && (c.operationChanged || c.systemChanged)
            }
            RLog.d("usageFlag = $usageFlag")
            if (!usageFlag) return false // 尚未達成最低使用時間要求
            if (c.cancelTimes >= VALUE_CANCEL_LIMIT) {
                RLog.d("Don't show after user close feedback view 3 times.")
                return false
            }
            // Never dismissed: show at once, without any date check.
            if (c.cancelTimes < 1) return true
            // Dismissed once or twice: suppressed if lastShownDate is today, while a date from
            // yesterday or earlier lets the prompt show.
            isDateAfterToday(c.lastShownDate)
        }
        return suppressBottomComment.not()
    }

    override fun setOperationModeUsed() {
        coroutineScope.launch {
            condition.operationChanged = true
            userPref.setFeedbackHubCondition(condition)
            RLog.d("operationChanged = ${condition.operationChanged}")
        }
    }
    override fun setSystemControlUsed() {
        coroutineScope.launch {
            condition.systemChanged = true
            userPref.setFeedbackHubCondition(condition)
            RLog.d("systemChanged = ${condition.systemChanged}")
        }
    }
    override fun setUsageTimeStart() {
        // Only the first call starts the timer; later calls keep the original start until
        // resetUsageRecord clears it.
        if (condition.usageTimestamp == null) {
            coroutineScope.launch {
                condition.usageTimestamp = System.currentTimeMillis()
                userPref.setFeedbackHubCondition(condition)
                RLog.d("usageTimestamp = ${condition.usageTimestamp}")
            }
        }
    }

    private fun resetUsageRecord() {
        coroutineScope.launch {
            condition.operationChanged = false
            condition.systemChanged = false
            condition.usageTimestamp = null
            userPref.setFeedbackHubCondition(condition)
        }
    }

    override fun resetConnectionFailedDate() {
        coroutineScope.launch {
            condition.connectionFailedDate = ""
            userPref.setFeedbackHubCondition(condition)
        }
    }


    override fun setSatisfied() {
        coroutineScope.launch {
            // Once set, checkShowCondition suppresses the prompt on every later check.
            condition.satisfied = true
            userPref.setFeedbackHubCondition(condition)
            RLog.d("cancelTimes = ${condition.satisfied}")
        }
    }

    override fun setCommentVersion(version: String) {
        coroutineScope.launch {
            condition.commentVersion = version
            userPref.setFeedbackHubCondition(condition)
            RLog.d("commentVersion = ${condition.commentVersion}")
        }
    }

    override fun setConnectionFailDate() {
        coroutineScope.launch {
            // Suppresses the prompt for the rest of today; the next check clears this date.
            condition.connectionFailedDate = getDate()
            userPref.setFeedbackHubCondition(condition)
            RLog.d("connectionFailedDate = ${condition.connectionFailedDate}")
        }
    }

    override fun setLastShownDate() {
        coroutineScope.launch {
            condition.lastShownDate = getDate()
            userPref.setFeedbackHubCondition(condition)
            RLog.d("lastShownDate = ${condition.lastShownDate}")
        }
    }

    private fun getDate(): String {
        val date = Date()
        // Written with the default locale; isDateAfterToday reads these strings back.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * Returns true when the given day is today or later. The date parses to its midnight, one day
     * is added, and the result is compared with now. Example: today's date plus one day is
     * tomorrow's midnight, which is after now, so true; yesterday's becomes today's midnight,
     * before now, so false.
     */
    private fun isDateAfterToday(date: String): Boolean {
        // Dates are written with the default locale and parsed with Locale.US; a date Locale.US
        // cannot parse is parsed with the default locale instead.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val today = Calendar.getInstance()

        RLog.d("isDateAfterToday date = $date, today = $today")
        // A string that neither locale can parse yields null.
        val d = try {
            sdf.parse(date)
        } catch (e: ParseException) {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date, ParsePosition(0))
        }
        return if (d != null) {
            val dateCalendar = Calendar.getInstance()
            dateCalendar.time = d
            dateCalendar.add(Calendar.DATE, 1)
            dateCalendar.after(today)
        } else
            false
    }

    companion object {
        private const val TAG_FEEDBACK = "TAG_FEEDBACK"
        private const val TIME_DURATION_SHOW_COMMENT_VIEW = 24 * 60 * 60 * 1000L // 1 day
        private const val TIME_USAGE_AT_LEAST = 60 * 60 * 1000L // 1 hour
        /**
         * checkShowCondition stops showing the prompt once cancelTimes reaches this count.
         */
        private const val VALUE_CANCEL_LIMIT = 3
    }

}
