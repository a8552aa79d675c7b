package com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BatteryStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.OtaHelper
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.PhoneBatterHelper
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.audio.AudioHelper
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.manager.DeviceManager
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.LoadingScreenOption
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701.MutablePair
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.util.Timer
import java.util.TimerTask

class DashboardViewModel(
    val context: Context,
    val onFinish: () -> Unit
) {

    private val TAG: String = DashboardViewModel::class.simpleName.toString()

    final var otaBinFile: String? = null
    final var codecPollingTimer: Timer? = null
    final var otaTimer: Timer? = null
    final var currentDevice: DeviceBase? = null
    var otaHelper = OtaHelper()
    var currentGestureStates: GestureStatus? = null
    var currentGestureFunctionStatus: GestureFunctionStatus? = null
    var showTimeoutDialog by mutableStateOf(false)
    var showDisconnectDialog by mutableStateOf(false)
    var isPopBack by mutableStateOf(false)
    var connected by mutableStateOf(false)
    var onConnectingEvent by mutableStateOf(false)
    var loadingScreenOption = LoadingScreenOption()
    var message = ""
    var otaDialogIsShow by mutableStateOf(false)
    var otaProgressIsShow by mutableStateOf(false)
    var hideBassBoost by mutableStateOf(false)
    var disconnectDetector by mutableStateOf(true)

    fun setCurrentDevice(address: String?) {
        currentDevice = DeviceManager.instance.devices.firstOrNull { it.address == address }
    }

    @Composable
    fun CheckPopBack(context: Context) {
        // The flag is cleared first so a recomposition does not stop polling and call onFinish a
        // second time.
        if (isPopBack) {
            isPopBack = false
            onDashboardScreenDisappeared(context)
            onFinish.invoke()
        }
    }

    /**
     *   check if device disconnected or not
     */
    @Composable
    fun CheckDeviceDisconnect() {
        // Fires only after a connection was established and while detection is enabled; it reports
        // a disconnect when either tunnel is not CONNECTED or the settings say the earbuds are
        // disconnected. A null device or null settings also count as disconnected, since the inner
        // comparisons then fail.
        if (disconnectDetector && connected
            && !(currentDevice?.getAudioTunnelStatus()?.value == AudioTunnelStatus.CONNECTED && (currentDevice?.getControlTunnelStatus()?.value == ControlTunnelStatus.CONNECTED && currentDevice?.getSettings()?.isEarbudsDisconnected() != true))
        ) {
            val tunnelInfo = "AudioTunnelStatus: ${
                currentDevice?.getAudioTunnelStatus()?.value
            }, ControlTunnelStatus: ${currentDevice?.getControlTunnelStatus()?.value}, IsEarbudsDisconnected: ${currentDevice?.getSettings()?.isEarbudsDisconnected()}"
            Logger.log(true, TAG, "Device Disconnect. $tunnelInfo")
            // The dialog shows the numeric code of ERR_CONNECTION_DISCONNECT rather than readable
            // text.
            message = T_RET.ERR_CONNECTION_DISCONNECT.code.toString()
            showDisconnectDialog = true
        }
    }

    /**
     * Callback for the firmware download: records the server version, the result code as the OTA
     * error code, and the file path, which may be null.
     */
    private fun onFirmwareFileGot(versionServer: List<Int?>?, file: File?, ret: T_RET) {
        currentDevice?.getSettings()?.setVersionFwServer(versionServer)
        currentDevice?.setOtaErrCode(ret.code.toString())
        otaBinFile = file?.path
        Logger.log(
            true,
            TAG,
            "ret=$ret, versionServer=${
                versionServer?.joinToString(".")
            }, file=${file?.path}"
        )
    }

    /**
     * A device whose two tunnels are already CONNECTED is marked connected directly; otherwise the
     * connecting flow is requested. Settings load before initDevice in both cases.
     */
    fun onCreate(context: Context) {
        currentDevice?.let {
            if (it.getAudioTunnelStatus().value == AudioTunnelStatus.CONNECTED
                && it.getControlTunnelStatus().value == ControlTunnelStatus.CONNECTED
            ) {
                connected = true
            } else {
                onConnectingEvent = true
            }
            it.getSettings()?.loadSettings(context)
            it.initDevice(context)
        }
    }

    fun onDestroy(context: Context) {
        otaHelper.release(context)
        currentDevice?.disconnectControlTunnel(context)
        AudioHelper.release()
    }

    fun onDashboardScreenAppeared(context: Context) {
        currentDevice?.let { device ->
            device.resetDeviceStatusCode(context)
            device.getConnectionInfo(context)
            device.checkBatteryHighConsumption()
            // The server version is cleared before the new download so a stale value is not shown
            // while onFirmwareFileGot is pending.
            device.getSettings()?.setVersionFwServer(null)
            otaHelper.prepare(context)
            otaHelper.downloadInfoZipFile(
                context,
                device.getOtaModelName(),
                device.getOtaBinExtension(),
                ::onFirmwareFileGot
            )
        }
        // Cancels any earlier poller so re-entering the dashboard never leaves two timers running.
        codecPollingTimer?.cancel()
        codecPollingTimer = Timer()
        // Fetches codec information immediately and then every 10000 ms until
        // onDashboardScreenDisappeared cancels it.
        codecPollingTimer?.schedule(object : TimerTask() {
            override fun run() {
                getCodecInformation(context)
            }
        }, 0, 10000)
    }

    fun onDashboardScreenDisappeared(context: Context) {
        codecPollingTimer?.cancel()
        codecPollingTimer = null
    }

    fun onSoundOptimizationScreenAppeared(context: Context) {
        currentDevice?.let { device ->
            device.resetDeviceStatusCode(context)
            device.getConnectionInfo(context)
            device.getImmersionMode(context)
            device.getSettings()?.getAudioProfile()?.value?.let {
                device.getAudioProfileInfo(context, it)
            }
        }
        checkAndroidVersion()
        // Leaving the dashboard for this screen stops codec polling; the other sub-screens that
        // call onDashboardScreenDisappeared do the same.
        onDashboardScreenDisappeared(context)
    }

    fun onSoundOptimizationScreenDisappeared(context: Context) {
    }

    fun onOtaScreenAppeared(context: Context) {
        currentDevice?.let { device ->
            device.resetDeviceStatusCode(context)
            device.getDeviceInfo(context)
            device.getConnectionInfo(context)
        }
        onDashboardScreenDisappeared(context)
    }

    fun onOtaScreenDisappeared(context: Context) {
    }

    fun onSettingsScreenAppeared(context: Context) {
        currentDevice?.let {
            it.resetDeviceStatusCode(context)
            it.getPromptLanguage(context)
            it.getGamingMode(context)
            it.getAutoVolumeControl(context)
            it.getConnectionInfo(context)
        }
        onDashboardScreenDisappeared(context)
    }

    fun onSettingsScreenDisappeared(context: Context) {
    }

    /**
     * Unlike most sub-screens, this one and the equalizer screen leave dashboard codec polling
     * running.
     */
    fun onGestureScreenAppeared(context: Context) {
        currentDevice?.let { device ->
            device.resetDeviceStatusCode(context)
            device.getGestureInfo(context)
            device.getConnectionInfo(context)
        }
    }

    fun onGestureScreenDisappeared(context: Context) {
    }


    fun onPowerScreenAppeared(context: Context) {
        currentDevice?.let {
            it.resetDeviceStatusCode(context)
            it.getPowerSettings(context)
            it.getConnectionInfo(context)
            it.checkBatteryHighConsumption()
        }
        onDashboardScreenDisappeared(context)
    }

    fun onPowerScreenDisappeared(context: Context) {
    }


    fun onLightingScreenAppeared(context: Context) {
        currentDevice?.let {
            it.resetDeviceStatusCode(context)
            it.getLedSettings(context)
            it.getLedSwitch(context)
            it.checkBatteryHighConsumption()
            it.getConnectionInfo(context)
        }
        onDashboardScreenDisappeared(context)
    }

    fun onLedScreenDisappeared(context: Context) {
    }

    fun onMultipointScreenAppeared(context: Context) {
        currentDevice?.let {
            it.resetDeviceStatusCode(context)
            it.getMultiPointHistory(context) { address ->
                it.getMultiPointHostName(context, address)
            }
            it.getConnectionInfo(context)
        }
        onDashboardScreenDisappeared(context)
    }

    fun onMultipointScreenDisappeared(context: Context) {
    }

    fun onEqualizerScreenAppeared(context: Context) {
        currentDevice?.let {
            it.resetDeviceStatusCode(context)
            it.getEQStatus(context)
            it.getConnectionInfo(context)
            // EQ profile details are fetched only when both the current audio profile and its EQ
            // profile are known.
            it.getSettings()?.getAudioProfile()?.value?.let { audioProfile ->
                it.getSettings()?.getAudioProfileMap()?.get(audioProfile)?.getEqProfile()?.value?.let { eqProfile ->
                    it.getEQProfileInfo(context, audioProfile, eqProfile)
                }
            }
        }
    }

    fun onEqualizerScreenDisappeared(context: Context) {
    }

    @Composable
    fun StartConnectCB(controller: NavHostController, activity: Activity, context: Context) {
        onConnectingEvent = false
        // Falls back to 8000 ms when the device supplies no timeout or no device is set.
        val connectTimeout = currentDevice?.getConnectTimeout() ?: 8000L
        var timeout by remember { mutableStateOf(false) }
        // This Timer is never scheduled; it is only cancelled once the attempt finishes.
        val timer = Timer()
        // Keyed on Unit so the connection attempt runs once per entry into composition, not on
        // each recomposition.
        LaunchedEffect(Unit) {
            timeout = !connect(context, connectTimeout)
            timer.cancel()
            if (timeout) {
                showTimeoutDialog = true
            } else {
                connected = true
            }
        }
    }

    /**
     * Both dialog handlers ignore their argument and set isPopBack, which CheckPopBack then acts
     * on.
     */
    fun onTimeoutOkClicked(pop: Boolean?) {
        isPopBack = true
        connected = false
        onConnectingEvent = false
        showTimeoutDialog = false
    }

    fun onDisconnectOkClicked(pop: Boolean?) {
        isPopBack = true
        connected = false
        onConnectingEvent = false
        showDisconnectDialog = false
    }

    fun onOtaUpdateOkClicked(pop: Boolean?) {
        otaDialogIsShow = false
        disconnectDetector = true
    }

    /**
     * A null check value leaves the stored "do not show again" preference unchanged.
     */
    fun onConsumptionOkClicked(check: Boolean?) {
        if (check != null) {
            TokenHelper.setBoolean(
                TokenHelper.getSysStorage(context),
                TOK.HINT_NO_SHOW_AGAIN_CONSUMPTION,
                check
            )
        }
    }

    fun getCodecInformation(context: Context) {
        currentDevice?.getA2DPInformation(context)
    }

    private suspend fun connect(context: Context, timeout: Long): Boolean {
        try {
            currentDevice?.connectControlTunnel(context)
            // Polls both tunnels once a second until both report CONNECTED; if the timeout elapses
            // first the block yields null, which compares unequal to true and so reports failure.
            // AudioHelper is initialized only on success.
            return withTimeoutOrNull(timeout) {
                var isConnected = false
                while (!isConnected) {
                    isConnected = (currentDevice?.getControlTunnelStatus()?.value == ControlTunnelStatus.CONNECTED
                            && currentDevice?.getAudioTunnelStatus()?.value == AudioTunnelStatus.CONNECTED)
                    delay(1000)
                }
                AudioHelper.initialize()
                return@withTimeoutOrNull true
            } == true
        } catch (e: Exception) {
            Logger.logE(true, TAG, e.toString())
            return false
        }
    }

    fun disconnect(context: Context) {
        currentDevice?.disconnectControlTunnel(context)
    }

    fun setAudioProfile(context: Context, audioProfileID: Int) {
        AudioProfile.fromSpinnerID(audioProfileID)?.let {
            Logger.log(
                true, TAG,
                "[Transport Set AudioProfile] AudioProfile: ${currentDevice?.getSettings()?.getAudioProfile()?.value} -> $it"
            )
            // The local setting is updated before the command is sent, so the UI reflects the new
            // profile right away.
            currentDevice?.getSettings()?.getAudioProfile()?.value = it
            currentDevice?.setAudioProfile(context, it)
        }
    }

    fun setDirac(context: Context, value: Boolean) {
        currentDevice?.getSettings()?.getAudioProfileMap()
            ?.get(
                currentDevice?.getSettings()?.getAudioProfile()?.value
            )?.isDirac()?.value = value

        currentDevice?.getSettings()?.saveSettings(context)
    }

    fun setEqualizer(context: Context, audioProfile: AudioProfile?, value: Boolean) {
        currentDevice?.getSettings()?.getAudioProfileMap()?.get(audioProfile)?.let {
            it.isEqualizer().value = value
            currentDevice?.setEQSwitch(context, value)
        }
    }

    fun setEqualizerProfile(context: Context, audioProfile: AudioProfile?, id: Int) {
        EqualizerProfile.fromSpinnerID(id)?.let { eqProfile ->
            currentDevice?.getSettings()?.getAudioProfileMap()?.get(audioProfile)?.let {
                Logger.log(
                    true, TAG, "[Transport Set EqProfile] " +
                            "AudioProfile: $audioProfile, EqProfile: ${it.getEqProfile().value} -> $eqProfile"
                )
                it.getEqProfile().value = eqProfile
                currentDevice?.setEQProfile(context, eqProfile)
            }
        }
    }

    fun setEqualizerValue(audioProfile: AudioProfile?, eqProfile: EqualizerProfile?, index: Int, value: Float) {
        // Writes the gain both to the live gain list and to the stored gains of the given audio
        // and EQ profile; the device is not told here.
        currentDevice?.getSettings()?.getCurrentEqGains()?.get(index)?.value = value

        currentDevice?.getSettings()?.getAudioProfileMap()?.get(audioProfile)?.let { audioProfileSetting ->
            audioProfileSetting.getEqProfileMap()?.get(eqProfile)?.let { it[index] = value }
        }
    }

    /**
     * The bass boost change applies to the currently selected audio profile only.
     */
    fun setBassBoost(context: Context, value: Boolean?) {
        currentDevice?.getSettings()?.getAudioProfileMap()?.let { audioProfileMap ->
            audioProfileMap.get(currentDevice?.getSettings()?.getAudioProfile()?.value)?.let { audioProfileSetting ->
                audioProfileSetting.isBassBoost()?.value = value
                currentDevice?.setBassBoostInfo(audioProfileSetting)
            }
        }
        currentDevice?.getSettings()?.saveSettings(context)
    }

    fun setBassBoostValue(value: Float?) {
        currentDevice?.getSettings()?.getAudioProfileMap()?.let { audioProfileMap ->
            audioProfileMap.get(currentDevice?.getSettings()?.getAudioProfile()?.value)?.let { audioProfileSetting ->
                audioProfileSetting.getBassBoostDbRatio()?.value = value
            }
        }
        // Saves with the constructor context, since this method takes none.
        currentDevice?.getSettings()?.saveSettings(context)
    }

    fun setImmersionMode(context: Context, value: Boolean) {
        currentDevice?.getSettings()?.setImmersionModeStatus(value)
        currentDevice?.setImmersionMode(context, value)
    }

    fun setPhantomBass(context: Context, value: Boolean) {
        currentDevice?.getSettings()?.setPhantomBassStatus(value)
        currentDevice?.setPhantomBass(context, value)
    }

    fun setANCMode(mode: ANCModeStatus) {
        currentDevice?.getSettings()?.setAncMode(mode)
        currentDevice?.setANCMode(context, mode)
    }

    fun setAdaptiveANC(value: Boolean) {
        val ancAdpStatus = if (value) AdaptiveANCStatus.ON else AdaptiveANCStatus.OFF
        currentDevice?.getSettings()?.setAncAdaptiveStatus(ancAdpStatus)
        currentDevice?.setAdaptiveANC(context, ancAdpStatus)
    }

    fun setANCLevel(sliderValue: Float, isFinished: Boolean) {
        // The slider maps to a level only at these values: 0 is AUTO, 0.3 to 0.6 is LOW, above 0.6
        // up to 0.99 is MEDIUM and exactly 1 is HIGH; 0.6 falls into LOW because that branch is
        // checked first. Anything else, such as 0.1 or 0.995, yields null and leaves the stored
        // level untouched.
        val level: ANCLevelStatus? = when (sliderValue) {
            0.0f -> ANCLevelStatus.AUTO
            in 0.3f..0.6f -> ANCLevelStatus.LOW
            in 0.6f..0.99f -> ANCLevelStatus.MEDIUM
            in 1f..1f -> ANCLevelStatus.HIGH
            else -> null
        }
        // Only the stored setting changes here; no command is sent to the device, and isFinished
        // is not consulted.
        level?.let {
            currentDevice?.getSettings()?.setAncLevel(it)
        }
    }

    fun resetAudio(context: Context) {
        currentDevice?.resetAudio(context)
    }

    fun checkAndroidVersion() {
        // Bass boost is hidden only on API levels 34 and 35, exactly; other levels show it.
        hideBassBoost = Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM
    }

    fun updateFirmware(context: Context) {
        val batteryLeft = currentDevice?.getSettings()?.getBatteryLeft()
        val batteryRight = currentDevice?.getSettings()?.getBatteryRight()
        // Disconnect detection is switched off before any check, so it stays off even on the early
        // returns below; onOtaUpdateOkClicked is what turns it back on.
        disconnectDetector = false
        // Without both earbud battery readings the update is abandoned silently, with no dialog
        // and no progress shown.
        if (batteryLeft == null || batteryRight == null) {
            return
        }
        val batteryStat =
            PhoneBatterHelper.checkBattery(
                context,
                batteryLeft,
                batteryRight
            )
        // Any status other than GOOD_BATTERY shows the low-battery hint dialog instead of starting
        // the update.
        if (batteryStat != BatteryStatus.GOOD_BATTERY) {
            currentDevice?.setOtaHint(context.getString(R.string.gtb_ota_low_battery_msg).toString())
            otaDialogIsShow = true
            return
        }
        otaProgressIsShow = true
        currentDevice?.let {
            var startVersion_t = System.currentTimeMillis()
            val binFilePath = otaHelper.getBinFile(context)?.path
            // A freshly found bin file wins; otherwise the path recorded earlier by
            // onFirmwareFileGot, if any, is used.
            if (binFilePath != null) {
                otaBinFile = binFilePath
            } else {
                Logger.log(
                    true,
                    TAG,
                    "Failed to get OtaBinFile: No File Found"
                )
            }
            // With no path from either source the OTA is marked FAIL with ERR_OTA_NO_BIN_FILE, and
            // the timer below then hides the progress on its first tick.
            otaBinFile?.let { path ->
                it.otaStart(path, context)
            } ?: run {
                currentDevice?.setOtaErrCode(T_RET.ERR_OTA_NO_BIN_FILE.code.toString())
                currentDevice?.setOtaState(OtaState.FAIL)
            }
            // Polls every second from now on; the timer is never cancelled on success, only on
            // FAIL or when no device is set. A previous otaTimer is overwritten without being
            // cancelled.
            otaTimer = Timer()
            otaTimer?.schedule(object : TimerTask() {
                override fun run() {
                    // Stops polling once the update has failed or the device is gone
                    val device = currentDevice
                    if (device == null || device.getOtaState() == OtaState.FAIL) {
                        cancel()
                        otaProgressIsShow = false
                    }
                }
            }, 0, 1000)
        }
    }

    fun multiPointConnect(context: Context, point: MultiPointDevice) {
        currentDevice?.setMultiPointConnect(context, point.address)
    }

    fun multiPointDisconnect(context: Context, point: MultiPointDevice) {
        currentDevice?.setMultiPointDisconnect(context, point.address)
    }

    fun multiPointRemove(context: Context, point: MultiPointDevice) {
        currentDevice?.setMultiPointDelete(context, point.address)
    }

    fun multiPointPairStart(context: Context) {
        currentDevice?.setMultiPointPairingStart(context)
    }

    fun multiPointPairStop(context: Context) {
        currentDevice?.setMultiPointPairingStop(context)
    }

    fun ledSetEnable(context: Context, isEnable: Boolean) {
        currentDevice?.getSettings()?.setLedEarbudStatus(isEnable)
        currentDevice?.setLedSwitch(context, isEnable)
        currentDevice?.getSettings()?.saveSettings(context)
    }

    fun ledSetEffect(context: Context, effect: LedEffectStatus) {
        currentDevice?.getSettings()?.setLedEarbudEffect(effect)
        currentDevice?.getSettings()?.getLedEarbudEffect()?.let {
            currentDevice?.setLedSettings(context, it)
        }
        currentDevice?.getSettings()?.saveLedSettings(context)
    }

    fun ledSetBrightness(context: Context, brightness: Int, isFinished: Boolean = false) {
        // While the slider moves only the stored brightness for the active effect changes; the
        // device is updated and settings saved only when isFinished is true.
        if (isFinished) {
            currentDevice?.getSettings()?.getLedEarbudEffect()?.let { ledEffect ->
                currentDevice?.setLedSettings(context, ledEffect)
            }
            currentDevice?.getSettings()?.saveLedSettings(context)
        } else {
            when (currentDevice?.getSettings()?.getLedEarbudEffect()) {
                LedEffectStatus.STATIC -> currentDevice?.getSettings()
                    ?.setLedEarbudStaticBrightness(brightness)

                LedEffectStatus.BREATHING -> currentDevice?.getSettings()
                    ?.setLedEarbudBreathingBrightness(brightness)

                LedEffectStatus.COLOR_CYCLE -> currentDevice?.getSettings()
                    ?.setLedEarbudColorCycleBrightness(brightness)

                LedEffectStatus.STROBING -> currentDevice?.getSettings()
                    ?.setLedEarbudStrobingBrightness(brightness)

                else -> {}
            }
            currentDevice?.getSettings()?.setLedEarbudBrightness(brightness)
        }
    }

    fun ledSetEarbudsColor(context: Context, earbudsColor: Long) {
        // The effect is read before the colour is stored; the device then receives that effect's
        // settings.
        val ledEffect = currentDevice?.getSettings()?.getLedEarbudEffect()
        currentDevice?.getSettings()?.setLedEarbudsColor(earbudsColor)
        ledEffect?.let {
            currentDevice?.setLedSettings(context, it)
        }
    }

    fun ledSetColorSetting(
        isStandardColor: Boolean,
        standardColorId: Int,
        customColorId: Int,
        list: List<MutablePair>
    ) {
        currentDevice?.getSettings()?.setLedIsStandardColor(isStandardColor)
        currentDevice?.getSettings()?.setLedStandardColorId(standardColorId)
        currentDevice?.getSettings()?.setLedCustomColorId(customColorId)
        // The custom colour list is replaced only when exactly four entries are given; other sizes
        // keep the old colours.
        if (list.size == 4) {
            for (i in list.indices) {
                currentDevice?.getSettings()?.getLedCustomColorList()?.set(i, list[i].getColor().value)
            }
        }
        currentDevice?.getSettings()?.saveLedSettings(context)
    }

    fun resetLighting(context: Context) {
        currentDevice?.resetLedSetting(context)
    }

    fun powerSetIdleTime(context: Context, value: Int) {
        // Each power setter stores its own value, then sends all three power settings together,
        // and only when none of them is null.
        currentDevice?.getSettings()?.setBatteryIdleTime(value.toInt())
        val batteryIdleTime = currentDevice?.getSettings()?.getBatteryIdleTime()
        val batteryLowPowerValue = currentDevice?.getSettings()?.getBatteryLowPowerValue()
        val batteryLowPowerSwitch = currentDevice?.getSettings()?.getBatteryLowPowerSwitch()
        if (batteryIdleTime != null && batteryLowPowerValue != null && batteryLowPowerSwitch != null) {
            currentDevice?.setPowerSettings(
                context,
                batteryIdleTime,
                batteryLowPowerValue,
                batteryLowPowerSwitch
            )
        }
        currentDevice?.getSettings()?.savePowerSettings(context)
    }

    fun powerSetLowPowerThreshold(context: Context, value: Int) {
        currentDevice?.getSettings()?.setBatteryLowPowerValue(value.toInt())
        val batteryIdleTime = currentDevice?.getSettings()?.getBatteryIdleTime()
        val batteryLowPowerValue = currentDevice?.getSettings()?.getBatteryLowPowerValue()
        val batteryLowPowerSwitch = currentDevice?.getSettings()?.getBatteryLowPowerSwitch()
        if (batteryIdleTime != null && batteryLowPowerValue != null && batteryLowPowerSwitch != null) {
            currentDevice?.setPowerSettings(
                context,
                batteryIdleTime,
                batteryLowPowerValue,
                batteryLowPowerSwitch
            )
        }
        currentDevice?.getSettings()?.savePowerSettings(context)
    }

    fun powerSetLowPowerPromptSwitch(context: Context, isEnable: Boolean) {
        currentDevice?.getSettings()?.setBatteryLowPowerSwitch(isEnable)
        val batteryIdleTime = currentDevice?.getSettings()?.getBatteryIdleTime()
        val batteryLowPowerValue = currentDevice?.getSettings()?.getBatteryLowPowerValue()
        val batteryLowPowerSwitch = currentDevice?.getSettings()?.getBatteryLowPowerSwitch()
        if (batteryIdleTime != null && batteryLowPowerValue != null && batteryLowPowerSwitch != null) {
            currentDevice?.setPowerSettings(
                context,
                batteryIdleTime,
                batteryLowPowerValue,
                batteryLowPowerSwitch
            )
        }
        currentDevice?.getSettings()?.savePowerSettings(context)
    }

    fun setGesture(
        context: Context,
        gesture: GestureStatus,
        function: GestureFunctionStatus
    ) {
        // Every gesture is written to the local settings before being sent to the device and
        // saved.
        currentDevice?.let {
            when (gesture) {
                GestureStatus.LEFT_TAP_ONCE ->
                    it.getSettings()?.setGestureLeftTapOnce(function)

                GestureStatus.LEFT_TAP_TWICE ->
                    it.getSettings()?.setGestureLeftTapTwice(function)

                GestureStatus.LEFT_TAP_3_TIMES ->
                    it.getSettings()?.setGestureLeftTap3Times(function)

                GestureStatus.LEFT_TAP_4_TIMES ->
                    it.getSettings()?.setGestureLeftTap4Times(function)

                GestureStatus.LEFT_HOLD_1_SEC ->
                    it.getSettings()?.setGestureLeftHold1Sec(function)

                GestureStatus.LEFT_HOLD_2_SEC ->
                    it.getSettings()?.setGestureLeftHold2Sec(function)

                GestureStatus.LEFT_HOLD_5_SEC ->
                    it.getSettings()?.setGestureLeftHold5Sec(function)

                GestureStatus.RIGHT_TAP_ONCE ->
                    it.getSettings()?.setGestureRightTapOnce(function)

                GestureStatus.RIGHT_TAP_TWICE ->
                    it.getSettings()?.setGestureRightTapTwice(function)

                GestureStatus.RIGHT_TAP_3_TIMES ->
                    it.getSettings()?.setGestureRightTap3Times(function)

                GestureStatus.RIGHT_TAP_4_TIMES ->
                    it.getSettings()?.setGestureRightTap4Times(function)

                GestureStatus.RIGHT_HOLD_1_SEC ->
                    it.getSettings()?.setGestureRightHold1Sec(function)

                GestureStatus.RIGHT_HOLD_2_SEC ->
                    it.getSettings()?.setGestureRightHold2Sec(function)

                GestureStatus.RIGHT_HOLD_5_SEC ->
                    it.getSettings()?.setGestureRightHold5Sec(function)
            }

            it.setGestureFunction(context, gesture, function)
            it.getSettings()?.saveGestureSettings(context)
        }
    }

    fun resetGesture(context: Context) {
        currentDevice?.resetGesture(context)
        currentDevice?.getSettings()?.saveGestureSettings(context)
    }

    fun updateGesture(context: Context) {
        currentDevice?.getGestureInfo(context)
    }

    fun setPromptLanguage(context: Context, id: Int) {
        currentDevice?.setPromptLanguage(context, id)
        currentDevice?.getSettings()?.setVoicePromptLanguage(id)
        currentDevice?.getSettings()?.saveFeatures(context)
    }

    fun setGamingMode(context: Context, isEnable: Boolean) {
        // The device is told first, then the local gaming mode is stored; it is not saved here.
        currentDevice?.setGamingMode(context, isEnable)
        currentDevice?.getSettings()
            ?.setGamingMode(if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF)
    }

}
