/*
 * Simulates a B301-style headset without real hardware: the device's Bluetooth address picks which
 * tunnel events, multipoint data and OTA outcome it plays out. connectControlTunnel schedules
 * status changes on timers. initDevice polls once a second until both tunnel states are CONNECTED,
 * then pushes local settings, loads fixed values, registers with DeviceProviderDemo and installs a
 * five-entry multipoint list. otaStart runs a coroutine that steps progress to 100 and reports
 * success or failure. Timer threads, the coroutine and UI code all share the two tunnel
 * MutableStates and the settings object.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.model

import android.bluetooth.BluetoothDevice
import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfileSettings
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceSettingsBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.A2DPInformationStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.EQStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GamingModeStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureFunctionStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.GestureStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.MultiPoint
import com.teltario.armourycrate.asusheadsetlibrary_core.protocol.VPLanguageStatusB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.provider.DeviceProviderDemo

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Both tunnel states start DISCONNECTED. They are Compose MutableState values that are written
 * from Timer threads in connectControlTunnel and read by the initDevice poll.
 */
class DeviceDemo(
    address: String,
    name: String,
    deviceModel: DeviceModel,
    deviceType: DeviceType,
    packageName: String,
    activityName: String,
    device: BluetoothDevice?,
    override var audioTunnelStatus: MutableState<AudioTunnelStatus> = mutableStateOf(
        AudioTunnelStatus.DISCONNECTED),
    override var controlTunnelStatus: MutableState<ControlTunnelStatus> = mutableStateOf(
        ControlTunnelStatus.DISCONNECTED),
) :

    DeviceB301(
        address, name, deviceModel, deviceType, packageName, activityName, device, "", ""
    ) {
    private val TAG = DeviceDemo::class.simpleName.toString()

    /**
     * syncToDevice casts this object to DeviceSettingsB301, and the prompt-language code casts it
     * to DeviceSettingsDemo. If either cast fails, that step silently does nothing.
     */
    override var settings: DeviceSettingsBase? = DeviceSettingsDemo(
        address, deviceType)


    /**
     * This block runs after the settings initializer above it, so settings is already non-null
     * here and all three battery values are set to 110.
     */
    init {
        settings?.setBatteryCase(110)
        settings?.setBatteryRight(110)
        settings?.setBatteryLeft(110)
    }

    /**
     * What happens depends only on the address; any address not listed does nothing. 02:01 leaves
     * both states unchanged. 02:02 sets audio DISCONNECTED after 2 s. 02:03 sets control CONNECTED
     * after 2 s. 02:04 sets control CONNECTED at 2 s and audio DISCONNECTED at 10 s. Nothing in
     * this method ever sets the audio state to CONNECTED.
     */
    override fun connectControlTunnel(context: Context) {
        var timer: Timer? = null

        when (getAddress()) {
            "ab:cd:ef:ab:02:01" -> {
                // 測試連接中
            }
            "ab:cd:ef:ab:02:02" -> {
                // 一段時間後連接錯誤
                timer = Timer()
                // Each TimerTask runs once on its Timer's background thread after the given delay
                // in milliseconds.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                        timer?.cancel()
                    }
                }, 2000L)
            }
            "ab:cd:ef:ab:02:03" -> {
                // 測試音頻通道未連接
                timer = Timer()
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        controlTunnelStatus.value = ControlTunnelStatus.CONNECTED
                        timer?.cancel()
                    }
                }, 2000L)
            }
            "ab:cd:ef:ab:02:04" -> {

                // 測試已完成連接
                timer = Timer()
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        controlTunnelStatus.value = ControlTunnelStatus.CONNECTED
                        timer?.cancel()
                    }
                }, 2000L)

                // 測試已完埠連接但音頻通道卻中斷了
                timer = Timer()
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        audioTunnelStatus.value = AudioTunnelStatus.DISCONNECTED
                        timer?.cancel()
                    }
                }, 10000L)
            }

        }
    }

    /**
     * This is non-null only while a poll is running. initDevice checks it to avoid starting a
     * second poll.
     */
    private var initDeviceTimer: Timer? = null
    /**
     * Stores the wall-clock start of the current poll; the timeout check measures elapsed time
     * against it.
     */
    private var initDeviceStartTime: Long = 0

    /**
     * Completion is asynchronous: this returns at once, and the sync work happens later on the
     * timer thread once both tunnels report CONNECTED.
     */
    override fun initDevice(context: Context) {

        // The list is built before the re-entry guard, so every call creates it. Only the list
        // captured by the poll that succeeds is handed to settings.
        val devices = mutableStateListOf(
            MultiPointDevice(
                "ab:cd:ef:ab:02:01",  ByteArray(0), true, MultiPoint.DeviceType.PC
            ),
            MultiPointDevice(
                "ab:cd:ef:ab:02:02",  ByteArray(0), true, MultiPoint.DeviceType.LOCAL
            ),
            MultiPointDevice(
                "ab:cd:ef:ab:02:03",  ByteArray(0), false, MultiPoint.DeviceType.PHONE
            ),
            MultiPointDevice(
                "ab:cd:ef:ab:02:04",  ByteArray(0), true, MultiPoint.DeviceType.DONGLE
            ),
            MultiPointDevice(
                "ab:cd:ef:ab:02:05",  ByteArray(0), false, MultiPoint.DeviceType.OTHER
            ),
        )

        // Names are assigned by index, so they must stay in the same order as the entries above:
        // PC, LOCAL, PHONE, DONGLE, OTHER.
        devices[0].setName("PC")
        devices[1].setName("LOCAL")
        devices[2].setName("PHONE")
        devices[3].setName("DONGLE")
        devices[4].setName("OTHER")



        // A repeat call during a running poll returns here without resetting the start time, so
        // the original timeout window still applies.
        if(initDeviceTimer!=null)
        {
            return
        }

        initDeviceStartTime = System.currentTimeMillis()

        // Polls until both tunnels are connected or the connect timeout expires
        initDeviceTimer = Timer().apply {
            // The first check runs immediately, then once every 1000 ms. For example, if
            // connectTimeout were 10000 and the poll started at t=0, the check at t=11 s sees
            // 11000 > 10000 and gives up. The comparison is strict.
            schedule(object : TimerTask() {
                override fun run() {

                    if (System.currentTimeMillis() - initDeviceStartTime > connectTimeout) {
                        Logger.log(true,TAG, "Failed to initDevice: timeout")
                        cancel()
                        this@apply.cancel()
                        initDeviceTimer = null
                        return
                    }


                    if (audioTunnelStatus.value == AudioTunnelStatus.CONNECTED && controlTunnelStatus.value == ControlTunnelStatus.CONNECTED
                    ) {
                        cancel()
                        this@apply.cancel()
                        initDeviceTimer = null

                        // Pushing comes before pulling, so values loaded by syncFromDevice win.
                        // For example, any stored gesture is first written back unchanged, then
                        // getGestureInfo replaces it with the fixed defaults.
                        syncToDevice(context)
                        syncFromDevice(context)
                        startBatteryTimer()
                        settings?.setMultiPointDevices(devices)
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * EQ steps run only if audioProfileMap has an entry for the current audioProfile value. The
     * switch is sent only when isEqualizer holds a value, and gains only when eqProfileMap has the
     * selected eqProfile; each missing piece skips just that step.
     */
    private fun syncToDevice(context: Context) {


        Logger.log(true,TAG, "")
        settings?.audioProfileMap?.let { audioProfileMap ->
            audioProfileMap[settings?.audioProfile?.value]?.let { audioProfileSettings: AudioProfileSettings ->

                audioProfileSettings.isEqualizer
                    .value?.let {
                        setEqSwitch(context, it)
                    }

                audioProfileSettings.eqProfileMap[audioProfileSettings.eqProfile.value]?.clone()?.let {
                    setEqGains(context, it)
                }
            }
        }

        (settings as? DeviceSettingsB301)?.voicePromptLanguage?.let {
            setPromptLanguage(context, it)
        }

        // Each non-null gesture slot is replayed through setGestureFunction, which here writes the
        // same value back to settings. Null slots are skipped.
        settings?.gestureLeftTapOnce?.let { setGestureFunction(context,
            GestureStatus.LEFT_TAP_ONCE, it) }
        settings?.gestureLeftTapTwice?.let { setGestureFunction(context,
            GestureStatus.LEFT_TAP_TWICE, it) }
        settings?.gestureLeftTap3Times?.let { setGestureFunction(context,
            GestureStatus.LEFT_TAP_3_TIMES, it) }
        settings?.gestureLeftHold1Sec?.let { setGestureFunction(context,
            GestureStatus.LEFT_HOLD_1_SEC, it) }
        settings?.gestureLeftHold2Sec?.let { setGestureFunction(context,
            GestureStatus.LEFT_HOLD_2_SEC, it) }
        settings?.gestureLeftHold5Sec?.let { setGestureFunction(context,
            GestureStatus.LEFT_HOLD_5_SEC, it) }

        settings?.gestureRightTapOnce?.let { setGestureFunction(context,
            GestureStatus.RIGHT_TAP_ONCE, it) }
        settings?.gestureRightTapTwice?.let { setGestureFunction(context,
            GestureStatus.RIGHT_TAP_TWICE, it) }
        settings?.gestureRightTap3Times?.let { setGestureFunction(context,
            GestureStatus.RIGHT_TAP_3_TIMES, it) }
        settings?.gestureRightHold1Sec?.let { setGestureFunction(context,
            GestureStatus.RIGHT_HOLD_1_SEC, it) }
        settings?.gestureRightHold2Sec?.let { setGestureFunction(context,
            GestureStatus.RIGHT_HOLD_2_SEC, it) }
        settings?.gestureRightHold5Sec?.let { setGestureFunction(context,
            GestureStatus.RIGHT_HOLD_5_SEC, it) }


    }


    /**
     * This only asks DeviceProviderDemo to change this device's status; no timer is started in
     * this file.
     */
    private fun startBatteryTimer()
    {
        DeviceProviderDemo.getInstance()
            .changeStatus(this)
    }

    /**
     * Most getters here write fixed values straight into settings. getBatteryInfo does nothing, so
     * battery levels stay at whatever was last set, which starts at 110 from init.
     */
    private fun syncFromDevice(context: Context) {

        Logger.log(true,TAG, "")
        // 同步到UI
        getDeviceInfo(context)
        getBatteryInfo(context)
        getA2DPInformation(context)
        getGamingMode(context)

        getGestureInfo(context)

        var promptLanguage = (settings as? DeviceSettingsDemo)?.voicePromptLanguage
        // An existing prompt language is kept. Only when it is null does getPromptLanguage fill in
        // the English id.
        if(promptLanguage!=null)
        {
            promptLanguage.toInt()
            Logger.log(true,TAG, "NOT NULL")
        }
        else
        {
            Logger.log(true,TAG, "NULL")
            getPromptLanguage(context)
        }

        // The value is read again after the possible getPromptLanguage call so the log shows the
        // result.
        promptLanguage = (settings as? DeviceSettingsDemo)?.voicePromptLanguage
        Logger.log(true,TAG,  (settings as? DeviceSettingsDemo).toString() + ", " + promptLanguage)
    }

    override fun getBatteryInfo(context: Context) {
    }

    /**
     * Fixed earbud version list; every call replaces the previous one.
     */
    override fun getDeviceInfo(context: Context) {
        settings?.versionEarbud = listOf(1,2,3)
    }


    override fun getA2DPInformation(context: Context) {
        settings?.a2dpCodec = A2DPInformationStatus.SBC
    }

    /**
     * syncFromDevice does not call this; the EQ status becomes ON only when something calls it
     * directly.
     */
    override fun getEqStatus(context: Context) {
        settings?.eqStatus = EQStatus.ON
    }

    /**
     * Stores the function in the settings field that matches the gesture. Any other GestureStatus
     * value falls into the empty else branch and changes nothing.
     */
    override fun setGestureFunction(
        context: Context,
        gesture: GestureStatus,
        function: GestureFunctionStatus
    ) {

        when (gesture) {
            GestureStatus.LEFT_TAP_ONCE -> settings?.gestureLeftTapOnce = function
            GestureStatus.LEFT_TAP_TWICE -> settings?.gestureLeftTapTwice = function
            GestureStatus.LEFT_TAP_3_TIMES -> settings?.gestureLeftTap3Times = function
            GestureStatus.LEFT_HOLD_1_SEC -> settings?.gestureLeftHold1Sec = function
            GestureStatus.LEFT_HOLD_2_SEC -> settings?.gestureLeftHold2Sec = function
            GestureStatus.LEFT_HOLD_5_SEC -> settings?.gestureLeftHold5Sec = function
            GestureStatus.RIGHT_TAP_ONCE -> settings?.gestureRightTapOnce = function
            GestureStatus.RIGHT_TAP_TWICE -> settings?.gestureRightTapTwice = function
            GestureStatus.RIGHT_TAP_3_TIMES -> settings?.gestureRightTap3Times = function
            GestureStatus.RIGHT_HOLD_1_SEC -> settings?.gestureRightHold1Sec = function
            GestureStatus.RIGHT_HOLD_2_SEC -> settings?.gestureRightHold2Sec = function
            GestureStatus.RIGHT_HOLD_5_SEC -> settings?.gestureRightHold5Sec = function

            else -> {
            }
        }
    }

    /**
     * Left and right get the same fixed mapping. The longest hold, 5 s, maps to NONE.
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

    /**
     * The id is stored only when settings is a DeviceSettingsDemo; otherwise the call has no
     * effect.
     */
    override fun setPromptLanguage(context: Context, languageId: Int) {
        // 使用 as? 安全地進行顯式型別轉換
        val demoSettings = settings as? DeviceSettingsDemo

        demoSettings?.setVoicePromptLanguage(languageId)
    }




    /**
     * Always resets the prompt language to English's unique id instead of reading any stored
     * value.
     */
    override fun getPromptLanguage(context: Context) {
        val demoSettings = settings as? DeviceSettingsDemo
        demoSettings?.setVoicePromptLanguage(VPLanguageStatusB301.English.getUniqueId())
    }


    override fun getGamingMode(context: Context) {

        settings?.gamingMode = GamingModeStatus.OFF


    }

    /**
     * true maps to ON and false to OFF. Nothing else is done besides updating settings.
     */
    override fun setGamingMode(context: Context, isEnable: Boolean) {


        settings?.gamingMode = if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF

    }

    // -----------------------------------------------------
    // region OTA
    // -----------------------------------------------------



    override var isRunningOta: Boolean = false
    private var isTimeout: Boolean = false
    /**
     * Holds the running OTA simulation so that otaStart and otaStop can cancel it.
     */
    private var otaJob: Job? = null

    /**
     * The base otaStart runs first, then any earlier simulation is cancelled so only one coroutine
     * drives progress. Timing: 3 s until READY, 3 s more until UPDATING, then +1 every 75 ms. From
     * progress 0 that is 100 steps × 75 ms = 7.5 s, about 13.5 s in total. Progress is not reset
     * in this method.
     */
    override fun otaStart(filePath: String) {
        super.otaStart(filePath)

        otaJob?.cancel()

        otaJob = CoroutineScope(Dispatchers.Default).launch {
            delay(3000)

            onStateChanged(OtaState.READY)
            delay(3000)
            onStateChanged(OtaState.UPDATING)
            while (isActive) {
                // The check comes before the increment, so a run starting at 100 or more finishes
                // right after UPDATING.
                if (getOtaProgress() >= 100) {
                    // Addresses 02:01 to 02:06 report SUCCESS and 02:07 reports FAIL. Any other
                    // address reports no final state, but the loop still ends.
                    when (getAddress()) {
                        "ab:cd:ef:ab:02:01" -> {
                            onStateChanged(
                                OtaState.SUCCESS
                            )
                        }

                        "ab:cd:ef:ab:02:02" -> {
                            onStateChanged(
                                OtaState.SUCCESS
                            )
                        }

                        "ab:cd:ef:ab:02:03" -> {

                            onStateChanged(
                                OtaState.SUCCESS
                            )

                        }

                        "ab:cd:ef:ab:02:04" -> {

                            onStateChanged(
                                OtaState.SUCCESS
                            )
                        }

                        "ab:cd:ef:ab:02:05" -> {

                            onStateChanged(
                                OtaState.SUCCESS
                            )
                        }

                        "ab:cd:ef:ab:02:06" -> {

                            onStateChanged(
                                OtaState.SUCCESS
                            )
                        }

                        "ab:cd:ef:ab:02:07" -> {

                            // 一致失败
                            onStateChanged(
                                OtaState.FAIL
                            )
                        }

                    }

                    // Cancels the coroutine's own job. break leaves the loop so no further
                    // progress is sent.
                    cancel()
                    break
                } else {
                    setOtaProgress(getOtaProgress() + 1)
                    onProgressChanged(getOtaProgress())
                }
                // delay is also a cancellation point, so an otaStop during the wait ends the loop
                // here.
                delay(75)
            }


        }
    }

    /**
     * Records the timeout error code and stops the simulation. No FAIL state is set on this path.
     */
    override fun otaTimeout() {
        setOtaErrCode(T_RET.ERR_OTA_UPGRADE_TIMEOUT.code.toString())

        otaStop()
    }

    override fun otaStop() {
        otaJob?.cancel()
        otaJob = null
    }

    /**
     * The OTA state is always stored. Only FAIL also sets an error code: the string form of
     * ERR_OTA_UPGRADE_FAILED plus a colon and value, unlike otaTimeout, which uses the code.
     */
    override fun onStateChanged(state: OtaState, value: Int?) {
        setOtaState(state)

        if (state == OtaState.FAIL) {
            setOtaErrCode("${T_RET.ERR_OTA_UPGRADE_FAILED}:$value")

        }
    }

    /**
     * Only stores the progress. The OTA loop calls this right after setting the same value.
     */
    override fun onProgressChanged(progress: Int) {
        setOtaProgress(progress)
    }

    override fun onMessageChanged(msg: String) {
    }

    // -----------------------------------------------------
    // endregion OTA
    // -----------------------------------------------------

    override fun disconnectControlTunnel(context: Context) {
    }

}
