/*
 * Renders an alpha slider on a Canvas whose pointer handler forwards alpha values to
 * onAlphaChanged and toggles a local flag that the indicator drawing reads.
 */
package com.altezo.alwan.ui

import androidx.compose.foundation.Canvas
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import com.altezo.alwan.event.handler.detectAlphaChangeEvent
import com.altezo.alwan.renderer.drawAlphaIndicator
import com.altezo.alwan.renderer.drawAlphaSlider

@Composable
public fun AlphaSlider(
    modifier: Modifier,
    selectedColor: Color,
    onAlphaChanged: (alpha: Float) -> Unit
) {
    // Both colours come from the theme's onSurface and are passed to drawAlphaSlider, the
    // background at half opacity and the squares fully opaque.
    val backgroundColor = MaterialTheme.colors.onSurface.copy(alpha = .5f)
    val squaresColor = MaterialTheme.colors.onSurface.copy(alpha = 1f)
    // Remembered so the flag survives recomposition, and changing it redraws the indicator.
    var activeSelectionIndicator by remember { mutableStateOf(false) }
    Canvas(
        modifier = modifier.pointerInput(Unit) {
            // The first lambda sets the indicator flag and the last clears it.
            detectAlphaChangeEvent(
                scope = this,
                { activeSelectionIndicator = true },
                onAlphaChanged,
                { activeSelectionIndicator = false }
            )
        }
    ) {
        // Clips drawing to the canvas bounds.
        clipRect {
            drawAlphaSlider(
                this,
                selectedColor = selectedColor,
                backgroundColor = backgroundColor,
                squaresColor = squaresColor
            )
            // Drawn after the slider so it paints on top.
            drawAlphaIndicator(
                this,
                selectedColor = selectedColor,
                isActiveIndicator = activeSelectionIndicator
            )
        }
    }
}
