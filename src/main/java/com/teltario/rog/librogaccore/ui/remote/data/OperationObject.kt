/*
 * Pairs an operation mode type with on/off and disabled flags, both false unless given.
 */
package com.teltario.rog.librogaccore.ui.remote.data

import com.teltario.rog.librogaccore.connection.data.ac.OperationMode

data class OperationObject(
    val type: OperationMode.Type,
    val state: Boolean = false,
    val disable: Boolean = false
)
