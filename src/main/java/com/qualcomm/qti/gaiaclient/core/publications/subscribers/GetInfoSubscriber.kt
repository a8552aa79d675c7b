package com.qualcomm.qti.gaiaclient.core.publications.subscribers

import com.qualcomm.qti.gaiaclient.core.publications.core.ExecutionType
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscriber
import com.qualcomm.qti.gaiaclient.core.publications.core.Subscription

/**
 * The [GetInfoSubscriber] listens to every response about a get command.
 */
abstract class GetInfoSubscriber : Subscriber {

    /**
     * @see [Subscriber.getExecutionType]
     */
    override fun getExecutionType(): ExecutionType = super.getExecutionType()

    /**
     * @see [Subscriber.getSubscription]
     */
    override fun getSubscription(): Subscription = Subscription.GET_INFO

    /**
     * Callback which is published when a GET_CONNECTION_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_CONNECTION_STATUS gaia command.
     */
    open fun onGetConnectionStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when the auto volume control gaia command is executed.
     *
     * @param payload the payload of the auto volume control gaia command.
     */
    open fun onGetAutoVolumeControlResponse(payload: ByteArray) {}

    /**
     * Callback which is published when the device info gaia command is executed.
     *
     * @param payload the payload of the device info gaia command.
     */
    open fun onGetDeviceInfoResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_CHARGING_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_CHARGING_STATUS gaia command.
     */
    open fun onGetChargingStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_POWER_INFO gaia command is executed.
     *
     * @param payload the payload of the GET_POWER_INFO gaia command.
     */
    open fun onGetPowerInfoResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_SKU_ID gaia command is executed.
     *
     * @param payload the payload of the GET_SKU_ID gaia command.
     */
    open fun onGetSkuIdResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_ANC_MODE_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_ANC_MODE_STATUS gaia command.
     */
    open fun onGetANCModeStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_ANC_LEVEL_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_ANC_LEVEL_STATUS gaia command.
     */
    open fun onGetANCLevelStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_EQ_SWITCH_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_EQ_SWITCH_STATUS gaia command.
     */
    open fun onGetEQSwitchStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_EQ_PROFILE_INFO gaia command is executed.
     *
     * @param payload the payload of the GET_EQ_PROFILE_INFO gaia command.
     */
    open fun onGetEQProfileInfoResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_EQ_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_EQ_STATUS gaia command.
     */
    open fun onGetEQStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_DIRAC gaia command is executed.
     *
     * @param payload the payload of the GET_DIRAC gaia command.
     */
    open fun onGetDiracResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_PROXIMITY_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_PROXIMITY_STATUS gaia command.
     */
    open fun onGetProximityStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_GESTURE_INFO gaia command is executed.
     *
     * @param payload the payload of the GET_GESTURE_INFO gaia command.
     */
    open fun onGetGestureInfoResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_AUDIO_INFO gaia command is executed.
     *
     * @param payload the payload of the GET_AUDIO_INFO gaia command.
     */
    open fun onGetAudioProfileInfoResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_A2DP_INFORMATION gaia command is executed.
     *
     * @param payload the payload of the GET_A2DP_INFORMATION gaia command.
     */
    open fun onGetA2DPInformationResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_ADAPTIVE_ANC_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_ADAPTIVE_ANC_STATUS gaia command.
     */
    open fun onGetAdaptiveANCStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_PHANTOM_BASS_SUPPORT gaia command is executed.
     *
     * @param payload the payload of the GET_PHANTOM_BASS_SUPPORT gaia command.
     */
    open fun onGetPhantomBassResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_LED_EFFECT_STATUS gaia command is executed.
     *
     * @param payload the payload of the GET_LED_EFFECT_STATUS gaia command.
     */
    open fun onGetLedEffectStatusResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_LED_SWITCH gaia command is executed.
     *
     * @param payload the payload of the GET_LED_SWITCH gaia command.
     */
    open fun onGetLedSwitchResponse(payload: ByteArray) {}

    /**
     * Callback which is published when a GET_VOICE_PROMPT_LANGUAGE gaia command is executed.
     *
     * @param payload the payload of the GET_VOICE_PROMPT_LANGUAGE gaia command.
     */
    open fun onGetVoicePromptLanguageResponse(payload: ByteArray) {}

    /**
     * Callback which is published when the gaming mode status gaia command is executed.
     *
     * @param payload the payload of the gaming mode status gaia command.
     */
    open fun onGetGamingModeStatusResponse(payload: ByteArray) {}

    /**
     * Published when the status code changed.
     * @param command the status code.
     */
    open fun onDeviceStatusCodeChanged(command: Int) {}

    /**
     * Published when the connection status changed.
     * @param payload the payload of the command.
     */
    open fun onConnectionStatusChanged(payload: ByteArray) {}

    /**
     * Published when the battery changed.
     * @param payload the payload of the command.
     */
    open fun onBatteryLevelChanged(payload: ByteArray) {}

    /**
     * Published when the charger changed.
     * @param payload the payload of the command.
     */
    open fun onChargingStatusChanged(payload: ByteArray) {}

    /**
     * Published when the ANC mode changed.
     * @param payload the payload of the command.
     */
    open fun onANCModeStatusChanged(payload: ByteArray) {}

    /**
     * Published when the touch is detected.
     * @param payload the payload of the command.
     */
    open fun onTouchTrigger(payload: ByteArray) {}

    /**
     * Published when the gaming mode changed.
     * @param payload the payload of the command.
     */
    open fun onGamingModeChanged(payload: ByteArray) {}

    /**
     * Published when the vp lang changed
     * @param payload the payload of the command
     */
    open fun onVoicePromptLanguageChanged(payload: ByteArray) {}

    /**
     * Published when the led switch changed
     * @param payload the payload of the command
     */
    open fun onLedSwitchChanged(payload: ByteArray) {}
}
