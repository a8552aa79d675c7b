package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1

import com.qualcomm.qti.gaiaclient.core.data.plugin.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.AsusPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.asus.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.PacketTimeOutManager
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SetInfoPlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.SET_INFO_V1, sender) {

    companion object {
        // Tag for LOGs.
        const val TAG = "SetInfoPlugin"

        // Flags to log (or not) communication for callbacks.
        const val LOG_RESPONSES = true
        const val LOG_NOTIFICATIONS = false
        const val LOG_COMMANDS = false
        const val LOG_METHODS = false
    }

    /**
     * Set available commands for this feature.
     */
    private object COMMANDS {
        // Commands to not overlap QTILCommands values.
        // Only declared commands will be used by the plugin.

        // Set.
        const val SET_EQ_GAINS = 0x04
        const val SET_DIRAC = 0x05
        const val SET_EQ_GAIN = 0x06
        const val SET_GAMING_MODE_SWITCH = 0x07
        const val SET_ANC_MODE = 0x08  // Active Noise Cancellation mode
        const val SET_PROXIMITY = 0x09
        const val SET_VOICE_PROMPT_LANGUAGE = 0x0A
        const val SET_GESTURE_MODE = 0x0B
        const val SET_ANC_LEVEL = 0x0C
        const val SET_ADAPTIVE_ANC = 0x0D
        /**
         * SET_EQ_SWITCH is numerically the lowest command though listed last; ids must stay unique
         * within this feature and clear of QTILCommands values.
         */
        const val SET_EQ_SWITCH = 0x03

        /**
         * The gesture function commands sit in a separate range from the single-value setters
         * above.
         */
        const val SET_GESTURE_FUNCTION = 0x30
        const val SET_GESTURE_FUNCTION_ALL = 0x31
    }

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The timeout listener is keyed by this feature's value, so a second plugin for the same
        // feature would replace this handler.
        PacketTimeOutManager.listeners[QTILFeature.SET_INFO_V1.value] = ::onTimeOut
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        // Removing the entry on stop keeps timeouts for this feature from reaching a stopped
        // plugin.
        PacketTimeOutManager.listeners.remove(QTILFeature.SET_INFO_V1.value)
    }

    override fun onNotification(packet: NotificationPacket) {
        Logger.log(LOG_NOTIFICATIONS, TAG, "onNotification",
                "Feature: ${HexUtils.toHexString(packet.feature)}, "
                        + "Command: ${HexUtils.toHexString(packet.command)}, "
                        + "Payload: ${HexUtils.toHexString(packet.payload)}, "
                        + "Packet: ${HexUtils.toHexString(packet.bytes)}")
    }

    /**
     * Responses are only logged, so setters here report no outcome to their callers.
     */
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        Logger.log(LOG_RESPONSES, TAG, "onResponse",
                "Feature: ${HexUtils.toHexString(response.feature)}, "
                        + "Command: ${HexUtils.toHexString(response.command)}, "
                        + "Payload: ${HexUtils.toHexString(response.payload)}, "
                        + "Packet: ${HexUtils.toHexString(response.bytes)}")
    }

    /**
     * Errors use the method flag rather than the response flag, so they are not logged while
     * LOG_METHODS is false.
     */
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        Logger.log(LOG_METHODS, TAG, "onError",
                "Feature: ${HexUtils.toHexString(errorPacket.feature)}, "
                        + "Command: ${HexUtils.toHexString(errorPacket.command)}, "
                        + "Payload: ${HexUtils.toHexString(errorPacket.payload)}, "
                        + "ErrorStatus: ${errorPacket.v3ErrorStatus}, "
                        + "Sent: ${sent?.bytes?.let { HexUtils.toHexString(it) }}, "
                        + "Response: ${HexUtils.toHexString(errorPacket.bytes)}")
    }

    /**
     * The cast assumes every failed packet is an AsusPacket; another GaiaPacket type throws
     * ClassCastException before anything is logged.
     */
    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        Logger.log(LOG_METHODS, TAG, "onFailed",
                "Feature: ${HexUtils.toHexString((packet as AsusPacket).feature)}, "
                        + "Command: ${HexUtils.toHexString(packet.command)}, "
                        + "Payload: ${HexUtils.toHexString(packet.payload)}, "
                        + "Reason: ${reason}, "
                        + "Sent: ${HexUtils.toHexString(packet.bytes)}")
    }

    /**
     * Sets the ANC mode of the device.
     *
     * This function configures the ANC (Active Noise Cancellation) mode of the device based on the provided
     * [ANCModeStatus] status.
     *
     * @param ancStatus The desired ANC mode status to set.
     */
    fun setANCMode(ancStatus: ANCModeStatus) {
        Logger.log(LOG_METHODS, TAG, "setANCMode")
        // Only the status value is sent, not the enum itself.
        sendPacket(COMMANDS.SET_ANC_MODE, ancStatus.value)
    }

    /**
     * Sets the ANC level of the device.
     *
     * This function configures the ANC (Active Noise Cancellation) level of the device based on the provided
     * [ANCLevelStatus] status.
     *
     * @param ancStatus The desired ANC level status to set.
     */
    fun setANCLevel(ancStatus: ANCLevelStatus) {
        Logger.log(LOG_METHODS, TAG, "setANCLevel")
        sendPacket(COMMANDS.SET_ANC_LEVEL, ancStatus.value)
    }

    /**
     * Sets the Adaptive ANC mode of the device.
     *
     * This function configures the Adaptive ANC (Active Noise Cancellation) mode of the device
     * based on the provided [AdaptiveANCStatus] status.
     *
     * @param ancStatus The desired Adaptive ANC mode status to set.
     */
    fun setAdaptiveANC(ancStatus: AdaptiveANCStatus) {
        Logger.log(LOG_METHODS, TAG, "setAdaptiveANC")
        sendPacket(COMMANDS.SET_ADAPTIVE_ANC, ancStatus.value)
    }

    /**
     * Sets the gain for a specific band of the Equalizer.
     *
     * @param band The index of the band to set the gain for.
     * @param gain The gain value to set.
     */
    fun setEQGain(band: Int, gain: Byte) {
        Logger.log(LOG_METHODS, TAG, "setEQGain")
        // The band index is cut to its low byte by toByte, so band 258 is sent as 2 and values
        // above 127 wrap to negative bytes; the payload is always two bytes, band then gain.
        sendPacket(COMMANDS.SET_EQ_GAIN, byteArrayOf(band.toByte(), gain))
    }

    /**
     * Sets the gains for all bands of the Equalizer.
     *
     * @param gains An array containing the gain values for each band.
     */
    fun setEQGains(gains: ByteArray) {
        // joinToString prints the signed byte values, so a gain of 0xF6 appears as -10.
        Logger.log(LOG_METHODS, TAG, "setEQGains", gains.joinToString(", "))
        // The gains are sent as given, one byte per band in array order; length is not checked, so
        // an empty array sends an empty payload.
        sendPacket(COMMANDS.SET_EQ_GAINS, gains)
    }

    /**
     * Enables or disables the Equalizer.
     *
     * @param eqStatus The desired Equalizer status to set.
     */
    fun setEQSwitch(eqStatus: EQStatus) {
        Logger.log(LOG_METHODS, TAG, "setEQSwitch")
        sendPacket(COMMANDS.SET_EQ_SWITCH, eqStatus.value)
    }

    /**
     * Sets the gaming mode switch state.
     *
     * @param gamingModeStatus The desired gaming mode status to set.
     */
    fun setGamingModeSwitch(gamingModeStatus: GamingModeStatus) {
        Logger.log(LOG_METHODS, TAG, "setGamingModeSwitch")
        sendPacket(COMMANDS.SET_GAMING_MODE_SWITCH, gamingModeStatus.value)
    }

    /**
     * Sets the gesture mode.
     *
     * @param gestureModeStatus The desired gesture mode status to set.
     */
    fun setGestureMode(gestureModeStatus: GestureModeStatus) {
        Logger.log(LOG_METHODS, TAG, "setGestureMode")
        sendPacket(COMMANDS.SET_GESTURE_MODE, gestureModeStatus.value)
    }

    /**
     * Sets the proximity detection state.
     *
     * @param proximityStatus The desired proximity detection status to set.
     * @see ProximityStatus
     */
    fun setProximity(proximityStatus: ProximityStatus) {
        Logger.log(LOG_METHODS, TAG, "setProximity")
        sendPacket(COMMANDS.SET_PROXIMITY, proximityStatus.value)
    }

    /**
     * Sets the voice prompt language.
     *
     * @param vpLanguageStatus The value of the desired language for voice prompts.
     */
    fun setVoicePromptLanguage(vpLanguageStatus: Int) {
        Logger.log(LOG_METHODS, TAG, "setVoicePromptLanguage")
        // The raw Int is passed straight through with no range check, unlike the other setters
        // that take a status type.
        sendPacket(COMMANDS.SET_VOICE_PROMPT_LANGUAGE, vpLanguageStatus)
    }

    /**
     * Sets the DIRAC state.
     *
     * @param diracStatus The desired DIRAC status to set.
     *
     * @see DiracStatus
     */
    fun setDirac(diracStatus: DiracStatus) {
        Logger.log(LOG_METHODS, TAG, "setDirac")
        sendPacket(COMMANDS.SET_DIRAC, diracStatus.value)
    }

    /**
     *  Setting down gesture parameters for one type of gesture
     *
     *  @param payload the configuration parameters of gesture
     */
    fun setGestureFunction(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "setGestureFunction")
        // The payload is forwarded unchanged and is not validated here; its layout is up to the
        // caller.
        sendPacket(COMMANDS.SET_GESTURE_FUNCTION, payload)
    }

    /**
     *  Setting down gesture parameters for all types of gestures
     *
     *  @param payload the configuration parameters for all types of gestures
     */
    fun setGestureFunctionAll(payload: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "setGestureFunctionAll")
        // As with the single-gesture command, the payload for all gestures is forwarded without
        // checks.
        sendPacket(COMMANDS.SET_GESTURE_FUNCTION_ALL, payload)
    }
}
