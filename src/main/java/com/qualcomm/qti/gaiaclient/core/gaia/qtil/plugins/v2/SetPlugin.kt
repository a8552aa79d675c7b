/*
 * Sends settings and multipoint commands for the SET_INFO_V2 feature, and turns device replies
 * into events on two publishers. The publishers and a timeout listener are registered in
 * onStarted() and removed in onStopped(), so events only reach subscribers between those calls.
 * Each setter logs and then sends one command code, usually with a caller-supplied raw payload.
 * onResponse() picks the publisher by the reply's command code. onFailed() reports the failed
 * command code as a device status change.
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
import com.qualcomm.qti.gaiaclient.core.publications.publishers.MultiPointPublisher
import com.qualcomm.qti.gaiaclient.core.publications.publishers.SetInfoPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SetPlugin(sender: GaiaSender) :
    AsusPluginV2(QTILFeature.SET_INFO_V2.value, sender) {

    companion object {
        /**
         * Per-category log switches passed to Logger.log; as set, only responses are logged.
         */
        const val LOG_METHODS = false
        const val LOG_COMMANDS = false
        const val LOG_RESPONSES = true
        const val LOG_NOTIFICATIONS = false
        const val TAG = "SetInfoPlugin"
    }

    /**
     * Command codes sent in outgoing packets and matched against response.command in onResponse().
     */
    object COMMANDS {
        const val SET_VOICE_PROMPT_LANGUAGE = 0x20
        const val SET_EQ_ON_OFF = 0x24
        const val SET_EQ_GAIN = 0x25
        const val SET_AUTO_VOL_CONTROL_ON_OFF = 0x26
        const val SET_ANC_MODE = 0x28
        const val SET_PHANTOM_BASS_ON_OFF = 0x27
        const val SET_BASS_BOOST_ON_OFF = 0x27
        const val SET_POWER_SAVING = 0x10
        const val SET_GAMING_MODE_ON_OFF = 0x40
        const val RESET_TO_DEFAULT = 0x51
        const val DEVICE_RESET = 0x52
        const val SET_EQ_PROFILE = 0x2D
        const val SET_AUDIO_PROFILE = 0x2E
        const val SET_DEMO_MODE_ON_OFF = 0x41
        const val SET_SW_MODE_COLOR = 0x32
        const val SET_SW_MODE = 0x33
        const val SET_GESTURE = 0x42
        const val SET_LED_ON_OFF = 0x30
        const val SET_LIGHTING_EFFECT = 0x31

        const val PAIRING = 0x72
        const val CANCEL_PAIRING = 0x73
        const val CONNECT = 0x74
        const val DISCONNECT = 0x75
        const val DELETE_HISTORY = 0x76
    }

    /**
     * Receives the audio profile, EQ profile and LED replies; subscribers see it only while it is
     * registered.
     */
    private val setInfoPublisher = SetInfoPublisher()
    /**
     * Receives the pairing, connect, disconnect and delete-history replies.
     */
    private val multiPointPublisher = MultiPointPublisher()

    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        // The listener is keyed by the feature value, so onStopped() can remove exactly this entry
        // with the same key.
        PacketTimeOutManager.listeners[QTILFeature.SET_INFO_V2.value] = ::onTimeOut
        GaiaClientService.publicationManager?.register(setInfoPublisher)
        GaiaClientService.publicationManager?.register(multiPointPublisher)
    }

    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        // Undoes each registration from onStarted(), so events from a stopped plugin no longer
        // reach subscribers.
        PacketTimeOutManager.listeners.remove(QTILFeature.SET_INFO_V2.value)
        GaiaClientService.publicationManager?.unregister(setInfoPublisher)
        GaiaClientService.publicationManager?.unregister(multiPointPublisher)
    }

    override fun onResponse(response: AsusPacketV2, sent: AsusPacketV2?) {
        val feature = HexUtils.toHexString(response.feature)
        val command = HexUtils.toHexString(response.command)
        val payload = HexUtils.toHexString(response.payload)
        val packet = HexUtils.toHexString(response.bytes)
        // sent may be null, and then the log shows "Sent: null" instead of failing.
        val sentPacket = sent?.bytes?.let { HexUtils.toHexString(it) }
        Logger.log(
            LOG_RESPONSES, TAG,
            "onResponse", "Feature: $feature, Command: $command, Payload: $payload, " +
                    "Packet: $packet, Sent: $sentPacket"
        )

        // This when has no else branch, so other codes are only logged. For example, a reply with
        // command 0x25 (SET_EQ_GAIN) publishes nothing.
        when (response.command) {
            // The raw payload is forwarded unparsed, and the publisher decides how to read it.
            COMMANDS.SET_AUDIO_PROFILE -> setInfoPublisher.publishSetAudioProfileResponse(
                response.payload
            )
            COMMANDS.SET_EQ_PROFILE -> setInfoPublisher.publishSetEqProfileResponse(
                response.payload
            )
            COMMANDS.SET_LED_ON_OFF -> setInfoPublisher.publishSetLedSwitchResponse(
                response.payload
            )
            // The multipoint replies all go to multiPointPublisher with the payload unchanged.
            COMMANDS.CANCEL_PAIRING -> multiPointPublisher.publishCancelPairingResponse(
                response.payload
            )
            COMMANDS.CONNECT -> multiPointPublisher.publishConnectResponse(
                response.payload
            )
            COMMANDS.DISCONNECT -> multiPointPublisher.publishDisconnectResponse(
                response.payload
            )
            COMMANDS.PAIRING -> multiPointPublisher.publishPairingResponse(
                response.payload
            )
            COMMANDS.DELETE_HISTORY -> multiPointPublisher.publishDeleteHistoryResponse(
                response.payload
            )
        }
    }

    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // The status is published before logging and for every failure reason, with the failed
        // command code as the value.
        setInfoPublisher.publishDeviceStatusCodeChanged(packet.command)
        val feature = HexUtils.toHexString(packet.feature)
        val command = HexUtils.toHexString(packet.command)
        val payload = HexUtils.toHexString(packet.payload)
        val packetString = HexUtils.toHexString(packet.bytes)
        // This passes a literal false where the other calls pass a log flag constant.
        Logger.log(
            false, TAG, "onFailed",
            "Feature: $feature, Command: $command, Payload: $payload, " +
                    "Reason: $reason, Sent: $packetString"
        )
    }

    /**
     * Set the audio profile
     */
    fun setAudioProfile(payload: ByteArray) {
        // The reply to this command is published through publishSetAudioProfileResponse.
        Logger.log(LOG_COMMANDS, TAG, "setAudioProfile")
        sendPacket(COMMANDS.SET_AUDIO_PROFILE, payload)
    }

    /**
     * Set the EQ profile
     */
    fun setEqProfile(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setEqProfile")
        sendPacket(COMMANDS.SET_EQ_PROFILE, payload)
    }

    /**
     * Set the EQ gain
     */
    fun setEQGain(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setEQGain")
        // onResponse() has no branch for SET_EQ_GAIN, so its reply is only logged.
        sendPacket(COMMANDS.SET_EQ_GAIN, payload)
    }

    /**
     * Set PhantomBass ON/OFF
     */
    fun setPhantomBass(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setPhantomBass")
        sendPacket(COMMANDS.SET_PHANTOM_BASS_ON_OFF, payload)
    }

    /**
     * Activate or deactivate EQ
     */
    fun setEQSwitch(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setEQSwitch")
        sendPacket(COMMANDS.SET_EQ_ON_OFF, payload)
    }

    /**
     * Set ANC Mode
     */
    fun setANCMode(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setANCMode")
        sendPacket(COMMANDS.SET_ANC_MODE, payload)
    }

    /**
     * Its reply is published through publishSetLedSwitchResponse.
     */
    fun setLedSwitch(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setEQSwitch")
        sendPacket(COMMANDS.SET_LED_ON_OFF, payload)
    }

    fun setLightingEffect(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setLightingEffect")
        sendPacket(COMMANDS.SET_LIGHTING_EFFECT, payload)
    }

    /**
     * Set power saving status
     */
    fun setPowerSaving(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setPowerSaving")
        sendPacket(COMMANDS.SET_POWER_SAVING, payload)
    }

    /**
     * Set Voice Prompt Language
     */
    fun setVoicePromptLanguage(vpLanguageStatus: Int) {
        Logger.log(LOG_COMMANDS, TAG, "setVoicePromptLanguage")
        // Unlike the other setters, this sends an Int rather than a byte array, so it uses the Int
        // form of sendPacket.
        sendPacket(COMMANDS.SET_VOICE_PROMPT_LANGUAGE, vpLanguageStatus)
    }

    fun setAutoVolumeControl(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setAutoVolumeControl")
        sendPacket(COMMANDS.SET_AUTO_VOL_CONTROL_ON_OFF, payload)
    }

    fun setGestureFunction(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "setGestureFunction")
        sendPacket(COMMANDS.SET_GESTURE, payload)
    }

    /**
     * The address bytes are the whole payload, and the reply goes to publishConnectResponse.
     */
    fun mpConnect(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "connect")
        sendPacket(COMMANDS.CONNECT, address)
    }

    fun mpDisconnect(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "disconnect")
        sendPacket(COMMANDS.DISCONNECT, address)
    }

    /**
     * Its reply is published through publishDeleteHistoryResponse.
     */
    fun mpDeleteHistory(address: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "deleteHistory")
        sendPacket(COMMANDS.DELETE_HISTORY, address)
    }

    fun mpPairing() {
        Logger.log(LOG_COMMANDS, TAG, "pairing")
        // This is sent with no payload, only the command code.
        sendPacket(COMMANDS.PAIRING)
    }

    fun mpCancelPairing() {
        Logger.log(LOG_COMMANDS, TAG, "cancelPairing")
        sendPacket(COMMANDS.CANCEL_PAIRING)
    }

    /**
     * onResponse() has no branch for RESET_TO_DEFAULT, so its reply produces no event.
     */
    fun resetToDefault(payload: ByteArray) {
        Logger.log(LOG_COMMANDS, TAG, "resetToDefault")
        sendPacket(COMMANDS.RESET_TO_DEFAULT, payload)
    }
}
