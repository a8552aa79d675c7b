/*
 * Draws one labelled metric as a title row with a value readout and, below it, a progress bar with
 * optional overclocking markers. The Float overload does all the drawing, and the Int overload
 * only converts its numbers and passes everything on. The bar is drawn only when the maximum is
 * non-zero, and each marker comes from one OverClockingConfig frequency. A preview shows the Float
 * overload inside the app theme.
 */
package com.teltario.rog.librogaccore.ui.remote.control

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.data.ac.OverClockingConfig
import com.teltario.rog.libroguicore.ui.control.ROGProgressBar
import com.teltario.rog.libroguicore.ui.control.ROGProgressBarFlagItem
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Shows a CPU reading of 12 out of 100 with base, boost and OC markers at 50, 70 and 90, and the
 * max value turned on.
 */
@Preview(showBackground = false, backgroundColor = 0xFF1C1C1C)
@Composable
private fun SystemInfoProgressBarPreview() {
    ArmouryCrateAndroidTheme {
        Column(Modifier.padding(20.dp)) {
            SystemInfoProgressBar(
                title = "CPU",
                value = 12.0f,
                maximum = 100.0f,
                ocObject = OverClockingConfig(
                    baseFrequency = 50,
                    boostFrequency = 70,
                    ocFrequency = 90,
                ),
                unitText = "℃",
                showMaxValue = true,
            )
        }
    }
}

/**
 * Stacks the title row above the optional bar and ends with a fixed gap, so rows placed one after
 * another are spaced evenly.
 */
@Composable
fun SystemInfoProgressBar(
    title: String,
    value: Float = 0.0f,
    maximum: Float = 100.0f,
    ocObject: OverClockingConfig? = null,
    unitText: String = "",
    showMaxValue: Boolean = false,
    isPowerSaving: Boolean = false,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = title,
                color = ROGColorScheme.textPrimary
            )

            // The weighted spacer takes up the leftover width, which pushes the readout to the
            // right edge of the row.
            Spacer(Modifier.weight(1.0f))

            // Power-saving mode replaces both the number and the unit with one text, but the bar
            // below is still drawn.
            if (isPowerSaving) {
                Text(
                    text = stringResource(R.string.power_saving),
                    color = ROGColorScheme.textPrimary
                )
            } else {
                // The "value/maximum" form is used only while value is strictly below maximum:
                // 12.0 and 100.0 show "12.0/100.0", while 100.0 and 100.0 show just "100.0".
                Text(
                    text = if (showMaxValue && maximum > value) {
                        "$value/$maximum"
                    } else value.toString(),
                    color = ROGColorScheme.textPrimary
                )

                Spacer(Modifier.width(3.dp))

                Text(
                    text = unitText,
                    color = ROGColorScheme.textPrimary
                )
            }
        }

        // The maximum is truncated to an Int before the check, so any maximum strictly between -1
        // and 1 (for example 0.5) skips both the bar and the gap above it.
        if (maximum.toInt() != 0) {
            Spacer(Modifier.height(7.dp))

            // With no ocObject the flags stay null, otherwise there are three markers, each at a
            // frequency taken as a Float and given its own label and colour.
            val flags = ocObject?.let {
                listOf(
                    ROGProgressBarFlagItem(
                        value = it.baseFrequency.toFloat(),
                        name = stringResource(id = R.string.base_clock),
                        color = ROGColorScheme.textSubTitlePrimary,
                    ),
                    ROGProgressBarFlagItem(
                        value = it.boostFrequency.toFloat(),
                        name = stringResource(id = R.string.boost_clock),
                        color = ROGColorScheme.textPrimary,
                    ),
                    ROGProgressBarFlagItem(
                        value = it.ocFrequency.toFloat(),
                        name = stringResource(id = R.string.oc_clock),
                        color = ROGColorScheme.ROGPrimary,
                    ),
                )
            }

            ROGProgressBar(
                value = value,
                maximum = maximum,
                flags = flags,
            )
        }

        Spacer(Modifier.height(7.dp))
    }
}

/**
 * Takes unitText before ocObject, unlike the Float overload, so it forwards everything by name and
 * changes only value and maximum to Float.
 */
@Composable
fun SystemInfoProgressBar(
    title: String,
    value: Int = 0,
    maximum: Int = 100,
    unitText: String = "",
    ocObject: OverClockingConfig? = null,
    showMaxValue: Boolean = false,
    isPowerSaving: Boolean = false,
) {
    SystemInfoProgressBar(
        title = title,
        value = value.toFloat(),
        maximum = maximum.toFloat(),
        ocObject = ocObject,
        unitText = unitText,
        showMaxValue = showMaxValue,
        isPowerSaving = isPowerSaving,
    )
}
