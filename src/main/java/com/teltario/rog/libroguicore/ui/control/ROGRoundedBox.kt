/*
 * Draws a rounded card: a half-transparent background sized by the caller's modifier, with the
 * caller's content stacked on top at full opacity.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * Shows the card in the app theme with a text child for the IDE preview.
 */
@Preview
@Composable
private fun ROGRoundedBoxPreview() {
    ArmouryCrateAndroidTheme {
        ROGRoundedBox() {
            Text("hello")
        }
    }
}

@Composable
fun ROGRoundedBox(
    modifier: Modifier = Modifier,
    contentView: @Composable () -> Unit,
){
    Box(){
        // Half-transparent rounded card background drawn behind the content
        Box(
            modifier = modifier
                .clip(shape = RoundedCornerShape(5.dp))
                .graphicsLayer(alpha = 0.5f)
        ) {
            // Full-size fill carrying the 1.3dp border; its alpha is set to 1 since the whole
            // group is already faded to 0.5.
            Box(
                modifier = Modifier
                    .background(
                        ROGColorScheme.cardPrimary.copy(alpha = 1.0f),
                    )
                    .border(1.3.dp, ROGColorScheme.basic40, RoundedCornerShape(5.dp))
                    .fillMaxSize()
            )
            // Same fill inset 10dp top and bottom, painted over the first layer, so side borders
            // show only near the corners.
            Box(
                modifier = Modifier
                    .padding(vertical = 10.dp).fillMaxSize()
                    .background(
                        ROGColorScheme.cardPrimary.copy(alpha = 1.0f),
                    )
            ) {}
        }
        // Drawn after and outside the faded group, so the content sits on top without the 0.5
        // alpha.
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 12.dp)
        ){
            contentView()
        }
    }
}
