/*
 * Carries one system reading as a value and its maximum, plus an optional unit, a reserved number,
 * two display flags and an OverClockingConfig. The sealed base takes the number type as a
 * parameter. Its two nested subclasses fix that type to Int or Float and pass every argument
 * straight to the base. Callers can branch on the subclass to learn which number type value and
 * maxValue hold.
 */
package com.teltario.rog.librogaccore.ui.remote.data

import com.teltario.rog.librogaccore.connection.data.ac.OverClockingConfig

sealed class SystemInfoObject<T>(
    val value: T,
    val maxValue: T,
    val unit: String? = null,
    val reserved: Int? = null,
    val showMaxValue: Boolean = false,
    val isPowerSaving: Boolean = false,
    val ocObject: OverClockingConfig? = null
) {

    class IntType(
        value: Int,
        maxValue: Int,
        unit: String? = null,
        reserved: Int? = null,
        showMaxValue: Boolean = false,
        isPowerSaving: Boolean = false,
        ocObject: OverClockingConfig? = null
    ) : SystemInfoObject<Int>(value, maxValue, unit, reserved, showMaxValue, isPowerSaving, ocObject)

    class FloatType(
        value: Float,
        maxValue: Float,
        unit: String? = null,
        reserved: Int? = null,
        showMaxValue: Boolean = false,
        isPowerSaving: Boolean = false,
        ocObject: OverClockingConfig? = null
    ) : SystemInfoObject<Float>(value, maxValue, unit, reserved, showMaxValue, isPowerSaving, ocObject)

    /**
     * Null fields print as "null"; with no ocObject, all three frequencies inside the braces print
     * as null.
     */
    override fun toString(): String {
        return "SystemInfoObject : " +
                "$value / $maxValue [$unit], " +
                "($reserved), " +
                "$showMaxValue, " +
                "$isPowerSaving, {${ocObject?.baseFrequency}, ${ocObject?.boostFrequency}, ${ocObject?.ocFrequency}}"
    }
}
