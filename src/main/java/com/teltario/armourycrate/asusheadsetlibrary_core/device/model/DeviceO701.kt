/*
 * Models one O701 headset reached over Bluetooth. It translates between the app's setting enums
 * and the byte codes the headset uses, builds request payloads, hands them to a single
 * CommunicatorO701, and runs firmware updates through OtaO701. A connection begins with
 * connectControlTunnel, which starts the communicator once and then connects it. initDevice then
 * polls once a second until both tunnels are connected and the GAIA plugins exist, and only after
 * that reads the device state back. EQ, EQ-status and phantom-bass payloads take the current audio
 * profile from the shared settings object as their first byte. The gesture and LED resets
 * overwrite local settings with defaults; those resets and resetAudio then send a reset request
 * and read the values back one second later on the main thread.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color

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
import com.teltario.armourycrate.asusheadsetlibrary_core.device.communicator.CommunicatorO701
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.o701.OtaO701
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
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusO701
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Defaults to the O701 model with the V2 Bluetooth format. Both tunnel states are Compose
 * MutableState values, so observers see changes, and both start as DISCONNECTED. initDevice and
 * the demo timer both read these two states to decide when the headset is usable.
 */
open class DeviceO701 (
    address: String,
    name: String,
    deviceModel: DeviceModel = DeviceModel.O701,
    deviceType: DeviceType,
    formatType: FormatType = FormatType.V2_BLUETOOTH,
    packageName: String,
    activityName: String,
    device: BluetoothDevice?,
    otaModelName: String = "O701",
    otaBinExtension: String = "bin",
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED)
) : DeviceBluetoothBase(address, name, deviceModel, deviceType, formatType, packageName, activityName, otaModelName, otaBinExtension, device) {
    /**
     * Log tag built from the class's simple name.
     */
    private val TAG = DeviceO701::class.simpleName.toString()
    /**
     * Created here as a DeviceSettingsO701 for this address. The init block then fills its audio
     * profile map, and the EQ, phantom bass and LED builders read their current values from it.
     */
    override var settings: DeviceSettingsBase? = DeviceSettingsO701(address, deviceType)

    /**
     * Every request in this class goes through this one communicator. connectControlTunnel starts
     * it lazily on first use.
     */
    private val communicator = CommunicatorO701()

    /**
     * Set once a SUCCESS state arrives and never cleared in this class. After that, later FAIL or
     * CONNECT_FAILED states no longer overwrite otaErrCode.
     */
    private var isOtaSuccess = false
    override var isRunningOta = false
    /**
     * Passed to otaExecute as its battery threshold argument when an update starts.
     */
    private val batteryThresholds = 30

    /**
     * Non-null only while initDevice is polling. It acts as a guard so a second initDevice call
     * cannot start a second poller.
     */
    private var initDeviceTimer: Timer? = null
    /**
     * Time the current poll started, in milliseconds. Each tick compares it against
     * connectTimeout.
     */
    private var initDeviceStartTime: Long = 0

    /**
     * Last context handed to initDevice, stored even when a poll is already running.
     */
    private var context: Context? = null

    /**
     * Timer, step counter and saved multipoint address used only by demo() and its action list.
     */
    private var timer: Timer? = null
    private var demoIndex: Int = 0
    private var demoMultiPointDeviceAddress: ByteArray? = null
    private lateinit var demoActions: List<(Context) -> Unit>
    private var demoFirstRound = false
    /**
     * Listener handed to communicator.connect. Progress and completion are only logged. An error
     * of HAS_ANOTHER_DEVICE marks the control tunnel DISCONNECTED, which stops the initDevice poll
     * and the demo steps from treating the link as ready.
     */
    private val requestListener = object: RequestListener<Void?, Void?, BluetoothStatus> {
        override fun onProgress(progress: Void?) {
            Logger.log(true, TAG, "")
        }
        override fun onComplete(result: Void?) {
            Logger.log(true, TAG, "address=$address")
        }

        override fun onError(error: BluetoothStatus) {
            Logger.log(true, TAG, "address=$address status=$error")
            if (error == BluetoothStatus.HAS_ANOTHER_DEVICE) {
                this@DeviceO701.controlTunnelStatus.value = ControlTunnelStatus.DISCONNECTED
            }
        }
    }

    companion object {
        /**
         * The byte is masked with 0xFF so it is read as 0 to 255 rather than a signed value. For
         * example, 0x04 gives VOLUME_UP, and any code above 0x06 gives null.
         */
        fun convertGestureFunctionData2GuiId(data: Byte): GestureFunctionStatus? {
            return when (data.toInt() and 0xFF) {
                0x00 -> GestureFunctionStatus.NONE
                0x01 -> GestureFunctionStatus.PLAY_PAUSE_MUSIC
                0x02 -> GestureFunctionStatus.NEXT
                0x03 -> GestureFunctionStatus.PREVIOUS
                0x04 -> GestureFunctionStatus.VOLUME_UP
                0x05 -> GestureFunctionStatus.VOLUME_DOWN
                0x06 -> GestureFunctionStatus.VOICE_ASSISTANT
                else -> {
                    null
                }
            }
        }
        /**
         * Inverse of the map above, covering the same seven functions. Any other function, such as
         * RESET or GAMING_MODE_ON_OFF used in the demo list, gives null, and setGestureFunction
         * then sends nothing.
         */
        fun convertGestureFunctionGuiId2Data(id: GestureFunctionStatus): Int? {
            return when (id) {
                GestureFunctionStatus.NONE -> 0x00
                GestureFunctionStatus.PLAY_PAUSE_MUSIC -> 0x01
                GestureFunctionStatus.NEXT -> 0x02
                GestureFunctionStatus.PREVIOUS -> 0x03
                GestureFunctionStatus.VOLUME_UP -> 0x04
                GestureFunctionStatus.VOLUME_DOWN -> 0x05
                GestureFunctionStatus.VOICE_ASSISTANT -> 0x06
                else -> {
                    null
                }
            }
        }

        /**
         * Combines the side with a tap index from 0 to 3. For example, RIGHT with 2 gives
         * RIGHT_TAP_3_TIMES. A null side, any other side, or an index above 3 gives null.
         */
        fun convertGestureData2GuiId(side: EarbudSide?, data: Byte): GestureStatus? {
            return when (side) {
                EarbudSide.LEFT -> {
                    when (data.toInt() and 0xFF) {
                        0 -> GestureStatus.LEFT_TAP_ONCE
                        1 -> GestureStatus.LEFT_TAP_TWICE
                        2 -> GestureStatus.LEFT_TAP_3_TIMES
                        3 -> GestureStatus.LEFT_TAP_4_TIMES
                        else -> null
                    }
                }
                EarbudSide.RIGHT -> {
                    when (data.toInt() and 0xFF) {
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
         * Splits a GUI gesture into a pair of (side value, tap value) taken from EarbudSide and
         * GestureStatusO701. setGestureFunction writes these as the first and third payload bytes.
         * Gestures outside the eight listed give null.
         */
        fun convertGestureGuiId2Data(storage: GestureStatus): Pair<Int,Int>? {
            return when (storage) {
                GestureStatus.LEFT_TAP_ONCE -> {
                    Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_ONCE.value)
                }
                GestureStatus.LEFT_TAP_TWICE -> {
                    Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_TWICE.value)
                }
                GestureStatus.LEFT_TAP_3_TIMES -> {
                    Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_3_TIMES.value)
                }
                GestureStatus.LEFT_TAP_4_TIMES -> {
                    Pair(EarbudSide.LEFT.value, GestureStatusO701.TAP_4_TIMES.value)
                }
                GestureStatus.RIGHT_TAP_ONCE -> {
                    Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_ONCE.value)
                }
                GestureStatus.RIGHT_TAP_TWICE -> {
                    Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_TWICE.value)
                }
                GestureStatus.RIGHT_TAP_3_TIMES -> {
                    Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_3_TIMES.value)
                }
                GestureStatus.RIGHT_TAP_4_TIMES -> {
                    Pair(EarbudSide.RIGHT.value, GestureStatusO701.TAP_4_TIMES.value)
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Codes 0 to 8 follow the order COMMUNICATION, FLAT, FPS, GAMING, MOVIE, MUSIC, RACING,
         * RPG, CUSTOMIZE. Any higher code gives null.
         */
        fun convertAudioProfileData2GuId(data: Byte): AudioProfile? {
            return when (data.toInt() and 0xFF) {
                0 -> AudioProfile.COMMUNICATION
                1 -> AudioProfile.FLAT
                2 -> AudioProfile.FPS
                3 -> AudioProfile.GAMING
                4 -> AudioProfile.MOVIE
                5 -> AudioProfile.MUSIC
                6 -> AudioProfile.RACING
                7 -> AudioProfile.RPG
                8 -> AudioProfile.CUSTOMIZE
                else -> {
                    null
                }
            }
        }
        /**
         * Exhaustive over AudioProfile, so it never returns null. For example, GAMING maps to
         * 0x03.
         */
        fun convertAudioProfileGuiId2Data(audioProfile: AudioProfile): Int {
            return when (audioProfile) {
                AudioProfile.COMMUNICATION -> 0x00
                AudioProfile.FLAT -> 0x01
                AudioProfile.FPS -> 0x02
                AudioProfile.GAMING -> 0x03
                AudioProfile.MOVIE -> 0x04
                AudioProfile.MUSIC -> 0x05
                AudioProfile.RACING -> 0x06
                AudioProfile.RPG -> 0x07
                AudioProfile.CUSTOMIZE -> 0x08
            }
        }

        /**
         * Codes 8 to 10 and 16 all come back as CUSTOMIZE, so that direction loses which slot was read.
         * Code 16 is the one the reverse map sends for RACING.
         */
        fun convertEqProfileData2GuiId(data: Byte): EqualizerProfile? {
            return when (data.toInt() and 0xFF) {
                0 -> EqualizerProfile.CLASSIC     // classical
                1 -> EqualizerProfile.DEFAULT     // default
                2 -> EqualizerProfile.HIP_POP     // hip pop
                3 -> EqualizerProfile.JAZZ        // jazz
                4 -> EqualizerProfile.METAL       // metal
                5 -> EqualizerProfile.ROCK        // rock
                6 -> EqualizerProfile.TECHNO      // techno
                7 -> EqualizerProfile.VOCAL       // vocal
                8 -> EqualizerProfile.CUSTOMIZE     // customize
                9 -> EqualizerProfile.CUSTOMIZE     // customize
                10 -> EqualizerProfile.CUSTOMIZE    // customize
                16 -> EqualizerProfile.CUSTOMIZE    // customize
                else -> {
                    null
                }
            }
        }
        /**
         * Each fixed EQ preset has one code. The code for CUSTOMIZE depends on the audio profile.
         * For example, (FPS, CUSTOMIZE) gives 9, (MUSIC, CUSTOMIZE) gives 8, and (FPS, ROCK) gives
         * 5.
         */
        fun convertEqProfileGuiId2Data(audioProfile: AudioProfile, eqProfile: EqualizerProfile): Int {
            return when (eqProfile) {
                EqualizerProfile.CLASSIC -> 0
                EqualizerProfile.DEFAULT -> 1
                EqualizerProfile.HIP_POP -> 2
                EqualizerProfile.JAZZ -> 3
                EqualizerProfile.METAL -> 4
                EqualizerProfile.ROCK -> 5
                EqualizerProfile.TECHNO -> 6
                EqualizerProfile.VOCAL -> 7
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
         * 0x00 to 0x03 encode which earbuds are charging, and 0xFF means NONE. Codes 0x04 to 0xFE
         * give null.
         */
        fun converterChargingStatusData2GuiId(data: Byte): ChargingStatus? {
            return when (data.toInt() and 0xFF) {
                0x00 -> ChargingStatus.NOT_CHARGED
                0x01 -> ChargingStatus.LEFT_CHARGED
                0x02 -> ChargingStatus.RIGHT_CHARGED
                0x03 -> ChargingStatus.ALL_CHARGED
                0xFF -> ChargingStatus.NONE
                else -> {
                    null
                }
            }
        }
        /**
         * Exhaustive inverse of the map above, so NONE goes back to 0xFF.
         */
        fun converterChargingStatusGuiId2Data(chargingStatus: ChargingStatus): Int {
            return when (chargingStatus) {
                ChargingStatus.NOT_CHARGED -> 0x00
                ChargingStatus.LEFT_CHARGED -> 0x01
                ChargingStatus.RIGHT_CHARGED -> 0x02
                ChargingStatus.ALL_CHARGED -> 0x03
                ChargingStatus.NONE -> 0xFF
            }
        }

        /**
         * The charging case has three codes: 0x00 NOT_CHARGED, 0x01 CHARGED, and 0xFF NONE.
         * Anything else gives null.
         */
        fun converterChargingCaseStatusData2GuiId(data: Byte): ChargingCaseStatus? {
            return when (data.toInt() and 0xFF) {
                0x00 -> ChargingCaseStatus.NOT_CHARGED
                0x01 -> ChargingCaseStatus.CHARGED
                0xFF -> ChargingCaseStatus.NONE
                else -> {
                    null
                }
            }
        }
        /**
         * Same mapping in reverse. Unlike the other encoders it returns a Long.
         */
        fun converterChargingCaseStatusGuiId2Data(chargingCaseStatus: ChargingCaseStatus): Long {
            return when (chargingCaseStatus) {
                ChargingCaseStatus.NOT_CHARGED -> 0x00
                ChargingCaseStatus.CHARGED -> 0x01
                ChargingCaseStatus.NONE -> 0xFF
            }
        }
    }

    /**
     * settings was assigned just above, so this fills its audio profile map before any getter or
     * setter can look up a profile.
     */
    init {
        if (settings != null) {
            // Each entry takes clone() of its SettingsConfig O701 preset rather than the preset
            // itself.
            settings!!.audioProfileMap = mutableMapOf(
                AudioProfile.COMMUNICATION to SettingsConfig.AudioProfileSettingsO701.COMMUNICATION.clone(),
                AudioProfile.FLAT to SettingsConfig.AudioProfileSettingsO701.FLAT.clone(),
                AudioProfile.FPS to SettingsConfig.AudioProfileSettingsO701.FPS.clone(),
                AudioProfile.GAMING to SettingsConfig.AudioProfileSettingsO701.GAMING.clone(),
                AudioProfile.MOVIE to SettingsConfig.AudioProfileSettingsO701.MOVIE.clone(),
                AudioProfile.MUSIC to SettingsConfig.AudioProfileSettingsO701.MUSIC.clone(),
                AudioProfile.RACING to SettingsConfig.AudioProfileSettingsO701.RACING.clone(),
                AudioProfile.RPG to SettingsConfig.AudioProfileSettingsO701.RPG.clone(),
                AudioProfile.CUSTOMIZE to SettingsConfig.AudioProfileSettingsO701.CUSTOMIZE.clone()
            )
        }

        // Test sequence stepped through by demo()
        demoActions = arrayListOf(
            { c -> getDeviceInfo(c) },
            { c -> getA2DPInformation(c) },
            { c -> getGestureInfo(c) },
            { c -> setGestureFunctionAll(c, GestureFunctionStatus.NONE) },
            { c -> getGestureInfo(c) },
            { c -> setGestureFunctionAll(c, GestureFunctionStatus.GAMING_MODE_ON_OFF) },
            { c -> getGestureInfo(c) },
            { c -> setGestureFunctionAll(c, GestureFunctionStatus.RESET) },
            { c -> getGestureInfo(c) },
            { c -> setGestureFunction(c, GestureStatus.LEFT_TAP_TWICE, GestureFunctionStatus.NONE) },
            { c -> getGestureInfo(c) },
            { c -> setGestureFunction(c, GestureStatus.LEFT_TAP_TWICE, GestureFunctionStatus.NEXT) },
            { c -> getGestureInfo(c) },
            { c -> setGestureFunction(c, GestureStatus.LEFT_TAP_TWICE, GestureFunctionStatus.RESET) },
            { c -> getGestureInfo(c) },
            { c -> getPromptLanguage(c) },
            { c -> setPromptLanguage(c, VPLanguageStatusB301.English.uniqueId) },
            { c -> getPromptLanguage(c) },
            { c -> setPromptLanguage(c, VPLanguageStatusB301.TxLanguage.uniqueId) },
            { c -> getPromptLanguage(c) },

            { c -> getBatteryInfo(c) },
            { c -> getPowerSettings(c) },
            { c -> setPowerSettings(c, 0x01, 10, false) },
            { c -> getPowerSettings(c) },
            { c -> setPowerSettings(c, 0x03, 30, true) },
            { c -> getPowerSettings(c) },

            { c -> getEQStatus(c) },
            { c -> setEQSwitch(c, false) },
            { c -> setEQGains(c, floatArrayOf(0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F)) },
            { c -> getEQStatus(c) },
            { c -> setEQGains(c, floatArrayOf(0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F)) },
            { c -> getEQStatus(c) },
            { c -> setEQGain(c, 2, 0.2F) },
            { c -> getEQStatus(c) },
            { c -> setEQSwitch(c, true) },
            { c -> setEQGains(c, floatArrayOf(0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F)) },
            { c -> getEQStatus(c) },
            { c -> setEQGains(c, floatArrayOf(0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F, 0.8F)) },
            { c -> getEQStatus(c) },
            { c -> setEQGain(c, 2, 1.0F) },
            { c -> getEQStatus(c) },

            { c -> getGamingMode(c) },
            { c -> setGamingMode(c, false) },
            { c -> getGamingMode(c) },
            { c -> setGamingMode(c, true) },
            { c -> getGamingMode(c) },

            { c -> getLedSwitch(c) },
            { c -> setLedSwitch(c, false) },
            { c -> getLedSwitch(c) },
            { c -> setLedSwitch(c, true) },
            { c -> getLedSwitch(c) },
            { c -> getLedSettings(c) },
            { c -> getMultiPointHistory(c) { address -> getMultiPointHostName(c, address) } },
            { c -> setMultiPointPairingStart(c) },
            { c -> setMultiPointPairingStop(c) },
            { c ->
                demoMultiPointDeviceAddress = settings?.multiPointDevices?.lastOrNull()?.address
                // Takes the address of the last multipoint device currently held in settings. The
                // disconnect step two actions later reuses it. When it is null, both the connect
                // and disconnect steps do nothing.
                if (demoMultiPointDeviceAddress != null) {
                    setMultiPointConnect(c, demoMultiPointDeviceAddress!!)
                }
            },
            { c -> getMultiPointHistory(c) { address -> getMultiPointHostName(c, address) } },
            { c ->
                if (demoMultiPointDeviceAddress != null) {
                    setMultiPointDisconnect(c, demoMultiPointDeviceAddress!!)
                }
            },
            { c -> getMultiPointHistory(c) { address -> getMultiPointHostName(c, address) } },
            { c -> demoFirstRound = false },
        )
        demoFirstRound = true
    }

    /**
     * Starting creates a timer whose first tick comes after 10000 ms, then every 5000 ms. A tick
     * runs the next action only when both tunnels are CONNECTED, so the index advances only on
     * executed steps. Stopping cancels the timer and rewinds to the first action.
     */
    private fun demo(context: Context, start: Boolean) {
        if (start) {
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    if ((audioTunnelStatus.value == AudioTunnelStatus.CONNECTED) && (controlTunnelStatus.value == ControlTunnelStatus.CONNECTED)) {
                        // The modulo wraps the counter, so after the last action the list starts
                        // again at index 0.
                        demoActions[demoIndex % demoActions.size].invoke(context)
                        demoIndex++
                    }
                }
            }, 10000, 5000)
        }
        else {
            timer?.cancel()
            timer = null
            demoIndex = 0
        }
    }

    /**
     * The communicator is started only until it reports init completed. Every call then connects
     * again with the shared requestListener.
     */
    override fun connectControlTunnel(context: Context) {
        if (!communicator.isInitCompleted) {
            // The well-known Serial Port Profile UUID is passed to start as the service UUID.
            communicator.start(context, this, "00001101-0000-1000-8000-00805F9B34FB")
        }
        communicator.connect(context, requestListener)
    }

    override fun disconnectControlTunnel(context: Context) {
        communicator.disconnect(context)
    }

    /**
     * Records the context first, even if a poll is already running. It then polls on a
     * java.util.Timer thread: immediately, then every 1000 ms.
     */
    override fun initDevice(context: Context) {
        this.context = context

        // A poll already in progress keeps running, so repeated calls do not stack timers.
        if (initDeviceTimer != null) return

        initDeviceStartTime = System.currentTimeMillis()
        initDeviceTimer = Timer().apply {
            var isPluginReady = false;
            schedule(object : TimerTask(){
                override fun run() {
                    // Gives up once connectTimeout milliseconds have passed since the poll
                    // started.
                    if (System.currentTimeMillis() - initDeviceStartTime > connectTimeout) {
                        Logger.log(true, TAG, "Failed to initDevice: timeout")
                        // Both the task and its Timer are cancelled so the timer thread ends.
                        // Clearing the field lets a later initDevice start a fresh poll.
                        this.cancel()
                        this@apply.cancel()
                        initDeviceTimer = null
                        return
                    }
                    // Re-checked on every tick, because the plugins can appear after the tunnels
                    // connect.
                    isPluginReady = checkPlugin()

                    // Syncing needs all three conditions together: audio connected, control
                    // connected, and plugins ready.
                    if (audioTunnelStatus.value == AudioTunnelStatus.CONNECTED &&
                        controlTunnelStatus.value == ControlTunnelStatus.CONNECTED &&
                        isPluginReady
                    ) {
                        this.cancel()
                        this@apply.cancel()
                        // The field is cleared before syncing. The sync calls run on the timer
                        // thread, with syncToDevice before syncFromDevice.
                        initDeviceTimer = null
                        syncToDevice(context)
                        syncFromDevice(context)
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Reports ready only when GaiaClientService has a QTIL manager and that manager returns a
     * plugin for each of the three V2 features: get info, set info and notification.
     */
    private fun checkPlugin(): Boolean {
        val qtilManager = GaiaClientService.getQtilManager()
        if (qtilManager == null) {
            return false
        }
        listOf(QTILFeature.GET_INFO_V2, QTILFeature.SET_INFO_V2, QTILFeature.NOTIFICATION_V2).run {
            if (this.isEmpty()) return true
            for (feature in this) {
                if (qtilManager.getPlugin(feature) == null) return false
            }
        }
        return true
    }

    private fun syncToDevice(context: Context) {
        Logger.log(true, TAG, "")
    }
    /**
     * Queues reads in a fixed order: device info, battery, A2DP, multipoint history (each address
     * then triggers a host name request), prompt language, power, gestures and immersion. Last
     * comes the current audio profile, which is read only when settings holds one.
     */
    private fun syncFromDevice(context: Context) {
        Logger.log(true, TAG, "")
        getDeviceInfo(context)
        getBatteryInfo(context)
        getA2DPInformation(context)
        getMultiPointHistory(context) { address -> getMultiPointHostName(context, address) }
        getPromptLanguage(context)
        getPowerSettings(context)
        getGestureInfo(context)
        getImmersionMode(context)
        settings?.audioProfile?.value?.let {
            getAudioProfileInfo(context, it)
        }
    }

    // get info
    override fun getDeviceInfo(context: Context) {
        communicator.getDeviceRequest(context)
    }
    /**
     * Battery state takes two requests: the charging state and the battery level.
     */
    override fun getBatteryInfo(context: Context) {
        communicator.getChargingRequest(context)
        communicator.getBatteryLevel(context)
    }
    override fun getA2DPInformation(context: Context) {
        communicator.getA2DPInformationRequest(context)
    }
    /**
     * The payload is just the profile code. For example, GAMING sends [0x03].
     */
    override fun getAudioProfileInfo(context: Context, audioProfile: AudioProfile) {
        //o701: payload=[audioProfileStatus]
        ArrayList<Byte>().let {
            it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())

            communicator.getAudioProfileInfo(context, it.toByteArray())
        }
    }
    /**
     * The payload is the profile code followed by the EQ code. For example, FPS with CUSTOMIZE
     * sends [2, 9], and MUSIC with CUSTOMIZE sends [5, 8].
     */
    override fun getEQProfileInfo(context: Context, audioProfile: AudioProfile, eqProfile: EqualizerProfile) {
        //o701: payload=[audioProfileStatus, eqProfileStatus]
        ArrayList<Byte>().let {
            it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())
            it.add(convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())

            communicator.getEqProfileInfo(context, it.toByteArray())
        }
    }
    /**
     * The request carries the current audio profile code. Without a current profile in settings,
     * no request is sent.
     */
    override fun getEQStatus(context: Context) {
        ArrayList<Byte>().let {
            settings?.audioProfile?.value?.let { audioProfile ->
                it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())

                communicator.getEQSwitchRequest(context, it.toByteArray())
            }
        }
    }
    /**
     * Queues the three ANC reads. Right after that, without waiting for any reply, it writes OFF,
     * OFF and MEDIUM into the mode, adaptive and level fields of settings.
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
    override fun getPhantomBass(context: Context) {
        ArrayList<Byte>().let {
            settings?.audioProfile?.value?.let { audioProfile ->
                it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())
            }
            communicator.getPhantomBass(context, it.toByteArray())
        }
    }
    /**
     * Each earbud is asked separately. The payload is a single byte holding the side value: left
     * first, then right.
     */
    override fun getGestureInfo(context: Context) {
        communicator.getGestureInfoRequest(context,
            byteArrayOf(EarbudSide.LEFT.value.toByte()))
        communicator.getGestureInfoRequest(context,
            byteArrayOf(EarbudSide.RIGHT.value.toByte()))
    }
    override fun getPromptLanguage(context: Context) {
        communicator.getVoicePromptLanguageRequest(context)
    }
    override fun getAutoVolumeControl(context: Context) {
        communicator.getAutoVolumeControlRequest(context)
    }
    /**
     * The callback goes to the communicator. syncFromDevice and the demo pass one that requests
     * the host name for each address.
     */
    override fun getMultiPointHistory(context: Context, getHostNameCB: ((addr: ByteArray) -> Unit)?) {
        communicator.mpGetLinkHistoryRequest(context, getHostNameCB)
    }
    override fun getMultiPointHostName(context: Context, address: ByteArray) {
        communicator.mpGetHostNameRequest(context, address)
    }
    override fun getLedSwitch(context: Context) {
        communicator.getLedSwitchRequest(context)
    }
    /**
     * Asks about the effect currently stored in settings. If none is stored, it asks about
     * COLOR_CYCLE.
     */
    override fun getLedSettings(context: Context) {
        ArrayList<Byte>().let {
            settings?.ledEarbudEffect?.value?.let { effectStatus ->
                it.add(effectStatus.toByte())
                communicator.getLedEffectRequest(context, it.toByteArray())
                // Exits the whole method, so the fallback COLOR_CYCLE request below is not also
                // sent.
                return
            }
            it.add(LedEffectStatus.COLOR_CYCLE.value.toByte())
            communicator.getLedEffectRequest(context, it.toByteArray())
        }
    }
    override fun getPowerSettings(context: Context) {
        communicator.getPowerInfoRequest(context)
    }
    override fun getConnectionInfo(context: Context) {
        communicator.getConnectionRequest(context)
    }

    // set info
    override fun setAudioProfile(context: Context, audioProfile: AudioProfile) {
        //o701: payload=[audioProfileStatus]
        ArrayList<Byte>().let {
            it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())
            communicator.setAudioProfile(context, it.toByteArray())
        }
    }
    /**
     * Needs a current audio profile. It sends the reset for that profile, then launches a
     * main-thread coroutine that reads the same profile back after 1000 ms.
     */
    override fun resetAudio(context: Context) {
        settings?.audioProfile?.value?.let { audioProfile ->
            communicator.resetAudioRequest(context, audioProfile)
            // Read the profile back after 1000ms
            CoroutineScope(Dispatchers.Main).launch {
                delay(1000)
                getAudioProfileInfo(context, audioProfile)
            }
        }
    }
    /**
     * The single byte is the EQ code. For CUSTOMIZE that code depends on the current profile: 9
     * under FPS, 16 under RACING, 8 otherwise.
     */
    override fun setEQProfile(context: Context, eqProfile: EqualizerProfile) {
        //o701: payload=[eqProfileStatus]
        ArrayList<Byte>().let {
            settings?.audioProfile?.value?.let { audioProfile ->
                it.add(convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())
            }
            communicator.setEqProfile(context, it.toByteArray())
        }
    }
    /**
     * The payload is [profile code, EQ status value], for example [3, ON] for GAMING. It is sent
     * only when settings has a current audio profile.
     */
    override fun setEQSwitch(context: Context, isEnable: Boolean) {
        ArrayList<Byte>().let {
            val audioProfile = settings?.audioProfile?.value
            val status = if (isEnable) EQStatus.ON else EQStatus.OFF
            audioProfile?.let { ap ->
                it.add(convertAudioProfileGuiId2Data(ap).toByte())
                it.add(status.value.toByte())
                communicator.setEqSwitchRequest(context, it.toByteArray())
            }
        }
    }

    /**
     * The EQ preset comes from the current profile's entry in audioProfileMap. The payload is
     * profile code, EQ code, a 0x0A byte, then one (band index, scaled gain) pair per value. For
     * example, GAMING with ROCK and all gains 0.5 gives [3, 5, 10, 0, 12, 1, 12, ...].
     */
    override fun setEQGains(context: Context, values: FloatArray) {
        ArrayList<Byte>().let {
            val audioProfile = settings?.audioProfile?.value
            val eqProfile = settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value
            if (audioProfile != null && eqProfile != null) {
                it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())
                it.add(convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())
                it.add(0x0A)
                values.forEachIndexed { index, eqValue ->
                    it.add(index.toByte())
                    it.add(eqToByte(eqValue))
                }
            }
            communicator.setEqGainsRequest(context, it.toByteArray())
        }
    }
    /**
     * Same header as setEQGains, but with a count of 1 and a single band. For example, band 2 at
     * 0.2 sends [..., 1, 2, 5], because 0.2 times 100 divided by 4 is 5.
     */
    override fun setEQGain(context: Context, band: Int, gain: Float) {
        ArrayList<Byte>().let {
            val audioProfile = settings?.audioProfile?.value
            val eqProfile = settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value
            if (audioProfile != null && eqProfile != null) {
                it.add(convertAudioProfileGuiId2Data(audioProfile).toByte())
                it.add(convertEqProfileGuiId2Data(audioProfile, eqProfile).toByte())
                it.add(0x01) //length
                it.add(band.toByte())
                it.add(eqToByte(gain))
            }
            communicator.setEqGainRequest(context, it.toByteArray())
        }
    }
    /**
     * The payload is one byte holding the immersion ON or OFF value. It does not depend on the
     * audio profile.
     */
    override fun setImmersionMode(context: Context, isEnable: Boolean) {
        ArrayList<Byte>().let {
            val status = if (isEnable) ImmersionModeStatus.ON else ImmersionModeStatus.OFF
            it.add(status.value.toByte())
            communicator.setImmersionMode(context, it.toByteArray())
        }
    }
    /**
     * The payload is [profile code, phantom bass status] when settings has a current audio
     * profile.
     */
    override fun setPhantomBass(context: Context, isEnable: Boolean) {
        ArrayList<Byte>().let {
            val audioProfile = settings?.audioProfile?.value
            var status = if (isEnable) PhantomBassStatus.ON else PhantomBassStatus.OFF
            audioProfile?.let { ap ->
                it.add(convertAudioProfileGuiId2Data(ap).toByte())
                it.add(status.value.toByte())
            }
            communicator.setPhantomBass(context, it.toByteArray())
        }
    }
    /**
     * Both lookups must succeed before anything is sent. The payload is [side, 0x01, tap value,
     * function code]; for example, LEFT_TAP_TWICE with NEXT ends in the function code 0x02.
     */
    override fun setGestureFunction(context: Context, gesture: GestureStatus, function: GestureFunctionStatus) {
        Logger.log(true, TAG, "gesture=$gesture, function=$function")
        ArrayList<Byte>().let {
            val data = Companion.convertGestureGuiId2Data(gesture)
            val fdata = Companion.convertGestureFunctionGuiId2Data(function)
            if (data != null && fdata != null) {
                it.add(data.first.toByte())
                it.add(0x01) // length of side/function
                it.add(data.second.toByte())
                it.add(fdata.toByte())
                communicator.setGestureFunctionRequest(context, it.toByteArray())
            }
        }
    }
    /**
     * The function is passed straight to the communicator, which builds its own payload. This is
     * how RESET and GAMING_MODE_ON_OFF reach the headset, since they have no per-gesture code.
     */
    override fun setGestureFunctionAll(context: Context, function: GestureFunctionStatus) {
        communicator.setGestureFunctionAllRequest(context, function)
    }

    /**
     * Local settings get the O701 default layout: left tap 1 to 4 is play/pause, previous, voice
     * assistant, volume down; right tap 1 to 4 is play/pause, next, none, volume up. It then sends
     * the reset and, 1000 ms later on the main thread, reads both sides back.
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
        // Read the gestures back after 1000ms
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            getGestureInfo(context)
        }
    }
    /**
     * Looks up the id in VPLanguageStatusO701. When the lookup yields null, no request is sent.
     */
    override fun setPromptLanguage(context: Context, languageId: Int) {
        VPLanguageStatusO701.fromUniqueID(languageId)?.let {
            communicator.setVoicePromptLanguageRequest(context, it)
        }
    }
    override fun setAutoVolumeControl(context: Context, isEnable: Boolean) {
        communicator.setAutoVolumeControlRequest(context, isEnable)
    }
    /**
     * The Boolean becomes a GamingModeStatus ON or OFF value before it is sent.
     */
    override fun setGamingMode(context: Context, isEnable: Boolean) {
        val status = if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF
        communicator.setGamingModeSwitchRequest(context, status)
    }

    override fun setMultiPointPairingStart(context: Context) {
        communicator.mpPairingRequest(context)
    }
    override fun setMultiPointPairingStop(context: Context) {
        communicator.mpCancelPairingRequest(context)
    }

    /**
     * Multipoint addresses travel as raw byte arrays, the same form that multipoint history
     * reports in settings.
     */
    override fun setMultiPointConnect(context: Context, address: ByteArray) {
        communicator.mpConnectRequest(context, address)
    }
    override fun setMultiPointDisconnect(context: Context, address: ByteArray) {
        communicator.mpDisconnectRequest(context, address)
    }
    override fun setMultiPointDelete(context: Context, address: ByteArray) {
        communicator.mpDeleteHistoryRequest(context, address)
    }
    /**
     * The high-consumption flag is set from the brightness alone: true exactly when brightness is
     * 100, whatever isEnable is.
     */
    override fun setLedSwitch(context: Context, isEnable: Boolean) {
        val status = if (isEnable) LedSwitchStatus.ON else LedSwitchStatus.OFF

        settings?.batteryHighConsumption = settings?.ledEarbudBrightness == 100
        communicator.setLedSwitchRequest(context, status)
    }
    /**
     * Returns without sending if settings has no brightness or no colour. The payload is [effect,
     * brightness, red, green, blue].
     */
    override fun setLedSettings(context: Context, effect: LedEffectStatus) {
        ArrayList<Byte>().let {
            val brightId = settings?.ledEarbudBrightness ?: return

            // Updates the high-consumption flag before the command goes out.
            checkBatteryHighConsumption()

            val color = settings?.ledEarbudsColor?.toInt() ?: return
            // Color.red, green and blue each extract a channel from 0 to 255. toByte keeps the low
            // 8 bits, so 200 is stored as -56 with the same bit pattern.
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            it.add(effect.value.toByte())
            it.add(brightId.toByte())
            it.add(red.toByte())
            it.add(green.toByte())
            it.add(blue.toByte())

            communicator.setLedEffectRequest(context, it.toByteArray())
        }
    }
    /**
     * Forwarded unchanged. The demo sends (0x01, 10, false) and (0x03, 30, true).
     */
    override fun setPowerSettings(context: Context, idleTime: Int, lowPowerHintThreshold: Int, lowPowerPromptSwitch: Boolean) {
        communicator.setPowerSavingRequest(context, idleTime, lowPowerHintThreshold, lowPowerPromptSwitch)
    }
    /**
     * Restores every LED field in settings from SettingsConfig.LedSettingO701, sends the lighting
     * reset, and schedules a read-back of the effect and the switch after 1000 ms.
     */
    override fun resetLedSetting(context: Context) {
        settings?.batteryHighConsumption = SettingsConfig.LedSettingO701.defaultBatteryHighConsumption
        settings?.ledEarbudStatus = SettingsConfig.LedSettingO701.defaultLedEarbudStatus
        settings?.ledEarbudEffect = SettingsConfig.LedSettingO701.defaultLedEarbudEffect
        settings?.ledEarbudBrightness = SettingsConfig.LedSettingO701.defaultLedEarbudBrightness
        settings?.ledEarbudsColor = SettingsConfig.LedSettingO701.defaultLedEarbudsColor
        settings?.ledIsStandardColor = SettingsConfig.LedSettingO701.defaultLedIsStandardColor
        settings?.ledStandardColorId = SettingsConfig.LedSettingO701.defaultLedStandardColorId
        settings?.ledCustomColorId = SettingsConfig.LedSettingO701.defaultLedCustomColorId
        // Overwrites both colour lists index by index in place, for STANDARD_COLOR_SIZE and
        // CUSTOM_COLOR_SIZE entries.
        for (i in 0 until SettingsConfig.LedSettingO701.STANDARD_COLOR_SIZE) {
            settings?.ledStandardColorList?.set(i, SettingsConfig.LedSettingO701.defaultLedStandardColorList[i])
        }
        for (i in 0 until SettingsConfig.LedSettingO701.CUSTOM_COLOR_SIZE) {
            settings?.ledCustomColorList?.set(i, SettingsConfig.LedSettingO701.defaultLedCustomColorList[i])
        }

        communicator.resetLightingRequest(context)
        CoroutineScope(Dispatchers.Main).launch {
            delay(1000)
            getLedSettings(context)
            getLedSwitch(context)
        }
        // Runs right away on the calling thread, before the delayed read-back coroutine fires, so
        // it saves the local defaults.
        settings?.saveLedSettings(context)
    }
    /**
     * Only a brightness of exactly 100 changes the flag. It then becomes true when ledEarbudStatus
     * is true and false otherwise. Any other brightness leaves the flag as it was.
     */
    override fun checkBatteryHighConsumption() {
        val brightId = settings?.ledEarbudBrightness ?: return
        if (brightId == 100) {
            settings?.batteryHighConsumption = settings?.ledEarbudStatus == true
            return
        }
    }

    /**
     * Hands this device's model and the profile settings to AudioHelper.setAudioProfile.
     */
    override fun setBassBoostInfo(audioProfileSettings: AudioProfileSettings) {
        AudioHelper.setAudioProfile(deviceModel, audioProfileSettings)
    }
    /**
     * Clears the status code in settings only; the headset is not contacted.
     */
    override fun resetDeviceStatusCode(context: Context) {
        settings?.deviceStatusCode = 0
    }

    override fun onMessageChanged(msg: String) {
    }

    // Ota
    override fun otaStart(filePath: String, context: Context) {
        // The base class runs first, then a new OtaO701 is created for this Bluetooth device.
        super.otaStart(filePath, context)

        // Copied to a local val so the null check can smart-cast it.
        val bluetoothDevice = device
        val ota = if (bluetoothDevice != null) {
            OtaO701(bluetoothDevice, this)
        } else {
            null
        }
        // With no BluetoothDevice, ota is null and no update starts.
        ota?.otaExecute(context, filePath, batteryThresholds)
    }

    override fun otaStop() {
    }

    /**
     * Stores the upgrade timeout code as a string in otaErrCode.
     */
    override fun otaTimeout() {
        otaErrCode = T_RET.ERR_OTA_UPGRADE_TIMEOUT.code.toString()
        otaStop()
    }

    /**
     * Stores each state in otaState. Failure codes are written only while no SUCCESS has been
     * seen.
     */
    override fun onStateChanged(state: OtaState, value: Int?) {
        Logger.log(true, TAG, "state=$state, value=$value")
        otaState = state

        if (otaState == OtaState.SUCCESS) {
            isOtaSuccess = true
        }
        if (!isOtaSuccess) {
            if (state == OtaState.FAIL) {
                // The optional value is appended after a colon. For example, a value of 5 yields
                // the failed code followed by ":5", and a null value yields the bare code.
                otaErrCode = if (value != null) {
                    T_RET.ERR_OTA_UPGRADE_FAILED.code.toString() + ":" + value
                } else {
                    T_RET.ERR_OTA_UPGRADE_FAILED.code.toString()
                }
            }
            // A connection failure records the connect timeout code in the same code or code:value
            // form.
            if (state == OtaState.CONNECT_FAILED) {
                otaErrCode = if (value != null) {
                    T_RET.ERR_OTA_CONNECT_TIMEOUT.code.toString() + ":" + value
                } else {
                    T_RET.ERR_OTA_CONNECT_TIMEOUT.code.toString()
                }
            }
        }
    }

    /**
     * Stores the reported percentage in the base class field otaProgress.
     */
    override fun onProgressChanged(progress: Int) {
        otaProgress = progress
    }

    /**
     * Multiplies by 100, divides by 4, and truncates toward zero. For example, 0.5 gives 12 and
     * 0.8 gives 20, and 1.0 gives 25, the top of the range for gains from 0 to 1.
     */
    private fun eqToByte(float: Float): Byte {
        return ((float * 100) / 4).toInt().toByte()
    }
}
