/*
 * Requests device state over the GET_INFO_V2 feature and forwards each reply to subscribers. A
 * public getter sends a command code from COMMANDS, with an optional payload, through the
 * inherited sendPacket. The device's reply arrives later in onResponse, which chooses a publish
 * call on GetInfoPublisher or MultiPointPublisher by the reply's command code. onStarted must run
 * first, because it registers both publishers and the timeout listener that onStopped later
 * removes. A failed request publishes its command code as a device status code.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.AsusPluginV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacketV2
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.PacketTimeOutManager
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.publications.publishers.GetInfoPublisher
import com.qualcomm.qti.gaiaclient.core.publications.publishers.MultiPointPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * GetPlugin: a plugin used to get information such as link, pairing, power, battery, etc
 *
 * @see [AsusPluginV2]
 * @see [GetInfoPublisher]
 * @see [MultiPointPublisher]
 */
class GetPlugin(sender: GaiaSender) :
    AsusPluginV2(QTILFeature.GET_INFO_V2.value, sender) {

    /** Object containing the commands used by the plugin. */
    object COMMANDS {
        /**
         * Command codes used both for outgoing requests and for matching incoming replies in
         * onResponse, so changing a value here changes both directions at once.
         */
        const val GET_DEVICE_INFO = 0x00
        const val GET_CONNECTION_STATUS = 0x01
        const val GET_BT_LINK_KEY = 0x03
        const val GET_A2DP_INFO = 0x05
        const val GET_VOICE_PROMPT_LANGUAGE = 0x20
        const val GET_ANC_MODE_ON_OFF = 0x28
        const val GET_EQ_ON_OFF = 0x24
        const val GET_EQ_PROFILE_INFO = 0x25
        const val GET_AUDIO_PROFILE_INFO = 0x2E
        const val GET_PHANTOM_BASS_ON_OFF = 0x27
        const val GET_AUTO_VOL_CONTROL_ON_OFF = 0x26
        const val GET_LED_ON_OFF = 0x30
        const val GET_GAMING_MODE_ON_OFF = 0x40
        const val GET_DEMO_MODE_ON_OFF = 0x41
        const val GET_OPERATION_STATUS = 0x43
        const val GET_GESTURE_INFO = 0x42
        const val GET_EFFECT_INFO = 0x31
        const val GET_POWER_SAVING = 0x10
        const val GET_CHARGING_STATUS = 0x11
        const val GET_BATTERY_LEVEL = 0x12
        const val GET_POWER_SAVING_STATUS = 0x13
        const val GET_LINK_HISTORY = 0x70
        const val GET_PAIRING_STATUS = 0x72
        const val GET_HOST_NAME = 0x71
        const val GET_SW_MODE_STATUS = 0x33
        const val GET_ADAPTIVE_ANC = 0x1111
        const val GET_ANC_LEVEL = 0x1112
    }

    companion object {
        /**
         * Logging switches passed as the first argument of every Logger call in this class. Only
         * LOG_RESPONSES is on, and LOG_METHODS gates both the getter traces and the onFailed error
         * line.
         */
        const val TAG = "GetPlugin"
        const val LOG_RESPONSES = true
        const val LOG_NOTIFICATIONS = false
        const val LOG_COMMANDS = false
        const val LOG_METHODS = false
    }

    /**
     * Mark: Publisher
     */
    private val getInfoPublisher = GetInfoPublisher()
    /**
     * Publishers are created per plugin instance and reach subscribers only after onStarted
     * registers them with the publication manager.
     */
    private val multiPointPublisher = MultiPointPublisher()

    /**
     * Mark: Override methods
     */
    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // Stores onTimeOut under this feature's value, so timeouts of GET_INFO_V2 packets reach
        // this plugin; onStopped removes the entry by the same key.
        PacketTimeOutManager.listeners[QTILFeature.GET_INFO_V2.value] = ::onTimeOut
        /**
         * Mark: Observer
         */
        GaiaClientService.publicationManager?.register(getInfoPublisher)
        // Because of the safe call, a null publication manager means neither publisher is
        // registered, and no error is raised.
        GaiaClientService.publicationManager?.register(multiPointPublisher)
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        // Undoes onStarted in the same order: the timeout listener first, then both publishers.
        PacketTimeOutManager.listeners.remove(QTILFeature.GET_INFO_V2.value)
        /**
         * Mark: Observer
         */
        GaiaClientService.publicationManager?.unregister(getInfoPublisher)
        GaiaClientService.publicationManager?.unregister(multiPointPublisher)
    }

    override fun onResponse(
        response: AsusPacketV2,
        sent: AsusPacketV2?
    ) {
        Logger.log(
            LOG_RESPONSES, TAG, "onResponse", "Feature: ${HexUtils.toHexString(response.feature)}, Command: ${HexUtils.toHexString(response.command)}, Payload: ${HexUtils.toHexString(response.payload)}, Packet: ${HexUtils.toHexString(response.bytes)}, Sent: ${sent?.bytes?.let { HexUtils.toHexString(it) }}"
        )
        // Dispatch uses the reply's command code alone; the sent packet is only logged. The when
        // has no else branch, so replies for GET_BT_LINK_KEY, GET_PAIRING_STATUS,
        // GET_SW_MODE_STATUS, GET_OPERATION_STATUS and other unlisted codes are logged and then
        // dropped.
        when (response.command) {
            COMMANDS.GET_DEVICE_INFO -> getInfoPublisher.publishGetDeviceInfoResponse(response.payload)
            COMMANDS.GET_CONNECTION_STATUS -> getInfoPublisher.publishGetConnectionStatusResponse(response.payload)
            COMMANDS.GET_A2DP_INFO -> getInfoPublisher.publishGetA2DPInformationResponse(response.payload)
            COMMANDS.GET_ANC_MODE_ON_OFF -> getInfoPublisher.publishGetANCModeStatusResponse(response.payload)
            COMMANDS.GET_PHANTOM_BASS_ON_OFF -> getInfoPublisher.publishGetPhantomBassResponse(response.payload)
            COMMANDS.GET_EQ_ON_OFF -> getInfoPublisher.publishGetEQSwitchStatusResponse(response.payload)
            COMMANDS.GET_EQ_PROFILE_INFO -> getInfoPublisher.publishGetEQProfileInfoResponse(response.payload)
            COMMANDS.GET_AUDIO_PROFILE_INFO -> getInfoPublisher.publishGetAudioProfileInfoResponse(response.payload)
            COMMANDS.GET_LED_ON_OFF -> getInfoPublisher.publishGetLEDSwitchResponse(response.payload)
            COMMANDS.GET_GESTURE_INFO -> getInfoPublisher.publishGetGestureInfoResponse(response.payload)
            COMMANDS.GET_EFFECT_INFO -> getInfoPublisher.publishGetLedEffectStatusResponse(response.payload)
            COMMANDS.GET_POWER_SAVING -> getInfoPublisher.publishGetPowerInfoResponse(response.payload)
            COMMANDS.GET_CHARGING_STATUS -> getInfoPublisher.publishGetChargingStatusResponse(response.payload)
            // A polled battery reading goes through the same publish call that NotificationPlugin
            // uses for pushed battery changes, so subscribers see both as one event type.
            COMMANDS.GET_BATTERY_LEVEL -> getInfoPublisher.publishBatteryLevelChanged(response.payload)
            // Link-history and host-name replies go to the multipoint publisher; every other
            // handled reply goes to the info publisher.
            COMMANDS.GET_LINK_HISTORY -> multiPointPublisher.publishGetLinkHistoryResponse(response.payload)
            COMMANDS.GET_HOST_NAME -> multiPointPublisher.publishGetHostNameResponse(response.payload)
            COMMANDS.GET_VOICE_PROMPT_LANGUAGE -> getInfoPublisher.publishGetVoicePromptLanguageResponse(response.payload)
            COMMANDS.GET_AUTO_VOL_CONTROL_ON_OFF -> getInfoPublisher.publishGetAutoVolumeControlResponse(response.payload)
        }
    }

    /**
     * Publishes the failed packet's command code before the cast below, so subscribers are told of
     * the failure even if the packet is not an AsusPacketV2 and the cast throws
     * ClassCastException.
     */
    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // Mark: Observer
        getInfoPublisher.publishDeviceStatusCodeChanged(packet.command)

        val asusPacketV2 = packet as AsusPacketV2
        Logger.logE(LOG_METHODS, TAG, "onFailed", "Feature: ${HexUtils.toHexString(asusPacketV2.feature)}, Command: ${HexUtils.toHexString(asusPacketV2.command)}, Payload: ${HexUtils.toHexString(asusPacketV2.payload)}, Reason: $reason, Sent: ${HexUtils.toHexString(asusPacketV2.bytes)}")
    }


     /** Mark: Method */

    /** Method for each command. */
    fun getA2DPInformation() {
        Logger.log(LOG_METHODS, TAG, "getA2DPInformation")

        // Getters without arguments use the single-argument sendPacket, and getters that take
        // bytes send them as the request payload. No getter returns data: each reply comes back
        // asynchronously through onResponse.
        sendPacket(COMMANDS.GET_A2DP_INFO)
    }

    fun getANCModeOnOff() {
        // The log text differs from the method name, so traces of this call appear as
        // getANCModeStatus.
        Logger.log(LOG_METHODS, TAG, "getANCModeStatus")

        sendPacket(COMMANDS.GET_ANC_MODE_ON_OFF)
    }

    // Only logs; no request is sent for the ANC level.
    fun getANCLevelStatus() {
        Logger.log(LOG_METHODS, TAG, "getANCLevelStatus")
    }

    // Only logs; no request is sent for the adaptive ANC status.
    fun getAdaptiveANCStatus() {
        Logger.log(LOG_METHODS, TAG, "getAdaptiveANCStatus")
    }

    fun getChargingStatus() {
        Logger.log(LOG_METHODS, TAG, "getChargingStatus")

        sendPacket(COMMANDS.GET_CHARGING_STATUS)
    }

    fun getBatteryLevel() {
        Logger.log(LOG_METHODS, TAG, "getBatteryLevel")

        sendPacket(COMMANDS.GET_BATTERY_LEVEL)
    }

    fun getConnectionStatus() {
        Logger.log(LOG_METHODS, TAG, "getConnectionStatus")

        sendPacket(COMMANDS.GET_CONNECTION_STATUS)
    }

    fun getDeviceInfo() {
        Logger.log(LOG_METHODS, TAG, "getDeviceInfo")

        sendPacket(COMMANDS.GET_DEVICE_INFO)
    }

    fun getLedEffectStatus(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getLedEffectStatus")

        // The caller's bytes go out as the request payload, and this class neither checks their
        // length nor reads them. The reply is published by publishGetLedEffectStatusResponse.
        sendPacket(COMMANDS.GET_EFFECT_INFO, payload)
    }

    fun getAudioProfileInfo(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getAudioProfileInfo")

        // The reply to this request is routed through the GET_AUDIO_PROFILE_INFO branch of
        // onResponse.
        sendPacket(COMMANDS.GET_AUDIO_PROFILE_INFO, payload)
    }

    fun getEqProfileInfo(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getEqProfileInfo")

        sendPacket(COMMANDS.GET_EQ_PROFILE_INFO, payload)
    }

    fun getEQSwitchStatus(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getEQSwitchStatus")

        sendPacket(COMMANDS.GET_EQ_ON_OFF, payload)
    }

    fun getPhantomBass(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getPhantomBass")

        sendPacket(COMMANDS.GET_PHANTOM_BASS_ON_OFF, payload)
    }

    fun getLEDSwitch() {
        Logger.log(LOG_METHODS, TAG, "getLEDSwitch")

        sendPacket(COMMANDS.GET_LED_ON_OFF)
    }

    fun getPowerInfo() {
        Logger.log(LOG_METHODS, TAG, "getPowerInfo")

        sendPacket(COMMANDS.GET_POWER_SAVING)
    }

    fun getLinkHistory() {
        Logger.log(LOG_METHODS, TAG, "getLinkHistory")

        // The reply is handled by MultiPointPublisher, not by the info publisher.
        sendPacket(COMMANDS.GET_LINK_HISTORY)
    }

    fun getHostName(address: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getHostName")

        // The address bytes form the whole payload, and the reply is published by
        // MultiPointPublisher.publishGetHostNameResponse.
        sendPacket(COMMANDS.GET_HOST_NAME, address)
    }

    fun getVoicePromptLanguage() {
        Logger.log(LOG_METHODS, TAG, "getVoicePromptLanguage")

        sendPacket(COMMANDS.GET_VOICE_PROMPT_LANGUAGE)
    }

    fun getAutoVolumeControlRequest() {
        // The log text is getAutoVolumeControl, not the method name.
        Logger.log(LOG_METHODS, TAG, "getAutoVolumeControl")

        sendPacket(COMMANDS.GET_AUTO_VOL_CONTROL_ON_OFF)
    }

    fun getGestureStatus(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "getGestureStatus")

        // The payload is sent as given, and the reply reaches publishGetGestureInfoResponse via
        // the GET_GESTURE_INFO branch.
        sendPacket(COMMANDS.GET_GESTURE_INFO, payload)
    }
}
