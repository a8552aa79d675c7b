package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.PacketTimeOutManager
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.publications.publishers.GetInfoPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Every get command sends a bare command code with no payload, and its answer arrives
 * asynchronously through onResponse and the publisher rather than as a return value.
 */
internal class GetInfoPlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.GET_INFO_V1, sender) {

    /**
     * These flags gate logging per category, and only responses are logged by default.
     */
    companion object{
        const val TAG = "GetInfoPlugin"

        const val LOG_METHODS = false
        const val LOG_COMMANDS = false
        const val LOG_NOTIFICATIONS = false
        const val LOG_RESPONSES = true
    }

    private val getInfoPublisher = GetInfoPublisher()

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // Register to be notified after a timeOut to get informed when a specific feature packet has expired
        PacketTimeOutManager.listeners.put(QTILFeature.GET_INFO_V1.value, ::onTimeOut)

        // Register Publications
        GaiaClientService.publicationManager?.register(getInfoPublisher)
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        // Unregister to be notified after a timeOut to get informed when a specific feature packet has expired
        PacketTimeOutManager.listeners.remove(QTILFeature.GET_INFO_V1.value)

        // Unregister Publications
        GaiaClientService.publicationManager?.unregister(getInfoPublisher)
    }

    /**
     * Called when a notification packet has been received from the device.
     * @param packet the notification received.
     */
    override fun onNotification(packet: NotificationPacket){
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification", "Feature: ${HexUtils.toHexString(packet.feature)}, Command: ${HexUtils.toHexString(packet.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Packet: ${HexUtils.toHexString(packet.bytes)}")

        // Codes missing from this when, such as ANC_MODE_STATUS_CHANGED, are dropped silently
        // after logging, so a new notification needs both a constant and a branch here.
        when(packet.command){
            NOTIFICATIONS.CONNECTION_STATUS_CHANGED -> getInfoPublisher.publishConnectionStatusChanged(packet.payload)
            NOTIFICATIONS.CHARGING_STATUS_CHANGED -> getInfoPublisher.publishChargingStatusChanged(packet.payload)
            NOTIFICATIONS.BATTERY_LEVEL_CHANGED -> getInfoPublisher.publishBatteryLevelChanged(packet.payload)
            NOTIFICATIONS.GAMING_MODE_CHANGED -> getInfoPublisher.publishGamingModeChanged(packet.payload)
            // A language change notification goes through the same publisher call as the
            // GET_VOICE_PROMPT_LANGUAGE response, so subscribers cannot tell a pushed change from
            // a requested reply.
            NOTIFICATIONS.VP_LANGUAGE_CHANGED -> getInfoPublisher.publishGetVoicePromptLanguageResponse(packet.payload)
        }
    }

    /**
     * Called when a response packet has been received from the device.
     * @param response the response received.
     * @param sent the packet that has been sent.
     */
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?){
        Logger.log(LOG_RESPONSES, TAG, "onResponse", "Feature: ${HexUtils.toHexString(response.feature)}, Command: ${HexUtils.toHexString(response.command)}, Payload: ${HexUtils.toHexString(response.payload)}, Packet: ${HexUtils.toHexString(response.bytes)}")

        // Responses are matched only by command code, so the sent packet is ignored;
        // REGISTER_NOTIFICATION and UNREGISTER_NOTIFICATION replies have no branch and publish
        // nothing.
        when(response.command){
            COMMANDS.GET_DEVICE_INFO -> getInfoPublisher.publishGetDeviceInfoResponse(response.payload)
            COMMANDS.GET_SKU_ID -> getInfoPublisher.publishGetSkuIdResponse(response.payload)
            COMMANDS.GET_A2DP_INFORMATION -> getInfoPublisher.publishGetA2DPInformationResponse(response.payload)
            COMMANDS.GET_CONNECTION_STATUS -> getInfoPublisher.publishGetConnectionStatusResponse(response.payload)
            COMMANDS.GET_CHARGING_STATUS -> getInfoPublisher.publishGetChargingStatusResponse(response.payload)
            COMMANDS.GET_POWER_INFO -> getInfoPublisher.publishGetPowerInfoResponse(response.payload)
            COMMANDS.GET_LED_SWITCH -> getInfoPublisher.publishGetLEDSwitchResponse(response.payload)
            COMMANDS.GET_EFFECT_STATUS -> getInfoPublisher.publishGetLedEffectStatusResponse(response.payload)
            COMMANDS.GET_DIRAC_STATUS -> getInfoPublisher.publishGetDiracResponse(response.payload)
            COMMANDS.GET_EQ_STATUS -> getInfoPublisher.publishGetEQStatusResponse(response.payload)
            COMMANDS.GET_GAMING_MODE_STATUS -> getInfoPublisher.publishGetGamingModeStatusResponse(response.payload)
            COMMANDS.GET_ANC_MODE_STATUS -> getInfoPublisher.publishGetANCModeStatusResponse(response.payload)
            COMMANDS.GET_ANC_LEVEL_STATUS -> getInfoPublisher.publishGetANCLevelStatusResponse(response.payload)
            COMMANDS.GET_VOICE_PROMPT_LANGUAGE -> getInfoPublisher.publishGetVoicePromptLanguageResponse(response.payload)
            COMMANDS.GET_PROXIMITY_STATUS -> getInfoPublisher.publishGetProximityStatusResponse(response.payload)
            COMMANDS.GET_ADAPTIVE_ANC_STATUS -> getInfoPublisher.publishGetAdaptiveANCStatusResponse(response.payload)
            COMMANDS.GET_GESTURE_INFO -> getInfoPublisher.publishGetGestureInfoResponse(response.payload)
        }
    }

    /**
     * Called when an error packet has been received from the device.
     * @param errorPacket the error received.
     * @param sent the packet that has been sent.
     */
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?){
        // Errors are only logged and nothing is published, so callers waiting on a get command get
        // no reply for it.
        Logger.logE(LOG_METHODS, TAG, "onError", "Feature: ${HexUtils.toHexString(errorPacket.feature)}," +
                " Command: ${HexUtils.toHexString(errorPacket.command)}, Payload: ${HexUtils.toHexString(errorPacket.payload)}, ErrorStatus: ${errorPacket.v3ErrorStatus}, " +
                "Sent: ${sent?.bytes?.let { HexUtils.toHexString(it) }}, Response: ${HexUtils.toHexString(errorPacket.bytes)}")
    }

    /**
     * Called when a packet has definitely failed.
     * @param packet the packet that failed.
     * @param reason the reason of the failure.
     */
    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // Only AsusPacket exposes feature, command and payload, so the cast is required; any other
        // GaiaPacket type throws ClassCastException here instead of being logged.
        packet as AsusPacket
        Logger.logE(LOG_METHODS, TAG, "onFailed", "Feature: ${HexUtils.toHexString(packet.feature)}, Command: ${HexUtils.toHexString(packet.command)}, Payload: ${HexUtils.toHexString(packet.payload)}, Reason: $reason, Sent: ${HexUtils.toHexString(packet.bytes)}")
        // A failed register or unregister is matched but ignored, so no publication reports it and
        // nothing is retried.
        when(packet.command){
            COMMANDS.REGISTER_NOTIFICATION -> {

            }
            COMMANDS.UNREGISTER_NOTIFICATION -> {

            }
        }
    }

    /** Commands **/

    /**
     * Send the command to get SkuId from the device.
     */
    fun getSkuId(){
        Logger.log(LOG_COMMANDS, TAG, "getSkuId")
        sendPacket(COMMANDS.GET_SKU_ID)
    }

    /**
     * Send the command to get A2DP Information from the device.
     */
    fun getA2DPInformation(){
        Logger.log(LOG_COMMANDS, TAG, "getA2DPInformation")
        sendPacket(COMMANDS.GET_A2DP_INFORMATION)
    }

    /**
     * Send the command to get ANC Mode status from the device.
     */
    fun getANCModeStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getANCModeStatus")
        sendPacket(COMMANDS.GET_ANC_MODE_STATUS)
    }

    /**
     * Send the command to get ANC Level status from the device.
     */
    fun getANCLevelStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getANCLevelStatus")
        sendPacket(COMMANDS.GET_ANC_LEVEL_STATUS)
    }

    /**
     * Send the command to get Adaptive ANC status from the device.
     */
    fun getAdaptiveANCStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getAdaptiveANCStatus")
        sendPacket(COMMANDS.GET_ADAPTIVE_ANC_STATUS)
    }

    /**
     * Send the command to get Charging status from the device.
     */
    fun getChargingStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getChargingStatus")
        sendPacket(COMMANDS.GET_CHARGING_STATUS)
    }

    /**
     * Send the command to get connection status from the device.
     */
    fun getConnectionStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getConnectionStatus")
        sendPacket(COMMANDS.GET_CONNECTION_STATUS)
    }

    /**
     * Send the command to get device information from the device.
     */
    fun getDeviceInfo(){
        Logger.log(LOG_COMMANDS, TAG, "getDeviceInfo")
        sendPacket(COMMANDS.GET_DEVICE_INFO)
    }

    /**
     * Send the command to get the effect status from the device.
     */
    fun getEffectStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getEffectStatus")
        sendPacket(COMMANDS.GET_EFFECT_STATUS)
    }

    /**
     * Send the command to get EQ status from the device.
     */
    fun getEQStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getEQStatus")
        sendPacket(COMMANDS.GET_EQ_STATUS)
    }

    /**
     * Send the command to get Gaming mode status from the device.
     */
    fun getGamingModeStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getGamingModeStatus")
        sendPacket(COMMANDS.GET_GAMING_MODE_STATUS)
    }

    /**
     * Send the command to get LED Switch status from the device.
     */
    fun getLEDSwitch(){
        Logger.log(LOG_COMMANDS, TAG, "getLEDSwitch")
        sendPacket(COMMANDS.GET_LED_SWITCH)
    }

    /**
     * Send the command to get power information from the device.
     */
    fun getPowerInfo(){
        Logger.log(LOG_COMMANDS, TAG, "getPowerInfo")
        sendPacket(COMMANDS.GET_POWER_INFO)
    }

    /**
     * Send the command to get proximity status from the device.
     */
    fun getProximityStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getProximityStatus")
        sendPacket(COMMANDS.GET_PROXIMITY_STATUS)
    }

    /**
     * Send the command to get voice prompt language from the device.
     */
    fun getVoicePromptLanguage(){
        Logger.log(LOG_COMMANDS, TAG, "getVoicePromptLanguage")
        sendPacket(COMMANDS.GET_VOICE_PROMPT_LANGUAGE)
    }

    /**
     * Send the command to get Dirac status from the device.
     */
    fun getDiracStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getDiracStatus")
        sendPacket(COMMANDS.GET_DIRAC_STATUS)
    }

    /**
     * Send the command to get Gesture status from the device.
     */
    fun getGestureStatus(){
        // The method is named for gesture status, but it sends GET_GESTURE_INFO, which is answered
        // through publishGetGestureInfoResponse.
        Logger.log(LOG_COMMANDS, TAG, "getGestureStatus")
        sendPacket(COMMANDS.GET_GESTURE_INFO)
    }

    /**
     * Send the command to register for notifications from the device.
     */
    fun registerNotification(){
        // The log tag text differs from the method name, so search the logs for
        // getRegisterNotification.
        Logger.log(LOG_COMMANDS, TAG, "getRegisterNotification")
        sendPacket(COMMANDS.REGISTER_NOTIFICATION)
    }

    /**
     * Send the command to unregister from notifications from the device.
     */
    fun unregisterNotification(){
        // The log tag text differs from the method name, so search the logs for
        // getUnregisterNotification.
        Logger.log(LOG_COMMANDS, TAG, "getUnregisterNotification")
        sendPacket(COMMANDS.UNREGISTER_NOTIFICATION)
    }

    /**
     * Set of commands codes
     */
    private object COMMANDS {
        const val GET_DEVICE_INFO = 0x00
        const val GET_CONNECTION_STATUS = 0x01
        const val GET_SKU_ID = 0x02
        const val GET_EFFECT_STATUS = 0x03
        const val GET_CHARGING_STATUS = 0x08
        const val GET_POWER_INFO = 0x07
        const val GET_LED_SWITCH = 0x13
        const val GET_DIRAC_STATUS = 0x17
        const val GET_EQ_STATUS = 0x21
        const val GET_GAMING_MODE_STATUS = 0x23
        const val GET_ANC_MODE_STATUS = 0x25
        const val GET_A2DP_INFORMATION = 0x27
        const val GET_PROXIMITY_STATUS = 0x26
        const val GET_VOICE_PROMPT_LANGUAGE = 0x28
        const val GET_ANC_LEVEL_STATUS = 0x2B
        const val GET_ADAPTIVE_ANC_STATUS = 0x2C
        const val GET_GESTURE_INFO = 0x30


        /**
         * These two codes control whether the device pushes the NOTIFICATIONS codes below.
         */
        const val REGISTER_NOTIFICATION = 0x0A
        const val UNREGISTER_NOTIFICATION = 0x0B
    }

    /**
     * Set of notifications codes
     */
    private object NOTIFICATIONS {
        const val CONNECTION_STATUS_CHANGED = 0x01
        const val CHARGING_STATUS_CHANGED = 0x08
        const val BATTERY_LEVEL_CHANGED = 0x09
        /**
         * No branch in onNotification handles this code, so ANC mode change notifications are
         * never published.
         */
        const val ANC_MODE_STATUS_CHANGED = 0x25
        const val GAMING_MODE_CHANGED = 0x23
        const val VP_LANGUAGE_CHANGED = 0x28
    }
}
