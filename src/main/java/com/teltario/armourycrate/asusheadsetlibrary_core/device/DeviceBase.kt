/*
 * Defines the common contract for a controllable headset: subclasses open and close a control
 * tunnel, expose tunnel status and OTA fields as Compose state, and override whichever feature
 * getters and setters their model supports, since nearly every default body here is empty.
 * otaStart clears the four OTA state fields and logs the earbud firmware version with phone and
 * earbud battery levels before a firmware update. The IOtaListener callbacks are empty here, so a
 * subclass must override them to react to OTA state, progress or message events.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.content.Context
import android.os.BatteryManager

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.IOtaListener
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.qualcomm.qti.gaiaclient.core.FormatType
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus

/**
 * Base device class.
 *
 * @param address Bluetooth address
 * @param name Bluetooth name
 * @property deviceModel Device model for mapping features
 * @property deviceType Device type for Controller layer specialization
 * @property formatType GAIA Over L2cap or Over Spp
 * @property packageName Declaration in xml
 * @property activityName Which ArmouryCrate activity be launched
 */
abstract class DeviceBase(
    val address: String,
    var name: String,
    val deviceModel: DeviceModel,
    var deviceType: DeviceType,
    val formatType: FormatType,
    val packageName: String? = null,
    val activityName: String? = null,
    val otaModelName: String = "",
    val otaBinExtension: String = ""
) : IOtaListener {
    /**
     * Resolves to the simple name of DeviceBase itself, not the runtime subclass, so log lines
     * from every device share this tag.
     */
    val d_TAG = DeviceBase::class.simpleName.toString()
    /**
     * Milliseconds, so 8000 is eight seconds.
     */
    val connectTimeout: Long = 8000 // ms

    /**
     * Both tunnel methods take a Context because a subclass needs it to reach Android Bluetooth
     * services.
     */
    abstract fun connectControlTunnel(context: Context)

    abstract fun disconnectControlTunnel(context: Context)

    /**
     * Held in a Compose MutableState so that assigning a new status value makes composables that
     * read it recompose.
     */
    abstract var controlTunnelStatus: MutableState<ControlTunnelStatus>

    abstract var audioTunnelStatus: MutableState<AudioTunnelStatus>

    // Need to initialize in the implementations
    abstract var settings: DeviceSettingsBase?

    open var otaProgress by mutableIntStateOf(0)
    /**
     * These are Compose snapshot states via property delegation, so UI reading them updates on
     * assignment; otaStart resets all of them together.
     */
    open var otaState by mutableStateOf<OtaState?>(null)
    open var otaHint by mutableStateOf("")
    open var otaErrCode by mutableStateOf("")

    // 存入OtaManager需要isRunningOta
    abstract var isRunningOta: Boolean

    /*
        DeviceStatus/Response
        version
        battery
    */
    open fun getConnectionInfo(context: Context) {}
    /**
     * Every feature method below is an empty default, so calling one that a model does not support
     * silently does nothing instead of failing.
     */
    open fun getDeviceInfo(context: Context) {}
    open fun getBatteryInfo(context: Context) {}

    open fun checkBatteryHighConsumption() {}

    open fun resetDeviceStatusCode(context: Context) {}

    /* Program Control */
    open fun setPromptLanguage(context: Context, languageId: Int) {}
    open fun getPromptLanguage(context: Context) {}

    /* ANC */
    open fun getANCInfo(context: Context) {}
    /**
     * The ANC setters take the GAIA protocol status enums directly, so callers pass the library's
     * values rather than raw integers.
     */
    open fun setANCMode(context: Context, ancMode: ANCModeStatus) {}
    open fun setANCLevel(context: Context, ancLevel: ANCLevelStatus) {}
    open fun setAdaptiveANC(context: Context, adaptiveANC: AdaptiveANCStatus) {}

    /* LED */
    open fun getLedSwitch(context: Context) {}
    open fun setLedSwitch(context: Context, isEnable: Boolean) {}
    open fun getLedSettings(context: Context) {}
    open fun setLedSettings(context: Context, effect: LedEffectStatus) {}
    open fun resetLedSetting(context: Context) {}

    /* Gesture */
    open fun getGestureInfo(context: Context) {}
    open fun setGestureFunction(context: Context, gesture: GestureStatus, function: GestureFunctionStatus) {}
    open fun setGestureFunctionAll(context: Context, function: GestureFunctionStatus) {}
    open fun resetGesture(context: Context) {}

    /* Power */
    open fun getPowerSettings(context: Context) {}
    open fun setPowerSettings(context: Context, idleTime: Int, lowPowerHintThreshold: Int, lowPowerPromptSwitch: Boolean) {}

    /* EQ */
    open fun getEQStatus(context: Context) {}
    open fun getAudioProfileInfo(context: Context, audioProfile: AudioProfile) {}
    open fun getEQProfileInfo(context: Context, audioProfile: AudioProfile, eqProfile: EqualizerProfile) {}
    open fun getEQGains(context: Context) {}
    open fun setAudioProfile(context: Context, audioProfile: AudioProfile) {}
    open fun setEQProfile(context: Context, eqProfile: EqualizerProfile) {}
    /**
     * setEQGain changes one band, while setEQGains passes a whole array of gains at once.
     */
    open fun setEQGain(context: Context, band: Int, gain: Float) {}
    open fun setEQGains(context: Context, values :FloatArray) {}
    open fun setEQSwitch(context: Context, isEnable: Boolean) {}
    open fun resetAudio(context: Context) {}
    open fun getA2DPInformation(context: Context) {}
    /**
     * Unlike its neighbours, this takes no Context, only the profile settings to apply.
     */
    open fun setBassBoostInfo(audioProfileSettings: AudioProfileSettings) {}

    /* Gaming Mode */
    open fun getGamingMode(context: Context) {}
    open fun setGamingMode(context: Context, isEnable: Boolean) {}
    open fun setImmersionMode(context: Context, isEnable: Boolean) {}

    /* Auto Volume */
    open fun getAutoVolumeControl(context: Context) {}
    open fun setAutoVolumeControl(context: Context, isEnable: Boolean) {}

    open fun getImmersionMode(context: Context) {}
    open fun initDevice(context: Context) {}

    /* Phantom Bass */
    open fun getPhantomBass(context: Context) {}
    open fun setPhantomBass(context: Context, isEnable: Boolean) {}

    /* Bluetooth Hosts Switching */
    open fun getMultiPointHistory(context: Context, getHostNameCB: ((ByteArray) -> Unit)?) {}
    /**
     * Multipoint hosts are identified by the raw address bytes, the same ByteArray type that
     * getMultiPointHistory hands to its callback.
     */
    open fun getMultiPointHostName(context: Context, address: ByteArray) {}
    open fun setMultiPointConnect(context: Context, address: ByteArray) {}
    open fun setMultiPointDisconnect(context: Context, address: ByteArray) {}
    open fun setMultiPointDelete(context: Context, address: ByteArray) {}
    open fun setMultiPointPairingStart(context: Context) {}
    open fun setMultiPointPairingStop(context: Context) {}


    /*
        OTA
     */
    open fun otaStart(filePath: String, context: Context) {
        // The reset comes first so a new update does not show the previous run's state, progress,
        // hint or error; an override that skips super.otaStart keeps the old values.
        otaState = null
        otaProgress = 0
        otaHint = ""
        otaErrCode = ""

        // Basic log help debug issues
        val earbudVersion = settings?.versionEarbud
        // Falls back to 0 on failure, so a logged phone battery of 0 may mean the lookup failed.
        val phoneBattery = getBatteryLevel(context)
        // If settings has not been initialized yet, these values and the version are null and
        // appear as "null" in the log text.
        val leftEarbudBattery = settings?.batteryLeft
        val rightEarbudBattery = settings?.batteryRight
        Logger.log(
            true,
            d_TAG,
            "Earbuds' Version: $earbudVersion, Phone's Battery: $phoneBattery, Left Earbud's Battery: $leftEarbudBattery, Right Earbud's Battery: $rightEarbudBattery"
        )
    }

    /**
     * Reads the remaining battery capacity as an integer percentage, for example 85 for 85
     * percent.
     */
    private fun getBatteryLevel(context: Context): Int {
        return try {
            // A missing service makes the cast throw, which the catch below turns into the 0
            // fallback.
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (e: Exception) {
            Logger.logE(true, d_TAG, "Failed to get phone batter: $e")
            0
        }
    }

    /**
     * Timeout and stop are empty here, so only a subclass that overrides them can end an update.
     */
    open fun otaTimeout() {}

    open fun otaStop() {}

    /**
     * The listener callbacks do nothing in this class, so otaState and otaProgress change only
     * where other code assigns them.
     */
    override fun onStateChanged(state: OtaState, value: Int?) {}

    override fun onProgressChanged(progress: Int) {}

    override fun onMessageChanged(msg: String) {}
}
