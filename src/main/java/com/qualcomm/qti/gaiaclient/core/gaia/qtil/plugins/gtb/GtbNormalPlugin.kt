/*
 * Implements the earbud feature of the V3 QTIL protocol for a GTB device. Outbound, each get or
 * set method picks a command id from COMMANDS and hands it, with any argument, to the base
 * plugin's send path. Inbound, onResponse, onNotification, onError and onFailed match the packet's
 * command id and route it to a private publish function or straight to a publisher. The publish
 * functions decode payload bytes into enums or small data objects and push them to one of four
 * publishers (audio, device settings, earbud info, handover), which onStarted registers and
 * onStopped unregisters with the service's PublicationManager. Decoders that check the payload log
 * it and publish nothing when it matches no known case.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.gtb

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.EarbudInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.data.gtb.AncMode
import com.qualcomm.qti.gaiaclient.core.data.gtb.BudSide
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerLidStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudState
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudValue
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3PacketFactory
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudPosition
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.HandoverInformation
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.HandoverType
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.TextData
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EarbudPlugin
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3QTILPlugin
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.gtb.publishers.GtbAudioPublisher
import com.qualcomm.qti.gaiaclient.core.publications.gtb.publishers.GtbDeviceSettingsPublisher
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.EarbudPublisher
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.HandoverPublisher
import com.qualcomm.qti.gaiaclient.core.utils.BytesUtils
import com.qualcomm.qti.gaiaclient.core.utils.gtb.DEBUG
import com.qualcomm.qti.gaiaclient.core.utils.gtb.Logger
import com.qualcomm.qti.gaiaclient.core.utils.gtb.toHexString

/**
 * Registers as QTILFeature.EARBUD with V3QTILPlugin, which supplies the vendor, feature, send and
 * sendPacket members used below. Through getEarbudPublisher and fetchEarbudInfo it also serves as
 * the EarbudPlugin.
 */
class GtbNormalPlugin(sender: GaiaSender) :
    V3QTILPlugin(QTILFeature.EARBUD, sender), EarbudPlugin {

    private val TAG = GtbNormalPlugin::class.java.simpleName

    /**
     * Command ids for this feature. Each id is used both to build the outgoing request and to
     * match the reply in onResponse, onError and onFailed. A when matches its first equal branch,
     * so a repeated id would send every such reply to the earlier branch.
     */
    private object COMMANDS {
        /**
         * These two V1 ids are the only commands whose replies, errors and failures go to
         * mEarbudPublisher rather than to the audio or device settings publishers.
         */
        const val V1_GET_WHAT_PRIMARY_IS_DEPRECATED = 0
        const val V1_GET_SECONDARY_SERIAL_NUMBER = 1

        const val GET_EARBUD_STATE = 16
        const val GET_EARBUD_VALUE = 18

        const val SET_BASS_BOOST = 21
        const val GET_BASS_BOOST = 22
        const val SET_BASS_BOOST_LEVEL = 23
        const val GET_BASS_BOOST_LEVEL = 24
        const val SET_PROXIMITY_SENSOR = 25
        const val GET_PROXIMITY_SENSOR = 26
        const val SET_ANC_MODE = 27
        const val GET_ANC_MODE = 28
        const val SET_GAMING_MODE = 31
        const val GET_GAMING_MODE = 32

        const val GET_CHARGER_CASE_STATUS = 34

        const val GET_CHARGER_CASE_LID_STATUS = 36
        const val SET_AUTO_POWER_OFF_TIME = 37
        const val GET_AUTO_POWER_OFF_TIME = 38
        const val SET_GOOGLE_ASSISTANT = 39
        const val GET_GOOGLE_ASSISTANT = 40
        const val FACTORY_RESET = 115
    }

    /**
     * Notification ids matched in onNotification. That method also matches the literals 28 and 32,
     * which equal COMMANDS.GET_ANC_MODE and COMMANDS.GET_GAMING_MODE.
     */
    private object NOTIFICATIONS {
        const val V1_HANDOVER_TO_HAPPEN = 0
        const val V2_PRIMARY_EARBUD_CHANGED = 1
    }

    /**
     * Passed as the first argument of every Logger.log call: LOG_METHODS for incoming packets and
     * decoding, LOG_COMMANDS for outgoing requests.
     */
    private val LOG_METHODS = DEBUG.Gaia.GTB_NORMAL_PLUGIN
    private val LOG_COMMANDS = DEBUG.Gaia.GTB_NORMAL_COMMAND


    /**
     * Receives ANC mode, gaming mode and proximity sensor results, both replies and change
     * notifications.
     */
    private val audioPublisher: GtbAudioPublisher = GtbAudioPublisher()
    /**
     * Receives earbud state and values, charger case and lid status, auto power off time, factory
     * reset and Google Assistant results.
     */
    private val deviceSettingsPublisher = GtbDeviceSettingsPublisher()


    /**
     * Carries primary earbud position, secondary serial number and their errors. It is also
     * returned by getEarbudPublisher, so callers share this one instance.
     */
    private val mEarbudPublisher = EarbudPublisher()
    /**
     * Only static handovers from onNotification are published here.
     */
    private val mHandoverPublisher = HandoverPublisher()

    /**
     * Fetches the PublicationManager on every call. When it is null, none of the four publishers
     * is registered and the call only logs.
     */
    override fun onStarted() {
        Logger.log(LOG_METHODS, TAG, "onStarted")
        val publicationManager: PublicationManager? = GaiaClientService.getPublicationManager()
        publicationManager?.register(audioPublisher)
        publicationManager?.register(deviceSettingsPublisher)

        publicationManager?.register(mEarbudPublisher)
        publicationManager?.register(mHandoverPublisher)
    }

    /**
     * Unregisters the same four publishers that onStarted registers. A publisher added to one
     * method needs the matching line in the other.
     */
    override fun onStopped() {
        Logger.log(LOG_METHODS, TAG, "onStopped")
        val publicationManager: PublicationManager? = GaiaClientService.getPublicationManager()
        publicationManager?.unregister(audioPublisher)
        publicationManager?.unregister(deviceSettingsPublisher)

        publicationManager?.unregister(mEarbudPublisher)
        publicationManager?.unregister(mHandoverPublisher)
    }

    /**
     * Returns the field itself, so anything published through mEarbudPublisher in this class
     * reaches whoever holds this reference.
     */
    override fun getEarbudPublisher(): EarbudPublisher {
        return mEarbudPublisher
    }

    /**
     * Notifications carry no request, so each branch publishes or logs directly. Handover and
     * primary change read packet.data, while the ANC (28) and gaming mode (32) changes read
     * packet.payload and go through the decoders at the end of the class.
     */
    override fun onNotification(packet: NotificationPacket) {
        Logger.log(
            LOG_METHODS, TAG, "onNotification",
            "command=${packet.command.toHexString()}, packet=${packet.bytes.toHexString()}"
        )
        when (packet.command) {
            NOTIFICATIONS.V1_HANDOVER_TO_HAPPEN -> {
                val info = HandoverInformation(packet.data)
                // Only STATIC handovers are published. A handover of any other type is dropped
                // without a log.
                if (info.type === HandoverType.STATIC) {
                    publishHandover(info)
                }
            }
            NOTIFICATIONS.V2_PRIMARY_EARBUD_CHANGED -> {
                // The first byte of data gives the new primary position. The third publishInfo
                // argument is true here, while onResponse passes false for the same EarbudInfo.
                val pos = EarbudPosition.valueOf(BytesUtils.getUINT8(packet.data, 0))
                mEarbudPublisher.publishInfo(EarbudInfo.EARBUD_POSITION, pos, true)
                Logger.log(LOG_METHODS, TAG, "onNotification", "Primary earbud changed, pos=${pos}")
            }
            // ANC mode changed
            28 -> publishAncModeChanged(packet.payload)
            // gaming mode changed
            32 -> publishGamingModeChanged(packet.payload)
            else ->
                Logger.log(
                    LOG_METHODS, TAG, "onNotification",
                    "Unhandled: command=${packet.command.toHexString()}, packet=${packet.bytes.toHexString()}"
                )
        }
    }

    /**
     * Routes each reply by its command id. SET replies publish an acknowledgement without reading
     * the payload. GET replies hand response.payload to a decoder, which checks its contents.
     */
    override fun onResponse(response: ResponsePacket, sent: CommandPacket?) {
        // sent may be null. Both strings then become null, and they only feed the log text.
        val sentCommand = sent?.command?.toHexString()
        val sentPacket = if (sent != null) sent.bytes?.toHexString() else null
        val message =
            "Sent:[command=${sentCommand}, packet=${sentPacket}] Response:[command=${response.command.toHexString()}, packet=${response.bytes.toHexString()}]"
        Logger.log(LOG_METHODS, TAG, "onResponse", message)
        when (response.command) {
            // The V1 replies read response.data rather than payload and are published straight to
            // mEarbudPublisher with false as the third argument.
            COMMANDS.V1_GET_WHAT_PRIMARY_IS_DEPRECATED -> {
                val pos = EarbudPosition.valueOf(BytesUtils.getUINT8(response.data, 0))
                mEarbudPublisher.publishInfo(EarbudInfo.EARBUD_POSITION, pos, false)
            }
            COMMANDS.V1_GET_SECONDARY_SERIAL_NUMBER -> {
                val txtData = TextData(response.data)
                mEarbudPublisher.publishInfo(EarbudInfo.SECONDARY_SERIAL_NUMBER, txtData.text, false)
            }
            COMMANDS.SET_ANC_MODE -> publishSetAncModeResponse()
            COMMANDS.GET_ANC_MODE -> publishGetAncModeResponse(response.payload)


            COMMANDS.SET_GAMING_MODE -> publishSetGamingModeStatusResponse()
            COMMANDS.GET_GAMING_MODE -> publishGetGamingModeStatusResponse(response.payload)
            COMMANDS.SET_BASS_BOOST -> publishSetBassBoostStatusResponse()
            COMMANDS.GET_BASS_BOOST -> publishGetBassBoostStatusResponse(response.payload)
            COMMANDS.SET_BASS_BOOST_LEVEL -> publishSetBassBoostLevelResponse()
            COMMANDS.GET_BASS_BOOST_LEVEL -> publishGetBassBoostLevelResponse(response.payload)
            COMMANDS.SET_PROXIMITY_SENSOR -> publishSetProximitySensorStatusResponse()
            COMMANDS.GET_PROXIMITY_SENSOR -> publishGetProximitySensorStatusResponse(response.payload)
            COMMANDS.GET_EARBUD_STATE -> publishGetEarbudStateResponse(response.payload)
            COMMANDS.GET_EARBUD_VALUE -> publishGetEarbudValueResponse(response.payload)
            COMMANDS.GET_CHARGER_CASE_STATUS -> publishGetChargerCaseStatusResponse(response.payload)
            COMMANDS.GET_CHARGER_CASE_LID_STATUS -> publishGetChargerCaseLidStatusResponse(response.payload)
            COMMANDS.SET_AUTO_POWER_OFF_TIME -> publishSetAutoPowerOffTimeResponse()
            COMMANDS.GET_AUTO_POWER_OFF_TIME -> publishGetAutoPowerOffTimeResponse(response.payload)
            COMMANDS.FACTORY_RESET -> publishFactoryResetResponse()
            COMMANDS.SET_GOOGLE_ASSISTANT -> publishSetGoogleAssistantResponse()
            COMMANDS.GET_GOOGLE_ASSISTANT -> publishGetGoogleAssistantResponse(response.payload)

            else -> {
                Logger.log(LOG_METHODS, TAG, "onResponse", "Unhandled: $message")
            }
        }
    }

    /**
     * Handles an error reply. The reason comes from the packet's V3 error status. The two V1
     * commands publish it as an error for their EarbudInfo, and every other command id is passed
     * with the reason to publishError.
     */
    override fun onError(errorPacket: ErrorPacket, sent: CommandPacket?) {
        val sentCommand = sent?.command?.toHexString()
        val sentPacket = if (sent != null) sent.bytes?.toHexString() else null
        val message =
            "Sent:[command=${sentCommand}, packet=${sentPacket}] Response:[command=${errorPacket.command.toHexString()}, packet=${errorPacket.bytes.toHexString()}]"
        Logger.log(LOG_METHODS, TAG, "onError", message)
        // Computed before the branch so each of the three branches gets the same Reason.
        val reason = Reason.valueOf(errorPacket.v3ErrorStatus)
        when (errorPacket.command) {
            COMMANDS.V1_GET_WHAT_PRIMARY_IS_DEPRECATED -> mEarbudPublisher.publishError(
                EarbudInfo.EARBUD_POSITION,
                reason
            )
            COMMANDS.V1_GET_SECONDARY_SERIAL_NUMBER -> mEarbudPublisher.publishError(
                EarbudInfo.SECONDARY_SERIAL_NUMBER,
                reason
            )
            else -> publishError(errorPacket.command, reason)
        }
    }

    /**
     * Handles a packet that did not complete, using the same routing as onError. Here the reason
     * is supplied by the caller, may be null, and is forwarded unchanged.
     */
    override fun onFailed(packet: GaiaPacket?, reason: Reason?) {
        // The packet may be null and its bytes may be null. The log text then shows null instead
        // of hex.
        Logger.log(
            LOG_METHODS, TAG, "onFailed",
            "packet=${packet?.let { if (it.bytes != null) it.bytes?.toHexString() else null }}] reason:$reason"
        )
        // The cast gives access to the command id that drives the branch below.
        val v3Packet = packet as V3Packet
        when (v3Packet.command) {
            COMMANDS.V1_GET_WHAT_PRIMARY_IS_DEPRECATED -> mEarbudPublisher.publishError(
                EarbudInfo.EARBUD_POSITION,
                reason
            )
            COMMANDS.V1_GET_SECONDARY_SERIAL_NUMBER -> mEarbudPublisher.publishError(
                EarbudInfo.SECONDARY_SERIAL_NUMBER,
                reason
            )
            else -> {
                publishError(v3Packet.command, reason)
            }
        }
    }

    fun publishError(command: Int, reason: Reason?) {
    }

    /**
     * Only SECONDARY_SERIAL_NUMBER sends a request. Any other EarbudInfo, and null, matches no
     * branch and does nothing. The reply comes back through onResponse as
     * V1_GET_SECONDARY_SERIAL_NUMBER.
     */
    override fun fetchEarbudInfo(info: EarbudInfo?) {
        when (info) {
            EarbudInfo.SECONDARY_SERIAL_NUMBER -> {
                Logger.log(LOG_COMMANDS, TAG, "fetchEarbudInfo")
                sendPacket(COMMANDS.V1_GET_SECONDARY_SERIAL_NUMBER)
            }
        }
    }

    /**
     * Unlike the other setters, this builds the command packet itself with a one-byte payload and
     * calls send rather than sendPacket. The reply comes back as SET_ANC_MODE and publishes an
     * acknowledgement.
     */
    fun setAncMode(mode: AncMode){
        Logger.log(LOG_COMMANDS, TAG, "setAncMode=${mode}")
        // toByte keeps only the low 8 bits of mode.value. For example, 0x1FF would be sent as
        // 0xFF.
        val packet = V3PacketFactory.buildCommandPacket(vendor, feature, COMMANDS.SET_ANC_MODE, byteArrayOf(mode.value.toByte()))
        send(packet)
    }

    fun getAncMode(){
        Logger.log(LOG_COMMANDS, TAG, "getAncMode")
        sendPacket(COMMANDS.GET_ANC_MODE)
    }

    /**
     * Passes status.value to the base sendPacket as the command argument. Its acknowledgement
     * reaches audioPublisher through onResponse.
     */
    fun setGamingModeStatus(status: FeatureStatus){
        Logger.log(LOG_COMMANDS, TAG, "setGamingMode=${status}")
        sendPacket(COMMANDS.SET_GAMING_MODE, status.value)
    }

    /**
     * The reply is decoded by publishGetGamingModeStatusResponse. Later changes arrive as
     * notification 32 instead.
     */
    fun getGamingModeStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getGamingMode")
        sendPacket(COMMANDS.GET_GAMING_MODE)
    }

    fun setBassBoostStatus(status: FeatureStatus){

    }

    fun getBassBoostStatus(){

    }

    fun setBassBoostLevel(level: Int){

    }

    fun getBassBoostLevel(){

    }

    /**
     * Same pattern as the gaming mode setter. The acknowledgement goes to audioPublisher.
     */
    fun setProximitySensorStatus(status: FeatureStatus){
        Logger.log(LOG_COMMANDS, TAG, "setProximitySensor=${status}")
        sendPacket(COMMANDS.SET_PROXIMITY_SENSOR, status.value)
    }

    fun getProximitySensorStatus(){
        Logger.log(LOG_COMMANDS, TAG, "getProximitySensor")
        sendPacket(COMMANDS.GET_PROXIMITY_SENSOR)
    }

    /**
     * The reply is decoded bit by bit in publishGetEarbudStateResponse.
     */
    fun getEarbudState() {
        Logger.log(LOG_COMMANDS, TAG, "getEarbudState")
        sendPacket(COMMANDS.GET_EARBUD_STATE)
    }

    /**
     * The reply must be exactly 13 bytes long to be published, as checked in
     * publishGetEarbudValueResponse.
     */
    fun getEarbudValue() {
        Logger.log(LOG_COMMANDS, TAG, "getEarbudValue")
        sendPacket(COMMANDS.GET_EARBUD_VALUE)
    }

    /**
     * The reply needs at least 3 bytes to be published, as checked in
     * publishGetChargerCaseStatusResponse.
     */
    fun getChargerCaseStatus() {
        Logger.log(LOG_COMMANDS, TAG, "getChargerCaseStatus")
        sendPacket(COMMANDS.GET_CHARGER_CASE_STATUS)
    }

    /**
     * The reply's first byte must be 0, 1 or 2 to be published.
     */
    fun getChargerCaseLidStatus() {
        Logger.log(LOG_COMMANDS, TAG, "getChargerCaseLidStatus")
        sendPacket(COMMANDS.GET_CHARGER_CASE_LID_STATUS)
    }

    /**
     * mins is handed to sendPacket as given. The matching GET reply is read back from a single
     * byte.
     */
    fun setAutoPowerOffTime(mins: Int){
        Logger.log(LOG_COMMANDS, TAG, "setAutoPowerOff=${mins}")
        sendPacket(COMMANDS.SET_AUTO_POWER_OFF_TIME, mins)
    }

    fun getAutoPowerOffTime(){
        Logger.log(LOG_COMMANDS, TAG, "getAutoPowerOff")
        sendPacket(COMMANDS.GET_AUTO_POWER_OFF_TIME)
    }

    /**
     * The reply publishes an acknowledgement to deviceSettingsPublisher without reading any
     * payload.
     */
    fun factoryReset(){
        Logger.log(LOG_COMMANDS, TAG, "facotryReset")
        sendPacket(COMMANDS.FACTORY_RESET)
    }

    /**
     * mode.value is sent as the argument, and the acknowledgement goes to deviceSettingsPublisher.
     */
    fun setGoogleAssistant(mode:FeatureStatus){
        Logger.log(LOG_COMMANDS, TAG, "setGoogleAssistant=${mode}")
        sendPacket(COMMANDS.SET_GOOGLE_ASSISTANT, mode.value)
    }

    fun getGoogleAssistant(){
        Logger.log(LOG_COMMANDS, TAG, "getGoogleAssistant")
        sendPacket(COMMANDS.GET_GOOGLE_ASSISTANT)
    }


    /******************** Publish functions ********************/

    private fun publishSetAncModeResponse() {
        audioPublisher.publishSetAncModeResponse()
    }

    /**
     * Reads only the first payload byte, and any further bytes are ignored.
     */
    private fun publishGetAncModeResponse(payload: ByteArray) {
        // Matches on AncMode.value, as publishAncModeChanged does. Any other byte is logged and
        // nothing is published.
        val mode = BytesUtils.getUINT8(payload, 0)
        when (mode) {
            AncMode.OFF.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.OFF)
            }
            AncMode.HEAVY_LOW.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.HEAVY_LOW)
            }
            AncMode.LIGHT_LOW.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.LIGHT_LOW)
            }
            AncMode.AMBIENT.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.AMBIENT)
            }
            AncMode.HEAVY_HIGH.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.HEAVY_HIGH)
            }
            AncMode.LIGHT_HIGH.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.LIGHT_HIGH)
            }
            AncMode.HEAVY_LOW_WIND_CUT.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.HEAVY_LOW_WIND_CUT)
            }
            AncMode.LIGHT_LOW_WIND_CUT.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.LIGHT_LOW_WIND_CUT)
            }
            AncMode.HEAVY_HIGH_WIND_CUT.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.HEAVY_HIGH_WIND_CUT)
            }
            AncMode.LIGHT_HIGH_WIND_CUT.value -> {
                audioPublisher.publishGetAncModeResponse(AncMode.LIGHT_HIGH_WIND_CUT)
            }
            else -> {
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishGetAncModeResponse",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }

    private fun publishSetGamingModeStatusResponse() {
        audioPublisher.publishSetGamingModeStatusResponse()
    }

    /**
     * Maps the first payload byte to FeatureStatus by comparing against OFF.value and ON.value.
     * Any other byte is logged and nothing is published.
     */
    private fun publishGetGamingModeStatusResponse(payload: ByteArray) {
        val status = BytesUtils.getUINT8(payload, 0)
        when(status){
            FeatureStatus.OFF.value ->{
                audioPublisher.publishGetGamingModeStatusResponse(FeatureStatus.OFF)
            }
            FeatureStatus.ON.value ->{
                audioPublisher.publishGetGamingModeStatusResponse(FeatureStatus.ON)
            }
            else -> {
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishGetGamingModeStatusResponse",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }

    private fun publishSetBassBoostStatusResponse() {

    }

    private fun publishGetBassBoostStatusResponse(payload: ByteArray) {

    }

    private fun publishSetBassBoostLevelResponse() {

    }

    private fun publishGetBassBoostLevelResponse(payload: ByteArray) {

    }

    private fun publishSetProximitySensorStatusResponse() {
        audioPublisher.publishSetProximitySensorStatusResponse()
    }

    /**
     * Decodes like the gaming mode reply, matching only FeatureStatus OFF and ON values, but
     * publishes to the proximity sensor callback.
     */
    private fun publishGetProximitySensorStatusResponse(payload: ByteArray) {
        val status = BytesUtils.getUINT8(payload, 0)
        when(status){
            FeatureStatus.OFF.value ->{
                audioPublisher.publishGetProximitySensorStatusResponse(FeatureStatus.OFF)
            }
            FeatureStatus.ON.value ->{
                audioPublisher.publishGetProximitySensorStatusResponse(FeatureStatus.ON)
            }
            else -> {
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishGetProximitySensorStatusResponse",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }

    /**
     * Decodes one flag byte: bit 0x02 set means Left, otherwise Right; bit 0x04 means in the case;
     * bit 0x08 means charging. For example, 0x0E gives Left, in case and charging, while 0x05
     * gives Right, in case and not charging. Other bits are ignored.
     */
    private fun publishGetEarbudStateResponse(payload: ByteArray) {
        // firstOrNull makes an empty payload take the logging branch rather than index past the
        // end.
        val byte = payload.firstOrNull()
        // Right is the default side and is kept unless bit 0x02 is set.
        var side = BudSide.Right
        if (byte != null) {
            if((byte.toInt() and 0x02) == 0x02){
                side = BudSide.Left
            }
            var inCase = false
            if((byte.toInt() and 0x04) == 0x04){
                inCase = true
            }
            var charging = false
            if((byte.toInt() and 0x08) == 0x08){
                charging = true
            }
            val state = EarbudState(side, inCase, charging)
            deviceSettingsPublisher.publishGetEarbudStateResponse(state)
        } else {
            Logger.log(
                LOG_METHODS,
                TAG,
                "publishGetEarbudStateResponse",
                "Unhandled: payload=${payload.toHexString()}"
            )
        }
    }

    /**
     * Publishes only when the payload is exactly 13 bytes. Bytes 5 and 6 become the earbud and
     * case battery values, and bytes 7 and 8 form the two-element serial array. The other bytes
     * are not read. A 12 or 14 byte payload is logged and dropped.
     */
    private fun publishGetEarbudValueResponse(payload: ByteArray) {
        if(payload.size == 13) {
            val battery = BytesUtils.getUINT8(payload, 5)
            val caseBattery = BytesUtils.getUINT8(payload, 6)
            val serial = intArrayOf(
                BytesUtils.getUINT8(payload, 7),
                BytesUtils.getUINT8(payload, 8)
            )
            val value = EarbudValue(battery, caseBattery, serial)
            deviceSettingsPublisher.publishGetEarbudValueResponse(value)
        } else {
            Logger.log(
                LOG_METHODS,
                TAG,
                "publishGetEarbudValueResponse",
                "Unhandled: payload=${payload.toHexString()}"
            )
        }
    }

    /**
     * Needs at least 3 bytes. Bytes 0, 1 and 2 become the battery, PD state and PD role of
     * ChargerStatus, and any extra bytes are ignored.
     */
    private fun publishGetChargerCaseStatusResponse(payload: ByteArray) {
        if(payload.size >= 3) {
            val battery = BytesUtils.getUINT8(payload, 0)
            val pdState = BytesUtils.getUINT8(payload, 1)
            val pdRole = BytesUtils.getUINT8(payload, 2)
            val status = ChargerStatus(battery, pdState, pdRole)
            deviceSettingsPublisher.publishGetChargerCaseStatusResponse(status)
        } else {
            Logger.log(
                LOG_METHODS,
                TAG,
                "publishGetChargerCaseStatusResponse",
                "Unhandled: payload=${payload.toHexString()}"
            )
        }
    }

    /**
     * Maps the first byte using fixed numbers: 0 is Close, 1 is Open and 2 is Unknown. Any other
     * value, for example 3, is logged and not published.
     */
    private fun publishGetChargerCaseLidStatusResponse(payload: ByteArray) {
        val status = BytesUtils.getUINT8(payload, 0)
        when(status) {
            0 -> {
                deviceSettingsPublisher.publishGetChargerCaseLidStatusResponse(ChargerLidStatus.Close)
            }
            1 -> {
                deviceSettingsPublisher.publishGetChargerCaseLidStatusResponse(ChargerLidStatus.Open)
            }
            2 -> {
                deviceSettingsPublisher.publishGetChargerCaseLidStatusResponse(ChargerLidStatus.Unknown)
            }
            else ->{
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishGetChargerCaseLidStatusResponse",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }

    private fun publishSetAutoPowerOffTimeResponse() {
        deviceSettingsPublisher.publishSetAutoPowerOffTimeResponse()
    }

    /**
     * The first byte is published as read, with no range check, unlike the other GET decoders.
     */
    private fun publishGetAutoPowerOffTimeResponse(payload: ByteArray) {
        val status = BytesUtils.getUINT8(payload, 0)
        deviceSettingsPublisher.publishGetAutoPowerOffTimeResponse(status)
    }

    private fun publishFactoryResetResponse() {
        deviceSettingsPublisher.publishFactoryResetResponse()
    }

    private fun publishSetGoogleAssistantResponse() {
        deviceSettingsPublisher.publishSetGoogleAssistantResponse()
    }

    /**
     * Matches only the FeatureStatus OFF and ON values. Anything else is logged and not published.
     */
    private fun publishGetGoogleAssistantResponse(payload: ByteArray) {
        val status = BytesUtils.getUINT8(payload, 0)
        when(status){
            FeatureStatus.OFF.value -> {
                deviceSettingsPublisher.publishGetGoogleAssistantResponse(FeatureStatus.OFF)
            }
            FeatureStatus.ON.value -> {
                deviceSettingsPublisher.publishGetGoogleAssistantResponse(FeatureStatus.ON)
            }
            else ->{
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishGetGoogleAssistantResponse",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }

    /**
     * Called only for STATIC handovers, which onNotification filters before calling.
     */
    private fun publishHandover(info: HandoverInformation) {
        mHandoverPublisher.publishHandoverStart(info)
    }

    /**
     * Handles notification 32. It decodes like the gaming mode GET reply but calls the change
     * callback on audioPublisher.
     */
    private fun publishGamingModeChanged(payload: ByteArray) {
        val status = BytesUtils.getUINT8(payload, 0)
        when(status){
            FeatureStatus.OFF.value -> {
                audioPublisher.publishGamingModeChanged(FeatureStatus.OFF)
            }
            FeatureStatus.ON.value -> {
                audioPublisher.publishGamingModeChanged(FeatureStatus.ON)
            }
            else -> {
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishGamingModeChanged",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }

    /**
     * Handles notification 28. It matches the first byte against the ten AncMode values, the same
     * set as publishGetAncModeResponse, but publishes through the change callback. An unmatched
     * byte is logged and not published.
     */
    private fun publishAncModeChanged(payload: ByteArray) {
        val mode = BytesUtils.getUINT8(payload, 0)
        when (mode) {
            AncMode.OFF.value -> {
                audioPublisher.publishAncModeChanged(AncMode.OFF)
            }
            AncMode.HEAVY_LOW.value -> {
                audioPublisher.publishAncModeChanged(AncMode.HEAVY_LOW)
            }
            AncMode.LIGHT_LOW.value -> {
                audioPublisher.publishAncModeChanged(AncMode.LIGHT_LOW)
            }
            AncMode.AMBIENT.value -> {
                audioPublisher.publishAncModeChanged(AncMode.AMBIENT)
            }
            AncMode.HEAVY_HIGH.value -> {
                audioPublisher.publishAncModeChanged(AncMode.HEAVY_HIGH)
            }
            AncMode.LIGHT_HIGH.value -> {
                audioPublisher.publishAncModeChanged(AncMode.LIGHT_HIGH)
            }
            AncMode.HEAVY_LOW_WIND_CUT.value -> {
                audioPublisher.publishAncModeChanged(AncMode.HEAVY_LOW_WIND_CUT)
            }
            AncMode.LIGHT_LOW_WIND_CUT.value -> {
                audioPublisher.publishAncModeChanged(AncMode.LIGHT_LOW_WIND_CUT)
            }
            AncMode.HEAVY_HIGH_WIND_CUT.value -> {
                audioPublisher.publishAncModeChanged(AncMode.HEAVY_HIGH_WIND_CUT)
            }
            AncMode.LIGHT_HIGH_WIND_CUT.value -> {
                audioPublisher.publishAncModeChanged(AncMode.LIGHT_HIGH_WIND_CUT)
            }
            else -> {
                Logger.log(
                    LOG_METHODS,
                    TAG,
                    "publishAncModeCharged",
                    "Unhandled: payload=${payload.toHexString()}"
                )
            }
        }
    }
}
