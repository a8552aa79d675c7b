package com.qualcomm.qti.gaiaclient.core.publications.subscribers

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription

/**
 * The [ConnectionSubscriber] listens every events about the current connections.
 */
interface ConnectionSubscriber : Subscriber {

    /**
     * @see [Subscriber.getSubscription]
     */
    override fun getSubscription(): Subscription = Subscription.CONNECTION

    /**
     * Publish diagnostics when the connection state has changed.
     *
     * @param link the current link.
     * @param state the state when state is changed.
     */
    fun onConnectionStateChanged(link: Link, state: ConnectionState)

    /**
     * Publish diagnostics when the connection has an error.
     *
     * @param link the current link.
     * @param reason the error while using the link.
     */
    fun onConnectionError(link: Link, reason: BluetoothStatus)
}
