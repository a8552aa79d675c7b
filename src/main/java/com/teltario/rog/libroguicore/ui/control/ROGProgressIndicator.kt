/*
 * Draws an indeterminate circular progress spinner in the theme's primary control color over a
 * track in the quaternary control color. The preview shows it inside the app theme on black.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Preview(
    showBackground = true,
    backgroundColor = 0xFF000000,
    showSystemUi = false
)
@Composable
private fun ROGLoadingProgressIndicatorPreview() {
    ArmouryCrateAndroidTheme {
        ROGProgressIndicator()
    }
}

@Composable
fun ROGProgressIndicator(
    width: Dp = 64.dp
) {
    // The modifier sets only the width, 64.dp by default. The second positional argument is the
    // spinner color.
    CircularProgressIndicator(
        Modifier.width(width),
        ROGColorScheme.controlPrimary,
        trackColor = ROGColorScheme.controlQuaternary,
    )
}
