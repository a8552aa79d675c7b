/*
 * Drives an earbud device reached through a USB dongle by building GAIA request objects and
 * handing them to the shared request manager. Three nested subscribers decode the device's replies
 * and notifications into one shared settings object. setupSubscriber creates those subscribers
 * with that settings object and a reference back to this communicator, and several handlers use
 * that reference to send follow-up requests: a set reply reads the changed state back, and a
 * device info reply asks for the LED switch. The private check fields keep the profile value
 * captured at set time, so the later get reply can log whether the change took effect.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.SystemClock
import android.view.KeyEvent

import androidx.compose.runtime.mutableStateListOf

import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.CommunicatorUsbBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701Dongle
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsO701
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Converters.T_RETConverter
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.ByteHelper
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AutoVolumeControlStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ConnectionStatusO701
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EarbudSide
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ImmersionModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.PhantomBassStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusO701
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.NotificationUsbManager
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.GetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.MultiPointSubscriber
import com.qualcomm.qti.gaiaclient.core.publications.subscribers.SetInfoSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GestureInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetA2DPInformationRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetAdaptiveAncRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetAncLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetAudioProfileInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetAutoVolumeControlRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetBatteryLevelRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetChargingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetConnectionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetDeviceRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetEQSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetEqProfileInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetGamingModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetPhantomBassRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetPowerInfoRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetSkuIdRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.GetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPCancelPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPConnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPDeleteHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPDisconnectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPGetHostNameRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPGetLinkHistoryRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.MPPairingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.ResetToDefaultRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SaveLEDSettingsToFlashRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetAncModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetAudioProfileRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetAutoVolumeControlRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetDiracRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetEqGainRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetEqProfileRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetEqSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetGamingModeSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetGestureFunctionAllRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetGestureFunctionRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetGestureModeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetLedEffectRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetLedSwitchRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetPhantomBassRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetPowerSavingRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v1.SetProximityRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.v2.SetVoicePromptLanguageRequest
import com.qualcomm.qti.gaiaclient.core.utils.HexUtils

class CommunicatorO701Dongle : CommunicatorUsbBase() {
    /**
     * Class name used as the log tag; the same string is passed to every subscriber, so their log
     * lines share it.
     */
    private val TAG = CommunicatorO701Dongle::class.simpleName.toString()
    override var vendorId: Int = 2


    /**
     * Decodes get-info replies and notifications into settings. The usual pattern is to check a
     * minimum payload size, read bytes masked with 0xff so that 128 to 255 stay positive, write
     * settings only when every required field converts, and otherwise fall through to one
     * 'Unhandled' error log. A null settings turns the writes into no-ops but still logs. context
     * and communicator let some handlers send follow-up requests; a null context skips them.
     */
    class GetInfoSubscriberWrapperO701Dongle(val context: Context?, val settings: DeviceSettingsBase?, val TAG: String, val communicator: CommunicatorO701Dongle) : GetInfoSubscriber() {
        override fun onBatteryLevelChanged(payload: ByteArray) {
            val size = 3
            // Byte 0 is the left level, byte 1 the right and byte 2 the case; 255 in a slot means
            // no reading, so the stored level is kept. Example: [80, 255, 40] marks the earbuds
            // disconnected, sets left to 80, leaves right as it was, sets case to 40 and clears
            // isNotInstantPower.
            if (payload.size >= size) {
                var leftLevel = payload[0].toInt() and 0xff
                var rightLevel = payload[1].toInt() and 0xff
                var caseLevel = payload[2].toInt() and 0xff
                settings?.apply {
                    // Recomputed on every report, so the flag clears again as soon as both earbuds
                    // report a real level.
                    isEarbudsDisconnected = (leftLevel == 255 || rightLevel == 255)
                    if (leftLevel != 255) { batteryLeft = leftLevel }
                    if (rightLevel != 255) { batteryRight = rightLevel }
                    // A missing case level is flagged through isNotInstantPower instead of
                    // overwriting batteryCase, so the last known case level stays visible.
                    if (caseLevel == 255) {
                        isNotInstantPower = true
                    } else {
                        batteryCase = caseLevel
                        isNotInstantPower = false
                    }
                }

                Logger.log(true, TAG,"left:" + leftLevel + ", right:" + rightLevel + ", case:" + caseLevel)
            } else {
                Logger.logE(true, TAG,"Unhandled: payload=" + HexUtils.toHexString(payload))
            }
        }

        /**
         * Get `A2DPInformation` status response.
         * @param payload the payload in byte array.
         */
        override fun onGetA2DPInformationResponse(payload: ByteArray) {
            // At least five bytes are required although only byte 0, the codec, is read; an
            // unknown codec byte gives null and falls through to the error log.
            if (payload.size >= 5) {
                val info = A2DPInformationStatus.valueOf(payload[0])
                if (info != null) {
                    settings?.a2dpCodec = info
                    Logger.log(true, TAG, "$info")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Decodes one packed BCD byte: the upper nibble is tens and the lower nibble units, so
         * 0x12 gives 12 and 0x09 gives 9. A nibble from 10 to 15 throws IllegalArgumentException,
         * which onGetDeviceInfoResponse catches and logs.
         */
        fun bcdByteToInt(byte: Byte): Int {
            // high 4 bits
            val high = (byte.toInt() and 0xFF shr 4) and 0x0F
            // low 4 bits
            val low = byte.toInt() and 0x0F

            if (high >= 10 || low >= 10) {
                throw IllegalArgumentException("Invalid BCD byte: 0x${(byte.toInt() and 0xFF).toString(16)}")
            }

            return high * 10 + low
        }

        /**
         * Layout read here: bytes 0-2 earbud version, 3-5 dongle version, 6-8 case version, 10 LED
         * effect, 12 audio profile and 14 EQ profile; bytes 9, 11 and 13 are not read. Success
         * needs both the versions and the profile pair; anything less, including a BCD error, ends
         * in the 'Unhandled' log even though some values may already be stored.
         */
        override fun onGetDeviceInfoResponse(payload: ByteArray) {
            val size = 15
            if (payload.size >= size) {
                try {
                    //成功标志
                    var verIsOK = false
                    var audioProfileIsOK = false
                    // Each version arrives low byte first and is reversed: bytes 0x05, 0x12, 0x01
                    // become [0x01, 0x12, 0x05], which bcdByteToInt turns into [1, 12, 5] and the
                    // log shows as 1.12.5.
                    val earbud = payload.copyOfRange(0, 3).reversedArray()
                    val dongle = payload.copyOfRange(3, 6).reversedArray()
                    val case = payload.copyOfRange(6, 9).reversedArray()

                    // An unknown LED effect code yields null and only skips the LED update; it
                    // does not make the reply count as failed.
                    var status = LedEffectStatus.valueOf(payload[10].toInt() and 0xff)

                    val audioProfileData = payload[12]
                    val audioProfile = DeviceO701.convertAudioProfileData2GuId(audioProfileData)

                    val audioEqData = payload[14]
                    val audioEq = DeviceO701.convertEqProfileData2GuiId(audioEqData)

                    if (earbud.isNotEmpty() && dongle.isNotEmpty() && case.isNotEmpty()) {
                        settings?.versionEarbud = earbud.map { bcdByteToInt(it) }
                        settings?.versionDongle = dongle.map { bcdByteToInt(it) }
                        settings?.versionCase = case.map { bcdByteToInt(it) }

                        Logger.log(true, TAG, "earbud:" + settings?.versionEarbud?.joinToString(".") +
                                        ", dongle:" + settings?.versionDongle?.joinToString(".") +
                                        ", case:" + settings?.versionCase?.joinToString("."))
                        verIsOK = true
                    }

                    if(status != null) {
                        settings?.ledEarbudEffect = status
                    }

                    // Profile and EQ are stored only as a pair; if either code is unknown, neither
                    // is written and audioProfileIsOK stays false.
                    if(audioProfile != null &&
                        audioEq != null) {
                        // setCheckAudioProfile holds the profile that was current when
                        // setAudioProfile ran. A reported profile that differs from it is logged
                        // as Success and an unchanged one as Failed; the check is then cleared, so
                        // later device info replies log no comparison.
                        if(communicator.setCheckAudioProfile != null) {
                            if(communicator.setCheckAudioProfile != audioProfile) {
                                Logger.log(true, TAG, "[Transport Get AudioProfile] AudioProfile: " + audioProfile.toString() +  ", Success")
                            }
                            else {
                                Logger.log(true, TAG, "[Transport Get AudioProfile] AudioProfile: " + audioProfile.toString() +  ", Failed")
                            }
                            communicator.setCheckAudioProfile = null
                        }
                        settings?.audioProfile?.value = audioProfile
                        // The EQ profile is written into the map entry of the profile stored on
                        // the previous line, so the order of these two writes matters.
                        settings?.audioProfileMap?.get(settings?.audioProfile?.value)?.eqProfile?.value = audioEq
                        Logger.log(
                            true, TAG, "audioProfile:" + audioProfile + ", eqProfile:" + audioEq
                        )
                        audioProfileIsOK = true
                    }

                    // Reached after a full or partial parse but not after an exception, since the
                    // catch skips it; the LED switch reply may in turn re-send the stored LED
                    // effect.
                    context?.let {
                        communicator.getLedSwitchRequest(it)
                    }

                    if(verIsOK && audioProfileIsOK) {
                        return
                    }
                }  catch (e: Exception) {
                    Logger.logE(true, TAG, e.toString())
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Byte 0 picks the side (0 is left, any other value right) and byte 1 the tap count 1 to
         * 4; byte 2 is required but not read. The function configured for that gesture then runs
         * on the phone. Example: [1, 2, x] gives RIGHT_TAP_TWICE and runs gestureRightTapTwice. A
         * count outside 1 to 4, or a short payload, does nothing and logs nothing.
         */
        override fun onTouchTrigger(payload: ByteArray) {
            var settings = settings
            val size = 3
            if (payload.size >= size) {
                val earbudSide = if ((payload[0].toInt() and 0xFF) == 0) EarbudSide.LEFT else EarbudSide.RIGHT
                val touchMode = payload[1].toInt() and 0xFF

                val gestureStatus : GestureStatus? =
                    when (touchMode) {
                        1 -> {
                            when (earbudSide) {
                                EarbudSide.LEFT -> GestureStatus.LEFT_TAP_ONCE
                                EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_ONCE
                            }
                        }
                        2 -> {
                            when (earbudSide) {
                                EarbudSide.LEFT -> GestureStatus.LEFT_TAP_TWICE
                                EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_TWICE
                            }
                        }
                        3 -> {
                            when (earbudSide) {
                                EarbudSide.LEFT -> GestureStatus.LEFT_TAP_3_TIMES
                                EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_3_TIMES
                            }
                        }
                        4 -> {
                            when (earbudSide) {
                                EarbudSide.LEFT -> GestureStatus.LEFT_TAP_4_TIMES
                                EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_4_TIMES
                            }
                        }
                        else -> {
                            null
                        }
                    }

                // Each gesture reads its own settings field, so a null settings or an unset field
                // reaches the dispatcher as null and is ignored there.
                when(gestureStatus) {
                    GestureStatus.LEFT_TAP_ONCE -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureLeftTapOnce)
                    }
                    GestureStatus.LEFT_TAP_TWICE -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureLeftTapTwice)
                    }
                    GestureStatus.LEFT_TAP_3_TIMES -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureLeftTap3Times)
                    }
                    GestureStatus.LEFT_TAP_4_TIMES -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureLeftTap4Times)
                    }
                    GestureStatus.RIGHT_TAP_ONCE -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureRightTapOnce)
                    }
                    GestureStatus.RIGHT_TAP_TWICE -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureRightTapTwice)
                    }
                    GestureStatus.RIGHT_TAP_3_TIMES -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureRightTap3Times)
                    }
                    GestureStatus.RIGHT_TAP_4_TIMES -> {
                        setGestureFunctionStatus2System(gestureFunctionStatus = settings?.gestureRightTap4Times)
                    }
                    else -> {}
                }
            }
        }

        /**
         * For dongle special case.
         * Dispatches the gesture function as a media key or a volume change.
         */
        private fun setGestureFunctionStatus2System(gestureFunctionStatus: GestureFunctionStatus?) {
            // Media functions are sent as a key down followed by a key up with the same timestamp,
            // forming one press; volume functions step the music stream once and show the system
            // volume UI. Any other function, or null, is ignored, and nothing happens at all while
            // NotificationUsbManager.audioManager is null.
            when(gestureFunctionStatus) {
                GestureFunctionStatus.PLAY_PAUSE_MUSIC -> {
                    val eventTime = SystemClock.uptimeMillis()
                    val downEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)
                    val upEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                }
                GestureFunctionStatus.NEXT -> {
                    val eventTime = SystemClock.uptimeMillis()
                    val downEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0)
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)
                    val upEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0)
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                }
                GestureFunctionStatus.PREVIOUS -> {
                    val eventTime = SystemClock.uptimeMillis()
                    val downEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)
                    val upEvent = KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0)
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                }
                GestureFunctionStatus.VOLUME_UP -> {
                    NotificationUsbManager.audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                }
                GestureFunctionStatus.VOLUME_DOWN -> {
                    NotificationUsbManager.audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,  AudioManager.FLAG_SHOW_UI)
                }
                else -> {}
            }
        }

        /**
         * Get `ANCModeStatus` status response.
         * @param payload the payload in byte array.
         */
        override fun onANCModeStatusChanged(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                // The ANC mode byte is decoded as an immersion mode value; only ON counts as
                // enabled, and any other known value stores false.
                val info = ImmersionModeStatus.valueOf(payload[0].toInt() and 0xff)
                if (info != null) {
                    settings?.immersionModeStatus = info == ImmersionModeStatus.ON
                    Logger.log(true, TAG, info.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onChargingStatusChanged(payload: ByteArray) {
            var earbudsStatus: ChargingStatus? = null
            var caseStatus: ChargingCaseStatus? = null

            var settings = settings
            val size = 2
            if (payload.size >= size) {
                // Byte 0 is the earbud charging state and byte 1 the case state; both are stored
                // only when both convert, so one unknown code leaves the old pair untouched.
                earbudsStatus = DeviceO701.converterChargingStatusData2GuiId(payload[0])
                caseStatus = DeviceO701.converterChargingCaseStatusData2GuiId(payload[1])

                if (earbudsStatus != null && caseStatus != null) {
                    settings?.earbudsChargingStatus = earbudsStatus
                    settings?.caseChargingStatus = caseStatus
                    Logger.log(true, TAG, "earbuds:" + earbudsStatus + ", case:" + caseStatus
                        )
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onConnectionStatusChanged(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                // dualMode takes the raw status value. Any status other than ALL_CONNECTION marks
                // the earbuds disconnected, but ALL_CONNECTION does not clear the flag here;
                // onBatteryLevelChanged recomputes it on the next battery report.
                val info = ConnectionStatusO701.valueOf(payload[0].toInt() and 0xff)
                if (info != null) {
                    settings?.dualMode = info.value
                    if(info != ConnectionStatusO701.ALL_CONNECTION) {
                        settings?.isEarbudsDisconnected = true
                    }
                    Logger.log(true, TAG, "$info")
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onDeviceStatusCodeChanged(command: Int) {
            // The first argument of convertO701 is GET_INFO_V2 here and SET_INFO_V2 in the set
            // subscriber, so the two subscribers convert the same command codes differently.
            val result = T_RETConverter.convertO701(QTILFeature.GET_INFO_V2.value, command)
            // A converted code is stored only while the current code is 0, so the first non-zero
            // code stays and later ones are ignored until it is set back to 0; a null
            // deviceStatusCode or a command the converter maps to null changes nothing.
            settings?.deviceStatusCode?.let {
                if(it == 0) {
                    if(result != null) {
                        settings?.deviceStatusCode = result
                    }
                }
            }
        }

        override fun onLedSwitchChanged(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                // The switch byte is decoded with EQStatus, so the same on and off codes serve
                // both. When on, the stored effect, brightness and color are sent back as a
                // five-byte [effect, brightness, red, green, blue] payload; this needs a context
                // and all three stored values, and a missing one skips the send.
                val info = EQStatus.valueOf(payload[0])
                if (info != null) {
                    settings?.ledEarbudStatus = info == EQStatus.ON
                    if(info == EQStatus.ON) {
                        // This list shadows the payload parameter only inside this block; the
                        // error log at the end still prints the received bytes.
                        var payload = ArrayList<Byte>()
                        var ledEffect = settings?.ledEarbudEffect?.value
                        var ledBrightness = settings?.ledEarbudBrightness
                        context?.let { con ->
                            if(ledEffect != null && ledBrightness != null) {
                                var convertC = settings?.ledEarbudsColor
                                convertC?.let {
                                    // The stored color is an ARGB Long; toInt keeps its low 32
                                    // bits, so 0xFF102030 yields red 0x10, green 0x20 and blue
                                    // 0x30.
                                    val colorInt = it.toInt()
                                    val red = Color.red(colorInt)
                                    val green = Color.green(colorInt)
                                    val blue = Color.blue(colorInt)

                                    payload.add(ledEffect.toByte())
                                    payload.add(ledBrightness.toByte())
                                    payload.add(red.toByte())
                                    payload.add(green.toByte())
                                    payload.add(blue.toByte())

                                    communicator.setLedEffectRequest(con, payload.toByteArray())
                                }
                            }
                        }
                    }
                    Logger.log(true, TAG, "$info")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGamingModeChanged(payload: ByteArray) {
            val settings = settings
            if (payload.isNotEmpty()) {
                val info = GamingModeStatus.valueOf(payload[0].toInt() and 0xff)
                if (info != null) {
                    settings?.gamingMode = info
                    Logger.log(true, TAG, info.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetLedEffectStatusResponse(payload: ByteArray) {
            var ledEarbudEffect: LedEffectStatus? = null
            var brightness: Byte = 0

            var settings = settings
            val size = 4
            // Byte 0 is the effect, byte 1 the brightness and bytes 2-4 the RGB color. Four bytes
            // are enough to store effect and brightness, but the color is only read from five or
            // more. COLOR_CYCLE keeps whatever color is stored.
            if (payload.size >= size) {
                ledEarbudEffect = LedEffectStatus.valueOf(payload[0])
                brightness = payload[1]

                if(ledEarbudEffect != null) {
                    settings?.ledEarbudEffect = ledEarbudEffect
                    settings?.ledEarbudBrightness = brightness.toInt()

                    when(ledEarbudEffect) {
                        LedEffectStatus.COLOR_CYCLE -> {
                            // the stored color stays unchanged for color cycle
                        } else -> {
                            if (payload.size >= 5) {
                                // Packs the bytes into an opaque ARGB Long: [2, 50, 0x10, 0x20,
                                // 0x30] stores 0xFF102030, the form onLedSwitchChanged unpacks
                                // when re-sending the effect.
                                settings?.ledEarbudsColor = 0xff000000L or
                                        ((payload[2].toLong() and 0xffL) shl 16) or
                                        ((payload[3].toLong() and 0xffL) shl 8) or
                                        (payload[4].toLong() and 0xffL)
                            }
                        }
                    }

                    Logger.log(true, TAG, "earbudLedEffect:" + ledEarbudEffect +
                            ", earbudLedBrightness:" + brightness +
                            ", earbudsColor:" + settings?.ledEarbudsColor
                    )
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetAudioProfileInfoResponse(payload: ByteArray) {
            // Captured before any write; this reply has no profile byte, so its values are filed
            // under whatever audio profile settings holds at arrival.
            val audioProfileCheck = settings?.audioProfile?.value

            var settings = settings
            var phantomBassStatus = false
            var eqStatus = false
            var gainsInt = IntArray(10)
            // 24 bytes is four header bytes plus ten (band, value) pairs: 4 + 10 × 2.
            val size = 24
            if(payload.size >= size) {
                //0:phantomBass, 1:eqStatus, 2:eqProfile, 4+:eqGain
                phantomBassStatus = (payload[0].toInt() and 0xff) == PhantomBassStatus.ON.value
                eqStatus = (payload[1].toInt() and 0xff) == EQStatus.ON.value

                val eqProfile = payload[2]

                eqProfile.let {
                    val convertPro = DeviceO701.convertEqProfileData2GuiId(it)

                    // Bytes from 4 on are read as (band, raw gain) pairs; a band outside 0 to 9 is
                    // skipped, a repeated band keeps the later value, a band never sent stays 0,
                    // and a trailing odd byte is ignored.
                    var i = 4
                    while ((i+1) < payload.size) {
                        val index = payload[i].toInt() and 0xFF
                        val value = payload[i + 1].toInt() and 0xFF
                        if (index in 0..9) {
                            gainsInt[index] = value
                        }
                        i += 2
                    }

                    if(convertPro != null) {
                        // setCheckEqProfile holds the EQ profile captured in setEqProfile; a
                        // report equal to it is logged as Success and any other as Failed. It is
                        // only cleared by setAudioProfile, so later replies keep logging the
                        // comparison.
                        if(communicator.setCheckEqProfile != null) {
                            if(communicator.setCheckEqProfile == convertPro) {
                                Logger.log(true, TAG, "[Transport Get EqProfile] AudioProfile: " + audioProfileCheck +
                                        ", EqProfile: " + convertPro +  ", Success")
                            }
                            else {
                                Logger.log(true, TAG, "[Transport Get EqProfile] AudioProfile: " + audioProfileCheck +
                                        ", EqProfile:  " + convertPro +  ", Failed")
                            }
                        }
                        settings?.phantomBassStatus = phantomBassStatus
                        settings?.audioProfileMap?.get(audioProfileCheck)?.isEqualizer?.value = eqStatus
                        settings?.audioProfileMap?.get(audioProfileCheck)?.eqProfile?.value = convertPro

                        // Each gain goes both into the stored array for this audio and EQ profile
                        // and into currentEqGains; a missing map entry only skips the first write.
                        for (index in 0 until 10) {
                            val gain = settings?.audioProfileMap?.get(audioProfileCheck)?.eqProfileMap?.get(convertPro)
                            gain?.let { it[index] = intToEq(gainsInt[index]) }

                            if (settings != null) {
                                val gainCurrent = settings.currentEqGains.get(index)
                                gainCurrent?.let { it.value = intToEq(gainsInt[index]) }
                            }
                        }

                        Logger.log(true, TAG, "phantomBassStatus: " + phantomBassStatus +
                                " ,eqSwitch:" + eqStatus +
                                ", eqProfile:" + convertPro +
                                ", gains:" + payload.joinToString(", ") { b -> HexUtils.toHexString(b) }
                        )

                        return
                    }
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetEQProfileInfoResponse(payload: ByteArray) {
            var settings = settings
            var audioProfile : AudioProfile? = null
            var gainsInt = IntArray(10)
            // 23 bytes is three header bytes plus ten (band, value) pairs. Unlike the audio
            // profile reply, byte 0 names the audio profile, and it becomes the current one in
            // settings.
            val size = 23
            if(payload.size >= size) {
                //0:audioProfile, 1:eqProfile, 3+:eqGain
                val audioProfileData = payload[0]
                audioProfile = DeviceO701.convertAudioProfileData2GuId(audioProfileData)

                var convertAudio = payload[1]
                convertAudio.let {
                    val convertPro = DeviceO701.convertEqProfileData2GuiId(it)


                    // Same pair decoding as in onGetAudioProfileInfoResponse, starting at byte 3
                    // instead of 4, with the same rules for bad, repeated and missing bands.
                    var i = 3
                    while ((i+1) < payload.size) {
                        val index = payload[i].toInt() and 0xFF
                        val value = payload[i + 1].toInt() and 0xFF
                        if (index in 0..9) {
                            gainsInt[index] = value
                        }
                        i += 2
                    }

                    if(audioProfile != null && convertPro != null) {
                        settings?.audioProfile?.value = audioProfile
                        settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value = convertPro

                        for (index in 0 until 10) {
                            val gain = settings?.audioProfileMap?.get(audioProfile)?.eqProfileMap?.get(convertPro)
                            gain?.let { it[index] = intToEq(gainsInt[index]) }

                            if (settings != null) {
                                val gainCurrent = settings.currentEqGains.get(index)
                                gainCurrent?.let { it.value = intToEq(gainsInt[index]) }
                            }
                        }

                        Logger.log(true, TAG, "audioProfile: " + audioProfile +
                                ", eqProfile:" + convertPro +
                                ", gains:" + gainsInt.joinToString(", ") { gain -> HexUtils.toHexString(gain) }
                        )

                        return
                    }
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetChargingStatusResponse(payload: ByteArray) {
            val size = 2
            if (payload.size >= size) {
                // The get reply shares the notification layout, so it delegates after the same
                // two-byte check; the connection and ANC get replies below work the same way.
                onChargingStatusChanged(payload)
                return
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetConnectionStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onConnectionStatusChanged(payload)
                return
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetLedSwitchResponse(payload: ByteArray) {
            // No size check here because onLedSwitchChanged does its own, so a get reply also
            // triggers the LED effect re-send when the switch is on.
            onLedSwitchChanged(payload)
        }

        override fun onGetEQSwitchStatusResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 2) {
                // The EQ switch state is byte 1 and byte 0 is not read; the value is filed under
                // the audio profile current at arrival.
                val info = EQStatus.valueOf(payload[1])
                if (info != null) {
                    val profileCurrent = settings?.audioProfile?.value
                    settings?.audioProfileMap?.get(profileCurrent)?.isEqualizer?.value = info == EQStatus.ON

                    Logger.log(true, TAG, "eqStatus:" + info + "}")
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetANCModeStatusResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onANCModeStatusChanged(payload)
                return
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetPhantomBassResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 2) {
                // Phantom bass state is also carried in byte 1, with byte 0 not read.
                val info = PhantomBassStatus.valueOf(payload[1].toInt() and 0xff)
                if (info != null) {
                    settings?.phantomBassStatus = info == PhantomBassStatus.ON
                    Logger.log(true, TAG, info.toString())
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetAdaptiveANCStatusResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                val info = AdaptiveANCStatus.valueOf(payload[0].toInt() and 0xff)
                if (info != null) {
                    settings?.ancAdaptiveStatus = info
                    Logger.log(true, TAG, "adaptiveAnc:" + info + "}")
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetANCLevelStatusResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                val info = ANCLevelStatus.valueOf(payload[0].toInt() and 0xff)
                if (info != null) {
                    settings?.ancLevel = info
                    Logger.log(true, TAG, "ancLevel:" + info + "}")
                    return
                }
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetPowerInfoResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 3) {
                // Three raw bytes in the order setPowerSavingRequest sends them: idle time,
                // low-power threshold and the low-power switch.
                val powerSaving = payload[0]
                val lowPowerValue = payload[1]
                val lowPowerSwitch = ByteHelper.toBoolean(payload[2])

                settings?.batteryIdleTime = powerSaving.toInt()
                settings?.batteryLowPowerValue = lowPowerValue.toInt()
                settings?.batteryLowPowerSwitch = lowPowerSwitch
                Logger.log(true, TAG, "powerSaving=" + powerSaving.toInt() + ", lowPowerValue=" + lowPowerValue.toInt() + ", lowPowerSwitch=" + lowPowerSwitch
                )
            } else {
                Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
            }
        }

        override fun onGetVoicePromptLanguageResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                onVoicePromptLanguageChanged(payload)
                return
            }

            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onVoicePromptLanguageChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                // The command byte is matched with fromCmd and stored as the language's uniqueId,
                // the reverse of setVoicePromptLanguageRequest, which sends cmd. The value is
                // stored only when settings is a DeviceSettingsO701; otherwise it is skipped
                // silently but still counts as handled.
                val info = VPLanguageStatusO701.fromCmd(payload[0].toInt())
                if (info != null) {
                    (settings as? DeviceSettingsO701)?.voicePromptLanguage = info.uniqueId
                    Logger.log(true, TAG, info.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetAutoVolumeControlResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                val info = AutoVolumeControlStatus.valueOf(payload[0].toInt())
                if (info != null) {
                    settings?.isAutoVolumeControl = info == AutoVolumeControlStatus.ON
                    Logger.log(true, TAG, info.toString())
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetGestureInfoResponse(payload: ByteArray) {
            var settings = settings

            var earbudSide: EarbudSide? = null
            if (payload.size >= 4) {
                earbudSide = EarbudSide.valueOf(payload[0].toInt())
                // Byte 0 is the side, byte 1 the number of (gesture, function) pairs, and pairs
                // start at byte 2. The end is capped at the payload size: count 3 in a 6-byte
                // payload gives end min(8, 6) = 6, so two pairs are read.
                val size = minOf(2 + (payload[1].toInt() and 0xff) * 2, payload.size)
                var logstr = ""
                // i: gesture, i+1: gesture function
                var i = 2
                while (i+1 < size) {
                    var gestureId: GestureStatus? = DeviceO701.convertGestureData2GuiId(earbudSide, payload[i])
                    var gesturefId = DeviceO701.convertGestureFunctionData2GuiId(payload[i + 1])
                    if (gestureId != null && gesturefId != null) {
                        // Any side other than LEFT takes the right-side branch; a gesture
                        // belonging to the other side, or an unknown code, matches no case and is
                        // skipped.
                        if(earbudSide == EarbudSide.LEFT) {
                            when (gestureId) {
                                GestureStatus.LEFT_TAP_ONCE -> {
                                    settings?.gestureLeftTapOnce = gesturefId
                                    logstr += "gestureLeftTapOnce=$gesturefId"
                                }
                                GestureStatus.LEFT_TAP_TWICE -> {
                                    settings?.gestureLeftTapTwice = gesturefId
                                    logstr += "gestureLeftTapTwice=$gesturefId"
                                }
                                GestureStatus.LEFT_TAP_3_TIMES -> {
                                    settings?.gestureLeftTap3Times = gesturefId
                                    logstr += "gestureLeftTap3Times=$gesturefId"
                                }
                                GestureStatus.LEFT_TAP_4_TIMES -> {
                                    settings?.gestureLeftTap4Times = gesturefId
                                    logstr += "gestureLeftTap4Times=$gesturefId"
                                }
                                else -> {}
                            }
                        } else { //right
                            when (gestureId) {
                                GestureStatus.RIGHT_TAP_ONCE -> {
                                    settings?.gestureRightTapOnce = gesturefId
                                    logstr += "gestureRightTapOnce=$gesturefId"
                                }
                                GestureStatus.RIGHT_TAP_TWICE -> {
                                    settings?.gestureRightTapTwice = gesturefId
                                    logstr += "gestureRightTapTwice=$gesturefId"
                                }
                                GestureStatus.RIGHT_TAP_3_TIMES -> {
                                    settings?.gestureRightTap3Times = gesturefId
                                    logstr += "gestureRightTap3Times=$gesturefId"
                                }
                                GestureStatus.RIGHT_TAP_4_TIMES -> {
                                    settings?.gestureRightTap4Times = gesturefId
                                    logstr += "gestureRightTap4Times=$gesturefId"
                                }
                                else -> {}
                            }
                        }
                    }

                    // The separator is added between entries even when an entry was skipped.
                    if(i+2 < size) {
                        logstr += ", "
                    }
                    i += 2
                }//while
                Logger.log(true, TAG, logstr)
                return
            }//if
            Logger.logE(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        /**
         * Transform equalizer integral value into float one.
         * @param value the value need to transform.
         * @return return a transformed value.
         */
        private fun intToEq(value: Int): Float {
            // Each raw step is 0.04: 25 gives 1.0, and the byte maximum 255 gives 10.2.
            return value * 4.0f / 100.0f
        }
    }

    /**
     * Keeps the last link history in multiPointDevicesCache and mirrors named devices into
     * settings.multiPointDevices. A device first seen in a history reply exists only in the cache
     * until its host name reply adds it to settings. getHostNameCB is set by
     * mpGetLinkHistoryRequest and called with the address of each cached device found in a history
     * reply.
     */
    class MultiPointSubscriberWrapperO701Dongle(val settings: DeviceSettingsBase?, val TAG: String): MultiPointSubscriber {
        var multiPointDevicesCache = mutableStateListOf<MultiPointDevice>()
        override var getHostNameCB: ((ByteArray) -> Unit)? = null

        override fun onGetHostNameResponse(payload: ByteArray) {
            // 6 address bytes, one status byte, then the host name
            val size = 7
            // Bytes 0-5 are the address, byte 6 is not read, and the name runs from byte 7 to the
            // end as UTF-8; a seven-byte payload gives an empty name.
            if (payload.size >= size) {
                val address = ByteArray(6)
                val name = ByteArray(payload.size - size)
                System.arraycopy(payload, 0, address, 0, address.size)
                System.arraycopy(payload, size, name, 0, name.size)
                val key = MultiPoint.genKey(address)
                val nameString = name.toString(Charsets.UTF_8)

                //check if CacheList
                var settingsCache = settings?.multiPointDevices ?: mutableStateListOf()
                // Only devices already in the cache are named; a name for an unknown key is logged
                // and dropped. If settings already hold the key, that entry is renamed, otherwise
                // the cache entry is named and added to settings.
                for(device in multiPointDevicesCache) {
                    if(device.key == key) {
                        val cacheDevice = settingsCache.firstOrNull { it.key == key }
                        if(cacheDevice != null) {
                            cacheDevice.name = nameString
                        } else {
                            device.name = nameString
                            settings?.multiPointDevices?.add(device)
                        }
                    }
                }

                Logger.log(true, TAG, "key:$key, name:$nameString")
            } else {
                Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
            }
        }

        override fun onPairingResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                // Any non-zero first byte counts as success; only success sets isPairing, and a
                // failure leaves it unchanged.
                val success = (payload[0].toInt() and 0xff) > 0
                if(success) {
                    settings?.isPairing = true
                }
                Logger.log(true, TAG, success.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onConnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                // The connect, disconnect and delete-history replies only log the result and
                // change no state.
                val success = (payload[0].toInt() and 0xff) > 0
                Logger.log(true, TAG, success.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onDisconnectResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val success = (payload[0].toInt() and 0xff) > 0
                Logger.log(true, TAG, success.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onDeleteHistoryResponse(payload: ByteArray) {
            if (payload.size >= 1) {
                val success = (payload[0].toInt() and 0xff) > 0
                Logger.log(true, TAG, success.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onCancelPairingResponse(payload: ByteArray) {
            val settings = settings
            if (payload.size >= 1) {
                val success = (payload[0].toInt() and 0xff) > 0
                if(success) {
                    // Cancelling clears isPairing only on success, mirroring onPairingResponse.
                    settings?.isPairing = false
                }
                Logger.log(true, TAG, success.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onGetLinkHistoryResponse(payload: ByteArray) {
            var size = 8
            if (payload.size >= size) {
                onLinkHistoryChanged(payload)
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onLinkHistoryChanged(payload: ByteArray) {
            // The cache is cleared first, so even a too-short payload leaves it empty.
            multiPointDevicesCache.clear()
            val size = 8
            if (payload.size >= size) {
                // byte 0: history count, then 8 bytes per device
                val historyCount = minOf(payload[0].toInt() and 0xff, (payload.size - 1) / 8)
                val historyDevices = payload.copyOfRange(1, 1 + 8 * historyCount)
                val devices = ArrayList<MultiPoint>()
                var index: Int = 0
                while (index < historyCount) {
                    // The start index is read before ++index runs, so the first pass copies bytes
                    // 0 to 8 of the records and leaves index at 1.
                    devices.add(MultiPoint(historyDevices.copyOfRange(index * 8, ++index * 8)))
                }

                var settingsCache = settings?.multiPointDevices ?: mutableStateListOf()
                val keysMPDCache = settingsCache.map { it.key }.toSet()
                val keysGet = devices.map { it.key }.toSet()
                //1. keys to add (get - cache)
                val keysAdd = keysGet - keysMPDCache
                //2. keys to remove (cache - get)
                val keysRemoveFrom = keysMPDCache - keysGet
                // Settings entries whose key is missing from the reply are removed, so settings
                // keeps only devices the dongle still lists.
                for(removeFrom in keysRemoveFrom) {
                    settings?.multiPointDevices?.removeAll { it.key == removeFrom }
                }

                // The remaining settings entries are added to the cache as the same objects, so
                // the status and type updates below also show in settings.
                settings?.multiPointDevices?.forEach { historyCache ->
                    multiPointDevicesCache.add(historyCache)
                }

                // New keys get fresh entries only in the cache; they reach settings when
                // onGetHostNameResponse names them.
                keysAdd.forEach { key ->
                    var point = devices.firstOrNull { it.key == key }
                    if(point != null) {
                        var MPDCache = MultiPointDevice(point.key, point.address, point.status, point.type)
                        multiPointDevicesCache.add(MPDCache)
                    }

                }

                // Connected state and type are refreshed from the reply, and the callback receives
                // each matching address.
                for(cache in multiPointDevicesCache) {
                    var point = devices.firstOrNull { it.key == cache.key }
                    if(point != null) {
                        getHostNameCB?.let {
                            it.invoke(point.address)
                        }
                        cache.connected = point.status
                        cache.type = point.type
                    }

                }

                Logger.log(true, TAG, devices.joinToString(", "))
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }

        override fun onPairingStatusChanged(payload: ByteArray) {
            var settings = settings
            if (payload.isNotEmpty()) {
                // In this notification a zero byte ends pairing and any other value starts it,
                // unlike the replies above, which only set one direction.
                val value = payload[0].toInt() and 0xff
                val pairing = value > 0
                settings?.isPairing = pairing
                Logger.log(true, TAG, pairing.toString())
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=" + HexUtils.toHexString(payload))
        }
    }

    /**
     * Handles replies to set requests by reading the changed state back through the communicator,
     * so settings follow what the device reports rather than what was sent. None of these handlers
     * reads the reply payload, and a null context skips the read-back.
     */
    class SetInfoSubscriberWrapperO701Dongle(val context: Context?, val settings: DeviceSettingsBase?, val TAG: String, val communicator: CommunicatorO701Dongle) : SetInfoSubscriber() {
        override fun onSetAudioProfileResponse(payload: ByteArray) {
            var audioProfile = settings?.audioProfile?.value
            // The local list shadows the reply payload. The device info reply carries the new
            // profile and logs the setAudioProfile check; the audio profile info request, sent
            // with the current profile as its single byte, refreshes EQ data.
            var payload = ArrayList<Byte>()
            audioProfile?.let { profile ->
                context?.let { con ->
                    payload.add (DeviceO701.convertAudioProfileGuiId2Data(profile).toByte())

                    communicator.getDeviceRequest(con)
                    communicator.getAudioProfileInfo(con, payload.toByteArray())
                }
            }
        }

        override fun onSetEqProfileResponse(payload: ByteArray) {
            val settings = settings
            val audioProfile = settings?.audioProfile?.value

            var payload = ArrayList<Byte>()
            // Reads back the profile info, whose handler compares the reported EQ profile with the
            // value captured in setEqProfile.
            audioProfile?.let { profile ->
                context?.let { context ->
                    payload.add(DeviceO701.convertAudioProfileGuiId2Data(profile).toByte())
                    communicator.getAudioProfileInfo(context, payload.toByteArray())
                }
            }
        }

        override fun onSetLedSwitchResponse(payload: ByteArray) {
            // Re-reads the switch; when it reports on, the get handler re-sends the stored LED
            // effect.
            context?.let { context ->
                communicator.getLedSwitchRequest(context)
            }
        }

        override fun onDeviceStatusCodeChanged(command: Int) {
            // Same storing rule as in the get subscriber, but the command is converted as a
            // SET_INFO_V2 code.
            val result = T_RETConverter.convertO701(QTILFeature.SET_INFO_V2.value, command)
            settings?.deviceStatusCode?.let {
                if(it == 0) {
                    if(result != null) {
                        settings?.deviceStatusCode = result
                    }
                }
            }
        }
    }

    /**
     * The subscribers keep the context and settings passed here, so they must be set up again if
     * either is replaced.
     */
    override fun setupSubscriber() {
        mGetInfoSubscriber = GetInfoSubscriberWrapperO701Dongle(context, settings, TAG, this)
        mSetInfoSubscriber = SetInfoSubscriberWrapperO701Dongle(context, settings, TAG, this)
        mMultiPointSubscriber = MultiPointSubscriberWrapperO701Dongle(settings, TAG)
    }

    fun initialize() {
        // Prepares NotificationUsbManager, whose audioManager the touch gesture dispatch uses; a
        // null context does nothing. Pair with release.
        context?.let { con ->
            NotificationUsbManager.prepare(con)
        }
    }

    fun release() {
        NotificationUsbManager.release()
    }

    /**
     * Display log in Debug mode.
     *
     * Send request to get the `SkuId` of the device.
     * @param context the context to run on.
     */
    fun getSkuIdRequest(context: Context) {
        // Request methods fetch the shared request manager on every call and execute through it;
        // while it is null the request is dropped without error. Results never come back as return
        // values, only through the subscribers.
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, GetSkuIdRequest())
    }

    /**
     * Display log in Debug mode.
     *
     * Send request to get the `A2DPInformation` status of the device.
     * @param context the context to run on.
     */
    fun getA2DPInformationRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // Answered by onGetA2DPInformationResponse, which stores the codec.
        requestManager?.execute(context, GetA2DPInformationRequest())
    }

    //Get ANC Mode(Immersion)
    fun getAncModeRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // Answered by onGetANCModeStatusResponse, which stores immersionModeStatus;
        // getImmersionMode sends the same request.
        requestManager?.execute(context, GetAncModeRequest())
    }

    //Get ANC level
    fun getAncLevelRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply stores ancLevel when the level byte converts.
        requestManager?.execute(context, GetAncLevelRequest())
    }

    //Get Adaptive ANC
    fun getAdaptiveAncRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply stores ancAdaptiveStatus when the status byte converts.
        requestManager?.execute(context, GetAdaptiveAncRequest())
    }

    //Get Charging Status
    fun getChargingRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, GetChargingRequest())
    }

    fun getBatteryLevel(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, GetBatteryLevelRequest())
    }

    //Get dual mode connection
    fun getConnectionRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply stores dualMode and may mark the earbuds disconnected.
        requestManager?.execute(context, GetConnectionRequest())
    }

    //Get device information (versions, LED effect, audio profile)
    fun getDeviceRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply stores versions, LED effect and profiles and then sends getLedSwitchRequest
        // itself, so one call also refreshes the LED state.
        requestManager?.execute(context, GetDeviceRequest())
    }

    //こちらはEQ_TYPE_REGULARなどの情報をとる
    fun getAudioProfileInfo(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // payload is the single audio profile byte built by the set subscriber; the reply carries
        // phantom bass, EQ switch, EQ profile and ten gains, filed under the current profile in
        // settings.
        requestManager?.execute(context, GetAudioProfileInfoRequest(payload))
    }

    @Suppress("unused")
    fun getEqProfileInfo(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply goes to onGetEQProfileInfoResponse, which also makes the reported audio
        // profile current.
        requestManager?.execute(context, GetEqProfileInfoRequest(payload))
    }

    //Get EQ switch status
    fun getEQSwitchRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply handler reads the switch from byte 1.
        requestManager?.execute(context, GetEQSwitchRequest(payload))
    }

    fun getImmersionMode(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, GetAncModeRequest())
    }

    //Get Phantom Bass
    fun getPhantomBass(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply handler reads the phantom bass state from byte 1.
        requestManager?.execute(context, GetPhantomBassRequest(payload))
    }

    //Get Gaming Mode
    fun getGamingModeRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply stores settings.gamingMode.
        requestManager?.execute(context, GetGamingModeRequest())
    }

    //Get Led Switch
    fun getLedSwitchRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, GetLedSwitchRequest())
    }

    //Get Led Effect
    fun getLedEffectRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply carries effect, brightness and, for effects other than COLOR_CYCLE, the RGB
        // color.
        requestManager?.execute(context, GetLedEffectRequest(payload))
    }

    //Get Power saving
    fun getPowerInfoRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply carries idle time, low-power threshold and switch as three bytes.
        requestManager?.execute(context, GetPowerInfoRequest())
    }

    //Get Voice Prompt Language
    fun getVoicePromptLanguageRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply is mapped back with VPLanguageStatusO701.fromCmd.
        requestManager?.execute(context, GetVoicePromptLanguageRequest())
    }

    //Get Auto Volume Control
    fun getAutoVolumeControlRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply sets isAutoVolumeControl to whether the status is ON.
        requestManager?.execute(context, GetAutoVolumeControlRequest())
    }

    //Get Dirac
    fun getDiracRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, GetDiracRequest())
    }

    /**
     * Send request to connect a remote device for MultiPoint feature.
     * @param context the context to run on.
     * @param address the address of the remote device.
     */
    fun mpConnectRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply is only logged by onConnectResponse, like those of the delete-history and
        // disconnect requests below.
        requestManager?.execute(context, MPConnectRequest(address))
    }

    /**
     * Send request to delete a remote device from the history for MultiPoint feature.
     * @param context the context to run on.
     * @param address the address of the remote device.
     */
    fun mpDeleteHistoryRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, MPDeleteHistoryRequest(address))
    }

    /**
     * Send request to disconnect a remote device for MultiPoint feature.
     * @param context the context to run on.
     * @param address the address of the remote device.
     */
    fun mpDisconnectRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, MPDisconnectRequest(address))
    }

    /**
     * Display log in Debug mode.
     *
     * Send request to get the host name of the remote device.
     *
     * @param context the context to run on.
     * @param address the bytes of the address.
     */
    fun mpGetHostNameRequest(context: Context, address: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply names the matching cache entry and adds it to settings if not yet there.
        requestManager?.execute(context, MPGetHostNameRequest(address))
    }

    /**
     * Get the device link history of MultiPoint feature.
     * @param context the context to run on.
     * @param getHostNameCB callback for this addressConfig.
     */
    fun mpGetLinkHistoryRequest(context: Context, getHostNameCB: ((ByteArray) -> Unit )?) {
        Logger.log(true, TAG, "")
        // The callback is stored before the request goes out so the reply can use it; it stays set
        // for later link history notifications until the next call replaces it, and null turns it
        // off.
        mMultiPointSubscriber?.getHostNameCB = getHostNameCB
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, MPGetLinkHistoryRequest())
    }

    /**
     * Display log in Debug mode.
     *
     * Send request to set the device into pairing mode for MultiPoint feature.
     * @param context the context to run on.
     */
    fun mpPairingRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // A successful reply sets isPairing; pairing state notifications may change it later.
        requestManager?.execute(context, MPPairingRequest())
    }

    /**
     * Send request to cancel the pairing mode for MultiPoint feature.
     * @param context the context to run on.
     */
    fun mpCancelPairingRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // A successful reply clears isPairing.
        requestManager?.execute(context, MPCancelPairingRequest())
    }

    /**
     * Send request to save LED settings in flash.
     * @param context the context to run on.
     */
    fun saveLEDSettingsToFlashRequest(context: Context) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SaveLEDSettingsToFlashRequest())
    }

    /**
     * Send request to set [AudioProfile].
     * @param context the context to run on.
     * @param payload payload.
     */
    private var setCheckAudioProfile : AudioProfile? = null
    fun setAudioProfile(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        // Captures the current profile before sending so the device info reply can compare, and
        // clears the EQ check.
        setCheckAudioProfile = settings?.audioProfile?.value
        setCheckEqProfile = null
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetAudioProfileRequest(payload))
    }

    /**
     * Send request to set [EqualizerProfile].
     * @param context the context to run on.
     * @param payload payload.
     */
    private var setCheckEqProfile : EqualizerProfile? = null
    fun setEqProfile(context: Context, payload: ByteArray) {
        // Captures the EQ profile of the current audio profile before the change for the profile
        // info reply to compare; a failed lookup stores null and turns the check off.
        setCheckEqProfile = settings?.audioProfileMap?.get(settings?.audioProfile?.value)?.eqProfile?.value
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetEqProfileRequest(payload))
    }

    /**
     * Send request to set the EQ gain.
     * @param context the context to run on.
     * @param payload payload.
     */
    @Suppress("unused")
    fun setEqGainRequest(context: Context, payload: ByteArray) {
        // Both gain methods send SetEqGainRequest with the payload as given.
        Logger.log(true, TAG, payload.joinToString(", "))
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetEqGainRequest(payload))
    }

    @Suppress("unused")
    fun setEqGainsRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetEqGainRequest(payload))
    }

    /**
     * Send request to set [setEqSwitchRequest]
     * @param context
     * @param payload
     */
    fun setEqSwitchRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetEqSwitchRequest(payload))
    }

    /**
     * Send request to set [setImmersionMode]
     * @param context
     * @param payload
     */
    @Suppress("unused")
    fun setImmersionMode(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // Immersion mode is set through the ANC mode request.
        requestManager?.execute(context, SetAncModeRequest(payload))
    }

    /**
     * Send request to set [setPhantomBass]
     * @param context
     * @param payload
     */
    @Suppress("unused")
    fun setPhantomBass(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetPhantomBassRequest(payload))
    }

    //こちらはreAudioの初期化
    fun resetAudioRequest(context: Context, audioProfile: AudioProfile) {
        val payload: ArrayList<Byte> = ArrayList()
        // Two bytes: the audio reset id, then the byte converted from audioProfile.
        payload.add(O701ResetId.AUDIO_PROFILE.id.toByte())
        payload.add(DeviceO701Dongle.convertAudioProfileGuiId2Data(audioProfile).toByte())

        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, ResetToDefaultRequest(payload.toByteArray()))

        // Logged after execute, so a dropped request is logged the same as a sent one.
        Logger.log(true, TAG, payload.toByteArray().joinToString(", ") { HexUtils.toHexString(it) })
    }

    //Set Gaming Mode Switch
    fun setGamingModeSwitchRequest(context: Context, gamingModeStatus: GamingModeStatus) {
        Logger.log(true, TAG, gamingModeStatus.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetGamingModeSwitchRequest(gamingModeStatus))
    }

    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        Logger.log(true, TAG, gestureModeStatus.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetGestureModeRequest(gestureModeStatus))
    }

    //Set Led Switch
    fun setLedSwitchRequest(context: Context, ledSwitchStatus: LedSwitchStatus) {
        Logger.log(true, TAG, ledSwitchStatus.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The switch value goes out as one byte; the set reply reads it back.
        requestManager?.execute(context, SetLedSwitchRequest(byteArrayOf(ledSwitchStatus.value.toByte())))
    }

    //Set Led Effect
    fun setLedEffectRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "payload: " + HexUtils.toHexString(payload))
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // Expects [effect, brightness, red, green, blue], the layout onLedSwitchChanged builds.
        requestManager?.execute(context, SetLedEffectRequest(payload))
    }

    //こちらはLed Switch/EffectとLedの初期化
    fun resetLightingRequest(context: Context) {
        val payload: ArrayList<Byte> = ArrayList()
        // Only the lighting reset id is sent, as one byte.
        payload.add(O701ResetId.LIGHTING.id.toByte())

        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, ResetToDefaultRequest(payload.toByteArray()))
        Logger.log(true, TAG, payload.toByteArray().joinToString(", ") { HexUtils.toHexString(it) })
    }

    //Set Power Saving
    fun setPowerSavingRequest(context: Context, idleTime: Int, lowPowerThreshold: Int, lowPowerSwitch: Boolean) {
        Logger.log(true, TAG, "powerSaving=" + idleTime + ", lowPowerValue=" + lowPowerThreshold + ", lowPowerSwitch=" + lowPowerSwitch)
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // Three bytes in the order onGetPowerInfoResponse reads back; toByte keeps the low eight
        // bits, so 300 would be sent as 44.
        requestManager?.execute(context, SetPowerSavingRequest(byteArrayOf(idleTime.toByte(), lowPowerThreshold.toByte(), ByteHelper.toByte(lowPowerSwitch))))
    }

    //Set Proximity
    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        Logger.log(true, TAG, proximityStatus.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetProximityRequest(proximityStatus))
    }

    //Set Voice Prompt Language
    fun setVoicePromptLanguageRequest(context: Context, vpLanguageStatus: VPLanguageStatusO701) {
        Logger.log(true, TAG, vpLanguageStatus.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // Sends cmd; the reply handler maps it back with fromCmd.
        requestManager?.execute(context, SetVoicePromptLanguageRequest(vpLanguageStatus.cmd))
    }

    //Set Auto Volume Control
    fun setAutoVolumeControlRequest(context: Context, status: Boolean) {
        Logger.log(true, TAG, status.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // One byte produced by ByteHelper.toByte from the flag.
        requestManager?.execute(context, SetAutoVolumeControlRequest(byteArrayOf(ByteHelper.toByte(status))))
    }

    //Set Dirac
    fun setDiracRequest(context: Context, diracStatus: DiracStatus) {
        Logger.log(true, TAG, diracStatus.toString())
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetDiracRequest(diracStatus))
    }


    fun getGestureInfoRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        val requestManager: RequestManager? = GaiaClientService.requestManager
        // The reply is decoded by onGetGestureInfoResponse into the per-side gesture fields.
        requestManager?.execute(context, GestureInfoRequest(payload))
    }

    @Suppress("unused")
    fun setGestureFunctionRequest(context: Context, payload: ByteArray) {
        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetGestureFunctionRequest(payload))
    }

    // Sets every gesture to the same function
    fun setGestureFunctionAllRequest(context: Context, function: GestureFunctionStatus) {

        Logger.log(true, TAG, "function=$function")
        // One byte per GestureStatus constant, each holding the function value, so every gesture
        // gets the same function.
        val payload = ByteArray(GestureStatus.values().size)
        for (i in payload.indices) {
            payload[i] = function.value.toByte()
        }

        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, SetGestureFunctionAllRequest(payload))
    }

    fun resetGestureRequest(context: Context) {

        val payload: ArrayList<Byte> = ArrayList()
        // Only the gesture reset id is sent.
        payload.add(O701ResetId.GESTURE.id.toByte())

        val requestManager: RequestManager? = GaiaClientService.requestManager
        requestManager?.execute(context, ResetToDefaultRequest(payload.toByteArray()))
        Logger.log(true, TAG, payload.toByteArray().joinToString(", ") { HexUtils.toHexString(it) })
    }

    /**
     * Both notification overrides do nothing for this device.
     */
    @Suppress("unused")
    override fun registerNotification(context: Context?) {
        //Nothing
    }

    @Suppress("unused")
    override fun unregisterNotification(context: Context?) {
        //Nothing
    }
}
