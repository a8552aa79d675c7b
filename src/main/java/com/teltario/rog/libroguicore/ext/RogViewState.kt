package com.teltario.rog.libroguicore.ext

import com.teltario.rog.libroguicore.ui.NavConfig

/**
 * Process-wide state shared by the main activity's navigation and the activities it starts.
 */
object RogViewState {
    /** Cleared on the main activity's first resume. */
    var isFirstLaunch: Boolean = true

    /** False while another activity started from ROG is in front; set again on return. */
    var isRogActive: Boolean = false

    /** Set when the user backs out of a device page, so the main activity steps back on resume. */
    var isBackpressInDevicepage: Boolean = false

    /** Page value of the side bar entry shown as selected in the view-based activities. */
    var pagePrimary: Int = NavConfig.Pages.NULL.`val`
}
