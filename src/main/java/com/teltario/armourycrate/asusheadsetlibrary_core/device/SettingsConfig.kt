/*
 * Holds the factory default values for the settings of two headset models, grouped into nested
 * singleton objects for power, features, tap gestures, LEDs, sound profiles and equalizer band
 * tables. The EqProfileSettings objects supply ten-value float arrays. Each AudioProfileSettings
 * object builds its profiles by cloning those arrays into per-profile maps, so every profile
 * starts with its own copies. Each profile wraps its changeable values in Compose mutableStateOf
 * holders, which makes these singletons shared, observable state. Nested objects are initialized
 * on first access, and touching a sound-profile object first initializes the equalizer table
 * object it clones from.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.device

import androidx.compose.runtime.mutableStateOf
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.LedEffectStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.VPLanguageStatusO701

/**
 * Holds no state of its own. Every value lives in a nested object and is reached by a qualified
 * name such as SettingsConfig.LedSettingO701.defaultLedEarbudStatus.
 */
object SettingsConfig {
         /**
          * These are plain vals rather than const, so callers read them through the object's
          * getters. The B301 and O701 power defaults carry the same three values but are declared
          * separately, so changing one model's default leaves the other untouched.
          */
         object PowerSettingB301{
            val deafaultBatteryIdleTime = 5
            val defaultbatteryLowPowerSwitch = true
            val defaultBatteryLowPowerValue = 20
        }

         /**
          * The names are the same as in PowerSettingB301, so callers pick a model only by the
          * object they qualify with. A typo in the object name still compiles against the other
          * model's value.
          */
         object PowerSettingO701{
             val deafaultBatteryIdleTime = 5
             val defaultbatteryLowPowerSwitch = true
             val defaultBatteryLowPowerValue = 20
         }

        /**
         * Has no B301 counterpart among these objects, so these two defaults can only be reached
         * under the O701 name.
         */
        object FeatureSettingO701{
            val defaultAutoVolumeControl = false
            /**
             * Stores ENGLISH.uniqueId rather than the enum constant itself. Code that compares
             * against or restores this default therefore works with the id value, not with a
             * VPLanguageStatusO701 instance.
             */
            val defaultVPLanguage = VPLanguageStatusO701.ENGLISH.uniqueId
        }

         /**
          * Unlike the power and LED objects, this one carries no model suffix. It has eight
          * defaults, one for each side and each tap count from one to four, and every one is a
          * GestureFunctionStatus constant.
          */
         object HotkeySetting{
             val defaultGestureLeftTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
             /**
              * The two sides mirror each other. Two taps give PREVIOUS on the left and NEXT on the
              * right, and four taps give VOLUME_DOWN on the left and VOLUME_UP on the right.
              */
             val defaultGestureLeftTapTwice = GestureFunctionStatus.PREVIOUS
             val defaultGestureLeftTap3Times = GestureFunctionStatus.VOICE_ASSISTANT
             val defaultGestureLeftTap4Times = GestureFunctionStatus.VOLUME_DOWN
             val defaultGestureRightTapOnce = GestureFunctionStatus.PLAY_PAUSE_MUSIC
             val defaultGestureRightTapTwice = GestureFunctionStatus.NEXT
             /**
              * The right side is NONE for three taps, while the left side's three-tap default is
              * VOICE_ASSISTANT. The two sides therefore do not mirror at this count.
              */
             val defaultGestureRightTap3Times = GestureFunctionStatus.NONE
             val defaultGestureRightTap4Times = GestureFunctionStatus.VOLUME_UP
         }

         /**
          * Holds the O701 LED defaults: on/off state, brightness, colour, effect, and a flag plus
          * two ids for the standard and custom choices. It also holds both colour palettes and
          * their sizes, and one battery flag.
          */
         object LedSettingO701{
             val defaultLedEarbudStatus = true
             val defaultLedEarbudBrightness = 50
             /**
              * The hex literal is above Int.MAX_VALUE, so Kotlin infers Long here, matching the
              * Long element type of both palettes. It equals the first entry of
              * defaultLedStandardColorList and also the first entry of defaultLedCustomColorList.
              */
             val defaultLedEarbudsColor = 0xFFFF0000
             val defaultLedEarbudEffect = LedEffectStatus.COLOR_CYCLE
             /**
              * The Boolean sits beside two separate ids, so the standard and custom choices each
              * keep their own default id, and both are 0 here.
              */
             val defaultLedIsStandardColor = true
             val defaultLedStandardColorId = 0
             val defaultLedCustomColorId = 0
             /**
              * This flag lives in the LED object rather than in a power object, so it is reached
              * as LedSettingO701.defaultBatteryHighConsumption.
              */
             val defaultBatteryHighConsumption = false

             /**
              * Holds eight Long entries, matching STANDARD_COLOR_SIZE. It is a MutableList held by
              * a singleton, so any add, remove or set through it changes this default for every
              * later reader for the rest of the process.
              */
             val defaultLedStandardColorList: MutableList<Long> =
                 mutableListOf(
                     0xFFFF0000, // Red
                     0xFFFF6400, // Orange
                     0xFFFFFF00, // Yellow
                     0xFF00FF00, // Green
                     0xFF00FFFF, // Cyan
                     0xFF0000FF, // Blue
                     0xFFFF00FF, // Pink
                     0xFF000000, // Black
                 )

             /**
              * Holds four entries, matching CUSTOM_COLOR_SIZE. The first equals
              * defaultLedEarbudsColor and the other three are the same value as one another. Like
              * the standard palette it is mutable and shared, so writes to it persist for all
              * readers.
              */
             val defaultLedCustomColorList: MutableList<Long> =
                 mutableListOf(
                     0xFFFF0000, // Red
                     0xFFFFFFFF, // White
                     0xFFFFFFFF, // White
                     0xFFFFFFFF, // White
                 )

             /**
              * Both sizes are const vals inlined at compile time and are not derived from the list
              * lengths. Adding or removing a palette entry therefore means changing the matching
              * size here by hand. Today 8 and 4 equal the lengths of the two lists.
              */
             const val STANDARD_COLOR_SIZE = 8
             const val CUSTOM_COLOR_SIZE = 4
         }

          /**
           * Builds six B301 profiles once, when this object is first accessed. Every clone() call
           * copies an array from EqProfileSettingsB301, which initializes that object first. The
           * copy holds whatever the source array contained at that moment, and later writes to the
           * source do not reach these profiles. Each map has the same nine EqualizerProfile keys,
           * and maps differ only in which DEFAULT_ table fills the DEFAULT key. Every profile
           * starts with EqualizerProfile.DEFAULT selected.
           */
          object AudioProfileSettingsB301{
            /**
             * Positional and named arguments are mixed here. Kotlin accepts a positional argument
             * after a named one only while every argument stays in declaration order, so the
             * unnamed mutableStateOf values cannot be moved without naming them. FLAT passes false
             * and then true for the two unnamed Boolean states and 0.00f for the unnamed Float
             * state. It hides tone balance and soundfield, leaving toneBalanceValue and
             * soundfieldValue at the constructor defaults.
             */
            val FLAT = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsB301.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsB301.DEFAULT_FLAT.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsB301.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsB301.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsB301.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsB301.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsB301.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsB301.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsB301.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(true),
                        positionIoDetectRapidMoveDelay = false,
                        currentIsPositionIoDetect = mutableStateOf(false),
                        mutableStateOf(0.00f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = false,
                        isSoundfieldSwitchVisible = false,
             )

            /**
             * FPS sets both unnamed Boolean states to true, uses 0.23f for the Float and fills
             * DEFAULT from DEFAULT_FPS. It shows both tone-balance controls with toneBalanceValue
             * 81 and hides soundfield. Its arguments match the O701 FPS exactly.
             */
            val FPS = AudioProfileSettings(
                        mutableStateOf(true),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsB301.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsB301.DEFAULT_FPS.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsB301.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsB301.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsB301.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsB301.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsB301.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsB301.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsB301.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(true),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.23f),
                        isToneBalanceSwitchVisible = true,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 81,
                        isSoundfieldSwitchVisible = false,
            )


            /**
             * This is the only B301 profile with isSoundfieldSwitchVisible true, and the only one
             * passing soundfieldValue, which is 50. Both unnamed Boolean states are false, the
             * Float is 0.5f, and toneBalanceValue is 37. DEFAULT_MOVIE holds 0.50f in all ten
             * bands, as DEFAULT_FLAT does.
             */
            val MOVIE = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsB301.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsB301.DEFAULT_MOVIE.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsB301.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsB301.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsB301.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsB301.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsB301.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsB301.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsB301.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.5f),
                        isToneBalanceSwitchVisible = true,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 37,
                        isSoundfieldSwitchVisible = true,
                        soundfieldValue = 50,
            )


            /**
             * The tone-balance bar is shown while its switch is hidden, with toneBalanceValue 12.
             * The first unnamed Boolean is true and the second false, and the Float is 0.24f.
             * DEFAULT is filled from DEFAULT_RACING, whose bands run from 0.78f down to 0.28f.
             */
            val RACING = AudioProfileSettings(
                        mutableStateOf(true),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsB301.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsB301.DEFAULT_RACING.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsB301.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsB301.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsB301.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsB301.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsB301.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsB301.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsB301.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.24f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 12,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Uses the same flag pattern as RACING: first Boolean true, second false, bar visible,
             * switch and soundfield hidden. It differs in toneBalanceValue 32 and a Float of 0.5f.
             * DEFAULT_RPG is all 0.50f, so its DEFAULT curve starts equal to FLAT's.
             */
            val RPG = AudioProfileSettings(
                        mutableStateOf(true),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsB301.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsB301.DEFAULT_RPG.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsB301.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsB301.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsB301.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsB301.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsB301.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsB301.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsB301.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.5f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 32,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Matches FLAT's arguments except for two things: the second unnamed Boolean is false
             * here, and DEFAULT is filled from DEFAULT_CUSTOMIZE, whose ten values equal
             * DEFAULT_FLAT's. The CUSTOMIZE key in this map, as in every other profile, is a
             * separate clone of EqProfileSettingsB301.CUSTOMIZE.
             */
            val CUSTOMIZE = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsB301.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsB301.DEFAULT_CUSTOMIZE.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsB301.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsB301.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsB301.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsB301.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsB301.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsB301.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsB301.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = false,
                        currentIsPositionIoDetect = mutableStateOf(false),
                        mutableStateOf(0.00f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = false,
                        isSoundfieldSwitchVisible = false,
            )

         }


        /**
         * Builds nine O701 profiles the same way as the B301 set, cloning from
         * EqProfileSettingsO701 instead. The set adds COMMUNICATION, GAMING and MUSIC. Pairs share
         * a source table: COMMUNICATION and FLAT take DEFAULT_FLAT, FPS and GAMING take
         * DEFAULT_FPS, and MOVIE and MUSIC take DEFAULT_MOVIE, each as its own clone. The
         * mutableStateOf holders belong to these singletons, so a write through one profile's
         * state is seen by every reader of that profile, and Compose recomposes wherever it read
         * that state.
         */
        object AudioProfileSettingsO701{
            /**
             * Differs from FLAT in two places. The second unnamed Boolean is false, and
             * isToneBalanceBarVisible is true while the switch stays hidden. No toneBalanceValue
             * is passed, so the visible bar starts from the constructor default.
             */
            val COMMUNICATION = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_FLAT.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = false,
                        currentIsPositionIoDetect = mutableStateOf(false),
                        mutableStateOf(0.00f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = true,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Passes the same arguments as the B301 FLAT, with every array cloned from
             * EqProfileSettingsO701.
             */
            val FLAT = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_FLAT.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(true),
                        positionIoDetectRapidMoveDelay = false,
                        currentIsPositionIoDetect = mutableStateOf(false),
                        mutableStateOf(0.00f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = false,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Passes the same arguments as the B301 FPS: both unnamed Booleans true, 0.23f, and
             * toneBalanceValue 81.
             */
            val FPS = AudioProfileSettings(
                        mutableStateOf(true),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_FPS.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(true),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.23f),
                        isToneBalanceSwitchVisible = true,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 81,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Takes DEFAULT_FPS like FPS but MOVIE's flags: both unnamed Booleans false, Float
             * 0.5f, both tone-balance flags true with value 37, and the soundfield switch visible.
             * Unlike MOVIE it passes no soundfieldValue, so that field takes the constructor
             * default.
             */
            val GAMING = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_FPS.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.5f),
                        isToneBalanceSwitchVisible = true,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 37,
                        isSoundfieldSwitchVisible = true,
            )

            /**
             * Passes the same arguments as the B301 MOVIE, including soundfieldValue 50 and
             * toneBalanceValue 37.
             */
            val MOVIE = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_MOVIE.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.5f),
                        isToneBalanceSwitchVisible = true,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 37,
                        isSoundfieldSwitchVisible = true,
                        soundfieldValue = 50,
            )

            /**
             * Shares MOVIE's DEFAULT_MOVIE table and every flag. It differs only in
             * toneBalanceValue, 35 instead of 37, and soundfieldValue, 24 instead of 50.
             */
            val MUSIC = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_MOVIE.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.5f),
                        isToneBalanceSwitchVisible = true,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 35,
                        isSoundfieldSwitchVisible = true,
                        soundfieldValue = 24,
            )

            /**
             * Passes the same arguments as the B301 RACING: bar visible with value 12, switch and
             * soundfield hidden, and 0.24f.
             */
            val RACING = AudioProfileSettings(
                        mutableStateOf(true),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_RACING.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.24f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 12,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Passes the same arguments as the B301 RPG: toneBalanceValue 32 and 0.5f.
             */
            val RPG = AudioProfileSettings(
                        mutableStateOf(true),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_RPG.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = true,
                        currentIsPositionIoDetect = mutableStateOf(true),
                        mutableStateOf(0.5f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = true,
                        toneBalanceValue = 32,
                        isSoundfieldSwitchVisible = false,
            )

            /**
             * Passes the same arguments as the B301 CUSTOMIZE. Its DEFAULT entry comes from
             * DEFAULT_CUSTOMIZE.
             */
            val CUSTOMIZE = AudioProfileSettings(
                        mutableStateOf(false),
                        mutableStateOf(EqualizerProfile.DEFAULT),
                        hashMapOf(
                            EqualizerProfile.CLASSIC to EqProfileSettingsO701.CLASSIC.clone(),
                            EqualizerProfile.DEFAULT to EqProfileSettingsO701.DEFAULT_CUSTOMIZE.clone(),
                            EqualizerProfile.HIP_POP to EqProfileSettingsO701.HIP_POP.clone(),
                            EqualizerProfile.JAZZ to EqProfileSettingsO701.JAZZ.clone(),
                            EqualizerProfile.METAL to EqProfileSettingsO701.METAL.clone(),
                            EqualizerProfile.ROCK to EqProfileSettingsO701.ROCK.clone(),
                            EqualizerProfile.TECHNO to EqProfileSettingsO701.TECHNO.clone(),
                            EqualizerProfile.VOCAL to EqProfileSettingsO701.VOCAL.clone(),
                            EqualizerProfile.CUSTOMIZE to EqProfileSettingsO701.CUSTOMIZE.clone(),
                        ),
                        mutableStateOf(false),
                        positionIoDetectRapidMoveDelay = false,
                        currentIsPositionIoDetect = mutableStateOf(false),
                        mutableStateOf(0.00f),
                        isToneBalanceSwitchVisible = false,

                        isToneBalanceBarVisible = false,
                        isSoundfieldSwitchVisible = false,
            )
         }



        /**
         * Holds the source arrays that AudioProfileSettingsB301 copies with clone(). Every array
         * has exactly ten entries. A val FloatArray still has writable contents, so writing into
         * one changes what a later clone() copies but not the profiles already built.
         */
        object EqProfileSettingsB301 {
            /**
             * CLASSIC has 0.75f at indexes 2 and 3, 0.58f at 8 and 9, and 0.50f elsewhere. VOCAL
             * ends at 0.41f and 0.29f, and TECHNO starts at 0.25f, the lowest first value here.
             */
            val CLASSIC = floatArrayOf(0.50f, 0.50f, 0.75f, 0.75f, 0.50f, 0.50f, 0.50f, 0.50f, 0.58f, 0.58f)
            val HIP_POP = floatArrayOf(0.45f, 0.66f, 0.70f, 0.54f, 0.45f, 0.45f, 0.50f, 0.50f, 0.66f, 0.66f)
            val JAZZ = floatArrayOf(0.50f, 0.50f, 0.50f, 0.62f, 0.62f, 0.62f, 0.50f, 0.58f, 0.66f, 0.66f)
            val METAL = floatArrayOf(0.33f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.62f, 0.50f, 0.62f, 0.54f)
            val ROCK = floatArrayOf(0.45f, 0.54f, 0.58f, 0.62f, 0.45f, 0.45f, 0.50f, 0.50f, 0.66f, 0.66f)
            val TECHNO = floatArrayOf(0.25f, 0.54f, 0.66f, 0.45f, 0.45f, 0.41f, 0.50f, 0.50f, 0.70f, 0.70f)
            val VOCAL = floatArrayOf(0.41f, 0.50f, 0.58f, 0.54f, 0.50f, 0.50f, 0.50f, 0.50f, 0.41f, 0.29f)
            /**
             * All ten values are 0.50f, the same as DEFAULT_FLAT, DEFAULT_MOVIE, DEFAULT_RPG and
             * DEFAULT_CUSTOMIZE. These remain separate arrays, so a write to one leaves the others
             * as they are.
             */
            val CUSTOMIZE = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_FLAT = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            /**
             * DEFAULT_FPS and DEFAULT_RACING are the only DEFAULT_ tables with values other than
             * 0.50f. DEFAULT_FPS runs from 0.43f at indexes 3 and 4 up to 0.68f at index 7.
             */
            val DEFAULT_FPS = floatArrayOf(0.50f, 0.55f, 0.50f, 0.43f, 0.43f, 0.53f, 0.60f, 0.68f, 0.60f, 0.54f)
            val DEFAULT_MOVIE= floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_RACING = floatArrayOf(0.50f, 0.78f, 0.63f, 0.50f, 0.57f, 0.57f, 0.50f, 0.50f, 0.38f, 0.28f)
            val DEFAULT_RPG = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_CUSTOMIZE = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
        }

        /**
         * Holds the same fourteen arrays as EqProfileSettingsB301, value for value, but as
         * separate objects. The two models' equalizer defaults can therefore change independently,
         * and an edit meant for both models must be made in both tables.
         */
        object EqProfileSettingsO701 {
            val CLASSIC = floatArrayOf(0.50f, 0.50f, 0.75f, 0.75f, 0.50f, 0.50f, 0.50f, 0.50f, 0.58f, 0.58f)
            val HIP_POP = floatArrayOf(0.45f, 0.66f, 0.70f, 0.54f, 0.45f, 0.45f, 0.50f, 0.50f, 0.66f, 0.66f)
            val JAZZ = floatArrayOf(0.50f, 0.50f, 0.50f, 0.62f, 0.62f, 0.62f, 0.50f, 0.58f, 0.66f, 0.66f)
            val METAL = floatArrayOf(0.33f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.62f, 0.50f, 0.62f, 0.54f)
            val ROCK = floatArrayOf(0.45f, 0.54f, 0.58f, 0.62f, 0.45f, 0.45f, 0.50f, 0.50f, 0.66f, 0.66f)
            val TECHNO = floatArrayOf(0.25f, 0.54f, 0.66f, 0.45f, 0.45f, 0.41f, 0.50f, 0.50f, 0.70f, 0.70f)
            val VOCAL = floatArrayOf(0.41f, 0.50f, 0.58f, 0.54f, 0.50f, 0.50f, 0.50f, 0.50f, 0.41f, 0.29f)
            val CUSTOMIZE = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_FLAT = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_FPS = floatArrayOf(0.50f, 0.55f, 0.50f, 0.43f, 0.43f, 0.53f, 0.60f, 0.68f, 0.60f, 0.54f)
            val DEFAULT_MOVIE= floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_RACING = floatArrayOf(0.50f, 0.78f, 0.63f, 0.50f, 0.57f, 0.57f, 0.50f, 0.50f, 0.38f, 0.28f)
            val DEFAULT_RPG = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
            val DEFAULT_CUSTOMIZE = floatArrayOf(0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f, 0.50f)
        }


}
