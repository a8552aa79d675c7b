/*
 * Two internal composable lambdas each lay out a column of ROGProgressBar instances, aligned top
 * and start. ROGProgressBarSample1 passes no enabled argument, and ROGProgressBarSample2 sets
 * enabled to false on every bar. Each sample starts with a plain 4-of-10 bar. It then builds a
 * list of three flags at 8, 11 and 13 and shows bars on a 0-to-15 scale at values 6, 11 and 14.
 * This puts the value below, on, and past the flags.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

internal val ROGProgressBarSample1: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This bar has no flag list and shows value 4 against a maximum of 10, which is 40% of the
        // range.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 4f,
            maxValue = 10f
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Flag values are Ints while bar values are Floats, and all three flags fall inside the
        // maximum of 15 used below. The list is built inside the lambda, so it is created again on
        // each composition.
        val clockFlags = listOf(
            ROGProgressBarFlagItem(
                value = 8,
                text = "Base Clock",
                color = ROGColorScheme.textSubTitlePrimary
            ),
            ROGProgressBarFlagItem(
                value = 11,
                text = "Boost Clock",
                color = ROGColorScheme.textPrimary
            ),
            ROGProgressBarFlagItem(
                value = 13,
                text = "O.C",
                color = ROGColorScheme.ROGPrimary
            ),
        )
        // Value 6 lies below the lowest flag, Base Clock at 8.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 6f,
            maxValue = 15f,
            flagItemList = clockFlags
        )
        // Value 11 equals the Boost Clock flag exactly.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 11f,
            maxValue = 15f,
            flagItemList = clockFlags
        )
        // Value 14 exceeds every flag, including O.C at 13.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 14f,
            maxValue = 15f,
            flagItemList = clockFlags
        )
    }
}

internal val ROGProgressBarSample2: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This is the same 4-of-10 case as the first sample, but disabled.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 4f,
            maxValue = 10f,
            enabled = false
        )

        Spacer(modifier = Modifier.height(20.dp))

        // This is a separate list holding the same three flags as in ROGProgressBarSample1.
        val clockFlags = listOf(
            ROGProgressBarFlagItem(
                value = 8,
                text = "Base Clock",
                color = ROGColorScheme.textSubTitlePrimary
            ),
            ROGProgressBarFlagItem(
                value = 11,
                text = "Boost Clock",
                color = ROGColorScheme.textPrimary
            ),
            ROGProgressBarFlagItem(
                value = 13,
                text = "O.C",
                color = ROGColorScheme.ROGPrimary
            ),
        )
        // This bar is disabled with value 6, below all flags.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 6f,
            maxValue = 15f,
            flagItemList = clockFlags,
            enabled = false
        )

        Spacer(modifier = Modifier.height(20.dp))

        // This bar is disabled with value 11, on the Boost Clock flag.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 11f,
            maxValue = 15f,
            flagItemList = clockFlags,
            enabled = false
        )

        Spacer(modifier = Modifier.height(20.dp))

        // This bar is disabled with value 14, past the O.C flag.
        ROGProgressBar(
            modifier = Modifier.width(250.dp),
            value = 14f,
            maxValue = 15f,
            flagItemList = clockFlags,
            enabled = false
        )
    }
}
