/*
 * Translates the gamepad lighting choices in RogPhoneMode into CommandCode.AURA_MODE values
 * through one stateless function. getMapToAuraMode is a when expression used as a value, so it
 * must cover every constant, and a new RogPhoneMode entry will not compile until it gets a branch.
 */
package cc.lanlatra.librogtessen.asusController.helper

object RogPhoneHelper {
    /**
     * These are the gamepad lighting modes as the caller names them; the mapping matches each
     * constant by name, so their order here does not affect it.
     */
    enum class RogPhoneMode {
        GAMEPAD_OFF,
        GAMEPAD_STATIC,
        GAMEPAD_BREATHING,
        GAMEPAD_STROBING,
        GAMEPAD_COLOR_CYCLE,
        GAMEPAD_MIXED_STATIC,
        GAMEPAD_MIXED_SYNC,
        GAMEPAD_MIXED_ASYNC,
        GAMEPAD_MIXED_SINGLE,
        GAMEPAD_COMET_TO_LEFT,
        GAMEPAD_COMET_TO_RIGHT,
        GAMEPAD_FLASH_DASH_TO_LEFT,
        GAMEPAD_FLASH_DASH_TO_RIGHT,

        GAMEPAD_RAINBOW1,
        GAMEPAD_RAINBOW2,
        GAMEPAD_RAINBOW3,
        GAMEPAD_RAINBOW4,
        GAMEPAD_RAINBOW5,
        GAMEPAD_RAINBOW6,
        GAMEPAD_RAINBOW7,
    }
    fun getMapToAuraMode(mode: RogPhoneMode): CommandCode.AURA_MODE = when (mode) {
        RogPhoneMode.GAMEPAD_OFF -> CommandCode.AURA_MODE.CLOSE_LED
        RogPhoneMode.GAMEPAD_STATIC -> CommandCode.AURA_MODE.AURA_STATIC
        RogPhoneMode.GAMEPAD_BREATHING -> CommandCode.AURA_MODE.AURA_BREATHING
        RogPhoneMode.GAMEPAD_STROBING -> CommandCode.AURA_MODE.AURA_BREATHING
        RogPhoneMode.GAMEPAD_COLOR_CYCLE -> CommandCode.AURA_MODE.AURA_COLOR_CYCLE
        RogPhoneMode.GAMEPAD_MIXED_STATIC -> throw NotImplementedError()
        RogPhoneMode.GAMEPAD_MIXED_SYNC -> throw NotImplementedError()
        RogPhoneMode.GAMEPAD_MIXED_ASYNC -> throw NotImplementedError()
        RogPhoneMode.GAMEPAD_MIXED_SINGLE -> throw NotImplementedError()
        // Left and right variants of the comet and flash-dash effects map to a plain AURA_MODE and
        // its _REVERSE counterpart; for example, COMET_TO_RIGHT yields AURA_COMET_REVERSE.
        RogPhoneMode.GAMEPAD_COMET_TO_LEFT -> CommandCode.AURA_MODE.AURA_COMET
        RogPhoneMode.GAMEPAD_COMET_TO_RIGHT -> CommandCode.AURA_MODE.AURA_COMET_REVERSE
        RogPhoneMode.GAMEPAD_FLASH_DASH_TO_LEFT -> CommandCode.AURA_MODE.AURA_FLASH
        RogPhoneMode.GAMEPAD_FLASH_DASH_TO_RIGHT -> CommandCode.AURA_MODE.AURA_FLASH_REVERSE
        // Rainbow numbering is shifted by one: GAMEPAD_RAINBOW1 yields the unnumbered
        // AURA_RAINBOW, and GAMEPAD_RAINBOWn for n from 2 to 7 yields AURA_RAINBOW(n-1), so
        // RAINBOW7 gives AURA_RAINBOW6.
        RogPhoneMode.GAMEPAD_RAINBOW1 -> CommandCode.AURA_MODE.AURA_RAINBOW
        RogPhoneMode.GAMEPAD_RAINBOW2 -> CommandCode.AURA_MODE.AURA_RAINBOW1
        RogPhoneMode.GAMEPAD_RAINBOW3 -> CommandCode.AURA_MODE.AURA_RAINBOW2
        RogPhoneMode.GAMEPAD_RAINBOW4 -> CommandCode.AURA_MODE.AURA_RAINBOW3
        RogPhoneMode.GAMEPAD_RAINBOW5 -> CommandCode.AURA_MODE.AURA_RAINBOW4
        RogPhoneMode.GAMEPAD_RAINBOW6 -> CommandCode.AURA_MODE.AURA_RAINBOW5
        RogPhoneMode.GAMEPAD_RAINBOW7 -> CommandCode.AURA_MODE.AURA_RAINBOW6
    }
}
