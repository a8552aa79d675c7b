package com.qualcomm.qti.gaiaclient.core.publications.subscribers

import com.qualcomm.qti.gaiaclient.core.publications.core.ExecutionType
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription

/**
 * The [SetInfoSubscriber] listens to every response about a set command.
 */
abstract class SetInfoSubscriber : Subscriber {

    /**
     * @see [Subscriber.getExecutionType]
     */
    override fun getExecutionType(): ExecutionType = super.getExecutionType()

    /**
     * @see [Subscriber.getSubscription]
     */
    override fun getSubscription(): Subscription = Subscription.SET_INFO

    /**
     * Callback which is published when a SET_AUDIO_PROFILE gaia command is executed.
     *
     * @param payload the payload of the SET_AUDIO_PROFILE gaia command.
     */
    open fun onSetAudioProfileResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a SET_EQ_PROFILE gaia command is executed.
     *
     * @param payload the payload of the SET_EQ_PROFILE gaia command.
     */
    open fun onSetEqProfileResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a SET_LED_SWITCH gaia command is executed.
     *
     * @param payload the payload of the SET_LED_SWITCH gaia command.
     */
    open fun onSetLedSwitchResponse(payload: ByteArray) {}

    /**
     * Published when the status code changed.
     * @param command the status code.
     */
    open fun onDeviceStatusCodeChanged(command: Int) {}
}
