package com.qualcomm.qti.gaiaclient.core.publications.subscribers

import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription

/**
 * The [MultiPointSubscriber] listens to every response about a multipoint command.
 */
interface MultiPointSubscriber : Subscriber {

    /**
     * @see [Subscriber.getSubscription]
     */
    override fun getSubscription(): Subscription = Subscription.MULTI_POINT

    /**
     * Callback which is published when a MULTI_POINT_GET_LINK_HISTORY gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_GET_LINK_HISTORY gaia command.
     */
    fun onGetLinkHistoryResponse(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_GET_HOST_NAME gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_GET_HOST_NAME gaia command.
     */
    fun onGetHostNameResponse(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_PAIRING gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_PAIRING gaia command.
     */
    fun onPairingResponse(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_CONNECT gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_CONNECT gaia command.
     */
    fun onConnectResponse(payload: ByteArray)

    /**
     * Callback which is published when a multi point disconnect gaia command is executed.
     *
     * @param payload the payload of the multi point disconnect gaia command.
     */
    fun onDisconnectResponse(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_DELETE_HISTORY gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_DELETE_HISTORY gaia command.
     */
    fun onDeleteHistoryResponse(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_CANCEL_PAIRING gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_CANCEL_PAIRING gaia command.
     */
    fun onCancelPairingResponse(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_LINK_HISTORY_CHANGED gaia packet is received.
     *
     * @param payload the payload of the MULTI_POINT_LINK_HISTORY_CHANGED gaia packet.
     */
    fun onLinkHistoryChanged(payload: ByteArray)

    /**
     * Callback which is published when a MULTI_POINT_PAIRING_STATUS_CHANGED gaia command is executed.
     *
     * @param payload the payload of the MULTI_POINT_PAIRING_STATUS_CHANGED gaia command.
     */
    fun onPairingStatusChanged(payload: ByteArray)

    /**
     * Callback which will send the current host name.
     */
    var getHostNameCB: ((ByteArray) -> Unit)?
}
