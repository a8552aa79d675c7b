/*
 * Subscribers declare a subscription and execution type, defaulting to UI_THREAD.
 */
package com.qualcomm.qti.gaiaclient.core.publications.core

interface Subscriber {

    /**
     * Properties of the subscriber
     */
    fun getSubscription(): Subscription
    fun getExecutionType(): ExecutionType = ExecutionType.UI_THREAD
}
