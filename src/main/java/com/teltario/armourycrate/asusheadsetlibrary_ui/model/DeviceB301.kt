/*
 * Represents one B301 Bluetooth earbud device and turns the shared device API into requests sent
 * through its own CommunicatorB301. connectControlTunnel starts the communicator once and then
 * connects it. initDevice polls every second until both the audio and control tunnels report
 * CONNECTED. It then pushes the app's stored settings to the earbuds and issues read requests so
 * firmware state comes back. Most getters and setters forward straight to the communicator,
 * turning booleans into ON/OFF statuses and EQ floats into bytes, while the OTA overrides copy
 * state, progress and error codes into the base class setters.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfileSettings
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBluetoothBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.b301.OtaB301
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.EQStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GamingModeStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureFunctionStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.LedEffectStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.LedSwitchStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.VPLanguageStatusB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.audio.AudioHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.communicator.CommunicatorB301
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import java.util.Timer
import java.util.TimerTask

/**
 * Device B301
 */
class DeviceB301(
    address: String,
    name: String,
    deviceModel: DeviceModel = DeviceModel.B301,
    deviceType: DeviceType,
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

    override var isRunningOta = false

    /**
     * Starts as a B301-specific settings object; syncToDevice reads from it and casts it back to
     * DeviceSettingsB301 for the voice prompt language.
     */
    override var settings: DeviceSettingsBase? = DeviceSettingsB301(address, deviceType)
    /**
     * One communicator per device instance; every get/set method here goes through it, so it must
     * be started (see connectControlTunnel) before requests can go out.
     */
    private val communicator: CommunicatorB301 = CommunicatorB301()

    /**
     * Starts the communicator only while it reports that init is not complete, so repeated calls
     * do not restart it. Every call still issues a connect with requestListener, whose callbacks
     * only log and react to errors.
     */
    override fun connectControlTunnel(context: Context) {
        if(!communicator.isInitCompleted()) {
            communicator.start(context, this)
        }
        communicator.connect(context, requestListener)
    }

    override fun disconnectControlTunnel(context: Context) {
        communicator.disconnect(context)
    }

    /**
     * Shared callback for control tunnel connect requests. It only logs progress and completion;
     * status changes on success are not made here.
     */
    private val requestListener: RequestListener<Void, Void, BluetoothStatus> =
        object : RequestListener<Void, Void, BluetoothStatus>() {
            override fun onProgress(progress: Void?) {
                Logger.log(true, TAG, "")
            }

            override fun onComplete(result: Void?) {
                Logger.log(true, TAG, "address=$address")
            }

            override fun onError(error: BluetoothStatus?) {
                Logger.log(true, TAG, "address=$address status=$error")
                // Only HAS_ANOTHER_DEVICE forces the control tunnel state back to DISCONNECTED;
                // every other error status is just logged and leaves the state untouched.
                if (error == BluetoothStatus.HAS_ANOTHER_DEVICE) {
                    controlTunnelStatus.value = ControlTunnelStatus.DISCONNECTED
                }
            }
        }

    /**
     * Wall-clock start of the current initDevice wait, compared against getConnectTimeout() on
     * each timer tick.
     */
    private var initDeviceStartTime = 0L
    /**
     * Non-null only while an initDevice wait is in progress; it doubles as the guard that stops a
     * second concurrent wait.
     */
    private var initDeviceTimer: Timer? = null
    /**
     * Waits for both tunnels, then syncs settings to the device first and reads device state
     * second. It runs on the Timer's background thread, not the caller's thread.
     */
    override fun initDevice(context: Context) {
        // A wait is already running, so a duplicate call returns without scheduling a second timer
        // or resetting the start time.
        if (null != initDeviceTimer) {
            return
        }
        initDeviceStartTime = System.currentTimeMillis()
        initDeviceTimer = Timer()
        // First tick runs immediately (delay 0), then once every 1000 ms until the task cancels
        // itself.
        initDeviceTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // Timed out waiting for both tunnels
                if (System.currentTimeMillis() - initDeviceStartTime > getConnectTimeout()) {
                    // Cancels both the task and its Timer and clears the field, so a later
                    // initDevice call can start a fresh wait.
                    cancel()
                    initDeviceTimer?.cancel()
                    initDeviceTimer = null

                    Logger.log(true, TAG, "Failed to initDevice: timeout")
                } else {
                    // Either tunnel still not CONNECTED: skip this tick and check again one second
                    // later.
                    if (audioTunnelStatus.value != AudioTunnelStatus.CONNECTED
                        || controlTunnelStatus.value != ControlTunnelStatus.CONNECTED
                    ) {
                        return
                    }

                    // Stops polling before syncing so the sync happens exactly once for this wait.
                    cancel()
                    initDeviceTimer?.cancel()
                    initDeviceTimer = null

                    // Sync Data to Device, all Device Data Change by App should has sync action.
                    syncToDevice(context)

                    // Sync Data From Device, Use specific Commands to get Device info from Firmware
                    syncFromDevice(context)
                }
            }
        }, 0, 1000)
    }

    /**
     * Pushes the app's stored values to the earbuds, each group sent only when its settings are
     * present. The order is EQ switch, EQ gains, prompt language, the twelve gesture slots, LED
     * switch, LED effect, power settings, then bass boost.
     */
    private fun syncToDevice(context: Context) {
        Logger.log(true, TAG, "")
        // For some settings, we will sync to device originally after BT connected like Bass Boost, EQ feature.
        var txEQProfileMap = settings?.audioProfileMap

        if (txEQProfileMap != null) {
            // Get EQ Settings by current Audio Profile
            val playback_mode = settings?.audioProfile?.value
            // Looks up the settings of the currently selected audio profile; a null profile value
            // or a missing entry skips both EQ sends.
            val profileSettings = txEQProfileMap[playback_mode]

            // Get EQ switch status
            if (profileSettings != null) {
                val switchStatusToDevice = profileSettings.isEqualizer.value
                if (switchStatusToDevice != null) {
                    setEqSwitch(context, switchStatusToDevice)
                }

                // Get EQ Gain by Selected EQ Profile from App Memory
                val gains =
                    profileSettings.eqProfileMap[profileSettings.eqProfile.value]
                // Sends a copy of the stored gain array for the selected EQ preset; with no preset
                // entry nothing is sent.
                val eqProfileGainToDevice = gains?.clone()
                if (eqProfileGainToDevice != null) {
                    setEqGains(context, eqProfileGainToDevice)
                }
            }
        }

        // Voice Prompt Sync to Device
        if ((settings as? DeviceSettingsB301)?.voicePromptLanguage != null) {
            setPromptLanguage(context, (settings as DeviceSettingsB301).voicePromptLanguage!!)
        }

        // Gesture sync
        if (settings?.gestureLeftTapOnce != null) {
            setGestureFunction(context, GestureStatus.LEFT_TAP_ONCE, settings!!.gestureLeftTapOnce!!)
        }
        if (settings?.gestureLeftTapTwice != null) {
            setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, settings!!.gestureLeftTapTwice!!)
        }
        if (settings?.gestureLeftTap3Times != null) {
            setGestureFunction(context, GestureStatus.LEFT_TAP_3_TIMES, settings!!.gestureLeftTap3Times!!)
        }
        if (settings?.gestureLeftHold1Sec != null) {
            setGestureFunction(context, GestureStatus.LEFT_HOLD_1_SEC, settings!!.gestureLeftHold1Sec!!)
        }
        if (settings?.gestureLeftHold2Sec != null) {
            setGestureFunction(context, GestureStatus.LEFT_HOLD_2_SEC, settings!!.gestureLeftHold2Sec!!)
        }
        if (settings?.gestureLeftHold5Sec != null) {
            setGestureFunction(context, GestureStatus.LEFT_HOLD_5_SEC, settings!!.gestureLeftHold5Sec!!)
        }
        if (settings?.gestureRightTapOnce != null) {
            setGestureFunction(context, GestureStatus.RIGHT_TAP_ONCE, settings!!.gestureRightTapOnce!!)
        }
        if (settings?.gestureRightTapTwice != null) {
            setGestureFunction(context, GestureStatus.RIGHT_TAP_TWICE, settings!!.gestureRightTapTwice!!)
        }
        if (settings?.gestureRightTap3Times != null) {
            setGestureFunction(context, GestureStatus.RIGHT_TAP_3_TIMES, settings!!.gestureRightTap3Times!!)
        }
        if (settings?.gestureRightHold1Sec != null) {
            setGestureFunction(context, GestureStatus.RIGHT_HOLD_1_SEC, settings!!.gestureRightHold1Sec!!)
        }
        if (settings?.gestureRightHold2Sec != null) {
            setGestureFunction(context, GestureStatus.RIGHT_HOLD_2_SEC, settings!!.gestureRightHold2Sec!!)
        }
        if (settings?.gestureRightHold5Sec != null) {
            setGestureFunction(context, GestureStatus.RIGHT_HOLD_5_SEC, settings!!.gestureRightHold5Sec!!)
        }

        // LED switch
        var ledEarbudStatus = settings?.ledEarbudStatus
        // Sends the LED on/off state only when one is stored.
        if (ledEarbudStatus != null) {
            setLedSwitch(context, ledEarbudStatus)
        }

        // LED Effect for Brightness
        var ledEffect = settings?.ledEarbudEffect
        // Picks the brightness that belongs to the stored effect, e.g. BREATHING uses
        // ledEarbudBreathingBrightness. Any other effect, or no effect, yields null.
        val brightLevel = settings?.run {
            when (ledEarbudEffect) {
                LedEffectStatus.STATIC -> ledEarbudStaticBrightness
                LedEffectStatus.BREATHING -> ledEarbudBreathingBrightness
                LedEffectStatus.STROBING -> ledEarbudStrobingBrightness
                else -> null
            }
        }
        // The LED effect request needs both an effect and its brightness; if either is null
        // nothing is sent.
        ledEffect?.let { effect ->
            brightLevel?.let { level ->
                setLedSettings(context, effect, level)
            }
        }

        // Power Saving Settings
        val powerSavingTime = settings?.batteryIdleTime
        val noticeCriticalPower = settings?.batteryLowPowerValue
        val noticeCriticalPowerSwitch = settings?.batteryLowPowerSwitch
        // The power request carries all three values together, so it is skipped unless idle time,
        // low-power threshold and low-power switch are all set.
        if (powerSavingTime != null && noticeCriticalPower != null && noticeCriticalPowerSwitch != null) {
            setPowerSettings(
                context,
                powerSavingTime,
                noticeCriticalPower,
                noticeCriticalPowerSwitch
            )
        }

        // Sync BassBoost info
        val audioProfile = settings?.run {
            audioProfileMap?.get(audioProfile?.value)
        }
        if (audioProfile != null) {
            setBassBoostInfo(audioProfile)
        }
    }

    /**
     * Queues read requests for device info, battery, A2DP, gaming mode, multipoint history, LED
     * effect and LED switch. The history request gets a callback that requests a host name for
     * each address passed to it.
     */
    private fun syncFromDevice(context: Context) {
        Logger.log(true, TAG, "")

        getDeviceInfo(context)

        getBatteryInfo(context)

        getA2DPInformation(context)

        getGamingMode(context)

        // MultiPoint
        getMultiPointHistory(context) { getMultiPointHostName(context, it) }

        // LED
        getLedSettings(context)
        getLedSwitch(context)
    }

    override fun getDeviceInfo(context: Context) {
        communicator.getDeviceRequest(context)
    }

    override fun getBatteryInfo(context: Context) {
        // Battery info is two requests: charging status and power info. The power info request is
        // the same one getPowerSettings sends.
        communicator.getChargingRequest(context)
        communicator.getPowerInfoRequest(context)
    }

    override fun getA2DPInformation(context: Context) {
        communicator.getA2DPInformationRequest(context)
    }

    // Audio Profile (EQ)
    override fun getEqStatus(context: Context) {
        communicator.getEQRequest(context)
    }

    override fun setEqSwitch(context: Context, isEnable: Boolean) {
        communicator.setEqSwitchRequest(context, if (isEnable) EQStatus.ON else EQStatus.OFF)
    }

    override fun setEqGains(context: Context, values: FloatArray) {
        // Converts each band with eqToByte, so the byte array has one entry per input value, e.g.
        // nine 0.5f gains become nine bytes of 12.
        val bytes = values.map { eqToByte(it) }.toList().toByteArray()
        communicator.setEqGainsRequest(context, bytes)
    }

    override fun setEqGain(context: Context, band: Int, gain: Float) {
        communicator.setEqGainRequest(context, band, eqToByte(gain))
    }

    // Gesture Action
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

    // Prompt Sound Language
    override fun getPromptLanguage(context: Context) {
        communicator.getVoicePromptLanguageRequest(context)
    }

    override fun setPromptLanguage(context: Context, languageId: Int) {
        // Language ids that fromUniqueID cannot map return null, and then no request is sent.
        VPLanguageStatusB301.fromUniqueID(languageId)?.let {
            communicator.setVoicePromptLanguageRequest(context, it)
        }
    }

    // Gaming Mode
    override fun getGamingMode(context: Context) {
        communicator.getGamingModeRequest(context)
    }

    override fun setGamingMode(context: Context, isEnable: Boolean) {
        communicator.setGamingModeSwitchRequest(context, if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF)
    }

    // MultiPoint
    override fun getMultiPointHistory(
        context: Context,
        getHostNameCB: (ByteArray) -> Unit
    ) {
        // The callback is handed to the communicator, which decides when to call it with a host
        // address.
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

    // LED Settings
    override fun getLedSwitch(context: Context) {
        communicator.getLedSwitchRequest(context)
    }

    override fun setLedSwitch(context: Context, isEnable: Boolean) {
        communicator.setLedSwitchRequest(context, if (isEnable) LedSwitchStatus.ON else LedSwitchStatus.OFF)
    }

    override fun getLedSettings(context: Context) {
        communicator.getLedEffectRequest(context)
    }

    override fun setLedSettings(context: Context, effect: LedEffectStatus, brightness: Int) {
        communicator.setLedEffectRequest(context, effect, brightness)
    }

    // Power Settings
    override fun getPowerSettings(context: Context) {
        communicator.getPowerInfoRequest(context)
    }

    override fun setPowerSettings(
        context: Context,
        idleTime: Int,
        lowPowerHintThreshold: Int,
        lowPowerPromptSwitch: Boolean
    ) {
        communicator.setPowerSavingRequest(
            context,
            idleTime,
            lowPowerHintThreshold,
            lowPowerPromptSwitch
        )
    }

    // Connection Info
    override fun getConnectionInfo(context: Context) {
        communicator.getConnectionRequest(context)
    }

    // BassBoost Setting Info
    override fun setBassBoostInfo(audioProfileSettings: AudioProfileSettings) {
        // Bass boost is applied locally through AudioHelper for this device model; no request goes
        // to the earbuds.
        AudioHelper.setAudioProfile(deviceModel, audioProfileSettings)
    }

    override fun otaStart(filePath: String) {
        super.otaStart(filePath)

        // Builds an OTA runner from the Bluetooth device and this device object. With a null
        // device no OTA runs after super.otaStart.
        var otaImpl = device?.run { OtaB301(this, this@DeviceB301) }
        otaImpl?.otaExecute(filePath)
    }

    override fun otaTimeout() {
        // Records the timeout error code before otaStop.
        setOtaErrCode(T_RET.ERR_OTA_UPGRADE_TIMEOUT.code.toString())
        otaStop()
    }

    override fun onMessageChanged(msg: String) {

    }

    override fun onStateChanged(state: OtaState, value: Int?) {
        Logger.log(true, TAG, "state=$state, value=$value")

        setOtaState(state)

        // The failure code carries the reported value after a colon, e.g. value 7 gives
        // "<code>:7". A null value is written out as "null" by the string template.
        if (state == OtaState.FAIL) {
            setOtaErrCode(T_RET.ERR_OTA_UPGRADE_FAILED.code.toString() + ":" + value)
        }
        // A CONNECT_FAILED state is reported with the connect-timeout error code and no value.
        if (state == OtaState.CONNECT_FAILED) {
            setOtaErrCode(T_RET.ERR_OTA_CONNECT_TIMEOUT.code.toString())
        }
    }

    override fun onProgressChanged(progress: Int) {
        // Passes OTA progress straight through to the base class.
        setOtaProgress(progress)
    }

    override fun otaStop() {

    }


    /** Device Demo Logic Sample
     *
     */
    private var timer: Timer? = null
    private var demoIndex: Int = 0
    /**
     * Runs a fixed list of get/set calls one at a time to test them. Passing false stops the timer
     * and resets the position; passing true schedules the list.
     */
    private fun demo(context: Context, isStart: Boolean) {
        val demoActions = arrayListOf<(Context) -> Unit>(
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
            { context -> getEqStatus(context) },
            { context -> setEqSwitch(context, false) },
            { context -> setEqGains(context, floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)) },
            { context -> getEqStatus(context) },
            { context -> setEqGains(context, floatArrayOf(0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f)) },
            { context -> getEqStatus(context) },
            { context -> setEqGain(context, 2, 0.2f) },
            { context -> getEqStatus(context) },
            { context -> setEqSwitch(context, true)},
            { context -> setEqGains(context, floatArrayOf(0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f)) },
            { context -> getEqStatus(context) },
            { context -> setEqGains(context, floatArrayOf(0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f)) },
            { context -> getEqStatus(context) },
            { context -> setEqGain(context, 2, 1f) },
            { context -> getEqStatus(context) },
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
            { context -> setLedSettings(context, LedEffectStatus.STATIC, 0) },
            { context -> getLedSettings(context) },
            { context -> setLedSettings(context, LedEffectStatus.STATIC, 100) },
            { context -> getLedSettings(context) },
            { context -> setLedSettings(context, LedEffectStatus.STROBING, 0) },
            { context -> getLedSettings(context) },
            { context -> setLedSettings(context, LedEffectStatus.STROBING, 100) },
            { context -> getLedSettings(context) },
            { context -> setLedSettings(context, LedEffectStatus.BREATHING, 0) },
            { context -> getLedSettings(context) },
            { context -> setLedSettings(context, LedEffectStatus.BREATHING, 100) },
            { context -> getLedSettings(context) },
            { context -> getMultiPointHistory(context) { address -> getMultiPointHostName(context, address) }},
            { context -> setMultiPointPairingStart(context) },
            { context -> setMultiPointPairingStop(context) },
            { context ->
                demoMultiPointDeviceAddress = settings?.multiPointDevices?.lastOrNull()?.address
                // Stores the last known multipoint device address so the later disconnect step
                // targets the same device.
                demoMultiPointDeviceAddress?.let { addr -> setMultiPointConnect(context, addr) }
            },
            { context -> getMultiPointHistory(context) { address -> getMultiPointHostName(context, address) }},
            { context ->
                settings?.multiPointDevices?.lastOrNull()
                demoMultiPointDeviceAddress?.let { addr -> setMultiPointDisconnect(context, addr) }
            },
            { context -> getMultiPointHistory(context) { address -> getMultiPointHostName(context, address) }},
            { context -> demoFirstRound = false },
        )
        // Stopping resets demoIndex to 0, so the next start begins again from the first action.
        if (!isStart) {
            timer?.cancel()
            timer = null
            demoIndex = 0
        } else {
            // First action runs after 10 s, then one action every 5 s.
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    if (audioTunnelStatus.value == AudioTunnelStatus.CONNECTED
                        && controlTunnelStatus.value == ControlTunnelStatus.CONNECTED
                    ) {
                        // Ticks while either tunnel is not connected run nothing and do not
                        // advance the index. The modulo wraps around, e.g. when demoIndex equals
                        // the list size the first action runs again.
                        demoActions.get(demoIndex++ % demoActions.size)(context)
                    }
                }
            }, 10000, 5000)
        }
    }


    /**
     * Scales the gain by 100, truncates it to an int and divides by 4 with integer division. For
     * example, 0.5f gives 50 then 12, 0.8f gives 20, 1f gives 25 and 0.2f gives 5.
     */
    private fun eqToByte(eqValue: Float): Byte {
        return ((eqValue * 100).toInt() / 4).toByte();
    }

    /**
     * Set by the demo connect step and read by the demo disconnect step.
     */
    private var demoMultiPointDeviceAddress: ByteArray? = null
    private var demoFirstRound = true
}
