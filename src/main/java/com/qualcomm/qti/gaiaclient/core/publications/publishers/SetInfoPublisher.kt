package com.qualcomm.qti.gaiaclient.core.publications.publishers

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.SetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * The [SetInfoPublisher] publishes every response about a set command.
 */
class SetInfoPublisher : Publisher<SetInfoSubscriber>() {

    /**
     * @see [Publisher.getSubscription]
     */
    override val subscription: Subscription
        get() = Subscription.SET_INFO

    /**
     * Publish a response of a SET_AUDIO_PROFILE gaia command.
     *
     * @param payload the payload of a SET_AUDIO_PROFILE gaia packet.
     */
    fun publishSetAudioProfileResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishSetAudioProfileResponse", "")

        // SetInfoSubscriber gives every callback an empty default body, so subscribers that do not
        // override it simply ignore this response.
        this.forEachSubscriber {
            it.onSetAudioProfileResponse(payload)
        }
    }

    /**
     * Publish a response of a SET_EQ_PROFILE gaia command.
     *
     * @param payload the payload of a SET_EQ_PROFILE gaia packet.
     */
    fun publishSetEqProfileResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishSetEqProfileResponse", "")

        this.forEachSubscriber {
            it.onSetEqProfileResponse(payload)
        }
    }

    /**
     * Publish a response of a SET_LED_SWITCH gaia command.
     *
     * @param payload the payload of a SET_LED_SWITCH gaia packet.
     */
    fun publishSetLedSwitchResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishSetLedSwitchResponse", "")

        this.forEachSubscriber {
            it.onSetLedSwitchResponse(payload)
        }
    }

    /**
     * Publish a event when the status code is changed.
     *
     * @param command the status code.
     */
    fun publishDeviceStatusCodeChanged(command: Int) {
        // The status code is an Int, not a raw payload, so it is logged in full when logging is
        // on.
        Logger.log(LOG_METHODS, TAG, "publishDeviceStatusCodeChanged", "statusCode: $command")

        // SetInfoSubscriber and GetInfoSubscriber each declare their own
        // onDeviceStatusCodeChanged, and this publisher reaches only SetInfoSubscriber instances.
        this.forEachSubscriber {
            it.onDeviceStatusCodeChanged(command)
        }
    }

    /**
     * LOG_METHODS is false, so none of the publish calls below write to the log.
     */
    companion object {
        const val TAG = "SetInfoPublisher"
        const val LOG_METHODS = false
    }
}
