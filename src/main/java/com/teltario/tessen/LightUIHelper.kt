package com.teltario.tessen

import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_MODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_MODE.*

object LightUIHelper{
    // Order matters to any code using ordinal; add new values at the end.
    enum class POSITION{
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        INVISIBLE,
        GONE
    }

    // Returns the corresponding menu item ID for the given AURA mode
    fun getLightMenusId(mode: AURA_MODE): Int {
        return when (mode) {
            // Menu index 2 is color cycle and 3 is strobing, so these do not follow declaration
            // order here.
            AURA_STATIC -> 0

            AURA_BREATHING, AURA_BREATHING_REVERSE -> 1

            AURA_STROBING -> 3

            AURA_COLOR_CYCLE -> 2

            AURA_RAINBOW, AURA_RAINBOW_REVERSE -> 4

            AURA_COMET, AURA_COMET_REVERSE -> 5

            AURA_FLASH, AURA_FLASH_REVERSE -> 6

            else -> if (mode.name.contains("RAINBOW")) {
                4
            } else {
                0
            }
        }
    }

    // Inverse of getLightMenusId only for base modes: index 4 always yields AURA_RAINBOW6 and
    // reverse variants are never returned.
    fun getAuraModeFromMenuIndex(index: Int): AURA_MODE {
        return when (index) {
            0 -> AURA_STATIC
            1 -> AURA_BREATHING
            2 -> AURA_COLOR_CYCLE
            3 -> AURA_STROBING
            4 -> AURA_RAINBOW6
            5 -> AURA_COMET
            6 -> AURA_FLASH
            else -> AURA_STATIC
        }
    }

    // Returns an array of resource IDs corresponding to the focus mechanism for the given AURA mode
    fun getFocusSeq(mode: AURA_MODE): IntArray {
        return when (mode) {
            AURA_STATIC -> getColorFocusSeq(mode) + getBrightnessFocusSeq()
            // The breathing group follows color, brightness and speed.
            AURA_BREATHING, AURA_BREATHING_REVERSE -> getColorFocusSeq(mode) +
                    getBrightnessFocusSeq() +
                    getSpeedFocusSeq() +
                    getBreathingSeq()
            AURA_STROBING -> getColorFocusSeq(mode) + getBrightnessFocusSeq() + getSpeedFocusSeq()
            // Color cycle has no color or direction controls in the focus order.
            AURA_COLOR_CYCLE -> getBrightnessFocusSeq() + getSpeedFocusSeq()
            AURA_COMET, AURA_COMET_REVERSE,
            AURA_FLASH, AURA_FLASH_REVERSE -> getColorFocusSeq(mode) +
                    getBrightnessFocusSeq() +
                    getDirectionSeq()
            else -> if (mode.name.contains("RAINBOW")) {
                getColorFocusSeq(mode) + getBrightnessFocusSeq() + getSpeedFocusSeq() + getDirectionSeq()
            } else {
                // Unknown modes get an empty sequence, so nothing receives focus.
                IntArray(0)
            }
        }
    }

    // Returns an array of resource IDs corresponding to the color focus mechanism for the given AURA mode
    private fun getColorFocusSeq(mode: AURA_MODE): IntArray {
        return when {
            // Rainbow modes expose only the left color border; checked before the color cycle
            // case.
            AURA_MODE.isRainbowMode(mode) -> intArrayOf(R.id.ivLeftColorBorder)

            mode == AURA_COLOR_CYCLE -> intArrayOf()

            else -> intArrayOf(R.id.ivLeftColorBorder, R.id.ivRightColorBorder)
        }
    }

    // Returns an array of resource IDs corresponding to the brightness focus mechanism
    private fun getBrightnessFocusSeq(): IntArray = intArrayOf(
        R.id.radio_brightness0,
        R.id.radio_brightness1,
        R.id.radio_brightness2,
        R.id.radio_brightness3,
        R.id.radio_brightness4
    )

    // Returns an array of resource IDs corresponding to the speed focus mechanism
    private fun getSpeedFocusSeq(): IntArray = intArrayOf(
        R.id.radio_speed0,
        R.id.radio_speed1,
        R.id.radio_speed2
    )

    // Returns an array of resource IDs corresponding to the direction focus mechanism
    private fun getDirectionSeq(): IntArray = intArrayOf(
        R.id.radio_direction0,
        R.id.radio_direction1
    )

    // Returns an array of resource IDs corresponding to the breathing focus mechanism
    private fun getBreathingSeq(): IntArray = intArrayOf(
        R.id.radio_breathing0,
        R.id.radio_breathing1
    )
}
