/*
 * Shows a user's points as a labeled progress panel: a header row with a label and the point
 * count, a bar filled by point against maximum, and a footer with the current title and a
 * formatted line built from point, maximum and the next title. Each row pushes its second text to
 * the right edge with a weighted spacer.
 */
package com.teltario.rog.librogaccore.ui.profile.control

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.control.ROGProgressBar
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Relies on the defaults, so the preview shows 0 of 100 points.
 */
@Preview
@Composable
fun UserProfileProgressbarPreview() {
    ArmouryCrateAndroidTheme {
        UserProfileProgressbar(currentTitle = "Member", nextLevelTitle = "Elite")
    }
}

@Composable
fun UserProfileProgressbar(
    point: Int = 0, maximum: Int = 100, currentTitle: String, nextLevelTitle: String
) {
    Column {
        Row {
            Text(
                text = stringResource(id = R.string.elite_my_point),
                color = ROGColorScheme.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500
            )
            // Weight 1f takes the row's leftover width, so the count sits at the right end.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = point.toString(),
                color = ROGColorScheme.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500
            )
        }
        // Point and maximum go through unchanged, with no clamping for a point above maximum or a
        // zero maximum.
        ROGProgressBar(progress = point, maximum = maximum)
        Row {
            Text(
                text = currentTitle, color = ROGColorScheme.textSubTitlePrimary, fontSize = 9.sp
            )
            Spacer(modifier = Modifier.weight(1f))
            // The format arguments go in the order point, maximum, nextLevelTitle, so the
            // resource's placeholders must match that order and those types.
            Text(
                text = stringResource(
                    id = R.string.elite_point_description, point, maximum, nextLevelTitle
                ),
                color = ROGColorScheme.textSubTitlePrimary,
                fontSize = 9.sp
            )
        }
    }
}
