/*
 * Sends headset commands over USB and turns the headset's replies and button presses into app
 * events and Android media actions. Each outgoing method pairs a QTILFeature with a command number
 * from the nested constant objects, builds a packet with UsbPacketFactory and hands it to
 * UsbCommunicator. Replies come back separately through onResponse, which branches on feature and
 * then on command and forwards the payload to one of two publishers. The GET and MULTIPOINT
 * numbers serve both directions, so a request and the reply it triggers share a value. onStarted
 * and onStopped register and unregister the publishers with GaiaClientService.publicationManager.
 */
package com.teltario.armourycrate.headsetlib.helper.hid

import android.media.AudioManager
import android.os.SystemClock
import android.view.KeyEvent

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.core.usb.UsbPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.usb.UsbPacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedAreaStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatus
import com.qualcomm.qti.gaiaclient.core.publications.publishers.GetInfoPublisher
import com.qualcomm.qti.gaiaclient.core.publications.publishers.MultiPointPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Keeps no connection state of its own; its only fields are the two publishers, which last as long
 * as the instance.
 */
class AsusUsbPlugin
{
    companion object
    {
        const val TAG = "AsusUsbPlugin"

        // LOG_METHODS covers lifecycle calls and incoming packets, and LOG_COMMANDS covers
        // outgoing requests, so each direction can be silenced on its own.
        const val LOG_METHODS = true
        const val LOG_COMMANDS = true
    }

    // These same two instances are registered, published to and unregistered, so replacing either
    // one would disconnect subscribers from onResponse.
    private val getInfoPublisher = GetInfoPublisher()
    private val multiPointPublisher = MultiPointPublisher()

    // Should run before requests are sent, so that replies decoded in onResponse reach publishers
    // that are already registered.
    fun onStarted()
    {
        Logger.log(LOG_METHODS, TAG, "onStarted")

        // The safe call skips registration without error when the manager is null, and nothing in
        // this class tries again later.
        GaiaClientService.publicationManager?.register(getInfoPublisher)
        GaiaClientService.publicationManager?.register(multiPointPublisher)
    }

    // Undoes onStarted on the same publisher instances; packets passed to onResponse afterwards
    // are still handed to the publishers.
    fun onStopped()
    {
        Logger.log(LOG_METHODS, TAG, "onStopped")

        GaiaClientService.publicationManager?.unregister(getInfoPublisher)
        GaiaClientService.publicationManager?.unregister(multiPointPublisher)
    }

    // Entry point for every decoded packet from the headset, both replies to requests sent by this
    // class and unsolicited button events.
    fun onResponse(response: UsbPacket)
    {
        Logger.log(
            LOG_METHODS, TAG, "onResponse",
            ("Feature: " + HexUtils.toHexString(response.feature) + ", " +
                "Command: " + HexUtils.toHexString(response.command) + ", " +
                "Payload: " + HexUtils.toHexString(response.payload) + ", " +
                "Packet: " + HexUtils.toHexString(response.bytes))
        )

        // Feature numbers that match none of the listed QTILFeature cases reach the else branch,
        // which checks the raw feature value instead.
        when(QTILFeature.valueOf(response.feature))
        {
            QTILFeature.GET_INFO_V1 ->
            {
                // Command numbers not listed here are dropped without logging, so a new GET
                // command needs a case here as well as a request method.
                when (response.command)
                {
                    GET.GET_DEVICE_INFO ->
                    {
                        getInfoPublisher.publishGetDeviceInfoResponse(response.payload)
                    }
                    GET.GET_CONNECTION_STATUS ->
                    {
                        getInfoPublisher.publishGetConnectionStatusResponse(response.payload)
                    }
                    GET.GET_SKU_ID ->
                    {
                        getInfoPublisher.publishGetSkuIdResponse(response.payload)
                    }
                    GET.GET_EFFECT_STATUS ->
                    {
                        getInfoPublisher.publishGetLedEffectStatusResponse(response.payload)
                    }
                    GET.GET_POWER_INFO ->
                    {
                        getInfoPublisher.publishGetPowerInfoResponse(response.payload)
                    }
                    GET.GET_CHARGING_STATUS ->
                    {
                        getInfoPublisher.publishGetChargingStatusResponse(response.payload)
                    }
                    // No method in this class sends command 9, so this branch only handles battery
                    // updates that the headset sends on its own.
                    GET.BATTERY_LEVEL_CHANGED ->
                    {
                        getInfoPublisher.publishBatteryLevelChanged(response.payload)
                    }
                    GET.GET_LED_SWITCH ->
                    {
                        getInfoPublisher.publishGetLEDSwitchResponse(response.payload)
                    }
                    GET.GET_DIRAC_STATUS ->
                    {
                        getInfoPublisher.publishGetDiracResponse(response.payload)
                    }
                    GET.GET_EQ_STATUS ->
                    {
                        getInfoPublisher.publishGetEQStatusResponse(response.payload)
                    }
                    GET.GET_VOICE_PROMPT_LANGUAGE ->
                    {
                        getInfoPublisher.publishGetVoicePromptLanguageResponse(response.payload)
                    }
                    GET.GET_ANC_MODE_STATUS ->
                    {
                        getInfoPublisher.publishGetANCModeStatusResponse(response.payload)
                    }
                    GET.GET_PROXIMITY_STATUS ->
                    {
                        getInfoPublisher.publishGetProximityStatusResponse(response.payload)
                    }
                    GET.GET_ANC_LEVEL_STATUS ->
                    {
                        getInfoPublisher.publishGetANCLevelStatusResponse(response.payload)
                    }
                    GET.GET_ADAPTIVE_ANC_STATUS ->
                    {
                        getInfoPublisher.publishGetAdaptiveANCStatusResponse(response.payload)
                    }
                }
            }
            // Replies to SET_INFO_V1 commands are ignored, so the set methods give their callers
            // no published acknowledgement.
            QTILFeature.SET_INFO_V1 -> {}
            QTILFeature.MULTI_POINT_V1 ->
            {
                when (response.command)
                {
                    MULTIPOINT.GET_LINK_HISTORY ->
                    {
                        // Adds the packet index as one trailing byte, so a 6-byte payload with
                        // index 2 reaches the publisher as 7 bytes ending in 0x02. toByte keeps
                        // only the low 8 bits of the index.
                        val payload: ByteArray = response.payload + byteArrayOf(response.index.toByte())
                        multiPointPublisher.publishGetLinkHistoryResponse(payload)
                    }
                    MULTIPOINT.GET_HOST_NAME ->
                    {
                        val payload: ByteArray = response.payload + byteArrayOf(response.index.toByte())
                        multiPointPublisher.publishGetHostNameResponse(payload)
                    }
                    // The remaining multipoint replies forward the payload alone, without the
                    // index byte.
                    MULTIPOINT.PAIRING -> multiPointPublisher.publishPairingResponse(response.payload)
                    MULTIPOINT.CONNECT -> multiPointPublisher.publishConnectResponse(response.payload)
                    MULTIPOINT.DISCONNECT -> multiPointPublisher.publishDisconnectResponse(response.payload)
                    MULTIPOINT.DELETE_HISTORY -> multiPointPublisher.publishDeleteHistoryResponse(response.payload)
                    MULTIPOINT.CANCEL_PAIRING -> multiPointPublisher.publishCancelPairingResponse(response.payload)
                }
            }
            // Replies to save-to-device and flash commands are ignored, like SET_INFO_V1 replies.
            QTILFeature.SAVE_DEVICE_V1 -> {}
            QTILFeature.SET_FLASH_V1 -> {}
            else ->
            {
                Logger.log(LOG_METHODS, TAG, "else", "Feature: ${response.feature}, ")
                // Each button code is a single bit (0x01, 0x02, 0x08, 0x10, 0x20), but matching is
                // exact, so a combined value such as 0x09 falls through and does nothing.
                when (response.feature)
                {
                    // Moves the music stream one step per packet. FLAG_SHOW_UI shows the system
                    // volume panel, and a null audioManager skips the action.
                    0x02 ->
                    {
                        //on adjust volume down
                        AsusUsbManager.audioManager?.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI
                        )
                    }
                    0x01 ->
                    {
                        //on adjust volume up
                        AsusUsbManager.audioManager?.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI
                        )
                    }
                    0x08 ->
                    {
                        //on play/pause
                        val time = SystemClock.uptimeMillis()
                        // A down event followed by an up event makes one complete key press.
                        // Sending only the down event could leave receivers treating the key as
                        // held.
                        val downEvent = KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
                        AsusUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
                        AsusUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                    }
                    0x10 ->
                    {
                        //on next
                        val time = SystemClock.uptimeMillis()
                        // Same down-then-up pattern as play/pause, with the next-track key code.
                        val downEvent = KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0)
                        AsusUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0)
                        AsusUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                    }
                    0x20 ->
                    {
                        //on prev
                        val time = SystemClock.uptimeMillis()
                        // Same down-then-up pattern as play/pause, with the previous-track key
                        // code.
                        val downEvent = KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)
                        AsusUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)
                        val upEvent = KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)
                        AsusUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                    }
                }
            }
        }
    }

    // Index defaults to 0 and payload to an empty array, so most requests send only the feature
    // and command. feature.value is the number placed in the packet.
    private fun sendPacket(feature: QTILFeature, command: Int, index: Int = 0, payload: ByteArray = byteArrayOf())
    {
        val packet = UsbPacketFactory.buildCommandPacket(feature.value, command, index, payload)
        UsbCommunicator.sendPacket(packet)
    }

    // Sends the request and returns at once. The SKU arrives later through onResponse under the
    // same GET_SKU_ID command and is published by getInfoPublisher.
    fun getSkuId()
    {
        Logger.log(LOG_COMMANDS, TAG, "getSkuId")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_SKU_ID)
    }

    // Like the other GET requests, the answer is published from onResponse when the reply with the
    // matching command arrives.
    fun getANCModeStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getANCModeStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_ANC_MODE_STATUS)
    }

    fun getANCLevelStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getANCLevelStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_ANC_LEVEL_STATUS)
    }

    fun getAdaptiveANCStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getAdaptiveANCStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_ADAPTIVE_ANC_STATUS)
    }

    fun getChargingStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getChargingStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_CHARGING_STATUS)
    }

    fun getConnectionStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getConnectionStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_CONNECTION_STATUS)
    }

    fun getDeviceInfo()
    {
        Logger.log(LOG_COMMANDS, TAG, "getDeviceInfo")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_DEVICE_INFO)
    }

    fun getEffectStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getEffectStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_EFFECT_STATUS)
    }

    fun getEQStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getEQStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_EQ_STATUS)
    }

    fun getLEDSwitch()
    {
        Logger.log(LOG_COMMANDS, TAG, "getLEDSwitch")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_LED_SWITCH)
    }

    fun getPowerInfo()
    {
        Logger.log(LOG_COMMANDS, TAG, "getPowerInfo")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_POWER_INFO)
    }

    fun getAwsRole()
    {
        Logger.log(LOG_COMMANDS, TAG, "getAwsRole")
    }

    fun getProximityStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getProximityStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_PROXIMITY_STATUS)
    }

    fun getVoicePromptLanguage()
    {
        Logger.log(LOG_COMMANDS, TAG, "getVoicePromptLanguage")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_VOICE_PROMPT_LANGUAGE)
    }

    fun getDiracStatus()
    {
        Logger.log(LOG_COMMANDS, TAG, "getDiracStatus")
        sendPacket(QTILFeature.GET_INFO_V1, GET.GET_DIRAC_STATUS)
    }

    fun setANCMode(ancStatus: ANCModeStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setANCMode")
        // Sends the enum's value as a single byte, so only its low 8 bits go out. The other
        // single-setting SET methods below use the same encoding.
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_ANC_MODE, payload = byteArrayOf(ancStatus.value.toByte()))
    }

    fun setANCLevel(ancStatus: ANCLevelStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setANCLevel")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_ANC_LEVEL, payload = byteArrayOf(ancStatus.value.toByte()))
    }

    fun setAdaptiveANC(ancStatus: AdaptiveANCStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setAdaptiveANC")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_ADAPTIVE_ANC, payload = byteArrayOf(ancStatus.value.toByte()))
    }

    // Payload is exactly two bytes, band first and gain second. A negative gain such as -3 goes
    // out as 0xFD through toByte.
    fun setEQGain(band: Int, gain: Int)
    {
        Logger.log(LOG_COMMANDS, TAG, "setEQGain")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_EQ_GAIN, payload = byteArrayOf(band.toByte(), gain.toByte()))
    }

    // The array is sent unchanged. The log prints each byte as a signed number, so 0xFD appears as
    // -3.
    fun setEQGains(gains: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "setEQGains", gains.joinToString(", "))
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_EQ_GAINS, payload = gains)
    }

    fun setEQSwitch(eqStatus: EQStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setEQSwitch")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_EQ_SWITCH, payload = byteArrayOf(eqStatus.value.toByte()))
    }

    fun setGamingModeSwitch(gamingModeStatus: GamingModeStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setGamingModeSwitch")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_GAMING_MODE_SWITCH, payload = byteArrayOf(gamingModeStatus.value.toByte()))
    }

    fun setGestureMode(gestureModeStatus: GestureModeStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setGestureMode")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_GESTURE_MODE, payload = byteArrayOf(gestureModeStatus.value.toByte()))
    }

    fun setProximity(proximityStatus: ProximityStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setProximity")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_PROXIMITY, payload = byteArrayOf(proximityStatus.value.toByte()))
    }

    fun setVoicePromptLanguage(vpLanguageStatus: VPLanguageStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setVoicePromptLanguage")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_VOICE_PROMPT_LANGUAGE, payload = byteArrayOf(vpLanguageStatus.value.toByte()))
    }

    fun setDirac(diracStatus: DiracStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setDirac")
        sendPacket(QTILFeature.SET_INFO_V1, SET.SET_DIRAC, payload = byteArrayOf(diracStatus.value.toByte()))
    }

    fun getLinkHistory()
    {
        Logger.log(LOG_COMMANDS, TAG, "getLinkHistory")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.GET_LINK_HISTORY)
    }

    // The address bytes are sent as the payload without any length check. The reply is published
    // with the packet index appended, as handled in onResponse.
    fun getHostName(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "getHostName")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.GET_HOST_NAME, payload = address)
    }

    fun pairing()
    {
        Logger.log(LOG_COMMANDS, TAG, "pairing")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.PAIRING)
    }

    // Like disconnect and deleteHistory, the address is sent exactly as the caller passes it.
    fun connect(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "connect")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.CONNECT, payload = address)
    }

    fun disconnect(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "disconnect")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.DISCONNECT, payload = address)
    }

    fun deleteHistory(address: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "deleteHistory")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.DELETE_HISTORY, payload = address)
    }

    fun cancelPairing()
    {
        Logger.log(LOG_COMMANDS, TAG, "cancelPairing")
        sendPacket(QTILFeature.MULTI_POINT_V1, MULTIPOINT.CANCEL_PAIRING)
    }

    // Only the low 8 bits of minute are sent, so 300 goes out as 44 (300 - 256).
    fun setPowerSaving(minute: Int)
    {
        Logger.log(LOG_COMMANDS, TAG, "setPowerSaving")
        sendPacket(QTILFeature.SAVE_DEVICE_V1, SAVE.SET_POWER_SAVING, payload = byteArrayOf(minute.toByte()))
    }

    // The caller builds the whole lighting payload, and it is sent unchanged under the
    // save-to-device feature.
    fun setLightingEffect(payload: ByteArray)
    {
        Logger.log(LOG_COMMANDS, TAG, "setLightingEffect")
        sendPacket(QTILFeature.SAVE_DEVICE_V1, SAVE.SET_LIGHTING_EFFECT, payload = payload)
    }

    // Two-byte payload, LED area first and switch state second.
    fun setLEDSwitch(ledAreaStatus: LedAreaStatus, ledSwitchStatus: LedSwitchStatus)
    {
        Logger.log(LOG_COMMANDS, TAG, "setLEDSwitch")
        sendPacket(QTILFeature.SAVE_DEVICE_V1, SAVE.SET_LED_SWITCH, payload = byteArrayOf(ledAreaStatus.value.toByte(), ledSwitchStatus.value.toByte()))
    }

    // Sends no payload; the command number alone selects the flash action.
    fun saveLEDSettingsToFlash()
    {
        Logger.log(LOG_COMMANDS, TAG, "saveLEDSettingsToFlash")
        sendPacket(QTILFeature.SET_FLASH_V1, FLASH.SAVE_LED_SETTINGS_TO_FLASH)
    }

    fun resetToDefault()
    {
        Logger.log(LOG_COMMANDS, TAG, "resetToDefault")
        sendPacket(QTILFeature.SET_FLASH_V1, FLASH.RESET_TO_DEFAULT)
    }

    // Command numbers under GET_INFO_V1, used both to send requests and to route the replies in
    // onResponse, so changing one value affects both directions.
    private object GET
    {
        const val GET_DEVICE_INFO: Int = 0
        const val GET_CONNECTION_STATUS: Int = 1
        const val GET_SKU_ID: Int = 2
        const val GET_EFFECT_STATUS: Int = 3
        const val GET_POWER_INFO: Int = 7
        const val GET_CHARGING_STATUS: Int = 8
        const val BATTERY_LEVEL_CHANGED: Int = 9
        const val GET_LED_SWITCH: Int = 0x13
        const val GET_DIRAC_STATUS: Int = 0x17
        const val GET_EQ_STATUS: Int = 0x21
        const val GET_VOICE_PROMPT_LANGUAGE: Int = 0x28
        const val GET_ANC_MODE_STATUS: Int = 0x25
        const val GET_PROXIMITY_STATUS: Int = 0x26
        const val GET_ANC_LEVEL_STATUS: Int = 0x2B
        const val GET_ADAPTIVE_ANC_STATUS: Int = 0x2C
    }

    // Command numbers under SET_INFO_V1, used only on the sending side, since onResponse ignores
    // replies for this feature.
    private object SET
    {
        const val SET_EQ_GAINS: Int = 4
        const val SET_DIRAC: Int = 5
        const val SET_EQ_GAIN: Int = 6
        const val SET_EQ_SWITCH: Int = 3
        const val SET_GAMING_MODE_SWITCH: Int = 7
        const val SET_GESTURE_MODE: Int = 11
        const val SET_PROXIMITY: Int = 9
        const val SET_VOICE_PROMPT_LANGUAGE: Int = 10
        const val SET_ADAPTIVE_ANC: Int = 13
        const val SET_ANC_LEVEL: Int = 12
        const val SET_ANC_MODE: Int = 8
    }

    // Command numbers under MULTI_POINT_V1, shared by the request methods and the reply routing in
    // onResponse.
    private object MULTIPOINT
    {
        const val GET_LINK_HISTORY: Int = 0
        const val GET_HOST_NAME: Int = 1
        const val PAIRING: Int = 2
        const val CONNECT: Int = 3
        const val DISCONNECT: Int = 4
        const val DELETE_HISTORY: Int = 5
        const val CANCEL_PAIRING: Int = 6
    }

    // 0x28 is also GET_VOICE_PROMPT_LANGUAGE, but packets are first split by feature, so the two
    // never meet in the same branch.
    private object SAVE
    {
        const val SET_POWER_SAVING: Int = 0x37
        const val SET_LIGHTING_EFFECT: Int = 0x28
        const val SET_LED_SWITCH: Int = 0x10
    }

    // Command numbers under SET_FLASH_V1. Both requests send an empty payload.
    private object FLASH
    {
        const val SAVE_LED_SETTINGS_TO_FLASH: Int = 0x55
        const val RESET_TO_DEFAULT: Int = 0x40
    }
}
