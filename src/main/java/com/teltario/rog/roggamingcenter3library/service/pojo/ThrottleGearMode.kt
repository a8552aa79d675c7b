package com.teltario.rog.roggamingcenter3library.service.pojo

/**
 * Holds the current mode plus per-mode support flags, filled from ThrottleGear and mode tags.
 */
class ThrottleGearMode {
    /**
     * throttle gear mode's type contain windows throttle gear mode and ROG throttle gear mode.
     */
    enum class Type {
        Windows,
        Silent, Performance, Turbo, Manual
    }

    /**
     * current mode
     * @see Type.Windows
     */
    var mode: Type = Type.Windows

    /**
     * windows throttle gear mode is support or not.
     */
    var isWindowSupport = false

    /**
     * silent mode is support or not.
     */
    var isSilentSupport = false

    /**
     * performance mode is support or not.
     */
    var isPerformanceSupport = false

    /**
     * turbo mode is support or not.
     */
    var isTurboSupport = false

    /**
     * manual mode is support or not.
     */
    var isManualModeSupport = false

    /**
     * it is a flag for pad mode.
     */
    var isPadMode = false

    /**
     * it is a flag for horizontal and vertical setting.
     */
    var isVertical = false
    /**
     * Maps "0" to "4" onto Windows to Manual in enum order; any other string leaves the current
     * mode unchanged.
     */
    fun setModeByString(mode: String) {
        // Mode is non-null, so a missing CurrentMode attribute passed from Kotlin fails at this
        // call.
        when (mode) {
            "0" -> this.mode = Type.Windows
            "1" -> this.mode = Type.Silent
            "2" -> this.mode = Type.Performance
            "3" -> this.mode = Type.Turbo
            "4" -> this.mode = Type.Manual
            else -> {
            }
        }
    }

    fun setModeByType(mode: Type) {
        this.mode = mode
    }
}
