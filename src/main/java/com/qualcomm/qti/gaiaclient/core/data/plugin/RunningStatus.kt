package com.qualcomm.qti.gaiaclient.core.data.plugin

/**
 * Describes all states encountered either by an operation of the ASUS plugin (STARTED or STOPPED),
 * or by  the plugin as a whole (ON_HOLD).
 */
enum class RunningStatus {

    /**
     * The running status that can be applied to an operation of the ASUS plugin to specify it happened.
     */
    STARTED,

    /**
     * The running status that can be applied to an operation of the ASUS plugin to specify it stopped.
     */
    STOPPED,

    /**
     * This running status is used by plugin to indicate that plugin status  was interrupted.
     * The plugin actions will then be considered on hold.
     */
    ON_HOLD
}
