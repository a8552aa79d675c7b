package com.qualcomm.qti.gaiaclient.core.publications.core

interface Subscriber {

    /**
     * Properties of the subscriber
     */
    val subscription: Subscription
    /**
     * Defaults to UI_THREAD, so a subscriber doing heavy work must override this to BACKGROUND.
     */
    val executionType: ExecutionType
        get() = ExecutionType.UI_THREAD
}
