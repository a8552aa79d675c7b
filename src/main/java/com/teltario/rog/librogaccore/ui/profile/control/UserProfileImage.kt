/*
 * Draws a circular user avatar in a 132 by 160 dp area, with an optional rank badge laid over its
 * bottom edge. UserProfileImage shows the bundled default thumbnail when no user bitmap is given.
 * It draws the badge area only when an elite level is passed. The badge uses the supplied bitmap
 * if there is one, otherwise the drawable that getEliteBadgeResId picks for the level and the
 * current dark or light theme. Two previews render the component with and without a level.
 */
package com.teltario.rog.librogaccore.ui.profile.control

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

@Composable
fun UserProfileImage(
    userImage: Bitmap?,
    badgeBitmap: Bitmap?,
    eliteLevel: EliteLevel? = null
) {
    // The frame is 28 dp taller than the 132 dp avatar. The 61 dp badge box, aligned to the
    // bottom, starts 99 dp down, so it overlaps the avatar's lower 33 dp.
    Box(
        modifier = Modifier
            .width(132.dp)
            .height(160.dp)
    ) {
        Box(
            modifier = Modifier
                .size(132.dp)
                .drawBehind {
                    // Radius is half the box width, 66 dp, so the disc fills the 132 dp box. The
                    // 129 dp image centred on it leaves a 1.5 dp ring of this colour.
                    drawCircle(
                        ROGColorScheme.controlQuaternary,
                        radius = size.width.toDp().toPx() / 2
                    )
                }
                .align(Alignment.TopCenter)
        ) {
            // A null userImage falls back to the decoded default thumbnail. Crop scaling fills the
            // circle whatever the source aspect ratio.
            Image(
                modifier = Modifier
                    .size(129.dp)
                    .border(2.dp, SolidColor(ROGColorScheme.backgroundPrimary), CircleShape)
                    .clip(CircleShape)
                    .align(Alignment.Center),
                bitmap = (userImage ?: BitmapFactory.decodeResource(
                    LocalContext.current.resources, R.drawable.ac_mobile_default_thumbnail
                ))!!.asImageBitmap(),
                contentDescription = "",
                contentScale = ContentScale.Crop
            )
        }
        // Without a level, nothing is drawn for the badge, even if badgeBitmap is non-null.
        eliteLevel?.let {
            Box(
                modifier = Modifier
                    .size(61.dp)
                    .drawBehind {
                        translate(top = 0.dp.toPx()) {
                            // A 19 dp radius gives a 38 dp disc behind the 32 dp badge, leaving a
                            // 3 dp backdrop ring.
                            drawCircle(
                                ROGColorScheme.BG60,
                                radius = 19.dp.toPx()
                            )
                        }
                    }
                    .align(Alignment.BottomCenter)
            ) {
                // A supplied badge bitmap takes priority over the level's bundled drawable.
                if (badgeBitmap != null) {
                    Image(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .align(Alignment.Center),
                        bitmap = badgeBitmap.asImageBitmap(),
                        contentDescription = "",
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Image(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .align(Alignment.Center),
                        painter = painterResource(
                            id = getEliteBadgeResId(it)
                        ),
                        contentDescription = "",
                        contentScale = ContentScale.Crop
                    )
                }
            }


        }
    }
}

/**
 * Picks the dark or light variant from ROGColorScheme.isDark() at the moment of the call. Any
 * level other than the three named cases falls to the explorer artwork.
 */
private fun getEliteBadgeResId(elitLevel: EliteLevel): Int {
    return when (elitLevel) {
        EliteLevel.SuperElite -> {
            if (ROGColorScheme.isDark()) {
                R.drawable.ac_uc_img_superelite_d
            } else {
                R.drawable.ac_uc_img_superelite_l
            }
        }

        EliteLevel.Elite -> {
            if (ROGColorScheme.isDark()) {
                R.drawable.ac_uc_img_elite_d
            } else {
                R.drawable.ac_uc_img_elite_l
            }
        }

        EliteLevel.Professional -> {
            if (ROGColorScheme.isDark()) {
                R.drawable.ac_uc_img_professional_d
            } else {
                R.drawable.ac_uc_img_professional_l
            }
        }

        else -> {
            if (ROGColorScheme.isDark()) {
                R.drawable.ac_uc_img_explorer_d
            } else {
                R.drawable.ac_uc_img_explorer_l
            }
        }


    }
}


/**
 * Preview with no user image and no level, so only the default thumbnail and its ring are drawn.
 */
@Composable
private fun NormalUserProfileViewPreview() {
    ArmouryCrateAndroidTheme {
        UserProfileImage(
            userImage = null,
            badgeBitmap = null,
            eliteLevel = null
        )
    }
}

/**
 * Preview with no badge bitmap, so the super-elite drawable from getEliteBadgeResId is shown.
 */
@Composable
private fun EliteUserProfileImagePreview() {
    ArmouryCrateAndroidTheme {
        UserProfileImage(
            userImage = null,
            badgeBitmap = null,
            eliteLevel = EliteLevel.SuperElite
        )
    }
}
