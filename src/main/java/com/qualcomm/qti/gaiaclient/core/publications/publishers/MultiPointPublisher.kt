package com.qualcomm.qti.gaiaclient.core.publications.publishers

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * The [MultiPointPublisher] publishes every commands and events about the multi points.
 */
class MultiPointPublisher : Publisher<MultiPointSubscriber>() {

    /**
     * @see [Publisher.getSubscription]
     */
    override val subscription: Subscription
        get() = Subscription.MULTI_POINT

    /**
     * Publish a response of a MULTI_POINT_GET_LINK_HISTORY gaia command.
     *
     * @param payload the payload of a MULTI_POINT_GET_LINK_HISTORY gaia packet.
     */
    fun publishGetLinkHistoryResponse(payload: ByteArray) {
        // The log entry is written before any subscriber is called, so it appears even if no
        // subscriber is registered.
        Logger.log(LOG_METHODS, TAG, "publishGetLinkHistoryResponse", "")

        // Every subscriber gets the same payload array, so a subscriber that modifies it changes
        // what later subscribers receive.
        this.forEachSubscriber {
            it.onGetLinkHistoryResponse(payload)
        }
    }

    /**
     * Publish a response of a MULTI_POINT_GET_HOST_NAME gaia command.
     *
     * @param payload the payload of a MULTI_POINT_GET_HOST_NAME gaia packet.
     */
    fun publishGetHostNameResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetHostNameResponse", "")

        // Only onGetHostNameResponse is called here; the getHostNameCB property that
        // MultiPointSubscriber also declares is never called by this publisher.
        this.forEachSubscriber {
            it.onGetHostNameResponse(payload)
        }
    }

    /**
     * Publish a response of a MULTI_POINT_PAIRING gaia command.
     *
     * @param payload the payload of a MULTI_POINT_PAIRING gaia packet.
     */
    fun publishPairingResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishPairingResponse", "")

        this.forEachSubscriber {
            it.onPairingResponse(payload)
        }
    }

    /**
     * Publish a response of a MULTI_POINT_CONNECT gaia command.
     *
     * @param payload the payload of a MULTI_POINT_CONNECT gaia packet.
     */
    fun publishConnectResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishConnectResponse", "")

        // The payload is passed on exactly as received, with no check on its length or content;
        // parsing is left to each subscriber.
        this.forEachSubscriber {
            it.onConnectResponse(payload)
        }
    }

    /**
     * Publish a response of a multi point disconnect gaia command.
     *
     * @param payload the payload of a multi point disconnect gaia packet.
     */
    fun publishDisconnectResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishDisconnectResponse", "")

        // With no subscribers registered, this loop does nothing and the response is dropped.
        this.forEachSubscriber {
            it.onDisconnectResponse(payload)
        }
    }

    /**
     * Publish a response of a MULTI_POINT_DELETE_HISTORY gaia command.
     *
     * @param payload the payload of a MULTI_POINT_DELETE_HISTORY gaia packet.
     */
    fun publishDeleteHistoryResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishDeleteHistoryResponse", "")

        this.forEachSubscriber {
            it.onDeleteHistoryResponse(payload)
        }
    }

    /**
     * Publish a response of a MULTI_POINT_CANCEL_PAIRING gaia command.
     *
     * @param payload the payload of a MULTI_POINT_CANCEL_PAIRING gaia packet.
     */
    fun publishCancelPairingResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishCancelPairingResponse", "")

        this.forEachSubscriber {
            it.onCancelPairingResponse(payload)
        }
    }

    /**
     * Publish a event of a MULTI_POINT_LINK_HISTORY_CHANGED gaia packet.
     *
     * @param payload the payload of a MULTI_POINT_LINK_HISTORY_CHANGED gaia packet.
     */
    fun publishLinkHistoryChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishLinkHistoryChanged", "")

        // Unlike the methods above, this forwards an event the device sends on its own, not a
        // reply to a command.
        this.forEachSubscriber {
            it.onLinkHistoryChanged(payload)
        }
    }

    /**
     * Publish a event of a MULTI_POINT_PAIRING_STATUS_CHANGED gaia packet.
     *
     * @param payload the payload of a MULTI_POINT_PAIRING_STATUS_CHANGED gaia packet.
     */
    fun publishPairingStatusChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishPairingStatusChanged", "")

        // This is an event too, so subscribers may get it with no pending MULTI_POINT_PAIRING
        // command.
        this.forEachSubscriber {
            it.onPairingStatusChanged(payload)
        }
    }

    /**
     * LOG_METHODS is a compile-time constant set to false, so every Logger.log call in this class
     * is switched off until it is set to true.
     */
    companion object {
        const val TAG = "MultiPointPublisher"
        const val LOG_METHODS = false
    }
}
