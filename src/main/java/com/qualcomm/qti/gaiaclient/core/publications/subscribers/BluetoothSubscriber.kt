package com.qualcomm.qti.gaiaclient.core.publications.subscribers

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription

/**
 * The [BluetoothSubscriber] listens every events about the Bluetooth.
 */
interface BluetoothSubscriber : Subscriber {

    /**
     * @see [Subscriber.getSubscription]
     */
    override fun getSubscription(): Subscription = Subscription.BLUETOOTH

    /**
     * Callback which is published when a bluetooth is enabled.
     */
    fun onEnabled()

    /**
     * Callback which is published when a bluetooth is disabled.
     */
    fun onDisabled()
}
