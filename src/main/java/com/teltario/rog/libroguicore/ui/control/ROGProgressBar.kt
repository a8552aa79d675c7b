/*
 * Draws the track, fill and flag marks in one Canvas and, when there are flags, a row of their
 * labels below it. Marks and labels are placed with the same position function, so a flag's label
 * starts at the same fraction of the width as its mark.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * A horizontal bar filled to value / maxValue (clamped to 0..1; an empty range draws no fill),
 * with a mark on the bar and a label under it for each flag. Callers also name the value
 * progress, the maximum maximum and the flag list flags.
 */
@Composable
fun ROGProgressBar(
    modifier: Modifier = Modifier,
    value: Float = 0f,
    maxValue: Float = 100f,
    flagItemList: List<ROGProgressBarFlagItem>? = null,
    enabled: Boolean = true,
    progress: Number = value,
    maximum: Number = maxValue,
    flags: List<ROGProgressBarFlagItem>? = flagItemList,
) {
    // Only progress, maximum and flags are read. value, maxValue and flagItemList serve only as
    // their defaults, so a caller that passes both forms gets the values of the newer names.
    val max = maximum.toFloat()
    // Fraction of the width for v. With maximum 200, a v of 50 gives 0.25, a v of 300 gives 1 and
    // a negative v gives 0. A maximum of 0 or below puts everything at 0.
    fun position(v: Float) = if (max > 0f) (v / max).coerceIn(0f, 1f) else 0f
    // Only the fill changes colour when disabled; the track and flag colours stay the same.
    val fillColor = if (enabled) ROGColorScheme.ROGPrimary else ROGColorScheme.controlDisablePrimary
    val trackColor = ROGColorScheme.controlQuaternary
    Column(modifier = modifier.fillMaxWidth()) {
        Canvas(modifier = Modifier.fillMaxWidth().height(6.dp)) {
            drawRect(trackColor, Offset.Zero, size)
            // The fill is drawn after the track, so it covers the track from the left edge.
            drawRect(fillColor, Offset.Zero, Size(size.width * position(progress.toFloat()), size.height))
            // Each flag gets a 2 dp mark whose left edge sits at its fraction, so 25 of 100 on a
            // 400 px bar starts at 100 px. Marks are drawn last, so they show over the fill.
            flags?.forEach { flag ->
                drawRect(flag.color, Offset(size.width * position(flag.value.toFloat()), 0f), Size(2.dp.toPx(), size.height))
            }
        }
        if (!flags.isNullOrEmpty()) {
            // BoxWithConstraints supplies maxWidth in dp, so each label's offset lines up with its
            // mark on the canvas. Overlapping labels are not moved apart.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(top = 2.dp)) {
                flags.forEach { flag ->
                    Text(
                        text = flag.text,
                        modifier = Modifier.offset(x = maxWidth * position(flag.value.toFloat())),
                        color = flag.color,
                        fontSize = 9.sp
                    )
                }
            }
        }
    }
}
