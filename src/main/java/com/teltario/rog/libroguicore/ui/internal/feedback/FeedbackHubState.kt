/*
 * Names the two feedback-sheet screens, each with a fixed integer code.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback

enum class FeedbackHubState(val `val`: Int) {
    Home(0),
    RateInStore(1),
}
