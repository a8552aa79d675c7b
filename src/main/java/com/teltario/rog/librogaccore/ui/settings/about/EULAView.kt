/*
 * Shows the licence-agreement screen: a top bar with a back action, a fixed-height scrolling area
 * holding a WebView that loads a local page picked by the current color scheme, and a confirm
 * button. The WebView is built once inside the AndroidView factory. Its WebViewAssetLoader maps
 * "/assets/" and "/res/" request paths to the app's assets and resources, and
 * LocalContentWebViewClient receives that loader. Confirming records the claim through the view
 * model, then leaves the screen.
 */
package com.teltario.rog.librogaccore.ui.settings.about

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.webkit.WebViewAssetLoader
import com.teltario.rog.librogaccore.ui.control.LocalContentWebViewClient
import androidx.webkit.WebViewAssetLoader.AssetsPathHandler
import androidx.webkit.WebViewAssetLoader.ResourcesPathHandler
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Preview
@Composable
private fun GDPRViewPreview() {

    ArmouryCrateAndroidTheme {

    }

}

/**
 * viewModel and coroutineScope default to a Hilt-provided AboutViewModel and a scope tied to this
 * composition, so callers normally pass only navController and drawerState.
 */
@Composable
fun EULAView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: AboutViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {

    Column(modifier = Modifier.padding(bottom = 56.dp)) {
        ROGTopAppBar(
            headline = stringResource(id = R.string.eula),
            navType = ROGTopBarNavType.BACK,
            headNavClick = {
                coroutineScope.launch {
                    navController.navigateUp()
                }
            }
        )
        Spacer(Modifier.height(20.dp))
        Column(
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 0.dp
            )
        ) {
            Column(
                modifier = Modifier
                    .padding(
                        horizontal = 14.dp,
                        vertical = 0.dp
                    )
                    .height((LocalConfiguration.current.screenHeightDp * 0.75).dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // The format argument is "d" when ROGColorScheme.isDark() is true and "l"
                // otherwise, so each scheme gets its own page path.
                val pagePath = if (ROGColorScheme.isDark()) {
                    stringResource(id = R.string.eula_file_path, "d")
                } else {
                    stringResource(id = R.string.eula_file_path, "l")
                }
                // With no update block, the factory runs only when the view is created, and
                // pagePath is captured at that moment. A later theme change recomposes the path
                // but does not reload the page.
                AndroidView(
                    factory = { context ->
                        val assetPathHandler = AssetsPathHandler(context)
                        val resourcesPathHandler = ResourcesPathHandler(context)
                        val assetLoader = WebViewAssetLoader.Builder()
                            .addPathHandler("/assets/", assetPathHandler)
                            .addPathHandler("/res/", resourcesPathHandler)
                            .build()

                        val webViewClient = LocalContentWebViewClient(assetLoader)
                        WebView(context).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            this.webViewClient = webViewClient
                            setBackgroundColor(
                                0x00
                            ) // Set the background as transparent.
                            // All settings are applied before loadUrl, so the first load already
                            // runs with them.
                            settings.allowFileAccess = true
                            settings.javaScriptEnabled = true
                            settings.useWideViewPort = true
                            settings.setSupportZoom(false)
                            loadUrl(pagePath)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }

            // weight(1f) takes the leftover height in the column, which pushes the confirm button
            // to the bottom.
            Spacer(
                modifier = Modifier.weight(1f)
            )
            ROGButton(
                text = stringResource(id = R.string.confirm)
            ) {
                // The claim is recorded before navigateUp, so it is made before this screen is
                // popped.
                viewModel.onEULAClaim()
                navController.navigateUp()
            }
        }
    }
}
