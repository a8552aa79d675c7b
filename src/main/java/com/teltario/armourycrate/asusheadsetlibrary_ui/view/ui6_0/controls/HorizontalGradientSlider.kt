/*
 * Renders a Material 3 slider with an image thumb and a hand-drawn track, so the filled part can
 * be a colour gradient instead of a flat colour. The built-in track colours are set to
 * transparent. The Canvas in the track slot then draws both the background line and the fill up to
 * the current position. Value changes go straight to the caller, and the slider keeps no value of
 * its own, so the thumb moves only when the caller passes the new value back in.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

/**
 * A 0..1 slider whose filled part is the bass-boost gradient, with the step labels [values] (if
 * any) spread evenly under it. A null [value] shows as 0; it is disabled unless [isEnabled] is
 * true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HorizontalGradientSlider(
    value: Float?,
    isEnabled: Boolean? = true,
    values: List<String> = emptyList(),
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit
) {
    // A null isEnabled counts as disabled, unlike the default of true. Both this flag and the
    // position are worked out once here, so the thumb image, the track and the labels always
    // agree.
    val enabled = isEnabled == true
    val position = value ?: 0f
    val gradient = listOf(
        CustomTheme.colors.bassBoostLinearGradientColor1,
        CustomTheme.colors.bassBoostLinearGradientColor2,
        CustomTheme.colors.bassBoostLinearGradientColor3
    )
    val bgColor = CustomTheme.colors.controlSliderSliderBarDisable
    val disabledColor = CustomTheme.colors.textIconDisable1
    Column(modifier = Modifier.fillMaxWidth()) {
        Slider(
            value = position,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            onValueChangeFinished = onValueChangeFinished,
            colors = SliderDefaults.colors(
                thumbColor = Color.Unspecified,
                activeTrackColor = Color.Transparent,
                inactiveTrackColor = Color.Transparent
            ),
            thumb = {
                Image(
                    modifier = Modifier.size(Converter.pxToDp(13.0), Converter.pxToDp(20.0)),
                    painter = painterResource(
                        if (enabled) R.drawable.sound_optimization_screen_slider_thumb
                        else R.drawable.sound_optimization_screen_slider_disable_thumb
                    ),
                    contentDescription = ""
                )
            },
            track = {
                Canvas(modifier = Modifier.fillMaxWidth().height(Converter.pxToDp(4.0))) {
                    // The line runs through the vertical centre, with a stroke as thick as the
                    // canvas, so it fills the canvas. The fill ends at width times position: on a
                    // 200-unit track, 0.25 ends at 50.
                    val y = size.height / 2
                    val end = size.width * position
                    // The full-width background line is drawn first, and the fill is painted over
                    // it.
                    drawLine(bgColor, Offset(0f, y), Offset(size.width, y), size.height)
                    // A zero position draws no fill, which also avoids a gradient whose start and
                    // end are both 0.
                    if (end > 0f) {
                        // When enabled, the gradient runs from 0 to end, so all three stops always
                        // show, however short the fill: at 0.1, the whole ramp fits into the first
                        // tenth. When disabled, a two-stop brush of one colour gives a flat fill
                        // through the same drawLine call.
                        drawLine(
                            brush = if (enabled) Brush.horizontalGradient(gradient, 0f, end)
                            else Brush.linearGradient(listOf(disabledColor, disabledColor)),
                            start = Offset(0f, y),
                            end = Offset(end, y),
                            strokeWidth = size.height
                        )
                    }
                }
            },
            valueRange = 0f..1f
        )
        // SpaceBetween puts the first and last labels at the slider's ends and spreads the rest
        // evenly. The labels are only visual: the slider has no steps and stays continuous over
        // 0..1.
        if (values.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                values.forEach {
                    Text(
                        text = it,
                        color = if (enabled) CustomTheme.colors.statesSecondary else disabledColor,
                        fontSize = Converter.pxToSp(12.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto
                    )
                }
            }
        }
    }
}
