/*
 * Immutable holder for three frequency values, each defaulting to zero.
 */
package com.teltario.rog.librogaccore.connection.data.ac

data class OverClockingConfig(
        val baseFrequency: Int = 0,
        val boostFrequency: Int = 0,
        val ocFrequency: Int = 0
)
