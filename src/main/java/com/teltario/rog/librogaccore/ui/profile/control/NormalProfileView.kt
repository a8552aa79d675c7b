/*
 * Shows a read-only profile for a regular user: a picture followed by three label-value rows for
 * account, first name and last name, centred in a full-width column. Values arrive as plain
 * parameters, so the caller owns loading and state, and the preview supplies sample values with no
 * bitmap.
 */
package com.teltario.rog.librogaccore.ui.profile.control

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * The preview passes a null bitmap, which exercises the no-picture path of UserProfileImage.
 */
@PreviewRog
@Composable
private fun NormalUserProfileViewPreview() {
    ArmouryCrateAndroidTheme {
        NormalUserProfileView(
            bitmap = null,
            account = "01234567890",
            firstName = "Jane",
            lastName = "Sample"
        )
    }
}

@Composable
fun NormalUserProfileView(
    bitmap: Bitmap?,
    account: String,
    firstName: String,
    lastName: String
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A fixed 30 dp top gap separates the image from whatever sits above this column.
        Spacer(modifier = Modifier.height(30.dp))
        UserProfileImage(bitmap, null)

        // The inner column adds 16 dp side padding and 5 dp vertical padding, and then a 12 dp
        // spacer, so the first row starts 17 dp below the image.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 5.dp)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(12.dp))
            // Labels come from string resources. The call order here (account, first name, last
            // name) is the on-screen order.
            ProfileRow(stringResource(id = R.string.account), account)
            ProfileRow(stringResource(id = R.string.firstName), firstName)
            ProfileRow(stringResource(id = R.string.lastName), lastName)
        }
    }
}
