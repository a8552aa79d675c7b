/*
 * Screen-level controller for one earbud device: it holds Compose state flags for the UI and
 * passes each user action on to the selected DeviceBase and its settings. setCurrentDevice must
 * run first, because most methods work through currentDevice and do nothing while it is null. The
 * usual flow is onCreate, then connect, then the per-screen Appeared hooks; each hook resets the
 * device status code and fetches that screen's values. The dashboard hook starts a codec polling
 * timer, and most other hooks stop it. Setters usually write the value into device.settings, send
 * it to the device and save it, though some only change local state.
 */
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
import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.config.T_RET
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.ControlTunnelStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.MultiPointDevice
import com.teltario.armourycrate.asusheadsetlibrary_core.device.SettingsConfig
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
import kotlin.jvm.internal.Ref

/**
 * Owns no device objects itself. It looks one up in DeviceManager, and the context given to the
 * constructor is the one used by the methods that take no Context parameter, such as setANCMode,
 * setBassBoostValue and ledSetColorSetting.
 */
class DashboardViewModel(
    val context: Context,
    val onFinish: () -> Unit
) {

    private val TAG: String = DashboardViewModel::class.simpleName.toString()

    /**
     * Path of the firmware image for an update. The download callback fills it, and updateFirmware
     * prefers a fresh path from otaHelper, keeping this value only when that lookup finds nothing.
     */
    final var otaBinFile: String? = null
    /**
     * Non-null only while the dashboard is showing. Each onDashboardScreenAppeared replaces it,
     * and onDashboardScreenDisappeared cancels it and sets it to null.
     */
    final var codecPollingTimer: Timer? = null
    /**
     * Drives OtaProgressTask once per second during an update.
     */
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
    /**
     * Error code text shown by the disconnect dialog; CheckDeviceDisconnect sets it to the numeric
     * code of ERR_CONNECTION_DISCONNECT.
     */
    var message = ""
    var otaDialogIsShow by mutableStateOf(false)
    var otaProgressIsShow by mutableStateOf(false)
    var hideBassBoost by mutableStateOf(false)
    /**
     * Gates CheckDeviceDisconnect. updateFirmware turns it off so tunnel changes during an update
     * raise no dialog, and onOtaUpdateOkClicked turns it back on.
     */
    var disconnectDetector by mutableStateOf(true)

    fun setCurrentDevice(address: String?) {
        // Matches by address; an unknown or null address leaves currentDevice null unless a
        // device's own address is null.
        currentDevice = DeviceManager.instance.devices.firstOrNull { it.address == address }
    }

    /**
     * Runs during composition. Clearing isPopBack before finishing keeps a later recomposition
     * from stopping polling and calling onFinish a second time.
     */
    @Composable
    fun CheckPopBack(context: Context) {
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
        // Shows the dialog only after a connection has been made (connected) and while detection
        // is on. It fires when either tunnel is not CONNECTED or the earbuds report themselves
        // disconnected; a null isEarbudsDisconnected counts as still connected.
        if (disconnectDetector && connected
            && !(currentDevice?.audioTunnelStatus?.value == AudioTunnelStatus.CONNECTED && (currentDevice?.controlTunnelStatus?.value == ControlTunnelStatus.CONNECTED && currentDevice?.settings?.isEarbudsDisconnected != true))
        ) {
            val tunnelInfo = "AudioTunnelStatus: ${
                currentDevice?.audioTunnelStatus?.value
            }, ControlTunnelStatus: ${currentDevice?.controlTunnelStatus?.value}, IsEarbudsDisconnected: ${currentDevice?.settings?.isEarbudsDisconnected}"
            Logger.log(true, TAG, "Device Disconnect. $tunnelInfo")
            message = T_RET.ERR_CONNECTION_DISCONNECT.code.toString()
            // connected stays true, so this branch runs again on each recomposition until
            // onDisconnectOkClicked clears the flags.
            showDisconnectDialog = true
        }
    }

    /**
     * Callback handed to otaHelper.downloadInfoZipFile. It records the server firmware version,
     * the OTA result code and the file path, overwriting otaBinFile even with null.
     */
    private fun onFirmwareFileGot(versionServer: List<Int?>?, file: File?, ret: T_RET) {
        // Null parts are dropped from the stored version. The log below still shows them: [1,
        // null, 3] is stored as [1, 3] but logged as "1.null.3".
        currentDevice?.settings?.versionFwServer = versionServer?.filterNotNull()
        currentDevice?.otaErrCode = ret.code.toString()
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
     * If both tunnels are already up, the model is marked connected straight away. Otherwise
     * onConnectingEvent asks the UI to run StartConnectCB. In both cases the stored settings are
     * loaded before initDevice is called.
     */
    fun onCreate(context: Context) {
        currentDevice?.let {
            if (it.audioTunnelStatus.value == AudioTunnelStatus.CONNECTED
                && it.controlTunnelStatus.value == ControlTunnelStatus.CONNECTED
            ) {
                connected = true
            } else {
                onConnectingEvent = true
            }
            it.settings?.loadSettings(context)
            it.initDevice(context)
        }
    }

    /**
     * Releases what connect and the dashboard set up: the OTA helper, the control tunnel, and
     * AudioHelper, which connect initialises.
     */
    fun onDestroy(context: Context) {
        otaHelper.release(context)
        currentDevice?.disconnectControlTunnel(context)
        AudioHelper.release()
    }

    /**
     * Clears the stored server firmware version first, so the dashboard shows no stale version
     * until onFirmwareFileGot supplies a new one.
     */
    fun onDashboardScreenAppeared(context: Context) {
        currentDevice?.let { device ->
            device.resetDeviceStatusCode(context)
            device.getConnectionInfo(context)
            device.checkBatteryHighConsumption()
            device.settings?.versionFwServer = null
            otaHelper.prepare(context)
            otaHelper.downloadInfoZipFile(
                context,
                device.otaModelName,
                device.otaBinExtension,
                ::onFirmwareFileGot
            )
        }
        // Cancelling before replacing the timer keeps a single polling timer, even if this hook
        // runs twice without a disappear in between.
        codecPollingTimer?.cancel()
        codecPollingTimer = Timer()
        // The first run is immediate (delay 0), then it repeats every Config.CODEC_POLLING_PERIOD
        // ms on the Timer's own background thread, not the main thread.
        codecPollingTimer?.schedule(object : TimerTask() {
            override fun run() {
                getCodecInformation(context)
            }
        }, 0, Config.CODEC_POLLING_PERIOD)
    }

    /**
     * Also called by most other screens' Appeared hooks and by CheckPopBack, so codec polling runs
     * only on the dashboard.
     */
    fun onDashboardScreenDisappeared(context: Context) {
        codecPollingTimer?.cancel()
        codecPollingTimer = null
    }

    /**
     * Reads the audio profile info only when a current profile is set. It also decides whether the
     * bass boost control is hidden, then stops the codec polling.
     */
    fun onSoundOptimizationScreenAppeared(context: Context) {
        currentDevice?.let { device ->
            device.resetDeviceStatusCode(context)
            device.getConnectionInfo(context)
            device.getImmersionMode(context)
            device.settings?.audioProfile?.value?.let {
                device.getAudioProfileInfo(context, it)
            }
        }
        checkAndroidVersion()
        onDashboardScreenDisappeared(context)
    }

    fun onSoundOptimizationScreenDisappeared(context: Context) {
    }

    /**
     * Fetches device info as well as connection info before the OTA screen shows, and stops codec
     * polling.
     */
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
     * Unlike most other screens, this hook leaves the codec polling timer running.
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

    /**
     * For each entry the history call returns, the callback asks for that host's name by address,
     * so names arrive after the history list.
     */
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

    /**
     * Fetches the EQ profile info only when the current audio profile has an entry in
     * audioProfileMap with a selected EQ profile. Codec polling is not stopped here.
     */
    fun onEqualizerScreenAppeared(context: Context) {
        currentDevice?.let {
            it.resetDeviceStatusCode(context)
            it.getEQStatus(context)
            it.getConnectionInfo(context)
            it.settings?.audioProfile?.value?.let { audioProfile ->
                it.settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value?.let { eqProfile ->
                    it.getEQProfileInfo(context, audioProfile, eqProfile)
                }
            }
        }
    }

    fun onEqualizerScreenDisappeared(context: Context) {
    }

    /**
     * Clearing onConnectingEvent first means the UI stops requesting a new connect attempt once
     * this one has started.
     */
    @Composable
    fun StartConnectCB(controller: NavHostController, activity: Activity, context: Context) {
        onConnectingEvent = false
        // Falls back to 8000 ms when there is no device.
        val connectTimeout = currentDevice?.connectTimeout ?: 8000L
        // remember keeps the success flag across recompositions. LaunchedEffect(Unit) starts the
        // connect coroutine once, when this composable enters the composition.
        val success = remember { mutableStateOf(false) }
        // The progress timer: startConnectCoroutine moves the loading bar with it and, once
        // connected, leaves the loading screen and marks the model connected.
        val timer = Ref.ObjectRef<Timer>().apply { element = Timer() }
        LaunchedEffect(Unit) {
            startConnectCoroutine(timer, this@DashboardViewModel, context, connectTimeout, success, activity, controller)
        }
    }

    /**
     * Setting isPopBack makes CheckPopBack leave the screen. Clearing connected stops
     * CheckDeviceDisconnect from firing again.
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

    /**
     * Closes the low-battery OTA dialog and turns disconnect detection back on, which
     * updateFirmware turned off.
     */
    fun onOtaUpdateOkClicked(pop: Boolean?) {
        otaDialogIsShow = false
        disconnectDetector = true
    }

    /**
     * A null check value leaves the stored "don't show again" choice unchanged.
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

    /**
     * Called from the codec polling TimerTask, so it runs off the main thread.
     */
    fun getCodecInformation(context: Context) {
        currentDevice?.getA2DPInformation(context)
    }

    /**
     * Starts the control tunnel, then polls until both tunnels report CONNECTED or the timeout
     * runs out. It returns true only in the connected case; otherwise it returns false.
     */
    internal suspend fun connect(context: Context, timeout: Long): Boolean {
        try {
            currentDevice?.connectControlTunnel(context)
            // withTimeoutOrNull yields null on timeout, and the "== true" check turns that into
            // false. With the 8000 ms default, about eight status checks happen before giving up.
            return withTimeoutOrNull(timeout) {
                var isConnected = false
                while (!isConnected) {
                    isConnected = (currentDevice?.controlTunnelStatus?.value == ControlTunnelStatus.CONNECTED
                            && currentDevice?.audioTunnelStatus?.value == AudioTunnelStatus.CONNECTED)
                    // The delay follows each check, so even a link that is already up waits one
                    // second before AudioHelper.initialize.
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

    /**
     * An unknown spinner id maps to null and nothing happens. Otherwise the local profile is
     * updated before the device is told, and the log shows the old value, read before the change.
     */
    fun setAudioProfile(context: Context, audioProfileID: Int) {
        AudioProfile.fromSpinnerID(audioProfileID)?.let {
            Logger.log(
                true, TAG,
                "[Transport Set AudioProfile] AudioProfile: ${currentDevice?.settings?.audioProfile?.value} -> $it"
            )
            currentDevice?.settings?.audioProfile?.value = it
            currentDevice?.setAudioProfile(context, it)
        }
    }

    /**
     * Changes only the local Dirac flag of the current audio profile; no device command is sent.
     * The settings are saved even if the map has no entry for that profile.
     */
    fun setDirac(context: Context, value: Boolean) {
        currentDevice?.settings?.audioProfileMap
            ?.get(
                currentDevice?.settings?.audioProfile?.value
            )?.isDirac?.value = value

        currentDevice?.settings?.saveSettings(context)
    }

    /**
     * The device is told about the EQ switch only when the given profile has an entry in
     * audioProfileMap.
     */
    fun setEqualizer(context: Context, audioProfile: AudioProfile?, value: Boolean) {
        currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.let {
            it.isEqualizer.value = value
            currentDevice?.setEQSwitch(context, value)
        }
    }

    /**
     * Both the spinner id and the profile's map entry must resolve, or nothing is logged, stored
     * or sent.
     */
    fun setEqualizerProfile(context: Context, audioProfile: AudioProfile?, id: Int) {
        EqualizerProfile.fromSpinnerID(id)?.let { eqProfile ->
            currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.let {
                Logger.log(
                    true, TAG, "[Transport Set EqProfile] " +
                            "AudioProfile: $audioProfile, EqProfile: ${it.eqProfile.value} -> $eqProfile"
                )
                it.eqProfile.value = eqProfile
                currentDevice?.setEQProfile(context, eqProfile)
            }
        }
    }

    /**
     * Updates the live gain at the index and the same band in the chosen profile's saved gain
     * list. It sends nothing to the device and saves nothing.
     */
    fun setEqualizerValue(audioProfile: AudioProfile?, eqProfile: EqualizerProfile?, index: Int, value: Float) {
        currentDevice?.settings?.currentEqGains?.get(index)?.value = value

        currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.let { audioProfileSetting ->
            audioProfileSetting.eqProfileMap?.get(eqProfile)?.let { it[index] = value }
        }
    }

    /**
     * Passes the whole per-profile setting to setBassBoostInfo, so the device gets the current dB
     * ratio along with the switch. The settings are saved whether or not the profile was found.
     */
    fun setBassBoost(context: Context, value: Boolean?) {
        currentDevice?.settings?.audioProfileMap?.let { audioProfileMap ->
            audioProfileMap.get(currentDevice?.settings?.audioProfile?.value)?.let { audioProfileSetting ->
                audioProfileSetting.isBassBoost?.value = value
                currentDevice?.setBassBoostInfo(audioProfileSetting)
            }
        }
        currentDevice?.settings?.saveSettings(context)
    }

    /**
     * Changes only the stored ratio and saves with the constructor context; sending it to the
     * device is left to setBassBoost.
     */
    fun setBassBoostValue(value: Float?) {
        currentDevice?.settings?.audioProfileMap?.let { audioProfileMap ->
            audioProfileMap.get(currentDevice?.settings?.audioProfile?.value)?.let { audioProfileSetting ->
                audioProfileSetting.bassBoostDbRatio?.value = value
            }
        }
        currentDevice?.settings?.saveSettings(context)
    }

    fun setImmersionMode(context: Context, value: Boolean) {
        currentDevice?.settings?.immersionModeStatus = value
        currentDevice?.setImmersionMode(context, value)
    }

    fun setPhantomBass(context: Context, value: Boolean) {
        currentDevice?.settings?.phantomBassStatus = value
        currentDevice?.setPhantomBass(context, value)
    }

    /**
     * Uses the constructor context, since this method takes no Context.
     */
    fun setANCMode(mode: ANCModeStatus) {
        currentDevice?.settings?.ancMode = mode
        currentDevice?.setANCMode(context, mode)
    }

    fun setAdaptiveANC(value: Boolean) {
        val ancAdpStatus = if (value) AdaptiveANCStatus.ON else AdaptiveANCStatus.OFF
        currentDevice?.settings?.ancAdaptiveStatus = ancAdpStatus
        currentDevice?.setAdaptiveANC(context, ancAdpStatus)
    }

    /**
     * Only the stored level changes, and isFinished is not read. Ranges are checked in order: 0.0
     * gives AUTO, 0.6 gives LOW (first match), 0.8 gives MEDIUM and 1.0 gives HIGH. Values such as
     * 0.2 match no range, so the stored level stays as it was.
     */
    fun setANCLevel(sliderValue: Float, isFinished: Boolean) {
        val level: ANCLevelStatus? = when (sliderValue) {
            0.0f -> ANCLevelStatus.AUTO
            in 0.3f..0.6f -> ANCLevelStatus.LOW
            in 0.6f..0.99f -> ANCLevelStatus.MEDIUM
            in 1f..1f -> ANCLevelStatus.HIGH
            else -> null
        }
        level?.let {
            currentDevice?.settings?.ancLevel = it
        }
    }

    fun resetAudio(context: Context) {
        currentDevice?.resetAudio(context)
    }

    /**
     * hideBassBoost is true only on API levels 34 and 35; the sound optimization screen calls this
     * on each visit.
     */
    fun checkAndroidVersion() {
        hideBassBoost = Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.VANILLA_ICE_CREAM
    }

    /**
     * Checks both earbud batteries, then starts the update and a progress timer. Detection is
     * turned off before the null check, so a missing battery reading also leaves it off until
     * onOtaUpdateOkClicked.
     */
    fun updateFirmware(context: Context) {
        val batteryLeft = currentDevice?.settings?.batteryLeft
        val batteryRight = currentDevice?.settings?.batteryRight
        disconnectDetector = false
        if (batteryLeft == null || batteryRight == null) {
            return
        }
        val batteryStat =
            PhoneBatterHelper.checkBattery(
                context,
                batteryLeft,
                batteryRight
            )
        // Any status other than GOOD_BATTERY shows the low-battery hint dialog, and no update
        // starts.
        if (batteryStat != BatteryStatus.GOOD_BATTERY) {
            currentDevice?.otaHint = context.getString(R.string.gtb_ota_low_battery_msg)
            otaDialogIsShow = true
            return
        }
        otaProgressIsShow = true
        currentDevice?.let {
            // Passed to OtaProgressTask as the start of the ten-minute limit it measures.
            var startTime = System.currentTimeMillis()
            val binFilePath = otaHelper.getBinFile(context)?.path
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
            // the progress task below then ends it on its first tick.
            otaBinFile?.let { path ->
                it.otaStart(path, context)
            } ?: run {
                currentDevice?.otaErrCode = T_RET.ERR_OTA_NO_BIN_FILE.code.toString()
                currentDevice?.otaState = OtaState.FAIL
            }
            // Polls every second until OtaProgressTask sees the update end (success, failure or
            // ten minutes) and shows its result. A previous otaTimer is overwritten without being
            // cancelled.
            otaTimer = Timer()
            otaTimer?.schedule(OtaProgressTask(startTime, this, context), 0, 1000)
        }
    }

    /**
     * Each multipoint action is sent using the chosen entry's address.
     */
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

    /**
     * Sends the switch and saves through saveSettings, unlike the other LED setters, which use
     * saveLedSettings.
     */
    fun ledSetEnable(context: Context, isEnable: Boolean) {
        currentDevice?.settings?.ledEarbudStatus = isEnable
        currentDevice?.setLedSwitch(context, isEnable)
        currentDevice?.settings?.saveSettings(context)
    }

    /**
     * The effect is stored first and then read back, so the device gets exactly the value held in
     * settings.
     */
    fun ledSetEffect(context: Context, effect: LedEffectStatus) {
        currentDevice?.settings?.ledEarbudEffect = effect
        currentDevice?.settings?.ledEarbudEffect?.let {
            currentDevice?.setLedSettings(context, it)
        }
        currentDevice?.settings?.saveLedSettings(context)
    }

    /**
     * While dragging (isFinished false), only local values change. On release, the stored effect,
     * with its stored brightness, is sent and saved, and the brightness argument is not read.
     */
    fun ledSetBrightness(context: Context, brightness: Int, isFinished: Boolean = false) {
        if (isFinished) {
            currentDevice?.settings?.ledEarbudEffect?.let { ledEffect ->
                currentDevice?.setLedSettings(context, ledEffect)
            }
            currentDevice?.settings?.saveLedSettings(context)
        } else {
            // Each effect keeps its own brightness. For example, dragging to 40 under BREATHING
            // sets ledEarbudBreathingBrightness and ledEarbudBrightness to 40, and nothing is sent
            // to the device yet.
            when (currentDevice?.settings?.ledEarbudEffect) {
                LedEffectStatus.STATIC -> currentDevice?.settings
                    ?.ledEarbudStaticBrightness = brightness

                LedEffectStatus.BREATHING -> currentDevice?.settings
                    ?.ledEarbudBreathingBrightness = brightness

                LedEffectStatus.COLOR_CYCLE -> currentDevice?.settings
                    ?.ledEarbudColorCycleBrightness = brightness

                LedEffectStatus.STROBING -> currentDevice?.settings
                    ?.ledEarbudStrobingBrightness = brightness

                else -> {}
            }
            currentDevice?.settings?.ledEarbudBrightness = brightness
        }
    }

    /**
     * The effect is read before the color is stored. Sending the effect pushes the new color with
     * it, but the color is not saved to storage here.
     */
    fun ledSetEarbudsColor(context: Context, earbudsColor: Long) {
        val ledEffect = currentDevice?.settings?.ledEarbudEffect
        currentDevice?.settings?.ledEarbudsColor = earbudsColor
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
        currentDevice?.settings?.ledIsStandardColor = isStandardColor
        currentDevice?.settings?.ledStandardColorId = standardColorId
        currentDevice?.settings?.ledCustomColorId = customColorId
        // The custom color list is copied only when its size equals CUSTOM_COLOR_SIZE. The color
        // ids above are stored and saved either way.
        if (list.size == SettingsConfig.LedSettingO701.CUSTOM_COLOR_SIZE) {
            for (i in list.indices) {
                currentDevice?.settings?.ledCustomColorList?.set(i, list[i].color.value)
            }
        }
        currentDevice?.settings?.saveLedSettings(context)
    }

    fun resetLighting(context: Context) {
        currentDevice?.resetLedSetting(context)
    }

    /**
     * Each power setter stores one value, then reads all three back. The device gets the full
     * triple only when none is null, and the settings are saved in every case.
     */
    fun powerSetIdleTime(context: Context, value: Int) {
        currentDevice?.settings?.batteryIdleTime = value
        val batteryIdleTime = currentDevice?.settings?.batteryIdleTime
        val batteryLowPowerValue = currentDevice?.settings?.batteryLowPowerValue
        val batteryLowPowerSwitch = currentDevice?.settings?.batteryLowPowerSwitch
        if (batteryIdleTime != null && batteryLowPowerValue != null && batteryLowPowerSwitch != null) {
            currentDevice?.setPowerSettings(
                context,
                batteryIdleTime,
                batteryLowPowerValue,
                batteryLowPowerSwitch
            )
        }
        currentDevice?.settings?.savePowerSettings(context)
    }

    fun powerSetLowPowerThreshold(context: Context, value: Int) {
        currentDevice?.settings?.batteryLowPowerValue = value
        val batteryIdleTime = currentDevice?.settings?.batteryIdleTime
        val batteryLowPowerValue = currentDevice?.settings?.batteryLowPowerValue
        val batteryLowPowerSwitch = currentDevice?.settings?.batteryLowPowerSwitch
        if (batteryIdleTime != null && batteryLowPowerValue != null && batteryLowPowerSwitch != null) {
            currentDevice?.setPowerSettings(
                context,
                batteryIdleTime,
                batteryLowPowerValue,
                batteryLowPowerSwitch
            )
        }
        currentDevice?.settings?.savePowerSettings(context)
    }

    fun powerSetLowPowerPromptSwitch(context: Context, isEnable: Boolean) {
        currentDevice?.settings?.batteryLowPowerSwitch = isEnable
        val batteryIdleTime = currentDevice?.settings?.batteryIdleTime
        val batteryLowPowerValue = currentDevice?.settings?.batteryLowPowerValue
        val batteryLowPowerSwitch = currentDevice?.settings?.batteryLowPowerSwitch
        if (batteryIdleTime != null && batteryLowPowerValue != null && batteryLowPowerSwitch != null) {
            currentDevice?.setPowerSettings(
                context,
                batteryIdleTime,
                batteryLowPowerValue,
                batteryLowPowerSwitch
            )
        }
        currentDevice?.settings?.savePowerSettings(context)
    }

    /**
     * Stores the chosen function in the settings field for that gesture, sends it to the device,
     * and saves the gesture settings.
     */
    fun setGesture(
        context: Context,
        gesture: GestureStatus,
        function: GestureFunctionStatus
    ) {
        currentDevice?.let {
            when (gesture) {
                GestureStatus.LEFT_TAP_ONCE ->
                    it.settings?.gestureLeftTapOnce = function

                GestureStatus.LEFT_TAP_TWICE ->
                    it.settings?.gestureLeftTapTwice = function

                GestureStatus.LEFT_TAP_3_TIMES ->
                    it.settings?.gestureLeftTap3Times = function

                GestureStatus.LEFT_TAP_4_TIMES ->
                    it.settings?.gestureLeftTap4Times = function

                GestureStatus.LEFT_HOLD_1_SEC ->
                    it.settings?.gestureLeftHold1Sec = function

                GestureStatus.LEFT_HOLD_2_SEC ->
                    it.settings?.gestureLeftHold2Sec = function

                GestureStatus.LEFT_HOLD_5_SEC ->
                    it.settings?.gestureLeftHold5Sec = function

                GestureStatus.RIGHT_TAP_ONCE ->
                    it.settings?.gestureRightTapOnce = function

                GestureStatus.RIGHT_TAP_TWICE ->
                    it.settings?.gestureRightTapTwice = function

                GestureStatus.RIGHT_TAP_3_TIMES ->
                    it.settings?.gestureRightTap3Times = function

                GestureStatus.RIGHT_TAP_4_TIMES ->
                    it.settings?.gestureRightTap4Times = function

                GestureStatus.RIGHT_HOLD_1_SEC ->
                    it.settings?.gestureRightHold1Sec = function

                GestureStatus.RIGHT_HOLD_2_SEC ->
                    it.settings?.gestureRightHold2Sec = function

                GestureStatus.RIGHT_HOLD_5_SEC ->
                    it.settings?.gestureRightHold5Sec = function
            }

            it.setGestureFunction(context, gesture, function)
            it.settings?.saveGestureSettings(context)
        }
    }

    /**
     * Saves after the reset so the stored gestures follow the device defaults; whether the reset
     * has updated settings by then depends on resetGesture.
     */
    fun resetGesture(context: Context) {
        currentDevice?.resetGesture(context)
        currentDevice?.settings?.saveGestureSettings(context)
    }

    fun updateGesture(context: Context) {
        currentDevice?.getGestureInfo(context)
    }

    /**
     * Unlike most setters, this one sends to the device before storing the value, and saves
     * through saveFeatures.
     */
    fun setPromptLanguage(context: Context, id: Int) {
        currentDevice?.setPromptLanguage(context, id)
        currentDevice?.settings?.voicePromptLanguage = id
        currentDevice?.settings?.saveFeatures(context)
    }

    /**
     * The gaming mode is sent and stored, but it is not saved to storage here.
     */
    fun setGamingMode(context: Context, isEnable: Boolean) {
        currentDevice?.setGamingMode(context, isEnable)
        currentDevice?.settings
            ?.gamingMode = if (isEnable) GamingModeStatus.ON else GamingModeStatus.OFF
    }

}
