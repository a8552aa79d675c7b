package com.qualcomm.qti.gaiaclient.core.publications.publishers

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.BluetoothSubscriber

/**
 * Fans Bluetooth adapter state out to every registered BluetoothSubscriber, dispatched by the base
 * Publisher.
 */
internal class BluetoothPublisher: Publisher<BluetoothSubscriber>() {

    /**
     * Matches this publisher to subscribers whose subscription is BLUETOOTH.
     */
    override val subscription = Subscription.BLUETOOTH

    /**
     * Publish to subscribers that the Bluetooth adapter is enabled.
     */
    fun publishBluetoothEnabled() {
        // Every subscriber is notified, and each callback takes no arguments.
        this.forEachSubscriber { subscriber -> subscriber.onEnabled() }
    }

    /**
     * Publish to subscribers that the Bluetooth adapter is disabled.
     */
    fun publishBluetoothDisabled() {
        this.forEachSubscriber { subscriber -> subscriber.onDisabled() }
    }
}
