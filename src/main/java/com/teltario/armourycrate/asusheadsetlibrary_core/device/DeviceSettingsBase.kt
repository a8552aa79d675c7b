/*
 * Holds the live settings of one headset, fixed to its address and device type, as Compose
 * snapshot state so that UI reading a property recomposes when the property is reassigned. Nearly
 * every property starts as null, which marks a value that has not been set yet. Concrete
 * subclasses must fill and persist these values through the abstract load and save pairs, each
 * pair covering one settings group. Besides the protocol status fields, the class also holds LED
 * color slots, per-band EQ states and a map from each audio profile to its settings.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.DiracStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.SkuId

/**
 * The address and device type are read-only constructor properties, so one instance stays bound to
 * a single device for its whole life.
 */
abstract class DeviceSettingsBase(
    val address: String,
    val deviceType: DeviceType
) {
    private val TAG = DeviceSettingsBase::class.simpleName.toString()

    // --- Foundation States ---
    open var versionFwServer: List<Int>? by mutableStateOf(null)
    /**
     * The protocol status types stay null until a subclass assigns them, so readers must treat
     * null as unknown rather than as off or zero.
     */
    open var sku: SkuId? by mutableStateOf(null)
    open var isHotkeyGuideShowed: Boolean? by mutableStateOf(null)
    open var a2dpCodec: A2DPInformationStatus? by mutableStateOf(null)

    // --- Versions ---
    open var versionEarbud: List<Int>? by mutableStateOf(null)
    /**
     * Each version is an ordered list of integers and stays null until it has been read.
     */
    open var versionDongle: List<Int>? by mutableStateOf(null)
    open var versionCase: List<Int>? by mutableStateOf(null)

    // --- Power Settings ---
    open var batteryHighConsumption: Boolean? by mutableStateOf(null)
    open var batteryIdleTime: Int? by mutableStateOf(null)
    open var batteryLowPowerValue: Int? by mutableStateOf(null)
    open var batteryLowPowerSwitch: Boolean? by mutableStateOf(null)
    /**
     * Battery levels for the left earbud, right earbud and case are separate nullable values, so
     * one can be known while the others are still null.
     */
    open var batteryLeft: Int? by mutableStateOf(null)
    open var batteryRight: Int? by mutableStateOf(null)
    open var batteryCase: Int? by mutableStateOf(null)
    open var earbudsChargingStatus: ChargingStatus? by mutableStateOf(null)
    open var caseChargingStatus: ChargingCaseStatus? by mutableStateOf(null)
    open var isEarbudsDisconnected: Boolean? by mutableStateOf(null)
    open var isNotInstantPower: Boolean? by mutableStateOf(null)

    // --- ANC & Audio Core Settings ---
    open var ancMode: ANCModeStatus? by mutableStateOf(null)
    open var ancLevel: ANCLevelStatus? by mutableStateOf(null)
    open var ancAdaptiveStatus: AdaptiveANCStatus? by mutableStateOf(null)
    open var dualMode: Int? by mutableStateOf(null)

    // --- LED Settings ---
    open var ledEarbudStatus: Boolean? by mutableStateOf(null)
    open var ledEarbudEffect: LedEffectStatus? by mutableStateOf(null)
    open var ledEarbudStaticBrightness: Int? by mutableStateOf(null)
    open var ledEarbudBreathingBrightness: Int? by mutableStateOf(null)
    open var ledEarbudColorCycleBrightness: Int? by mutableStateOf(null)
    open var ledEarbudStrobingBrightness: Int? by mutableStateOf(null)
    open var ledEarbudBrightness: Int? by mutableStateOf(null)
    /**
     * The earbud color is kept as a single Long, while the case color further down is an IntArray,
     * so the two LED colors are stored in different forms.
     */
    open var ledEarbudsColor: Long? by mutableStateOf(null)

    // --- LED effects and color lists ---
    open var ledHeadsetSettings: Effect = Effect()
    /**
     * These Effect objects are plain properties, not snapshot state, so Compose does not observe
     * replacing them.
     */
    open var ledCaseSettings: Effect = Effect()
    /**
     * The list has exactly eight slots, all starting as null, and it is not a snapshot list, so
     * writing to a slot triggers no recomposition.
     */
    open val ledStandardColorList = MutableList<Long?>(8) { null }
    /**
     * The custom color list has four slots, indexes 0 to 3, all starting as null, and it is
     * likewise not observed by Compose.
     */
    open val ledCustomColorList = MutableList<Long?>(4) { null }

    // --- Advanced LED Settings ---
    open var ledStandardColorId: Int? by mutableStateOf(null)
    open var ledCustomColorId: Int? by mutableStateOf(null)
    open var ledIsStandardColor: Boolean? by mutableStateOf(null)
    open var ledCaseStatus: Boolean? by mutableStateOf(null)
    open var ledCaseEffect: LedEffectStatus? by mutableStateOf(null)
    /**
     * An array held in mutableStateOf is observed only when a new array is assigned, so changing
     * an element in place is not seen.
     */
    open var ledCaseColor: IntArray? by mutableStateOf(null)

    // --- Audio Settings ---
    open var eqStatus: EQStatus? by mutableStateOf(null)
    /**
     * As with the case color, the EQ gains only signal a change when the whole array is
     * reassigned.
     */
    open var eqGains: IntArray? by mutableStateOf(null)
    /**
     * Unlike its neighbours, audioEffect is non-null, defaults to false and is not snapshot state.
     */
    open var audioEffect: Boolean = false
    open var gamingMode: GamingModeStatus? by mutableStateOf(null)
    open var proximityStatus: ProximityStatus? by mutableStateOf(null)
    open var diracStatus: DiracStatus? by mutableStateOf(null)
    /**
     * Adding or removing items in this snapshot list is observed, but the property itself is a
     * plain var, so assigning a new list is not observed.
     */
    open var multiPointDevices = mutableStateListOf<MultiPointDevice>()
    open var isPairing: Boolean? by mutableStateOf(null)

    // --- Hotkey / Gesture Settings ---
    open var gestureLeftTapOnce: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureLeftTapTwice: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureLeftTap3Times: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureLeftTap4Times: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureLeftHold1Sec: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureLeftHold2Sec: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureLeftHold5Sec: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightTapOnce: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightTapTwice: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightTap3Times: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightTap4Times: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightHold1Sec: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightHold2Sec: GestureFunctionStatus? by mutableStateOf(null)
    open var gestureRightHold5Sec: GestureFunctionStatus? by mutableStateOf(null)

    // --- Features ---
    open var isProximitySensorOn: Boolean? by mutableStateOf(null)
    open var isGoogleAssistantOn: Boolean? by mutableStateOf(null)
    open var voicePromptLanguage: Int? by mutableStateOf(null)
    open var isAutoVolumeControl: Boolean? by mutableStateOf(null)
    open var immersionModeStatus: Boolean? by mutableStateOf(null)
    open var phantomBassStatus: Boolean? by mutableStateOf(null)

    // --- Generic device status ---
    open var deviceStatusCode: Int? by mutableStateOf(null)

    // --- Audio Profiles & Settings ---
    open var audioProfile = mutableStateOf(AudioProfile.FLAT)
    /**
     * Ten entries, each its own float state starting at 0f, so one entry can change and be
     * observed without replacing the others; the list container itself is not snapshot state.
     */
    open var currentEqGains: MutableList<MutableState<Float>> = MutableList(10) { mutableFloatStateOf(0f) }

    /**
     * Every AudioProfile case listed here gets the result of clone() on the matching
     * SettingsConfig.AudioProfileSettingsB301 entry, so each instance builds its own starting map.
     */
    open var audioProfileMap: MutableMap<AudioProfile, AudioProfileSettings> = mutableMapOf(
        AudioProfile.FLAT to SettingsConfig.AudioProfileSettingsB301.FLAT.clone(),
        AudioProfile.FPS  to SettingsConfig.AudioProfileSettingsB301.FPS.clone(),
        AudioProfile.MOVIE to SettingsConfig.AudioProfileSettingsB301.MOVIE.clone(),
        AudioProfile.RACING to SettingsConfig.AudioProfileSettingsB301.RACING.clone(),
        AudioProfile.RPG  to SettingsConfig.AudioProfileSettingsB301.RPG.clone(),
        AudioProfile.CUSTOMIZE to SettingsConfig.AudioProfileSettingsB301.CUSTOMIZE.clone()
    )

    // --- Loading and saving of all settings ---
    abstract fun loadSettings(context: Context)
    /**
     * Subclasses decide how the full load and save relate to the per-group methods below.
     */
    abstract fun saveSettings(context: Context)

    // --- Loading and saving per settings group ---
    abstract fun loadPowerSettings(context: Context)
    abstract fun savePowerSettings(context: Context)

    abstract fun loadAudioSettings(context: Context)
    abstract fun saveAudioSettings(context: Context)
    /**
     * Unlike the other audio methods, resetAudio takes no Context parameter.
     */
    abstract fun resetAudio()

    abstract fun loadLedSettings(context: Context)
    abstract fun saveLedSettings(context: Context)

    abstract fun loadFeatures(context: Context)
    abstract fun saveFeatures(context: Context)

    abstract fun loadGestureSettings(context: Context)
    abstract fun saveGestureSettings(context: Context)

    abstract fun loadHotkeyGuideSettings(context: Context)
    /**
     * The hotkey guide pair is the final settings group; isHotkeyGuideShowed is the field in this
     * class it relates to by name.
     */
    abstract fun saveHotkeyGuideSettings(context: Context)
}
