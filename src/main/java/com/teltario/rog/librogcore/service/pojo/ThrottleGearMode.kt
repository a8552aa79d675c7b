/*
 * Holds the throttle gear support flags and the current mode that PCInfo fills while parsing.
 */
package com.teltario.rog.librogcore.service.pojo

class ThrottleGearMode {
    enum class Type {
        Windows,
        Silent,
        Performance,
        Turbo,
        Manual
    }

    var isWindowSupport = false
    var isSilentSupport = false
    var isPerformanceSupport = false
    var isTurboSupport = false
    var isManualModeSupport = false
    var isPadMode = false
    var isVertical= false
    var mode = Type.Windows

    fun setModeByType(mode : Type) {
        this.mode = mode
    }

    /**
     * Codes "0" to "4" map in order to Windows through Manual; any other string leaves the
     * previous mode, which is Windows by default.
     */
    fun setModeByString(mode : String) {
        when (mode) {
            "0" -> { this.mode = Type.Windows }
            "1" -> { this.mode = Type.Silent }
            "2" -> { this.mode = Type.Performance }
            "3" -> { this.mode = Type.Turbo }
            "4" -> { this.mode = Type.Manual }
        }
    }
}
