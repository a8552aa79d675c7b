/*
 * Feedback screen states that the view reacts to, each with a numeric code.
 */
package com.teltario.rog.librogaccore.ui.feedback.intent

enum class FeedbackHubState(val `val`: Int) {
    Normal(0), Loading(1), NetworkError(2), SendSuccess(3)
}
