/*
 * Carries the GET_INFO feature between the device link and the app's subscribers. The get and
 * register methods send bare commands through sendPacket, and the device's replies and its
 * unsolicited notifications return through onResponse and onNotification. Those two methods switch
 * on the command byte and pass the payload to a private decoder. Each decoder checks the payload
 * length, turns bytes into status types, integers or byte arrays, and hands them to the one
 * GetInfoPublisher, logging anything it cannot decode. The publisher and the timeout listener are
 * registered in onStarted and removed in onStopped, while error and failure packets are only
 * logged and never published.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins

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
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ConnectionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.SkuId
import com.qualcomm.qti.gaiaclient.core.publications.publishers.GetInfoPublisher
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils.toHexString
import com.qualcomm.qti.gaiaclient.core.utils.Logger.log
import com.qualcomm.qti.gaiaclient.core.utils.Logger.logE

/**
 * Plugin tied to QTILFeature.GET_INFO; the sender is handed to QTILPlugin together with that
 * feature, and the sendPacket used by every get method below comes from that base class.
 */
class GetInfoPlugin(sender: GaiaSender) : QTILPlugin(QTILFeature.GET_INFO, sender) {

    /**
     * One publisher instance for the plugin's lifetime; onStarted registers and onStopped
     * unregisters this same object, so it must not be replaced between those calls.
     */
    private val getInfoPublisher = GetInfoPublisher()

    /**
     * Called when the plugin is started.
     */
    override fun onStarted() {
        log(LOG_METHODS, TAG, "onStarted")
        // The listener is stored under the GET_INFO feature value, which is the same key onStopped
        // removes, so onTimeOut is only hooked up between start and stop.
        PacketTimeOutManager.listeners.put(QTILFeature.GET_INFO.value, ::onTimeOut)
        // With a null publicationManager the ?. skips registration without any log, and the
        // publisher is then never registered.
        GaiaClientService.publicationManager?.register(getInfoPublisher)
    }

    /**
     * Called when the plugin is stopped.
     */
    override fun onStopped() {
        log(LOG_METHODS, TAG, "onStopped")
        // Undoes both steps of onStarted, using the same key and the same publisher instance.
        PacketTimeOutManager.listeners.remove(QTILFeature.GET_INFO.value)
        GaiaClientService.publicationManager?.unregister(getInfoPublisher)
    }

    /**
     * Called when a notification has been received from the device.
     */
    override fun onNotification(packet: NotificationPacket) {
        log(
                LOG_NOTIFICATIONS, TAG, "onNotification",
                "Feature: ${toHexString(packet.feature)}, " +
                        "Command: ${toHexString(packet.command)}, " +
                        "Payload: ${toHexString(packet.payload)}, " +
                        "Packet: ${toHexString(packet.bytes)}"
        )
        // Codes are matched only against NOTIFICATIONS, and several of them reuse COMMANDS values
        // (0x25, 0x28 and others). The sets do not clash because responses never come through this
        // method. Unlisted codes reach the empty else and are dropped, leaving only the log above.
        when (packet.command) {
            NOTIFICATIONS.VP_LANGUAGE_CHANGED -> {
                publishVPLanguageChanged(packet.payload)
            }
            NOTIFICATIONS.CHARGING_STATUS_CHANGED -> {
                publishChargingStatusChanged(packet.payload)
            }
            NOTIFICATIONS.BATTERY_LEVEL_CHANGED -> {
                publishBatteryLevelChanged(packet.payload)
            }
            NOTIFICATIONS.CONNECTION_STATUS_CHANGED -> {
                publishConnectionStatusChanged(packet.payload)
            }
            NOTIFICATIONS.ANC_MODE_STATUS_CHANGED -> {
                publishANCModeStatusChanged(packet.payload)
            }
            NOTIFICATIONS.GAMING_MODE_CHANGED -> {
                publishGamingModeChanged(packet.payload)
            }


            else -> {
            }
        }
    }

    /**
     * Called when a response has been received from the device for a previously sent command.
     */
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        log(
                LOG_RESPONSES, TAG, "onResponse",
                "Feature: ${toHexString(response.feature)}, " +
                        "Command: ${toHexString(response.command)}, " +
                        "Payload: ${toHexString(response.payload)}, " +
                        "Packet: ${toHexString(response.bytes)}"
        )
        // Dispatch uses only the response's own command byte and sent is not consulted. Commands
        // without a branch here, REGISTER_NOTIFICATION and UNREGISTER_NOTIFICATION among them,
        // fall into the empty else and nothing is published for them.
        when (response.command) {
            COMMANDS.GET_SKU_ID -> {
                publishGetSkuIdResponse(response.payload)
            }
            COMMANDS.GET_A2DP_INFORMATION -> {
                publishGetA2DPInformationResponse(response.payload)
            }
            COMMANDS.GET_ANC_MODE_STATUS -> {
                publishGetANCModeStatusResponse(response.payload)
            }
            COMMANDS.GET_ANC_LEVEL_STATUS -> {
                publishGetANCLevelStatusResponse(response.payload)
            }
            COMMANDS.GET_ADAPTIVE_ANC_STATUS -> {
                publishGetAdaptiveANCStatusResponse(response.payload)
            }
            COMMANDS.GET_CHARGING_STATUS -> {
                publishGetChargingStatusResponse(response.payload)
            }
            COMMANDS.GET_CONNECTION_STATUS -> {
                publishGetConnectionStatusResponse(response.payload)
            }
            COMMANDS.GET_DEVICE_INFO -> {
                publishGetDeviceInfoResponse(response.payload)
            }
            COMMANDS.GET_EFFECT_STATUS -> {
                publishGetLedEffectStatusResponse(response.payload)
            }
            COMMANDS.GET_EQ_STATUS -> {
                publishGetEQStatusResponse(response.payload)
            }
            COMMANDS.GET_GAMING_MODE_STATUS -> {
                publishGetGamingModeStatusResponse(response.payload)
            }
            COMMANDS.GET_LED_SWITCH -> {
                publishGetLEDSwitchResponse(response.payload)
            }
            COMMANDS.GET_POWER_INFO -> {
                publishGetPowerInfoResponse(response.payload)
            }
            COMMANDS.GET_PROXIMITY_STATUS -> {
                publishGetProximityStatusResponse(response.payload)
            }
            COMMANDS.GET_VOICE_PROMPT_LANGUAGE -> {
                publishGetVoicePromptLanguageResponse(response.payload)
            }
            COMMANDS.GET_DIRAC_STATUS -> {
                publishGetDiracResponse(response.payload)
            }
            COMMANDS.GET_GESTURE_INFO -> {
                publishGetGestureInfoResponse(response.payload)
            }

            else -> {
            }
        }
    }

    /**
     * Called when an error packet has been received from the device for a previously sent command.
     */
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        // Only logs: no publisher method is called, so a subscriber waiting on the matching get
        // call receives nothing from this plugin. When sent is null the Sent field prints the
        // literal text null.
        logE(
                false, TAG, "onError",
                "Feature: ${toHexString(errorPacket.feature)}, " +
                        "Command: ${toHexString(errorPacket.command)}, " +
                        "Payload: ${toHexString(errorPacket.payload)}, " +
                        "ErrorStatus: ${errorPacket.v3ErrorStatus}, " +
                        "Sent: ${sent?.bytes?.run { toHexString(this) } ?: "null"}, " +
                        "Response: ${toHexString(errorPacket.bytes)}"
        )
    }

    /**
     * Called when an error has been encountered preventing from sending data on the
     * transport.
     */
    override fun onFailed(packet: GaiaPacket, reason: Reason) {
        // Feature and command are read from AsusPacket, so the packet is cast, while payload and
        // bytes are read from the GaiaPacket itself.
        val asusPacket = packet as AsusPacket
        logE(
                false, TAG, "onFailed",
                "Feature: ${toHexString(asusPacket.feature)}, " +
                        "Command: ${toHexString(asusPacket.command)}, " +
                        "Payload: ${toHexString(packet.payload)}, " +
                        "Reason: $reason, " +
                        "Sent: ${toHexString(packet.bytes)}"
        )
        when (asusPacket.command) {
            COMMANDS.REGISTER_NOTIFICATION, COMMANDS.UNREGISTER_NOTIFICATION -> {
            }
        }
    }

    /*************** SEND METHODS  */
    /**
     * Sends a [COMMANDS.GET_SKU_ID] command.
     */
    fun getSkuId() {
        log(LOG_METHODS, TAG, "getSkuId")
        // Sends the command with no payload. The answer comes back later through onResponse under
        // the same value, 0x02, and is decoded by publishGetSkuIdResponse.
        sendPacket(COMMANDS.GET_SKU_ID)
    }

    /**
     * Sends a [COMMANDS.GET_A2DP_INFORMATION] command.
     */
    fun getA2DPInformation() {
        log(LOG_METHODS, TAG, "getA2DPInformation")
        // The reply is handled by publishGetA2DPInformationResponse, which falls back to NO for an
        // unknown byte.
        sendPacket(COMMANDS.GET_A2DP_INFORMATION)
    }

    /**
     * Sends a [COMMANDS.GET_ANC_MODE_STATUS] command.
     */
    fun getANCModeStatus() {
        log(LOG_METHODS, TAG, "getANCModeStatus")
        sendPacket(COMMANDS.GET_ANC_MODE_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_ANC_LEVEL_STATUS] command.
     */
    fun getANCLevelStatus() {
        log(LOG_METHODS, TAG, "getANCLevelStatus")
        sendPacket(COMMANDS.GET_ANC_LEVEL_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_ADAPTIVE_ANC_STATUS] command.
     */
    fun getAdaptiveANCStatus() {
        log(LOG_METHODS, TAG, "getAdaptiveANCStatus")
        sendPacket(COMMANDS.GET_ADAPTIVE_ANC_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_CHARGING_STATUS] command.
     */
    fun getChargingStatus() {
        log(LOG_METHODS, TAG, "getChargingStatus")
        sendPacket(COMMANDS.GET_CHARGING_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_CONNECTION_STATUS] command.
     */
    fun getConnectionStatus() {
        log(LOG_METHODS, TAG, "getConnectionStatus")
        sendPacket(COMMANDS.GET_CONNECTION_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_DEVICE_INFO] command.
     */
    fun getDeviceInfo() {
        log(LOG_METHODS, TAG, "getDeviceInfo")
        // The reply must carry at least eight bytes, split into two four-byte versions by
        // publishGetDeviceInfoResponse.
        sendPacket(COMMANDS.GET_DEVICE_INFO)
    }

    /**
     * Sends a [COMMANDS.GET_EFFECT_STATUS] command.
     */
    fun getEffectStatus() {
        log(LOG_METHODS, TAG, "getEffectStatus")
        sendPacket(COMMANDS.GET_EFFECT_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_EQ_STATUS] command.
     */
    fun getEQStatus() {
        log(LOG_METHODS, TAG, "getEQStatus")
        // The reply must carry at least eleven bytes: one status byte followed by ten parameters.
        sendPacket(COMMANDS.GET_EQ_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_GAMING_MODE_STATUS] command.
     */
    fun getGamingModeStatus() {
        log(LOG_METHODS, TAG, "getGamingModeStatus")
        sendPacket(COMMANDS.GET_GAMING_MODE_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_LED_SWITCH] command.
     */
    fun getLEDSwitch() {
        log(LOG_METHODS, TAG, "getLEDSwitch")
        sendPacket(COMMANDS.GET_LED_SWITCH)
    }

    /**
     * Sends a [COMMANDS.GET_POWER_INFO] command.
     */
    fun getPowerInfo() {
        log(LOG_METHODS, TAG, "getPowerInfo")
        sendPacket(COMMANDS.GET_POWER_INFO)
    }

    /**
     * Sends a [COMMANDS.GET_PROXIMITY_STATUS] command.
     */
    fun getProximityStatus() {
        log(LOG_METHODS, TAG, "getProximityStatus")
        sendPacket(COMMANDS.GET_PROXIMITY_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_VOICE_PROMPT_LANGUAGE] command.
     */
    fun getVoicePromptLanguage() {
        log(LOG_METHODS, TAG, "getVoicePromptLanguage")
        // The reply goes through the same publisher call as the VP_LANGUAGE_CHANGED notification.
        sendPacket(COMMANDS.GET_VOICE_PROMPT_LANGUAGE)
    }

    /**
     * Sends a [COMMANDS.GET_DIRAC_STATUS] command.
     */
    fun getDiracStatus() {
        log(LOG_METHODS, TAG, "getDiracStatus")
        sendPacket(COMMANDS.GET_DIRAC_STATUS)
    }

    /**
     * Sends a [COMMANDS.GET_GESTURE_INFO] command.
     */
    fun getGestureStatus() {
        log(LOG_METHODS, TAG, "getGestureStatus")
        sendPacket(COMMANDS.GET_GESTURE_INFO)
    }

    /**
     * Sends a [COMMANDS.REGISTER_NOTIFICATION] command.
     */
    fun registerNotification() {
        log(LOG_METHODS, TAG, "getRegisterNotification")
        // Asks the device to begin sending the notifications that onNotification handles. A reply
        // to this command has no branch in onResponse, and a send failure is only logged by
        // onFailed.
        sendPacket(COMMANDS.REGISTER_NOTIFICATION)
    }

    /**
     * Sends a [COMMANDS.UNREGISTER_NOTIFICATION] command.
     */
    fun unregisterNotification() {
        log(LOG_METHODS, TAG, "getUnregisterNotification")
        // Counterpart of registerNotification; its reply is likewise dropped by onResponse.
        sendPacket(COMMANDS.UNREGISTER_NOTIFICATION)
    }

    /*************** PUBLISHERS METHODS  */
    private fun publishANCModeStatusChanged(payload: ByteArray) {
        // Masking with 0xFF maps the signed byte to 0..255 before lookup; for example byte 0xFF,
        // which is -1 as a Byte, becomes 255. An empty payload or an unknown value yields null and
        // only logs.
        val status = if (payload.isNotEmpty()) ANCModeStatus.valueOf(payload[0].toInt() and 0xFF) else null
        if (status == null) {
            logE(LOG_NOTIFICATIONS, TAG, "publishANCModeStatusChanged", "Unhandled: payload=${toHexString(payload)}")
        } else {
            getInfoPublisher.publishANCModeStatusChanged(status)
        }
    }

    /**
     * Needs at least three bytes, read as left, right and case percentages in that order, and any
     * further bytes are ignored. Values are not range-checked, so each can be 0..255. Example:
     * payload 64 32 0A publishes 100, 50 and 10.
     */
    private fun publishBatteryLevelChanged(payload: ByteArray) {
        if (payload.size >= 3) {
            val leftPercent = payload[0].toInt() and 0xFF
            val rightPercent = payload[1].toInt() and 0xFF
            val casePercent = payload[2].toInt() and 0xFF
            getInfoPublisher.publishBatteryLevelChanged(leftPercent, rightPercent, casePercent)
        } else {
            logE(LOG_NOTIFICATIONS, TAG, "publishBatteryLevelChanged", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Byte 0 is the charging status and byte 1 the case status. If the payload is shorter than two
     * bytes, or either lookup returns null, control reaches the final log and nothing is
     * published.
     */
    private fun publishChargingStatusChanged(payload: ByteArray) {
        log(LOG_NOTIFICATIONS, TAG, "publishChargingStatusChanged $payload")
        if (payload.size >= 2) {
            val chargingStatus = ChargingStatus.valueOf(payload[0].toInt() and 0xFF)
            val chargingCaseStatus = ChargingCaseStatus.valueOf(payload[1].toInt() and 0xFF)
            if (chargingStatus != null && chargingCaseStatus != null) {
                getInfoPublisher.publishChargingStatusChanged(chargingStatus, chargingCaseStatus)
                return
            }
        }
        logE(LOG_NOTIFICATIONS, TAG, "publishChargingStatusChanged", "Unhandled: payload=${toHexString(payload)}")
    }

    /**
     * The early return after publishing keeps the fallback log from running; an empty payload or
     * an unknown status falls through to that log.
     */
    private fun publishConnectionStatusChanged(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val connectionStatus = ConnectionStatus.valueOf(payload[0].toInt() and 0xFF)
            if (connectionStatus != null) {
                getInfoPublisher.publishConnectionStatusChanged(connectionStatus)
                return
            }
        }
        logE(LOG_NOTIFICATIONS, TAG, "publishConnectionStatusChanged", "Unhandled: payload=${toHexString(payload)}")
    }

    /**
     * Same pattern as publishConnectionStatusChanged: publish on a known first byte, otherwise
     * log.
     */
    private fun publishGamingModeChanged(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val gamingModeStatus = GamingModeStatus.valueOf(payload[0].toInt() and 0xFF)
            if (gamingModeStatus != null) {
                getInfoPublisher.publishGamingModeChanged(gamingModeStatus)
                return
            }
        }
        logE(LOG_NOTIFICATIONS, TAG, "publishGamingModeChanged", "Unhandled: payload=${toHexString(payload)}")
    }

    /**
     * Forwarded raw, with no length check, through the same publisher method as the
     * GET_VOICE_PROMPT_LANGUAGE reply, so subscribers receive change notifications and replies in
     * one stream.
     */
    private fun publishVPLanguageChanged(payload: ByteArray) {
        getInfoPublisher.publishGetVoicePromptLanguageResponse(payload)
    }

    /**
     * An unknown SKU value publishes SkuId.BLACK and also logs. An empty payload only logs, so in
     * that case subscribers receive no SKU at all.
     */
    private fun publishGetSkuIdResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val value = SkuId.valueOf(payload[0].toInt() and 0xFF)
            value?.run {
                getInfoPublisher.publishGetSkuIdResponse(this)
            } ?: run {
                // unknown SKU: fall back to the default one
                getInfoPublisher.publishGetSkuIdResponse(SkuId.BLACK)
                logE(LOG_RESPONSES, TAG, "publishGetSkuIdResponse", "Unhandled: payload=${toHexString(payload)}")
            }
        } else {
            logE(LOG_RESPONSES, TAG, "publishGetSkuIdResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * valueOf here takes the raw Byte rather than a masked Int. An unrecognised value is published
     * as NO with no log, while an empty payload logs and publishes nothing.
     */
    private fun publishGetA2DPInformationResponse(payload: ByteArray) {
        if (payload.isNotEmpty()) {
            val value = A2DPInformationStatus.valueOf(payload[0])
            value?.run {
                getInfoPublisher.publishGetA2DPInformationResponse(this)
            } ?: run {
                // unknown value: fall back to NO
                getInfoPublisher.publishGetA2DPInformationResponse(A2DPInformationStatus.NO)
            }
        } else {
            logE(LOG_RESPONSES, TAG, "publishGetA2DPInformationResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }


    /**
     * Decodes like publishANCModeStatusChanged but publishes through the response method, so a
     * reply and a change notification reach subscribers as separate events.
     */
    private fun publishGetANCModeStatusResponse(payload: ByteArray) {
        val value = if (payload.isNotEmpty()) ANCModeStatus.valueOf(payload[0].toInt() and 0xFF) else null
        value?.run {
            getInfoPublisher.publishGetANCModeStatusResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetANCStatusResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Empty payload and unknown level both become null and take the logging branch, so no ANC
     * level is published for them.
     */
    private fun publishGetANCLevelStatusResponse(payload: ByteArray) {
        val value = if (payload.isNotEmpty()) ANCLevelStatus.valueOf(payload[0].toInt() and 0xFF) else null
        value?.run {
            getInfoPublisher.publishGetANCLevelStatusResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetANCStatusResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Only the first byte is read and any further bytes are ignored.
     */
    private fun publishGetAdaptiveANCStatusResponse(payload: ByteArray){
        val value = if (payload.isNotEmpty()) AdaptiveANCStatus.valueOf(payload[0].toInt() and 0xFF) else null
        value?.run {
            getInfoPublisher.publishGetAdaptiveANCStatusResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetAdaptiveANCStatusResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Same two-byte rule as publishChargingStatusChanged, but it publishes through the response
     * method instead of the change method.
     */
    private fun publishGetChargingStatusResponse(payload: ByteArray) {
        if (payload.size >= 2) {
            val chargingStatus = ChargingStatus.valueOf(payload[0].toInt() and 0xFF)
            val chargingCaseStatus =
                    ChargingCaseStatus.valueOf(payload[1].toInt() and 0xFF)
            if (chargingStatus != null && chargingCaseStatus != null) {
                getInfoPublisher.publishGetChargingStatusResponse(chargingStatus, chargingCaseStatus)
                return
            }
        }
        logE(LOG_RESPONSES, TAG, "publishGetChargingStatusResponse", "Unhandled: payload=${toHexString(payload)}")
    }

    /**
     * Publishes the status decoded from the first byte; an empty payload or an unknown value only
     * logs.
     */
    private fun publishGetConnectionStatusResponse(payload: ByteArray) {
        val value = if (payload.isNotEmpty()) ConnectionStatus.valueOf(payload[0].toInt()) else null
        value?.run {
            getInfoPublisher.publishGetConnectionStatusResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetConnectionStatusResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Needs at least eight bytes: bytes 0..3 hold the VM version and bytes 4..7 the app version,
     * and each is byte-reversed. Example: 01 02 03 04 05 06 07 08 gives VM 04 03 02 01 and app 08
     * 07 06 05. Bytes after the eighth are ignored.
     */
    private fun publishGetDeviceInfoResponse(payload: ByteArray) {
        if (payload.size >= 8) {
            val vmUpgradeVersion = payload.copyOfRange(0, 4).reversedArray()
            val appUpgradeVersion = payload.copyOfRange(4, 8).reversedArray()
            getInfoPublisher.publishGetDeviceInfoResponse(vmUpgradeVersion, appUpgradeVersion)
        } else {
            logE(LOG_RESPONSES, TAG, "publishGetDeviceInfoResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Passed through unparsed and without a length check, so even an empty payload is published.
     */
    private fun publishGetLedEffectStatusResponse(payload: ByteArray) {
        getInfoPublisher.publishGetLedEffectStatusResponse(payload)
    }


    /**
     * Needs at least eleven bytes: byte 0 is the EQ status and bytes 1..10 are ten parameters. The
     * parameters are computed before the status check, but they are only published when the status
     * decodes.
     */
    private fun publishGetEQStatusResponse(payload: ByteArray) {
        if (payload.size >= 11) {
            val status = EQStatus.valueOf(payload[0])
            // toInt() keeps the sign, so a byte of 0xFE becomes -2. copyOfRange(1, 11) takes
            // exactly ten bytes and drops anything after index 10.
            val eqParameters = payload.copyOfRange(1, 11).map { it.toInt() }.toIntArray()
            if (status != null) {
                getInfoPublisher.publishGetEQStatusResponse(status, eqParameters)
                return
            }
        }
        logE(LOG_RESPONSES, TAG, "publishGetEQStatusResponse", "Unhandled: payload=${toHexString(payload)}")
    }

    /**
     * Reads only the first byte; an empty payload or an unknown value logs and publishes nothing.
     */
    private fun publishGetGamingModeStatusResponse(payload: ByteArray) {
        val value = if (payload.isNotEmpty()) GamingModeStatus.valueOf(payload[0].toInt()) else null
        value?.run {
            getInfoPublisher.publishGetGamingModeStatusResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetGamingModeStatusResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Raw pass-through with no length check.
     */
    private fun publishGetLEDSwitchResponse(payload: ByteArray) {
        getInfoPublisher.publishGetLEDSwitchResponse(payload)
    }

    /**
     * Raw pass-through with no length check; any parsing is left to the publisher's subscribers.
     */
    private fun publishGetPowerInfoResponse(payload: ByteArray) {
        getInfoPublisher.publishGetPowerInfoResponse(payload)
    }

    /**
     * ProximityStatus.valueOf receives the raw Byte; a null result, from an empty payload or an
     * unknown value, only logs.
     */
    private fun publishGetProximityStatusResponse(payload: ByteArray) {
        val value = if (payload.isNotEmpty()) ProximityStatus.valueOf(payload[0]) else null
        value?.run {
            getInfoPublisher.publishGetProximityStatusResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetProximityStatusResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Same publisher call that publishVPLanguageChanged uses for notifications.
     */
    private fun publishGetVoicePromptLanguageResponse(payload: ByteArray) {
        getInfoPublisher.publishGetVoicePromptLanguageResponse(payload)
    }

    /**
     * DiracStatus.valueOf takes the raw first byte; an empty payload or an unknown value only
     * logs.
     */
    private fun publishGetDiracResponse(payload: ByteArray) {
        val status = if (payload.isNotEmpty()) DiracStatus.valueOf(payload[0]) else null
        status?.run {
            getInfoPublisher.publishGetDiracResponse(this)
        } ?: run {
            logE(LOG_RESPONSES, TAG, "publishGetDiracResponse", "Unhandled: payload=${toHexString(payload)}")
        }
    }

    /**
     * Raw pass-through with no length check, so an empty payload is still published.
     */
    private fun publishGetGestureInfoResponse(payload: ByteArray) {
        getInfoPublisher.publishGetGestureInfoResponse(payload)
    }


    /*************** CONSTS  */
    companion object {
        /**
         * Tag passed to every log and logE call in this class.
         */
        const val TAG = "GetInfoPlugin"

        /**
         * These flags are passed as the first argument of log and logE; of the four, only
         * LOG_RESPONSES is true.
         */
        const val LOG_COMMANDS = false
        const val LOG_NOTIFICATIONS = false
        const val LOG_RESPONSES = true
        const val LOG_METHODS = false
    }

    /**
     * Command ids that are sent by sendPacket and matched in onResponse. All nineteen values are
     * distinct, and they must stay so, because a duplicate would make a later branch of the when
     * unreachable.
     */
    private object COMMANDS {
        const val GET_SKU_ID = 0x02
        const val GET_A2DP_INFORMATION = 0x27
        const val GET_ANC_MODE_STATUS = 0x25
        const val GET_ANC_LEVEL_STATUS = 0x2B
        const val GET_ADAPTIVE_ANC_STATUS = 0x2c
        const val GET_CHARGING_STATUS = 0x08
        const val GET_CONNECTION_STATUS = 0x01
        const val GET_DEVICE_INFO = 0x00
        const val GET_EFFECT_STATUS = 0x03
        const val GET_EQ_STATUS = 0x21
        const val GET_GAMING_MODE_STATUS = 0x23
        const val GET_LED_SWITCH = 0x13
        const val GET_POWER_INFO = 0x07
        const val GET_PROXIMITY_STATUS = 0x26
        const val GET_VOICE_PROMPT_LANGUAGE = 0x28
        const val GET_DIRAC_STATUS = 0x17
        const val GET_GESTURE_INFO = 0x30
        const val REGISTER_NOTIFICATION = 0x0A
        const val UNREGISTER_NOTIFICATION = 0x0B
    }

    /**
     * Codes matched in onNotification. Five of them equal the matching GET command's value, for
     * example 0x25 for ANC mode, while BATTERY_LEVEL_CHANGED (0x09) has no GET counterpart, so
     * battery levels arrive only by notification.
     */
    private object NOTIFICATIONS {
        const val VP_LANGUAGE_CHANGED = 0x28
        const val CHARGING_STATUS_CHANGED = 0x08
        const val BATTERY_LEVEL_CHANGED = 0x09
        const val CONNECTION_STATUS_CHANGED = 0x01
        const val ANC_MODE_STATUS_CHANGED = 0x25
        const val GAMING_MODE_CHANGED = 0x23
    }

}
