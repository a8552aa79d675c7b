/*
 * Holds one shared composable lambda with an empty body, so any slot given it draws nothing.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.runtime.Composable

internal object ComposableSingletonsConponentWithDivider {
  internal val content: @Composable () -> Unit = {
  }
}
