/*
 * Models headset audio settings as enums and shared tables held in one process-wide object. Most
 * enums pair a uniqueID with a spinnerID and offer companion lookups from either number, so code
 * can go from one numbering to a constant and out to the other. Several enums number the two
 * differently, so the two must not be swapped. Labels come from stringId or string, either as a
 * resource id or as text resolved through the active AsusHeadsetService. Two mutable maps hold
 * ten-value equalizer curves keyed by EqDataProfiles, and a private map of AudioProfileSettings
 * per AudioProfiles is read and replaced only through the internal accessors at the end.
 */
package com.teltario.armourycrate.headsetlib.utils.asus

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.android.AsusReverb
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService

/**
 * Being an object, its vars are one global state shared by all callers for the life of the
 * process.
 */
object AsusAudio {

    /**
     * uniqueID and spinnerID are equal for every constant here, so both lookups give the same
     * result for the same number; for example, 3 maps to RACING either way.
     */
    enum class AudioProfiles(val uniqueID: Int, val spinnerID: Int) {
        FLAT(0, 0),
        FPS(1, 1),
        MOVIE(2, 2),
        RACING(3, 3),
        RPG(4, 4),
        CUSTOMIZE(5, 5);

        /**
         * Maps each constant to a string resource id. The when has no else branch, so adding a
         * constant without a matching branch fails to compile.
         */
        val stringId: Int get() = when (this) {
            FLAT -> R.string.gtb_audio_profile_flat
            FPS -> R.string.gtb_audio_profile_fps
            MOVIE -> R.string.gtb_audio_profile_movie
            RACING -> R.string.gtb_audio_profile_racing
            RPG -> R.string.gtb_audio_profile_rpg
            CUSTOMIZE -> R.string.gtb_audio_profile_customize
        }

        companion object {
            /** Returns FLAT if not found */
            fun fromUniqueID(id: Int): AudioProfiles? {
                // An id with no match, such as 9, fails the first find and falls to the constant
                // whose uniqueID is 0, which is FLAT. Since FLAT is declared with 0, the result is
                // not null in practice despite the nullable type.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 0 }
            }

            /** Returns null if not found */
            fun fromSpinnerID(id: Int): AudioProfiles? {
                // Unlike fromUniqueID there is no fallback, so callers must handle null for any id
                // outside 0..5.
                return values().find { it.spinnerID == id }
            }
        }
    }

    /**
     * Plain constants without numeric IDs, labels or lookups, so any mapping to or from numbers
     * has to be done where they are used.
     */
    enum class AncMode {
        HEAVY,
        LIGHT,
        AMBIENT,
        OFF,
        UNKNOWN
    }

    /**
     * The two numberings differ. uniqueID uses 2, 3, 5, 10, 15 and 0, while spinnerID runs 0..5 in
     * declaration order. So NEVER is uniqueID 0 but spinnerID 5, and TWO is uniqueID 2 but
     * spinnerID 0.
     */
    enum class ValidIdleModeProfiles(val uniqueID: Int, val spinnerID: Int) {
        TWO(2, 0),
        THREE(3, 1),
        FIVE(5, 2),
        TEN(10, 3),
        FIFTEEN(15, 4),
        NEVER(0, 5);

        val stringId: Int get() = when (this) {
            TWO -> R.string.gtb_idle_mode_2
            THREE -> R.string.gtb_idle_mode_3
            FIVE -> R.string.gtb_idle_mode_5
            TEN -> R.string.gtb_idle_mode_10
            FIFTEEN -> R.string.gtb_idle_mode_15
            NEVER -> R.string.gtb_idle_mode_never
        }

        companion object {
            /** Returns Never if not found */
            fun fromUniqueID(id: Int): ValidIdleModeProfiles {
                // Falls back to the constant with uniqueID 0, which is NEVER; for example, 7
                // matches nothing and yields NEVER. The !! holds because NEVER is declared with
                // uniqueID 0.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 0 }!!
            }

            /** Returns null if not found */
            fun fromSpinnerID(id: Int): ValidIdleModeProfiles? {
                // Only 0..5 match; for example, 5 gives NEVER and 6 gives null.
                return values().find { it.spinnerID == id }
            }
        }
    }

    /**
     * uniqueID and spinnerID agree for 0..7, but CUSTOMIZE is uniqueID 10 and spinnerID 8, so
     * uniqueIDs 8 and 9 name no constant.
     */
    enum class ValidEqualizerProfiles(val uniqueID: Int, val spinnerID: Int) {
        CLASSIC(0, 0),
        DEFAULT(1, 1),
        HIP_POP(2, 2),
        JAZZ(3, 3),
        METAL(4, 4),
        TECHNO(5, 5),
        ROCK(6, 6),
        VOCAL(7, 7),
        CUSTOMIZE(10, 8);

        val stringId: Int get() = when (this) {
            CLASSIC -> R.string.gtb_eq_profile_classic
            DEFAULT -> R.string.gtb_eq_profile_default
            HIP_POP -> R.string.gtb_eq_profile_hip_pop
            JAZZ -> R.string.gtb_eq_profile_jazz
            METAL -> R.string.gtb_eq_profile_metal
            TECHNO -> R.string.gtb_eq_profile_techno
            ROCK -> R.string.gtb_eq_profile_rock
            VOCAL -> R.string.gtb_eq_profile_vocal
            // CUSTOMIZE reuses the audio profile's customize text rather than an
            // equalizer-specific resource.
            CUSTOMIZE -> R.string.gtb_audio_profile_customize
        }

        companion object {
            /** Returns default if not found */
            fun fromUniqueID(id: Int): ValidEqualizerProfiles? {
                // Unmatched ids fall back to uniqueID 1, which is DEFAULT, not to the zero entry
                // CLASSIC. For example, 8 gives DEFAULT while 10 gives CUSTOMIZE.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 1 }
            }

            /** Returns null if not found */
            fun fromSpinnerID(id: Int): ValidEqualizerProfiles? {
                // Spinner positions run 0..8, so 8 yields CUSTOMIZE and any number above 8 yields
                // null.
                return values().find { it.spinnerID == id }
            }
        }
    }

    /**
     * Both numberings run 0..3 in declaration order, so the two lookups agree for every number.
     */
    enum class ValidR55ESAncLevel(val uniqueID: Int, val spinnerID: Int) {
        AUTO(0, 0),
        LOW(1, 1),
        MEDIUM(2, 2),
        HIGH(3, 3);

        /**
         * Unlike the Int stringId of other enums, this resolves the text on each read through the
         * active service. The !! throws NullPointerException when no service is active, so read it
         * only while the service runs.
         */
        val stringId: String get() = when (this) {
            AUTO -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_auto)
            LOW -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_low)
            MEDIUM -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_mid)
            HIGH -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_high)
        }

        companion object {
            /** Returns auto if not found */
            fun fromUniqueID(id: Int): ValidR55ESAncLevel {
                // Any unmatched id, such as 4, resolves to AUTO through the uniqueID 0 fallback.
                // The !! cannot fail because AUTO carries 0.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 0 }!!
            }

            /** Returns auto if not found */
            fun fromSpinnerID(id: Int): ValidR55ESAncLevel {
                // Uses the same default via spinnerID 0, so both lookups always return a constant
                // and never null.
                return values().find { it.spinnerID == id } ?: values().find { it.spinnerID == 0 }!!
            }
        }
    }

    /**
     * The R75H2's AI noise cancelling levels; spinnerID is also the level sent to the headset.
     * Like ValidR55ESAncLevel, stringId is the resolved text (needs a running AsusHeadsetService).
     */
    enum class ValidNoiseCancellingModeProfiles(val uniqueID: Int, val spinnerID: Int) {
        LOW(0, 0),
        MEDIUM(1, 1),
        HIGH(2, 2);

        /**
         * LOW, MEDIUM and HIGH reuse the same low, mid and high texts as ValidR55ESAncLevel, so
         * the two enums show identical labels for those levels.
         */
        val stringId: String get() = when (this) {
            LOW -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_low)
            MEDIUM -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_mid)
            HIGH -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_anc_high)
        }

        companion object {
            /** Returns low if not found */
            fun fromUniqueID(id: Int): ValidNoiseCancellingModeProfiles {
                // Falls back to LOW by direct reference rather than by a second search; for
                // example, 5 yields LOW, whose uniqueID is 0.
                return values().find { it.uniqueID == id } ?: LOW
            }

            /** Returns null if not found */
            fun fromSpinnerID(id: Int): ValidNoiseCancellingModeProfiles? {
                // Only 0..2 match, and any other number yields null.
                return values().find { it.spinnerID == id }
            }
        }
    }

    /**
     * The order differs in the middle. COLOR_CYCLE is uniqueID 4 at spinner 2, and STROBING is
     * uniqueID 3 at spinner 3, so spinner 2 converts to uniqueID 4, not 3.
     */
    enum class ValidR55ESLighting(val uniqueID: Int, val spinnerID: Int) {
        STATIC(1, 0),
        BREATHING(2, 1),
        COLOR_CYCLE(4, 2),
        STROBING(3, 3);

        val stringId: Int get() = when (this) {
            STATIC -> R.string.color_static
            BREATHING -> R.string.color_breathing
            COLOR_CYCLE -> R.string.color_color_cycle
            STROBING -> R.string.color_strobing
        }

        companion object {
            fun fromUniqueID(id: Int): ValidR55ESLighting {
                // Any unmatched id, including 0, gives STATIC (uniqueID 1), since no constant uses
                // uniqueID 0.
                return values().find { it.uniqueID == id } ?: STATIC
            }

            /** Returns Static if not found */
            fun fromSpinnerID(id: Int): ValidR55ESLighting {
                // Falls back through spinnerID 0, which is STATIC, so both lookups share the same
                // default; for example, spinner 7 gives STATIC.
                return values().find { it.spinnerID == id } ?: values().find { it.spinnerID == 0 }!!
            }
        }
    }

    /**
     * ENGLISH and CHINESE keep the same uniqueIDs 1 and 2 as in ValidVoicePromptLanguageProfiles.
     * Their spinnerIDs move up by one because TONE takes position 0 in both numberings.
     */
    enum class ValidR55ESVPLanguage(val uniqueID: Int, val spinnerID: Int) {
        TONE(0, 0),
        ENGLISH(1, 1),
        CHINESE(2, 2);

        /**
         * Resolved text, with the same precondition as ValidR55ESAncLevel.stringId: the !! throws
         * NullPointerException when no service is active.
         */
        val string: String get() = when (this) {
            TONE -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_vpl_tone)
            ENGLISH -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_vpl_english)
            CHINESE -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_vpl_chinese)
        }

        companion object {
            /** Returns TONE if not found */
            fun fromUniqueID(id: Int): ValidR55ESVPLanguage {
                // An unmatched id, such as 3, yields TONE through the uniqueID 0 fallback.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 0 }!!
            }

            /** Returns TONE if not found */
            fun fromSpinnerID(id: Int): ValidR55ESVPLanguage {
                // Uses the same TONE default from the spinner side, so neither lookup returns
                // null.
                return values().find { it.spinnerID == id } ?: values().find { it.spinnerID == 0 }!!
            }
        }
    }

    /**
     * ON and OFF swap between the numberings. ON is uniqueID 1 but spinner 0, and OFF is uniqueID
     * 0 but spinner 1, while AMBIENT is 2 in both. Converting spinner 0 therefore gives uniqueID
     * 1.
     */
    enum class ValidR55ESAncMode(val uniqueID: Int, val spinnerID: Int) {
        ON(1, 0),
        OFF(0, 1),
        AMBIENT(2, 2);

        /**
         * ON and OFF use the generic on and off resources, while AMBIENT uses an ANC-specific one.
         */
        val stringId: Int get() = when (this) {
            ON -> R.string.on
            AMBIENT -> R.string.gtb_anc_ambient
            OFF -> R.string.off
        }

        companion object {
            /** Returns Off if not found */
            fun fromUniqueID(id: Int): ValidR55ESAncMode {
                // The fallback searches uniqueID 0, which is OFF; for example, 5 yields OFF.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 0 }!!
            }

            /** Returns Off if not found */
            fun fromSpinnerID(id: Int): ValidR55ESAncMode {
                // The fallback searches spinnerID 1, not 0, because OFF sits at spinner 1;
                // searching 0 would default to ON instead. For example, spinner 9 yields OFF.
                return values().find { it.spinnerID == id } ?: values().find { it.spinnerID == 1 }!!
            }
        }
    }

    /**
     * Keys for equalizerProfileMap and r55ESEqualizerProfileMap, each of which has an entry for
     * all fourteen constants. The first eight match ValidEqualizerProfiles by name, without
     * DEFAULT, and the *_DEFAULT ones match AudioProfiles by name. There are no numeric IDs, so
     * translating from those enums must go by name or an explicit mapping.
     */
    enum class EqDataProfiles {
        CLASSIC,
        HIP_POP,
        JAZZ,
        METAL,
        TECHNO,
        ROCK,
        VOCAL,
        CUSTOMIZE,
        FLAT_DEFAULT,
        FPS_DEFAULT,
        MOVIE_DEFAULT,
        RACING_DEFAULT,
        RPG_DEFAULT,
        CUSTOMIZE_DEFAULT,
    }

    /**
     * Unlike ValidR55ESVPLanguage there is no TONE, so ENGLISH sits at spinner 0 while keeping
     * uniqueID 1.
     */
    enum class ValidVoicePromptLanguageProfiles(val uniqueID: Int, val spinnerID: Int) {
        ENGLISH(1, 0),
        CHINESE(2, 1);

        val string: String get() = when (this) {
            ENGLISH -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_vpl_english)
            CHINESE -> AsusHeadsetService.getActiveService()!!.getString(R.string.gtb_vpl_chinese)
        }

        companion object {
            /** Returns English if not found */
            fun fromUniqueID(id: Int): ValidVoicePromptLanguageProfiles {
                // Falls back to uniqueID 1, which is ENGLISH, because no constant has 0; for
                // example, 0 yields ENGLISH.
                return values().find { it.uniqueID == id } ?: values().find { it.uniqueID == 1 }!!
            }

            /** Returns null if not found */
            fun fromSpinnerID(id: Int): ValidVoicePromptLanguageProfiles? {
                // Only spinners 0 and 1 match, and anything else yields null.
                return values().find { it.spinnerID == id }
            }
        }
    }

    /**
     * Input gain of each channel (SL, SR, FL, FR, FC, RL, RR, SUB, in the channel volume view's
     * order), 0 by default.
     */
    var channelDirectionMap: IntArray = IntArray(8)

    /**
     * Each value is a ten-element curve, and every value shown lies between 0 and 1. CUSTOMIZE,
     * FLAT_DEFAULT, MOVIE_DEFAULT, RPG_DEFAULT and CUSTOMIZE_DEFAULT hold 0.5 in every slot. The
     * FloatArrays are mutable, so writing into an array taken from the map changes the stored
     * curve. This map must stay declared above audioProfileMap, whose initializer reads it,
     * because object properties initialize in declaration order.
     */
    var equalizerProfileMap: MutableMap<EqDataProfiles, FloatArray> = hashMapOf(
        Pair(
            EqDataProfiles.CLASSIC,
            floatArrayOf(
                0.5f,
                0.5f,
                0.75f,
                0.75f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.58f,
                0.58f
            )
        ),
        Pair(
            EqDataProfiles.HIP_POP,
            floatArrayOf(
                0.45f,
                0.66f,
                0.7f,
                0.54f,
                0.45f,
                0.45f,
                0.5f,
                0.5f,
                0.66f,
                0.66f
            )
        ),
        Pair(
            EqDataProfiles.JAZZ,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.62f,
                0.62f,
                0.62f,
                0.5f,
                0.58f,
                0.66f,
                0.66f
            )
        ),
        Pair(
            EqDataProfiles.METAL,
            floatArrayOf(
                0.33f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.62f,
                0.5f,
                0.62f,
                0.54f
            )
        ),
        Pair(
            EqDataProfiles.ROCK,
            floatArrayOf(
                0.45f,
                0.54f,
                0.58f,
                0.62f,
                0.45f,
                0.45f,
                0.5f,
                0.5f,
                0.66f,
                0.66f
            )
        ),
        Pair(
            EqDataProfiles.TECHNO,
            floatArrayOf(
                0.25f,
                0.54f,
                0.66f,
                0.45f,
                0.45f,
                0.41f,
                0.5f,
                0.5f,
                0.7f,
                0.7f
            )
        ),
        Pair(
            EqDataProfiles.VOCAL,
            floatArrayOf(
                0.41f,
                0.5f,
                0.58f,
                0.54f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.41f,
                0.29f
            )
        ),
        Pair(
            EqDataProfiles.CUSTOMIZE,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.FLAT_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.FPS_DEFAULT,
            floatArrayOf(
                0.5f,
                0.55f,
                0.5f,
                0.43f,
                0.43f,
                0.53f,
                0.6f,
                0.68f,
                0.6f,
                0.54f
            )
        ),
        Pair(
            EqDataProfiles.MOVIE_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.RACING_DEFAULT,
            floatArrayOf(
                0.5f,
                0.78f,
                0.63f,
                0.5f,
                0.57f,
                0.57f,
                0.5f,
                0.5f,
                0.38f,
                0.28f
            )
        ),
        Pair(
            EqDataProfiles.RPG_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.CUSTOMIZE_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
    )


    /**
     * Has the same fourteen keys and ten values per curve as equalizerProfileMap, but the non-flat
     * curves lie further from 0.5. CLASSIC peaks at 0.92 here against 0.75 there, and TECHNO
     * starts at 0.08 against 0.25. Nothing in this object links the two maps, so choosing between
     * them is up to callers.
     */
    var r55ESEqualizerProfileMap: MutableMap<EqDataProfiles, FloatArray> = hashMapOf(
        Pair(
            EqDataProfiles.CLASSIC,
            floatArrayOf(
                0.5f,
                0.5f,
                0.92f,
                0.92f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.63f,
                0.63f
            )
        ),
        Pair(
            EqDataProfiles.HIP_POP,
            floatArrayOf(
                0.42f,
                0.77f,
                0.83f,
                0.57f,
                0.42f,
                0.42f,
                0.5f,
                0.5f,
                0.77f,
                0.77f
            )
        ),
        Pair(
            EqDataProfiles.JAZZ,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.7f,
                0.7f,
                0.7f,
                0.5f,
                0.63f,
                0.77f,
                0.77f
            )
        ),
        Pair(
            EqDataProfiles.METAL,
            floatArrayOf(
                0.22f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.7f,
                0.5f,
                0.7f,
                0.57f
            )
        ),
        Pair(
            EqDataProfiles.ROCK,
            floatArrayOf(
                0.42f,
                0.57f,
                0.63f,
                0.7f,
                0.42f,
                0.42f,
                0.5f,
                0.5f,
                0.77f,
                0.77f
            )
        ),
        Pair(
            EqDataProfiles.TECHNO,
            floatArrayOf(
                0.08f,
                0.57f,
                0.77f,
                0.42f,
                0.42f,
                0.35f,
                0.5f,
                0.5f,
                0.83f,
                0.83f
            )
        ),
        Pair(
            EqDataProfiles.VOCAL,
            floatArrayOf(
                0.35f,
                0.5f,
                0.63f,
                0.57f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.35f,
                0.15f
            )
        ),
        Pair(
            EqDataProfiles.CUSTOMIZE,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.FLAT_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.FPS_DEFAULT,
            floatArrayOf(
                0.5f,
                0.58f,
                0.5f,
                0.38f,
                0.38f,
                0.55f,
                0.67f,
                0.8f,
                0.67f,
                0.57f
            )
        ),
        Pair(
            EqDataProfiles.MOVIE_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.RACING_DEFAULT,
            floatArrayOf(
                0.5f,
                0.96f,
                0.72f,
                0.5f,
                0.62f,
                0.62f,
                0.5f,
                0.5f,
                0.3f,
                0.13f
            )
        ),
        Pair(
            EqDataProfiles.RPG_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
        Pair(
            EqDataProfiles.CUSTOMIZE_DEFAULT,
            floatArrayOf(
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f,
                0.5f
            )
        ),
    )

    /**
     * Holds one AudioProfileSettings per AudioProfiles, six entries, each built from 17 positional
     * arguments whose order must match the constructor. Every profile starts with
     * ValidEqualizerProfiles.DEFAULT and AsusReverb.ReverbProfiles.NONE, and each receives the
     * equalizerProfileMap instance current at initialization, so reassigning equalizerProfileMap
     * later does not change what they were given. CUSTOMIZE has every flag false and every number
     * zero. The other five profiles set their last two flags true, with numbers such as 28 and 81
     * for FLAT.
     */
    private var audioProfileMap: MutableMap<AudioProfiles, AudioProfileSettings> = hashMapOf(
        Pair(
            AudioProfiles.FLAT,
            AudioProfileSettings(
                false,
                ValidEqualizerProfiles.DEFAULT,
                equalizerProfileMap,
                false,
                false,
                false,
                0f,
                false,
                AsusReverb.ReverbProfiles.NONE,
                false,
                0,
                false,
                0,
                true,
                28,
                true,
                81,
            )
        ),
        Pair(
            AudioProfiles.FPS,
            AudioProfileSettings(
                true,
                ValidEqualizerProfiles.DEFAULT,
                equalizerProfileMap,
                false,
                true,
                true,
                0.23f,
                true,
                AsusReverb.ReverbProfiles.NONE,
                true,
                81,
                false,
                0,
                true,
                30,
                true,
                84,
            )
        ),
        Pair(
            AudioProfiles.MOVIE,
            AudioProfileSettings(
                false,
                ValidEqualizerProfiles.DEFAULT,
                equalizerProfileMap,
                false,
                true,
                true,
                0.5f,
                true,
                AsusReverb.ReverbProfiles.NONE,
                true,
                37,
                true,
                50,
                true,
                30,
                true,
                80,
            )
        ),
        Pair(
            AudioProfiles.RACING,
            AudioProfileSettings(
                true,
                ValidEqualizerProfiles.DEFAULT,
                equalizerProfileMap,
                false,
                true,
                true,
                0.24f,
                false,
                AsusReverb.ReverbProfiles.NONE,
                true,
                12,
                false,
                0,
                true,
                31,
                true,
                82,
            )
        ),
        Pair(
            AudioProfiles.RPG,
            AudioProfileSettings(
                true,
                ValidEqualizerProfiles.DEFAULT,
                equalizerProfileMap,
                false,
                true,
                true,
                0.5f,
                false,
                AsusReverb.ReverbProfiles.NONE,
                true,
                32,
                false,
                0,
                true,
                30,
                true,
                83,
            )
        ),
        Pair(
            AudioProfiles.CUSTOMIZE,
            AudioProfileSettings(
                false,
                ValidEqualizerProfiles.DEFAULT,
                equalizerProfileMap,
                false,
                false,
                false,
                0f,
                false,
                AsusReverb.ReverbProfiles.NONE,
                false,
                0,
                false,
                0,
                false,
                0,
                false,
                0,
            )
        ),
    )

    /**
     * Returns the live map reference, not a snapshot, so callers in the module that mutate it
     * change this object's state directly. It always reflects the latest map installed by
     * setAudioProfileMap.
     */
    internal fun getAudioProfileMap() = audioProfileMap

    /**
     * Replaces the whole map rather than individual entries. References obtained earlier from
     * getAudioProfileMap still point to the old map, and any profile left out of the new map
     * yields null on lookup.
     */
    internal fun setAudioProfileMap(map: MutableMap<AudioProfiles, AudioProfileSettings>) {
        audioProfileMap = map
    }
}
