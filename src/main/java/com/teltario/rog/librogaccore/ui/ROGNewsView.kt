/*
 * Shows a news screen whose body is chosen by the view model's state: a pull-to-refresh list of
 * news items, an embedded web page, a loading spinner, or a network error view with retry. The top
 * app bar is drawn in every state, and its back action opens the navigation drawer through the
 * supplied coroutine scope. While loading, the activity's network status is passed to the view
 * model. Tapping a list item opens its link in another app and reports the link to the view model.
 * Back in the web page state asks the view model to hide that page.
 */
package com.teltario.rog.librogaccore.ui

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Surface
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.teltario.rog.librogaccore.ui.error.NetworkErrorView
import com.teltario.rog.librogaccore.ui.intent.ROGNewsState
import com.teltario.rog.librogaccore.ui.intent.ROGNewsViewModel
import com.teltario.rog.librogaccore.ui.news.ROGNewsItemView
import com.teltario.rog.librogaccore.util.ext.isNetworkEnabled
import com.teltario.rog.libroguicore.ext.findActivity
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ROGNewsView(
    drawerState: DrawerState,
    viewModel: ROGNewsViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // Collection pauses while the lifecycle is below STARTED. Reading uiState.value in the when
    // below makes this composable recompose on each state change.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()

    val context = LocalContext.current
    val activity = context.findActivity()
    // When the context is not backed by an activity, the network is treated as disabled, so the
    // loading branch would report false.
    val networkEnabled = activity?.isNetworkEnabled() ?: false

    ROGTopAppBar(
        title = "ROG News",
        endIcon = null,
        onBackClick = {
            coroutineScope.launch {
                // open() is a suspend function, so it needs a coroutine. The bar's back icon opens
                // the drawer instead of navigating back.
                drawerState.open()
            }
        }
    )

    when(uiState.value) {
        ROGNewsState.Normal -> {
            val pullToRefreshState = rememberPullToRefreshState()
            // This flag lives only while the Normal branch stays composed. If the state leaves
            // Normal and returns, the branch is recreated and the flag starts at false again.
            var refreshing by remember { mutableStateOf(false) }

            PullToRefreshBox(
                isRefreshing = refreshing,
                onRefresh = { refreshing = true; viewModel.reload() },
                state = pullToRefreshState,
                indicator = {
                    PullToRefreshDefaults.Indicator(
                        modifier = Modifier.align(Alignment.TopCenter),
                        isRefreshing = refreshing,
                        state = pullToRefreshState,
                        containerColor = ROGColorScheme.backgroundSecondary,
                        color = ROGColorScheme.ROGPrimary
                    )
                }
            ) {
                LazyColumn(
                    modifier = Modifier.padding(
                        horizontal = 16.dp, vertical = 0.dp
                    )
                ) {
                    // The list is copied each time this content lambda runs, so the indices below
                    // always refer to this copy.
                    val items = viewModel.newsItems.toList()
                    items(items.size){
                        val item = items[it]
                        ROGNewsItemView(item){
                            // The link goes to whichever app handles ACTION_VIEW, and only after
                            // that is the view model told which link was opened.
                            val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(item.link))
                            context.startActivity(launchIntent)
                            viewModel.onCellClicked(item.link)
                        }
                    }
                }
            }
        }
        ROGNewsState.WebView -> {
            // Only the default behaviour is kept, but setting any client makes links load inside
            // the WebView instead of in a browser.
            val client = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                }
            }

            // factory builds the WebView once. update runs after that and again when values it
            // reads change, calling loadUrl with the current url each time.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxSize(),

                factory = { ctx ->
                    WebView(ctx).apply {
                        settings.javaScriptEnabled = true
                        webViewClient = client
                        // Overview mode with a wide viewport fits the page width to the view.
                        settings.loadWithOverviewMode = true
                        settings.useWideViewPort = true
                        settings.setSupportZoom(true)
                        // Let the WebView handle touch events itself
                        setOnTouchListener { _, _ -> false }
                    }
                },
                update = { webView -> webView.loadUrl(viewModel.url.value) }
            )
            // This handler only intercepts system back while this branch is composed. Back
            // therefore leaves the page through the view model instead of walking the WebView's
            // history.
            BackHandler {
                viewModel.onHideWebView()
            }
        }
        ROGNewsState.Loading -> {
            ROGLoadingView()
            // This call sits in the composition body, so it runs on every recomposition of this
            // branch, not just once.
            viewModel.checkNetwork(networkEnabled)
        }
        ROGNewsState.NetworkError -> {
            // Retry triggers the same reload as pull-to-refresh.
            NetworkErrorView({
                viewModel.reload()
            })
        }
    }
}

@Preview(
    device = Devices.NEXUS_7_2013,
    name = "ROGNewsView"
)
@Composable
private fun ROGNewsViewPreview() {
    ArmouryCrateAndroidTheme {
        Surface(
            color = ROGColorScheme.backgroundPrimary,
            modifier = Modifier.fillMaxSize()
        ) {
            // The drawer starts open, and every other parameter uses its default.
            ROGNewsView(rememberDrawerState(initialValue = DrawerValue.Open))
        }
    }
}
