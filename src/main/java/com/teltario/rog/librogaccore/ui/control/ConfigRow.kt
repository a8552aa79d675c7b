/*
 * Draws one settings-style row: a tinted icon, a title, an optional subtitle holding the state
 * text, an optional trailing control, and then a divider band. The three public overloads read
 * drawable and string resource ids from an AppConfig.Type or a SystemConfig.Type and pass them to
 * one private template. Only the state overload can take a tap callback. The two button overloads
 * pass a null state and no tap handler. All colours come from ROGColorScheme, and the preview
 * stacks three rows inside the app theme.
 */
package com.teltario.rog.librogaccore.ui.control

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * Design-time preview of three app-config rows stacked in a Column. Each row passes a non-null
 * state, so each takes the subtitle branch of the template.
 */
@Preview(
    showSystemUi = false
)
@Composable
private fun ConfigRowPreview() {
    ArmouryCrateAndroidTheme {
        Column {
            ConfigRow(configType = AppConfig.Type.GameVisual, state = "")
            ConfigRow(configType = AppConfig.Type.GameFirst, state = "")
            ConfigRow(configType = AppConfig.Type.SonicRadar, state = "")
        }
    }
}

/**
 * Status-style row and the only overload that accepts onTap. Because state is non-null here, the
 * template always draws the second text line, and no trailing button is ever shown.
 */
@Composable
fun ConfigRow(
    configType: AppConfig.Type,
    state: String,
    contentDescription: String = "",
    onTap: (() -> Unit)? = null
) {
    // Wrapper overload — delegates to private template; button slot is null.
    ConfigRowTemplate(
        drawableRes = configType.drawableRes,
        stringRes = configType.stringRes,
        state = state,
        contentDescription = contentDescription,
        button = null,
        onTap = onTap
    )
}

/**
 * Use this overload when the right side holds an interactive control. Tapping the row itself does
 * nothing, because onTap is forced to null.
 */
@Composable
fun ConfigRow(
    configType: AppConfig.Type,
    contentDescription: String = "",
    button: @Composable () -> Unit,
) {
    // Wrapper overload — state is null (button-only row); delegates to private template.
    ConfigRowTemplate(
        drawableRes = configType.drawableRes,
        stringRes = configType.stringRes,
        state = null,
        contentDescription = contentDescription,
        button = button,
        onTap = null
    )
}

/**
 * Renders exactly like the AppConfig button overload, but takes its icon and title ids from
 * SystemConfig.Type.
 */
@Composable
fun ConfigRow(
    configType: SystemConfig.Type,
    contentDescription: String = "",
    button: @Composable () -> Unit,
) {
    // Overload for SystemConfig.Type — same rendering path; state is null.
    ConfigRowTemplate(
        drawableRes = configType.drawableRes,
        stringRes = configType.stringRes,
        state = null,
        contentDescription = contentDescription,
        button = button,
        onTap = null
    )
}

@Composable
private fun ConfigRowTemplate(
    drawableRes: Int,
    stringRes: Int,
    state: String? = null,
    contentDescription: String = "",
    button: (@Composable () -> Unit)? = null,
    onTap: (() -> Unit)? = null
) {
    // Unified rendering for all ConfigRow overloads.
    // state != null → two-line label (title + subtitle); state == null → single-line label.
    // button != null → trailing action composable at row end; button == null → no action.
    Box(
        modifier = Modifier
            .pointerInput(onTap) {
                // The enclosing pointerInput is keyed on onTap, so gesture detection restarts
                // whenever a different callback instance is passed. With a null callback the
                // detector still runs, but a tap has no effect. The tap area covers the whole Box,
                // including the divider band below the content.
                detectTapGestures(
                    onTap = {
                        onTap?.invoke()
                    }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Padding is 20dp on each side and 5dp top and bottom. Because the icon is 40dp and is
            // followed by a 20dp spacer, the text column starts 20 + 40 + 20 = 80dp from the row's
            // left edge.
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // set icon and add right spacer
                Icon(
                    painter = painterResource(drawableRes),
                    contentDescription = contentDescription,
                    modifier = Modifier.size(40.dp),
                    tint = ROGColorScheme.controlPrimary
                )

                Spacer(modifier = Modifier.width(20.dp))

                // set text and state and add right spacer
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title is drawn for every overload, so stringRes must always resolve to a
                    // string resource.
                    Text(
                        text = stringResource(stringRes),
                        color = ROGColorScheme.controlPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = FontFamily.SansSerif,
                    )

                    if (state != null) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = state,
                            color = ROGColorScheme.textSubTitlePrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.W400,
                            fontFamily = FontFamily.SansSerif,
                        )
                    }
                }

                // This weighted spacer absorbs all leftover row width, which pushes any button to
                // the trailing edge. When there is no button it simply fills the empty space.
                Spacer(modifier = Modifier.weight(1f))
                button?.invoke()
            }

            // Together with the divider and the spacer after it, this forms a 8 + 1 + 8 = 17dp
            // separator band under each row. Stacked rows therefore stay visually apart without
            // any outer spacing.
            Spacer(
                modifier = Modifier
                    .height(8.dp)
                    .fillMaxWidth()
            )
            Divider(thickness = 1.dp, color = ROGColorScheme.basic80)
            Spacer(
                modifier = Modifier
                    .height(8.dp)
                    .fillMaxWidth()
            )
        }
    }
}
