/*
 * Holds three fixed composable lambdas, each rendering one ROGButton at 158 dp wide labelled "ROG
 * Button"; they share no state and can run in any order.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

object `ComposableSingletons$ROGButtonKt` {
  internal val button: @Composable () -> Unit = {
    ROGButton(
      Modifier.background(ROGColorScheme.Basic100).width(158.dp),
      "ROG Button"
    )
  }

  internal val disabledButton: @Composable () -> Unit = {
    ROGButton(
      Modifier.background(ROGColorScheme.Basic100).width(158.dp),
      "ROG Button",
      enabled = false
    )
  }

  /**
   * Unlike the other two, sets no Basic100 background; remember keeps one MutableState across
   * recompositions, so the state passed in starts true and stays so until something writes it.
   */
  internal val pressedButton: @Composable () -> Unit = {
    ROGButton(
      Modifier.width(158.dp),
      "ROG Button",
      state = remember { mutableStateOf(true) }
    )
  }
}
