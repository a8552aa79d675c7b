/*
 * A demo IDeviceProvider singleton that reports headset devices without any hardware. scan builds
 * eight fixed DeviceDemo entries, removes stored devices whose audio tunnel is DISCONNECTED, and
 * fires the down handler for each one it removes. Only when the map is then empty does it add the
 * connected entries and fire the up handler for each. Each event has one handler slot that
 * registering replaces and unregistering clears. changeStatus starts one Timer that runs both a
 * BatteryTask and a charging-status cycle on the given device, after cancelling the timer of the
 * previous call.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.provider

import android.content.Context

import androidx.compose.runtime.mutableStateOf

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.IDeviceProvider
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceDemo
import com.teltario.armourycrate.asusheadsetlibrary_core.device.model.DeviceSettingsB301
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301.B301Activity
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701.O701Activity
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

class DeviceProviderDemo private constructor() : IDeviceProvider {
    companion object {
        private val TAG = DeviceProviderDemo::class.simpleName.toString()
        /**
         * Created lazily under a lock on first access; the JvmName gives Java callers instance(),
         * and getInstance returns the same object.
         */
        @get:JvmName("instance")
        val Instance: DeviceProviderDemo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DeviceProviderDemo() }

        fun getInstance() = Instance
    }

    /**
     * Only one handler per event is kept, so a second register call replaces the first, and a null
     * slot means events are silently skipped.
     */
    private var deviceUpEvent: ((String, DeviceBase) -> Unit)? = null
    private var deviceDownEvent: ((String, DeviceBase) -> Unit)? = null

    /**
     * Keyed by device address; scan rewrites it and getAllDevices exposes its values.
     */
    private val devices = mutableMapOf<String, DeviceBase>()


    /**
     * start and stop only log an empty message; they begin or release nothing.
     */
    override fun start(context: Context) {
        Logger.log(true, TAG, "")
    }

    override fun stop(context: Context) {
        Logger.log(true, TAG, "")

    }

    override fun registerDeviceUpEvent(deviceUpHandler: (String, DeviceBase) -> Unit) {
        deviceUpEvent = deviceUpHandler
    }

    override fun registerDeviceDownEvent(deviceDownHandler: (String, DeviceBase) -> Unit) {
        deviceDownEvent = deviceDownHandler
    }

    override fun unregisterDeviceUpEvent() {
        deviceUpEvent = null
    }

    override fun unregisterDeviceDownEvent() {
        deviceDownEvent = null
    }

    /**
     * Always returns true, so callers go ahead as if every permission were granted.
     */
    override fun checkPermission(context: Context): Boolean {
        return true
    }

    override fun scan(context: Context) {
        val demoList = mutableListOf<DeviceBase>()
        // Every demo entry starts with its audio tunnel CONNECTED, so all eight pass the filter in
        // the add loop below. Only the fifth, sixth and seventh entries start with the control
        // tunnel CONNECTED.
        val device = DeviceDemo("ab:cd:ef:ab:02:01", "Device Connect Timeout", DeviceModel.B301, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            controlTunnelStatus = mutableStateOf(ControlTunnelStatus.DISCONNECTED))
        demoList.add(device)
        val device2 = DeviceDemo("ab:cd:ef:ab:02:02", "Device Connecting Disconnect", DeviceModel.B301, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            controlTunnelStatus = mutableStateOf(ControlTunnelStatus.DISCONNECTED))
        demoList.add(device2)
        val device3 = DeviceDemo("ab:cd:ef:ab:02:03", "Device Connect Successful", DeviceModel.R55ES, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null , audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            controlTunnelStatus = mutableStateOf(ControlTunnelStatus.DISCONNECTED))
        demoList.add(device3)
        val device4 = DeviceDemo("ab:cd:ef:ab:02:04", "Device Connected Disconnect", DeviceModel.B301, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            mutableStateOf(ControlTunnelStatus.DISCONNECTED))
        demoList.add(device4)
        val device5 = DeviceDemo("ab:cd:ef:ab:02:05", "Device Connected", DeviceModel.B301, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            mutableStateOf(ControlTunnelStatus.CONNECTED))
        demoList.add(device5)
        val device6 = DeviceDemo("ab:cd:ef:ab:02:06", "Device Connected Firmware Update Success", DeviceModel.B301, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            controlTunnelStatus = mutableStateOf(ControlTunnelStatus.CONNECTED))
        demoList.add(device6)
        val device7 = DeviceDemo("ab:cd:ef:ab:02:07", "Device Connected Firmware Update Fail", DeviceModel.B301, DeviceType.HEADSET, context.packageName,
            B301Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            controlTunnelStatus = mutableStateOf(ControlTunnelStatus.CONNECTED))
        demoList.add(device7)
        val device8 = DeviceDemo("ab:cd:ef:ab:02:08", "Device O701Demo", DeviceModel.O701, DeviceType.HEADSET, context.packageName,
            O701Activity::class.java.name, null, audioTunnelStatus = mutableStateOf(AudioTunnelStatus.CONNECTED),
            controlTunnelStatus = mutableStateOf(ControlTunnelStatus.DISCONNECTED))
        demoList.add(device8)

        //先清除斷線裝置
        val disconnectList = mutableListOf<DeviceBase>()
        // The disconnected devices are collected first and removed afterwards, because removing
        // entries while iterating the map would throw ConcurrentModificationException.
        devices.forEach {
            if (it.value.audioTunnelStatus.value == AudioTunnelStatus.DISCONNECTED) disconnectList.add(it.value)
        }
        disconnectList.forEach {
            devices.remove(it.address)
            // The down handler gets the device that has already been removed from the map.
            deviceDownEvent?.invoke(it.address, it)
        }

        // The demo devices are added only when no device remains. For example, the first scan adds
        // eight devices and fires eight up events. A later scan that finds them still connected
        // changes nothing and throws away the new entries built above.
        if (devices.isEmpty()) {
            demoList.forEach {
                if (it.audioTunnelStatus.value == AudioTunnelStatus.CONNECTED ) {
                    devices[it.address] = it
                    deviceUpEvent?.invoke(it.address, it)
                }
            }
        }
    }

    /**
     * Returns the map's live values view, so the caller sees later changes that scan makes.
     */
    override fun getAllDevices(): Collection<DeviceBase> {
       return devices.values
    }

    /**
     * When true, the next charging tick only fills in any missing status and clears this flag,
     * instead of moving the cycle forward.
     */
    private var isFirst = false
    /**
     * Holds the timer from the latest changeStatus call so the next call can cancel it.
     */
    private var currentTimer : Timer? = null
    fun changeStatus(device: DeviceBase?) {
        // Cancels the earlier simulation so that two timers never update the same settings at
        // once.
        currentTimer?.cancel()
        val timer = Timer()
        // Each call gets a new flag starting in the decrease direction; BatteryTask reads and
        // changes it by reference across runs.
        val isDecrease = Ref.BooleanRef()
        isDecrease.element = true
        this.currentTimer = timer
        // The battery task runs at once and then every 1000 ms.
        timer.schedule(
                BatteryTask(
                    device,
                    timer,
                    isDecrease
                ), 0, 1000
            )
        // This task shares the battery task's timer, so when BatteryTask cancels it on disconnect,
        // this cycle stops too. It first runs after 15 s and then every 10 s.
        currentTimer?.schedule(object : TimerTask() {
                override fun run() {
                    if (isFirst) {
                        // If either status is null, both are set to NOT_CHARGED together, so that
                        // the two never go out of step.
                        if(device?.settings?.earbudsChargingStatus  == null || device.settings?.caseChargingStatus == null) {
                            device?.settings?.earbudsChargingStatus = ChargingStatus.NOT_CHARGED
                            device?.settings?.caseChargingStatus = ChargingCaseStatus.NOT_CHARGED
                        }
                        isFirst=false
                        return
                    }

                    // Advances one step per tick: NOT_CHARGED, LEFT_CHARGED, RIGHT_CHARGED,
                    // ALL_CHARGED, NONE, then back to NOT_CHARGED. The case status moves with it:
                    // NOT_CHARGED, CHARGED, CHARGED, NONE. At 10 s per tick, a full loop takes 50
                    // s.
                    when (device?.settings?.earbudsChargingStatus) {
                        ChargingStatus.NOT_CHARGED -> {
                            device.settings?.earbudsChargingStatus = ChargingStatus.LEFT_CHARGED
                            device.settings?.caseChargingStatus = ChargingCaseStatus.NOT_CHARGED
                        }
                        ChargingStatus.LEFT_CHARGED -> {
                            device.settings?.earbudsChargingStatus = ChargingStatus.RIGHT_CHARGED
                            device.settings?.caseChargingStatus = ChargingCaseStatus.CHARGED
                        }
                        ChargingStatus.RIGHT_CHARGED -> {
                            device.settings?.earbudsChargingStatus = ChargingStatus.ALL_CHARGED
                            device.settings?.caseChargingStatus = ChargingCaseStatus.CHARGED
                        }
                        ChargingStatus.ALL_CHARGED -> {
                            device.settings?.earbudsChargingStatus = ChargingStatus.NONE
                            device.settings?.caseChargingStatus = ChargingCaseStatus.NONE
                        }
                        else -> {
                            device?.settings?.earbudsChargingStatus = ChargingStatus.NOT_CHARGED
                            device?.settings?.caseChargingStatus = ChargingCaseStatus.NOT_CHARGED
                        }
                    }
                }
            }, 15000, 10000)
    }

    /**
     * Only settings of type DeviceSettingsB301 have a voice prompt language; for any other
     * settings type, the cast gives null and nothing is set.
     */
    fun setVpLanguage(device: DeviceBase?) {
        (device?.settings as? DeviceSettingsB301)?.voicePromptLanguage = VPLanguageStatusB301.English.uniqueId
    }

    /**
     * Sets all ten gestures, five taps and holds on each side, to PLAY_PAUSE_MUSIC.
     */
    fun setGestureFunctionStatus(device: DeviceBase?) {
        device?.settings?.gestureLeftTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureLeftTapTwice = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureLeftTap3Times = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureLeftHold1Sec = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureLeftHold2Sec = GestureFunctionStatus.PLAY_PAUSE_MUSIC

        device?.settings?.gestureRightTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureRightTapTwice = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureRightTap3Times = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureRightHold1Sec = GestureFunctionStatus.PLAY_PAUSE_MUSIC
        device?.settings?.gestureRightHold2Sec = GestureFunctionStatus.PLAY_PAUSE_MUSIC
    }
}
