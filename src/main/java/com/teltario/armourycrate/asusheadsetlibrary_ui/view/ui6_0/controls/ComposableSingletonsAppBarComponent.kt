/*
 * Holds two shared composable lambdas that draw fixed drawable icons. Each icon's size is
 * Converter.pxToDp(24.0), and it uses Color.Unspecified so the drawable keeps its own colors.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter

/**
 * The lambdas are object properties, so each one is created once and every caller gets the same
 * instance.
 */
internal object ComposableSingletonsAppBarComponent {
  internal val arrowBackIcon: @Composable () -> Unit = {
      Icon(
          painter = painterResource(id = R.drawable.icon_arrow_back),
          contentDescription = "",
          modifier = Modifier.size(Converter.pxToDp(24.0)),
          tint = Color.Unspecified
      )
  }

  internal val refreshIcon: @Composable () -> Unit = {
      Icon(
          painter = painterResource(id = R.drawable.icon_refresh),
          contentDescription = "",
          modifier = Modifier.size(Converter.pxToDp(24.0)),
          tint = Color.Unspecified
      )
  }
}
