/*
 * Supplies a composable showing an IconTooltip whose click sets showTooltipInfo to true.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconTooltip

object ComposableSingletonsMultipointScreen {

    val lambda: @Composable () -> Unit = {
        IconTooltip(onClick = remember {
            {
                showTooltipInfo = true
            }
        })
    }
}
