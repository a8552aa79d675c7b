/*
 * Relays raw response and notification payloads, unparsed, to GetInfoSubscriber callbacks. Each
 * publish method first logs through Logger, then hands forEachSubscriber, inherited from
 * Publisher, a lambda that calls the one subscriber method matching its own name, passing the
 * payload through unchanged. Which subscribers receive the call is left to the Publisher base,
 * keyed by the subscription property. The class keeps no state of its own beyond companion
 * constants, so the publish methods can be called in any order and any number of times.
 */
package com.qualcomm.qti.gaiaclient.core.publications.publishers

import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Internal, so only code in this module can publish; the type argument limits the
 * forEachSubscriber lambdas to GetInfoSubscriber callbacks.
 */
internal class GetInfoPublisher : Publisher<GetInfoSubscriber>() {

    companion object {
        /**
         * Log tag passed to every Logger.log call in this class.
         */
        const val TAG: String = "GetInfoPublisher"
        /**
         * Passed as the first argument of every Logger.log call here; the other arguments,
         * including any hex conversion of the payload, are still evaluated before Logger.log is
         * entered, whatever this holds.
         */
        const val LOG_METHODS = false
    }

    /**
     * Identifies this publisher as Subscription.GET_INFO, the Core.GET_INFO value exposed through
     * the Subscription companion.
     */
    override val subscription = Subscription.GET_INFO

    /**
     * The lambda captures the same ByteArray object, so every subscriber sees one shared instance;
     * a subscriber that changes its contents changes what later subscribers receive. No length
     * check is made, so an empty array is forwarded as is.
     */
    fun publishGetSkuIdResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetSkuIdResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetSkuIdResponse(payload) }
    }

    /**
     * Logging runs before dispatch, so the log line for a payload is written before any subscriber
     * callback is started from here.
     */
    fun publishGetA2DPInformationResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetA2DPInformationResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetA2DPInformationResponse(payload) }
    }

    /**
     * ANC mode, ANC level and adaptive ANC status each have their own method and callback; they
     * share no state here, so one arriving does not affect the others.
     */
    fun publishGetANCModeStatusResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetANCModeStatusResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetANCModeStatusResponse(payload) }
    }

    fun publishGetANCLevelStatusResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetANCLevelStatusResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetANCLevelStatusResponse(payload) }
    }

    fun publishGetAdaptiveANCStatusResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetAdaptiveANCStatusResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetAdaptiveANCStatusResponse(payload) }
    }

    fun publishGetChargingStatusResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetChargingStatusResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetChargingStatusResponse(payload) }
    }

    fun publishGetConnectionStatusResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetConnectionStatusResponse", "payload: "
                    + HexUtils.toHexString(payload)
        )
        this.forEachSubscriber { subscriber -> subscriber.onGetConnectionStatusResponse(payload) }
    }

    /**
     * Unlike the methods above, the log message is the bare hex string without a "payload: "
     * label.
     */
    fun publishGetDeviceInfoResponse(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGetDeviceInfoResponse",
            HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGetDeviceInfoResponse(payload) }
    }

    /**
     * From here on, many methods log only a label with an empty message, so turning on LOG_METHODS
     * shows that the call happened but not the bytes.
     */
    fun publishGetLedEffectStatusResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetEffectStatusResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetLedEffectStatusResponse(payload) }
    }

    fun publishGetAudioProfileInfoResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetAudioProfileInfoResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetAudioProfileInfoResponse(payload) }
    }

    fun publishGetEQProfileInfoResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetEQProfileInfoResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetEQProfileInfoResponse(payload) }
    }

    fun publishGetEQStatusResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetEQStatusResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetEQStatusResponse(payload) }
    }

    fun publishGetEQSwitchStatusResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetEQSwitchStatusResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetEQSwitchStatusResponse(payload) }
    }

    fun publishGetGamingModeStatusResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetGamingModeStatusResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetGamingModeStatusResponse(payload) }
    }

    fun publishGetLEDSwitchResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetLEDSwitchResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetLedSwitchResponse(payload) }
    }

    fun publishGetPowerInfoResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetPowerInfoResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetPowerInfoResponse(payload) }
    }

    fun publishGetProximityStatusResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetProximityStatusResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetProximityStatusResponse(payload) }
    }

    fun publishGetVoicePromptLanguageResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetVoicePromptLanguageResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetVoicePromptLanguageResponse(payload) }
    }

    fun publishGetAutoVolumeControlResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetAutoVolumeControlResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetAutoVolumeControlResponse(payload) }
    }

    fun publishGetPhantomBassResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetPhantomBassResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetPhantomBassResponse(payload) }
    }

    fun publishGetDiracResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetDiracResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetDiracResponse(payload) }
    }

    fun publishGetGestureInfoResponse(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishGetGestureInfoResponse", "")

        this.forEachSubscriber { subscriber -> subscriber.onGetGestureInfoResponse(payload) }
    }

    /**
     * The Changed methods dispatch exactly like the Response ones; nothing in this class tells a
     * notification apart from a response.
     */
    fun publishBatteryLevelChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishBatteryLevelChanged", "")

        this.forEachSubscriber { subscriber -> subscriber.onBatteryLevelChanged(payload) }
    }

    fun publishLedSwitchChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishLedSwitchChanged", "")

        this.forEachSubscriber { subscriber -> subscriber.onLedSwitchChanged(payload) }
    }

    fun publishChargingStatusChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishChargingStatusChanged", "")

        this.forEachSubscriber { subscriber -> subscriber.onChargingStatusChanged(payload) }
    }

    /**
     * Back to logging the payload in hex, in the same "payload: " form as the first group.
     */
    fun publishGamingModeChanged(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishGamingModeChanged", "payload: "
                    + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onGamingModeChanged(payload) }
    }

    fun publishConnectionStatusChanged(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishConnectionStatusChanged",
            "payload: " + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onConnectionStatusChanged(payload) }
    }

    /**
     * The only method carrying an Int rather than a ByteArray; the value is interpolated into the
     * log text as a decimal string and passed to subscribers unchanged.
     */
    fun publishDeviceStatusCodeChanged(command: Int) {
        Logger.log(
            LOG_METHODS, TAG, "publishDeviceStatusCodeChanged",
            "statusCode: $command"
        )

        this.forEachSubscriber { subscriber -> subscriber.onDeviceStatusCodeChanged(command) }
    }

    /**
     * The payload is logged in hex before being forwarded to onTouchTrigger.
     */
    fun publishTouchTrigger(payload: ByteArray) {
        Logger.log(
            LOG_METHODS, TAG, "publishTouchOneTime",
            "payload: " + HexUtils.toHexString(payload)
        )

        this.forEachSubscriber { subscriber -> subscriber.onTouchTrigger(payload) }
    }

    /**
     * The payload is not logged in hex here, only forwarded.
     */
    fun publishANCModeStatusChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishANCModeStatusChanged", "$")

        this.forEachSubscriber { subscriber -> subscriber.onANCModeStatusChanged(payload) }
    }

    /**
     * Forwards to onVoicePromptLanguageChanged, whose name spells out what this method
     * abbreviates, so searching subscribers for VPLanguage will not find the callback.
     */
    fun publishVPLanguageChanged(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "publishVPLanguageChanged", "")

        this.forEachSubscriber { subscriber -> subscriber.onVoicePromptLanguageChanged(payload) }
    }
}
