/*
 * Each constant pairs an enum name with a fixed string key, exposed through the read-only property
 * key. The keys cover app and system state, hint dismissal flags, and device audio, power, LED,
 * gesture and hotkey settings. All key strings shown are distinct, so a key identifies one
 * constant.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.util.helper

/**
 * The constant name and key are independent: renaming a constant leaves key unchanged, while
 * editing a key string changes the value every caller receives from key.
 */
enum class TOK(val key: String) {
    SYS_IS_REJECTED_PERMISSION("isRejectedPermission"),
    /**
     * Here the name and key disagree in wording, so code holding only the string sees "firstBoot",
     * not the constant's name.
     */
    SYS_APP_HAS_LAUNCHED_BEFORE("firstBoot"),
    SYS_PHONE_BOOT_DATE("bootTime"),
    SYS_IS_RETRY("isRetry"),

    HINT_NO_SHOW_AGAIN("isDontShowAgain"),
    HINT_NO_SHOW_AGAIN_BOOT("isDontShowAgainBoot"),
    HINT_NO_SHOW_AGAIN_AUTOSTART("isDontShowAgainAutoStart"),
    HINT_NO_SHOW_AGAIN_CONSUMPTION("isDontShowAgainConsumption"),
    /**
     * This one uses the DEVICE_ prefix but its key follows the same isDontShowAgain pattern as the
     * HINT_ entries above it.
     */
    DEVICE_NO_SHOW_AGAIN_POWER("isDontShowAgainPower"),

    DEVICE_TOKEN_AUDIO_EFFECT("audio_effect"),
    DEVICE_TOKEN_AUDIO_VOLUME("audio_volume"),
    DEVICE_TOKEN_AUDIO_PROFILE("audio_profile"),
    DEVICE_TOKEN_AUDIO_PROFILE_MAP("audio_profile_map"),
    DEVICE_TOKEN_AUDIO_EQ_PROFILE_MAP("eq_profile_map"),
    /**
     * Many audio keys come in pairs, an "is_" key next to a bare one, such as "is_reverb" and
     * "reverb".
     */
    DEVICE_TOKEN_AUDIO_EQ_IS_DIRAC("is_dirac"),
    DEVICE_TOKEN_AUDIO_EQ_IS_EQ("is_equalizer"),
    DEVICE_TOKEN_AUDIO_EQ("equalizers"),
    DEVICE_TOKEN_AUDIO_IS_SURROUND("is_surround"),
    DEVICE_TOKEN_AUDIO_IS_REVERB("is_reverb"),
    DEVICE_TOKEN_AUDIO_IS_BASS_BOOST("is_bass_boost"),
    /**
     * The key adds "_db_ratio", so it does not pair exactly with "is_bass_boost" by name alone.
     */
    DEVICE_TOKEN_AUDIO_BASS_BOOST("bass_boost_db_ratio"),
    DEVICE_TOKEN_AUDIO_REVERB("reverb"),

    DEVICE_TOKEN_AUDIO_IS_COMPRESS("is_compressor"),
    DEVICE_TOKEN_AUDIO_COMPRESS("compressor"),
    DEVICE_TOKEN_AUDIO_IS_VOICE_CLARITY("is_voice_clarity"),
    DEVICE_TOKEN_AUDIO_VOICE_CLARITY("voice_clarity"),
    DEVICE_TOKEN_AUDIO_IS_NOISE_GATE("is_noise_gate"),
    DEVICE_TOKEN_AUDIO_NOISE_GATE("noise_gate"),
    DEVICE_TOKEN_AUDIO_IS_PERFECT_VOICE("is_perfect_voice"),
    DEVICE_TOKEN_AUDIO_PERFECT_VOICE("perfect_voice"),

    DEVICE_TOKEN_FEATURE("headset_features"),
    DEVICE_TOKEN_FEATURE_PROXIMITY_SENSOR("is_proximity_sensor"),
    DEVICE_TOKEN_FEATURE_VOICE_LANGUAGE("voice_language"),
    DEVICE_TOKEN_FEATURE_AUTO_VOLUME_CONTROL("auto_volume_control"),
    DEVICE_TOKEN_FEATURE_IS_GOOGLE_ASSISTANT("is_google_assistant"),

    DEVICE_TOKEN_FEATURE_POWER_IDLE_MODE("idle_mode"),
    DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_THRESHOLD("low_power_threshold"),
    DEVICE_TOKEN_FEATURE_POWER_LOW_POWER_PROMPT("low_power_prompt"),

    DEVICE_TOKEN_FEATURE_LED_IS_LED("is_lighting"),
    DEVICE_TOKEN_FEATURE_LED_STATIC_BRIGHTNESS("static_brightness"),
    DEVICE_TOKEN_FEATURE_LED_BREATHING_BRIGHTNESS("breathing_brightness"),
    DEVICE_TOKEN_FEATURE_LED_COLOR_CYCLE_BRIGHTNESS("color_cycle_brightness"),
    DEVICE_TOKEN_FEATURE_LED_STROBING_BRIGHTNESS("strobing_brightness"),
    DEVICE_TOKEN_FEATURE_LED_EARBUDS_COLOR("earbuds_color"),
    DEVICE_TOKEN_FEATURE_LED_STANDARD_COLOR_LIST("standard_color_list"),
    DEVICE_TOKEN_FEATURE_LED_CUSTOM_COLOR_LIST("custom_color_list"),
    DEVICE_TOKEN_FEATURE_LED_STANDARD_COLOR_ID("standard_color_id"),
    DEVICE_TOKEN_FEATURE_LED_CUSTOM_COLOR_ID("custom_color_id"),
    DEVICE_TOKEN_FEATURE_LED_IS_STANDARD_COLOR("is_standard_color"),
    /**
     * The four custom_colorN keys differ only in their trailing digit, 1 through 4.
     */
    DEVICE_TOKEN_FEATURE_LED_EARBUDS_CUSTOM_COLOR_1("custom_color1"),
    DEVICE_TOKEN_FEATURE_LED_EARBUDS_CUSTOM_COLOR_2("custom_color2"),
    DEVICE_TOKEN_FEATURE_LED_EARBUDS_CUSTOM_COLOR_3("custom_color3"),
    DEVICE_TOKEN_FEATURE_LED_EARBUDS_CUSTOM_COLOR_4("custom_color4"),

    DEVICE_TOKEN_FEATURE_LED_EFFECT_COLOR("effect_color"),
    DEVICE_TOKEN_FEATURE_LED_HEADSET("headset"),
    DEVICE_TOKEN_FEATURE_LED_CASE("case"),
    DEVICE_TOKEN_FEATURE_LED_EFFECT_MODE("effect_mode"),
    DEVICE_TOKEN_FEATURE_LED_IS_CUSTOM("is_custom"),
    DEVICE_TOKEN_FEATURE_LED_CUSTOM("custom_colors"),
    DEVICE_TOKEN_FEATURE_LED_EFFECT_POINTER("effect_pointer"),

    /**
     * Gesture and hotkey guide each have a single key, with no "is_" partner.
     */
    DEVICE_TOKEN_FEATURE_GESTURE("gesture"),
    DEVICE_TOKEN_FEATURE_HOTKEY_GUIDE("hotkey_guide"),

}
