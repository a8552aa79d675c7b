/*
 * Sends configuration and query commands to a headset through GaiaClientService's request manager,
 * and turns the raw byte replies into values on a shared settings object. CommunicatorB301 only
 * queues requests: each method logs, builds one request and hands it to the request manager, and
 * when that manager is null the call does nothing. Replies and device notifications come back
 * through the two nested subscribers that setupSubscriber builds around the inherited settings
 * reference. Each handler checks a minimum payload length, decodes bytes through enum lookups,
 * writes the result into settings and logs it, or else logs the payload in hex as unhandled.
 * Link-history replies rebuild settings.multiPointDevices and then call, once per device, the
 * callback that mpGetLinkHistoryRequest stores on the multipoint subscriber, so setupSubscriber
 * has to run before that request for the callback to be kept.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.device.CommunicatorBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.ByteHelper
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ConnectionStatusB301
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.SkuId
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GestureInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetA2DPInformationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetChargingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetDeviceRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetEQRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetGamingModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetPowerInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetSkuIdRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.GetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPCancelPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPConnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPDeleteHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPDisconnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPGetHostNameRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPGetLinkHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.MPPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.RegisterNotification
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.ResetToDefaultRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SaveLEDSettingsToFlashRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetEqGainRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetEqGainsRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetEqSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetGamingModeSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetGestureFunctionAllRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetGestureFunctionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetGestureModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetPowerSavingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.UnregisterNotification
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import kotlin.text.Charsets

/**
 * None of the request methods waits for or returns a reply. Every request goes through the
 * nullable GaiaClientService.requestManager, so before that manager exists each call is silently
 * skipped, with only the log line written. Answers arrive later and separately, through the
 * handlers of the wrappers installed by setupSubscriber.
 */
class CommunicatorB301 : CommunicatorBluetoothBase() {
    /**
     * The same tag is passed into both subscriber wrappers, so the log lines of requests and of
     * their replies carry one common tag.
     */
    private val TAG = CommunicatorB301::class.simpleName.toString()

    override var vendorId = 1

    /**
     * Each call builds fresh wrappers and replaces the previous ones. The wrappers keep the
     * settings reference held at this moment, so if the base later points settings at another
     * object, they go on writing into the old one. A new multipoint wrapper also starts with
     * getHostNameCB at null, which drops any callback set earlier by mpGetLinkHistoryRequest.
     */
    override fun setupSubscriber() {
        mGetInfoSubscriber = GetInfoSubscriberWrapperB301(settings, TAG)
        mMultiPointSubscriber = MultiPointSubscriberWrapperB301(settings, TAG)
    }

    /**
     * The context is passed through as given, even when it is null. Register and unregister are
     * separate, stateless calls; nothing here tracks whether notifications are currently
     * registered.
     */
    override fun registerNotification(context: Context?) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, RegisterNotification())
    }

    override fun unregisterNotification(context: Context?) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, UnregisterNotification())
    }

    /**
     * This get method and the ones that follow only queue the query. The result shows up later in
     * settings, once the matching on...Response handler of GetInfoSubscriberWrapperB301 has
     * decoded the reply. The SKU reply, for instance, lands in onGetSkuIdResponse.
     */
    fun getSkuIdRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetSkuIdRequest())
    }

    fun getA2DPInformationRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetA2DPInformationRequest())
    }

    fun getAncModeRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetAncModeRequest())
    }

    fun getAncLevelRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetAncLevelRequest())
    }

    fun getAdaptiveAncRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetAdaptiveAncRequest())
    }

    fun getChargingRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetChargingRequest())
    }

    fun getConnectionRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetConnectionRequest())
    }

    fun getDeviceRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetDeviceRequest())
    }

    fun getEQRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetEQRequest())
    }

    fun getGamingModeRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetGamingModeRequest())
    }

    fun getLedSwitchRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetLedSwitchRequest())
    }

    fun getLedEffectRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetLedEffectRequest())
    }

    fun getPowerInfoRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetPowerInfoRequest())
    }

    fun getProximityRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetProximityRequest())
    }

    fun getVoicePromptLanguageRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetVoicePromptLanguageRequest())
    }

    fun getDiracRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetDiracRequest())
    }

    /**
     * The address bytes go into the request without a length check. The replies to connect,
     * disconnect and delete-history are only logged by MultiPointSubscriberWrapperB301; none of
     * them changes settings.
     */
    fun mpConnectRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPConnectRequest(address))
    }

    fun mpDeleteHistoryRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPDeleteHistoryRequest(address))
    }

    fun mpDisconnectRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPDisconnectRequest(address))
    }

    /**
     * Its reply is handled in onGetHostNameResponse. That handler expects the first 6 bytes to be
     * the address and renames every device in settings.multiPointDevices whose key matches.
     */
    fun mpGetHostNameRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPGetHostNameRequest(address))
    }

    /**
     * The callback is stored before the request is sent, so it is in place when
     * onLinkHistoryChanged runs. Passing null clears a previously stored callback. If
     * mMultiPointSubscriber is still null, the callback is dropped but the request is sent anyway.
     */
    fun mpGetLinkHistoryRequest(context: Context, getHostNameCB: ((ByteArray) -> Unit)?) {
        Logger.log(true, TAG, "")
        mMultiPointSubscriber?.getHostNameCB = getHostNameCB
        GaiaClientService.requestManager?.execute(context, MPGetLinkHistoryRequest())
    }

    fun mpPairingRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPPairingRequest())
    }

    fun mpCancelPairingRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPCancelPairingRequest())
    }

    fun resetToDefaultRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, ResetToDefaultRequest())
    }

    fun saveLEDSettingsToFlashRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, SaveLEDSettingsToFlashRequest())
    }

    fun setAncModeRequest(context: Context, ancStatus: ANCModeStatus) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, SetAncModeRequest(ancStatus))
    }

    fun setAncLevelRequest(context: Context, ancStatus: ANCLevelStatus) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, SetAncLevelRequest(ancStatus))
    }

    fun setAdaptiveAncRequest(context: Context, ancStatus: AdaptiveANCStatus) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, SetAdaptiveAncRequest(ancStatus))
    }

    /**
     * Sends a single band and gain. setEqGainsRequest sends a whole caller-built payload instead.
     * Reading back through onGetEQStatusResponse returns the switch state in byte 0 and ten gains
     * after it.
     */
    fun setEqGainRequest(context: Context, band: Int, gain: Byte) {
        Logger.log(true, TAG, "band:$band, gain:$gain")
        GaiaClientService.requestManager?.execute(context, SetEqGainRequest(band, gain))
    }

    /**
     * The payload is sent exactly as given, with no length or range check; joinToString only
     * formats it for the log.
     */
    fun setEqGainsRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        GaiaClientService.requestManager?.execute(context, SetEqGainsRequest(payload))
    }

    fun setEqSwitchRequest(context: Context, eqStatus: EQStatus) {
        Logger.log(true, TAG, eqStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetEqSwitchRequest(eqStatus))
    }

    fun setGamingModeSwitchRequest(context: Context, gamingModeStatus: GamingModeStatus) {
        Logger.log(true, TAG, gamingModeStatus.toString())
        GaiaClientService.requestManager?.execute(
            context, SetGamingModeSwitchRequest(gamingModeStatus)
        )
    }

    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        Logger.log(true, TAG, gestureModeStatus.toString())
        GaiaClientService.requestManager?.execute(
            context, SetGestureModeRequest(gestureModeStatus)
        )
    }

    /**
     * The status value is narrowed to a single byte, keeping its low 8 bits. The reply is decoded
     * in onGetLedSwitchResponse through EQStatus, not through LedSwitchStatus.
     */
    fun setLedSwitchRequest(context: Context, ledSwitchStatus: LedSwitchStatus) {
        Logger.log(true, TAG, ledSwitchStatus.toString())
        GaiaClientService.requestManager?.execute(
            context, SetLedSwitchRequest(
                byteArrayOf(
                    ledSwitchStatus.value.toByte(),
                )
            )
        )
    }

    /**
     * Sends two bytes, [effect, brightness], the same layout onGetLedEffectStatusResponse reads
     * back. toByte keeps only the low 8 bits, so a brightness of 300 goes out as 44 (300 - 256).
     */
    fun setLedEffectRequest(context: Context, ledEffectStatus: LedEffectStatus, brightness: Int) {
        Logger.log(true, TAG, "ledEffectStatus:$ledEffectStatus, brightness:$brightness")
        GaiaClientService.requestManager?.execute(
            context, SetLedEffectRequest(
                byteArrayOf(
                    ledEffectStatus.value.toByte(),
                    brightness.toByte(),
                )
            )
        )
    }

    /**
     * Packs three bytes, [idleTime, lowPowerThreshold, switch], with each Int truncated to its low
     * 8 bits. In the reply read by onGetPowerInfoResponse, the same three values sit in bytes 0, 4
     * and 5, with the battery levels between them.
     */
    fun setPowerSavingRequest(
        context: Context, idleTime: Int, lowPowerThreshold: Int, lowPowerSwitch: Boolean
    ) {
        Logger.log(
            true, TAG, "powerSaving=$idleTime, lowPowerValue=$lowPowerThreshold, lowPowerSwitch=$lowPowerSwitch"
        )
        GaiaClientService.requestManager?.execute(
            context, SetPowerSavingRequest(
                byteArrayOf(
                    idleTime.toByte(),
                    lowPowerThreshold.toByte(),
                    ByteHelper.toByte(lowPowerSwitch),
                )
            )
        )
    }

    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        Logger.log(true, TAG, proximityStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetProximityRequest(proximityStatus))
    }

    /**
     * The language goes out as its cmd byte. onVoicePromptLanguageChanged maps the reply back with
     * fromCmd, but stores the language's uniqueId rather than the cmd.
     */
    fun setVoicePromptLanguageRequest(
        context: Context, vpLanguageStatus: VPLanguageStatusB301
    ) {
        Logger.log(true, TAG, vpLanguageStatus.toString())
        GaiaClientService.requestManager?.execute(
            context, SetVoicePromptLanguageRequest(vpLanguageStatus.cmd)
        )
    }

    fun setDiracRequest(context: Context, diracStatus: DiracStatus) {
        Logger.log(true, TAG, diracStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetDiracRequest(diracStatus))
    }

    fun getGestureInfoRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GestureInfoRequest())
    }

    /**
     * Sends two bytes, [gesture, function], to assign one function to one gesture.
     */
    fun setGestureFunctionRequest(
        context: Context, gesture: GestureStatus, function: GestureFunctionStatus
    ) {
        Logger.log(true, TAG, "gesture=$gesture, function=$function")
        GaiaClientService.requestManager?.execute(
            context, SetGestureFunctionRequest(
                byteArrayOf(
                    gesture.value.toByte(),
                    function.value.toByte()
                )
            )
        )
    }

    /**
     * Assigns the same function to every gesture in a single request.
     */
    fun setGestureFunctionAllRequest(context: Context, function: GestureFunctionStatus) {
        Logger.log(true, TAG, "function=$function")
        // The array is sized from the number of GestureStatus constants, so adding a constant
        // lengthens the payload. With 12 constants and a function value of 3, the request carries
        // twelve bytes of 3.
        val gestureFunctionBytes = ByteArray(GestureStatus.values().size)
        for (i in gestureFunctionBytes.indices) {
            gestureFunctionBytes[i] = function.value.toByte()
        }
        GaiaClientService.requestManager?.execute(
            context, SetGestureFunctionAllRequest(gestureFunctionBytes)
        )
    }

    /**
     * Handles both solicited replies and unsolicited change notifications. Several get handlers
     * only check the length and then delegate to the matching on...Changed handler, so both paths
     * update the same settings fields. With settings null, decoding and logging still run but
     * nothing is stored.
     */
    class GetInfoSubscriberWrapperB301(
        val settings: DeviceSettingsBase?,
        val TAG: String,
    ) : GetInfoSubscriber() {

        /**
         * and 0xff turns the signed byte into 0..255 before the lookup, so a byte of -1 is looked
         * up as 255. An unknown value makes valueOf return null and falls through to the error
         * log.
         */
        override fun onGetSkuIdResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                SkuId.valueOf(payload[0].toInt() and 0xff)?.let {
                    settings?.sku = it
                    Logger.log(true, TAG, it.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Only byte 0 is decoded, as the codec. A payload shorter than 5 bytes is logged as
         * unhandled even though its first byte could be decoded.
         */
        override fun onGetA2DPInformationResponse(payload: ByteArray) {
            if (payload.size >= 5) {
                A2DPInformationStatus.valueOf(payload[0].toInt() and 0xff)?.let {
                    settings?.a2dpCodec = it
                    Logger.log(true, TAG, it.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * The length check here matches the one in onChargingStatusChanged. A 1-byte payload is
         * therefore rejected on this path before it is delegated.
         */
        override fun onGetChargingStatusResponse(payload: ByteArray) {
            if (payload.size >= 2) {
                onChargingStatusChanged(payload)
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetConnectionStatusResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                onConnectionStatusChanged(payload)
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetDeviceInfoResponse(payload: ByteArray) {
            if (payload.size >= 8) {
                try {
                    val earbudBytes = payload.copyOfRange(0, 4).reversedArray()
                    val caseBytes = payload.copyOfRange(4, 8).reversedArray()
                    if (earbudBytes.isNotEmpty() && caseBytes.isNotEmpty()) {
                        // The mask keeps each part non-negative, so a byte of 0xFA is stored as
                        // 250, not -6.
                        settings?.versionEarbud = earbudBytes.map { it.toInt() and 0xff }
                        settings?.versionCase = caseBytes.map { it.toInt() and 0xff }
                        // The versions are read back from settings, so when settings is null the
                        // log shows "null" for both.
                        val earbudVersion = settings?.versionEarbud?.joinToString(".")
                        val caseVersion = settings?.versionCase?.joinToString(".")
                        Logger.log(true, TAG, "earbud:$earbudVersion, case:$caseVersion")
                        return
                    }
                } catch (e: Exception) {
                    Logger.logE(true, TAG, e.toString())
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetLedSwitchResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // The switch byte is decoded with EQStatus, and only EQStatus.ON stores true. Any
                // other recognised value stores false, and an unrecognised byte leaves
                // ledEarbudStatus unchanged.
                EQStatus.valueOf(payload[0])?.let { ledSwitchStatus ->
                    settings?.ledEarbudStatus = ledSwitchStatus == EQStatus.ON
                    Logger.log(true, TAG, ledSwitchStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Byte 0 is the effect and byte 1 the brightness. The brightness is not masked, so 0xC8 is
         * stored as -56 rather than 200.
         */
        override fun onGetLedEffectStatusResponse(payload: ByteArray) {
            if (payload.size >= 2) {
                val earbudLedEffect = LedEffectStatus.valueOf(payload[0])
                val earbudLedBrightness = payload[1]
                if (earbudLedEffect != null) {
                    settings?.ledEarbudEffect = earbudLedEffect
                    // The brightness goes to the field of the current effect, and the other two
                    // effects' fields are filled only while they are still null. First reply
                    // STATIC/80 gives static, breathing and strobing all 80. A later BREATHING/40
                    // changes only breathing to 40, and the other two stay 80. COLOR_CYCLE stores
                    // the effect but touches no brightness.
                    when (earbudLedEffect) {
                        LedEffectStatus.STATIC -> {
                            settings?.ledEarbudStaticBrightness = earbudLedBrightness.toInt()
                            if (settings?.ledEarbudBreathingBrightness == null) {
                                settings?.ledEarbudBreathingBrightness =
                                    earbudLedBrightness.toInt()
                            }
                            if (settings?.ledEarbudStrobingBrightness == null) {
                                settings?.ledEarbudStrobingBrightness = earbudLedBrightness.toInt()
                            }
                        }

                        LedEffectStatus.BREATHING -> {
                            settings?.ledEarbudBreathingBrightness = earbudLedBrightness.toInt()
                            if (settings?.ledEarbudStaticBrightness == null) {
                                settings?.ledEarbudStaticBrightness = earbudLedBrightness.toInt()
                            }
                            if (settings?.ledEarbudStrobingBrightness == null) {
                                settings?.ledEarbudStrobingBrightness = earbudLedBrightness.toInt()
                            }
                        }

                        LedEffectStatus.STROBING -> {
                            settings?.ledEarbudStrobingBrightness = earbudLedBrightness.toInt()
                            if (settings?.ledEarbudBreathingBrightness == null) {
                                settings?.ledEarbudBreathingBrightness =
                                    earbudLedBrightness.toInt()
                            }
                            if (settings?.ledEarbudStaticBrightness == null) {
                                settings?.ledEarbudStaticBrightness = earbudLedBrightness.toInt()
                            }
                        }

                        LedEffectStatus.COLOR_CYCLE -> {}
                    }
                    Logger.log(
                        true,
                        TAG,
                        "earbudLedEffect:$earbudLedEffect, earbudLedBrightness:${earbudLedBrightness.toInt()}"
                    )
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Needs 11 bytes: byte 0 is the switch state, and bytes 1..10 are ten band gains kept as
         * signed values, so 0xFE is stored as -2. Bytes after the eleventh are ignored. If the
         * status byte is unknown, neither the status nor the gains are stored.
         */
        override fun onGetEQStatusResponse(payload: ByteArray) {
            if (payload.size >= 11) {
                val eqStatus: EQStatus? = EQStatus.valueOf(payload[0])
                // copyOfRange(1, 11) always yields exactly ten elements once the size check has
                // passed, so the isNotEmpty test below never fails.
                val eqGains: IntArray = payload.copyOfRange(1, 11).map { it.toInt() }.toIntArray()
                if (eqStatus != null && eqGains.isNotEmpty()) {
                    settings?.eqStatus = eqStatus
                    settings?.eqGains = eqGains
                    val eqGainsLog = eqGains.joinToString(", ") {
                        HexUtils.toHexString(it)
                    }
                    Logger.log(true, TAG, "eqStatus:$eqStatus, eqGains:($eqGainsLog)")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetGamingModeStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onGamingModeChanged(payload)
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * The layout is [idle time, left, right, case, low-power threshold, low-power switch]. The
         * three battery bytes are passed raw to onBatteryLevelChanged, which does the masking and
         * the 255 handling. The masked copies made here only feed the log line.
         */
        override fun onGetPowerInfoResponse(payload: ByteArray) {
            if (payload.size >= 6) {
                val powerSaving = payload[0]
                val leftPower = payload[1].toInt() and 0xff
                val rightPower = payload[2].toInt() and 0xff
                val casePower = payload[3].toInt() and 0xff
                val lowPowerValue = payload[4]
                val lowPowerSwitch = ByteHelper.toBoolean(payload[5])
                val batteryLevels = payload.copyOfRange(1, 4)
                // Idle time and threshold are stored signed, so a byte of 0x96 is stored as -106.
                settings?.batteryIdleTime = powerSaving.toInt()
                settings?.batteryLowPowerValue = lowPowerValue.toInt()
                settings?.batteryLowPowerSwitch = lowPowerSwitch
                onBatteryLevelChanged(batteryLevels)
                Logger.log(
                    true,
                    TAG,
                    "powerSaving=${powerSaving.toInt()}, leftPower=$leftPower, rightPower=$rightPower, casePower=$casePower, lowPowerValue=${lowPowerValue.toInt()}, lowPowerSwitch=$lowPowerSwitch"
                )
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetProximityStatusResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                // Unlike the SKU and gaming-mode lookups, the raw signed byte is passed to valueOf
                // here without masking.
                ProximityStatus.valueOf(payload[0])?.let { proximityStatus ->
                    settings?.proximityStatus = proximityStatus
                    Logger.log(true, TAG, proximityStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetVoicePromptLanguageResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onVoicePromptLanguageChanged(payload)
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetDiracResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                DiracStatus.valueOf(payload[0])?.let { diracStatus ->
                    settings?.diracStatus = diracStatus
                    Logger.log(true, TAG, diracStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Takes three bytes: left, right and case. A left or right level of 255 sets
         * isEarbudsDisconnected and keeps the old level, and nothing in this method ever clears
         * that flag. For [0x50, 0xFF, 0x20] the result is left 80, right unchanged with
         * isEarbudsDisconnected true, case 32 and isNotInstantPower false.
         */
        override fun onBatteryLevelChanged(payload: ByteArray) {
            if (payload.size >= 3) {
                val earbudLeftBattery = payload[0].toInt() and 0xff
                val earbudRightBattery = payload[1].toInt() and 0xff
                val earbudCaseBattery = payload[2].toInt() and 0xff
                // A level of 255 means the part does not report a level
                if (earbudLeftBattery == 255) {
                    settings?.isEarbudsDisconnected = true
                } else {
                    settings?.batteryLeft = earbudLeftBattery
                }
                if (earbudRightBattery == 255) {
                    settings?.isEarbudsDisconnected = true
                } else {
                    settings?.batteryRight = earbudRightBattery
                }
                if (earbudCaseBattery == 255) {
                    settings?.isNotInstantPower = true
                } else {
                    settings?.batteryCase = earbudCaseBattery
                    // Unlike the earbud flag, isNotInstantPower is cleared again by any case level
                    // other than 255.
                    settings?.isNotInstantPower = false
                }
                Logger.log(
                    true, TAG, "left:$earbudLeftBattery, right:$earbudRightBattery, case:$earbudCaseBattery"
                )
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Both bytes must decode. If either lookup fails, neither status is stored, so there is
         * never a half-updated pair.
         */
        override fun onChargingStatusChanged(payload: ByteArray) {
            if (payload.size >= 2) {
                val earbudsChargingStatus =
                    ChargingStatus.valueOf(payload[0].toInt() and 0xff)
                val caseChargingStatus =
                    ChargingCaseStatus.valueOf(payload[1].toInt() and 0xff)
                if (earbudsChargingStatus != null && caseChargingStatus != null) {
                    settings?.earbudsChargingStatus = earbudsChargingStatus
                    settings?.caseChargingStatus = caseChargingStatus
                    Logger.log(true, TAG, "earbuds:$earbudsChargingStatus, case:$caseChargingStatus")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGamingModeChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                GamingModeStatus.valueOf(payload[0].toInt() and 0xff)?.let { gamingModeStatus ->
                    settings?.gamingMode = gamingModeStatus
                    Logger.log(true, TAG, gamingModeStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Reached both from notifications and through onGetConnectionStatusResponse. dualMode
         * receives the status's numeric value rather than the enum. An unknown value is logged at
         * normal level here, not as an error.
         */
        override fun onConnectionStatusChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                val connectionStatus = ConnectionStatusB301.valueOf(payload[0].toInt() and 0xff)
                if (connectionStatus != null) {
                    // When settings is null, nothing is stored. Only the DISCONNECTED state sets
                    // earbudsDisconnected; other states do not clear it.
                    settings?.dualMode = connectionStatus.value
                    if (connectionStatus == ConnectionStatusB301.DISCONNECTED) {
                        settings?.isEarbudsDisconnected = true
                    }
                    Logger.log(true, TAG, connectionStatus.toString())
                    return
                }
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * The cast means a settings object that is not DeviceSettingsB301 stores nothing. The
         * method still logs the language and returns as handled in that case.
         */
        override fun onVoicePromptLanguageChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                VPLanguageStatusB301.fromCmd(payload[0])?.let { voicePromptLanguageStatus ->
                    (settings as? DeviceSettingsB301)?.voicePromptLanguage =
                        voicePromptLanguageStatus.uniqueId
                    Logger.log(true, TAG, voicePromptLanguageStatus.toString())
                    return
                }
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * The 12 bytes are six gestures per side, left in bytes 0..5 and right in bytes 6..11,
         * each ordered tap once, twice, 3 times, then hold 1, 2 and 5 seconds. Each byte is stored
         * independently, so one bad byte leaves the others updated. That bad byte also triggers
         * the error log in addition to the normal one, and the log text starts with ", " when byte
         * 0 is the bad one.
         */
        override fun onGetGestureInfoResponse(payload: ByteArray) {
            if (payload.size >= 12) {
                var unhandled = false
                var log = ""

                // Each let block ends in an assignment, so it yields Unit and never null. The run
                // branch therefore runs only when valueOf returns null. Ending a block with a
                // nullable expression would change which branch runs.
                GestureFunctionStatus.valueOf(payload[0])?.let {
                    settings?.gestureLeftTapOnce = it
                    log += "gestureLeftTapOnce=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[1])?.let {
                    settings?.gestureLeftTapTwice = it
                    log += ", gestureLeftTapTwice=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[2])?.let {
                    settings?.gestureLeftTap3Times = it
                    log += ", gestureLeftTap3Times=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[3])?.let {
                    settings?.gestureLeftHold1Sec = it
                    log += ", gestureLeftHold1Sec=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[4])?.let {
                    settings?.gestureLeftHold2Sec = it
                    log += ", gestureLeftHold2Sec=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[5])?.let {
                    settings?.gestureLeftHold5Sec = it
                    log += ", gestureLeftHold5Sec=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[6])?.let {
                    settings?.gestureRightTapOnce = it
                    log += ", gestureRightTapOnce=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[7])?.let {
                    settings?.gestureRightTapTwice = it
                    log += ", gestureRightTapTwice=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[8])?.let {
                    settings?.gestureRightTap3Times = it
                    log += ", gestureRightTap3Times=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[9])?.let {
                    settings?.gestureRightHold1Sec = it
                    log += ", gestureRightHold1Sec=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[10])?.let {
                    settings?.gestureRightHold2Sec = it
                    log += ", gestureRightHold2Sec=$it"
                } ?: run {
                    unhandled = true
                }

                GestureFunctionStatus.valueOf(payload[11])?.let {
                    settings?.gestureRightHold5Sec = it
                    log += ", gestureRightHold5Sec=$it"
                } ?: run {
                    unhandled = true
                }

                Logger.log(true, TAG, log)

                if (!unhandled) {
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }
    }

    /**
     * Handles the multipoint replies. Only the pairing replies, pairing-status notifications,
     * host-name replies and link-history data change settings; the connect, disconnect and
     * delete-history replies are only logged.
     */
    class MultiPointSubscriberWrapperB301(
        val settings: DeviceSettingsBase?,
        val TAG: String,
    ) : MultiPointSubscriber {
        /**
         * Set by mpGetLinkHistoryRequest and invoked by onLinkHistoryChanged with each listed
         * device's address. A typical use is to request that device's host name.
         */
        override var getHostNameCB: ((ByteArray) -> Unit)? = null
        override fun onGetLinkHistoryResponse(payload: ByteArray) {
            if (payload.size >= 8) {
                onLinkHistoryChanged(payload)
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * The first 6 bytes are the address, which is turned into a key with MultiPoint.genKey,
         * and the remaining bytes are decoded as UTF-8. Exactly 6 bytes give an empty name. Every
         * device whose key matches is renamed; if none match, only the log line is written.
         */
        override fun onGetHostNameResponse(payload: ByteArray) {
            if (payload.size >= 6) {
                val address = payload.copyOfRange(0, 6)
                val name = payload.copyOfRange(6, payload.size)
                val key = MultiPoint.genKey(address)
                val deviceName = String(name, Charsets.UTF_8)
                val multiPointDevices = settings?.multiPointDevices ?: listOf()
                for (i in multiPointDevices) {
                    if (i.key == key) {
                        i.name = deviceName
                    }
                }
                Logger.log(true, TAG, "key:$key, name:$deviceName")
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Any non-zero first byte counts as true. Only true is stored, so a zero reply leaves
         * isPairing as it was.
         */
        override fun onPairingResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val pairing = (payload[0].toInt() and 0xff) > 0
                if (pairing) {
                    settings?.isPairing = pairing
                }
                Logger.log(true, TAG, pairing.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onConnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val connect = (payload[0].toInt() and 0xff) > 0
                Logger.log(true, TAG, connect.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onDisconnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val disconnect = (payload[0].toInt() and 0xff) > 0
                Logger.log(true, TAG, disconnect.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onDeleteHistoryResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val deleteHistory = (payload[0].toInt() and 0xff) > 0
                Logger.log(true, TAG, deleteHistory.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * A non-zero byte means the cancel succeeded and clears isPairing. A zero byte leaves
         * isPairing untouched.
         */
        override fun onCancelPairingResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val cancelPairing = (payload[0].toInt() and 0xff) > 0
                if (cancelPairing) {
                    settings?.isPairing = !cancelPairing
                }
                Logger.log(true, TAG, cancelPairing.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Splits the payload into 8-byte entries and drops any remainder, so 20 bytes give 2
         * entries and the last 4 bytes are ignored. It then reconciles settings.multiPointDevices
         * by key: devices missing from the history are removed, new keys are added, and the
         * remaining devices keep their objects, including any name already set.
         */
        override fun onLinkHistoryChanged(payload: ByteArray) {
            if (payload.size >= 8) {
                // Each link history entry takes 8 bytes
                val entryCount = payload.size / 8
                val linkHistory = mutableListOf<MultiPoint>()
                for (i in 0 until entryCount) {
                    linkHistory.add(
                        MultiPoint(payload.copyOfRange(i * 8, (i + 1) * 8))
                    )
                }
                // When settings is null the snapshot is empty and every later settings?. call does
                // nothing, so only the log line is produced.
                val multiPointDevices = settings?.multiPointDevices ?: listOf()
                // Both key sets are computed before the list is changed. Duplicate keys in the
                // history collapse into one, and for those the first matching entry is used both
                // when adding a device and when updating it.
                val keysNeedToAdd =
                    linkHistory.map { it.key }.toSet() - multiPointDevices.map { it.key }
                        .toSet()
                val keysNeedToRemove =
                    multiPointDevices.map { it.key }.toSet() - linkHistory.map { it.key }.toSet()

                keysNeedToRemove.forEach { keyToRemove ->
                    settings?.multiPointDevices?.removeAll { it.key == keyToRemove }
                }

                keysNeedToAdd.forEach { keyToAdd ->
                    linkHistory.firstOrNull { it.key == keyToAdd }?.let {
                        settings?.multiPointDevices?.add(
                            MultiPointDevice(
                                it.key, it.address, it.status, it.type
                            )
                        )
                    }
                }
                // After the removals and additions, every device in the list has a matching entry,
                // so the callback runs once per device. It runs before that device's connected and
                // type are refreshed from its entry.
                settings?.multiPointDevices?.forEach { multiPointDevice ->
                    linkHistory.firstOrNull { it.key == multiPointDevice.key }?.let {
                        getHostNameCB?.invoke(it.address)

                        multiPointDevice.connected = it.status
                        multiPointDevice.type = it.type

                    }
                }

                Logger.log(true, TAG, linkHistory.joinToString(", "))
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Unlike onPairingResponse, this notification stores false as well as true, so it can end
         * a pairing state.
         */
        override fun onPairingStatusChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val pairing = (payload[0].toInt() and 0xff) > 0
                settings?.isPairing = pairing
                Logger.log(true, TAG, pairing.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }
    }
}
