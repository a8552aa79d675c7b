/*
 * Draws an HSV color picker on one Canvas: a hue ring and a saturation/value rectangle, each with
 * an indicator, laid out by uiData. Two pointer-input handlers turn drags on the ring or the
 * rectangle into new colors for onColorChanged, wrapped in onChangeStart and onChangeEnd calls.
 * While a handler is active it sets its own flag, which the draw pass reads to show that indicator
 * as active.
 */
package com.altezo.alwan.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.pointer.pointerInput
import com.altezo.alwan.event.handler.detectHueChangeEvent
import com.altezo.alwan.event.handler.detectSaturationValueChange
import com.altezo.alwan.model.HSVColorPickerUIData
import com.altezo.alwan.model.RSVColor
import com.altezo.alwan.renderer.drawHueCircle
import com.altezo.alwan.renderer.drawHueIndicator
import com.altezo.alwan.renderer.drawSaturationValueIndicator
import com.altezo.alwan.renderer.drawSaturationValueRect

@Composable
internal fun HSVColorPicker(
    modifier: Modifier,
    uiData: HSVColorPickerUIData,
    selectedColor: RSVColor,
    onChangeStart: () -> Unit,
    onColorChanged: (RSVColor) -> Unit,
    onChangeEnd: () -> Unit,
) {
    // Both flags are read in onDraw, so changing either one redraws the canvas.
    val activeHueIndicator = remember { mutableStateOf(false) }
    val activeSVIndicator = remember { mutableStateOf(false) }
    // Bumped after each gesture so the pointer input restarts with the current selectedColor
    val key = remember { mutableStateOf(0) }
    Canvas(modifier.pointerInput(uiData, key.value) {
        // The lambdas keep the selectedColor seen when this block started, so during one drag
        // every hue change reuses that color's s and v.
        detectHueChangeEvent(
            hueOuterCircle = uiData.hueOuterCircle,
            hueInnerCircle = uiData.hueInnerCircle,
            hueStart = {
                activeHueIndicator.value = true
                onChangeStart()
            },
            hueChange = { angle -> onColorChanged(selectedColor.copy(h = (360 - angle))) },
            hueEnd = {
                activeHueIndicator.value = false
                onChangeEnd()
                key.value++
            }
        )
    }.pointerInput(uiData, key.value) {
        // Only h is left unchanged here; s and v come straight from the handler.
        detectSaturationValueChange(rect = uiData.saturationValueRect, onChangeStart = {
            activeSVIndicator.value = true
            onChangeStart()
        }, onSaturationValueChanged = { saturation, value ->
            onColorChanged(selectedColor.copy(s = saturation, v = value))
        }, onChangeEnd = {
            activeSVIndicator.value = false
            onChangeEnd()
            key.value++
        })
    }, onDraw = {
        val canvasWidth = size.width
        val canvasHeight = size.height
        clipRect(right = canvasWidth, bottom = canvasHeight, clipOp = ClipOp.Intersect) {
            // Draw order sets stacking: each indicator is drawn after its own shape, so it sits on
            // top of it.
            drawHueCircle(uiData)
            drawHueIndicator(uiData, selectedColor, activeHueIndicator.value)
            drawSaturationValueRect(uiData, selectedColor)
            drawSaturationValueIndicator(uiData, selectedColor, activeSVIndicator.value)
        }
    })
}
