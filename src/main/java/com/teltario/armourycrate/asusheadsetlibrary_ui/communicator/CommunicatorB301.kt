/*
 * Turns app-level headset commands into GAIA requests for the B301 headset, and turns the
 * headset's replies back into fields on a shared settings object. CommunicatorB301 extends
 * CommunicatorR55ES. Each public method logs its arguments, hands one request object to the
 * request manager from GaiaClientService, and returns nothing. Replies arrive later through
 * GetInfoSubscriberWrapperB301, which setupSubscriber installs; it decodes byte payloads and
 * writes the results into the settings instance it was built with. The LED effect and power-saving
 * set methods pack their bytes in the same order that the matching reply handlers read them, so
 * both sides must change together. Multipoint requests go through the R55ES multipoint wrapper,
 * and mpGetLinkHistoryRequest gives that wrapper a host-name callback before it sends.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.communicator

import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.A2DPInformationStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ANCLevelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ANCModeStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.AdaptiveANCStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ChargingCaseStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ChargingStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ConnectionStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.DiracStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.EQStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GamingModeStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureFunctionStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureModeStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.LedEffectStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.LedSwitchStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.ProximityStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.SkuId
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.VPLanguageStatusB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.ByteHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.model.DeviceSettingsB301
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GestureInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetA2DPInformationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetChargingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDeviceRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEQRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetGamingModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetPowerInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetSkuIdRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPCancelPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPConnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPDeleteHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPDisconnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPGetHostNameRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPGetLinkHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.MPPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ResetToDefaultRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SaveLEDSettingsToFlashRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEqGainRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEqGainsRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEqSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGamingModeSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGestureFunctionAllRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGestureFunctionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetGestureModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetPowerSavingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils

/**
 * Adds the B301 request set and reply decoding on top of CommunicatorR55ES. The settings,
 * mGetInfoSubscriber and mMultiPointSubscriber used here are not declared in this class, and every
 * method in it shares them.
 */
class CommunicatorB301 : CommunicatorR55ES() {

    /**
     * Evaluates to "CommunicatorB301". It tags every log line in this class and is also passed to
     * both subscriber wrappers, so their reply logs carry the same tag.
     */
    private val TAG = CommunicatorB301::class.simpleName.toString()

    /**
     * Replaces the subscribers with B301 ones. GetInfoSubscriberWrapperB301 keeps the settings
     * reference it receives in a val, so this must run after settings is assigned. A later
     * reassignment of settings would not reach the wrapper.
     */
    override fun setupSubscriber() {
        mGetInfoSubscriber = GetInfoSubscriberWrapperB301(settings, TAG)
        // Multipoint replies use the R55ES wrapper unchanged. mpGetLinkHistoryRequest depends on
        // this exact type, because it casts mMultiPointSubscriber to it to store the host-name
        // callback.
        mMultiPointSubscriber =
            CommunicatorR55ES.MultiPointSubscriberWrapperR55ES(settings, TAG)
    }

    /**
     * Every get method below follows one pattern: it logs an empty message to file, then queues a
     * request that takes no arguments. The answer never comes back as a return value. It arrives
     * through a GetInfoSubscriberWrapperB301 callback, here onGetSkuIdResponse, which stores it in
     * settings.sku.
     */
    fun getSkuIdRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        // getRequestManager() is nullable. When it returns null, the safe call drops the request
        // silently: no exception is thrown, nothing is logged beyond the line above, and no reply
        // callback will follow.
        GaiaClientService.getRequestManager()?.execute(context, GetSkuIdRequest())
    }

    /**
     * The reply lands in onGetA2DPInformationResponse, which stores the whole status object as
     * settings.a2dpCodec.
     */
    fun getA2DPInformationRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetA2DPInformationRequest())
    }

    fun getAncModeRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetAncModeRequest())
    }

    fun getAncLevelRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetAncLevelRequest())
    }

    fun getAdaptiveAncRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetAdaptiveAncRequest())
    }

    /**
     * The reply goes to onGetChargingStatusResponse, which forwards to onChargingStatusChanged.
     * Both entry points therefore update settings in the same way.
     */
    fun getChargingRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetChargingRequest())
    }

    /**
     * The reply is forwarded to onConnectionStatusChanged. That handler stores dualMode and, for
     * DISCONNECTED, also raises earbudsDisconnected.
     */
    fun getConnectionRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetConnectionRequest())
    }

    /**
     * Answered by onGetDeviceInfoResponse, which turns the earbud and case version bytes into
     * lists of unsigned numbers.
     */
    fun getDeviceRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetDeviceRequest())
    }

    // All EQ request
    fun getEQRequest(context: Context) {
        // A single request reads both the EQ on/off state and every band gain;
        // onGetEQStatusResponse stores the two together.
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetEQRequest())
    }

    fun getGamingModeRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetGamingModeRequest())
    }

    /**
     * In the reply, only a first byte of exactly 0x01 is taken as on (see onGetLedSwitchResponse).
     */
    fun getLedSwitchRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetLedSwitchRequest())
    }

    /**
     * The reply carries the effect byte and then the brightness byte, the same two bytes, in the
     * same order, that setLedEffectRequest sends.
     */
    fun getLedEffectRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetLedEffectRequest())
    }

    /**
     * One reply carries the idle time, all three battery levels and the low-power settings.
     * onGetPowerInfoResponse documents the six-byte layout.
     */
    fun getPowerInfoRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetPowerInfoRequest())
    }

    fun getProximityRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetProximityRequest())
    }

    /**
     * onVoicePromptLanguageChanged decodes the first byte of the reply with
     * VPLanguageStatusB301.fromCmd.
     */
    fun getVoicePromptLanguageRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetVoicePromptLanguageRequest())
    }

    fun getDiracRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GetDiracRequest())
    }

    // Multipoint related
    fun mpConnectRequest(context: Context, address: ByteArray) {
        // The address bytes go into the request exactly as given; no length or format check
        // happens here. The same holds for the other multipoint methods that take an address.
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, MPConnectRequest(address))
    }

    fun mpDeleteHistoryRequest(context: Context, address: ByteArray) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, MPDeleteHistoryRequest(address))
    }

    fun mpDisconnectRequest(context: Context, address: ByteArray) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, MPDisconnectRequest(address))
    }

    fun mpGetHostNameRequest(context: Context, address: ByteArray) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, MPGetHostNameRequest(address))
    }

    /**
     * Reads the multipoint link history. getHostNameCB, which takes a MAC address and may be null,
     * is stored on the multipoint wrapper instead of being placed in the request.
     */
    fun mpGetLinkHistoryRequest(
        context: Context,
        getHostNameCB: ((macAddr: ByteArray) -> Unit)?
    ) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        // Set call back before executing request
        (mMultiPointSubscriber as? CommunicatorR55ES.MultiPointSubscriberWrapperR55ES)?.setGetHostNameCB(
            getHostNameCB
        )
        // The request is sent only after the callback is stored, so the reply to this call finds
        // this call's callback in place. If the cast above fails, no callback is stored, but the
        // request is still sent.
        GaiaClientService.getRequestManager()?.execute(context, MPGetLinkHistoryRequest())
    }

    /**
     * Takes no payload. mpCancelPairingRequest below is its counterpart.
     */
    fun mpPairingRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, MPPairingRequest())
    }

    fun mpCancelPairingRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, MPCancelPairingRequest())
    }

    // Set related
    fun resetToDefaultRequest(context: Context) {
        // Only asks the headset to restore its defaults and does not touch settings. Updated
        // values appear there only after get requests are sent again and answered.
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, ResetToDefaultRequest())
    }

    fun saveLEDSettingsToFlashRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, SaveLEDSettingsToFlashRequest())
    }

    /**
     * The three ANC setters pass their status objects straight to the request constructors; the
     * request classes do the byte encoding.
     */
    fun setAncModeRequest(context: Context, ancStatus: ANCModeStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, SetAncModeRequest(ancStatus))
    }

    fun setAncLevelRequest(context: Context, ancStatus: ANCLevelStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, SetAncLevelRequest(ancStatus))
    }

    fun setAdaptiveAncRequest(context: Context, ancStatus: AdaptiveANCStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, SetAdaptiveAncRequest(ancStatus))
    }

    /**
     * band and gain reach the request unchanged, with no clamping here. To send every band at once
     * as one array, use setEqGainsRequest.
     */
    fun setEqGainRequest(context: Context, band: Int, gain: Byte) {
        Logger.log(logToFile = true, TAG = TAG, message = "band:$band, gain:$gain")
        GaiaClientService.getRequestManager()?.execute(
            context,
            SetEqGainRequest(band, gain)
        )
    }

    /**
     * The log prints each gain as a signed number. For example, the bytes 0x03 and 0xFD print as
     * "3, -3".
     */
    fun setEqGainsRequest(context: Context, gains: ByteArray) {
        Logger.log(logToFile = true, TAG = TAG, message = gains.joinToString(", "))
        GaiaClientService.getRequestManager()?.execute(
            context,
            SetEqGainsRequest(gains)
        )
    }

    /**
     * Unlike the LED setters, this passes the enum itself and leaves the encoding to
     * SetEqSwitchRequest.
     */
    fun setEqSwitchRequest(context: Context, eqStatus: EQStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = eqStatus.toString())
        GaiaClientService.getRequestManager()?.execute(
            context,
            SetEqSwitchRequest(eqStatus)
        )
    }

    fun setGamingModeSwitchRequest(context: Context, gamingModeStatus: GamingModeStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = gamingModeStatus.toString())
        GaiaClientService.getRequestManager()?.execute(context, SetGamingModeSwitchRequest(gamingModeStatus))
    }

    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = gestureModeStatus.toString())
        GaiaClientService.getRequestManager()?.execute(context, SetGestureModeRequest(gestureModeStatus))
    }

    /**
     * The enum's value becomes a one-byte payload. toByte keeps only the low 8 bits, so a value of
     * 1 is sent as 0x01, the byte that onGetLedSwitchResponse reads back as on.
     */
    fun setLedSwitchRequest(context: Context, ledSwitchStatus: LedSwitchStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = ledSwitchStatus.toString())
        GaiaClientService.getRequestManager()?.execute(context, SetLedSwitchRequest(byteArrayOf(ledSwitchStatus.value.toByte())))
    }

    /**
     * Builds the two-byte payload [effect, brightness], in the order onGetLedEffectStatusResponse
     * reads it. brightness is an Int cut to its low 8 bits: 100 is sent as 0x64, and 256 would be
     * sent as 0x00.
     */
    fun setLedEffectRequest(context: Context, ledEffectStatus: LedEffectStatus, brightness: Int) {
        Logger.log(logToFile = true, TAG = TAG, message = "ledEffectStatus:$ledEffectStatus, brightness:$brightness")
        GaiaClientService.getRequestManager()?.execute(context, SetLedEffectRequest(byteArrayOf(ledEffectStatus.value.toByte(), brightness.toByte())))
    }

    /**
     * Packs three bytes, [idleTime, lowPowerThreshold, switch], which match bytes 0, 4 and 5 of
     * the power info reply. Each Int is truncated to one byte, so an idleTime of 10 becomes 0x0A.
     * ByteHelper.toByte converts the Boolean.
     */
    fun setPowerSavingRequest(context: Context, idleTime: Int, lowPowerThreshold: Int, lowPowerSwitch: Boolean) {
        Logger.log(logToFile = true, TAG = TAG, message = "powerSaving=" + idleTime + ", lowPowerValue=" + lowPowerThreshold + ", lowPowerSwitch=" + lowPowerSwitch)
        GaiaClientService.getRequestManager()?.execute(context, SetPowerSavingRequest(byteArrayOf(idleTime.toByte(), lowPowerThreshold.toByte(), ByteHelper.toByte(lowPowerSwitch))))
    }

    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = proximityStatus.toString())
        GaiaClientService.getRequestManager()?.execute(context, SetProximityRequest(proximityStatus))
    }

    /**
     * Sends the language's cmd byte rather than the object. On the reply side, that byte is turned
     * back into a VPLanguageStatusB301 with fromCmd.
     */
    fun setVoicePromptLanguageRequest(context: Context, vpLanguageStatus: VPLanguageStatusB301) {
        Logger.log(logToFile = true, TAG = TAG, message = vpLanguageStatus.toString())
        GaiaClientService.getRequestManager()?.execute(context, SetVoicePromptLanguageRequest(vpLanguageStatus.cmd))
    }

    fun setDiracRequest(context: Context, diracStatus: DiracStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = diracStatus.toString())
        GaiaClientService.getRequestManager()?.execute(context, SetDiracRequest(diracStatus))
    }

    /**
     * Reads all twelve gesture assignments, six per earbud, which onGetGestureInfoResponse then
     * decodes.
     */
    fun getGestureInfoRequest(context: Context) {
        Logger.log(logToFile = true, TAG = TAG, message = "")
        GaiaClientService.getRequestManager()?.execute(context, GestureInfoRequest())
    }

    /**
     * Changes a single gesture. The payload is [gesture.value, function.value], each narrowed to
     * one byte.
     */
    fun setGestureFunctionRequest(context: Context, gesture: GestureStatus, function: GestureFunctionStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = "gesture=" + gesture + ", function=" + function)
        GaiaClientService.getRequestManager()?.execute(context, SetGestureFunctionRequest(byteArrayOf(gesture.value.toByte(), function.value.toByte())))
    }

    fun setGestureFunctionAllRequest(context: Context, function: GestureFunctionStatus) {
        Logger.log(logToFile = true, TAG = TAG, message = "function=" + function)
        // The payload length follows the number of GestureStatus entries, one byte per entry, and
        // every byte holds function.value. For example, with 12 entries and a function value of 3,
        // the payload would be twelve 0x03 bytes.
        val payload = ByteArray(GestureStatus.values().size)
        for (index in payload.indices) {
            payload[index] = function.value.toByte()
        }
        GaiaClientService.getRequestManager()?.execute(context, SetGestureFunctionAllRequest(payload))
    }

    /**
     * Decodes get replies and change callbacks into fields of settings. settings is nullable and
     * every write uses a safe call, so with null settings the callbacks still log but store
     * nothing. Each handler that takes a raw payload checks its length before indexing; on a bad
     * payload it logs the bytes as hex instead of throwing.
     */
    class GetInfoSubscriberWrapperB301(
        val settings: DeviceSettingsBase?,
        val TAG: String
    ) : GetInfoSubscriber() {
        /**
         * Overwrites settings.sku on every reply; the previous value is not compared or kept.
         */
        override fun onGetSkuIdResponse(skuId: SkuId) {
            Logger.log(logToFile = true, TAG = TAG, message = skuId.toString())
            settings?.sku = skuId
        }

        override fun onGetA2DPInformationResponse(mA2DPInformationStatus: A2DPInformationStatus) {
            Logger.log(logToFile = true, TAG = TAG, message = mA2DPInformationStatus.toString())
            settings?.a2dpCodec = mA2DPInformationStatus
        }

        /**
         * Delegates so that a reply to getChargingRequest and a direct call to
         * onChargingStatusChanged share one update path.
         */
        override fun onGetChargingStatusResponse(earbuds: ChargingStatus, case: ChargingCaseStatus) {
            onChargingStatusChanged(earbuds, case)
        }

        /**
         * Shares onConnectionStatusChanged, so a get reply also applies the disconnect rule there.
         */
        override fun onGetConnectionStatusResponse(connectionStatus: ConnectionStatus) {
            onConnectionStatusChanged(connectionStatus)
        }

        /**
         * Converts each version byte to 0..255 with and(0xFF), so 0xFE becomes 254 rather than -2.
         * Earbud bytes [1, 2, 0xFE] are stored as [1, 2, 254] and logged as "1.2.254". The case
         * list is built by index instead of by element, with the same result.
         */
        override fun onGetDeviceInfoResponse(earbudsVersion: ByteArray, caseVersion: ByteArray) {
            // Any Exception raised while storing or formatting is logged as an error and swallowed
            // here.
            try {
                settings?.versionEarbud = earbudsVersion.map { it.toInt().and(0xFF) }
                settings?.versionCase = caseVersion.indices.map { caseVersion[it].toInt().and(0xFF) }
                // Reads the values back from settings rather than from local lists. With null
                // settings, both strings are null and the log shows "earbud:null, case:null".
                val (earbudValues, caseValues) = settings?.versionEarbud?.joinToString(".") to settings?.versionCase?.joinToString(
                    "."
                )
                Logger.log(
                    logToFile = true,
                    TAG = TAG,
                    message = "earbud:$earbudValues, case:$caseValues",
                )
            } catch (e: Exception) {
                Logger.logE(true, TAG, e.toString())
            }
        }

        override fun onGetLedSwitchResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                // Only the exact byte 0x01 means on; 0x00, 0x02 or any other value stores false.
                // Bytes after the first are ignored.
                val value: Boolean = payload[0] == 0x01.toByte()
                settings?.ledEarbudStatus = value

                Logger.log(
                    logToFile = true,
                    TAG = TAG,
                    message = value.toString(),
                )
            } else {
                // An empty payload leaves ledEarbudStatus unchanged.
                Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
            }
        }

        override fun onGetLedEffectStatusResponse(payload: ByteArray) {
            // Needs at least two bytes: the effect at index 0 and the brightness at index 1. Any
            // extra bytes are ignored.
            if (payload.size >= 2) {
                val ledEffectStatus = LedEffectStatus.valueOf(payload[0])
                // Brightness stays a signed byte. A byte above 0x7F is therefore stored as a
                // negative Int; 0xC8, for example, becomes -56.
                val ledEffectBrightness: Byte = payload[1]
                // If valueOf yields null, every LED field is left unchanged and control falls to
                // the error log below.
                if (ledEffectStatus != null) {
                    settings?.ledEarbudEffect = ledEffectStatus
                    // The brightness of the reported effect is always overwritten, while the other
                    // two are filled only while they are still null. So a first reply of STATIC
                    // with 80 sets all three to 80, and a later BREATHING with 40 changes only the
                    // breathing value.
                    when (ledEffectStatus) {
                        LedEffectStatus.STATIC -> {
                            settings?.ledEarbudStaticBrightness = ledEffectBrightness.toInt()
                            if (settings?.ledEarbudBreathingBrightness == null) {
                                settings?.ledEarbudBreathingBrightness =
                                    ledEffectBrightness.toInt()
                            }
                            if (settings?.ledEarbudStrobingBrightness == null) {
                                settings?.ledEarbudStrobingBrightness = ledEffectBrightness.toInt()
                            }
                        }
                        LedEffectStatus.BREATHING -> {
                            settings?.ledEarbudBreathingBrightness = ledEffectBrightness.toInt()
                            if (settings?.ledEarbudStaticBrightness == null) {
                                settings?.ledEarbudStaticBrightness = ledEffectBrightness.toInt()
                            }
                            if (settings?.ledEarbudStrobingBrightness == null) {
                                settings?.ledEarbudStrobingBrightness = ledEffectBrightness.toInt()
                            }
                        }
                        LedEffectStatus.STROBING -> {
                            settings?.ledEarbudStrobingBrightness = ledEffectBrightness.toInt()
                            if (settings?.ledEarbudBreathingBrightness == null) {
                                settings?.ledEarbudBreathingBrightness = ledEffectBrightness.toInt()
                            }
                            if (settings?.ledEarbudStaticBrightness == null) {
                                settings?.ledEarbudStaticBrightness = ledEffectBrightness.toInt()
                            }
                        }
                        else -> {}
                    }

                    // Reached for every decoded effect, including any outside the three cases
                    // above. Those still set ledEarbudEffect but store no brightness.
                    Logger.log(
                        logToFile = true,
                        TAG = TAG,
                        message = "earbudLedEffect:$ledEffectStatus, earbudLedBrightness:$ledEffectBrightness",
                    )
                } else {
                    Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
                }
            } else {
                Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * gains is stored as received, with no check on its length or on how it relates to
         * eqStatus.
         */
        override fun onGetEQStatusResponse(eqStatus: EQStatus, gains: IntArray) {
            Logger.log(
                logToFile = true,
                TAG = TAG,
                message = "eqStatus:$eqStatus, eqGains:(${gains.joinToString(", ")})",
            )
            settings?.eqStatus = eqStatus
            settings?.eqGains = gains
        }

        /**
         * Shares onGamingModeChanged, so a get reply and a change callback write
         * settings.gamingMode the same way.
         */
        override fun onGetGamingModeStatusResponse(gamingModeStatus: GamingModeStatus) {
            onGamingModeChanged(gamingModeStatus)
        }

        override fun onGetPowerInfoResponse(payload: ByteArray) {
            // Layout: [0] idle time, [1] left battery, [2] right battery, [3] case battery, [4]
            // low-power value, [5] low-power switch. At least six bytes are required; any extra
            // bytes are ignored.
            if (payload.size >= 6) {
                val powerSaving = payload[0]
                // Battery bytes are masked to 0..255 so that 0xFF reads as 255, the not-available
                // marker that onBatteryLevelChanged tests for. Without the mask it would be -1 and
                // would never match.
                val leftPower = payload[1].toInt().and(0xFF)
                val rightPower = payload[2].toInt().and(0xFF)
                val casePower = payload[3].toInt().and(0xFF)
                val lowPowerValue = payload[4]
                val lowPowerSwitch = ByteHelper.toBoolean(payload[5])
                // The idle time and the low-power value are not masked, so bytes from 0x80 upward
                // are stored as negative Ints.
                settings?.batteryIdleTime = powerSaving.toInt()
                // Routes the three levels through the battery-change handler, so its 255 rules
                // apply to this reply as well.
                onBatteryLevelChanged(leftPower, rightPower, casePower)
                settings?.batteryLowPowerValue = lowPowerValue.toInt()
                settings?.batteryLowPowerSwitch = lowPowerSwitch
                Logger.log(
                    logToFile = true,
                    TAG = TAG,
                    message = "powerSaving=" + powerSaving.toInt() + ", leftPower=" + leftPower
                            + ", rightPower=" + rightPower + ", casePower=" + casePower
                            + ", lowPowerValue=" + lowPowerValue.toInt() + ", lowPowerSwitch=" + lowPowerSwitch
                )
            } else {
                Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
            }
        }

        override fun onGetProximityStatusResponse(proximityStatus: ProximityStatus) {
            Logger.log(logToFile = true, TAG = TAG, message = proximityStatus.toString())
            settings?.proximityStatus = proximityStatus
        }

        override fun onGetVoicePromptLanguageResponse(payload: ByteArray) {
            // Shares onVoicePromptLanguageChanged with change callbacks, so both go through the
            // same first-byte decoding.
            onVoicePromptLanguageChanged(payload)
        }

        override fun onGetDiracResponse(diracStatus: DiracStatus) {
            Logger.log(logToFile = true, TAG = TAG, message = diracStatus.toString())
            settings?.diracStatus = diracStatus
        }

        /**
         * A 255 on either earbud sets earbudsDisconnected and leaves that side's previous level in
         * place; this method never sets the flag back to false. For example, (80, 255, 255) stores
         * batteryLeft=80, sets both earbudsDisconnected and notInstantPower, and keeps the old
         * right and case levels.
         */
        override fun onBatteryLevelChanged(left: Int, right: Int, case: Int) {
            Logger.log(logToFile = true, TAG = TAG, message = "left:$left, right:$right, case:$case")
            // 255 means the level is not available
            if (left == 255) {
                settings?.earbudsDisconnected = true
            } else {
                settings?.batteryLeft = left
            }
            if (right == 255) {
                settings?.earbudsDisconnected = true
            } else {
                settings?.batteryRight = right
            }
            // Unlike the earbud flag, notInstantPower is cleared whenever a real case level
            // arrives.
            if (case == 255) {
                settings?.notInstantPower = true
            } else {
                settings?.batteryCase = case
                settings?.notInstantPower = false
            }
        }

        override fun onChargingStatusChanged(
            earbuds: ChargingStatus,
            case: ChargingCaseStatus
        ) {
            // Stores the earbud and case states together, on every call, with no comparison to the
            // previous values.
            Logger.log(logToFile = true, TAG = TAG, message = "earbuds:$earbuds, case:$case")
            settings?.earbudsChargingStatus = earbuds
            settings?.caseChargingStatus = case
        }

        override fun onGamingModeChanged(gamingModeStatus: GamingModeStatus) {
            Logger.log(logToFile = true, TAG = TAG, message = gamingModeStatus.toString())
            settings?.gamingMode = gamingModeStatus
        }

        override fun onConnectionStatusChanged(connectionStatus: ConnectionStatus) {
            Logger.log(logToFile = true, TAG = TAG, message = connectionStatus.toString())
            settings?.dualMode = connectionStatus
            // Checked after the write, so DISCONNECTED also sets earbudsDisconnected. Every other
            // status leaves that flag as it was.
            if (settings?.dualMode == ConnectionStatus.DISCONNECTED) {
                settings?.earbudsDisconnected = true
            }
        }

        /**
         * Only the first byte is decoded. The language is stored only when settings is a
         * DeviceSettingsB301; for any other type the cast yields null and nothing is stored,
         * though the language is still logged.
         */
        override fun onVoicePromptLanguageChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val vpLanguageStatus = VPLanguageStatusB301.fromCmd(payload[0])
                if (vpLanguageStatus != null) {
                    (settings as? DeviceSettingsB301)?.setVoicePromptLanguage(vpLanguageStatus.uniqueId)

                    Logger.log(
                        logToFile = true,
                        TAG = TAG,
                        message = vpLanguageStatus.toString(),
                    )
                } else {
                    Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
                }
            } else {
                Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
            }
        }

        override fun onGetGestureInfoResponse(payload: ByteArray) {
            // The twelve bytes map in order to the left earbud's tap once, tap twice, tap three
            // times, hold 1, hold 2 and hold 5 seconds (indices 0 to 5), then the same six for the
            // right earbud (indices 6 to 11). Extra bytes are ignored.
            if (payload.size >= 12) {
                // Each slot is decoded on its own. An unknown byte leaves only that one setting
                // unchanged, while valid slots are still stored and logged. This flag then adds a
                // hex dump of the whole payload after the info log.
                var errorHappened = false

                val gestureLeftTapOnce = GestureFunctionStatus.valueOf(payload[0])
                var logMessage = ""
                if (gestureLeftTapOnce != null) {
                    settings?.gestureLeftTapOnce = gestureLeftTapOnce
                    logMessage += "gestureLeftTapOnce=$gestureLeftTapOnce"
                } else {
                    errorHappened = true
                }

                val gestureLeftTapTwice = GestureFunctionStatus.valueOf(payload[1])
                if (gestureLeftTapTwice != null) {
                    settings?.gestureLeftTapTwice = gestureLeftTapTwice
                    logMessage += ", gestureLeftTapTwice=$gestureLeftTapTwice"
                } else {
                    errorHappened = true
                }

                val gestureLeftTap3Times = GestureFunctionStatus.valueOf(payload[2])
                if (gestureLeftTap3Times != null) {
                    settings?.gestureLeftTap3Times = gestureLeftTap3Times
                    logMessage += ", gestureLeftTap3Times=$gestureLeftTap3Times"
                } else {
                    errorHappened = true
                }

                val gestureLeftHold1Sec = GestureFunctionStatus.valueOf(payload[3])
                if (gestureLeftHold1Sec != null) {
                    settings?.gestureLeftHold1Sec = gestureLeftHold1Sec
                    logMessage += ", gestureLeftHold1Sec=$gestureLeftHold1Sec"
                } else {
                    errorHappened = true
                }

                val gestureLeftHold2Sec = GestureFunctionStatus.valueOf(payload[4])
                if (gestureLeftHold2Sec != null) {
                    settings?.gestureLeftHold2Sec = gestureLeftHold2Sec
                    logMessage += ", gestureLeftHold2Sec=$gestureLeftHold2Sec"
                } else {
                    errorHappened = true
                }

                val gestureLeftHold5Sec = GestureFunctionStatus.valueOf(payload[5])
                if (gestureLeftHold5Sec != null) {
                    settings?.gestureLeftHold5Sec = gestureLeftHold5Sec
                    logMessage += ", gestureLeftHold5Sec=$gestureLeftHold5Sec"
                } else {
                    errorHappened = true
                }

                val gestureRightTapOnce = GestureFunctionStatus.valueOf(payload[6])
                if (gestureRightTapOnce != null) {
                    settings?.gestureRightTapOnce = gestureRightTapOnce
                    logMessage += ", gestureRightTapOnce=$gestureRightTapOnce"
                } else {
                    errorHappened = true
                }

                val gestureRightTapTwice = GestureFunctionStatus.valueOf(payload[7])
                if (gestureRightTapTwice != null) {
                    settings?.gestureRightTapTwice = gestureRightTapTwice
                    logMessage += ", gestureRightTapTwice=$gestureRightTapTwice"
                } else {
                    errorHappened = true
                }

                val gestureRightTap3Times = GestureFunctionStatus.valueOf(payload[8])
                if (gestureRightTap3Times != null) {
                    settings?.gestureRightTap3Times = gestureRightTap3Times
                    logMessage += ", gestureRightTap3Times=$gestureRightTap3Times"
                } else {
                    errorHappened = true
                }

                val gestureRightHold1Sec = GestureFunctionStatus.valueOf(payload[9])
                if (gestureRightHold1Sec != null) {
                    settings?.gestureRightHold1Sec = gestureRightHold1Sec
                    logMessage += ", gestureRightHold1Sec=$gestureRightHold1Sec"
                } else {
                    errorHappened = true
                }

                val gestureRightHold2Sec = GestureFunctionStatus.valueOf(payload[10])
                if (gestureRightHold2Sec != null) {
                    settings?.gestureRightHold2Sec = gestureRightHold2Sec
                    logMessage += ", gestureRightHold2Sec=$gestureRightHold2Sec"
                } else {
                    errorHappened = true
                }

                val gestureRightHold5Sec = GestureFunctionStatus.valueOf(payload[11])
                if (gestureRightHold5Sec != null) {
                    settings?.gestureRightHold5Sec = gestureRightHold5Sec
                    logMessage += ", gestureRightHold5Sec=$gestureRightHold5Sec"
                } else {
                    errorHappened = true
                }

                Logger.log(
                    logToFile = true,
                    TAG = TAG,
                    message = logMessage
                )

                if (errorHappened) {
                    Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
                }
            } else {
                // A payload shorter than twelve bytes stores nothing.
                Logger.logE(true, TAG, "Failed to handle payload: ${HexUtils.toHexString(payload)}")
            }
        }
    }

    /**
     * Adds nothing to the R55ES wrapper and passes both arguments straight to its constructor.
     */
    class MultiPointSubscriberWrapperB301(
        settings: DeviceSettingsBase?,
        TAG: String
    ) : CommunicatorR55ES.MultiPointSubscriberWrapperR55ES(settings, TAG)
}
