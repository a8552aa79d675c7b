/*
 * Shows the error screen that stays up while the link to the device is down. It draws an
 * illustration, a help text with an FAQ link, a retry button and, when requested, a QR scan result
 * dialog. While the screen is composed it keeps a ConnectionStatusListener registered on
 * ConnectionService. A connecting event asks the view model to reconnect, and the view model's
 * Reconnecting state draws a loading overlay. A connected event navigates to "Operating", while
 * the retry button and the back key both navigate to "Root".
 */
package com.teltario.rog.librogaccore.ui.error

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.intf.ConnectionStatusListener
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.ui.error.intent.ErrorViewModel
import com.teltario.rog.librogaccore.ui.error.intent.ErrorViewState
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The two previews differ only in the night-mode flag, so both colour schemes can be compared side
 * by side.
 */
@Preview(
    name = "Light Mode",
    uiMode = Configuration.UI_MODE_TYPE_NORMAL,
    showSystemUi = true,
    showBackground = true
)
@Preview(
    name = "Dark Mode",
    uiMode = Configuration.UI_MODE_TYPE_NORMAL or Configuration.UI_MODE_NIGHT_YES,
    showSystemUi = true,
    showBackground = true
)
@Composable
private fun ErrorViewPreview() {
    ArmouryCrateAndroidTheme {
    }
}

/**
 * isQRFailed only sets the starting state of the scan dialog. The default coroutineScope is tied
 * to this composition, so the coroutines it launches for navigation and the drawer are cancelled
 * when the screen leaves composition.
 */
@Composable
internal fun ErrorView(
    navController: NavHostController,
    viewModel: ErrorViewModel = hiltViewModel(),
    drawerState: DrawerState,
    isQRFailed: Boolean = false,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // ConnectionService is used by name with no constructor call, so every ErrorView registers on
    // the same shared object.
    val connectionService = ConnectionService

    // One listener object is kept across recompositions; it captures the viewModel,
    // navController and coroutineScope.
    val connectionListener = remember(viewModel, navController, coroutineScope) { object : ConnectionStatusListener {
        /**
         * The loading overlay in the Box below shows only while uiState equals
         * ErrorViewState.Reconnecting.
         */
        override fun onConnecting() {
            viewModel.reconnect()
        }

        override fun onConnected() {
            RLog.d("Reconnect - resume from background.")
            // Navigation runs inside a coroutine on the composition's scope rather than directly
            // in the callback, so it stops once that scope is cancelled.
            coroutineScope.launch {
                navController.navigate("Operating")
            }
        }

        override fun onDisconnected() {
        }

        override fun onException() {
        }
    } }

    // The listener is registered when the view enters composition and removed when it leaves.
    DisposableEffect(connectionListener) {
        // DisposableEffect is keyed on the listener. When the viewModel, navController or scope
        // changes, the old listener is removed before the new one is added, so two listeners never
        // run at once.
        connectionService.addConnectionListener(connectionListener)
        // Without this removal the listener would stay on the shared service and could still
        // navigate after the screen is gone.
        onDispose { connectionService.removeConnectionListener(connectionListener) }
    }

    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //含Navigation按鈕的ErrorView頂部工具列
        ROGTopAppBar(
            stringResource(id = com.teltario.rog.libroguicore.R.string.remote_control),
            null,
            onClick = {
                coroutineScope.launch {
                    // drawerState.open is a suspend call, so it needs a coroutine.
                    drawerState.open()
                }
            },
            content = {},
            onClickSE = {}
        )

        //ErrorView內容
        Box(
            contentAlignment = Alignment.TopStart,
        ) {

            // The extra 56.dp of bottom padding keeps the retry button clear of the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 56.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The illustration follows ROGColorScheme.isDark(): the _d drawable in dark mode,
                // the _l drawable otherwise.
                Image(
                    painter = painterResource(
                        id = if (ROGColorScheme.isDark())
                            R.drawable.ac_mobile_oobe_illurs_d
                        else R.drawable.ac_mobile_oobe_illurs_l
                    ),
                    contentDescription = "",
                    modifier = Modifier.size(360.dp)
                )

                Spacer(modifier = Modifier.height(14.dp))

                Row(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // The text comes from errorStringContent, which has a tappable FAQ link
                    // spliced into the localized message.
                    Text(
                        text = errorStringContent(),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Left,
                    )
                }


                // The weighted spacer takes all leftover height, which pushes the retry button to
                // the bottom of the column.
                Spacer(modifier = Modifier.weight(1f))

                // Retry goes back to the "Root" route rather than calling the view model, so
                // reconnecting starts over from there.
                ROGButton(
                    text = stringResource(id = R.string.retry),
                    isPrimary = true,
                    onClick = {
                        navController.navigate("Root")
                    })

            }

            // Box stacks its children, so the loading view is drawn on top of the error content
            // rather than replacing it.
            if (viewModel.uiState.collectAsState().value == ErrorViewState.Reconnecting) {
                ROGLoadingView(
                    title = stringResource(id = R.string.connecting),
                )
            }
        }
    }

    // remember has no key, so the flag is read from isQRFailed only once; later changes to that
    // parameter are ignored.
    val isQRScanFailed = remember { mutableStateOf(isQRFailed) }

    if (isQRScanFailed.value) {
        // The same state object is passed to the dialog, which lets the dialog clear it and close
        // itself as well.
        ROGAlertDialog(
            Modifier.height(247.dp),
            isQRScanFailed,
            decoView = {
                Column(modifier = Modifier
                    .fillMaxSize()
                    .height(217.dp)
                    .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = stringResource(
                            id = R.string.scan_result
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W500,
                        textAlign = TextAlign.Start,
                        lineHeight = 16.06.sp,
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                    // String.format puts a newline into the placeholder of the localized scan
                    // message, so the line break stays out of the translation.
                    Text(
                        text = String.format(
                            stringResource(id = R.string.info_scan_result),
                            "\n"
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Start,
                        lineHeight = 14.06.sp,
                    )

                    // The weighted spacer keeps the OK button at the bottom of the fixed-height
                    // dialog.
                    Spacer(modifier = Modifier.weight(1f))

                    ROGButton(
                        modifier = Modifier.width(220.dp),
                        text = stringResource(id = R.string.ok)
                    )
                    {
                        // Clearing the flag removes the dialog at the next recomposition.
                        isQRScanFailed.value = false
                    }

                }
            }
        )
    }

    // The back key does the same as retry and leaves for "Root" instead of popping the back stack.
    BackHandler {
        coroutineScope.launch {
            navController.navigate("Root")
        }
    }
}

@Composable
private fun errorStringContent() = buildAnnotatedString {

    // The resource must contain the marker "{0}" where the FAQ link belongs.
    val infoRes = stringResource(id = R.string.info_error_faq)
    // For example, "See {0} for help" splits into ["See ", " for help"]. Without the marker the
    // list has one element and infoList[1] throws. Text after a second marker would be dropped.
    val infoList = infoRes.split("{0}")

    append(infoList[0])
    // LinkAnnotation.Url makes the wrapped text open the FAQ address when tapped.
    withLink(
        LinkAnnotation.Url(
            stringResource(id = R.string.info_error_faq_url),
        )
    ) {
        // The link is coloured with the primary colour and underlined so it stands out from the
        // plain text.
        withStyle(style = SpanStyle(color = ROGColorScheme.ROGPrimary, textDecoration = TextDecoration.Underline)) {
            append("FAQ")
        }
    }
    append(infoList[1])
}
