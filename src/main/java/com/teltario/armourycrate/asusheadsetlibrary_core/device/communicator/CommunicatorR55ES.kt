/*
 * Talks to a headset through the Gaia client library. The outer class sends get and set requests,
 * and two nested subscriber classes decode the byte payloads the library delivers, writing the
 * results into a shared DeviceSettingsBase. setupSubscriber builds both subscribers around the
 * current settings, so it must run before mpGetLinkHistoryRequest, which hands its callback to the
 * multipoint subscriber. Every request goes through GaiaClientService.requestManager and returns
 * at once; results only show up later as changed settings fields. Each decoder checks a minimum
 * payload length, maps bytes to protocol enums, stores what it recognised and logs anything it
 * could not handle.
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

/**
 * Requests are built with the context each caller passes. They are sent only when requestManager
 * is non-null; if it is null, the call just logs and does nothing, with no error returned.
 */
class CommunicatorR55ES : CommunicatorBluetoothBase() {
    /**
     * setupSubscriber passes this tag to both subscriber wrappers, so their log lines carry this
     * class's tag too.
     */
    private val TAG = CommunicatorR55ES::class.simpleName.toString()
    override var vendorId: Int = 1

    /**
     * Decoder for information replies and notifications. It keeps the settings given at
     * construction and writes through settings?., so with null settings every handler still
     * validates and logs but stores nothing. Handlers that have a notification twin (charging,
     * connection, gaming mode, voice prompt language) only check the length and then delegate to
     * that twin, so both paths share one decoder.
     */
    class GetInfoSubscriberWrapperR55ES(val settings: DeviceSettingsBase?, val TAG: String) : GetInfoSubscriber() {

        /**
         * The first byte is read as unsigned (0..255) before the lookup, so 0x80 becomes 128, not
         * -128. An unknown value or an empty payload falls through to the error log and leaves sku
         * unchanged.
         */
        override fun onGetSkuIdResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val skuId = SkuId.valueOf(payload[0].toInt() and 0xFF)
                if (skuId != null) {
                    settings?.sku = skuId
                    Logger.log(true, TAG, skuId.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Needs at least five bytes although only byte 0 is read, so a four-byte payload is
         * rejected even if its first byte is a valid codec.
         */
        override fun onGetA2DPInformationResponse(payload: ByteArray) {
            if (payload.size >= 5) {
                val a2dpInformationStatus = A2DPInformationStatus.valueOf(payload[0].toInt() and 0xFF)
                if (a2dpInformationStatus != null) {
                    settings?.a2dpCodec = a2dpInformationStatus
                    Logger.log(true, TAG, a2dpInformationStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Needs two bytes, earbud status then case status, before handing off to
         * onChargingStatusChanged, which checks the length again and does the decoding.
         */
        override fun onGetChargingStatusResponse(payload: ByteArray) {
            if (payload.size >= 2) {
                onChargingStatusChanged(payload)
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Any non-empty payload is passed on; onConnectionStatusChanged decides whether the first
         * byte is a known status.
         */
        override fun onGetConnectionStatusResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                onConnectionStatusChanged(payload)
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Needs eight bytes; extra bytes are ignored. After reversing, each version is stored most
         * significant byte first, so payload 04 03 02 01 0A 00 00 01 gives versionEarbud [1, 2, 3,
         * 4] and versionCase [1, 0, 0, 10]. Any exception is logged and then the payload is also
         * reported as unhandled.
         */
        override fun onGetDeviceInfoResponse(payload: ByteArray) {
            if (payload.size >= 8) {
                try {
                    // Bytes 0..3 hold the earbud version, bytes 4..7 the case version, both little-endian
                    val versionEarbuds = payload.copyOfRange(0, 4).reversedArray()
                    val versionCase = payload.copyOfRange(4, 8).reversedArray()
                    if (versionEarbuds.isNotEmpty() && versionCase.isNotEmpty()) {
                        // Masking with 0xFF keeps each part in 0..255, so a byte 0xC8 shows as 200
                        // in the dotted log string.
                        settings?.versionEarbud = versionEarbuds.map { it.toInt() and 0xFF }
                        settings?.versionCase = versionCase.map { it.toInt() and 0xFF }

                        Logger.log(true, TAG, "earbud:${settings?.versionEarbud?.joinToString(".")}, case:${settings?.versionCase?.joinToString(".")}")
                        return
                    }
                } catch (e: Exception) {
                    Logger.logE(true, TAG, "$e")
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * The switch byte is decoded with EQStatus. ledEarbudStatus becomes true only when it maps
         * to EQStatus.ON; any other recognised value stores false.
         */
        override fun onGetLedSwitchResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val ledSwitchStatus = EQStatus.valueOf(payload[0])
                if (ledSwitchStatus != null) {
                    settings?.ledEarbudStatus = ledSwitchStatus == EQStatus.ON
                    Logger.log(true, TAG, ledSwitchStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * The effect byte decides which brightness is authoritative: that effect's brightness is
         * overwritten, and the other two are seeded with the same value only while they are still
         * null. For example, a first reply STATIC, 0x40 with nothing set stores 64 in all three; a
         * later BREATHING, 0x20 changes only the breathing brightness to 32. COLOR_CYCLE stores
         * the effect but leaves every brightness as it was.
         */
        override fun onGetLedEffectStatusResponse(payload: ByteArray) {
            if (payload.size >= 2) {
                val ledEffectStatus = LedEffectStatus.valueOf(payload[0])
                val ledBrightness = payload[1]
                if (ledEffectStatus != null) {
                    settings?.ledEarbudEffect = ledEffectStatus
                    when (ledEffectStatus) {
                        LedEffectStatus.STATIC -> {
                            settings?.ledEarbudStaticBrightness = ledBrightness.toInt()

                            if (settings?.ledEarbudBreathingBrightness == null) {
                                settings?.ledEarbudBreathingBrightness = ledBrightness.toInt()
                            }

                            if (settings?.ledEarbudStrobingBrightness == null) {
                                settings?.ledEarbudStrobingBrightness = ledBrightness.toInt()
                            }
                        }
                        LedEffectStatus.BREATHING -> {
                            settings?.ledEarbudBreathingBrightness = ledBrightness.toInt()
                            if (settings?.ledEarbudStaticBrightness == null) {
                                settings?.ledEarbudStaticBrightness = ledBrightness.toInt()
                            }

                            if (settings?.ledEarbudStrobingBrightness == null) {
                                settings?.ledEarbudStrobingBrightness = ledBrightness.toInt()
                            }
                        }
                        LedEffectStatus.STROBING -> {
                            settings?.ledEarbudStrobingBrightness = ledBrightness.toInt()
                            if (settings?.ledEarbudBreathingBrightness == null) {
                                settings?.ledEarbudBreathingBrightness = ledBrightness.toInt()
                            }

                            if (settings?.ledEarbudStaticBrightness == null) {
                                settings?.ledEarbudStaticBrightness = ledBrightness.toInt()
                            }
                        }
                        LedEffectStatus.COLOR_CYCLE -> {}
                    }
                    Logger.log(true, TAG, "earbudLedEffect:$ledEffectStatus, earbudLedBrightness:${ledBrightness.toInt()}")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Byte 0 is the switch and bytes 1..10 are ten band gains. Gains are converted as signed,
         * so 0xFE becomes -2 and 0x03 stays 3; the log prints them in hex. Payloads longer than
         * eleven bytes are accepted and the extra bytes ignored.
         */
        override fun onGetEQStatusResponse(payload: ByteArray) {
            if (payload.size >= 11) {
                val eqStatus = EQStatus.valueOf(payload[0])
                val eqGains = payload.copyOfRange(1, 11).map { it.toInt() }.toIntArray()
                if (eqStatus != null && eqGains.isNotEmpty()) {
                    settings?.eqStatus = eqStatus
                    settings?.eqGains = eqGains
                    Logger.log(true, TAG, "eqStatus:$eqStatus, eqGains:(${eqGains.joinToString(", ") { HexUtils.toHexString(it) }})")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Only checks that a byte is present; onGamingModeChanged does the unsigned lookup and the
         * storing.
         */
        override fun onGetGamingModeStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onGamingModeChanged(payload)
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Byte 0 is idle time, bytes 1..3 are left, right and case battery, byte 4 is the
         * low-power threshold and byte 5 the low-power switch. setPowerSavingRequest sends the
         * same three settings in the order idle time, threshold, switch. The masked leftPower,
         * rightPower and casePower values only feed the log.
         */
        override fun onGetPowerInfoResponse(payload: ByteArray) {
            if (payload.size >= 6) {
                val powerSaving = payload[0]
                val leftPower = payload[1].toInt() and 0xFF
                val rightPower = payload[2].toInt() and 0xFF
                val casePower = payload[3].toInt() and 0xFF
                val lowPowerValue = payload[4]
                val lowPowerSwitch = ByteHelper.toBoolean(payload[5])
                // Copies bytes 1, 2 and 3 into a new three-byte array, so onBatteryLevelChanged
                // sees left, right and case at indexes 0..2 and its 0xFF rules apply here too.
                val data = payload.copyOfRange(1, 4)

                settings?.batteryIdleTime = powerSaving.toInt()
                settings?.batteryLowPowerValue = lowPowerValue.toInt()
                settings?.batteryLowPowerSwitch = lowPowerSwitch

                onBatteryLevelChanged(data)

                Logger.log(true, TAG, "powerSaving=${powerSaving.toInt()}, leftPower=${leftPower}, rightPower=${rightPower}, casePower=${casePower}, lowPowerValue=${lowPowerValue.toInt()}, lowPowerSwitch=${lowPowerSwitch}")
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Any single byte is enough. An unknown proximity value leaves proximityStatus unchanged
         * and is logged as unhandled.
         */
        override fun onGetProximityStatusResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val proximityStatus = ProximityStatus.valueOf(payload[0])
                if (proximityStatus != null) {
                    settings?.proximityStatus = proximityStatus
                    Logger.log(true, TAG, proximityStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetVoicePromptLanguageResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onVoicePromptLanguageChanged(payload)
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Same pattern as proximity: one byte, stored only if DiracStatus recognises it.
         */
        override fun onGetDiracResponse(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val diracStatus = DiracStatus.valueOf(payload[0])
                if (diracStatus != null) {
                    settings?.diracStatus = diracStatus
                    Logger.log(true, TAG, diracStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Takes three unsigned bytes: left, right, case. For the earbuds the flag only goes one
         * way: a 0xFF side sets isEarbudsDisconnected and keeps that side's previous level, and
         * nothing here clears the flag. The case flag isNotInstantPower is set or cleared on every
         * call. For example, 64 FF 50 stores batteryLeft 100, marks the earbuds disconnected,
         * keeps batteryRight, stores batteryCase 80 and clears isNotInstantPower.
         */
        override fun onBatteryLevelChanged(payload: ByteArray) {
            if (payload.size >= 3) {
                val leftPower = payload[0].toInt() and 0xFF
                val rightPower = payload[1].toInt() and 0xFF
                val casePower = payload[2].toInt() and 0xFF
                // 0xFF means no reading is available for that part
                if (leftPower == 0xFF) {
                    settings?.isEarbudsDisconnected = true
                } else {
                    settings?.batteryLeft = leftPower
                }
                if (rightPower == 0xFF) {
                    settings?.isEarbudsDisconnected = true
                } else {
                    settings?.batteryRight = rightPower
                }
                if (casePower == 0xFF) {
                    settings?.isNotInstantPower = true
                } else {
                    settings?.batteryCase = casePower
                    settings?.isNotInstantPower = false
                }
                Logger.log(true, TAG, "left:${leftPower}, right:${rightPower}, case:${casePower}")
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Both bytes must map to known values. If either is unknown, neither field is written, so
         * the earbud and case charging states are always updated together.
         */
        override fun onChargingStatusChanged(payload: ByteArray) {
            if (payload.size >= 2) {
                val earbudsChargingStatus = ChargingStatus.valueOf(payload[0].toInt() and 0xFF)
                val caseChargingStatus = ChargingCaseStatus.valueOf(payload[1].toInt() and 0xFF)
                if (earbudsChargingStatus != null && caseChargingStatus != null) {
                    settings?.earbudsChargingStatus = earbudsChargingStatus
                    settings?.caseChargingStatus = caseChargingStatus
                    Logger.log(true, TAG, "earbuds:${earbudsChargingStatus}, case:${caseChargingStatus}")
                } else {
                    Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                }
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        override fun onGamingModeChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                val gamingModeStatus = GamingModeStatus.valueOf(payload[0].toInt() and 0xFF)
                if (gamingModeStatus != null) {
                    settings?.gamingMode = gamingModeStatus
                    Logger.log(true, TAG, gamingModeStatus.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * dualMode receives the enum's numeric value for every recognised status. DISCONNECTED
         * also sets isEarbudsDisconnected, and no status clears it here. Unrecognised input goes
         * to the normal log rather than the error log.
         */
        override fun onConnectionStatusChanged(payload: ByteArray) {
            if (payload.size >= 1) {
                val connectionStatus = ConnectionStatusB301.valueOf(payload[0].toInt() and 0xFF)
                if (connectionStatus != null) {
                    settings?.dualMode = connectionStatus.value
                    if (connectionStatus == ConnectionStatusB301.DISCONNECTED) {
                        settings?.isEarbudsDisconnected = true
                    }
                    Logger.log(true, TAG, connectionStatus.toString())
                    return
                }
            }
            Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * The byte is looked up by command code, the same cmd that setVoicePromptLanguageRequest
         * sends, and stored as the status's uniqueId. When settings is not a DeviceSettingsB301,
         * the value is logged and the call returns as handled, but nothing is stored.
         */
        override fun onVoicePromptLanguageChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val voicePromptLanguageStatus = VPLanguageStatusB301.fromCmd(payload[0])
                if (voicePromptLanguageStatus != null) {
                    (settings as? DeviceSettingsB301)?.voicePromptLanguage = voicePromptLanguageStatus.uniqueId
                    Logger.log(true, TAG, voicePromptLanguageStatus.toString())
                    return
                }
            }
            Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Twelve bytes: left tap once, twice and three times, left hold 1, 2 and 5 seconds, then
         * the same six for the right. Each byte is decoded on its own, so valid entries are stored
         * even when others fail. For example, if only byte 3 is unknown, eleven settings are
         * updated, gestureLeftHold1Sec keeps its old value, the partial log is written, and then
         * the payload is also logged as unhandled.
         */
        override fun onGetGestureInfoResponse(payload: ByteArray) {
            if (payload.size >= 12) {
                var contentError = false
                // Every entry after the first is appended with a leading comma, so if byte 0 fails
                // the log line starts with a comma.
                var gestureLog = ""
                GestureFunctionStatus.valueOf(payload[0])?.let {
                    gestureLog += "gestureLeftTapOnce=$it"
                    settings?.gestureLeftTapOnce = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[1])?.let {
                    gestureLog += ", gestureLeftTapTwice=$it"
                    settings?.gestureLeftTapTwice = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[2])?.let {
                    gestureLog += ", gestureLeftTap3Times=$it"
                    settings?.gestureLeftTap3Times = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[3])?.let {
                    gestureLog += ", gestureLeftHold1Sec=$it"
                    settings?.gestureLeftHold1Sec = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[4])?.let {
                    gestureLog += ", gestureLeftHold2Sec=$it"
                    settings?.gestureLeftHold2Sec = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[5])?.let {
                    gestureLog += ", gestureLeftHold5Sec=$it"
                    settings?.gestureLeftHold5Sec = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[6])?.let {
                    gestureLog += ", gestureRightTapOnce=$it"
                    settings?.gestureRightTapOnce = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[7])?.let {
                    gestureLog += ", gestureRightTapTwice=$it"
                    settings?.gestureRightTapTwice = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[8])?.let {
                    gestureLog += ", gestureRightTap3Times=$it"
                    settings?.gestureRightTap3Times = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[9])?.let {
                    gestureLog += ", gestureRightHold1Sec=$it"
                    settings?.gestureRightHold1Sec = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[10])?.let {
                    gestureLog += ", gestureRightHold2Sec=$it"
                    settings?.gestureRightHold2Sec = it
                } ?: run { contentError = true }
                GestureFunctionStatus.valueOf(payload[11])?.let {
                    gestureLog += ", gestureRightHold5Sec=$it"
                    settings?.gestureRightHold5Sec = it
                } ?: run { contentError = true }

                Logger.log(true, TAG, gestureLog)
                if (!contentError) {
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }
    }

    /**
     * Decoder for multipoint replies and notifications. It keeps settings.multiPointDevices in
     * step with the hosts the headset reports and writes pairing state to settings.isPairing.
     * Connect, disconnect and delete-history replies are only logged.
     */
    class MultiPointSubscriberWrapperR55ES(val settings: DeviceSettingsBase?, val TAG: String) : MultiPointSubscriber {
        /**
         * Requires at least one full eight-byte record, then uses the same decoder as the change
         * notification.
         */
        override fun onGetLinkHistoryResponse(payload: ByteArray) {
            if (payload.size >= 8) {
                onLinkHistoryChanged(payload)
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * The name is every byte after the address, decoded as UTF-8; a payload of exactly six
         * bytes gives an empty name. The name is written to every listed device whose key equals
         * MultiPoint.genKey of the address. If none matches, the name is dropped.
         */
        override fun onGetHostNameResponse(payload: ByteArray) {
            if (payload.size >= 6) {
                // The first 6 bytes are the host address, the rest is its UTF-8 name
                val address = ByteArray(6)
                val name = ByteArray(payload.size - 6)
                System.arraycopy(payload, 0, address, 0, 6)
                System.arraycopy(payload, 6, name, 0, name.size)
                val key = MultiPoint.genKey(address)
                val deviceName = String(name, Charsets.UTF_8)

                // With null settings or a null list, an empty list is used, so the loop does
                // nothing.
                val devices = settings?.multiPointDevices ?: ArrayList()
                for (device in devices) {
                    if (device.key == key) {
                        device.name = deviceName
                    }
                }

                Logger.log(true, TAG, "key:${key}, name:${deviceName}")
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * A nonzero first byte sets isPairing to true. Zero is logged but does not clear it,
         * unlike onPairingStatusChanged, which writes both ways.
         */
        override fun onPairingResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val pairing = payload[0].toInt() and 0xFF > 0
                if (pairing) {
                    settings?.isPairing = true
                }
                Logger.log(true, TAG, pairing.toString())
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * The reply is only logged; in this file, the devices' connected flags are updated only by
         * onLinkHistoryChanged.
         */
        override fun onConnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val connect = payload[0].toInt() and 0xFF > 0
                Logger.log(true, TAG, connect.toString())
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        override fun onDisconnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val disconnect = payload[0].toInt() and 0xFF > 0
                Logger.log(true, TAG, disconnect.toString())
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        override fun onDeleteHistoryResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val deleteHistory = payload[0].toInt() and 0xFF > 0
                Logger.log(true, TAG, deleteHistory.toString())
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Mirror of onPairingResponse: a nonzero byte clears isPairing, and zero leaves it as it
         * was.
         */
        override fun onCancelPairingResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val cancelPairing = payload[0].toInt() and 0xFF > 0
                if (cancelPairing) {
                    settings?.isPairing = false
                }
                Logger.log(true, TAG, cancelPairing.toString())
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Trailing bytes that do not fill a record are ignored, so a 20-byte payload yields two
         * records. The reported hosts are compared with the stored list by key: stored keys no
         * longer reported are removed, new keys are appended as MultiPointDevice entries, and
         * every remaining match has its connection status and type refreshed. If two records share
         * a key, only the first is used.
         */
        override fun onLinkHistoryChanged(payload: ByteArray) {
            if (payload.size >= 8) {
                // Each 8-byte record describes one linked host
                val repeat = payload.size / 8
                val realPayload = ArrayList<MultiPoint>()
                for (i in 0 until repeat) {
                    realPayload.add(MultiPoint(payload.copyOfRange(i * 8, (i + 1) * 8)))
                }

                // When settings or its list is null, devices is a new empty list, so every
                // reported key counts as new. The add below still goes through
                // settings?.multiPointDevices?. and stores nothing.
                val devices = settings?.multiPointDevices ?: ArrayList()

                // Both key sets are computed before the list is changed, so the removals and
                // additions below cannot affect which keys count as new or gone.
                val newDevices = realPayload.map { it.key }.toSet().minus(devices.map { it.key }.toSet())
                val removeDevices = devices.map { it.key }.toSet().minus(realPayload.map { it.key }.toSet())
                for (key in removeDevices) {
                    settings?.multiPointDevices?.removeAll { it.key == key }
                }
                for (key in newDevices) {
                    realPayload.firstOrNull { it.key == key }?.let {
                        settings?.multiPointDevices?.add(
                            MultiPointDevice(
                                it.key,
                                it.address,
                                it.status,
                                it.type
                            )
                        )
                    }
                }

                // Re-read after the add and remove steps, so the refresh loop also covers devices
                // added just above.
                val oldDevices = settings?.multiPointDevices ?: ArrayList()
                for (oldDevice in oldDevices) {
                    val realDevice = realPayload.firstOrNull { it.key == oldDevice.key }
                    realDevice?.let {
                        // Called once per reported host on every link-history update, including
                        // hosts already known, so the callback can ask for each host's name again.
                        // A null callback is skipped.
                        getHostNameCB?.invoke(it.address)
                        oldDevice.connected = it.status
                        oldDevice.type = it.type
                    }
                }

                Logger.log(true, TAG, "${realPayload.joinToString(", ")}")
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Unlike the pairing replies, this notification sets isPairing to whatever the first byte
         * says, with nonzero meaning true.
         */
        override fun onPairingStatusChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val pairing = payload[0].toInt() and 0xFF > 0
                settings?.isPairing = pairing
                Logger.log(true, TAG, pairing.toString())
            } else {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
            }
        }

        /**
         * Null until mpGetLinkHistoryRequest assigns it. It then stays set for later link-history
         * notifications too, not just the reply to that request.
         */
        override var getHostNameCB: ((address: ByteArray) -> Unit)? = null
    }

    /**
     * Both wrappers keep the settings value they get here, even if settings is later replaced.
     * This must run before mpGetLinkHistoryRequest, whose callback assignment is skipped while
     * mMultiPointSubscriber is null.
     */
    override fun setupSubscriber() {
        mGetInfoSubscriber = GetInfoSubscriberWrapperR55ES(settings, TAG)
        mMultiPointSubscriber = MultiPointSubscriberWrapperR55ES(settings, TAG)
    }

    /**
     * Paired with unregisterNotification, which sends UnregisterNotification the same way. Both
     * accept a null context and pass it on unchanged.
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
     * Each get request below only sends the request and returns. The value appears later in
     * settings once a subscriber decodes the reply, so callers cannot read the result straight
     * after the call.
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
     * Takes a host address, such as the one onLinkHistoryChanged passes to getHostNameCB, and
     * hands it to the request unchanged. The same applies to the delete-history, disconnect and
     * host-name requests below.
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

    fun mpGetHostNameRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, MPGetHostNameRequest(address))
    }

    /**
     * Stores the callback on the multipoint subscriber before sending, so it is in place when the
     * reply is decoded; passing null turns the per-host callback off. If setupSubscriber has not
     * run, the callback is lost but the request is still sent.
     */
    fun mpGetLinkHistoryRequest(context: Context, getHostNameCB: ((address: ByteArray) -> Unit)?) {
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

    /**
     * Sends the reset only; settings fields are not cleared here and change only when later
     * replies are decoded.
     */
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
     * band and gain are passed on as given. gain is a signed byte, matching the signed gains that
     * onGetEQStatusResponse stores.
     */
    fun setEqGainRequest(context: Context, band: Int, gain: Byte) {
        Logger.log(true, TAG, "band:$band, gain:$gain")
        GaiaClientService.requestManager?.execute(context, SetEqGainRequest(band, gain))
    }

    /**
     * Logs the payload as signed decimal bytes, then sends it unchanged as the whole gain set.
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
        GaiaClientService.requestManager?.execute(context, SetGamingModeSwitchRequest(gamingModeStatus))
    }

    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        Logger.log(true, TAG, gestureModeStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetGestureModeRequest(gestureModeStatus))
    }

    /**
     * Sends a one-byte payload holding the status's value truncated to a byte.
     */
    fun setLedSwitchRequest(context: Context, ledSwitchStatus: LedSwitchStatus) {
        Logger.log(true, TAG, ledSwitchStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetLedSwitchRequest(byteArrayOf(ledSwitchStatus.value.toByte())))
    }

    /**
     * Sends two bytes, effect then brightness. toByte keeps only the low eight bits, so brightness
     * 300 is sent as 44 and 255 as the byte 0xFF.
     */
    fun setLedEffectRequest(context: Context, ledEffectStatus: LedEffectStatus, brightness: Int) {
        Logger.log(true, TAG, "ledEffectStatus:$ledEffectStatus, brightness:$brightness")
        GaiaClientService.requestManager?.execute(context, SetLedEffectRequest(byteArrayOf(ledEffectStatus.value.toByte(), brightness.toByte())))
    }

    /**
     * Sends three bytes, idle time, low-power threshold and switch, each Int truncated to its low
     * eight bits. onGetPowerInfoResponse reads the same three settings back from bytes 0, 4 and 5.
     */
    fun setPowerSavingRequest(context: Context, idleTime: Int, lowPowerThreshold: Int, lowPowerSwitch: Boolean) {
        Logger.log(true, TAG, "powerSaving=$idleTime, lowPowerValue=$lowPowerThreshold, lowPowerSwitch=$lowPowerSwitch")
        GaiaClientService.requestManager?.execute(context, SetPowerSavingRequest(byteArrayOf(idleTime.toByte(), lowPowerThreshold.toByte(), ByteHelper.toByte(lowPowerSwitch))))
    }

    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        Logger.log(true, TAG, proximityStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetProximityRequest(proximityStatus))
    }

    /**
     * Sends the status's cmd byte, the code that onVoicePromptLanguageChanged looks up with
     * fromCmd.
     */
    fun setVoicePromptLanguageRequest(context: Context, vpLanguageStatus: VPLanguageStatusB301) {
        Logger.log(true, TAG, vpLanguageStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetVoicePromptLanguageRequest(vpLanguageStatus.cmd))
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
     * Sends two bytes, the gesture's value then the function's value, changing one gesture at a
     * time.
     */
    fun setGestureFunctionRequest(context: Context, gesture: GestureStatus, function: GestureFunctionStatus) {
        Logger.log(true, TAG, "gesture=${gesture}, function=${function}")
        GaiaClientService.requestManager?.execute(context, SetGestureFunctionRequest(byteArrayOf(gesture.value.toByte(), function.value.toByte())))
    }

    /**
     * Builds one byte per GestureStatus constant, each holding the same function value, so a
     * single request sets every gesture to one function. With n constants, the payload has n
     * identical bytes.
     */
    fun setGestureFunctionAllRequest(context: Context, function: GestureFunctionStatus) {
        Logger.log(true, TAG, "function=${function}")
        GaiaClientService.requestManager?.execute(context, SetGestureFunctionAllRequest(ByteArray(GestureStatus.values().size) { function.value.toByte() }))
    }
}
