/*
 * Draws a Material switch whose checked value lives in a MutableState that the caller may share.
 * The switch writes the new value into that state before calling onCheckChanged, so the callback
 * sees the state already updated.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * An on/off switch. A tap flips stateFlow and reports the new value; a disabled switch does
 * neither.
 */
@Composable
fun ROGToggleButton(
    modifier: Modifier = Modifier,
    enable: Boolean = true,
    stateFlow: MutableState<Boolean> = remember { mutableStateOf(false) },
    onCheckChanged: ((Boolean) -> Unit)? = null,
) {
    // With no stateFlow passed, the state is remembered per call site and starts off. The caller
    // then learns of changes only through onCheckChanged.
    Switch(
        checked = stateFlow.value,
        onCheckedChange = {
            stateFlow.value = it
            onCheckChanged?.invoke(it)
        },
        modifier = modifier,
        enabled = enable,
        colors = SwitchDefaults.colors(
            checkedTrackColor = ROGColorScheme.ROGPrimary,
            uncheckedTrackColor = ROGColorScheme.controlQuaternary
        )
    )
}
