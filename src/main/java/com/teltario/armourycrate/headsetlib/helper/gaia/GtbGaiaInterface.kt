/*
 * Sends headset queries and settings commands over one of two transports, and passes each decoded
 * reply to every registered listener. Each request method reads the model of
 * DevicesActivity.headset at call time. R55ES goes through the GAIA client request manager,
 * R55ES_DONGLE goes through AsusUsbManager.usbPlugin, and any other model, or no headset, sends
 * nothing. GAIA replies and notifications arrive at the two subscriber objects, which check
 * payload length, decode bytes into status enums and call every handler in the matching set* map.
 * init must run before replies are expected, because it subscribes those objects. dismiss undoes
 * init and empties every map, so owners re-register their handlers after each init.
 */
package com.teltario.armourycrate.headsetlib.helper.gaia

import android.content.Context

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.helper.hid.AsusUsbManager
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.settings.LightingSettingView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.ControlTunnelState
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
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedAreaStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.SkuId
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatus
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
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
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetGestureModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetPowerSavingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.UnregisterNotification
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils
import com.qualcomm.qti.gaiaclient.core.utils.Logger

object GtbGaiaInterface {
    const val TAG = "GtbGaiaInterface"
    /**
     * Passed as the first argument of every Logger call in this object, together with TAG and the
     * method name.
     */
    const val LOG_METHODS = true

    /**
     * Each set* map holds listeners under an Int key chosen by the owner. Storing under an
     * existing key replaces the earlier listener, so one owner keeps at most one handler per map.
     * mutableMapOf keeps insertion order, so handlers run in the order they were first added. A
     * handler must not add or remove entries in the map it is called from, because the dispatch
     * loops iterate the live map and would throw ConcurrentModificationException.
     */
    var setSkuId = mutableMapOf<Int, (SkuId) -> Unit>()
    var setA2DPInformation = mutableMapOf<Int, (A2DPInformationStatus) -> Unit>()
    var setANCModeStatus = mutableMapOf<Int, (ANCModeStatus) -> Unit>()
    var setANCLevelStatus = mutableMapOf<Int, (ANCLevelStatus) -> Unit>()
    var setAdaptiveANCStatus = mutableMapOf<Int, (AdaptiveANCStatus) -> Unit>()
    /**
     * Arguments are the earbuds status and the case status, decoded by onChargingStatusChanged
     * from a reply or a notification.
     */
    var setChargingStatus =
        mutableMapOf<Int, (ChargingStatus, ChargingCaseStatus) -> Unit>()
    var setConnectionStatus = mutableMapOf<Int, (ConnectionStatusB301) -> Unit>()
    /**
     * Receives the four-byte model id and the four-byte firmware version, each already
     * byte-reversed by onGetDeviceInfoResponse.
     */
    var setDeviceInfo = mutableMapOf<Int, (ByteArray, ByteArray) -> Unit>()
    /**
     * Arguments are left effect, left RGB, right effect and right RGB. Each RGB array holds three
     * values in 0..255.
     */
    var setEffectStatus =
        mutableMapOf<Int, (LedEffectStatus, IntArray, LedEffectStatus, IntArray) -> Unit>()
    /**
     * The IntArray always has ten entries, the signed gain bytes of the EQ status reply.
     */
    var setEQStatus = mutableMapOf<Int, (EQStatus, IntArray) -> Unit>()
    var setGamingModeStatus = mutableMapOf<Int, (GamingModeStatus) -> Unit>()
    /**
     * Arguments are the left and right switch states, taken from payload bytes 0 and 1.
     */
    var setLEDSwitch = mutableMapOf<Int, (LedSwitchStatus, LedSwitchStatus) -> Unit>()
    /**
     * The first argument is the raw status byte for a power info reply and null for a battery
     * level notification, so a handler can tell the two sources apart. The other three are the
     * primary, left and right levels.
     */
    val setPowerInfo = mutableMapOf<Int, (Int?, Int, Int, Int) -> Unit>()
    var setProximityStatus = mutableMapOf<Int, (ProximityStatus) -> Unit>()
    var setVoicePromptLanguage = mutableMapOf<Int, (VPLanguageStatus) -> Unit>()
    /**
     * dismiss clears setDiracStatus like every other callback map.
     */
    var setDiracStatus = mutableMapOf<Int, (DiracStatus) -> Unit>()
    /**
     * Receives one MultiPoint per whole eight-byte record of a link history reply.
     */
    var setMPLinkHistory = mutableMapOf<Int, (ArrayList<MultiPoint>) -> Unit>()
    /**
     * Receives the key that MultiPoint.genKey builds from the six address bytes, followed by the
     * UTF-8 host name.
     */
    var setMPHostName = mutableMapOf<Int, (String, String) -> Unit>()
    /**
     * setMPPairing, setMPConnect, setMPDisconnect, setMPDeleteHistory and setMPCancelPairing each
     * receive payload[0] > 0 from their matching reply in MultiPointSubscriberWrapperGtbGaia.
     */
    var setMPPairing = mutableMapOf<Int, (Boolean) -> Unit>()
    var setMPPairStatus = mutableMapOf<Int, (Boolean) -> Unit>()
    var setMPConnect = mutableMapOf<Int, (Boolean) -> Unit>()
    var setMPDisconnect = mutableMapOf<Int, (Boolean) -> Unit>()
    var setMPDeleteHistory = mutableMapOf<Int, (Boolean) -> Unit>()
    var setMPCancelPairing = mutableMapOf<Int, (Boolean) -> Unit>()

    /**
     * Both subscribers are single instances. The object passed to subscribe in init is therefore
     * the same object passed to unsubscribe in dismiss.
     */
    private val mMultiPointSubscriber: MultiPointSubscriber =  MultiPointSubscriberWrapperGtbGaia()
    private val mGetInfoSubscriber: GetInfoSubscriber = GetInfoSubscriberWrapperR55ES()

    /**
     * Subscribes both subscriber objects, asks an R55ES headset to send change notifications, and
     * adds this object's own connection listener. The publication and request managers are reached
     * through safe calls, so when GaiaClientService returns null nothing is subscribed and no
     * error is raised.
     */
    fun init(context: Context) {
        Logger.log(LOG_METHODS, TAG, "init")
        GaiaClientService.getPublicationManager()?.subscribe(mGetInfoSubscriber)
        GaiaClientService.getPublicationManager()?.subscribe(mMultiPointSubscriber)
        // The notification request depends on whichever headset DevicesActivity holds at this
        // moment. A dongle or an absent headset skips it.
        val model = DevicesActivity.headset?.model
        if (model == DeviceModel.R55ES) {
            registerNotification(context)
        }
        // Stored under this object's hash code. The lambda calls the internal function
        // setConnectionStatus, not the map of the same name, so every connection reply updates the
        // tunnel state of the dongle entries. dismiss clears this entry as well, so init must run
        // again to restore it.
        setConnectionStatus[this.hashCode()] = { connectionStatus -> setConnectionStatus(connectionStatus) }
    }

    /**
     * Reverses init: unsubscribes both subscribers, unregisters R55ES notifications and empties
     * every listener map, including entries added by other owners. The unregister step is chosen
     * by the current headset model. If DevicesActivity.headset changed since init, that model may
     * differ from the one init saw.
     */
    fun dismiss(context: Context) {
        Logger.log(LOG_METHODS, TAG, "dismiss")
        GaiaClientService.getPublicationManager()?.unsubscribe(mGetInfoSubscriber)
        GaiaClientService.getPublicationManager()?.unsubscribe(mMultiPointSubscriber)
        val model = DevicesActivity.headset?.model
        if (model == DeviceModel.R55ES) {
            unregisterNotification(context)
        }
        // After these clears no decoded reply reaches any listener until owners add handlers
        // again.
        setSkuId.clear()
        setA2DPInformation.clear()
        setANCModeStatus.clear()
        setANCLevelStatus.clear()
        setAdaptiveANCStatus.clear()
        setChargingStatus.clear()
        setConnectionStatus.clear()
        setDeviceInfo.clear()
        setEffectStatus.clear()
        setEQStatus.clear()
        setGamingModeStatus.clear()
        setLEDSwitch.clear()
        setPowerInfo.clear()
        setProximityStatus.clear()
        setVoicePromptLanguage.clear()
        setDiracStatus.clear()
        setMPLinkHistory.clear()
        setMPHostName.clear()
        setMPPairing.clear()
        setMPPairStatus.clear()
        setMPConnect.clear()
        setMPDisconnect.clear()
        setMPDeleteHistory.clear()
        setMPCancelPairing.clear()
    }

    /**
     * Decodes GAIA info replies and change notifications for the R55ES. Each handler first checks
     * a minimum payload length and then maps bytes to enums through valueOf. When the payload is
     * too short or valueOf returns null, it logs the payload as hex and notifies no one. Several
     * Get*Response handlers forward to the matching *Changed handler, so a reply and a
     * notification share one decoder and one listener map.
     */
    open class GetInfoSubscriberWrapperR55ES internal constructor() : GetInfoSubscriber() {
        override fun onGetSkuIdResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // Masking with 0xFF reads the byte as 0..255 before the lookup, so 0x80 is looked
                // up as 128 rather than -128.
                val skuId = SkuId.valueOf(payload[0].toInt() and 0xFF)
                if (skuId != null) {
                    // The logged size is the number of registered listeners, not the payload
                    // length.
                    Logger.log(LOG_METHODS, TAG, "onGetSkuIdResponse", "size=" + setSkuId.size + ", " + skuId)
                    for ((_, value) in setSkuId) {
                        value(skuId)
                    }
                    // Returning here skips the error log below. That log is reached both from the
                    // short-payload path and from the unknown-value path.
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetSkuIdResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetA2DPInformationResponse(payload: ByteArray) {
            // At least five bytes are required, although only byte 0 is decoded. That byte is read
            // without masking, so values 0x80..0xFF are looked up as negative numbers.
            if (payload.size >= 5) {
                val a2DPInformationStatus = A2DPInformationStatus.valueOf(payload[0].toInt())
                if (a2DPInformationStatus != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onGetA2DPInformationResponse",
                        "size=" + setA2DPInformation.size + ", " + a2DPInformationStatus
                    )
                    for ((_, value) in setA2DPInformation) {
                        value(a2DPInformationStatus)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetA2DPInformationResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetANCModeStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // Delegates to onANCModeStatusChanged, so a reply and a change notification are
                // decoded the same way and reach the same setANCModeStatus listeners.
                onANCModeStatusChanged(payload)
            } else {
                Logger.logE(
                    LOG_METHODS, TAG, "onGetANCModeStatusResponse",
                    "Failed to handle payload: " + HexUtils.toHexString(payload)
                )
            }
        }

        override fun onGetANCLevelStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // Masked to 0..255 like the SKU byte, so the lookup never sees a negative value.
                val aNCLevelStatus = ANCLevelStatus.valueOf(payload[0].toInt() and 0xFF)
                if (aNCLevelStatus != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onGetANCLevelStatusResponse",
                        "size=" + setANCLevelStatus.size + ", " + aNCLevelStatus
                    )
                    for ((_, value) in setANCLevelStatus) {
                        value(aNCLevelStatus)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetANCLevelStatusResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetAdaptiveANCStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // Masked to 0..255 before the lookup; a null result falls through to the error
                // log.
                val adaptiveANCStatus = AdaptiveANCStatus.valueOf(
                    payload[0].toInt() and 0xFF
                )
                if (adaptiveANCStatus != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onGetAdaptiveANCStatusResponse",
                        "size=" + setAdaptiveANCStatus.size + ", " + adaptiveANCStatus
                    )
                    for ((_, value) in setAdaptiveANCStatus) {
                        value(adaptiveANCStatus)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetAdaptiveANCStatusResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetChargingStatusResponse(payload: ByteArray) {
            // Two bytes are needed here because onChargingStatusChanged decodes both payload[0]
            // and payload[1].
            if (payload.size >= 2) {
                onChargingStatusChanged(payload)
            } else {
                Logger.logE(
                    LOG_METHODS, TAG, "onGetChargingStatusResponse",
                    "Failed to handle payload: " + HexUtils.toHexString(payload)
                )
            }
        }

        override fun onGetConnectionStatusResponse(payload: ByteArray) {
            // Any non-empty payload is passed on; onConnectionStatusChanged decodes only byte 0.
            if (payload.isNotEmpty()) {
                onConnectionStatusChanged(payload)
            } else {
                Logger.logE(
                    LOG_METHODS, TAG, "onGetConnectionStatusResponse",
                    "Failed to handle payload: " + HexUtils.toHexString(payload)
                )
            }
        }

        override fun onGetDeviceInfoResponse(payload: ByteArray) {
            // Bytes 0..3 and bytes 4..7 are each reversed. The payload 01 02 03 04 05 06 07 08
            // yields model id 04 03 02 01 and firmware 08 07 06 05. Bytes after index 7 are
            // ignored.
            if (payload.size >= 8) {
                val modelId = payload.copyOfRange(0, 4).reversedArray()
                val firmwareVersion = payload.copyOfRange(4, 8).reversedArray()
                if (modelId.isNotEmpty() && firmwareVersion.isNotEmpty()) {
                    Logger.log(
                        LOG_METHODS, TAG, "onGetDeviceInfoResponse",
                        "size=" + setDeviceInfo.size + ", " + modelId.size + " " + firmwareVersion.size
                    )
                    for ((_, value) in setDeviceInfo) {
                        value(modelId, firmwareVersion)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetDeviceInfoResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetEQStatusResponse(payload: ByteArray) {
            // Byte 0 is the EQ status and bytes 1..10 are the ten gains. Anything past index 10 is
            // ignored.
            if (payload.size >= 11) {
                val eqStatus = EQStatus.valueOf(payload[0].toInt())
                val gains = payload.copyOfRange(1, 11)
                // Gains are widened without masking, so the byte 0xF6 becomes -10 and negative
                // gains stay negative.
                val gainArray =
                    ArrayList<Int>(gains.size).apply {
                        for (b in gains) {
                            add(b.toInt())
                        }
                    }.toIntArray()
                if (eqStatus != null && (gainArray.isNotEmpty())) {
                    Logger.log(
                        LOG_METHODS, TAG, "onGetEQStatusResponse",
                        "size=" + setEQStatus.size + ", " + eqStatus + " " + gainArray.size
                    )
                    for ((_, value) in setEQStatus) {
                        value(eqStatus, gainArray)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetEQStatusResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetGamingModeStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onGamingModeChanged(payload)
            } else {
                Logger.logE(
                    LOG_METHODS, TAG, "onGetGamingModeStatusResponse",
                    "Failed to handle payload: " + HexUtils.toHexString(payload)
                )
            }
        }

        override fun onGetLedSwitchResponse(payload: ByteArray) {
            if (payload.size >= 2) {
                // Byte 0 gives the left switch and byte 1 the right switch. Both must decode or
                // nothing is sent to listeners. Here listeners run before the log line is written.
                val left = LedSwitchStatus.valueOf(payload[0].toInt())
                val right = LedSwitchStatus.valueOf(payload[1].toInt())
                if (left != null && right != null) {
                    for ((_, value) in setLEDSwitch) {
                        value(left, right)
                    }
                    Logger.log(
                        LOG_METHODS, TAG, "onGetLEDSwitchResponse",
                        "size=" + setLEDSwitch.size + ", " + left + " " + right
                    )
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetLEDSwitchResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetLedEffectStatusResponse(payload: ByteArray) {
            // Layout: byte 0 is the left effect, bytes 1..3 the left RGB, byte 4 the right effect
            // and bytes 5..7 the right RGB. Eight bytes are the minimum, and later bytes are
            // ignored.
            if (payload.size >= 8) {
                val left = LedEffectStatus.valueOf(payload[0].toInt())
                // Colour bytes are masked, so 0xFF arrives as 255 rather than -1.
                val leftRgb = payload.copyOfRange(1, 4)
                    .map { it.toInt() and 0xFF }
                    .toIntArray()
                val right = LedEffectStatus.valueOf(payload[4].toInt())
                val rightRgb = payload.copyOfRange(5, 8)
                    .map { it.toInt() and 0xFF }
                    .toIntArray()

                // Only the two effect lookups can fail; the RGB arrays are always three long once
                // the length check passes.
                if (left != null && right != null) {
                    for ((_, value) in setEffectStatus) {
                        value(left, leftRgb, right, rightRgb)
                    }
                    Logger.log(
                        LOG_METHODS,
                        TAG,
                        "onGetEffectStatusResponse",
                        "size=" + setEffectStatus.size + ", " + left + " " + leftRgb.size + " " + right + " " + rightRgb.size
                    )
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGetLedEffectStatusResponse",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onGetPowerInfoResponse(payload: ByteArray) {
            // No enum lookup happens here, so any four bytes are accepted. The values are passed
            // as signed ints, so 0xC8 arrives as -56.
            if (payload.size >= 4) {
                val status = payload[0]
                val primary = payload[1]
                val left = payload[2]
                val right = payload[3]

                for ((_, value) in setPowerInfo) {
                    value(status.toInt(), primary.toInt(), left.toInt(), right.toInt())
                }
                Logger.log(LOG_METHODS, TAG, "onGetPowerInfoResponse", "size=" + setPowerInfo.size + ", " + status + " " + primary + " " + left + " " + right)
            } else {
                Logger.logE(LOG_METHODS, TAG, "onGetPowerInfoResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        override fun onGetProximityStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // Byte 0 is looked up without masking, and listeners are notified before the log
                // line.
                val proximityStatus = ProximityStatus.valueOf(payload[0].toInt())
                if (proximityStatus != null) {
                    for ((_, value) in setProximityStatus) {
                        value(proximityStatus)
                    }
                    Logger.log(LOG_METHODS, TAG, "onGetProximityStatusResponse", "size=" + setProximityStatus.size + ", " + proximityStatus)
                    return
                }
            }
            Logger.logE(LOG_METHODS, TAG, "onGetProximityStatusResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
        }

        override fun onGetVoicePromptLanguageResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // Shares decoding and listeners with onVoicePromptLanguageChanged.
                onVoicePromptLanguageChanged(payload)
            } else {
                Logger.logE(LOG_METHODS, TAG, "onGetVoicePromptLanguageResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        override fun onGetDiracResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                // Byte 0 is looked up without masking; an unknown value falls through to the error
                // log.
                val diracStatus = DiracStatus.valueOf(payload[0].toInt())
                if (diracStatus != null) {
                    for ((_, value) in setDiracStatus) {
                        value(diracStatus)
                    }
                    Logger.log(LOG_METHODS, TAG, "onGetDiracResponse", "size=" + setDiracStatus.size + ", " + diracStatus)
                    return
                }
            }
            Logger.logE(LOG_METHODS, TAG, "onGetDiracResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
        }

        /**
         * Battery notifications carry only the three levels, each masked to 0..255. Each
         * setPowerInfo listener therefore receives null in its status slot.
         */
        override fun onBatteryLevelChanged(payload: ByteArray) {
            if (payload.size >= 3) {
                val primary = payload[0].toInt() and 0xFF
                val left = payload[1].toInt() and 0xFF
                val right = payload[2].toInt() and 0xFF
                Logger.log(LOG_METHODS, TAG, "onBatteryLevelChanged", "size=" + setPowerInfo.size + ", " + primary + " " + left + " " + right)
                for ((_, value) in setPowerInfo) {
                    value(null, primary, left, right)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onBatteryLevelChanged", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        /**
         * Reached both from the notification path and from onGetChargingStatusResponse. Both
         * values must decode before any listener runs.
         */
        override fun onChargingStatusChanged(payload: ByteArray) {
            if (payload.size >= 2) {
                // Byte 0 is decoded as the earbuds' ChargingStatus and byte 1 as the case's
                // ChargingCaseStatus.
                val earbudsStatus = ChargingStatus.valueOf(payload[0].toInt() and 0xFF)
                val caseStatus = ChargingCaseStatus.valueOf(payload[1].toInt() and 0xFF)
                if (earbudsStatus != null && caseStatus != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onChargingStatusChanged",
                        "size=" + setChargingStatus.size + ", " + earbudsStatus + " " + caseStatus
                    )
                    for ((_, value) in setChargingStatus) {
                        value(earbudsStatus, caseStatus)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onChargingStatusChanged",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        /**
         * Reached from notifications and from onGetGamingModeStatusResponse. Byte 0 is masked to
         * 0..255 before the lookup.
         */
        override fun onGamingModeChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                val gamingModeStatus = GamingModeStatus.valueOf(payload[0].toInt() and 0xFF)
                if (gamingModeStatus != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onGamingModeChanged",
                        "size=" + setGamingModeStatus.size + ", " + gamingModeStatus
                    )
                    for ((_, value) in setGamingModeStatus) {
                        value(gamingModeStatus)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onGamingModeChanged",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        /**
         * Also reached from onGetConnectionStatusResponse. The listener added by init turns the
         * decoded status into tunnel states for every dongle entry.
         */
        override fun onConnectionStatusChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                val status = ConnectionStatusB301.valueOf(payload[0].toInt() and 0xFF)
                if (status != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onConnectionStatusChanged",
                        "size=" + setConnectionStatus.size + ", " + status
                    )
                    for ((_, value) in setConnectionStatus) {
                        value(status)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onConnectionStatusChanged",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onANCModeStatusChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                // Reached from notifications and from onGetANCModeStatusResponse; a masked byte
                // with no matching enum is only logged.
                val ancModeStatus = ANCModeStatus.valueOf(payload[0].toInt() and 0xFF)

                if (ancModeStatus != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onANCModeStatusChanged",
                        "size=" + setANCModeStatus.size + ", " + ancModeStatus
                    )
                    for ((_, value) in setANCModeStatus) {
                        value(ancModeStatus)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onANCModeStatusChanged",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }

        override fun onVoicePromptLanguageChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                // Unlike most handlers here, byte 0 is not masked, so 0x80 is looked up as -128.
                val voicePromptLanguage = VPLanguageStatus.valueOf(payload[0].toInt())
                if (voicePromptLanguage != null) {
                    Logger.log(
                        LOG_METHODS, TAG, "onVoicePromptLanguageChanged",
                        "size=" + setVoicePromptLanguage.size + ", " + voicePromptLanguage
                    )
                    for ((_, value) in setVoicePromptLanguage) {
                        value(voicePromptLanguage)
                    }
                    return
                }
            }
            Logger.logE(
                LOG_METHODS, TAG, "onVoicePromptLanguageChanged",
                "Failed to handle payload: " + HexUtils.toHexString(payload)
            )
        }
    }

    /**
     * Every request method below uses this dispatch. R55ES_DONGLE calls the USB plugin. R55ES
     * executes a GAIA request, whose reply arrives through GetInfoSubscriberWrapperR55ES. Any
     * other model, including no headset, does nothing. A null usbPlugin or request manager also
     * turns the call into a silent no-op.
     */
    fun getSkuIdRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getSkuIdRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getSkuId()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetSkuIdRequest())
            }

            else -> {}
        }
    }

    /**
     * Only the R55ES path exists, so a dongle receives no A2DP query. The R55ES reply is decoded
     * from byte 0 of a payload of at least five bytes.
     */
    fun getA2DPInformationRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getA2DPInformationRequest", "" + DevicesActivity.headset?.model)
        if (DevicesActivity.headset?.model == DeviceModel.R55ES) {
            GaiaClientService.getRequestManager()
                ?.execute(context, GetA2DPInformationRequest())
        }
    }

    /**
     * The R55ES reply is decoded by onANCModeStatusChanged via onGetANCModeStatusResponse.
     */
    fun getAncModeRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getAncModeRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getANCModeStatus()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetAncModeRequest())

            else -> {}
        }
    }

    /**
     * The R55ES reply reaches setANCLevelStatus listeners with a value masked to 0..255.
     */
    fun getAncLevelRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getAncLevelRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getANCLevelStatus()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetAncLevelRequest())

            else -> {}
        }
    }

    /**
     * The R55ES reply reaches setAdaptiveANCStatus listeners after a masked lookup.
     */
    fun getAdaptiveAncRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getAdaptiveAncRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getAdaptiveANCStatus()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetAdaptiveAncRequest())

            else -> {}
        }
    }

    /**
     * The R55ES reply needs two bytes and reaches setChargingStatus listeners as earbuds and case
     * status.
     */
    fun getChargingRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getChargingRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getChargingStatus()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetChargingRequest())

            else -> {}
        }
    }

    /**
     * The R55ES reply also drives the dongle tunnel states through the listener added by init.
     */
    fun getConnectionRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getConnectionRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getConnectionStatus()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetConnectionRequest())

            else -> {}
        }
    }

    /**
     * For R55ES the reply is decoded by onGetDeviceInfoResponse into byte-reversed model and
     * firmware arrays.
     */
    fun getDeviceRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getDeviceRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getDeviceInfo()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetDeviceRequest())
            }

            else -> {}
        }
    }

    /**
     * The R55ES reply is decoded into left and right effects with their RGB triples.
     */
    fun getEffectRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getEffectRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getEffectStatus()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetLedEffectRequest())

            else -> {}
        }
    }

    /**
     * For R55ES the reply is decoded by onGetEQStatusResponse into a status plus ten signed gains.
     */
    fun gGetEQRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "gGetEQRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getEQStatus()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetEQRequest())
            }

            else -> {}
        }
    }

    /**
     * Only R55ES is handled; a dongle receives no gaming mode query from this method.
     */
    fun getGamingModeRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getGamingModeRequest", "" + DevicesActivity.headset?.model)
        if (DevicesActivity.headset?.model == DeviceModel.R55ES) {
            GaiaClientService.getRequestManager()?.execute(context, GetGamingModeRequest())
        }
    }

    /**
     * For R55ES the reply delivers left and right switch states to setLEDSwitch listeners.
     */
    fun getLEDSwitchRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getLEDSwitchRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getLEDSwitch()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()
                    ?.execute(context, GetLedSwitchRequest())
            }

            else -> {}
        }
    }

    /**
     * R55ES replies arrive at onGetPowerInfoResponse, so setPowerInfo listeners see a non-null
     * status for them.
     */
    fun getPowerInfoRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getPowerInfoRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getPowerInfo()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetPowerInfoRequest())
            }

            else -> {}
        }
    }

    /**
     * Dongle only. The context argument is not used on this path.
     */
    fun getAwsRoleRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getAwsRoleRequest", "" + DevicesActivity.headset?.model)
        if (DevicesActivity.headset?.model == DeviceModel.R55ES_DONGLE) {
            AsusUsbManager.usbPlugin?.getAwsRole()
        }
    }

    /**
     * The R55ES reply is looked up from byte 0 without masking before reaching setProximityStatus
     * listeners.
     */
    fun getProximityRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getProximityRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getProximityStatus()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetProximityRequest())
            }

            else -> {}
        }
    }

    /**
     * The R55ES reply is decoded by onVoicePromptLanguageChanged through the response handler.
     */
    fun getVoicePromptLanguageRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getVoicePromptLanguageRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getVoicePromptLanguage()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, GetVoicePromptLanguageRequest())

            else -> {}
        }
    }

    /**
     * The R55ES reply reaches setDiracStatus listeners only when byte 0 matches a DiracStatus
     * value.
     */
    fun getDiracRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "getDiracRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getDiracStatus()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, GetDiracRequest())
            }

            else -> {}
        }
    }

    /**
     * Called from init. It repeats the R55ES check, so for any other model nothing is sent.
     */
    private fun registerNotification(context: Context) {
        Logger.log(LOG_METHODS, TAG, "registerNotification", "" + DevicesActivity.headset?.model)
        if (DevicesActivity.headset?.model == DeviceModel.R55ES) {
            GaiaClientService.getRequestManager()?.execute(context, RegisterNotification())
        }
    }

    /**
     * Called from dismiss with the same R55ES check; other models send nothing.
     */
    private fun unregisterNotification(context: Context) {
        Logger.log(LOG_METHODS, TAG, "unregisterNotification", "" + DevicesActivity.headset?.model)
        if (DevicesActivity.headset?.model == DeviceModel.R55ES) {
            GaiaClientService.getRequestManager()?.execute(context, UnregisterNotification())
        }
    }

    /**
     * mac is passed unchanged to both transports. The R55ES result reaches setMPConnect listeners
     * through the multipoint subscriber.
     */
    fun mpConnectRequest(context: Context, mac: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "mpConnectRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.connect(mac)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPConnectRequest(mac))
            }

            else -> {}
        }
    }

    /**
     * The R55ES result reaches setMPDeleteHistory listeners as payload[0] > 0.
     */
    fun mpDeleteHistoryRequest(context: Context, mac: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "mpDeleteHistoryRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.deleteHistory(mac)

            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, MPDeleteHistoryRequest(mac))

            else -> {}
        }
    }

    /**
     * The R55ES result reaches setMPDisconnect listeners as payload[0] > 0.
     */
    fun mpDisconnectRequest(context: Context, mac: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "mpDisconnectRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.disconnect(mac)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPDisconnectRequest(mac))
            }

            else -> {}
        }
    }

    /**
     * The R55ES reply is split by onGetHostNameResponse into a six-byte address key and a UTF-8
     * name.
     */
    fun mpGetHostNameRequest(context: Context, mac: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "mpGetHostNameRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getHostName(mac)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPGetHostNameRequest(mac))
            }

            else -> {}
        }
    }

    /**
     * The R55ES reply is cut into eight-byte MultiPoint records and passed to setMPLinkHistory
     * listeners.
     */
    fun mpGetLinkHistoryRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "mpGetLinkHistoryRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.getLinkHistory()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPGetLinkHistoryRequest())
            }

            else -> {}
        }
    }

    /**
     * The R55ES result reaches setMPPairing listeners through onPairingResponse.
     */
    fun mpPairingRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "mpPairingRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.pairing()
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, MPPairingRequest())

            else -> {}
        }
    }

    /**
     * The R55ES result reaches setMPCancelPairing listeners through onCancelPairingResponse.
     */
    fun mpCancelPairingRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "mpCancelPairingRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.cancelPairing()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, MPCancelPairingRequest())
            }

            else -> {}
        }
    }

    /**
     * Sends a reset command over whichever transport the current model uses. No listener map here
     * is cleared by it.
     */
    fun resetToDefaultRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "resetToDefaultRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.resetToDefault()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, ResetToDefaultRequest())
            }

            else -> {}
        }
    }

    /**
     * Asks the device to store its current LED settings, using the same model dispatch as the
     * other requests.
     */
    fun saveLEDSettingsToFlashRequest(context: Context) {
        Logger.log(LOG_METHODS, TAG, "saveLEDSettingsToFlashRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.saveLEDSettingsToFlash()
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()?.execute(context, SaveLEDSettingsToFlashRequest())
            }

            else -> {}
        }
    }

    /**
     * Both transports receive the enum itself; turning it into bytes happens inside the plugin or
     * the request class.
     */
    fun setAncModeRequest(context: Context, ancStatus: ANCModeStatus) {
        Logger.log(LOG_METHODS, TAG, "setAncModeRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setANCMode(ancStatus)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()
                    ?.execute(context, SetAncModeRequest(ancStatus))
            }

            else -> {}
        }
    }

    /**
     * Same dispatch as setAncModeRequest; both transports take the ANCLevelStatus enum directly.
     */
    fun setAncLevelRequest(context: Context, ancStatus: ANCLevelStatus) {
        Logger.log(LOG_METHODS, TAG, "setAncLevelRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setANCLevel(ancStatus)
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, SetAncLevelRequest(ancStatus))

            else -> {}
        }
    }

    /**
     * Both transports take the AdaptiveANCStatus enum directly.
     */
    fun setAdaptiveAncRequest(context: Context, ancStatus: AdaptiveANCStatus) {
        Logger.log(LOG_METHODS, TAG, "setAdaptiveAncRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setAdaptiveANC(ancStatus)
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, SetAdaptiveAncRequest(ancStatus))

            else -> {}
        }
    }

    /**
     * The dongle receives gain as an Int, while the GAIA request takes only its low byte. So 300
     * is sent as 44 and -10 as 0xF6.
     */
    fun setEqGainRequest(context: Context, band: Int, gain: Int) {
        Logger.log(LOG_METHODS, TAG, "setEqGainRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setEQGain(band, gain)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()
                    ?.execute(context, SetEqGainRequest(band, gain.toByte()))
            }

            else -> {}
        }
    }

    /**
     * Overwrites gains[0] and gains[1] with 50 in the caller's own array before sending, so the
     * caller sees the change afterwards. Both transports then receive that same array. gains must
     * hold at least two bytes, or an ArrayIndexOutOfBoundsException is thrown. For any other model
     * the array is left untouched.
     */
    fun setEqGainsRequest(context: Context, gains: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "setEqGainsRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> {
                gains[0] = 50.toByte()
                gains[1] = 50.toByte()
                AsusUsbManager.usbPlugin?.setEQGains(gains)
            }

            DeviceModel.R55ES -> {
                gains[0] = 50.toByte()
                gains[1] = 50.toByte()
                GaiaClientService.getRequestManager()?.execute(context, SetEqGainsRequest(gains))
            }

            else -> {}
        }
    }

    /**
     * Both transports take the EQStatus enum. initSetting calls this before sending the gains.
     */
    fun setEqSwitchRequest(context: Context, eqStatus: EQStatus) {
        Logger.log(LOG_METHODS, TAG, "setEqSwitchRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setEQSwitch(eqStatus)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()
                    ?.execute(context, SetEqSwitchRequest(eqStatus))
            }

            else -> {}
        }
    }

    /**
     * The enum is passed unchanged to either transport.
     */
    fun setGamingModeSwitchRequest(context: Context, gamingModeStatus: GamingModeStatus) {
        Logger.log(LOG_METHODS, TAG, "setGamingModeSwitchRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setGamingModeSwitch(
                gamingModeStatus
            )

            DeviceModel.R55ES -> GaiaClientService.getRequestManager()?.execute(
                context,
                SetGamingModeSwitchRequest(gamingModeStatus)
            )

            else -> {}
        }
    }

    /**
     * The gesture mode enum is passed unchanged to either transport.
     */
    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        Logger.log(LOG_METHODS, TAG, "setGestureModeRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setGestureMode(gestureModeStatus)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()
                    ?.execute(context, SetGestureModeRequest(gestureModeStatus))
            }

            else -> {}
        }
    }

    /**
     * The GAIA path packs the two enum values into the two-byte payload [area, switch], each
     * truncated to its low byte. The dongle receives the two enums instead.
     */
    fun setLedSwitchRequest(
        context: Context, ledAreaStatus: LedAreaStatus,
        ledSwitchStatus: LedSwitchStatus
    ) {
        Logger.log(LOG_METHODS, TAG, "setLEDSwitchRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setLEDSwitch(
                ledAreaStatus,
                ledSwitchStatus
            )

            DeviceModel.R55ES -> {
                val payload = byteArrayOf(
                    ledAreaStatus.value.toByte(),
                    ledSwitchStatus.value.toByte()
                )
                GaiaClientService.getRequestManager()
                    ?.execute(context, SetLedSwitchRequest(payload))
            }

            else -> {}
        }
    }

    /**
     * Builds one byte array for both transports: the area value, then every entry of one, then
     * every entry of two when it is given. Each Int keeps only its low byte, so a colour value 200
     * is stored as -56 (0xC8). With one = [mode, 255, 128, 0] and no two, the array has five
     * bytes. The array is built even for other models, which then send nothing.
     */
    fun setLedEffectRequest(
        context: Context,
        ledAreaStatus: LedAreaStatus,
        one: IntArray,
        two: IntArray? = null
    ) {
        Logger.log(LOG_METHODS, TAG, "setLightingEffectRequest", "" + DevicesActivity.headset?.model)
        val combined = if (two != null) {
            intArrayOf(ledAreaStatus.value) + one + two
        } else {
            intArrayOf(ledAreaStatus.value) + one
        }
        val byteArray = ByteArray(combined.size)
        var i = 0
        for (element in combined) {
            byteArray[i++] = element.toByte()
        }
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setLightingEffect(byteArray)
            DeviceModel.R55ES -> {
                GaiaClientService.getRequestManager()
                    ?.execute(context, SetLedEffectRequest(byteArray))
            }

            else -> {}
        }
    }

    /**
     * On the GAIA path the minutes become a single byte, so 300 is sent as 44. The dongle receives
     * the Int.
     */
    fun setPowerSavingRequest(context: Context, minute: Int) {
        Logger.log(LOG_METHODS, TAG, "setPowerSavingRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setPowerSaving(minute)
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()?.execute(
                context,
                SetPowerSavingRequest(byteArrayOf(minute.toByte()))
            )

            else -> {}
        }
    }

    /**
     * The proximity enum is passed unchanged to either transport.
     */
    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        Logger.log(LOG_METHODS, TAG, "setProximityRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setProximity(proximityStatus)
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, SetProximityRequest(proximityStatus))

            else -> {}
        }
    }

    fun setVoicePromptLanguageRequest(context: Context, vpLanguageStatus: VPLanguageStatus) {
        Logger.log(LOG_METHODS, TAG, "setVoicePromptLanguageRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setVoicePromptLanguage(
                vpLanguageStatus
            )

            // GAIA takes the enum's value while the dongle takes the enum itself.
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()?.execute(
                context,
                SetVoicePromptLanguageRequest(vpLanguageStatus.value)
            )

            else -> {}
        }
    }

    /**
     * The Dirac enum is passed unchanged to either transport. initSetting sends ON or OFF from the
     * stored audio profile.
     */
    fun setDiracRequest(context: Context, diracStatus: DiracStatus) {
        Logger.log(LOG_METHODS, TAG, "setDiracRequest", "" + DevicesActivity.headset?.model)
        when (DevicesActivity.headset?.model) {
            DeviceModel.R55ES_DONGLE -> AsusUsbManager.usbPlugin?.setDirac(diracStatus)
            DeviceModel.R55ES -> GaiaClientService.getRequestManager()
                ?.execute(context, SetDiracRequest(diracStatus))

            else -> {}
        }
    }

    /**
     * Pushes a stored device's saved settings to that device. The device is looked up by address
     * in PeripheralContent.ITEM_MAP, and an unknown address does nothing. DevicesActivity.headset
     * is replaced by the item while the requests run, so each request dispatches by that item's
     * model, and it is restored at the end. Every request fetches the active service again and is
     * skipped on its own if no service is running.
     */
    fun initSetting(address: String) {
        val item = PeripheralContent.ITEM_MAP.get(address)
        if (item != null) {
            Logger.log(LOG_METHODS, TAG, "initSetting", item.name)
            val headset_bak = DevicesActivity.headset
            DevicesActivity.headset = item
            val deviceSettings = item.settings
            // Connection is queried first. When its reply arrives, it updates dongle tunnel states
            // through the listener added by init.
            AsusHeadsetService.getActiveService()?.let { GtbGaiaInterface.getConnectionRequest(it) }
            if (deviceSettings.audioProfile.is_dirac) {
                AsusHeadsetService.getActiveService()
                    ?.let { GtbGaiaInterface.setDiracRequest(it, DiracStatus.ON) }
            } else {
                AsusHeadsetService.getActiveService()
                    ?.let { GtbGaiaInterface.setDiracRequest(it, DiracStatus.OFF) }
            }
            if (deviceSettings.audioProfile.is_equalizer) {
                AsusHeadsetService.getActiveService()
                    ?.let { GtbGaiaInterface.setEqSwitchRequest(it, EQStatus.ON) }
                val equalizer = deviceSettings.equalizer
                // Each equalizer value is multiplied by 100 and truncated, so 0.5 becomes 50 and
                // 0.127 becomes 12. A value above 1.27 exceeds byte range and wraps: 1.5 gives
                // 150, stored as -106.
                val gains = ByteArray(equalizer.size)
                var i = 0
                for (value in equalizer) {
                    gains[i++] = (value * 100f).toInt().toByte()
                }

                // setEqGainsRequest then overwrites the first two bytes with 50, whatever the
                // stored values were. It also needs at least two equalizer entries.
                AsusHeadsetService.getActiveService()?.let { GtbGaiaInterface.setEqGainsRequest(it, gains) }
            } else {
                AsusHeadsetService.getActiveService()
                    ?.let { GtbGaiaInterface.setEqSwitchRequest(it, EQStatus.OFF) }
                // With the equalizer off, ten bands of 50 are sent after the switch is turned off.
                val flatLevels = DoubleArray(10)
                flatLevels.fill(50.0, 0, 10)

                val gains = ByteArray(10)
                var i = 0
                for (value in flatLevels) {
                    gains[i++] = value.toInt().toByte()
                }
                AsusHeadsetService.getActiveService()?.let { GtbGaiaInterface.setEqGainsRequest(it, gains) }
            }

            // Only LedAreaStatus.ONE is switched, based on isLightingOn.
            if (deviceSettings.isLightingOn) {
                AsusHeadsetService.getActiveService()
                    ?.let { GtbGaiaInterface.setLedSwitchRequest(it, LedAreaStatus.ONE, LedSwitchStatus.ON) }
            } else {
                AsusHeadsetService.getActiveService()
                    ?.let { GtbGaiaInterface.setLedSwitchRequest(it, LedAreaStatus.ONE, LedSwitchStatus.OFF) }
            }

            // spinnerID selects the mode. A custom mode takes its colour from customColors, and
            // any other mode from LightingSettingView.standardColors, both indexed by
            // effectPointer. The !! throws NullPointerException when the chosen entry is null.
            val effectModePositionSpinner = deviceSettings.headset.effectMode.spinnerID
            val selectedColor =
                (if (deviceSettings.headset.modes[effectModePositionSpinner].isCustom) {
                    deviceSettings.headset.modes[effectModePositionSpinner].customColors[deviceSettings.headset.modes[effectModePositionSpinner].effectPointer]
                } else LightingSettingView.standardColors[deviceSettings.headset.modes[effectModePositionSpinner].effectPointer])!!

            // The colour is packed as 0xRRGGBB in the low 24 bits, so 0xFF8000 gives red 255,
            // green 128 and blue 0.
            val red = (selectedColor shr 16) and 0xFF
            val green = (selectedColor shr 8) and 0xFF
            val blue = selectedColor and 0xFF
            // The payload for area ONE is effectMode.uniqueID followed by the three colour values,
            // which setLedEffectRequest truncates to bytes.
            AsusHeadsetService.getActiveService()?.let { GtbGaiaInterface.setLedEffectRequest(
                it, LedAreaStatus.ONE,
                intArrayOf(deviceSettings.headset.effectMode.uniqueID, red, green, blue)
            ) }

            // idleModeProfiles.uniqueID is sent as the minute count, one byte on the GAIA path.
            AsusHeadsetService.getActiveService()?.let { GtbGaiaInterface.setPowerSavingRequest(it, deviceSettings.idleModeProfiles.uniqueID) }

            val proximityStatus = if (deviceSettings.isProximitySensorOn) ProximityStatus.ON else ProximityStatus.OFF
            AsusHeadsetService.getActiveService()?.let { GtbGaiaInterface.setProximityRequest(it, proximityStatus) }
            // Restores the headset that was current before initSetting, so later requests dispatch
            // for it again.
            DevicesActivity.headset = headset_bak
        }
    }

    /**
     * Applies one connection status to every entry in PeripheralContent.ITEM_MAP whose model is
     * R55ES_DONGLE. Only DISCONNECTED yields ControlTunnelState.DISCONNECTED; every other status,
     * and null, yields CONNECTED. With no dongle entries the call changes nothing.
     */
    internal fun setConnectionStatus(connectionStatus: ConnectionStatusB301?) {
        val dongle = PeripheralContent.ITEM_MAP.values.filter { it.model == DeviceModel.R55ES_DONGLE }
        for (device: DeviceBase in dongle) {
            device.controlTunnelState = if (connectionStatus == ConnectionStatusB301.DISCONNECTED) ControlTunnelState.DISCONNECTED else ControlTunnelState.CONNECTED
        }
    }

    /**
     * Decodes multipoint replies for the R55ES and passes them to the setMP* maps. Result replies
     * reduce byte 0 to a Boolean with payload[0] > 0. Bytes are signed, so 0x01..0x7F give true,
     * while 0x00 and 0x80..0xFF give false.
     */
    class MultiPointSubscriberWrapperGtbGaia internal constructor() : MultiPointSubscriber {
        override var getHostNameCB: ((ByteArray) -> Unit)? = null

        override fun onGetLinkHistoryResponse(payload: ByteArray) {
            if (payload.size >= 8) {
                // Integer division keeps only whole eight-byte records, so a 20-byte payload
                // yields two entries and its last four bytes are dropped.
                val listSize = payload.size / 8
                val macList = ArrayList<MultiPoint>()
                for (i in 0 until listSize) {
                    macList.add(MultiPoint(payload.copyOfRange(i * 8, (i + 1) * 8)))
                }
                Logger.log(
                    LOG_METHODS, TAG, "onGetLinkHistoryResponse",
                    "size=" + setMPLinkHistory.size + ", " + macList.size
                )
                for ((_, value) in setMPLinkHistory) {
                    value(macList)
                }
            } else {
                Logger.logE(
                    LOG_METHODS, TAG, "onGetLinkHistoryResponse",
                    "Failed to handle payload: " + HexUtils.toHexString(payload)
                )
            }
        }

        override fun onGetHostNameResponse(payload: ByteArray) {
            // At least seven bytes are needed: six address bytes plus one or more name bytes. A
            // 10-byte payload gives a four-byte name.
            if (payload.size >= 7) {
                val bAddr = ByteArray(6)
                val bName = ByteArray(payload.size - 6)
                System.arraycopy(payload, 0, bAddr, 0, 6)
                System.arraycopy(payload, 6, bName, 0, bName.size)
                val key = MultiPoint.genKey(bAddr)
                // Kotlin's ByteArray.toString(Charset) replaces malformed UTF-8 sequences instead
                // of throwing.
                val name = bName.toString(Charsets.UTF_8)
                Logger.log(LOG_METHODS, TAG, "onGetHostNameResponse", "size=" + setMPHostName.size + ", " + key + " " + name)
                for ((_, value) in setMPHostName) {
                    value(key, name)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onGetHostNameResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        override fun onLinkHistoryChanged(payload: ByteArray) {
        }
        override fun onPairingStatusChanged(payload: ByteArray) {
        }

        override fun onPairingResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // For example, byte 0x02 gives true and 0x00 gives false; listeners are notified
                // after the log line.
                val status = payload[0] > 0
                Logger.log(LOG_METHODS, TAG, "onPairingResponse", "size=" + setMPPairing.size + ", " + status)
                for ((_, value) in setMPPairing) {
                    value(status)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onPairingResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        override fun onConnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val status = payload[0] > 0
                Logger.log(LOG_METHODS, TAG, "onConnectResponse", "size=" + setMPConnect.size + ", " + status)
                for ((_, value) in setMPConnect) {
                    value(status)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onConnectResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        override fun onDisconnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val status = payload[0] > 0
                Logger.log(LOG_METHODS, TAG, "onDisconnectResponse", "size=" + setMPDisconnect.size + ", " + status)
                for ((_, value) in setMPDisconnect) {
                    value(status)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onDisconnectResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        /**
         * Same Boolean rule as the other result replies, applied to setMPDeleteHistory listeners.
         */
        override fun onDeleteHistoryResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val status = payload[0] > 0
                Logger.log(LOG_METHODS, TAG, "onDeleteHistoryResponse", "size=" + setMPDeleteHistory.size + ", " + status)
                for ((_, value) in setMPDeleteHistory) {
                    value(status)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onDeleteHistoryResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }

        /**
         * Same Boolean rule, applied to setMPCancelPairing listeners; an empty payload is only
         * logged.
         */
        override fun onCancelPairingResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val status = payload[0] > 0
                Logger.log(LOG_METHODS, TAG, "onCancelPairingResponse", "size=" + setMPCancelPairing.size + ", " + status)
                for ((_, value) in setMPCancelPairing) {
                    value(status)
                }
            } else {
                Logger.logE(LOG_METHODS, TAG, "onCancelPairingResponse", "Failed to handle payload: " + HexUtils.toHexString(payload))
            }
        }
    }
}
