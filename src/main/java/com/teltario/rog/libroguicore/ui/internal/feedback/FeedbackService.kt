/*
 * Forwards every feedback call to a single registered manager, giving one process-wide entry
 * point. Until setFeedbackManager runs, each call does nothing and needToShowCondition returns
 * false.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback

import androidx.fragment.app.FragmentManager

object FeedbackService : FeedbackHubManagerIntf {
    private var feedbackManager: FeedbackHubManagerIntf? = null

    /**
     * Replaces any earlier manager, so later calls reach only the newest one.
     */
    fun setFeedbackManager(manager: FeedbackHubManagerIntf) {
        feedbackManager = manager
    }

    override fun prepare(supportFragmentManager: FragmentManager?) {
        feedbackManager?.prepare(supportFragmentManager)
    }

    override fun show(supportFragmentManager: FragmentManager?) {
        feedbackManager?.show(supportFragmentManager)
    }

    override fun needToShowCondition(): Boolean {
        // Comparing with true turns a missing manager, which yields null, into false instead of an
        // error.
        return feedbackManager?.needToShowCondition() == true
    }

    override fun dismiss() {
        feedbackManager?.dismiss()
    }

    override fun setOperationModeUsed() {
        feedbackManager?.setOperationModeUsed()
    }

    override fun setSystemControlUsed() {
        feedbackManager?.setSystemControlUsed()
    }

    override fun setUsageTimeStart() {
        feedbackManager?.setUsageTimeStart()
    }

    override fun resetConnectionFailedDate() {
        feedbackManager?.resetConnectionFailedDate()
    }

    override fun setSatisfied() {
        feedbackManager?.setSatisfied()
    }

    override fun setCommentVersion(version: String) {
        feedbackManager?.setCommentVersion(version)
    }

    override fun setConnectionFailDate() {
        feedbackManager?.setConnectionFailDate()
    }

    override fun setLastShownDate() {
        feedbackManager?.setLastShownDate()
    }

}
