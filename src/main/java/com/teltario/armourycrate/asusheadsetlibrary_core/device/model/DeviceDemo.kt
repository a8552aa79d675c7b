/*
 * Simulates an O701-style headset without any radio traffic: every read or write lands directly in
 * the settings object. Tunnel state changes and OTA progress are faked on timers and a coroutine,
 * and the outcome of each is chosen by the device address. initDevice polls the two tunnel
 * MutableStates once a second. Once both are CONNECTED, it pushes the current settings, pulls
 * canned values back over them, and installs a fixed multipoint list. The OTA simulation shares
 * otaProgress, otaState and otaErrCode with otaStop, otaTimeout and the two callbacks.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device.model

import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.qualcomm.qti.gaiaclient.core.FormatType
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DeviceDemo(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    packageName: String,
    activityName: String,
    device: BluetoothDevice?,
    override var audioTunnelStatus : MutableState<AudioTunnelStatus> = mutableStateOf(AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus : MutableState<ControlTunnelStatus> = mutableStateOf(ControlTunnelStatus.DISCONNECTED)
) : DeviceO701(
    address,
    name,
    deviceModel,
    deviceType,
    FormatType.V2_BLUETOOTH,
    packageName,
    activityName,
    device,
    "O701",
    "bin"
) {
    private val TAG = DeviceDemo::class.simpleName.toString()

    /**
     * This holds a DeviceSettingsDemo, and the prompt-language methods cast to that type, so with
     * any other settings type they do nothing.
     */
    override var settings: DeviceSettingsBase? = DeviceSettingsDemo(address, deviceType)

    init {
        // These 110 values last only until initDevice succeeds, because getBatteryInfo then
        // overwrites all three with 100.
        settings?.batteryCase = 110
        settings?.batteryRight = 110
        settings?.batteryLeft = 110
    }

    // Simulates tunnel state changes depending on the demo device address
    override fun connectControlTunnel(context: Context) {
        // Each branch schedules one-shot tasks that run on a Timer background thread, so the
        // tunnel MutableStates are written from that thread and not from the caller's.
        var timer : Timer? = null
        // For the first demo address nothing changes. The second drops audio after 2 s. The third
        // and the last listed raise control after 2 s. The fourth raises control at 2 s and drops
        // audio at 10 s. Any other address changes nothing.
        when(address) {
            "ab:cd:ef:ab:02:01" -> { }
            "ab:cd:ef:ab:02:02" -> {
                timer = Timer()
                timer.schedule(object: TimerTask(){
                    override fun run() {
                        // While audio stays DISCONNECTED, initDevice's poll cannot pass its
                        // both-connected check, so it ends by timeout.
                        audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                        timer?.cancel()
                    }
                }, 2000)
            }
            "ab:cd:ef:ab:02:03" -> {
                timer = Timer()
                Timer().schedule(object: TimerTask(){
                    override fun run() {
                        controlTunnelStatus.value = ControlTunnelStatus.CONNECTED
                        timer?.cancel()
                    }
                }, 2000)
            }
            "ab:cd:ef:ab:02:04" -> {
                timer = Timer()
                Timer().schedule(object: TimerTask(){
                    override fun run() {
                        controlTunnelStatus.value = ControlTunnelStatus.CONNECTED
                        timer?.cancel()
                    }
                }, 2000)
                // This task runs 8 s after control connects, so a poll that has not yet passed
                // sees audio drop later on.
                timer = Timer()
                Timer().schedule(object: TimerTask(){
                    override fun run() {
                        audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                        timer?.cancel()
                    }
                }, 10000)
            }
            "ab:cd:ef:ab:02:08" -> {
                timer = Timer()
                Timer().schedule(object: TimerTask(){
                    override fun run() {
                        controlTunnelStatus.value = ControlTunnelStatus.CONNECTED
                        timer?.cancel()
                    }
                }, 2000)
            }
            else -> {

            }
        }
    }

    /**
     * A non-null value means a poll is running. It blocks repeat initDevice calls and is reset to
     * null on success or timeout, so a later call can start again.
     */
    private var initDeviceTimer: Timer? = null
    /**
     * The poll measures elapsed time from this value against connectTimeout.
     */
    private var initDeviceStartTime: Long = 0

    override fun initDevice(context: Context) {
        // The list is built before the guard below, so a repeated call while polling builds it and
        // then drops it.
        val multiPointDevices = mutableStateListOf(
            MultiPointDevice("ab:cd:ef:ab:02:01", byteArrayOf(), true, MultiPoint.DeviceType.PC),
            MultiPointDevice("ab:cd:ef:ab:02:02", byteArrayOf(), true, MultiPoint.DeviceType.LOCAL),
            MultiPointDevice("ab:cd:ef:ab:02:03", byteArrayOf(), false, MultiPoint.DeviceType.PHONE),
            MultiPointDevice("ab:cd:ef:ab:02:04", byteArrayOf(), true, MultiPoint.DeviceType.DONGLE),
            MultiPointDevice("ab:cd:ef:ab:02:05", byteArrayOf(), false, MultiPoint.DeviceType.OTHER)
        )

        // Names are assigned after construction and mirror each entry's MultiPoint.DeviceType.
        multiPointDevices[0].name = "PC"
        multiPointDevices[1].name = "LOCAL"
        multiPointDevices[2].name = "PHONE"
        multiPointDevices[3].name = "DONGLE"
        multiPointDevices[4].name = "OTHER"

        if(initDeviceTimer != null) {
            return
        }

        initDeviceStartTime = System.currentTimeMillis()
        // The task runs at once and then every 1000 ms.
        val timer = Timer()

        // Polls until both tunnels are connected or the connect timeout elapses
        timer.schedule(object : TimerTask(){
            override fun run() {

                // With a connectTimeout of 10000, the runs at about 0 to 10000 ms still check the
                // tunnels, and the run at about 11000 ms logs and stops.
                if(System.currentTimeMillis() - initDeviceStartTime > connectTimeout) {
                    Logger.log(true, TAG, "Failed to initDevice: timeout")
                    // Cancelling the timer ends its thread, and clearing initDeviceTimer lets
                    // initDevice be called again.
                    this.cancel()
                    timer.cancel()
                    initDeviceTimer = null
                    return
                }

                // Unless both tunnels are CONNECTED, the run returns and the next tick retries.
                if(audioTunnelStatus.value == AudioTunnelStatus.CONNECTED && controlTunnelStatus.value == ControlTunnelStatus.CONNECTED) {
                    this.cancel()
                    timer.cancel()
                    initDeviceTimer = null
                } else {
                    return
                }


                // Pushing first and then pulling means the canned getters win. For example,
                // gestureLeftTapOnce set to NEXT is stored back by the push, then reset to
                // PLAY_PAUSE_MUSIC by getGestureInfo.
                syncToDevice(context)
                syncFromDevice(context)

                startBatteryTimer()

                // The multipoint list is published last, after both syncs.
                settings?.multiPointDevices = multiPointDevices
            }
        }, 0, 1000)
        initDeviceTimer = timer
    }

    /**
     * Sends the selected audio profile's EQ switch and gains, the prompt language when settings is
     * a DeviceSettingsB301, and twelve gestures. Each null value is skipped. The tap-4-times
     * gestures are never sent.
     */
    private fun syncToDevice(context: Context) {
        Logger.log(true, TAG, "")

        // If no profile entry matches the current audioProfile, the whole EQ block is skipped.
        settings?.audioProfileMap?.get(settings?.audioProfile?.value)?.apply {
            this.isEqualizer.value?.let { setEQSwitch(context, it) }
            // The gains used are those of the profile's selected EQ entry, and a missing entry
            // skips the call.
            this.eqProfileMap[this.eqProfile.value]?.clone()?.let { setEQGains(context, it) }
        }
        (settings as? DeviceSettingsB301)?.let { settings ->
            settings.voicePromptLanguage?.let { setPromptLanguage(context, it) }
        }

        settings?.gestureLeftTapOnce?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_ONCE, it) }
        settings?.gestureLeftTapTwice?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_TWICE, it) }
        settings?.gestureLeftTap3Times?.let { setGestureFunction(context, GestureStatus.LEFT_TAP_3_TIMES, it) }

        settings?.gestureLeftHold1Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_1_SEC, it) }
        settings?.gestureLeftHold2Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_2_SEC, it) }
        settings?.gestureLeftHold5Sec?.let { setGestureFunction(context, GestureStatus.LEFT_HOLD_5_SEC, it) }

        settings?.gestureRightTapOnce?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_ONCE, it) }
        settings?.gestureRightTapTwice?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_TWICE, it) }
        settings?.gestureRightTap3Times?.let { setGestureFunction(context, GestureStatus.RIGHT_TAP_3_TIMES, it) }

        settings?.gestureRightHold1Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_1_SEC, it) }
        settings?.gestureRightHold2Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_2_SEC, it) }
        settings?.gestureRightHold5Sec?.let { setGestureFunction(context, GestureStatus.RIGHT_HOLD_5_SEC, it) }
    }

    /**
     * Calls the overridden getters, each of which writes canned values into settings. getEQStatus
     * is not among them.
     */
    private fun syncFromDevice(context: Context) {
        Logger.log(true, TAG, "")
        getDeviceInfo(context)
        getBatteryInfo(context)
        getA2DPInformation(context)
        getGamingMode(context)
        getGestureInfo(context)
        getANCInfo(context)

        val voicePromptLanguage: Int? = (settings as? DeviceSettingsDemo)?.voicePromptLanguage
        // The prompt language is fetched only when unset, so a value stored by setPromptLanguage
        // survives. For example, null becomes English's uniqueId, while 5 stays 5.
        if (voicePromptLanguage == null) {
            Logger.log(true, TAG, "NULL")
            getPromptLanguage(context)
        } else {
            Logger.log(true, TAG, "NOT NULL")
        }
        Logger.log(true, TAG, "${(settings as? DeviceSettingsDemo)}, ${(settings as? DeviceSettingsDemo)?.voicePromptLanguage}")
    }

    override fun getDeviceInfo(context: Context) {
        settings?.versionEarbud = listOf(1, 2, 3)
    }

    /**
     * All three levels become 100 and both charging states become NOT_CHARGED, replacing the 110
     * set in init.
     */
    override fun getBatteryInfo(context: Context) {
        settings?.batteryCase = 100
        settings?.batteryRight = 100
        settings?.batteryLeft = 100

        settings?.earbudsChargingStatus = ChargingStatus.NOT_CHARGED
        settings?.caseChargingStatus = ChargingCaseStatus.NOT_CHARGED
    }

    override fun getA2DPInformation(context: Context) {
        settings?.a2dpCodec = A2DPInformationStatus.SBC
    }

    override fun getEQStatus(context: Context) {
        settings?.eqStatus = EQStatus.ON
    }

    //Noise Control / Ambient Sound
    override fun getANCInfo(context: Context) {
        settings?.ancMode = ANCModeStatus.ANC
        settings?.ancAdaptiveStatus = AdaptiveANCStatus.OFF
        settings?.ancLevel = ANCLevelStatus.LOW
    }

    override fun onMessageChanged(msg: String) {

    }

    /**
     * Writes the function into the settings field matching the gesture. This is the only place in
     * this class that sets the tap-4-times fields.
     */
    override fun setGestureFunction(context: Context, gesture: GestureStatus, function: GestureFunctionStatus) {
        when(gesture) {
            GestureStatus.LEFT_TAP_ONCE -> settings?.gestureLeftTapOnce = function
            GestureStatus.LEFT_TAP_TWICE -> settings?.gestureLeftTapTwice = function
            GestureStatus.LEFT_TAP_3_TIMES -> settings?.gestureLeftTap3Times = function
            GestureStatus.LEFT_TAP_4_TIMES -> settings?.gestureLeftTap4Times = function

            GestureStatus.LEFT_HOLD_1_SEC -> settings?.gestureLeftHold1Sec = function
            GestureStatus.LEFT_HOLD_2_SEC -> settings?.gestureLeftHold2Sec = function
            GestureStatus.LEFT_HOLD_5_SEC -> settings?.gestureLeftHold5Sec = function

            GestureStatus.RIGHT_TAP_ONCE -> settings?.gestureRightTapOnce = function
            GestureStatus.RIGHT_TAP_TWICE -> settings?.gestureRightTapTwice = function
            GestureStatus.RIGHT_TAP_3_TIMES -> settings?.gestureRightTap3Times = function
            GestureStatus.RIGHT_TAP_4_TIMES -> settings?.gestureRightTap4Times = function

            GestureStatus.RIGHT_HOLD_1_SEC -> settings?.gestureRightHold1Sec = function
            GestureStatus.RIGHT_HOLD_2_SEC -> settings?.gestureRightHold2Sec = function
            GestureStatus.RIGHT_HOLD_5_SEC -> settings?.gestureRightHold5Sec = function
        }
    }

    /**
     * Left and right get identical canned mappings. The tap-4-times fields are left as they are.
     */
    override fun getGestureInfo(context: Context) {
        settings?.gestureLeftTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        settings?.gestureLeftTapTwice = GestureFunctionStatus.NEXT
        settings?.gestureLeftTap3Times = GestureFunctionStatus.PREVIOUS
        settings?.gestureLeftHold1Sec = GestureFunctionStatus.GAMING_MODE_ON_OFF
        settings?.gestureLeftHold2Sec = GestureFunctionStatus.VOICE_ASSISTANT
        settings?.gestureLeftHold5Sec = GestureFunctionStatus.NONE

        settings?.gestureRightTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        settings?.gestureRightTapTwice = GestureFunctionStatus.NEXT
        settings?.gestureRightTap3Times = GestureFunctionStatus.PREVIOUS
        settings?.gestureRightHold1Sec = GestureFunctionStatus.GAMING_MODE_ON_OFF
        settings?.gestureRightHold2Sec = GestureFunctionStatus.VOICE_ASSISTANT
        settings?.gestureRightHold5Sec = GestureFunctionStatus.NONE
    }

    private var isTimeout = false
    /**
     * Nothing in this class changes it, so it stays false during the simulated update.
     */
    override var isRunningOta = false

    /**
     * Stores the id without any range check.
     */
    override fun setPromptLanguage(context: Context, languageId: Int) {
        (settings as? DeviceSettingsDemo)?.voicePromptLanguage = languageId
    }

    /**
     * The canned default is English's uniqueId.
     */
    override fun getPromptLanguage(context: Context) {
        (settings as? DeviceSettingsDemo)?.voicePromptLanguage = VPLanguageStatusB301.English.uniqueId
    }

    override fun getGamingMode(context: Context) {
        settings?.gamingMode = GamingModeStatus.OFF
    }

    override fun setGamingMode(context: Context, isEnable: Boolean) {
        settings?.gamingMode = if(isEnable) GamingModeStatus.ON else GamingModeStatus.OFF
    }

    /**
     * Holds the running OTA simulation so that a restart or otaStop can cancel it.
     */
    private var otaJob: Job? = null

    // Simulated update: progress runs to 100, the result depends on the demo device address
    override fun otaStart(
        filePath: String,
        context: Context
    ) {
        // Any earlier simulation is cancelled after the base call, so only one coroutine drives
        // otaProgress.
        super.otaStart(filePath, context)
        otaJob?.cancel()
        // Timeline: wait 3 s, go READY, wait 3 s, go UPDATING, then add 1 every 75 ms. Starting
        // from 0, reaching 100 takes 7.5 s, about 13.5 s in all. otaProgress is not reset here, so
        // a value already at 100 or more yields the result right after UPDATING.
        otaJob = CoroutineScope(Dispatchers.Default).launch {
            delay(3000)
            onStateChanged(OtaState.READY)
            delay(3000)
            onStateChanged(OtaState.UPDATING)
            while (isActive) {
                if(otaProgress >= 100) {
                    // The first six demo addresses end in SUCCESS and the last two in FAIL with
                    // 10005. Any other address leaves the state at UPDATING, but the job still
                    // ends.
                    when(address) {
                        "ab:cd:ef:ab:02:01" -> {
                            onStateChanged(OtaState.SUCCESS)
                        }
                        "ab:cd:ef:ab:02:02" -> {
                            onStateChanged(OtaState.SUCCESS)
                        }
                        "ab:cd:ef:ab:02:03" -> {
                            onStateChanged(OtaState.SUCCESS)
                        }
                        "ab:cd:ef:ab:02:04" -> {
                            onStateChanged(OtaState.SUCCESS)
                        }
                        "ab:cd:ef:ab:02:05" -> {
                            onStateChanged(OtaState.SUCCESS)
                        }
                        "ab:cd:ef:ab:02:06" -> {
                            onStateChanged(OtaState.SUCCESS)
                        }
                        "ab:cd:ef:ab:02:07" -> {
                            onStateChanged(OtaState.FAIL, 10005)
                        }
                        "ab:cd:ef:ab:02:08" -> {
                            onStateChanged(OtaState.FAIL, 10005)
                        }
                    }
                    // Cancelling the launch scope makes isActive false, so the loop exits on its
                    // next check.
                    this.cancel()
                } else {
                    // The increment already updates otaProgress, and onProgressChanged stores the
                    // same value again.
                    otaProgress++
                    onProgressChanged(otaProgress)
                    delay(75)
                }
            }
        }
    }

    override fun otaTimeout(){
        // Only the error code is set before stopping; otaState is left unchanged.
        otaErrCode = T_RET.ERR_OTA_UPGRADE_TIMEOUT.code.toString()
        otaStop()
    }

    /**
     * Stops the simulation but leaves otaProgress and otaState as they were.
     */
    override fun otaStop() {
        otaJob?.cancel()
        otaJob = null
    }

    override fun onStateChanged(state: OtaState, value: Int?) {
        otaState = state
        if(state == OtaState.FAIL) {
            // The value is appended after a colon, for example the failed code followed by
            // ":10005". A null value yields ":null".
            otaErrCode = T_RET.ERR_OTA_UPGRADE_FAILED.code.toString() + ":$value"
        }
    }

    override fun onProgressChanged(progress: Int) {
        otaProgress = progress
    }

    private fun startBatteryTimer() {

    }

    override fun disconnectControlTunnel(context: Context) {

    }
}
