/*
 * Defines the raw codes for keys, lighting settings, commands, reports and flashing, and converts
 * them in both directions to enum constants. Most enums carry a raw value plus a companion
 * byteToEnum that looks it up in a map built once from values(). An unknown value returns a
 * catch-all constant instead of throwing. The AURA_MODE companion also turns a mode and a
 * direction index into a concrete mode. The top-level functions build a zeroed 14-byte command
 * buffer and report what colors each mode supports.
 */
package cc.lanlatra.librogtessen.asusController.helper

object CommandCode {
    const val TAG = "CommandHelper"

    /**
     * keyCode is an Int, not a Byte, so KEY_NONE can hold 0xffff, which no single byte can; every
     * other code fits in one byte.
     */
    public enum class KEY_CODE(val keyCode: Int) {
        KEY_NONE(0xffff),
        KEY_UP(0x13),
        KEY_RIGHT(0x16),
        KEY_DOWN(0x14),
        KEY_LEFT(0x15),
        KEY_A(0x60),
        KEY_B(0x61),
        KEY_X(0x63),
        KEY_Y(0x64),
        KEY_L1(0x66),
        KEY_R1(0x67),
        KEY_THB_L(0x6a),
        KEY_THB_R(0x6b),
        KEY_ROG(0x00),
        KEY_MENU(0x6c),
        KEY_HOME(0x03),
        KEY_VIEW(0x6d),
        KEY_M1(0xc4),
        KEY_M2(0xc5),
        KEY_L2(0x68),
        KEY_R2(0x69);

        companion object {
            /**
             * associateBy keeps the last constant for a repeated key; every keyCode here is
             * distinct, so each code maps back to its own constant.
             */
            private val map = KEY_CODE.values().associateBy(KEY_CODE::keyCode)
            /**
             * Any code not in the table, including a negative Int, yields KEY_NONE rather than
             * null, so a caller can't tell an unknown code from KEY_NONE's own 0xffff.
             */
            fun byteToEnum(v: Int) = KEY_CODE.map[v] ?: KEY_CODE.KEY_NONE
        }
    }

    /**
     * mode is a signed Byte; UNKNOWN's -1 is itself a key in the lookup map, so byteToEnum(-1) and
     * any unlisted byte both give UNKNOWN.
     */
    public enum class AURA_MODE(val mode: Byte) {
        CLOSE_LED(0x0),

        AURA_STATIC(0x1),

        AURA_BREATHING(0x2),

        AURA_BREATHING_REVERSE(0x03),

        AURA_STROBING(0x04),

        AURA_COLOR_CYCLE(0x05),

        AURA_RAINBOW(0x06),

        AURA_RAINBOW_REVERSE(0x07),

        AURA_RAINBOW1(0x08),

        AURA_RAINBOW1_REVERSE(0x09),

        AURA_RAINBOW2(0x0A),

        AURA_RAINBOW2_REVERSE(0x0B),

        AURA_RAINBOW3(0x0C),

        AURA_RAINBOW3_REVERSE(0x0D),

        AURA_RAINBOW4(0x0E),

        AURA_RAINBOW4_REVERSE(0x0F),

        AURA_RAINBOW5(0x10),

        AURA_RAINBOW5_REVERSE(0x11),

        AURA_RAINBOW6(0x12),

        AURA_RAINBOW6_REVERSE(0x13),

        AURA_COMET(0x14),

        AURA_COMET_REVERSE(0x15),

        AURA_FLASH(0x16),

        AURA_FLASH_REVERSE(0x17),

        UNKNOWN(-1);

        companion object {
            private val map = AURA_MODE.values().associateBy(AURA_MODE::mode)
            fun byteToEnum(v: Byte) = AURA_MODE.map[v] ?: AURA_MODE.UNKNOWN

            /**
             * Picks one member of a forward/reverse pair from a direction index. For the rainbow,
             * comet and flash families, index 0 gives the _REVERSE constant and any other index
             * the forward one; for breathing, index 1 gives _REVERSE. Either member of a pair may
             * be passed in, e.g. switchMode(AURA_COMET, 0) is AURA_COMET_REVERSE. CLOSE_LED,
             * AURA_STATIC, AURA_STROBING, AURA_COLOR_CYCLE and UNKNOWN give UNKNOWN.
             */
            fun switchMode(mode: AURA_MODE, index: Int): AURA_MODE {
                return when (mode) {
                    AURA_RAINBOW, AURA_RAINBOW_REVERSE ->
                        if (index == 0) AURA_RAINBOW_REVERSE else AURA_RAINBOW
                    AURA_COMET, AURA_COMET_REVERSE ->
                        if (index == 0) AURA_COMET_REVERSE else AURA_COMET
                    AURA_FLASH, AURA_FLASH_REVERSE ->
                        if (index == 0) AURA_FLASH_REVERSE else AURA_FLASH
                    AURA_BREATHING, AURA_BREATHING_REVERSE ->
                        if (index == 1) AURA_BREATHING_REVERSE else AURA_BREATHING

                    AURA_RAINBOW1, AURA_RAINBOW1_REVERSE ->
                        if (index == 0) AURA_RAINBOW1_REVERSE else AURA_RAINBOW1
                    AURA_RAINBOW2, AURA_RAINBOW2_REVERSE ->
                        if (index == 0) AURA_RAINBOW2_REVERSE else AURA_RAINBOW2
                    AURA_RAINBOW3, AURA_RAINBOW3_REVERSE ->
                        if (index == 0) AURA_RAINBOW3_REVERSE else AURA_RAINBOW3
                    AURA_RAINBOW4, AURA_RAINBOW4_REVERSE ->
                        if (index == 0) AURA_RAINBOW4_REVERSE else AURA_RAINBOW4
                    AURA_RAINBOW5, AURA_RAINBOW5_REVERSE ->
                        if (index == 0) AURA_RAINBOW5_REVERSE else AURA_RAINBOW5
                    AURA_RAINBOW6, AURA_RAINBOW6_REVERSE ->
                        if (index == 0) AURA_RAINBOW6_REVERSE else AURA_RAINBOW6
                    else -> UNKNOWN
                }
            }

            /**
             * Matches on the constant's name, so AURA_RAINBOW, AURA_RAINBOW_REVERSE and every
             * numbered variant count; renaming a constant changes the answer.
             */
            fun isRainbowMode(mode: AURA_MODE): Boolean {
                return mode.name.contains("RAINBOW")
            }

            fun rainbowModeIndex(mode: AURA_MODE): Int {
                if (!isRainbowMode(mode)) {
                    return -1
                }
                // Relies on declaration order: from AURA_RAINBOW1 on, each numbered variant is
                // followed by its _REVERSE, so both members of a pair share one index. For
                // example, AURA_RAINBOW3_REVERSE has ordinal 13, and (13 - 8) / 2 = 2.
                // AURA_RAINBOW1 through AURA_RAINBOW6 give 0 to 5, and inserting a constant above
                // or between them shifts these results.
                return (mode.ordinal - AURA_RAINBOW1.ordinal) / 2
            }
        }
    }

    /**
     * The five levels step by 0x19 from 0x00 to 0x64; NO_SUPPORT and UNKNOWN use negative bytes
     * that no level takes.
     */
    public enum class AURA_BRIGHTNESS(val brightness: Byte) {
        LEVEL1(0x00),

        LEVEL2(0x19),

        LEVEL3(0x32),

        LEVEL4(0x4b),

        LEVEL5(0x64),

        NO_SUPPORT(-8),

        UNKNOWN(-1);

        companion object {
            private val map = AURA_BRIGHTNESS.values().associateBy(AURA_BRIGHTNESS::brightness)
            fun byteToEnum(v: Byte) = AURA_BRIGHTNESS.map[v] ?: AURA_BRIGHTNESS.UNKNOWN
        }
    }

    /**
     * Because Byte is signed, MIDDLE's -1 and FAST's -2 are the bytes 0xff and 0xfe, so a received
     * byte must stay a signed Byte for the lookup to match.
     */
    public enum class AURA_SPEED(val speed: Byte) {
        SLOW(0x00),

        MIDDLE(-1),

        FAST(-2),

        UNKNOWN(-11);

        companion object {
            private val map = AURA_SPEED.values().associateBy(AURA_SPEED::speed)
            fun byteToEnum(v: Byte) = AURA_SPEED.map[v] ?: AURA_SPEED.UNKNOWN
        }
    }

    /**
     * Has no reverse lookup; only the constant-to-byte direction exists, as with EXTENDED_FEATURE.
     */
    public enum class FACTOR_MODE(val mode: Byte) {
        RESET_ALL(0),
        BUTTON_REMAPPING_RESET(1),
        AURA_RGB_RESET(2)
    }

    public enum class REPORT(val id: Byte) {
        /**
         * Values above 0x7f go through toByte(), so 0x80 is stored as -128 and matches a raw
         * received byte.
         */
        AURA(0x80.toByte()),
        FW_SET(0xe8.toByte()),
        FW_RESPONSE(0xe9.toByte()),
        UNKNOWN((-1).toByte());
        companion object {
            private val map = values().associateBy(REPORT::id)
            fun byteToEnum(v: Byte) = map[v] ?: UNKNOWN
        }
    }

    /**
     * Some codes share a byte with REPORT (0x80, 0xe8, 0xe9), but the two enums keep separate
     * maps, so the same byte decodes independently in each.
     */
    public enum class Command(val cmd: Byte) {
        AURA_MODE(0x80.toByte()),
        AURA_SPEED(0x81.toByte()),
        ROG_SWITCH(0x82.toByte()),
        AURA_BRIGHTNESS(0x84.toByte()),
        FACTORY_MODE(0x85.toByte()),
        AURA_RANDOM(0x87.toByte()),
        AURA_APPLY(0xe0.toByte()),
        AURA_COLOR_ASSIGN(0xc0.toByte()),
        AURA_COLOR_READ(0xc1.toByte()),
        BTN_REMAPPING(0x83.toByte()),
        EXTENDED_FUNCTION(0x89.toByte()),
        FW_SET(0xe8.toByte()),
        FW_RESPONSE(0xe9.toByte()),
        FRAME_SYNC(0xf0.toByte()),
        // Invalid
        UNKNOWN((-1).toByte());

        companion object {
            private val map = values().associateBy(Command::cmd)
            fun byteToEnum(v: Byte) = map[v] ?: UNKNOWN
        }
    }

    /**
     * The values combine as bit flags: SINGLE_GRADIENT is 0x1 or 0x2, SINGLE_RANDOM is 0x1 or 0x4,
     * and ALL_SUPPORT sets all three. A caller can therefore test one type with a bitwise and.
     */
    public enum class AURA_COLOR_TYPE(val type: Byte) {
        SINGLE(0x1),

        GRADIENT(0x2),

        RANDOM(0x4),

        SINGLE_GRADIENT(0x3),

        SINGLE_RANDOM(0x5),

        ALL_SUPPORT(0x7),

        NO_SUPPORT(0x0);
        companion object {
            private val map = values().associateBy(AURA_COLOR_TYPE::type)
            /**
             * An unlisted byte such as 0x6 falls back to NO_SUPPORT, the same result as a genuine
             * 0x0.
             */
            fun byteToEnum(v: Byte) = map[v] ?: NO_SUPPORT
        }
    }

    public enum class ROG_SWITCH_FEATURE(val code: Byte) {
        SCREEN_SHOT_AND_RECORDING(0x1),
        BACK_TO_APP(0x2),
        BTN_REMAPPING_ACTIVATOR(0x3),
        CHANGE_COLOR_EFFECT(0x4),
        ROG_CHANGE_COLOR_EFFECT(0x5),

        UNKNOWN(-1);

        companion object {
            private val map = ROG_SWITCH_FEATURE.values().associateBy(ROG_SWITCH_FEATURE::code)
            fun byteToEnum(v: Byte) = map[v] ?: UNKNOWN
        }
    }

    public enum class EXTENDED_FEATURE(val mode: Byte) {
        SLEEP_MODE(0x31),
        SUSPEND_STATUS(0x33)
    }

    /**
     * Any byte outside the listed codes decodes to UNKNOWN_ERROR, which also owns 0xff.
     */
    public enum class FLASH_RESPONSE(val code: Byte) {
        SUCCESS(0x00),
        INVALID_COMMAND(0x41),
        PARAMETER_ERROR(0x42),
        ADDRESS_ERROR(0x43),
        SIZE_ERROR(0x44),
        TIMEOUT_ERROR(0x51),
        NOT_RECEIVED(0x52),
        CHECK_ERROR(0x53),
        USB_NULL(0x54),

        UNKNOWN_ERROR(0xff.toByte());


        companion object {
            private val map = FLASH_RESPONSE.values().associateBy(FLASH_RESPONSE::code)
            fun byteToEnum(v: Byte) = FLASH_RESPONSE.map[v] ?: UNKNOWN_ERROR
        }
    }

    /**
     * Its own byteToEnum decodes an MCU byte; FLASH_COMMAND's two-argument byteToEnum uses cmd as
     * an offset instead.
     */
    public enum class FLASH_MCU(val cmd: Byte) {
        RIGHT_MCU(0x00),
        LEFT_MCU(0x10),
        PD_MCU(0x14),
        ALL_MCU(0x0b),
        UNKNOWN_ERROR(0xff.toByte());

        companion object {
            private val map = FLASH_MCU.values().associateBy(FLASH_MCU::cmd)
            fun byteToEnum(v: Byte) = FLASH_MCU.map[v] ?: UNKNOWN_ERROR
        }
    }

    public enum class FLASH_COMMAND(val cmd: Byte) {
        GET_CONFIG(0xe0.toByte()),
        SET_RANGE(0x61),
        GET_RANGE(0xe1.toByte()),
        WRITE_FLASH(0x62),
        READ_FLASH(0xe2.toByte()),
        READ_CHECKSUM(0xe3.toByte()),
        GET_FIRMWARE_VERSION(0x20),
        RUN_APP(0x68),


        UNKNOWN_ERROR(0xff.toByte());


        companion object {
            private val map = FLASH_COMMAND.values().associateBy(FLASH_COMMAND::cmd)
            fun byteToEnum(v: Byte) = FLASH_COMMAND.map[v] ?: FLASH_COMMAND.UNKNOWN_ERROR
            /**
             * Removes the MCU offset before the lookup. The subtraction is done in Int and wrapped
             * back with toByte(): for LEFT_MCU, 0x72 - 0x10 = 0x62 gives WRITE_FLASH, and 0xf0
             * (-16) - 0x10 = -32 = 0xe0 gives GET_CONFIG. RIGHT_MCU's offset is 0x00, so it is
             * looked up directly; ALL_MCU and UNKNOWN_ERROR give UNKNOWN_ERROR.
             */
            fun byteToEnum(v: Byte, mcu: FLASH_MCU): FLASH_COMMAND {
                return when (mcu) {
                    FLASH_MCU.LEFT_MCU,
                    FLASH_MCU.PD_MCU -> byteToEnum((v - mcu.cmd).toByte())
                    FLASH_MCU.RIGHT_MCU -> byteToEnum(v)
                    else -> FLASH_COMMAND.UNKNOWN_ERROR
                }
            }
        }
    }

    /**
     * Returns a new 14-byte buffer that is zero except for a four-byte header at the start. The
     * eleven listed commands get a first byte that differs from cmd.cmd. FW_SET, FW_RESPONSE,
     * AURA_COLOR_READ and UNKNOWN fall to the else branch and use cmd.cmd, e.g. FW_SET gives 0xe8
     * followed by 13 zeros.
     */
    fun BaseCommand(cmd: Command): ByteArray {
        val result = byteArrayOf(0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0)
        when (cmd) {
            // copyInto(result, 0, 0, 4) writes the four source bytes over result[0..3]; the
            // remaining ten bytes stay zero.
            Command.AURA_MODE -> byteArrayOf(0x12, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.AURA_SPEED -> byteArrayOf(0x32, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.AURA_BRIGHTNESS -> byteArrayOf(0x22, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.AURA_RANDOM -> byteArrayOf(0x40, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.AURA_APPLY -> byteArrayOf(0x82.toByte(), 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.AURA_COLOR_ASSIGN -> byteArrayOf(0x11, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.BTN_REMAPPING -> byteArrayOf(0x30, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.ROG_SWITCH -> byteArrayOf(0x24, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.EXTENDED_FUNCTION -> byteArrayOf(0x21, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.FACTORY_MODE -> byteArrayOf(0x14, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            Command.FRAME_SYNC -> byteArrayOf(0x01, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
            else -> byteArrayOf(cmd.cmd, 0x0, 0x0, 0x0).copyInto(result, 0, 0, 4)
        }
        return result
    }

    /**
     * Every mode not listed, such as the rainbow variants, AURA_COLOR_CYCLE and UNKNOWN, returns
     * 0.
     */
    fun getColorSetCount(mode: AURA_MODE) : Int {
        return when (mode) {
            AURA_MODE.AURA_STATIC,
            AURA_MODE.AURA_BREATHING,
            AURA_MODE.AURA_BREATHING_REVERSE,
            AURA_MODE.AURA_STROBING -> 4
            AURA_MODE.AURA_COMET,
            AURA_MODE.AURA_COMET_REVERSE,
            AURA_MODE.AURA_FLASH,
            AURA_MODE.AURA_FLASH_REVERSE -> 2
            else -> 0
        }
    }
    /**
     * Covers the same modes that get a nonzero count from getColorSetCount, each with a type other
     * than NO_SUPPORT; every other mode gives NO_SUPPORT.
     */
    fun getAuraModeSupportColorType(mode: AURA_MODE): CommandCode.AURA_COLOR_TYPE {
        return when (mode) {
            AURA_MODE.AURA_STATIC -> CommandCode.AURA_COLOR_TYPE.SINGLE_GRADIENT
            AURA_MODE.AURA_BREATHING,
            AURA_MODE.AURA_BREATHING_REVERSE,
            AURA_MODE.AURA_STROBING  -> CommandCode.AURA_COLOR_TYPE.ALL_SUPPORT
            AURA_MODE.AURA_COMET,
            AURA_MODE.AURA_COMET_REVERSE,
            AURA_MODE.AURA_FLASH,
            AURA_MODE.AURA_FLASH_REVERSE -> CommandCode.AURA_COLOR_TYPE.SINGLE_RANDOM
            else -> CommandCode.AURA_COLOR_TYPE.NO_SUPPORT
        }
    }

    /**
     * Returns the declaration position, not the code a constant carries: KEY_CODE.KEY_UP.toInt()
     * is 1, not 0x13, and reordering constants changes every result.
     */
    inline fun <reified T : Enum<T>> T.toInt() = ordinal

    /**
     * Reverses toInt by position; an index outside 0 until the constant count, such as -1, gives
     * null instead of throwing.
     */
    inline fun <reified T : Enum<T>> Int.toEnum(): T? {
        return enumValues<T>().getOrNull(this)
    }


}
