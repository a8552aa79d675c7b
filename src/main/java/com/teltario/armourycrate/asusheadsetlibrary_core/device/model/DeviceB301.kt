/*
 * Drives one headset model over a control tunnel. It turns stored settings and caller actions into
 * requests sent through a single communicator, and applies bass boost locally through AudioHelper.
 * connectControlTunnel must run first: it starts and connects the communicator. initDevice then
 * polls once a second until both tunnel statuses are CONNECTED and the required GAIA plugins
 * exist. Once they are, it pushes the stored settings to the device and afterwards issues the read
 * requests. Firmware update runs through OtaB301, and the state and progress overrides write into
 * inherited OTA fields. A private timer can also cycle through a fixed list of demo requests.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfileSettings
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.SettingsConfig
import com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator.CommunicatorB301
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.b301.OtaB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.audio.AudioHelper
import com.qualcomm.qti.gaiaclient.core.FormatType
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedSwitchStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import java.util.Timer
import java.util.TimerTask

/**
 * Both tunnel statuses are Compose MutableState values. initDevice, the demo timer and
 * requestListener all read or write the same observable state, and that state is also visible to
 * whoever passed it in.
 */
class DeviceB301(
    address: String,
    name: String,
    deviceModel: DeviceModel = DeviceModel.B301,
    deviceType: DeviceType,
    formatType: FormatType = FormatType.V1_BLUETOOTH,
    packageName: String,
    activityName: String,
    device: BluetoothDevice?,
    otaModelName: String = "ASUS_TX_GAMING_TWS",
    otaBinExtension: String = "fot",
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED),
) : DeviceBluetoothBase(
    address,
    name,
    deviceModel,
    deviceType,
    formatType,
    packageName,
    activityName,
    otaModelName,
    otaBinExtension,
    device
) {
    /**
     * Log tag used by every Logger call in this class.
     */
    private val TAG = DeviceB301::class.simpleName.toString()

    /**
     * Declared false here, and nothing in this class changes it.
     */
    override var isRunningOta: Boolean = false

    /**
     * Nullable, so every use goes through ?. and a null settings turns each sync, reset and save
     * step into a no-op.
     */
    override var settings: DeviceSettingsBase? =
        DeviceSettingsB301(address, deviceType = deviceType)

    /**
     * The one request channel for this device. It must be started before connect is called (see
     * connectControlTunnel).
     */
    private val communicator = CommunicatorB301()

    /**
     * Runs after the property initializers above, so settings already exists. The assignment
     * replaces any audioProfileMap the settings object set up with six entries, each built by
     * clone() from its SettingsConfig preset.
     */
    init {
        // init audio setup
        this.settings?.audioProfileMap = mutableMapOf(
            Pair(
                AudioProfile.FLAT,
                SettingsConfig.AudioProfileSettingsB301.FLAT.clone()
            ),
            Pair(
                AudioProfile.FPS,
                SettingsConfig.AudioProfileSettingsB301.FPS.clone()
            ),
            Pair(
                AudioProfile.MOVIE,
                SettingsConfig.AudioProfileSettingsB301.MOVIE.clone()
            ),
            Pair(
                AudioProfile.RACING,
                SettingsConfig.AudioProfileSettingsB301.RACING.clone()
            ),
            Pair(
                AudioProfile.RPG,
                SettingsConfig.AudioProfileSettingsB301.RPG.clone()
            ),
            Pair(
                AudioProfile.CUSTOMIZE,
                SettingsConfig.AudioProfileSettingsB301.CUSTOMIZE.clone()
            )
        )
    }

    override fun connectControlTunnel(context: Context) {
        // start runs only while isInitCompleted is false; later calls skip it and only reconnect.
        if (!communicator.isInitCompleted)
            communicator.start(context, this)
        // Connection results go to requestListener, whose onError can mark the control tunnel
        // DISCONNECTED.
        communicator.connect(context, requestListener)
    }

    override fun disconnectControlTunnel(context: Context) {
        // Only asks the communicator to disconnect; controlTunnelStatus is not changed here.
        communicator.disconnect(context)
    }

    override fun initDevice(context: Context) {
        // Poll once a second until both tunnels and the required plugins are ready, or time out.
        if (initDeviceTimer == null) {
            // Captured and reassigned by the timer task on every tick; only the latest tick's
            // value is read.
            var isPluginReady = false
            // Start point for the timeout check below, which compares it with connectTimeout from
            // the base class in milliseconds.
            initDeviceStartTime = System.currentTimeMillis()

            val timer = Timer()
            // Delay 0 and period 1000 ms, so the first check runs at once and the rest run on the
            // Timer's thread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // With a connectTimeout of 10000, for example, the tick near 11 s exits here,
                    // so neither sync ever runs for that attempt.
                    if (System.currentTimeMillis() - initDeviceStartTime > connectTimeout) {
                        Logger.log(true, TAG, "Failed to initDevice: timeout")
                        this.cancel()
                        timer.cancel()
                        // Clearing the field lets a later initDevice call start a new poll; the
                        // guard above blocks new polls while this one is set.
                        initDeviceTimer = null
                        return
                    }

                    // Re-evaluated on every tick, so a plugin that registers after the tunnels
                    // connect is picked up on the next tick.
                    isPluginReady = checkPlugin()
                    // All three conditions must hold in the same tick.
                    if (audioTunnelStatus.value == AudioTunnelStatus.CONNECTED && controlTunnelStatus.value == ControlTunnelStatus.CONNECTED && isPluginReady) {
                        this.cancel()
                        timer.cancel()
                        initDeviceTimer = null
                        // Stored settings are written to the device first, then the read requests
                        // are issued. This runs on the timer thread, not the caller's.
                        syncToDevice(context)
                        syncFromDevice(context)
                    }
                }
            }, 0, 1000)
            // Stored only after scheduling; the null check at the top uses it to stop a second
            // poll from starting.
            initDeviceTimer = timer
        }
    }

    private fun checkPlugin(): Boolean {
        // A null manager counts as not ready, and initDevice keeps polling.
        val qtilManager = GaiaClientService.qtilManager
        if (qtilManager != null) {
            // Each of these five features needs a plugin: the first missing one returns false, and
            // only when all five are found does it return true.
            for (featureID in listOf(
                QTILFeature.GET_INFO_V1,
                QTILFeature.SET_INFO_V1,
                QTILFeature.SET_FLASH_V1,
                QTILFeature.MULTI_POINT_V1,
                QTILFeature.SAVE_DEVICE_V1
            )) {
                if (qtilManager.getPlugin(featureID) == null)
                    return false
            }
            return true
        }
        return false
    }

    private fun syncToDevice(context: Context) {
        // The empty message only marks entry in the log.
        Logger.log(true, TAG, "")

        // The active entry is the map value for the current audioProfile. The EQ switch goes
        // first, then the gains of the selected EQ profile; if either lookup is null, that part is
        // skipped.
        this.settings?.audioProfileMap?.get(this.settings?.audioProfile?.value)?.let { setting ->
            setting.isEqualizer.value?.let { setEQSwitch(context, it) }
            setting.eqProfileMap[setting.eqProfile.value]?.let { profile ->
                setEQGains(context, profile.clone())
            }
        }

        (this.settings as? DeviceSettingsB301)?.voicePromptLanguage?.let { promptLanguage ->
            setPromptLanguage(context, promptLanguage)
        }

        // One request per gesture slot, including the hold-5-sec slots. Any null slot is skipped
        // and no request is sent for it. The voice prompt language above is sent only when
        // settings is a DeviceSettingsB301 with a non-null language.
        this.settings?.gestureLeftTapOnce?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_ONCE, it) }
        this.settings?.gestureLeftTapTwice?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, it) }
        this.settings?.gestureLeftTap3Times?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_3_TIMES, it) }
        this.settings?.gestureLeftHold1Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_1_SEC, it) }
        this.settings?.gestureLeftHold2Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_2_SEC, it) }
        this.settings?.gestureLeftHold5Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_5_SEC, it) }
        this.settings?.gestureRightTapOnce?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_ONCE, it) }
        this.settings?.gestureRightTapTwice?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_TWICE, it) }
        this.settings?.gestureRightTap3Times?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_3_TIMES, it) }
        this.settings?.gestureRightHold1Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_1_SEC, it) }
        this.settings?.gestureRightHold2Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_2_SEC, it) }
        this.settings?.gestureRightHold5Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_5_SEC, it) }

        // The switch goes before the effect. Both setters recompute batteryHighConsumption, and
        // setLedSettings picks the brightness from the stored effect.
        this.settings?.ledEarbudStatus?.let { setLedSwitch(context, it) }
        this.settings?.ledEarbudEffect?.let { setLedSettings(context, it) }

        val idleTime = this.settings?.batteryIdleTime
        val promptThreshold = this.settings?.batteryLowPowerValue
        val promptSwitch = this.settings?.batteryLowPowerSwitch
        // The power request needs all three values; if any one is null, the whole request is
        // skipped.
        if (idleTime != null && promptThreshold != null && promptSwitch != null) {
            setPowerSettings(context, idleTime, promptThreshold, promptSwitch)
        }

        // Bass boost is applied last through AudioHelper for this model, not sent as a
        // communicator request.
        this.settings?.audioProfileMap?.get(this.settings?.audioProfile?.value)?.let { setting ->
            setBassBoostInfo(setting)
        }
    }

    private fun syncFromDevice(context: Context) {
        Logger.log(true, TAG, "")

        // Each call only queues a request and returns Unit; no reply is read in this method.
        getDeviceInfo(context)
        getBatteryInfo(context)
        getA2DPInformation(context)
        getGamingMode(context)
        // mpGetLinkHistoryRequest hands each address to the callback, which then asks for that
        // host's name.
        getMultiPointHistory(context) {
            getMultiPointHostName(context, it)
        }
        getLedSettings(context)
        getLedSwitch(context)
    }

    override fun getDeviceInfo(context: Context) {
        communicator.getDeviceRequest(context)
    }

    override fun getBatteryInfo(context: Context) {
        // Battery info takes two requests; getPowerSettings sends the same power info request on
        // its own.
        communicator.getChargingRequest(context)
        communicator.getPowerInfoRequest(context)
    }

    override fun getA2DPInformation(context: Context) {
        communicator.getA2DPInformationRequest(context)
    }

    override fun setAudioProfile(context: Context, audioProfile: AudioProfile) {
        // Looks up the given profile, not settings.audioProfile, and does not write it into
        // settings. Gains go before the switch here, the reverse of syncToDevice. If the entry is
        // missing, nothing is sent or saved.
        this.settings?.audioProfileMap?.get(audioProfile)?.let { setting ->
            setting.eqProfileMap[setting.eqProfile.value]?.let { profile ->
                setEQGains(context, profile.clone())
            }
            setting.isEqualizer.value?.let { setEQSwitch(context, it) }
            setBassBoostInfo(setting)
            // setEQSwitch also saves, so when isEqualizer is non-null saveSettings runs twice.
            this.settings?.saveSettings(context)
        }
    }

    override fun resetAudio(context: Context) {
        // Set to FLAT before resetAudio() and the lookup below, so the FLAT entry is the one sent.
        this.settings?.audioProfile?.value = AudioProfile.FLAT
        this.settings?.resetAudio()
        this.settings?.audioProfileMap?.get(this.settings?.audioProfile?.value)?.let { setting ->
            setting.eqProfileMap[setting.eqProfile.value]?.let { profile ->
                setEQGains(context, profile.clone())
            }
            setting.isEqualizer.value?.let { setEQSwitch(context, it) }
            setBassBoostInfo(setting)
            this.settings?.saveSettings(context)
        }
    }

    /**
     * The eqProfile argument is not read. The gains sent are those of the profile already stored
     * in the active setting's eqProfile, so a new choice has to be stored there before calling.
     */
    override fun setEQProfile(context: Context, eqProfile: EqualizerProfile) {
        val setting =
            this.settings?.audioProfileMap?.get(this.settings?.audioProfile?.value)
        if (setting != null) {
            setting.eqProfileMap[setting.eqProfile.value]?.let { profile ->
                setEQGains(context, profile.clone())
            }
            this.settings?.saveSettings(context)
        }
    }

    override fun getEQStatus(context: Context) {
        communicator.getEQRequest(context)
    }

    override fun setEQSwitch(context: Context, isEnable: Boolean) {
        // Saves before sending, and does not write isEnable into settings itself.
        this.settings?.saveSettings(context)
        communicator.setEqSwitchRequest(context, if (isEnable) EQStatus.ON else EQStatus.OFF)
    }

    override fun setEQGains(context: Context, values: FloatArray) {
        // One byte per input value, in order, so 9 values give 9 bytes and 10 give 10; the length
        // is not checked here.
        val gains = mutableListOf<Byte>()
        for (i in values) {
            gains.add(eqToByte(i))
        }
        communicator.setEqGainsRequest(context, gains.toByteArray())
    }

    override fun setEQGain(context: Context, band: Int, gain: Float) {
        // Neither band nor gain is range-checked before sending.
        communicator.setEqGainRequest(context, band, eqToByte(gain))
    }

    override fun getGestureInfo(context: Context) {
        communicator.getGestureInfoRequest(context)
    }

    override fun setGestureFunction(
        context: Context,
        gesture: GestureStatus,
        function: GestureFunctionStatus
    ) {
        communicator.setGestureFunctionRequest(context, gesture, function)
    }

    override fun setGestureFunctionAll(context: Context, function: GestureFunctionStatus) {
        communicator.setGestureFunctionAllRequest(context, function)
    }

    /**
     * Resets ten of the twelve gesture slots: the hold-5-sec slots keep their values and are not
     * re-sent. Unlike resetLedSetting, this method saves nothing.
     */
    override fun resetGesture(context: Context) {
        this.settings?.gestureLeftTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        this.settings?.gestureLeftTapTwice = GestureFunctionStatus.NEXT
        this.settings?.gestureLeftTap3Times = GestureFunctionStatus.PREVIOUS
        this.settings?.gestureLeftHold1Sec = GestureFunctionStatus.GAMING_MODE_ON_OFF
        this.settings?.gestureLeftHold2Sec = GestureFunctionStatus.NONE
        this.settings?.gestureRightTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        this.settings?.gestureRightTapTwice = GestureFunctionStatus.NEXT
        this.settings?.gestureRightTap3Times = GestureFunctionStatus.PREVIOUS
        this.settings?.gestureRightHold1Sec = GestureFunctionStatus.GAMING_MODE_ON_OFF
        this.settings?.gestureRightHold2Sec = GestureFunctionStatus.NONE

        // Sends the ten reset slots one request each; they are skipped only if settings is null.
        this.settings?.gestureLeftTapOnce?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_ONCE, it) }
        this.settings?.gestureLeftTapTwice?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, it) }
        this.settings?.gestureLeftTap3Times?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_3_TIMES, it) }
        this.settings?.gestureLeftHold1Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_1_SEC, it) }
        this.settings?.gestureLeftHold2Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_2_SEC, it) }
        this.settings?.gestureRightTapOnce?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_ONCE, it) }
        this.settings?.gestureRightTapTwice?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_TWICE, it) }
        this.settings?.gestureRightTap3Times?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_3_TIMES, it) }
        this.settings?.gestureRightHold1Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_1_SEC, it) }
        this.settings?.gestureRightHold2Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_2_SEC, it) }
    }

    override fun getPromptLanguage(context: Context) {
        communicator.getVoicePromptLanguageRequest(context)
    }

    override fun setPromptLanguage(context: Context, languageId: Int) {
        // An id that fromUniqueID cannot map gives null, and nothing is sent, with no error.
        VPLanguageStatusB301.fromUniqueID(languageId)?.let {
            communicator.setVoicePromptLanguageRequest(context, it)
        }
    }

    override fun getGamingMode(context: Context) {
        communicator.getGamingModeRequest(context)
    }

    override fun setGamingMode(context: Context, isEnable: Boolean) {
        communicator.setGamingModeSwitchRequest(context, if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF)
    }

    override fun getMultiPointHistory(context: Context, getHostNameCB: ((address: ByteArray) -> Unit)?) {
        // The callback may be null and is passed through unchanged.
        communicator.mpGetLinkHistoryRequest(context, getHostNameCB)
    }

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

    override fun setLedSwitch(context: Context, isEnable: Boolean) {
        // Recomputes the high-consumption flag from the stored ledEarbudStatus, not from isEnable.
        // The flag reflects the new switch state only if the caller stored it first.
        checkBatteryHighConsumption()
        communicator.setLedSwitchRequest(context, if (isEnable) LedSwitchStatus.ON else LedSwitchStatus.OFF)
    }

    override fun getLedSettings(context: Context) {
        communicator.getLedEffectRequest(context)
    }

    override fun setLedSettings(context: Context, effect: LedEffectStatus) {
        var brightness: Int? = null
        // Brightness follows the stored effect, not the effect argument. For example, with
        // BREATHING stored at brightness 70 and STATIC passed in, STATIC is sent with 70.
        when (this.settings?.ledEarbudEffect) {
            LedEffectStatus.STATIC -> {
                brightness = this.settings?.ledEarbudStaticBrightness
            }

            LedEffectStatus.BREATHING -> {
                brightness = this.settings?.ledEarbudBreathingBrightness
            }

            LedEffectStatus.COLOR_CYCLE -> {
                brightness = this.settings?.ledEarbudColorCycleBrightness
            }

            LedEffectStatus.STROBING -> {
                brightness = this.settings?.ledEarbudStrobingBrightness
            }

            else -> {}
        }

        checkBatteryHighConsumption()
        // If the stored effect is not one of the four listed, or its brightness is null, no
        // request is sent; the flag above has already been recomputed.
        brightness?.let { communicator.setLedEffectRequest(context, effect, it) }
    }

    override fun resetLedSetting(context: Context) {
        // Cleared first. setLedSwitch below recomputes it from the values set here, and at
        // brightness 50 it stays false.
        this.settings?.batteryHighConsumption = false
        this.settings?.ledEarbudStatus = true
        // Static, breathing and strobing brightness are reset to 50; color-cycle brightness keeps
        // its value.
        this.settings?.ledEarbudEffect = LedEffectStatus.STATIC
        // Earbud Mode: STATIC
        this.settings?.ledEarbudStaticBrightness = 50
        // Earbud Mode: BREATHING
        this.settings?.ledEarbudBreathingBrightness = 50
        // Earbud Mode: STROBING
        this.settings?.ledEarbudStrobingBrightness = 50

        val ledEarbudStatus = this.settings?.ledEarbudStatus
        val ledEffectStatus = this.settings?.ledEarbudEffect
        // Non-null after the assignments above unless settings itself is null.
        if (ledEarbudStatus != null && ledEffectStatus != null) {
            setLedSwitch(context, ledEarbudStatus)
            setLedSettings(context, ledEffectStatus)
        }

        // LED values are saved with saveLedSettings, separate from saveSettings.
        this.settings?.saveLedSettings(context)
    }

    /**
     * The flag becomes true only when the LEDs are on and the brightness of the current effect is
     * exactly 100, so 99 or a switched-off LED gives false. For an unlisted or null effect, the
     * method returns and leaves the flag unchanged.
     */
    override fun checkBatteryHighConsumption() {
        var isEnableHighConsumption = false
        val settings = this.settings
        if (settings == null)
            return

        when (settings.ledEarbudEffect) {
            LedEffectStatus.STATIC -> {
                val inEarBrightness = settings.ledEarbudStaticBrightness
                // Comparing with == true treats a null status the same as off.
                if (inEarBrightness == 100 && settings.ledEarbudStatus == true)
                    isEnableHighConsumption = true
            }

            LedEffectStatus.BREATHING -> {
                val inEarBrightness = settings.ledEarbudBreathingBrightness
                if (inEarBrightness == 100 && settings.ledEarbudStatus == true)
                    isEnableHighConsumption = true
            }

            LedEffectStatus.COLOR_CYCLE -> {
                val inEarBrightness = settings.ledEarbudColorCycleBrightness
                if (inEarBrightness == 100 && settings.ledEarbudStatus == true)
                    isEnableHighConsumption = true
            }

            LedEffectStatus.STROBING -> {
                val inEarBrightness = settings.ledEarbudStrobingBrightness
                if (inEarBrightness == 100 && settings.ledEarbudStatus == true)
                    isEnableHighConsumption = true
            }

            else -> return
        }
        settings.batteryHighConsumption = isEnableHighConsumption
    }

    override fun getPowerSettings(context: Context) {
        communicator.getPowerInfoRequest(context)
    }

    override fun setPowerSettings(context: Context, idleTime: Int, lowPowerHintThreshold: Int, lowPowerPromptSwitch: Boolean) {
        // Forwarded as given; the demo uses (1, 10, false) and (3, 30, true).
        communicator.setPowerSavingRequest(context, idleTime, lowPowerHintThreshold, lowPowerPromptSwitch)
    }

    override fun getConnectionInfo(context: Context) {
        communicator.getConnectionRequest(context)
    }

    override fun setBassBoostInfo(audioProfileSettings: AudioProfileSettings) {
        // Local to the app; no request goes to the headset here.
        AudioHelper.setAudioProfile(deviceModel, audioProfileSettings)
    }

    override fun otaStart(filePath: String, context: Context) {
        // The base class runs first. With a null device, no OtaB301 is created and nothing more
        // happens.
        super.otaStart(filePath, context)

        val otaB301 = this.device?.let { OtaB301(it, this) }
        otaB301?.otaExecute(context, filePath)
    }

    /**
     * Empty body, so otaTimeout in this class only records the error code.
     */
    override fun otaStop() {
    }

    override fun otaTimeout() {
        // The error code is kept as a string.
        otaErrCode = T_RET.ERR_OTA_UPGRADE_TIMEOUT.code.toString()
        otaStop()
    }

    override fun onMessageChanged(msg: String) {
    }

    override fun onStateChanged(state: OtaState, value: Int?) {
        Logger.log(true, TAG, "state=$state, value=$value")
        // Overwritten on every callback, so it holds the latest state.
        otaState = state
        if (state == OtaState.FAIL)
            // With value 3 this gives the code followed by ":3"; a null value gives ":null".
            otaErrCode = T_RET.ERR_OTA_UPGRADE_FAILED.code.toString() + ":" + value
        if (state == OtaState.CONNECT_FAILED)
            // Any other state leaves otaErrCode unchanged.
            otaErrCode = T_RET.ERR_OTA_CONNECT_TIMEOUT.code.toString()
    }

    override fun onProgressChanged(progress: Int) {
        // Stored as given, with no range check.
        otaProgress = progress
    }

    private fun eqToByte(value: Float): Byte {
        // Scales by 25 and truncates toward zero: 0.5 becomes 12, 0.8 becomes 20, 1.0 becomes 25,
        // 0.2 becomes 5 and -0.5 becomes -12. Results above 127 wrap when narrowed to Byte, so 5.2
        // gives 130 and then -126.
        return (value * 100 / 4).toInt().toByte()
    }

    /*-----------------------------------------------
     * callback
     *-----------------------------------------------*/
    private val requestListener = object : RequestListener<Void?, Void?, BluetoothStatus> {
        // Progress and completion are only logged.
        override fun onProgress(result: Void?) {
            Logger.log(true, TAG, "")
        }

        override fun onComplete(result: Void?) {
            Logger.log(true, TAG, "address=${address}")
        }

        override fun onError(error: BluetoothStatus) {
            Logger.log(true, TAG, "address=${address} status=${error}")

            // Only HAS_ANOTHER_DEVICE changes the tunnel status; every other error is only logged.
            if (error == BluetoothStatus.HAS_ANOTHER_DEVICE)
                controlTunnelStatus.value = ControlTunnelStatus.DISCONNECTED
        }
    }

    /*-----------------------------------------------
     * function for demo
     *-----------------------------------------------*/
    private var timer: Timer? = null
    private var demoFirstRound: Boolean = true
    /**
     * Incremented without limit and read modulo the list size, so the actions repeat in order.
     */
    private var demoIndex: Int = 0
    /**
     * Run one per demo tick, in list order. The final action sets demoFirstRound to false. The
     * multipoint connect action keeps the last entry of settings.multiPointDevices in
     * demoMultiPointDeviceAddress, so the later disconnect targets the same address; with no
     * entries, both actions do nothing.
     */
    private var demoActions = listOf<(context: Context) -> Unit>(
        { context -> getDeviceInfo(context) },
        { context -> getA2DPInformation(context) },
        { context -> getGestureInfo(context) },
        { context -> setGestureFunctionAll(context, GestureFunctionStatus.NONE) },
        { context -> getGestureInfo(context) },
        { context -> setGestureFunctionAll(context, GestureFunctionStatus.GAMING_MODE_ON_OFF) },
        { context -> getGestureInfo(context) },
        { context -> setGestureFunctionAll(context, GestureFunctionStatus.RESET) },
        { context -> getGestureInfo(context) },
        { context -> setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, GestureFunctionStatus.NONE) },
        { context -> getGestureInfo(context) },
        { context -> setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, GestureFunctionStatus.NEXT) },
        { context -> getGestureInfo(context) },
        { context -> setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, GestureFunctionStatus.RESET) },
        { context -> getGestureInfo(context) },
        { context -> getPromptLanguage(context) },
        { context -> setPromptLanguage(context, VPLanguageStatusB301.English.uniqueId) },
        { context -> getPromptLanguage(context) },
        { context -> setPromptLanguage(context, VPLanguageStatusB301.TxLanguage.uniqueId) },
        { context -> getPromptLanguage(context) },
        { context -> getBatteryInfo(context) },
        { context -> getPowerSettings(context) },
        { context -> setPowerSettings(context, 1, 10, false) },
        { context -> getPowerSettings(context) },
        { context -> setPowerSettings(context, 3, 30, true) },
        { context -> getPowerSettings(context) },
        { context -> getEQStatus(context) },
        { context -> setEQSwitch(context, false) },
        { context -> setEQGains(context, floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)) },
        { context -> getEQStatus(context) },
        { context -> setEQGains(context, floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)) },
        { context -> getEQStatus(context) },
        { context -> setEQGain(context, 2, 0.2F) },
        { context -> getEQStatus(context) },
        { context -> setEQSwitch(context, true) },
        { context -> setEQGains(context, floatArrayOf(0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f)) },
        { context -> getEQStatus(context) },
        { context -> setEQGains(context, floatArrayOf(0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f)) },
        { context -> getEQStatus(context) },
        { context -> setEQGain(context, 2, 1F) },
        { context -> getEQStatus(context) },
        { context -> getGamingMode(context) },
        { context -> setGamingMode(context, false) },
        { context -> getGamingMode(context) },
        { context -> setGamingMode(context, true) },
        { context -> getGamingMode(context) },
        { context -> getLedSwitch(context) },
        { context -> setLedSwitch(context, false) },
        { context -> getLedSwitch(context) },
        { context -> setLedSwitch(context, true) },
        { context -> getLedSwitch(context) },
        { context -> getLedSettings(context) },
        { context -> getMultiPointHistory(context) { getMultiPointHostName(context, it) } },
        { context -> setMultiPointPairingStart(context) },
        { context -> setMultiPointPairingStop(context) },
        { context -> demoMultiPointDeviceAddress = (settings?.multiPointDevices)?.lastOrNull()?.address; demoMultiPointDeviceAddress?.let { setMultiPointConnect(context, it) } },
        { context -> getMultiPointHistory(context) { getMultiPointHostName(context, it) } },
        { context -> demoMultiPointDeviceAddress?.let { setMultiPointDisconnect(context, it) } },
        { context -> getMultiPointHistory(context) { getMultiPointHostName(context, it) } },
        { context -> demoFirstRound = false }
    )

    /**
     * Non-null only while an initDevice poll is running.
     */
    private var initDeviceTimer: Timer? = null
    /**
     * Set at the start of each poll, in epoch milliseconds.
     */
    private var initDeviceStartTime = 0L
    /**
     * Written by the demo connect action and read by the demo disconnect action.
     */
    private var demoMultiPointDeviceAddress: ByteArray? = null

    /**
     * The first tick runs after 10 s, then one every 5 s. A tick with either tunnel not CONNECTED
     * does nothing and does not advance the index.
     */
    private fun demo(context: Context, isEnable: Boolean) {
        if (!isEnable) {
            // Disabling cancels the timer and resets the index, so the next run starts again at
            // getDeviceInfo.
            timer?.cancel()
            timer = null
            demoIndex = 0
            return
        }

        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (audioTunnelStatus.value == AudioTunnelStatus.CONNECTED && controlTunnelStatus.value == ControlTunnelStatus.CONNECTED) {
                    // The modulo wraps the index: with n actions, index n runs the first action
                    // again.
                    demoActions[demoIndex % demoActions.size].invoke(context)
                    demoIndex++
                }
            }
        }, 10000, 5000)
        // The reference is stored only after scheduling; disabling cancels whichever timer is
        // stored here.
        this.timer = timer
    }
}
