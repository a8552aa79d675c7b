/*
 * Holds two fixed composable lambdas rendering ROGButtonHome with the keyboard drawable and an
 * empty callback.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

import com.teltario.rog.libroguicore.R

object `ComposableSingletons$ROGButtonHomeKt` {
  /**
   * The label repeats its text to give a long string.
   */
  internal val longLabelButton: @Composable () -> Unit = {
    ROGButtonHome(
      "Laptop remote control Laptop remote control",
      R.drawable.ac_device_keyboard_n,
      {}
    )
  }

  /**
   * The extra argument is a remembered state starting true, kept across recompositions.
   */
  internal val pressedButton: @Composable () -> Unit = {
    ROGButtonHome(
      "Button Name",
      R.drawable.ac_device_keyboard_n,
      {},
      remember { mutableStateOf(true) }
    )
  }
}
