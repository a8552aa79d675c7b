/*
 * Turns headset-library values into what Compose screens show: enum states become localized
 * strings or drawable painters, and design-pixel sizes become Dp or sp. A size goes from a public
 * pxToDp or pxToSp overload into getCurrentPx, which rescales it by the real screen width relative
 * to Config.DEFAULT_WIDTH. It then goes into a private Float overload that divides by the display
 * density. Apart from checkDeviceModel, every public function is @Composable, because each reads
 * LocalContext or resources through Compose. Nothing is cached, so each call reads the current
 * display metrics again.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.helper

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.teltario.armourycrate.asusheadsetlibrary_core.config.Config
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.device.AudioProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.BrightnessStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.DeviceType
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_core.device.IdleStatus
import com.teltario.armourycrate.asusheadsetlibrary_core.device.LowPowerStatus
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.MultiPoint
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusB301
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusO701

/**
 * A singleton with no fields, so each result depends only on the arguments and the resources and
 * display metrics current at the call.
 */
object Converter {

    /**
     * Returns a drawable resource id instead of a Painter, which lets it be called outside
     * composition. Any type other than the three listed, including null, gives null, and the
     * caller must handle that.
     */
    fun checkDeviceModel(deviceType: DeviceType?): Int? {
        return when (deviceType) {
            DeviceType.HEADSET -> R.drawable.devicelist_screen_headset_bt_n
            DeviceType.DONGLE -> R.drawable.devicelist_screen_headset_wifi_n
            DeviceType.CONTROL -> R.drawable.devicelist_screen_headset_control_n
            else -> null
        }
    }

    /**
     * The result is value / Config.DEFAULT_WIDTH * widthPixels / (densityDpi / 160). For example,
     * if DEFAULT_WIDTH were 360 and the screen were 1080 px wide at 480 dpi, 36 would become 108
     * px and then 108 / 3 = 36 dp. So the input comes back unchanged whenever the screen's width
     * in dp equals DEFAULT_WIDTH.
     */
    @Composable
    fun pxToDp(value: Double): Dp {
        val context = LocalContext.current
        val currentPx = getCurrentPx(value, context)
        // currentPx is a Float, so this call resolves to the private Float overload. If it were a
        // Double, the call would resolve to this same function and recurse without end.
        return Dp(pxToDp(currentPx, context))
    }

    /**
     * Divides by displayMetrics.density rather than a font-scaled density, so the user's font size
     * setting is applied only once, when the resulting sp value is rendered.
     */
    @Composable
    fun pxToSp(value: Double): TextUnit {
        val context = LocalContext.current
        val currentPx = getCurrentPx(value, context)
        return pxToSp(currentPx, context).sp
    }

    /**
     * Int input is widened to Double and takes the same scaling path as the Double overload.
     */
    @Composable
    fun pxToDp(px: Int): Dp = pxToDp(px.toDouble())

    @Composable
    fun pxToSp(px: Int): TextUnit = pxToSp(px.toDouble())

    /**
     * The JVM name is needed because this extension and pxToDp(value: Double) would otherwise
     * compile to methods with the same parameter list on this object.
     */
    @Composable
    @JvmName("doublePxToDp")
    fun Double.pxToDp(): Dp = pxToDp(this)

    /**
     * Renamed on the JVM for the same reason as doublePxToDp, this time to avoid a clash with
     * pxToSp(value: Double).
     */
    @Composable
    @JvmName("doublePxToSp")
    fun Double.pxToSp(): TextUnit = pxToSp(this)

    // Scales a size given for a 360-wide design to the actual screen width in pixels.
    @Composable
    private fun getCurrentPx(
        px: Double,
        context: Context
    ): Float = ((px.toFloat() / Config.DEFAULT_WIDTH) * context.resources.displayMetrics.widthPixels)

    /**
     * densityDpi is an integer, and dividing it by 160f gives a Float scale factor with 160 dpi as
     * the baseline. For example, 480 dpi gives 3, so 90 px becomes 30 dp.
     */
    private fun pxToDp(px: Float, context: Context): Float {
        val density = context.resources.displayMetrics.densityDpi / 160f
        return (px / density)
    }

    /**
     * displayMetrics.density is already the scale factor, so a single division is enough here.
     */
    private fun pxToSp(px: Float, context: Context): Float {
        return px / context.resources.displayMetrics.density
    }

    /**
     * Gives null when either isLink or type is null, so callers must be ready to draw no icon.
     * LOCAL maps to the linked phone drawable in both branches, so its icon does not change with
     * isLink.
     */
    @Composable
    fun setConnectionDeviceIcon(type: MultiPoint.DeviceType?, isLink: Boolean?): Painter? {
        // isLink is a nullable Boolean, so the else branch is what covers null.
        when (isLink) {
            true -> {
                return when (type) {
                    MultiPoint.DeviceType.PHONE -> painterResource(R.drawable.multipoint_screen_phone_link)
                    MultiPoint.DeviceType.LOCAL -> painterResource(R.drawable.multipoint_screen_phone_link)
                    MultiPoint.DeviceType.DONGLE -> painterResource(R.drawable.multipoint_screen_plug_link)
                    MultiPoint.DeviceType.PC -> painterResource(R.drawable.multipoint_screen_pc_link)
                    MultiPoint.DeviceType.OTHER -> painterResource(R.drawable.multipoint_screen_others_link)
                    // Because type is nullable, this null arm is needed for the when expression to
                    // be exhaustive without an else.
                    null -> null
                }
            }
            false -> {
                return when (type) {
                    MultiPoint.DeviceType.PHONE -> painterResource(R.drawable.multipoint_screen_phone)
                    MultiPoint.DeviceType.LOCAL -> painterResource(R.drawable.multipoint_screen_phone_link)
                    MultiPoint.DeviceType.DONGLE -> painterResource(R.drawable.multipoint_screen_plug)
                    MultiPoint.DeviceType.PC -> painterResource(R.drawable.multipoint_screen_pc)
                    MultiPoint.DeviceType.OTHER -> painterResource(R.drawable.multipoint_screen_others)
                    null -> null
                }
            }
            else -> return null
        }
    }

    /**
     * The when has no else, so adding a constant to AudioProfile stops compilation until it is
     * mapped here. The other getName overloads without an else work the same way.
     */
    @Composable
    fun getName(value: AudioProfile): String {
        return when (value) {
            AudioProfile.COMMUNICATION -> stringResource(R.string.gtb_audio_profile_communication)
            AudioProfile.FLAT -> stringResource(R.string.gtb_audio_profile_flat)
            AudioProfile.FPS -> stringResource(R.string.gtb_audio_profile_fps)
            AudioProfile.GAMING -> stringResource(R.string.gtb_audio_profile_gaming)
            AudioProfile.MOVIE -> stringResource(R.string.gtb_audio_profile_movie)
            AudioProfile.MUSIC -> stringResource(R.string.gtb_audio_profile_music)
            AudioProfile.RACING -> stringResource(R.string.gtb_audio_profile_racing)
            AudioProfile.RPG -> stringResource(R.string.gtb_audio_profile_rpg)
            AudioProfile.CUSTOMIZE -> stringResource(R.string.gtb_audio_profile_customize)
        }
    }

    @Composable
    fun getName(value: EqualizerProfile): String {
        return when (value) {
            EqualizerProfile.CLASSIC -> stringResource(R.string.gtb_eq_profile_classic)
            EqualizerProfile.DEFAULT -> stringResource(R.string.gtb_eq_profile_default)
            EqualizerProfile.HIP_POP -> stringResource(R.string.gtb_eq_profile_hip_pop)
            EqualizerProfile.JAZZ -> stringResource(R.string.gtb_eq_profile_jazz)
            EqualizerProfile.METAL -> stringResource(R.string.gtb_eq_profile_metal)
            EqualizerProfile.TECHNO -> stringResource(R.string.gtb_eq_profile_techno)
            EqualizerProfile.ROCK -> stringResource(R.string.gtb_eq_profile_rock)
            EqualizerProfile.VOCAL -> stringResource(R.string.gtb_eq_profile_vocal)
            // CUSTOMIZE reuses the audio-profile customize string, so both profile lists show the
            // same label for it.
            EqualizerProfile.CUSTOMIZE -> stringResource(R.string.gtb_audio_profile_customize)
        }
    }

    /**
     * Each codec constant has its own string resource, NO included, so a missing codec is still
     * shown as text.
     */
    @Composable
    fun getName(value: A2DPInformationStatus): String {
        return when (value) {
            A2DPInformationStatus.SBC -> stringResource(R.string.codec_sbc)
            A2DPInformationStatus.AAC -> stringResource(R.string.codec_aac)
            A2DPInformationStatus.NO -> stringResource(R.string.codec_no)
            A2DPInformationStatus.LDAC -> stringResource(R.string.codec_ldac)
        }
    }

    @Composable
    fun getName(value: VPLanguageStatusB301): String {
        return when (value) {
            VPLanguageStatusB301.English -> stringResource(R.string.gtb_vpl_english)
            VPLanguageStatusB301.TxLanguage -> stringResource(R.string.gtb_vpl_tx_language)
        }
    }

    /**
     * ENGLISH reuses the same resource as the B301 English entry.
     */
    @Composable
    fun getName(value: VPLanguageStatusO701): String {
        return when (value) {
            VPLanguageStatusO701.TONE -> stringResource(R.string.o701_tone)
            VPLanguageStatusO701.ENGLISH -> stringResource(R.string.gtb_vpl_english)
            VPLanguageStatusO701.CHINESE -> stringResource(R.string.gtb_vpl_chinese)
        }
    }

    /**
     * Left and right gestures share the same strings, so the label does not say which side was
     * used. Any other constant falls to else and gives an empty string, not a compile error, so a
     * newly added gesture appears blank.
     */
    @Composable
    fun getName(value: GestureStatus): String {
        return when (value) {
            GestureStatus.LEFT_TAP_ONCE -> stringResource(R.string.tap_once)
            GestureStatus.LEFT_TAP_TWICE -> stringResource(R.string.tap_twice)
            GestureStatus.LEFT_TAP_3_TIMES -> stringResource(R.string.tap_3_times)
            GestureStatus.LEFT_TAP_4_TIMES -> stringResource(R.string.o701_tap_4_times)
            GestureStatus.LEFT_HOLD_1_SEC -> stringResource(R.string.gtb_tap_and_hold_for_1_sec)
            GestureStatus.LEFT_HOLD_2_SEC -> stringResource(R.string.hold_for_2_sec)
            GestureStatus.RIGHT_TAP_ONCE -> stringResource(R.string.tap_once)
            GestureStatus.RIGHT_TAP_TWICE -> stringResource(R.string.tap_twice)
            GestureStatus.RIGHT_TAP_3_TIMES -> stringResource(R.string.tap_3_times)
            GestureStatus.RIGHT_TAP_4_TIMES -> stringResource(R.string.o701_tap_4_times)
            GestureStatus.RIGHT_HOLD_1_SEC -> stringResource(R.string.gtb_tap_and_hold_for_1_sec)
            GestureStatus.RIGHT_HOLD_2_SEC -> stringResource(R.string.hold_for_2_sec)
            else -> ""
        }
    }

    /**
     * The model picks the string set, and each set accepts different functions. For example,
     * VOLUME_UP gives the volume-up string for O701 but an empty string for B301. A null model, or
     * any model other than B301, O701 and O701_DONGLE, gives an empty string for every function.
     */
    @Composable
    fun getName(value: GestureFunctionStatus, model: DeviceModel?): String {
        return when (model) {
            DeviceModel.B301 -> {
                when (value) {
                    GestureFunctionStatus.PLAY_PAUSE_MUSIC -> stringResource(R.string.play_pause)
                    GestureFunctionStatus.NEXT -> stringResource(R.string.next_track)
                    GestureFunctionStatus.PREVIOUS -> stringResource(R.string.previous_track)
                    GestureFunctionStatus.GAMING_MODE_ON_OFF -> stringResource(R.string.gaming_mode_on_off)
                    GestureFunctionStatus.VOICE_ASSISTANT -> stringResource(R.string.voice_assistant)
                    GestureFunctionStatus.NONE -> stringResource(R.string.no_function)
                    GestureFunctionStatus.RESET -> stringResource(R.string.reset)
                    else -> ""
                }
            }
            // O701_DONGLE shares the O701 strings, so both show the same labels.
            DeviceModel.O701, DeviceModel.O701_DONGLE -> {
                when (value) {
                    GestureFunctionStatus.PLAY_PAUSE_MUSIC -> stringResource(R.string.o701_play_pause_music)
                    GestureFunctionStatus.NEXT -> stringResource(R.string.o701_next_content)
                    GestureFunctionStatus.PREVIOUS -> stringResource(R.string.o701_previous_content)
                    GestureFunctionStatus.VOICE_ASSISTANT -> stringResource(R.string.o701_voice_assistant)
                    GestureFunctionStatus.NONE -> stringResource(R.string.no_function)
                    GestureFunctionStatus.VOLUME_UP -> stringResource(R.string.o701_volume_up)
                    GestureFunctionStatus.VOLUME_DOWN -> stringResource(R.string.o701_volume_down)
                    else -> ""
                }
            }
            else -> ""
        }
    }

    @Composable
    fun getName(value: LowPowerStatus): String {
        return when (value) {
            LowPowerStatus.NEVER -> stringResource(R.string.never)
            // The percentages are literal strings, not resources, so unlike NEVER they stay the
            // same in every locale.
            LowPowerStatus.PERCENTAGE_10 -> "10%"
            LowPowerStatus.PERCENTAGE_20 -> "20%"
            LowPowerStatus.PERCENTAGE_30 -> "30%"
            LowPowerStatus.PERCENTAGE_40 -> "40%"
            LowPowerStatus.PERCENTAGE_50 -> "50%"
        }
    }

    /**
     * Each minute value has its own string resource, so the wording of the duration comes from the
     * localized strings.
     */
    @Composable
    fun getName(value: IdleStatus): String {
        return when (value) {
            IdleStatus.NEVER -> stringResource(R.string.never)
            IdleStatus.MINUTE_2 -> stringResource(R.string.gtb_idle_mode_2)
            IdleStatus.MINUTE_3 -> stringResource(R.string.gtb_idle_mode_3)
            IdleStatus.MINUTE_5 -> stringResource(R.string.gtb_idle_mode_5)
            IdleStatus.MINUTE_10 -> stringResource(R.string.gtb_idle_mode_10)
            IdleStatus.MINUTE_15 -> stringResource(R.string.gtb_idle_mode_15)
        }
    }

    @Composable
    fun getName(value: LedEffectStatus): String {
        return when (value) {
            LedEffectStatus.STATIC -> stringResource(R.string.color_static)
            LedEffectStatus.BREATHING -> stringResource(R.string.color_breathing)
            LedEffectStatus.STROBING -> stringResource(R.string.color_strobing)
            LedEffectStatus.COLOR_CYCLE -> stringResource(R.string.color_color_cycle)
        }
    }

    /**
     * Every level is a literal percentage with no resource lookup, so this overload returns the
     * same text in every locale.
     */
    @Composable
    fun getName(value: BrightnessStatus): String {
        return when (value) {
            BrightnessStatus.PERCENTAGE_0 -> "0%"
            BrightnessStatus.PERCENTAGE_10 -> "10%"
            BrightnessStatus.PERCENTAGE_20 -> "20%"
            BrightnessStatus.PERCENTAGE_25 -> "25%"
            BrightnessStatus.PERCENTAGE_30 -> "30%"
            BrightnessStatus.PERCENTAGE_40 -> "40%"
            BrightnessStatus.PERCENTAGE_50 -> "50%"
            BrightnessStatus.PERCENTAGE_60 -> "60%"
            BrightnessStatus.PERCENTAGE_70 -> "70%"
            BrightnessStatus.PERCENTAGE_75 -> "75%"
            BrightnessStatus.PERCENTAGE_80 -> "80%"
            BrightnessStatus.PERCENTAGE_90 -> "90%"
            BrightnessStatus.PERCENTAGE_100 -> "100%"
        }
    }
}
