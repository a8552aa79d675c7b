/*
 * Controls one USB dongle model of a headset through a CommunicatorO701Dongle, turning app-level
 * choices into short byte payloads and communicator requests. These choices cover audio profile,
 * EQ, gestures, LED, multipoint and power. Connection runs in a fixed order: connectControlTunnel
 * starts and connects the communicator, then initDevice polls once a second until both tunnels are
 * CONNECTED and the needed GAIA plugins exist, then pulls state from the device. The EQ and
 * phantom bass methods read the current audio profile, and sometimes its EQ profile, from the
 * shared settings object to build their payloads. The companion maps device byte codes to the
 * app's enums and back.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.content.Context
import android.graphics.Color
import android.hardware.usb.UsbDevice
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfileSettings
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceUsbBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.SettingsConfig
import com.teltario.armourycrate.asusheadsetlibrary_core.device.SettingsConfig.LedSettingO701
import com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator.CommunicatorO701Dongle
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.audio.AudioHelper
import com.qualcomm.qti.gaiaclient.core.FormatType
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EarbudSide
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatusO701
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ImmersionModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.PhantomBassStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusO701
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fixes pid to 204 for the USB base class. Both tunnel states are MutableState, so writes from the
 * request listener or elsewhere are seen by Compose readers and by the polling loop in initDevice.
 */
class DeviceO701Dongle(
    address: String,
    name: String,
    deviceModel: DeviceModel = DeviceModel.O701_DONGLE,
    deviceType: DeviceType,
    formatType: FormatType = FormatType.V2_USB,
    device: UsbDevice?,
    packageName: String,
    activityName: String,
    otaModelName: String = "",
    otaBinExtension: String = "",
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf<AudioTunnelStatus>(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf<ControlTunnelStatus>(ControlTunnelStatus.DISCONNECTED),
) : DeviceUsbBase(
    address = address,
    name = name,
    deviceModel = deviceModel,
    deviceType = deviceType,
    formatType = formatType,
    packageName = packageName,
    activityName = activityName,
    otaModelName = otaModelName,
    otaBinExtension = otaBinExtension,
    pid = 204,
    device = device,
) {
    private val TAG = DeviceO701Dongle::class.simpleName.toString()
    private var context: Context? = null
    /**
     * A non-null value means an initDevice poll is running; it goes back to null when the poll
     * ends by success or by timeout.
     */
    private var initDeviceTimer: Timer? = null
    /**
     * Wall-clock start of the current poll, compared against connectTimeout on every tick.
     */
    private var initDeviceStartTime: Long = 0
    override var isRunningOta: Boolean = false
    /**
     * Built from the constructor address, so settings starts out non-null, but it is a nullable
     * var and every use below goes through a null-safe call.
     */
    override var settings: DeviceSettingsBase? = address.let { DeviceSettingsO701(it, deviceType) }

    private val communicator = CommunicatorO701Dongle()
    /**
     * Declared without a value and assigned in init, because the listener object needs the
     * constructor's address for its log lines.
     */
    private val requestListener: RequestListener<Void, Void, BluetoothStatus>

    init {
        // Each entry is the clone() of the matching SettingsConfig.AudioProfileSettingsO701 entry,
        // not the shared entry itself, so edits made through this device's map go to the clones.
        settings?.audioProfileMap = mutableMapOf(
            AudioProfile.COMMUNICATION to SettingsConfig.AudioProfileSettingsO701.COMMUNICATION.clone(),
            AudioProfile.FLAT to SettingsConfig.AudioProfileSettingsO701.FLAT.clone(),
            AudioProfile.FPS to SettingsConfig.AudioProfileSettingsO701.FPS.clone(),
            AudioProfile.GAMING to SettingsConfig.AudioProfileSettingsO701.GAMING.clone(),
            AudioProfile.MOVIE to SettingsConfig.AudioProfileSettingsO701.MOVIE.clone(),
            AudioProfile.MUSIC to SettingsConfig.AudioProfileSettingsO701.MUSIC.clone(),
            AudioProfile.RACING to SettingsConfig.AudioProfileSettingsO701.RACING.clone(),
            AudioProfile.RPG to SettingsConfig.AudioProfileSettingsO701.RPG.clone(),
            AudioProfile.CUSTOMIZE to SettingsConfig.AudioProfileSettingsO701.CUSTOMIZE.clone(),
        )
        // Passed to communicator.connect. Only onError changes state, and only for
        // HAS_ANOTHER_DEVICE; every other callback just logs.
        requestListener = object : RequestListener<Void, Void, BluetoothStatus> {
            override fun onProgress(progress: Void?) {
                Logger.log(true, TAG, "")
            }

            override fun onComplete(result: Void?) {
                Logger.log(true, TAG, "address=$address")
            }

            override fun onError(error: BluetoothStatus) {
                Logger.log(true, TAG, "address=$address status=$error")
                if (error == BluetoothStatus.HAS_ANOTHER_DEVICE) {
                    // Marks the control tunnel DISCONNECTED, so a pending initDevice poll cannot
                    // see both tunnels connected and will run until it times out.
                    controlTunnelStatus.value = ControlTunnelStatus.DISCONNECTED
                }
            }
        }
    }

    /**
     * start runs only while the communicator reports init not completed, so repeated connects skip
     * it. initialize and connect run on every call, in that order.
     */
    override fun connectControlTunnel(context: Context) {
        if (!communicator.isInitCompleted) {
            communicator.start(context, this)
        }
        communicator.initialize()
        communicator.connect(context, requestListener)
    }

    /**
     * Disconnects before releasing, the reverse of connectControlTunnel; the next connect runs
     * start again if release clears isInitCompleted.
     */
    override fun disconnectControlTunnel(context: Context) {
        communicator.disconnect(context)
        communicator.release()
    }

    /**
     * The guard makes a second call during a running poll only update the stored context. The
     * timer task keeps the context from the call that created it, and syncToDevice and
     * syncFromDevice run with that one.
     */
    override fun initDevice(context: Context) {
        this.context = context
        if (initDeviceTimer != null) {
            return
        }
        var isPluginReady: Boolean = false
        initDeviceStartTime = System.currentTimeMillis()
        // Runs at once and then every 1000 ms on the Timer's own thread, not the main thread. For
        // example, a device ready at the third tick triggers the sync about two seconds after the
        // call.
        initDeviceTimer = Timer().also {
            it.schedule(
                object : TimerTask() {
                    override fun run() {
                        // Checked before readiness on each tick. Once connectTimeout ms have
                        // passed, the task and the timer are cancelled and the field is cleared,
                        // so a later initDevice can start a fresh poll.
                        if (System.currentTimeMillis() - initDeviceStartTime > connectTimeout) {
                            Logger.log(true, TAG, "Failed to initDevice: timeout")
                            this.cancel()
                            it.cancel()
                            initDeviceTimer = null
                            return
                        }

                        isPluginReady = checkPlugin()

                        // All three must hold on the same tick; a tunnel that connects and then
                        // drops keeps the poll going.
                        if (audioTunnelStatus.value == AudioTunnelStatus.CONNECTED &&
                            controlTunnelStatus.value == ControlTunnelStatus.CONNECTED &&
                            isPluginReady
                        ) {
                            // Stops and clears the timer before syncing, so the sync requests run
                            // only once per successful poll.
                            this.cancel()
                            it.cancel()
                            initDeviceTimer = null

                            syncToDevice(context)
                            syncFromDevice(context)
                        }
                    }
                }, 0, 1000
            )
        }
    }

    // Ready only when every required GAIA plugin is available
    private fun checkPlugin(): Boolean {
        // Returns false while GaiaClientService has no manager yet, which just makes the poll try
        // again on the next tick.
        val manager = GaiaClientService.qtilManager ?: return false
        return listOf(QTILFeature.GET_INFO_V2, QTILFeature.SET_INFO_V2, QTILFeature.NOTIFICATION_V2)
            .all { feature -> manager.getPlugin(feature) != null }
    }

    private fun syncToDevice(context: Context) {
        Logger.log(true, TAG, "")
    }

    /**
     * Sends read requests one after another without waiting for replies. The multipoint history
     * callback asks for a host name for each address the communicator hands to it. The audio
     * profile read is skipped while no current profile is set.
     */
    private fun syncFromDevice(context: Context) {
        Logger.log(true, TAG, "")

        getDeviceInfo(context)
        getBatteryInfo(context)
        getA2DPInformation(context)
        getMultiPointHistory(context) { address ->
            getMultiPointHostName(context, address)
        }
        getPromptLanguage(context)
        getPowerSettings(context)
        getGestureInfo(context)
        getImmersionMode(context)
        settings?.audioProfile?.value?.let { audioProfile ->
            getAudioProfileInfo(context, audioProfile)
        }
    }

    override fun getDeviceInfo(context: Context) {
        communicator.getDeviceRequest(context)
    }

    /**
     * Charging state and battery level are separate requests, sent in this order.
     */
    override fun getBatteryInfo(context: Context) {
        communicator.getChargingRequest(context)
        communicator.getBatteryLevel(context)
    }

    override fun getA2DPInformation(context: Context) {
        communicator.getA2DPInformationRequest(context)
    }

    /**
     * The payload is one byte, the profile code from this class's companion. For example, MOVIE
     * gives 4 and CUSTOMIZE gives 8.
     */
    override fun getAudioProfileInfo(context: Context, audioProfile: AudioProfile) {
        val params: MutableList<Byte> = mutableListOf()
        params.add(DeviceO701Dongle.convertAudioProfileGuiId2Data(audioProfile).toByte())

        communicator.getAudioProfileInfo(context, params.toByteArray())
    }

    override fun setAudioProfile(context: Context, audioProfile: AudioProfile) {
        val params: MutableList<Byte> = mutableListOf()
        params.add(DeviceO701Dongle.convertAudioProfileGuiId2Data(audioProfile).toByte())

        communicator.setAudioProfile(context, params.toByteArray())
    }

    /**
     * Does nothing when no current audio profile is set. Otherwise it sends the reset and, one
     * second later on the main dispatcher, reads that same profile back so the settings pick up
     * the device's values.
     */
    override fun resetAudio(context: Context) {
        settings?.audioProfile?.value?.let { audioProfile ->
            communicator.resetAudioRequest(context, audioProfile)

            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                getAudioProfileInfo(context, audioProfile)
            }
        }

    }

    /**
     * The profile and EQ bytes come from DeviceO701's converters, not from this class's companion.
     * The payload is [profile, eq].
     */
    override fun getEQProfileInfo(context: Context, audioProfile: AudioProfile, eqProfile: EqualizerProfile) {
        val params: MutableList<Byte> = mutableListOf()
        params.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
        params.add(DeviceO701.convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())

        communicator.getEqProfileInfo(context, params.toByteArray())
    }

    /**
     * The payload holds only the EQ byte. When no current audio profile is set, the list stays
     * empty and the request is still sent with zero bytes.
     */
    override fun setEQProfile(context: Context, eqProfile: EqualizerProfile) {
        val params: MutableList<Byte> = mutableListOf()
        settings?.audioProfile?.value?.let { audioProfile ->
            params.add(DeviceO701.convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())
        }

        communicator.setEqProfile(context, params.toByteArray())
    }

    /**
     * Unlike setEQProfile, this sends nothing at all when no current audio profile is set.
     */
    override fun getEQStatus(context: Context) {
        val params: MutableList<Byte> = mutableListOf()
        settings?.audioProfile?.value?.let { audioProfile ->
            params.add(DeviceO701Dongle.convertAudioProfileGuiId2Data(audioProfile).toByte())

            communicator.getEQSwitchRequest(context, params.toByteArray())
        }
    }

    /**
     * Payload is [profile, EQ switch value]. For example, GAMING with the switch on gives [3,
     * EQStatus.ON.value].
     */
    override fun setEQSwitch(context: Context, isEnable: Boolean) {
        val params: MutableList<Byte> = mutableListOf()
        val audioProfile = settings?.audioProfile?.value
        val eqStatus = if (isEnable) EQStatus.ON else EQStatus.OFF

        audioProfile?.let { audioProfile ->
            params.add(DeviceO701Dongle.convertAudioProfileGuiId2Data(audioProfile).toByte())
            params.add(eqStatus.value.toByte())

            communicator.setEqSwitchRequest(context, params.toByteArray())
        }
    }

    /**
     * The EQ profile is looked up in audioProfileMap under the current audio profile. If either is
     * missing, nothing is added and the request still goes out empty.
     */
    override fun setEQGains(context: Context, values: FloatArray) {
        val params: MutableList<Byte> = mutableListOf()
        val audioProfile = settings?.audioProfile?.value
        val eqProfile = settings?.audioProfileMap?.let { audioProfileMap ->
            val profileSettings = audioProfileMap[settings?.audioProfile?.value]
            profileSettings?.eqProfile?.value
        }

        audioProfile?.let { audioProfile ->
            eqProfile?.let { eqProfile ->
                params.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
                params.add(DeviceO701.convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())
                // A fixed byte 10 comes before the band pairs; setEQGain puts 1 in this slot
                // before its single pair.
                params.add(10.toByte())
                // Each gain becomes a pair of band index and scaled gain. For example, values
                // [2.0, -1.0] add 0, 50, 1, -25.
                values.forEachIndexed { index, gain ->
                    params.add(index.toByte())
                    params.add(eqToByte(gain))
                }
            }
        }

        communicator.setEqGainsRequest(context, params.toByteArray())
    }

    /**
     * Builds the same header as setEQGains, then one band and gain. For example, band 3 with gain
     * 1.0 ends with 1, 3, 25. A missing audio or EQ profile sends an empty payload.
     */
    override fun setEQGain(context: Context, band: Int, gain: Float) {
        val params: MutableList<Byte> = mutableListOf()
        val audioProfile = settings?.audioProfile?.value
        val eqProfile = settings?.audioProfileMap?.let { audioProfileMap ->
            val profileSettings = audioProfileMap[settings?.audioProfile?.value]
            profileSettings?.eqProfile?.value
        }

        audioProfile?.let { audioProfile ->
            eqProfile?.let { eqProfile ->
                params.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
                params.add(DeviceO701.convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())
                params.add(1.toByte())
                params.add(band.toByte())
                params.add(eqToByte(gain))
            }
        }

        communicator.setEqGainRequest(context, params.toByteArray())
    }

    /**
     * The three reads are only queued; right after that, the local ANC mode, adaptive status and
     * level are set to OFF, OFF and MEDIUM without waiting for any reply.
     */
    override fun getANCInfo(context: Context) {
        communicator.getAncModeRequest(context)
        communicator.getAdaptiveAncRequest(context)
        communicator.getAncLevelRequest(context)
        settings?.ancMode = ANCModeStatus.OFF
        settings?.ancAdaptiveStatus = AdaptiveANCStatus.OFF
        settings?.ancLevel = ANCLevelStatus.MEDIUM
    }

    override fun getImmersionMode(context: Context) {
        communicator.getImmersionMode(context)
    }

    override fun setImmersionMode(context: Context, isEnable: Boolean) {
        val params: MutableList<Byte> = mutableListOf()
        // One-byte payload holding the ImmersionModeStatus value.
        params.add((if (isEnable) ImmersionModeStatus.ON else ImmersionModeStatus.OFF).value.toByte())

        communicator.setImmersionMode(context, params.toByteArray())
    }

    /**
     * The profile byte comes from DeviceO701's converter. With no current profile the request is
     * sent with an empty payload.
     */
    override fun getPhantomBass(context: Context) {
        val params: MutableList<Byte> = mutableListOf()
        settings?.audioProfile?.value?.let { audioProfile ->
            params.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
        }

        communicator.getPhantomBass(context, params.toByteArray())
    }

    /**
     * Payload is [profile, phantom bass value]. A missing profile leaves only an empty payload,
     * which is still sent.
     */
    override fun setPhantomBass(context: Context, isEnable: Boolean) {
        val params: MutableList<Byte> = mutableListOf()
        val audioProfile = settings?.audioProfile?.value
        val phantomBassStatus = if (isEnable) PhantomBassStatus.ON else PhantomBassStatus.OFF

        audioProfile?.let { audioProfile ->
            params.add(DeviceO701.convertAudioProfileGuiId2Data(audioProfile).toByte())
            params.add(phantomBassStatus.value.toByte())
        }

        communicator.setPhantomBass(context, params.toByteArray())
    }

    /**
     * Two separate reads, left side first, each with a one-byte payload holding the EarbudSide
     * value.
     */
    override fun getGestureInfo(context: Context) {
        communicator.getGestureInfoRequest(context, byteArrayOf(EarbudSide.LEFT.value.toByte()))
        communicator.getGestureInfoRequest(context, byteArrayOf(EarbudSide.RIGHT.value.toByte()))
    }

    /**
     * Payload is [side, 1, gesture, function]. For example, RIGHT_TAP_TWICE with NEXT gives
     * [EarbudSide.RIGHT.value, 1, GestureStatusO701.TAP_TWICE.value, 2]. Nothing is sent if either
     * converter returns null.
     */
    override fun setGestureFunction(context: Context, gesture: GestureStatus, function: GestureFunctionStatus) {
        Logger.log(true, TAG, "gesture=$gesture, function=$function")
        val params: MutableList<Byte> = mutableListOf()
        val gestureVal = convertGestureGuiId2Data(gesture)
        val functionVal = convertGestureFunctionGuiId2Data(function)

        if (gestureVal != null && functionVal != null) {
            params.add(gestureVal.first.toByte())
            params.add(1.toByte())
            params.add(gestureVal.second.toByte())
            params.add(functionVal.toByte())

            communicator.setGestureFunctionRequest(context, params.toByteArray())
        }
    }

    /**
     * The whole enum goes to the communicator, which builds its own payload.
     */
    override fun setGestureFunctionAll(context: Context, function: GestureFunctionStatus) {
        communicator.setGestureFunctionAllRequest(context, function)
    }

    /**
     * The local defaults are written before the reset request is sent. The reread one second later
     * on the main dispatcher can then replace them with what the device reports.
     */
    override fun resetGesture(context: Context) {
        settings?.gestureLeftTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        settings?.gestureLeftTapTwice = GestureFunctionStatus.PREVIOUS
        settings?.gestureLeftTap3Times = GestureFunctionStatus.VOICE_ASSISTANT
        settings?.gestureLeftTap4Times = GestureFunctionStatus.VOLUME_DOWN
        settings?.gestureRightTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        settings?.gestureRightTapTwice = GestureFunctionStatus.NEXT
        settings?.gestureRightTap3Times = GestureFunctionStatus.NONE
        settings?.gestureRightTap4Times = GestureFunctionStatus.VOLUME_UP

        communicator.resetGestureRequest(context)

        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            getGestureInfo(context)
        }
    }

    override fun getPromptLanguage(context: Context) {
        communicator.getVoicePromptLanguageRequest(context)
    }

    /**
     * An id that VPLanguageStatusO701.fromUniqueID cannot map gives null, so no request is sent.
     */
    override fun setPromptLanguage(context: Context, languageId: Int) {
        VPLanguageStatusO701.fromUniqueID(languageId)?.let { language ->
            communicator.setVoicePromptLanguageRequest(context, language)
        }
    }

    override fun getAutoVolumeControl(context: Context) {
        communicator.getAutoVolumeControlRequest(context)
    }

    override fun setAutoVolumeControl(context: Context, isEnable: Boolean) {
        communicator.setAutoVolumeControlRequest(context, isEnable)
    }

    override fun setGamingMode(context: Context, isEnable: Boolean) {
        val gamingModeStatus = if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF
        communicator.setGamingModeSwitchRequest(context, gamingModeStatus)
    }

    /**
     * The callback is handed to the communicator unchanged. syncFromDevice uses it to chain a
     * host-name request for each address it is given.
     */
    override fun getMultiPointHistory(context: Context, getHostNameCB: (ByteArray) -> Unit) {
        communicator.mpGetLinkHistoryRequest(context, getHostNameCB)
    }

    /**
     * The multipoint methods below pass the raw address bytes through unchanged.
     */
    override fun getMultiPointHostName(context: Context, address: ByteArray) {
        communicator.mpGetHostNameRequest(context, address)
    }

    override fun setMultiPointPairingStart(context: Context) {
        communicator.mpPairingRequest(context)
    }

    override fun setMultiPointPairingStop(context: Context) {
        communicator.mpCancelPairingRequest(context)
    }

    override fun setMultiPointConnect(context: Context, address: ByteArray) {
        communicator.mpConnectRequest(context, address)
    }

    override fun setMultiPointDisconnect(context: Context, address: ByteArray) {
        communicator.mpDisconnectRequest(context, address)
    }

    override fun setMultiPointDelete(context: Context, address: ByteArray) {
        communicator.mpDeleteHistoryRequest(context, address)
    }

    override fun getLedSwitch(context: Context) {
        communicator.getLedSwitchRequest(context)
    }

    /**
     * batteryHighConsumption is set from brightness alone: true exactly when ledEarbudBrightness
     * is 100, whatever isEnable is. checkBatteryHighConsumption uses a different rule.
     */
    override fun setLedSwitch(context: Context, isEnable: Boolean) {
        settings?.let { settings ->
            settings.batteryHighConsumption = settings.ledEarbudBrightness == 100
        }
        val ledSwitchStatus = if (isEnable) LedSwitchStatus.ON else LedSwitchStatus.OFF
        communicator.setLedSwitchRequest(context, ledSwitchStatus)
    }

    /**
     * Sends the current earbud effect as one byte, or LedEffectStatus.COLOR_CYCLE when settings or
     * the effect is null, so a read is always sent.
     */
    override fun getLedSettings(context: Context) {
        settings?.ledEarbudEffect?.value?.let { earbudEffect ->
            val params: MutableList<Byte> = mutableListOf()
            params.add(earbudEffect.toByte())
            communicator.getLedEffectRequest(context, params.toByteArray())
        } ?: kotlin.run {
            val params: MutableList<Byte> = mutableListOf()
            params.add(LedEffectStatus.COLOR_CYCLE.value.toByte())
            communicator.getLedEffectRequest(context, params.toByteArray())
        }
    }

    override fun setLedSettings(context: Context, effect: LedEffectStatus) {
        // Sends nothing unless both brightness and colour are set. The battery flag is updated
        // before the colour is split up.
        settings?.ledEarbudBrightness?.let { earbudBrightness ->
            checkBatteryHighConsumption()

            settings?.ledEarbudsColor?.let { earbudsColor ->
                val color = earbudsColor.toInt()
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)

                // Payload is [effect, brightness, red, green, blue], five bytes.
                val params: MutableList<Byte> = mutableListOf()
                params.add(effect.value.toByte())
                params.add(earbudBrightness.toByte())
                params.add(red.toByte())
                params.add(green.toByte())
                params.add(blue.toByte())
                communicator.setLedEffectRequest(context, params.toByteArray())
            }
        }
    }

    override fun resetLedSetting(context: Context) {
        settings?.batteryHighConsumption = LedSettingO701.defaultBatteryHighConsumption
        settings?.ledEarbudStatus = LedSettingO701.defaultLedEarbudStatus
        settings?.ledEarbudEffect = LedSettingO701.defaultLedEarbudEffect
        settings?.ledEarbudBrightness = LedSettingO701.defaultLedEarbudBrightness
        settings?.ledEarbudsColor = LedSettingO701.defaultLedEarbudsColor

        settings?.ledIsStandardColor = LedSettingO701.defaultLedIsStandardColor
        settings?.ledStandardColorId = LedSettingO701.defaultLedStandardColorId
        settings?.ledCustomColorId = LedSettingO701.defaultLedCustomColorId

        // Copies default colours slot by slot over STANDARD_COLOR_SIZE and CUSTOM_COLOR_SIZE, so
        // both the target lists and the default lists must have at least that many entries; if
        // settings or a list is null, nothing is copied.
        repeat(LedSettingO701.STANDARD_COLOR_SIZE) { index ->
            settings?.ledStandardColorList?.set(index, LedSettingO701.defaultLedStandardColorList[index])
        }
        repeat(LedSettingO701.CUSTOM_COLOR_SIZE) { index ->
            settings?.ledCustomColorList?.set(index, LedSettingO701.defaultLedCustomColorList[index])
        }

        // The device reset is sent after the local defaults are in place, and the first save
        // stores those defaults.
        communicator.resetLightingRequest(context)

        settings?.saveLedSettings(context)

        // LED effect and switch state are reread one second later on the main dispatcher. The
        // following save runs right away, not after this reread, because launch returns at once.
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            getLedSettings(context)
            getLedSwitch(context)
        }

        settings?.saveLedSettings(context)
    }

    /**
     * Changes the flag only when brightness is exactly 100, and then follows ledEarbudStatus, so a
     * null status counts as false. At any other brightness the old flag is kept.
     */
    override fun checkBatteryHighConsumption() {
        settings?.let { settings ->
            if (settings.ledEarbudBrightness == 100) {
                settings.batteryHighConsumption = settings.ledEarbudStatus == true
            }
        }
    }

    override fun getPowerSettings(context: Context) {
        communicator.getPowerInfoRequest(context)
    }

    override fun setPowerSettings(context: Context, idleTime: Int, lowPowerHintThreshold: Int, lowPowerPromptSwitch: Boolean) {
        communicator.setPowerSavingRequest(context, idleTime, lowPowerHintThreshold, lowPowerPromptSwitch)
    }

    override fun getConnectionInfo(context: Context) {
        communicator.getConnectionRequest(context)
    }

    /**
     * Works on the AudioProfileSettings it is given and this device's model; the communicator is
     * not used.
     */
    override fun setBassBoostInfo(audioProfileSettings: AudioProfileSettings) {
        AudioHelper.setAudioProfile(deviceModel, audioProfileSettings)
    }

    // Scales a gain value to the device's byte representation
    private fun eqToByte(gain: Float): Byte {
        // Multiplies by 25. For example, 2.0 gives 50 and -1.5 gives -37.5, which toInt truncates
        // to -37. The scaled value fits a byte only between -128 and 127, that is gains from about
        // -5.12 to 5.08; beyond that toByte keeps only the low 8 bits.
        val gainPercentage = gain * 100 / 4
        return gainPercentage.toInt().toByte()
    }

    companion object {
        /**
         * Reads a side plus a tap count code from 0 to 3. For example, RIGHT with 2 gives
         * RIGHT_TAP_3_TIMES. A null or other side, or any other code, gives null.
         */
        fun convertGestureData2GuiId(earbudSide: EarbudSide?, gestureId: Byte): GestureStatus? {
            val gestureIdInt = gestureId.toInt()

            return when (earbudSide) {
                EarbudSide.LEFT -> {
                    when (gestureIdInt) {
                        0 -> GestureStatus.LEFT_TAP_ONCE
                        1 -> GestureStatus.LEFT_TAP_TWICE
                        2 -> GestureStatus.LEFT_TAP_3_TIMES
                        3 -> GestureStatus.LEFT_TAP_4_TIMES
                        else -> null
                    }
                }
                EarbudSide.RIGHT -> {
                    when (gestureIdInt) {
                        0 -> GestureStatus.RIGHT_TAP_ONCE
                        1 -> GestureStatus.RIGHT_TAP_TWICE
                        2 -> GestureStatus.RIGHT_TAP_3_TIMES
                        3 -> GestureStatus.RIGHT_TAP_4_TIMES
                        else -> null
                    }
                }

                else -> {
                    null
                }
            }
        }

        /**
         * Covers all eight GestureStatus values, so the null in the return type never happens
         * here. The pair is read as (first = side, second = tap code) by setGestureFunction.
         */
        fun convertGestureGuiId2Data(gestureStatus: GestureStatus): Pair<Int, Int>? {
            return when (gestureStatus) {
                GestureStatus.LEFT_TAP_ONCE -> Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_ONCE.value)
                GestureStatus.LEFT_TAP_TWICE -> Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_TWICE.value)
                GestureStatus.LEFT_TAP_3_TIMES -> Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_3_TIMES.value)
                GestureStatus.LEFT_TAP_4_TIMES -> Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_4_TIMES.value)
                GestureStatus.RIGHT_TAP_ONCE -> Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_ONCE.value)
                GestureStatus.RIGHT_TAP_TWICE -> Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_TWICE.value)
                GestureStatus.RIGHT_TAP_3_TIMES -> Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_3_TIMES.value)
                GestureStatus.RIGHT_TAP_4_TIMES -> Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_4_TIMES.value)
            }
        }

        /**
         * Inverse of convertGestureFunctionGuiId2Data for codes 0 to 6; the byte is sign-extended,
         * so any negative byte also gives null.
         */
        fun convertGestureFunctionData2GuiId(gestureFunctionId: Byte): GestureFunctionStatus? {
            val gestureFunctionIdInt = gestureFunctionId.toInt()

            return when (gestureFunctionIdInt) {
                0 -> GestureFunctionStatus.NONE
                1 -> GestureFunctionStatus.PLAY_PAUSE_MUSIC
                2 -> GestureFunctionStatus.NEXT
                3 -> GestureFunctionStatus.PREVIOUS
                4 -> GestureFunctionStatus.VOLUME_UP
                5 -> GestureFunctionStatus.VOLUME_DOWN
                6 -> GestureFunctionStatus.VOICE_ASSISTANT
                else -> null
            }
        }

        /**
         * Values outside these seven give null, which makes setGestureFunction send nothing.
         */
        fun convertGestureFunctionGuiId2Data(gestureFunctionStatus: GestureFunctionStatus): Int? {
            return when (gestureFunctionStatus) {
                GestureFunctionStatus.NONE -> 0
                GestureFunctionStatus.PLAY_PAUSE_MUSIC -> 1
                GestureFunctionStatus.NEXT -> 2
                GestureFunctionStatus.PREVIOUS -> 3
                GestureFunctionStatus.VOLUME_UP -> 4
                GestureFunctionStatus.VOLUME_DOWN -> 5
                GestureFunctionStatus.VOICE_ASSISTANT -> 6
                else -> null
            }
        }

        /**
         * Inverse of convertAudioProfileGuiId2Data for codes 0 to 8; any other byte gives null.
         */
        fun convertAudioProfileData2GuId(audioProfileId: Byte): AudioProfile? {
            val audioProfileIdInt = audioProfileId.toInt()
            return when (audioProfileIdInt) {
                0 -> AudioProfile.COMMUNICATION
                1 -> AudioProfile.FLAT
                2 -> AudioProfile.FPS
                3 -> AudioProfile.GAMING
                4 -> AudioProfile.MOVIE
                5 -> AudioProfile.MUSIC
                6 -> AudioProfile.RACING
                7 -> AudioProfile.RPG
                8 -> AudioProfile.CUSTOMIZE
                else -> null
            }
        }

        /**
         * Exhaustive over AudioProfile, so every profile has a code and no else branch is needed.
         */
        fun convertAudioProfileGuiId2Data(audioProfile: AudioProfile): Int {
            return when (audioProfile) {
                AudioProfile.COMMUNICATION -> 0
                AudioProfile.FLAT -> 1
                AudioProfile.FPS -> 2
                AudioProfile.GAMING -> 3
                AudioProfile.MOVIE -> 4
                AudioProfile.MUSIC -> 5
                AudioProfile.RACING -> 6
                AudioProfile.RPG -> 7
                AudioProfile.CUSTOMIZE -> 8
            }
        }

        /**
         * 8, 9 and 10 all decode to CUSTOMIZE, so which custom slot was used is not kept. Every
         * other value, 16 included, gives null.
         */
        fun convertEqProfileData2GuiId(eqProfileId: Byte): EqualizerProfile? {
            val eqProfileIdInt = eqProfileId.toInt()
            return when (eqProfileIdInt) {
                0 -> EqualizerProfile.CLASSIC
                1 -> EqualizerProfile.DEFAULT
                2 -> EqualizerProfile.HIP_POP
                3 -> EqualizerProfile.JAZZ
                4 -> EqualizerProfile.METAL
                5 -> EqualizerProfile.ROCK
                6 -> EqualizerProfile.TECHNO
                7 -> EqualizerProfile.VOCAL
                8, 9, 10 -> EqualizerProfile.CUSTOMIZE
                else -> null
            }
        }

        fun convertEqProfileGuiId2Data(
            audioProfile: AudioProfile,
            eqProfile: EqualizerProfile,
        ): Int {
            return when (eqProfile) {
                EqualizerProfile.CLASSIC -> 0
                EqualizerProfile.DEFAULT -> 1
                EqualizerProfile.HIP_POP -> 2
                EqualizerProfile.JAZZ -> 3
                EqualizerProfile.METAL -> 4
                EqualizerProfile.ROCK -> 5
                EqualizerProfile.TECHNO -> 6
                EqualizerProfile.VOCAL -> 7
                // The custom EQ slot depends on the audio profile: FPS uses 9, RACING uses 16, and
                // every other profile uses 8. DeviceO701.convertEqProfileData2GuiId folds 8, 9, 10
                // and 16 back into CUSTOMIZE.
                EqualizerProfile.CUSTOMIZE -> {
                    when (audioProfile) {
                        AudioProfile.FPS -> 9
                        AudioProfile.RACING -> 16
                        else -> 8
                    }
                }
            }
        }

        /**
         * The and 0xff reads the byte as unsigned, so 0xFF becomes 255 and maps to NONE instead of
         * -1.
         */
        fun converterChargingStatusData2GuiId(chargingStatusId: Byte): ChargingStatus? {
            val chargingStatusIdInt = chargingStatusId.toInt() and 0xff
            return when (chargingStatusIdInt) {
                0 -> ChargingStatus.NOT_CHARGED
                1 -> ChargingStatus.LEFT_CHARGED
                2 -> ChargingStatus.RIGHT_CHARGED
                3 -> ChargingStatus.ALL_CHARGED
                255 -> ChargingStatus.NONE
                else -> null
            }
        }

        /**
         * Exact inverse of the decoder above, with NONE sent as 255.
         */
        fun converterChargingStatusGuiId2Data(chargingStatus: ChargingStatus): Int {
            return when (chargingStatus) {
                ChargingStatus.NOT_CHARGED -> 0
                ChargingStatus.LEFT_CHARGED -> 1
                ChargingStatus.RIGHT_CHARGED -> 2
                ChargingStatus.ALL_CHARGED -> 3
                ChargingStatus.NONE -> 255
            }
        }

        /**
         * Also unsigned, for the same reason as the charging status decoder: 0xFF must reach the
         * 255 branch.
         */
        fun converterChargingCaseStatusData2GuiId(chargingCaseStatusId: Byte): ChargingCaseStatus? {
            val chargingStatusIdInt = chargingCaseStatusId.toInt() and 0xff
            return when (chargingStatusIdInt) {
                0 -> ChargingCaseStatus.NOT_CHARGED
                1 -> ChargingCaseStatus.CHARGED
                255 -> ChargingCaseStatus.NONE
                else -> null
            }
        }

        /**
         * Returns Long rather than Int; the codes 0, 1 and 255 are the same as the ones the
         * decoder above reads.
         */
        fun converterChargingCaseStatusGuiId2Data(chargingCaseStatus: ChargingCaseStatus): Long {
            return when (chargingCaseStatus) {
                ChargingCaseStatus.NOT_CHARGED -> 0
                ChargingCaseStatus.CHARGED -> 1
                ChargingCaseStatus.NONE -> 255
            }
        }
    }
}
