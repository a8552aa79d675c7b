package com.teltario.rog.libroguicore.ui.internal.feedback

import androidx.fragment.app.FragmentManager

/**
 * FeedbackHubManagerIntf provides a unified interface for managing the behavior of feedback components.
 * It allows implementations to define how feedback is shown.
 */
interface FeedbackHubManagerIntf {
    /**
     * Called with the host's fragment manager before show, so an implementation can get ready
     * ahead of display.
     */
    fun prepare(
        supportFragmentManager: FragmentManager?
    )

    fun show(
        supportFragmentManager: FragmentManager?
    )

    /**
     * Returns true if conditions are met to show feedback (used by condition check).
     */
    fun needToShowCondition(): Boolean

    /**
     * Dismisses any visible feedback dialog.
     */
    fun dismiss()

    /**
     * Reports that the user has used the operation mode.
     */
    fun setOperationModeUsed()

    /**
     * Reports that the user has used system control, one of the usage signals read by
     * needToShowCondition.
     */
    fun setSystemControlUsed()

    fun setUsageTimeStart()

    /**
     * Records a connection failure date; resetConnectionFailedDate clears it after a later
     * success.
     */
    fun setConnectionFailDate()

    fun resetConnectionFailedDate()

    fun setSatisfied()

    /**
     * Stores the version for which the user left a comment.
     */
    fun setCommentVersion(version: String)

    fun setLastShownDate()
}
