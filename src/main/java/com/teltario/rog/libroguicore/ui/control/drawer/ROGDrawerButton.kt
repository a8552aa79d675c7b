/*
 * Renders a drawer entry as a Box holding ROGGradient and, above it, a row with a leading icon and
 * a title. A single pressed flag, seeded from isSelected, drives the icon and text colours and is
 * also passed to ROGGradient. The Box's tap detector sets the flag during a press and restores it
 * afterwards, while the click callback is handed only to ROGGradient. Two dark-theme previews show
 * the unselected and selected looks.
 */
package com.teltario.rog.libroguicore.ui.control.drawer

import android.content.res.Configuration
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.control.ROGGradient
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Composable
fun ROGDrawerButton(
    modifier: Modifier = Modifier,
    title: String,
    isSelected: Boolean,
    @DrawableRes iconId: Int,
    onClick: (() -> Unit)
) {
  // Seeded from selected and re-seeded whenever selected changes; a finished press returns it to
  // the selected state.
  val isPressed = remember(isSelected) { mutableStateOf(isSelected) }
  Box(
      modifier =
          modifier.fillMaxWidth().fillMaxHeight().pointerInput(isSelected) {
            detectTapGestures(
                onPress = {
                  isPressed.value = true
                  try {
                    // Suspends until the pointer is released or the gesture is cancelled; the
                    // finally block restores the pressed state to the selected state in both cases.
                    awaitRelease()
                  } finally {
                    // A selected entry therefore stays in the pressing colours after release: with
                    // isSelected true the flag goes true, then back to true, while an unselected
                    // entry returns to false.
                    isPressed.value = isSelected
                  }
                },
            )
          },
      contentAlignment = Alignment.TopStart,
  ) {
    // Drawn first so the row paints over it; when selected, shouldCheckPressed is false.
    ROGGradient(
        orientation = Orientation.Horizontal,
        isPressedFromParent = isPressed,
        shouldCheckPressed = !isSelected,
        onTap = { onClick.invoke() },
        color = ROGColorScheme.BG70,
    )
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
      // Fixed 24dp inset before the icon.
      Spacer(modifier = Modifier.width(24.dp))
      val contentDescription = ""
      // The icon fills the row height and cannot take focus.
      Icon(
          painter = painterResource(iconId),
          contentDescription = contentDescription,
          modifier =
              Modifier
                  .focusable(false)
                  .fillMaxHeight(),
          tint = if (isPressed.value) ROGColorScheme.TextPrimaryPressing else ROGColorScheme.textPrimary
      )
      // The title sits 15dp after the icon in a fixed 145dp width, centred vertically while the
      // row itself aligns to the top.
      Text(
          text = title,
          modifier =
              Modifier
                  .padding(start = 15.dp)
                  .width(145.dp)
                  .align(Alignment.CenterVertically),
          textAlign = TextAlign.Start,
          fontWeight = FontWeight(500),
          color = if (isPressed.value) ROGColorScheme.TextPrimaryPressing else ROGColorScheme.textPrimary,
      )
    }
  }
}

@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun ROGDrawerButtonPreview() {
  ArmouryCrateAndroidTheme {
    ROGDrawerButton(
        Modifier,
        title = "Game Space",
        isSelected = false,
        iconId = R.drawable.ic_rog_debug_mode,
        onClick = { })
  }
}

@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun ROGDrawerButtonPressedPreview() {
  ArmouryCrateAndroidTheme {
    // With isSelected true the flag starts true, so this preview shows the pressing colours
    // without any interaction.
    ROGDrawerButton(
        Modifier,
        title = "Game Space",
        isSelected = true,
        iconId = R.drawable.ic_rog_debug_mode,
        onClick = { })
  }
}
