/*
 * Delivers link state changes and connection errors to subscribers of CONNECTION; each publish
 * call returns at once and the subscribers are called later, on the thread each one chose.
 */
package com.qualcomm.qti.gaiaclient.core.publications.publishers

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Link
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.ConnectionSubscriber

internal class ConnectionPublisher : Publisher<ConnectionSubscriber>() {

    /**
     * The manager attaches only subscribers whose subscription is CONNECTION.
     */
    override val subscription = Subscription.CONNECTION

    fun publishConnectionState(link: Link, state: ConnectionState) {
        this.forEachSubscriber { subscriber -> subscriber.onConnectionStateChanged(link, state) }
    }

    fun publishConnectionError(link: Link, reason: BluetoothStatus) {
        this.forEachSubscriber { subscriber -> subscriber.onConnectionError(link, reason) }
    }
}
