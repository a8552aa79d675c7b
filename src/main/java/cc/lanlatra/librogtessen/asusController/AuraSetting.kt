/*
 * Holds the current lighting state and key-mapping table for the device, with defaults set at
 * construction. setColor reads colors from a reply buffer, filling as many slots as
 * CommandCode.getColorSetCount gives for the current mode, and then derives the gradient flags
 * from the colors it just read. The mode checks work from the enum name or from fixed mode lists,
 * so auraMode must be set before setColor or any of these checks is used.
 */
package cc.lanlatra.librogtessen.asusController

import android.graphics.Color

import cc.lanlatra.librogtessen.asusController.helper.CommandCode

import java.nio.ByteBuffer

class AuraSetting {
    var auraMode = CommandCode.AURA_MODE.UNKNOWN
    var auraBrightness = CommandCode.AURA_BRIGHTNESS.UNKNOWN
    var auraSpeed = CommandCode.AURA_SPEED.UNKNOWN
    var auraColor = arrayOfNulls<Color>(4)
    /**
     * Entries stay null until setColor, isCheckGradientColor, resetGradientColor or
     * clearAuraSetting fills them.
     */
    var isGradientColor = arrayOfNulls<Boolean>(2)
    var isRandomColor = arrayOfNulls<Boolean>(2)

    /**
     * Starts as the identity table 0 to 20; isChangeKey treats any entry that differs from its
     * index as a changed key.
     */
    var keyMappingTable = IntArray(21)

    var rogFeature = CommandCode.ROG_SWITCH_FEATURE.UNKNOWN

    var rightFirmwareVersion = ""
    var leftFirmwareVersion = ""
    var pdFirmwareVersion = ""

    var isGetAllSetting = false

    init {
        auraMode = CommandCode.AURA_MODE.AURA_STATIC
        auraSpeed = CommandCode.AURA_SPEED.SLOW
        auraBrightness = CommandCode.AURA_BRIGHTNESS.LEVEL2
        // The default colors are red, yellow, green and cyan.
        auraColor[0] = Color.valueOf(1.0f, 0.0f, 0.0f)
        auraColor[1] = Color.valueOf(1.0f, 1.0f, 0.0f)
        auraColor[2] = Color.valueOf(0.0f, 1.0f, 0.0f)
        auraColor[3] = Color.valueOf(0.0f, 1.0f, 1.0f)
        isRandomColor[0] = false
        isRandomColor[1] = false
        isGetAllSetting = false

        var x = 0
        for (i in keyMappingTable.indices) {
            keyMappingTable[i] = x++
        }
    }

    /**
     * Throws if iColor is outside 0..3. Every write in this class stores a non-null Color, so the
     * assertion only fails if the array is replaced from outside.
     */
    fun getColor(iColor: Int): Color {
        return auraColor[iColor]!!
    }

    /**
     * Reads three bytes per color starting at index 2: slot 0 uses bytes 2..4, slot 1 uses 5..7,
     * and in four-color modes slots 2 and 3 use 8..13. Each byte is masked to 0..255 and divided
     * by 255, so byte -1 becomes 1.0f and 0x80 becomes about 0.502f. Any other color count changes
     * nothing, the gradient flags included.
     */
    fun setColor(buffer: ByteBuffer) {
        if (CommandCode.getColorSetCount(auraMode) == 4) {
            auraColor[0] = Color.valueOf(
                (buffer[2].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[3].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[4].toInt() and 0xFF).toFloat() / 255.0f
            )
            auraColor[1] = Color.valueOf(
                (buffer[5].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[6].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[7].toInt() and 0xFF).toFloat() / 255.0f
            )
            auraColor[2] = Color.valueOf(
                (buffer[8].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[9].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[10].toInt() and 0xFF).toFloat() / 255.0f
            )
            auraColor[3] = Color.valueOf(
                (buffer[11].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[12].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[13].toInt() and 0xFF).toFloat() / 255.0f
            )
            isCheckGradientColor()
        } else if (CommandCode.getColorSetCount(auraMode) == 2) {
            auraColor[0] = Color.valueOf(
                (buffer[2].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[3].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[4].toInt() and 0xFF).toFloat() / 255.0f
            )
            auraColor[1] = Color.valueOf(
                (buffer[5].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[6].toInt() and 0xFF).toFloat() / 255.0f,
                (buffer[7].toInt() and 0xFF).toFloat() / 255.0f
            )
            resetGradientColor()
        }
    }

    /**
     * A pair counts as a gradient when its two colors differ under Color.equals; modes without
     * four colors clear both flags.
     */
    fun isCheckGradientColor() {
        if (CommandCode.getColorSetCount(auraMode) == 4) {
            isGradientColor[0] = auraColor[0] != auraColor[1]
            isGradientColor[1] = auraColor[2] != auraColor[3]
        } else {
            resetGradientColor()
        }
    }

    fun resetGradientColor() {
        isGradientColor[0] = false
        isGradientColor[1] = false
    }

    /**
     * Matches by substring of the enum name, so any mode whose name contains RAINBOW counts.
     */
    val isRainbowMode: Boolean
        get() = auraMode.name.contains("RAINBOW")

    val isSupportRandom: Boolean
        get() = listOf(
            CommandCode.AURA_MODE.AURA_BREATHING,
            CommandCode.AURA_MODE.AURA_BREATHING_REVERSE,
            CommandCode.AURA_MODE.AURA_STROBING,
            CommandCode.AURA_MODE.AURA_FLASH,
            CommandCode.AURA_MODE.AURA_FLASH_REVERSE,
            CommandCode.AURA_MODE.AURA_COMET,
            CommandCode.AURA_MODE.AURA_COMET_REVERSE
        ).contains(auraMode)

    val isCometFlashMode: Boolean
        get() = listOf(
            CommandCode.AURA_MODE.AURA_FLASH,
            CommandCode.AURA_MODE.AURA_FLASH_REVERSE,
            CommandCode.AURA_MODE.AURA_COMET,
            CommandCode.AURA_MODE.AURA_COMET_REVERSE
        ).contains(auraMode)

    fun isChangeKey(index: Int): Boolean {
        return keyMappingTable[index] != index
    }

    fun isReverseMode(): Boolean {
        return auraMode.name.contains("REVERSE")
    }

    /**
     * Replaces both flag arrays with false pairs and leaves the colors, mode and key table
     * unchanged.
     */
    fun clearAuraSetting() {
        isGradientColor = arrayOf<Boolean?>(false, false)
        isRandomColor = arrayOf<Boolean?>(false, false)
    }

    /**
     * Counts the table entries equal to the key's ordinal. With the identity table this is 1 for
     * ordinals 0 to 20 and 0 for any other ordinal.
     */
    fun getKeyCount(key: CommandCode.KEY_CODE): Int {
        var count = 0
        for (i in keyMappingTable) {
            if (i == key.ordinal) {
                count++
            }
        }
        return count
    }
}
