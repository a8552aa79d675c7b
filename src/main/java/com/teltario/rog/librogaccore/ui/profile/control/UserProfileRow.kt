/*
 * Renders one labelled profile field as a fixed-height row, a small subtitle above a larger value
 * with each kept to one line, and then a divider. A preview shows it with a country entry.
 * ProfileRow always emits UserProfileHorizontalDivider after its column, so rows stacked by a
 * caller are separated without extra code.
 */
package com.teltario.rog.librogaccore.ui.profile.control

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Wrapping in ArmouryCrateAndroidTheme draws the row with the theme around it.
 */
@Preview(showBackground = true, widthDp = 440, heightDp = 600)
@Composable
private fun EliteUserProfileViewPreview() {
    ArmouryCrateAndroidTheme {
        ProfileRow(title = stringResource(id = R.string.country), contentString = "台灣")
    }
}

@Composable
fun ProfileRow(title: String = "", contentString: String = "") {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 0.dp)
            .height(52.dp),
    ) {
        Text(
            text = title,
            color = ROGColorScheme.textSubTitlePrimary,
            fontSize = 10.sp,
            maxLines = 1
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = contentString,
            color = ROGColorScheme.controlPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            maxLines = 1
        )

        Spacer(modifier = Modifier.height(5.dp))
    }

    // Emitted outside the padded column, so the divider is not inset by the 24dp horizontal
    // padding.
    UserProfileHorizontalDivider()
}

@Composable
fun UserProfileHorizontalDivider() {
    Column(
        Modifier
            .fillMaxWidth()
            .height(11.dp)
    ) {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            color = ROGColorScheme.basic80
        )
    }
}
