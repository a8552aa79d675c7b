/*
 * Pairs a system config type with state, visibility and disabled flags; by default the entry is
 * on, visible and not disabled.
 */
package com.teltario.rog.librogaccore.ui.remote.data

import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig

data class SystemConfigObject(
    val type: SystemConfig.Type,
    val state: Boolean = true,
    val visible: Boolean = true,
    val disable: Boolean = false
)
