/*
 * Renders the About settings screen as a column under a top bar with a back action: a version row,
 * an optional case-number row, a section heading and two rows that navigate elsewhere. AboutView
 * reads version and caseNumber from the injected AboutViewModel and builds each entry with the
 * private AboutRow. AboutRow draws the title, an optional description slot, an optional arrow and
 * a divider, and makes the whole row tappable. Taps either navigate with the NavHostController or
 * start a view intent from the hosting activity.
 */
package com.teltario.rog.librogaccore.ui.settings.about

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ext.findActivity
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import kotlinx.coroutines.CoroutineScope

/**
 * The viewModel default is supplied through Hilt, so callers usually pass only navController and
 * drawerState.
 */
@Composable
fun AboutView(
    navController: NavHostController,
    viewModel : AboutViewModel = hiltViewModel(),
    drawerState: DrawerState,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The back tap calls navigateUp, which returns to the previous destination on the back
        // stack.
        ROGTopAppBar(
            stringResource(id = R.string.about),
            topbarColor = null,
            topBarNavType = ROGTopBarNavType.BACK,
            onBackTap = { navController.navigateUp() }
        )
        // This 12dp inset adds to the 24dp padding inside each row and the heading, so every text
        // starts 36dp from the screen edge.
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp)) {

            // Captured during composition because the tap lambda below runs outside composition,
            // where LocalContext cannot be read.
            val context = LocalContext.current

            AboutRow(
                title = stringResource(id = R.string.app_version),
                titleFontWeight = FontWeight.W500,
                description = {
                    Text(
                        text = viewModel.version,
                        color = ROGColorScheme.controlPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W700,
                        fontFamily = FontFamily.SansSerif
                    )
                }
            )

            // When AppService.isChina is false, this row is not composed and the version row is
            // followed directly by the heading.
            if (AppService.isChina) {
                AboutRow(
                    title = stringResource(id = R.string.case_number),
                    titleFontWeight = FontWeight.W500,
                    description = {
                        Text(
                            text = viewModel.caseNumber,
                            color = ROGColorScheme.controlPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W700,
                            fontFamily = FontFamily.SansSerif
                        )
                    },
                    showNavButton = false,
                    onTap = {
                        // Opens the public ICP filing lookup site
                        val activity = context.findActivity()
                        activity?.let {
                            // A null result from findActivity makes the tap a no-op; starting from
                            // an activity avoids the FLAG_ACTIVITY_NEW_TASK requirement that a
                            // non-activity context would have.
                            it.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://beian.miit.gov.cn/")
                                )
                            )
                        }
                    }
                )
            }

            // The fixed 40dp height puts the text at the top, and the unused height serves as the
            // gap before the next row.
            Text(
                text = stringResource(id = R.string.terms_and_policy),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .padding(horizontal = 24.dp, vertical = 0.dp),
                color = ROGColorScheme.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.W700,
                fontFamily = FontFamily.SansSerif
            )

            // Each route string must match a destination in the NavHost graph, or navigate throws
            // IllegalArgumentException.
            AboutRow(
                title = stringResource(id = R.string.privacy_policy),
                titleFontWeight = FontWeight.W400,
                onTap = {
                    navController.navigate("AboutPP")
                }
            )

            AboutRow(
                title = stringResource(id = R.string.eula),
                titleFontWeight = FontWeight.W400,
                onTap = {
                    navController.navigate("AboutEULA")
                }
            )
        }
    }
}

/**
 * The arrow appears only if onTap is given and showNavButton stays true, so the version row, which
 * passes no onTap, has no arrow and ignores taps.
 */
@Composable
private fun AboutRow(
    title: String,
    titleFontWeight: FontWeight = FontWeight.W400,
    description: (@Composable () -> Unit)? = null,
    showNavButton: Boolean = true,
    onTap: (() -> Unit)? = null
) {
    // The Unit key keeps this gesture block from restarting on recomposition, so it keeps calling
    // the onTap it captured first; the Box spans the spacers and divider too, so taps there count.
    Box(
        modifier = Modifier.pointerInput(Unit) {
            detectTapGestures(
                onTap = {
                    onTap?.invoke()
                }
            )
        }
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 24.dp,
                        vertical = 0.dp
                    ),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weighted children split the width left after padding and the 24dp icon at 0.8 to
                // 0.05; on a 360dp row, 360 − 48 − 24 = 288dp gives this column about 271dp and
                // the spacer about 17dp.
                Column(
                    modifier = Modifier
                        .weight(0.8f)
                ) {
                    Text(
                        text = title,
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = titleFontWeight,
                        fontFamily = FontFamily.SansSerif
                    )
                    // The 5dp gap is added only with a description, so title-only rows have
                    // nothing under the title.
                    description?.let {
                        Spacer(modifier = Modifier.height(5.dp))
                        it()
                    }
                }
                Spacer(modifier = Modifier.weight(0.05f))
                if (showNavButton && onTap != null) {
                    // Rotating 180° makes the drawable face the opposite way from how it is drawn.
                    Icon(
                        painter = painterResource(com.teltario.rog.libroguicore.R.drawable.ac_mobile_back_n),
                        contentDescription = "",
                        modifier = Modifier
                            .width(24.dp)
                            .rotate(180f),
                        tint = ROGColorScheme.controlPrimary
                    )
                }
            }
            // Each row ends with 20dp space, a 1dp divider and 20dp space, 41dp in all, so a
            // divider separates consecutive rows and also follows the last one.
            Spacer(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth()
            )
            HorizontalDivider(
                thickness = 1.dp,
                color = ROGColorScheme.basic80,
            )
            Spacer(
                modifier = Modifier
                    .height(20.dp)
                    .fillMaxWidth()
            )
        }
    }
}

@PreviewLightDark
@Composable
private fun AboutViewPreview() {
    ArmouryCrateAndroidTheme {

    }
}
