/*
 * Renders an elite member's profile screen. It shows a top spacer, the profile image with a badge
 * level taken from the current title, and a padded progress bar toward the next title. A divider
 * and five labelled rows of user data follow. The title string is turned into an EliteLevel by
 * getEliteLevel before the image is drawn, and the birth value loses any time part before its row.
 */
package com.teltario.rog.librogaccore.ui.profile.control

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * Passes null images and an empty current title, so the preview shows the image without bitmaps
 * and getEliteLevel falls back to Explorer.
 */
@Preview
@Composable
private fun EliteUserProfileViewPreview() {
    ArmouryCrateAndroidTheme {
        EliteUserProfileView(
            point = 70,
            maxPoint = 100,
            firstName = "Jane",
            lastName = "Doe",
            email = "user@mail.example",
            phoneNumber = "0123456789",
            birth = "2022-03-01",
            null,
            null,
            "",
            ""
        )
    }
}

@Composable
fun EliteUserProfileView(
    point: Int = 0, //User Point
    maxPoint: Int = 100, //Max Point for the level
    firstName: String,
    lastName: String,
    email: String,
    phoneNumber: String,
    birth: String,
    userImage: Bitmap?,
    badgeBitmap: Bitmap?,
    currentEliteTitle: String,
    nextEliteTitle: String
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(30.dp))
        // Only currentEliteTitle picks the level; nextEliteTitle is only passed to the progress
        // bar.
        val eliteLevel = getEliteLevel(currentEliteTitle)
        UserProfileImage(userImage, badgeBitmap, eliteLevel)
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 5.dp)
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 24.dp, vertical = 0.dp)
                    .wrapContentHeight(), contentAlignment = Alignment.TopStart
            ) {
                UserProfileProgressbar(point, maxPoint, currentEliteTitle, nextEliteTitle)
            }

            Spacer(modifier = Modifier.height(12.dp))

            UserProfileHorizontalDivider()

            ProfileRow(stringResource(id = R.string.firstName), firstName)
            ProfileRow(stringResource(id = R.string.lastName), lastName)
            ProfileRow(stringResource(id = R.string.email), email)
            ProfileRow(stringResource(id = R.string.phoneNumber), phoneNumber)
            // Keeps the text before the first "T", so "2022-03-01T08:00:00" becomes "2022-03-01".
            // A value without "T" is shown as it is.
            val birthFormat = if (birth.contains("T")) {
                birth.split("T")[0] //get rid of time in field
            } else {
                birth
            }
            ProfileRow(stringResource(id = R.string.birthday), birthFormat)
        }
    }
}

private fun getEliteLevel(levelName: String): EliteLevel {
    // The match is made on the uppercased title, so "superElite" and "SuperElite" both give
    // SuperElite. Any other string, including an empty one, gives Explorer.
    return when (levelName.uppercase()) {
        "SUPERELITE" -> EliteLevel.SuperElite
        "PROFESSIONAL" -> EliteLevel.Professional
        "ELITE" -> EliteLevel.Elite
        else -> EliteLevel.Explorer //Default for unknown titles
    }
}
