/*
 * Holds two empty composable lambdas and two lambdas that each place one of them inside a disabled
 * IconButton whose click handler does nothing.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTopAppBar {
  internal val emptyIcon: @Composable () -> Unit = {
  }

  /**
   * With enabled set to false the button takes no clicks, yet it still lays out as an icon button
   * around empty content.
   */
  internal val iconButtonWithEmptyIcon: @Composable () -> Unit = {
      IconButton(
          onClick = { -> Unit }, enabled = false, content = emptyIcon)
  }

  internal val emptyContent: @Composable () -> Unit = {
  }

  internal val iconButtonWithEmptyContent: @Composable () -> Unit = {
      IconButton(
          onClick = { -> Unit }, enabled = false, content = emptyContent)
  }
}
