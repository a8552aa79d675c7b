/*
 * Communication lifecycle callbacks, plus an int key for each data arrival.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.communication

interface ReceivingListener {
    fun onCommunicationReady()

    fun onCommunicationEnded()

    fun onCommunicationFailed(reason: CommunicationError)

    fun onDataReceived(key: Int)
}
