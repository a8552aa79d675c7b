package com.qualcomm.qti.gaiaclient.core.data.plugin

/**
 * An enumeration of each status (or error) defined in the specification of the ASUS plugin.
 *
 * @param value The value of the status.
 *
 * @constructor Creates a new instance of [AsusErrorStatus] with the given [value].
 */
enum class AsusErrorStatus (val value : Int) {

    /**
     * Command not supported.
     */
    COMMAND_NOT_SUPPORTED(0x01),

    /**
     * Operation failed.
     */
    OPERATION_FAILED(0xFF);

    /**
     * This Int overload sits beside the enum's built-in valueOf(String). Calls with an Int resolve
     * here.
     */
    companion object {

        /**
         * According to the given [value], searches amongst the different statuses within this enumeration.
         * If there is a match, the corresponding status is returned, otherwise `OPERATION_FAILED` is returned
         * by default.
         *
         * @param value The value of the wanted status.
         *
         * @return If matching, the [AsusErrorStatus] corresponding to the given [value], otherwise,
         * `OPERATION_FAILED` related status is returned by default.
         */
        fun valueOf(value : Int) : AsusErrorStatus {
            // A linear scan is fine because there are only two entries. A value such as 0x02 finds
            // no match.
            for (status in values()) {
                if (status.value == value) return status
            }
            // An unknown value and a real 0xFF both come back as OPERATION_FAILED, so callers
            // cannot tell them apart.
            return OPERATION_FAILED
        }
    }
}
