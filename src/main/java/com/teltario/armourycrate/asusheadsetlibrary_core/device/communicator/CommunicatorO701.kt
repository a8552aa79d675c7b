/*
 * Connects an earbud device to the app's settings model through the GAIA client library. Outgoing
 * calls wrap a payload in a request object and pass it to GaiaClientService.requestManager.
 * Replies and notifications come back through three nested subscriber wrappers, which
 * setupSubscriber installs; they decode the bytes into the shared DeviceSettingsBase. Some replies
 * start more requests: device info asks for the LED switch, an LED switch that is on re-sends the
 * LED effect, and an audio-profile set acknowledgement re-reads device and profile info. The two
 * setCheck fields carry the expected audio and EQ profile from a set call to the later get reply,
 * which logs Success or Failed.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.SystemClock
import android.view.KeyEvent

import androidx.compose.runtime.mutableStateListOf

import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.CommunicatorBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceO701
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsO701
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Converters.T_RETConverter
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.ByteHelper.toBoolean
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.ByteHelper.toByte
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AutoVolumeControlStatus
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

/**
 * Device-specific communicator. It adds request helpers on top of CommunicatorBluetoothBase, and
 * its nested subscriber wrappers write decoded device state into the base's settings object.
 */
class CommunicatorO701: CommunicatorBluetoothBase() {

    private val TAG = CommunicatorO701::class.simpleName.toString()

    /**
     * Overrides the base class's vendorId with this device's value.
     */
    protected override var vendorId = 2

    companion object

    /**
     * Audio profile held in settings when setAudioProfile was called. onGetDeviceInfoResponse
     * compares it once with the profile the device reports, then resets it to null.
     */
    private var setCheckAudioProfile: AudioProfile? = null
    /**
     * EQ profile held for the current audio profile when setEqProfile was called.
     * onGetAudioProfileInfoResponse compares it without clearing it, and setAudioProfile resets it
     * to null.
     */
    private var setCheckEqProfile: EqualizerProfile? = null

    /**
     * The wrappers keep the context and settings references current at this call in val fields. If
     * settings is replaced later, call this again so decoding writes to the new object. The
     * multipoint wrapper gets no context because it never sends requests.
     */
    override fun setupSubscriber() {
        mGetInfoSubscriber = GetInfoSubscriberWrapperO701(context, settings, TAG, this)
        mSetInfoSubscriber = SetInfoSubscriberWrapperO701(context, settings, TAG, this)
        mMultiPointSubscriber = MultiPointSubscriberWrapperO701(settings, TAG)
    }

    /**
     * Both overrides are empty for this device, so calling them has no effect.
     */
    override fun registerNotification(context: Context?) {}
    override fun unregisterNotification(context: Context?) {}


    /**
     * Decodes get-info replies and unsolicited notifications into settings. Each handler checks a
     * minimum payload length, writes settings only after its fields decode to known enum values,
     * and otherwise logs the payload as hex with an Unhandled tag. A few get handlers forward to
     * the matching notification handler, so both paths share one decoder.
     */
    class GetInfoSubscriberWrapperO701 constructor(
        val context: Context?,
        val settings: DeviceSettingsBase?,
        val TAG: String,
        val communicator: CommunicatorO701,
    ) : GetInfoSubscriber() {

        /**
         * At least 5 bytes are required, but only byte 0 is decoded, as the codec.
         */
        override fun onGetA2DPInformationResponse(payload: ByteArray) {
            if (payload.size < 5) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // valueOf yields null for an unknown code. In that case the let block is skipped and
            // control falls through to the error log. The return inside let exits the whole
            // method.
            A2DPInformationStatus.valueOf(payload[0])?.let {
                settings?.a2dpCodec = it
                Logger.log(true, TAG, "$it")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * The reply has the same layout as the charging notification, so it is handed to
         * onChargingStatusChanged, which runs its own length check again.
         */
        override fun onGetChargingStatusResponse(payload: ByteArray) {
            if (payload.size < 2) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            onChargingStatusChanged(payload)
        }

        /**
         * The reply reuses the connection notification decoder, so dualMode and the disconnect
         * flag follow the same rules for both paths.
         */
        override fun onGetConnectionStatusResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            onConnectionStatusChanged(payload)
        }

        // Decodes a packed BCD byte, e.g. 0x12 -> 12
        fun bcdByteToInt(b: Byte): Int {
            // Masking first keeps bytes of 0x80 and above positive, so their nibbles split
            // correctly instead of sign-extending.
            val unsigned = b.toInt() and 0xFF
            val high = (unsigned shr 4) and 0x0F
            val low = unsigned and 0x0F

            // Fails with IllegalArgumentException when either nibble is 10 or more, for example
            // 0x1A. In onGetDeviceInfoResponse that exception is caught and logged by the
            // surrounding try.
            require(high < 10 && low < 10) {
                "Invalid BCD byte: 0x${unsigned.toString(16)}"
            }

            // Example: 0x25 gives high 2 and low 5, so 2*10+5 = 25.
            return high * 10 + low
        }

        /**
         * Layout read here: bytes 0-2 hold the earbud firmware, 3-5 the dongle firmware, 6-8 the
         * case firmware, byte 10 the LED effect, byte 12 the audio profile and byte 14 the EQ
         * profile. Bytes 9, 11 and 13 are not read.
         */
        override fun onGetDeviceInfoResponse(payload: ByteArray) {
            if (payload.size < 15) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            try{
                // Each version is three BCD bytes stored with the last component first. Reversing
                // [0x03, 0x02, 0x01] gives [1, 2, 3], which is logged as "1.2.3".
                val earbudFWVersion = payload.copyOfRange(0, 3).reversedArray()
                val dongleFWVersion = payload.copyOfRange(3, 6).reversedArray()
                val caseFWVersion = payload.copyOfRange(6, 9).reversedArray()
                val ledEarbudEffect = LedEffectStatus.valueOf(payload[10].toInt() and 0xFF)
                val audioProfile = DeviceO701.convertAudioProfileData2GuId(payload[12])
                val eqProfile = DeviceO701.convertEqProfileData2GuiId(payload[14])

                var earbudVersion = false
                if (earbudFWVersion.isNotEmpty() && dongleFWVersion.isNotEmpty() && caseFWVersion.isNotEmpty()) {
                    // The three assignments run in order, and bcdByteToInt can throw partway
                    // through. If the dongle bytes are invalid, versionEarbud has already been
                    // written when control jumps to the catch block.
                    settings?.versionEarbud = earbudFWVersion.map { byte -> bcdByteToInt(byte) }
                    settings?.versionDongle = dongleFWVersion.map { byte -> bcdByteToInt(byte) }
                    settings?.versionCase = caseFWVersion.map { byte -> bcdByteToInt(byte) }
                    Logger.log(
                        true,
                        TAG,
                        "earbud:${settings?.versionEarbud?.joinToString(".")}, dongle:${settings?.versionDongle?.joinToString(".")}, case:${settings?.versionCase?.joinToString(".")}"
                    )
                    earbudVersion = true
                }
                // The LED effect is stored even when the profile bytes fail to convert, so it does
                // not depend on the deviceInfo flag.
                ledEarbudEffect?.let {
                    settings?.ledEarbudEffect = it
                }

                var deviceInfo = false
                if (audioProfile != null && eqProfile != null) {
                    // This reply is where the expected audio profile from setAudioProfile is
                    // checked. Clearing it afterwards means only the first device-info reply after
                    // a set is reported as Success or Failed.
                    if (communicator.setCheckAudioProfile != null) {
                        if (communicator.setCheckAudioProfile == audioProfile) {
                            Logger.log(true, TAG, "[Transport Get AudioProfile] AudioProfile: $audioProfile, Success")
                        } else {
                            Logger.log(true, TAG, "[Transport Get AudioProfile] AudioProfile: ${audioProfile}, Failed")
                        }
                        communicator.setCheckAudioProfile = null
                    }
                    // The audio profile must be written first, because the next line looks up the
                    // map with the new value. That way the EQ profile is stored under the profile
                    // the device just reported.
                    settings?.audioProfile?.value = audioProfile
                    settings?.audioProfileMap?.get(settings.audioProfile.value)?.eqProfile?.value = eqProfile
                    deviceInfo = true

                    Logger.log(true, TAG, "audioProfile:$audioProfile, eqProfile:$eqProfile")
                }

                // The LED switch is re-read on every reply that gets here without an exception,
                // whether or not the versions and profiles decoded. Its reply goes to
                // onLedSwitchChanged, which may in turn send an LED effect set.
                context?.let { communicator.getLedSwitchRequest(it) }
                // The method returns early only when both the versions and the profiles were
                // stored. Otherwise it still logs Unhandled, even though some settings fields may
                // already have been updated.
                if (earbudVersion && deviceInfo) {
                    return
                }
            }catch (e: Exception) {
                Logger.logE(true, TAG, e.toString())
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetLedSwitchResponse(payload: ByteArray) {
            // No length check here, because onLedSwitchChanged rejects empty payloads itself.
            onLedSwitchChanged(payload)
        }

        override fun onGetLedEffectStatusResponse(payload: ByteArray) {
            if (payload.size < 4) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Byte 0 is the effect, byte 1 the brightness, and bytes 2 to 4 the red, green and
            // blue channels. The brightness is converted with a plain toInt, so bytes of 0x80 and
            // above are stored as negative numbers.
            val ledEarbudEffect = LedEffectStatus.valueOf(payload[0])
            val ledEarbudBrightness = payload[1]

            if (ledEarbudEffect != null) {
                settings?.ledEarbudEffect = ledEarbudEffect
                settings?.ledEarbudBrightness = ledEarbudBrightness.toInt()

                // For colour cycling the stored colour is left as it was, so the last fixed colour
                // survives. Otherwise the RGB bytes become an opaque ARGB value; for example 0x10,
                // 0x20, 0x30 gives 0xFF102030.
                if (ledEarbudEffect != LedEffectStatus.COLOR_CYCLE) {
                    // Opaque ARGB color from the RGB bytes
                    settings?.ledEarbudsColor = (0xFFL shl 24) or
                            ((payload[2].toLong() and 0xFFL) shl 16) or
                            ((payload[3].toLong() and 0xFFL) shl 8) or
                            ((payload[4].toLong() and 0xFFL))
                }
                Logger.log(
                    true,
                    TAG,
                    "earbudLedEffect:$ledEarbudEffect, earbudLedBrightness:$ledEarbudBrightness, earbudsColor:${settings?.ledEarbudsColor}"
                )
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Byte 0 is the phantom bass flag, byte 1 the EQ switch, byte 2 the EQ profile, byte 3 is
         * not read, and (band, gain) pairs follow from byte 4. The reply does not name an audio
         * profile, so the values are filed under the profile currently held in settings.
         */
        override fun onGetAudioProfileInfoResponse(payload: ByteArray) {
            if (payload.size < 24) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Both flags are true only when the unsigned byte equals the ON code. Any other value,
            // known or not, reads as off.
            val phantomBass = (payload[0].toInt() and 0xFF) == PhantomBassStatus.ON.value
            val eqSwitch = (payload[1].toInt() and 0xFF) == EQStatus.ON.value
            // Bands that are missing from the payload keep a gain of 0.
            val eqGains = IntArray(10)

            val eqProfile = DeviceO701.convertEqProfileData2GuiId(payload[2])
            val audioProfile = settings?.audioProfile?.value

            var i = 4

            // The bound i + 1 < size guarantees both bytes of a pair exist, so a trailing odd byte
            // is ignored. A 24-byte payload gives pairs starting at 4, 6, up to 22, which is ten
            // pairs.
            while (i + 1 < payload.size) {
                val index = payload[i].toInt() and 0xFF
                val gain = payload[i + 1].toInt() and 0xFF
                // Pairs with a band index outside 0..9 are dropped. If a band index repeats, the
                // later pair overwrites the earlier gain.
                if (index in 0..9) {
                    eqGains[index] = gain
                }
                i += 2
            }

            if (eqProfile != null) {
                // The expected EQ profile is compared but not cleared. Every later reply repeats
                // the Success or Failed log until setAudioProfile or setEqProfile replaces the
                // value.
                communicator.setCheckEqProfile?.let {
                    if (it == eqProfile) {
                        Logger.log(true, TAG, "[Transport Get EqProfile] AudioProfile: $audioProfile, EqProfile: $eqProfile, Success")
                    } else {
                        Logger.log(true, TAG, "[Transport Get EqProfile] AudioProfile: $audioProfile, EqProfile:  $eqProfile, Failed")
                    }
                }
                settings?.phantomBassStatus = phantomBass
                // If audioProfile is null or missing from the map, these per-profile writes are
                // skipped. phantomBassStatus and currentEqGains are still updated.
                settings?.audioProfileMap?.get(audioProfile)?.isEqualizer?.value = eqSwitch
                settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value = eqProfile

                // Each band is written to two places: the stored curve for this profile and EQ
                // profile, and currentEqGains, which holds the gains in use. Raw gains are scaled
                // through intToEq.
                for (index in 0..9) {
                    settings?.audioProfileMap?.get(audioProfile)?.eqProfileMap?.get(eqProfile)?.set(
                        index, intToEq(eqGains[index])
                    )
                    settings?.currentEqGains?.get(index)?.value = intToEq(eqGains[index])
                }

                Logger.log(
                    true,
                    TAG,
                    "phantomBassStatus: $phantomBass ,eqSwitch:$eqSwitch, eqProfile:$eqProfile, gains:${payload.joinToString(", ") { HexUtils.toHexString(it) }}"
                )
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        /**
         * Byte 0 is the audio profile, byte 1 the EQ profile, byte 2 is not read, and (band, gain)
         * pairs start at byte 3. A 23-byte payload therefore carries ten pairs.
         */
        override fun onGetEQProfileInfoResponse(payload: ByteArray) {
            if (payload.size < 23) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            val audioProfile = DeviceO701.convertAudioProfileData2GuId(payload[0])
            val eqProfile = DeviceO701.convertEqProfileData2GuiId(payload[1])

            val eqGains = IntArray(10)


            var i = 3

            // Pairs are parsed the same way as in onGetAudioProfileInfoResponse: incomplete
            // trailing pairs and indexes outside 0..9 are ignored.
            while (i + 1 < payload.size) {
                val index = payload[i].toInt() and 0xFF
                val gain = payload[i + 1].toInt() and 0xFF
                if (index in 0..9) {
                    eqGains[index] = gain
                }
                i += 2
            }

            if (audioProfile != null && eqProfile != null) {
                // Unlike the audio-profile-info reply, this one carries its own audio profile and
                // makes it the current one in settings before storing the gains.
                settings?.audioProfile?.value = audioProfile
                settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value = eqProfile

                for (index in 0..9) {
                    settings?.audioProfileMap?.get(audioProfile)?.eqProfileMap?.get(eqProfile)?.set(
                        index, intToEq(eqGains[index])
                    )
                    settings?.currentEqGains?.get(index)?.value = intToEq(eqGains[index])
                }

                Logger.log(
                    true,
                    TAG,
                    "audioProfile: $audioProfile, eqProfile:$eqProfile, gains:${eqGains.joinToString(", ") { HexUtils.toHexString(it) }}"
                )
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetEQSwitchStatusResponse(payload: ByteArray) {
            if (payload.size < 2) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Byte 1 holds the EQ switch code and byte 0 is not read. The result goes to the
            // current audio profile's isEqualizer.
            EQStatus.valueOf(payload[1])?.let {
                settings?.audioProfileMap?.get(settings.audioProfile.value)?.isEqualizer?.value = (it == EQStatus.ON)
                Logger.log(true, TAG, "eqStatus:$it}")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetPhantomBassResponse(payload: ByteArray) {
            if (payload.size < 2) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // The status is read from byte 1, and only the ON code sets phantomBassStatus to true.
            PhantomBassStatus.valueOf(payload[1].toInt() and 0xFF)?.let {
                settings?.phantomBassStatus = it == PhantomBassStatus.ON
                Logger.log(true, TAG, it.toString())
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetANCModeStatusResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // The ANC mode reply is decoded as immersion mode by onANCModeStatusChanged.
            onANCModeStatusChanged(payload)
        }

        override fun onGetAdaptiveANCStatusResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Stores the decoded enum itself, not a boolean, so any known adaptive state is kept
            // as it is.
            AdaptiveANCStatus.valueOf(payload[0].toInt() and 0xFF)?.let {
                settings?.ancAdaptiveStatus = it
                Logger.log(true, TAG, "adaptiveAnc:$it}")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetANCLevelStatusResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // Stores the decoded level enum. Unknown level codes are logged and leave the previous
            // level in place.
            ANCLevelStatus.valueOf(payload[0].toInt() and 0xFF)?.let {
                settings?.ancLevel = it
                Logger.log(true, TAG, "ancLevel:$it}")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetPowerInfoResponse(payload: ByteArray) {
            if (payload.size < 3) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // The bytes are idle time, low-power threshold and low-power switch, in the same order
            // setPowerSavingRequest sends them. These values are not checked against any enum, so
            // every 3-byte payload is stored.
            val powerSaving = payload[0]
            val lowPowerValue = payload[1]
            val lowPowerSwitch = payload[2].toBoolean()

            settings?.batteryIdleTime = powerSaving.toInt()
            settings?.batteryLowPowerValue = lowPowerValue.toInt()
            settings?.batteryLowPowerSwitch = lowPowerSwitch

            Logger.log(
                true,
                TAG,
                "powerSaving=${powerSaving.toInt()}, lowPowerValue=${lowPowerValue.toInt()}, lowPowerSwitch=$lowPowerSwitch"
            )
        }

        override fun onGetVoicePromptLanguageResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            onVoicePromptLanguageChanged(payload)
        }

        override fun onGetAutoVolumeControlResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // The byte is converted without masking, so codes of 0x80 and above reach valueOf as
            // negative numbers.
            val autoVolumeControl = AutoVolumeControlStatus.valueOf(payload[0].toInt())
            if (autoVolumeControl != null) {
                settings?.isAutoVolumeControl = autoVolumeControl == AutoVolumeControlStatus.ON
                Logger.log(true, TAG, "$autoVolumeControl")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onGetGestureInfoResponse(payload: ByteArray) {
            if (payload.size < 4) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // Payload: side, pair count, then (gesture, function) byte pairs
            val earbudSide = EarbudSide.valueOf(payload[0].toInt())
            // count is the index of the next (gesture, function) pair and starts just after the
            // two header bytes.
            var count = 2
            // end limits the declared pair count to the real payload length. A count byte of 4 in
            // an 8-byte payload gives min(2+8, 8) = 8, so only the pairs at 2, 4 and 6 are read.
            val end = minOf(count + (payload[1].toInt() and 0xFF) * 2, payload.size)
            var log = ""

            while (count + 1 < end) {
                // Gesture conversion takes the side as well as the byte. A pair is skipped when
                // either value fails to convert.
                val gesture = DeviceO701.convertGestureData2GuiId(earbudSide, payload[count])
                val gestureFunction = DeviceO701.convertGestureFunctionData2GuiId(payload[count + 1])
                if (gesture != null && gestureFunction != null) {
                    // Only a side of LEFT fills the left fields; every other side value goes to
                    // the right branch. Gestures that belong to the other side fall into the empty
                    // else branches.
                    if (earbudSide == EarbudSide.LEFT) {
                        when (gesture) {
                            GestureStatus.LEFT_TAP_ONCE -> {
                                settings?.gestureLeftTapOnce = gestureFunction
                                log += "gestureLeftTapOnce=$gestureFunction"
                            }
                            GestureStatus.LEFT_TAP_TWICE -> {
                                settings?.gestureLeftTapTwice = gestureFunction
                                log += "gestureLeftTapTwice=$gestureFunction"
                            }
                            GestureStatus.LEFT_TAP_3_TIMES -> {
                                settings?.gestureLeftTap3Times = gestureFunction
                                log += "gestureLeftTap3Times=$gestureFunction"
                            }
                            GestureStatus.LEFT_TAP_4_TIMES -> {
                                settings?.gestureLeftTap4Times = gestureFunction
                                log += "gestureLeftTap4Times=$gestureFunction"
                            }
                            else -> {}
                        }
                    } else {
                        when (gesture) {
                            GestureStatus.RIGHT_TAP_ONCE -> {
                                settings?.gestureRightTapOnce = gestureFunction
                                log += "gestureLeftTapOnce=$gestureFunction"
                            }
                            GestureStatus.RIGHT_TAP_TWICE -> {
                                settings?.gestureRightTapTwice = gestureFunction
                                log += "gestureLeftTapTwice=$gestureFunction"
                            }
                            GestureStatus.RIGHT_TAP_3_TIMES -> {
                                settings?.gestureRightTap3Times = gestureFunction
                                log += "gestureLeftTap3Times=$gestureFunction"
                            }
                            GestureStatus.RIGHT_TAP_4_TIMES -> {
                                settings?.gestureRightTap4Times = gestureFunction
                                log += "gestureLeftTap4Times=$gestureFunction"
                            }
                            else -> {}
                        }
                    }
                }
                count += 2
                // A separator is added only when another pair follows, so the log has no trailing
                // comma.
                if (count < end) log += ", "
            }
            Logger.log(true, TAG, log)
        }

        override fun onBatteryLevelChanged(payload: ByteArray) {
            if (payload.size < 3) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // 0xFF in a slot means that level is not reported. The previous level is kept for that
            // slot.
            val left = payload[0].toInt() and 0xFF
            val right = payload[1].toInt() and 0xFF
            val case = payload[2].toInt() and 0xFF

            settings?.apply {
                // The disconnect flag is recomputed on every battery report: true if either earbud
                // is 0xFF, false when both report. Example: [0x50, 0xFF, 0x30] keeps batteryRight,
                // sets batteryLeft to 80 and batteryCase to 48, and sets the flag to true.
                isEarbudsDisconnected = (left == 0xFF || right == 0xFF)
                if (left != 0xFF) {
                    batteryLeft = left
                }
                if (right != 0xFF) {
                    batteryRight = right
                }
                // The case slot works the same way. 0xFF sets isNotInstantPower, and a real level
                // clears it.
                if (case == 0xFF) {
                    isNotInstantPower = true
                } else {
                    batteryCase = case
                    isNotInstantPower = false
                }
            }

            Logger.log(true, TAG, "left:$left, right:$right, case:$case")
        }

        override fun onChargingStatusChanged(payload: ByteArray) {
            if (payload.size < 2) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            val earbudsStatus = DeviceO701.converterChargingStatusData2GuiId(payload[0])
            val caseStatus = DeviceO701.converterChargingCaseStatusData2GuiId(payload[1])
            // Both statuses must convert. If only one is known, neither is stored.
            if (earbudsStatus != null && caseStatus != null) {
                settings?.earbudsChargingStatus = earbudsStatus
                settings?.caseChargingStatus = caseStatus
                Logger.log(true, TAG, "earbuds:$earbudsStatus, case:$caseStatus")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onLedSwitchChanged(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // The on/off byte is decoded with EQStatus, and only its ON value enables the earbud
            // LEDs.
            val ledEarbudStatus = EQStatus.valueOf(payload[0])
            if (ledEarbudStatus != null) {
                settings?.ledEarbudStatus = ledEarbudStatus == EQStatus.ON

                // Turning the LEDs on re-sends the effect, brightness and colour held in settings.
                // The 5-byte payload [effect, brightness, r, g, b] has the layout read by
                // onGetLedEffectStatusResponse.
                if (ledEarbudStatus == EQStatus.ON) {
                    val data = mutableListOf<Byte>()
                    val ledEarbudEffect = settings?.ledEarbudEffect?.value
                    val ledEarbudBrightness = settings?.ledEarbudBrightness
                    // Nothing is sent if the context, effect or brightness is missing, but
                    // ledEarbudStatus has already been updated.
                    if (context != null && ledEarbudEffect != null && ledEarbudBrightness != null) {
                        // The stored Long colour is narrowed to its low 32 bits, which are the
                        // ARGB value. Color then splits out the channels; for example 0xFF102030
                        // gives red 0x10, green 0x20 and blue 0x30.
                        settings?.ledEarbudsColor?.toInt()?.let { currentColor ->
                            val red = Color.red(currentColor)
                            val green = Color.green(currentColor)
                            val blue = Color.blue(currentColor)
                            data.run {
                                add(ledEarbudEffect.toByte())
                                add(ledEarbudBrightness.toByte())
                                add(red.toByte())
                                add(green.toByte())
                                add(blue.toByte())
                            }
                            communicator.setLedEffectRequest(context, data.toByteArray())
                        }
                    }
                }

                Logger.log(true, TAG, "$ledEarbudStatus")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")

        }

        override fun onGamingModeChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                GamingModeStatus.valueOf(payload[0].toInt() and 0xFF)?.let {
                    settings?.gamingMode = it
                    Logger.log(true, TAG, "$it")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onConnectionStatusChanged(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            val connectionStatus = ConnectionStatusO701.valueOf(payload[0].toInt() and 0xFF)
            if (connectionStatus != null) {
                // dualMode stores the raw status code from the enum.
                settings?.dualMode = connectionStatus.value

                // Any status other than ALL_CONNECTION sets the disconnect flag. This method never
                // clears it; onBatteryLevelChanged resets it when both earbuds report a level.
                if (connectionStatus != ConnectionStatusO701.ALL_CONNECTION) {
                    settings?.isEarbudsDisconnected = true
                }
                Logger.log(true, TAG, "$connectionStatus")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onVoicePromptLanguageChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                // The language is stored only when settings is a DeviceSettingsO701. For other
                // settings types nothing is written, but the method still logs and returns as
                // handled.
                VPLanguageStatusO701.fromCmd(payload[0].toInt())?.let {
                    (settings as? DeviceSettingsO701)?.voicePromptLanguage = it.uniqueId
                    Logger.log(true, TAG, "$it")
                    return
                }
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onTouchTrigger(payload: ByteArray) {
            // Short touch events are dropped without logging. Byte 2 is required by the length
            // check but is never read.
            if (payload.size < 3) {
                return
            }
            // Side 0 means left, and any other byte means right.
            val earbudSide = when (payload[0].toInt() and 0xFF) {
                0 -> EarbudSide.LEFT
                else -> EarbudSide.RIGHT
            }
            val tapCount = payload[1].toInt() and 0xFF
            // Tap counts 1 to 4 map to a gesture for that side. Any other count yields null, and
            // no action follows.
            val gesture = when (tapCount) {
                1 -> when (earbudSide) {
                    EarbudSide.LEFT -> GestureStatus.LEFT_TAP_ONCE
                    EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_ONCE
                }
                2 -> when (earbudSide) {
                    EarbudSide.LEFT -> GestureStatus.LEFT_TAP_TWICE
                    EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_TWICE
                }

                3 -> when (earbudSide) {
                    EarbudSide.LEFT -> GestureStatus.LEFT_TAP_3_TIMES
                    EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_3_TIMES
                }

                4 -> when (earbudSide) {
                    EarbudSide.LEFT -> GestureStatus.LEFT_TAP_4_TIMES
                    EarbudSide.RIGHT -> GestureStatus.RIGHT_TAP_4_TIMES
                }

                else -> null
            }

            // The function run is the one held in settings for that gesture, which
            // onGetGestureInfoResponse fills in. If it was never set, the null falls into the
            // no-op branch of setGestureFunctionStatus2System.
            when (gesture) {
                GestureStatus.LEFT_TAP_ONCE -> {
                    setGestureFunctionStatus2System((settings?.gestureLeftTapOnce))
                }

                GestureStatus.LEFT_TAP_TWICE -> {
                    setGestureFunctionStatus2System((settings?.gestureLeftTapTwice))
                }

                GestureStatus.LEFT_TAP_3_TIMES -> {
                    setGestureFunctionStatus2System((settings?.gestureLeftTap3Times))
                }

                GestureStatus.LEFT_TAP_4_TIMES -> {
                    setGestureFunctionStatus2System((settings?.gestureLeftTap4Times))
                }

                GestureStatus.RIGHT_TAP_ONCE -> {
                    setGestureFunctionStatus2System((settings?.gestureRightTapOnce))
                }

                GestureStatus.RIGHT_TAP_TWICE -> {
                    setGestureFunctionStatus2System((settings?.gestureRightTapTwice))
                }

                GestureStatus.RIGHT_TAP_3_TIMES -> {
                    setGestureFunctionStatus2System((settings?.gestureRightTap3Times))
                }

                GestureStatus.RIGHT_TAP_4_TIMES -> {
                    setGestureFunctionStatus2System((settings?.gestureRightTap4Times))
                }

                else -> {}
            }

        }

        override fun onANCModeStatusChanged(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            val ancMode = ImmersionModeStatus.valueOf(payload[0].toInt() and 0xFF)
            if (ancMode != null) {
                settings?.immersionModeStatus = ancMode == ImmersionModeStatus.ON
                Logger.log(true, TAG, "$ancMode")
                return
            }
            Logger.logE(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

        override fun onDeviceStatusCodeChanged(command: Int) {
            // A status code is stored only when the current code is 0 and the conversion gives a
            // non-null result. Once a non-zero code is stored, later codes are ignored until the
            // code is reset to 0.
            val result = T_RETConverter.convertO701(QTILFeature.GET_INFO_V2.value, command)
            if (settings?.deviceStatusCode != null &&
                settings?.deviceStatusCode == 0 &&
                result != null
            ) {
                settings?.deviceStatusCode = result
            }
        }

        /**
         * Turns a gesture function into a phone-side action through the shared audioManager. If
         * that manager is null, no action happens. Functions without a branch here do nothing.
         */
        private fun setGestureFunctionStatus2System(gestureFunctionStatus: GestureFunctionStatus?) {
            when (gestureFunctionStatus) {
                GestureFunctionStatus.PLAY_PAUSE_MUSIC -> {
                    val eventTime: Long = SystemClock.uptimeMillis()

                    // A key press is a down event followed by an up event with the same
                    // timestamps. Sending both in this order makes media sessions see one complete
                    // press.
                    var downEvent = KeyEvent(
                        eventTime, eventTime,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0
                    )
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(downEvent)

                    var upEvent = KeyEvent(
                        eventTime, eventTime,
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0
                    )
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(upEvent)
                }

                GestureFunctionStatus.NEXT -> {
                    val eventTimeNext: Long = SystemClock.uptimeMillis()
                    val downNextEvent = KeyEvent(
                        eventTimeNext, eventTimeNext,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0
                    )
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(downNextEvent)

                    val upNextEvent = KeyEvent(
                        eventTimeNext, eventTimeNext,
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0
                    )
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(upNextEvent)
                }

                GestureFunctionStatus.PREVIOUS -> {
                    val eventTimePrev: Long = SystemClock.uptimeMillis()
                    val downPrevEvent = KeyEvent(
                        eventTimePrev, eventTimePrev,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0
                    )
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(downPrevEvent)

                    val upPrevEvent = KeyEvent(
                        eventTimePrev, eventTimePrev,
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0
                    )
                    NotificationUsbManager.audioManager?.dispatchMediaKeyEvent(upPrevEvent)
                }

                GestureFunctionStatus.VOLUME_UP -> {
                    // Volume gestures change the music stream by one step and show the system
                    // volume UI. No key events are used for them.
                    val direction = AudioManager.ADJUST_RAISE
                    NotificationUsbManager.audioManager?.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI
                    )
                }

                GestureFunctionStatus.VOLUME_DOWN -> {
                    val direction = AudioManager.ADJUST_LOWER
                    NotificationUsbManager.audioManager?.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI
                    )
                }

                else -> {
                    // no op
                }
            }
        }

        /**
         * Scales a raw gain byte by 4/100. For example, 25 becomes 1.0 and 255 becomes 10.2, so
         * masked input gives results from 0 to 10.2.
         */
        private fun intToEq(eq: Int): Float {
            return ((eq * 4f)) / 100f
        }
    }

    /**
     * Handles set acknowledgements by re-reading the affected state, so settings are refreshed
     * from the device's replies rather than from what was sent. The acknowledgement payloads
     * themselves are ignored.
     */
    class SetInfoSubscriberWrapperO701 constructor(
        val context: Context?,
        val settings: DeviceSettingsBase?,
        val TAG: String,
        val communicator: CommunicatorO701
    ) : SetInfoSubscriber() {

        /**
         * After an audio profile change it asks for device info, whose reply checks
         * setCheckAudioProfile, and then for the audio profile info of the profile currently in
         * settings. The one-byte payload is that profile's device code.
         */
        override fun onSetAudioProfileResponse(payload: ByteArray) {
            val data = mutableListOf<Byte>()
            val audioProfile = settings?.audioProfile?.value
            if (context != null && audioProfile != null) {
                data.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())

                communicator.getDeviceRequest(context)
                communicator.getAudioProfileInfo(context, data.toByteArray())
            }
        }

        /**
         * After an EQ profile change only the audio profile info is read again. Its reply checks
         * setCheckEqProfile and reloads the band gains.
         */
        override fun onSetEqProfileResponse(payload: ByteArray) {
            val data = mutableListOf<Byte>()
            val audioProfile = settings?.audioProfile?.value
            if (context != null && audioProfile != null) {
                data.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
                communicator.getAudioProfileInfo(context, data.toByteArray())
            }
        }

        override fun onSetLedSwitchResponse(payload: ByteArray) {
            // Re-reading the switch goes through onLedSwitchChanged, which re-sends the stored LED
            // effect when the switch is on.
            context?.let { communicator.getLedSwitchRequest(context = it) }
        }

        override fun onDeviceStatusCodeChanged(command: Int) {
            // Uses the same rule as the get-side handler, with the SET_INFO_V2 feature code passed
            // for conversion.
            val result = T_RETConverter.convertO701(QTILFeature.SET_INFO_V2.value, command)
            if (settings?.deviceStatusCode != null &&
                settings?.deviceStatusCode == 0 &&
                result != null
            ) {
                settings?.deviceStatusCode = result
            }
        }
    }

    /**
     * Keeps the multipoint device list in settings in step with the device's link history. New
     * devices wait in a cache until their host name arrives and are then added to settings.
     */
    class MultiPointSubscriberWrapperO701 constructor(
        val settings: DeviceSettingsBase?,
        val TAG: String
    ) : MultiPointSubscriber {
        /**
         * Set by mpGetLinkHistoryRequest before the history is requested. onLinkHistoryChanged
         * calls it with each listed device's address to ask for that device's host name.
         */
        override var getHostNameCB: ((address: ByteArray) -> Unit)? = null
        /**
         * Rebuilt on each link-history update. It holds the settings devices that remain, as the
         * same objects, plus new devices not yet added to settings.
         */
        var multiPointDevicesCache = mutableStateListOf<MultiPointDevice>()

        override fun onGetLinkHistoryResponse(payload: ByteArray) {
            if (payload.size < 8) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Replies and change notifications share one decoder, which checks the length again
            // and clears the cache first.
            onLinkHistoryChanged(payload)
        }

        override fun onGetHostNameResponse(payload: ByteArray) {
            if (payload.size < 7) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Bytes 0-5 are the address, byte 6 is not read, and the rest is the name. A 10-byte
            // payload gives a 3-byte name; a 7-byte payload gives an empty name.
            val addressBytes = ByteArray(6).apply {
                System.arraycopy(payload, 0, this, 0, this.size)
            }
            val nameBytes = ByteArray(payload.size - 7).apply {
                System.arraycopy(payload, 7, this, 0, this.size)
            }

            val key = MultiPoint.genKey(addressBytes)
            // The name bytes are decoded with the platform default charset.
            val name = String(nameBytes)
            // If settings is null, a temporary empty list stands in, so the lookup finds nothing.
            // The add that follows also does nothing.
            val devices = settings?.multiPointDevices ?: mutableStateListOf<MultiPointDevice>()
            // Only devices listed in the last link history are named. A host name for any other
            // key is logged and dropped.
            multiPointDevicesCache.forEach { device ->
                if (device.key == key) {
                    // A device already in settings is renamed where it is. A new one is renamed in
                    // the cache and appended to settings, which is the only way newly linked
                    // devices enter the settings list.
                    devices.find { it.key == key }?.apply {
                        this.name = name
                    } ?: run {
                        device.name = name
                        settings?.multiPointDevices?.add(device)
                    }
                }
            }

            Logger.log(true, TAG, "key:$key, name:$name")
        }

        override fun onPairingResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // Any non-zero first byte counts as success. Only success sets isPairing; a zero byte
            // leaves it unchanged.
            val pairing = (payload[0].toInt() and 0xFF) > 0
            if (pairing) {
                settings?.isPairing = true
            }
            Logger.log(true, TAG, "$pairing")
        }

        override fun onConnectResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // The connect, disconnect and delete-history results are only logged and do not change
            // settings.
            val connect = (payload[0].toInt() and 0xFF) > 0
            Logger.log(true, TAG, "$connect")
        }

        override fun onDisconnectResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            val disconnect = (payload[0].toInt() and 0xFF) > 0
            Logger.log(true, TAG, "$disconnect")
        }

        override fun onDeleteHistoryResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            val deleteHistory = (payload[0].toInt() and 0xFF) > 0
            Logger.log(true, TAG, "$deleteHistory")
        }

        override fun onCancelPairingResponse(payload: ByteArray) {
            if (payload.size < 1) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }

            // A non-zero result ends pairing in settings. A zero result leaves isPairing as it
            // was.
            val pairing = (payload[0].toInt() and 0xFF) > 0
            if (pairing) {
                settings?.isPairing = false
            }
            Logger.log(true, TAG, "$pairing")
        }

        override fun onLinkHistoryChanged(payload: ByteArray) {
            // The cache is cleared before the checks, so a rejected payload leaves it empty.
            // Host-name replies are then ignored until a valid history arrives.
            multiPointDevicesCache.clear()
            if (payload.size < 8) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // Byte 0 is the record count, followed by 8-byte records. A count of 2 needs at least
            // 17 bytes; payloads shorter than that are rejected.
            val count = payload[0].toInt() and 0xFF
            if ((count * 8) + 1 > payload.size) {
                Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
                return
            }
            // Each 8-byte slice is parsed by MultiPoint, which provides the key, address, status
            // and type used below.
            val data = payload.copyOfRange(1, (count * 8) + 1)
            val newDevices = List(count) {
                val buffer = data.copyOfRange(it * 8, (it + 1) * 8)
                MultiPoint(buffer)
            }
            val oldDevices = settings?.multiPointDevices ?: listOf()
            val connectedKeys = newDevices.map { it.key }.toSet()
            val oldKeys = oldDevices.map { it.key }.toSet()
            // Example: settings hold A and B and the device reports B and C. A is removed from
            // settings, B stays, and C is new.
            val removedKeys = oldKeys.minus(connectedKeys) // disconnect
            val addedKeys = (connectedKeys.minus(oldKeys)) // connect
            removedKeys.forEach { key ->
                settings?.multiPointDevices?.removeAll { it.key == key }
            }

            // The cache starts with the devices that remain in settings, as references, so later
            // updates through the cache also change the settings entries.
            settings?.multiPointDevices?.forEach {
                multiPointDevicesCache.add(it)
            }

            // New devices go only into the cache. They reach settings when onGetHostNameResponse
            // gets their name.
            addedKeys.forEach { key ->
                newDevices.find { it.key == key }?.let {
                    multiPointDevicesCache.add(
                        MultiPointDevice(it.key, it.address, it.status, it.type)
                    )
                }
            }

            // Every cached device that is still listed gets a host-name lookup and its connected
            // state and type refreshed. Existing devices are therefore renamed on each update.
            multiPointDevicesCache.forEach {
                newDevices.find { value -> it.key == value.key }?.let { multi ->
                    getHostNameCB?.invoke(multi.address)
                    it.connected = multi.status
                    it.type = multi.type
                }
            }
            Logger.log(true, TAG, "${newDevices.joinToString(", ")}")
        }


        override fun onPairingStatusChanged(payload: ByteArray) {
            if (payload.isNotEmpty()) {
                val pairing = (payload[0].toInt() and 0xFF) > 0
                // Unlike onPairingResponse, this notification sets isPairing in both directions.
                settings?.isPairing = pairing
                Logger.log(true, TAG, "$pairing")
                return
            }
            Logger.log(true, TAG, "Unhandled: payload=${HexUtils.toHexString(payload)}")
        }

    }

    /**
     * Each request helper logs and hands a request to the shared request manager. When that
     * manager is null nothing is sent and no error is raised. Replies arrive through the
     * subscriber wrappers.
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

    fun getBatteryLevel(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetBatteryLevelRequest())
    }

    fun getConnectionRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetConnectionRequest())
    }

    fun getDeviceRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetDeviceRequest())
    }

    /**
     * The payload is the one-byte device code of an audio profile, as built in
     * onSetAudioProfileResponse. The reply is filed under the profile in settings.
     */
    fun getAudioProfileInfo(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetAudioProfileInfoRequest(payload))
    }

    fun getEqProfileInfo(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetEqProfileInfoRequest(payload))
    }

    fun getEQSwitchRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetEQSwitchRequest(payload))
    }

    /**
     * Sends the same request as getAncModeRequest. The reply is decoded into immersionModeStatus.
     */
    fun getImmersionMode(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetAncModeRequest())
    }

    fun getPhantomBass(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetPhantomBassRequest(payload))
    }

    fun getGamingModeRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetGamingModeRequest())
    }

    fun getLedSwitchRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetLedSwitchRequest())
    }

    fun getLedEffectRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetLedEffectRequest(payload))
    }

    fun getPowerInfoRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetPowerInfoRequest())
    }

    fun getVoicePromptLanguageRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetVoicePromptLanguageRequest())
    }

    fun getAutoVolumeControlRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetAutoVolumeControlRequest())
    }

    fun getDiracRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GetDiracRequest())
    }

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

    fun mpGetLinkHistoryRequest(context: Context, getHostNameCB: ((address: ByteArray) -> Unit)?) {
        Logger.log(true, TAG, "")
        // The callback is stored before the request is sent, so it is in place when the history
        // arrives. Passing null stops host-name lookups for later updates.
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

    fun saveLEDSettingsToFlashRequest(context: Context) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, SaveLEDSettingsToFlashRequest())
    }

    fun setAudioProfile(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        // The profile held in settings now becomes the expected value for the next device-info
        // reply. The pending EQ check is dropped because the EQ profile depends on the audio
        // profile.
        setCheckAudioProfile = settings?.audioProfile?.value
        setCheckEqProfile = null
        GaiaClientService.requestManager?.execute(context, SetAudioProfileRequest(payload))
    }

    fun setEqProfile(context: Context, payload: ByteArray) {
        val audioProfile = settings?.audioProfile?.value
        // The expected value is read from settings at call time, under the current audio profile.
        setCheckEqProfile = settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, SetEqProfileRequest(payload))
    }

    fun setEqGainRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        GaiaClientService.requestManager?.execute(context, SetEqGainRequest(payload))
    }

    fun setEqGainsRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        // Builds the same SetEqGainRequest as setEqGainRequest.
        GaiaClientService.requestManager?.execute(context, SetEqGainRequest(payload))
    }

    fun setEqSwitchRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        GaiaClientService.requestManager?.execute(context, SetEqSwitchRequest(payload))
    }

    fun setImmersionMode(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        // Immersion mode is set through the ANC mode request, which matches getImmersionMode.
        GaiaClientService.requestManager?.execute(context, SetAncModeRequest(payload))
    }

    fun setPhantomBass(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, payload.joinToString(", "))
        GaiaClientService.requestManager?.execute(context, SetPhantomBassRequest(payload))
    }

    fun resetAudioRequest(context: Context, audioProfile: AudioProfile) {
        val data = mutableListOf<Byte>()
        // Payload: the reset id, then the device code of the chosen audio profile.
        data.add(O701ResetId.AUDIO_PROFILE.id.toByte())
        data.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
        GaiaClientService.requestManager?.execute(
            context,
            ResetToDefaultRequest(data.toByteArray())
        )
        Logger.log(true, TAG, "${data.toByteArray().joinToString(", ") { HexUtils.toHexString(it) }}")
    }

    fun setGamingModeSwitchRequest(context: Context, gamingModeStatus: GamingModeStatus) {
        Logger.log(true, TAG, gamingModeStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetGamingModeSwitchRequest(gamingModeStatus))
    }

    fun setGestureModeRequest(context: Context, gestureModeStatus: GestureModeStatus) {
        Logger.log(true, TAG, gestureModeStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetGestureModeRequest(gestureModeStatus))
    }

    fun setLedSwitchRequest(context: Context, ledSwitchStatus: LedSwitchStatus) {
        Logger.log(true, TAG, ledSwitchStatus.toString())
        // One byte holding the switch code. The acknowledgement triggers a switch re-read and,
        // when the switch is on, an LED effect re-send.
        GaiaClientService.requestManager?.execute(context, SetLedSwitchRequest(byteArrayOf(ledSwitchStatus.value.toByte())))
    }

    fun setLedEffectRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "payload: ${HexUtils.toHexString(payload)}")
        GaiaClientService.requestManager?.execute(context, SetLedEffectRequest(payload))
    }

    fun resetLightingRequest(context: Context) {
        val data = mutableListOf<Byte>()
        data.add(O701ResetId.LIGHTING.id.toByte())
        GaiaClientService.requestManager?.execute(
            context,
            ResetToDefaultRequest(data.toByteArray())
        )
        Logger.log(true, TAG, "${data.toByteArray().joinToString(", ") { HexUtils.toHexString(it) }}")
    }

    fun setPowerSavingRequest(
        context: Context,
        idleTime: Int,
        lowPowerThreshold: Int,
        lowPowerSwitch: Boolean
    ) {
        Logger.log(
            true,
            TAG,
            "powerSaving=$idleTime, lowPowerValue=$lowPowerThreshold, lowPowerSwitch=$lowPowerSwitch"
        )
        GaiaClientService.requestManager?.execute(
            context,
            SetPowerSavingRequest(
                byteArrayOf(idleTime.toByte(), lowPowerThreshold.toByte(), lowPowerSwitch.toByte())
            )
        )
    }

    fun setProximityRequest(context: Context, proximityStatus: ProximityStatus) {
        Logger.log(true, TAG, proximityStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetProximityRequest(proximityStatus))
    }

    fun setVoicePromptLanguageRequest(context: Context, vpLanguageStatus: VPLanguageStatusO701) {
        Logger.log(true, TAG, vpLanguageStatus.toString())
        // Sends the language's cmd value, which is also the value onVoicePromptLanguageChanged
        // looks up with fromCmd.
        GaiaClientService.requestManager?.execute(context, SetVoicePromptLanguageRequest(vpLanguageStatus.cmd))
    }

    fun setAutoVolumeControlRequest(context: Context, status: Boolean) {
        Logger.log(true, TAG, status.toString())
        GaiaClientService.requestManager?.execute(context, SetAutoVolumeControlRequest(byteArrayOf(status.toByte())))
    }

    fun setDiracRequest(context: Context, diracStatus: DiracStatus) {
        Logger.log(true, TAG, diracStatus.toString())
        GaiaClientService.requestManager?.execute(context, SetDiracRequest(diracStatus))
    }

    fun getGestureInfoRequest(context: Context, payload: ByteArray) {
        Logger.log(true, TAG, "")
        GaiaClientService.requestManager?.execute(context, GestureInfoRequest(payload))
    }

    fun setGestureFunctionRequest(context: Context, payload: ByteArray) {
        // The only gesture setter that sends without logging.
        GaiaClientService.requestManager?.execute(context, SetGestureFunctionRequest(payload))
    }

    fun setGestureFunctionAllRequest(
        context: Context,
        function: GestureFunctionStatus,
    ) {
        Logger.log(true, TAG, "function=$function")
        // One byte per GestureStatus entry, so the payload length follows the enum size. With n
        // entries the payload is n copies of the function's value.
        val size = GestureStatus.values().size
        val payload = ByteArray(size)

        for (i in 0 until size) {
            payload[i] = function.value.toByte()
        }

        GaiaClientService.requestManager?.execute(context, SetGestureFunctionAllRequest(payload))
    }

    fun resetGestureRequest(context: Context) {
        val data = mutableListOf<Byte>()
        // The payload is just the reset id, with no profile byte, as in resetLightingRequest.
        data.add(O701ResetId.GESTURE.id.toByte())
        GaiaClientService.requestManager?.execute(
            context,
            ResetToDefaultRequest(data.toByteArray())
        )
        Logger.log(true, TAG, "${data.toByteArray().joinToString(", ") { HexUtils.toHexString(it) }}")
    }
}
