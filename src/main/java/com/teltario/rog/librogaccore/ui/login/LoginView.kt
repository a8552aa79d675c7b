/*
 * Shows the sign-in screen as a Compose function that switches on the state flow of
 * LoginViewModel: a loading view while Initial, a GDPR view, a network error page with a retry, or
 * a two-page pager of web views for the global and China services. Page loads, main-frame errors
 * and link clicks from the web views flow back to the view model, which decides the next state.
 * Success reloads the view model and then calls onLoginFinished. While the state is Login, the
 * chosen third-party login type is started on the hosting activity under a loading overlay. A
 * separate helper reads two consent cookies from the WebView cookie store, and check() reads them
 * again once, one second after it first runs.
 */
package com.teltario.rog.librogaccore.ui.login

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.ui.control.ROGWebView
import com.teltario.rog.librogaccore.ui.error.NetworkErrorView
import com.teltario.rog.librogaccore.ui.login.intent.LoginTypeState
import com.teltario.rog.librogaccore.ui.login.intent.LoginViewModel
import com.teltario.rog.librogaccore.ui.login.intent.LoginViewState
import com.teltario.rog.librogaccore.util.ext.findActivity
import com.teltario.rog.librogaccore.util.ext.isNetworkEnabled
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGPagerItem
import com.teltario.rog.libroguicore.ui.control.ROGPager
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

import kotlinx.coroutines.CoroutineScope

private var runnable: Runnable? = null

@Preview(showBackground = true)
@Composable
private fun ROGIDLoginPreview() {
    ArmouryCrateAndroidTheme {
        // Supplies a fresh closed drawer state and nav controller so the screen can render with
        // its default view model.
        LoginView(rememberDrawerState(initialValue = DrawerValue.Closed), rememberNavController())
    }
}

@Composable
fun LoginView(
    drawerState: DrawerState,
    navController: NavHostController,
    viewModel: LoginViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    onLoginFinished: () -> Unit = {},
) {
    // Each new value from the state flow recomposes this function, so the branch below always
    // follows the latest state.
    val uiState by viewModel.uiState.collectAsState()
    RLog.d("uiSate is = $uiState")

    val context = LocalContext.current
    // Falls back to false when no activity is found from the context, so the view model is then
    // told there is no network.
    val isNetworkEnabled = context.findActivity()?.isNetworkEnabled() ?: false

    when (uiState) {
        LoginViewState.Initial -> {
            ROGLoadingView()

            // This call sits in the composition, so it runs on every recomposition while the state
            // stays Initial, each time passing the current network flag.
            viewModel.checkNetwork(isNetworkEnabled)
        }
        LoginViewState.Success -> {
            // Runs once each time the state becomes Success, not on every recomposition.
            LaunchedEffect(Unit) {
                viewModel.reload()
                onLoginFinished()
            }
        }
        LoginViewState.GDPR -> {
            // Cancelling the GDPR view reloads the view model rather than navigating away here.
            GDPRView(navController, drawerState, onCanceled = {
                viewModel.reload()
            })
        }
        LoginViewState.NetworkError -> {
            androidx.compose.foundation.layout.Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The back button forwards to the hosting activity; if none is found, the press
                // does nothing.
                ROGTopAppBar(null, null, navType = ROGTopBarNavType.BACK, onBackPressed = {
                    context.findActivity()?.onBackPressed()
                })

                NetworkErrorView(onRetryClicked = {
                    viewModel.reload()
                })
            }
        }
        else -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                androidx.compose.foundation.layout.Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ROGTopAppBar(null, null, navType = ROGTopBarNavType.BACK, onBackPressed = {
                        context.findActivity()?.onBackPressed()
                    })

                    // One client object is built on each recomposition of this branch, and both
                    // pager pages share it, so callbacks from either web view reach the same view
                    // model.
                    val webClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            RLog.s("WebView onPageFinished URL= $url")
                            RLog.d("WebView onPageFinished")
                            // Only a non-null finished URL is passed on; a null one is logged and
                            // then dropped.
                            url?.let { viewModel.onPageFinished(it) }
                        }

                        override fun onReceivedError(
                            view: WebView?,
                            request: WebResourceRequest?,
                            error: WebResourceError?
                        ) {
                            super.onReceivedError(view, request, error)
                            RLog.e("WebView onReceived Error : $error")
                            // Only a failed main page switches the screen to the error page.
                            if (request?.isForMainFrame == true) {
                                viewModel.showErrorPage()
                            }
                        }

                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // With no request there is nothing to inspect, so false lets the
                            // WebView load the page itself.
                            if (null == request) {
                                return false
                            }

                            val url = request.url.toString()
                            RLog.s("shouldOverrideUrlLoading URL= $url")

                            // the view model decides whether it handles this URL itself
                            if (viewModel.onUrlLoading(url)) {
                                return true
                            }

                            // When the view model declines the URL, the default WebViewClient
                            // answer is used, which lets the WebView load it.
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }

                    // The list order fixes the page index: index 0 is the global service and index
                    // 1 is the China service.
                    val list = listOf(
                        ROGPagerItem(stringResource(R.string.login_global_service)) {
                            val url by viewModel.globalUrl.collectAsState()
                            Surface {
                                ROGWebView(url, webClient)
                            }
                        },
                        ROGPagerItem(stringResource(R.string.login_china_service)) {
                            val url by viewModel.chinaUrl.collectAsState()
                            Surface {
                                ROGWebView(url, webClient)
                            }
                        },
                    )

                    // On each page change the loading state is set first, then the service is
                    // switched by index; swiping to the second page gives index 1, so
                    // onServiceChanged(true) selects China, and index 0 gives false.
                    ROGPager(modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp, vertical = 0.dp),
                        list,
                        onPageChanged = {
                            RLog.d("ROGPager onPageChanged = $it")
                            viewModel.showLoading(true)
                            viewModel.onServiceChanged(it == 1)
                        })
                }

                // start the selected third-party sign-in over the web page
                if (uiState == LoginViewState.Login) {
                    // Runs once per login type while the state stays Login, not on each recomposition.
                    val loginType = viewModel.loginTypeState.collectAsState().value
                    // Keyed on the login type, so a change of type cancels this effect and starts
                    // the login for the new type.
                    LaunchedEffect(loginType) {
                        when (loginType) {
                            LoginTypeState.GOOGLE -> context.findActivity()?.loginByOpenId(LoginType.GOOGLE)
                            LoginTypeState.FACEBOOK -> context.findActivity()?.loginByOpenId(LoginType.FACEBOOK)
                            LoginTypeState.QQ -> context.findActivity()?.loginByOpenId(LoginType.TENCENT_QQ)
                            else -> RLog.e("Unknown login method.")
                        }
                    }

                    // Drawn after the column inside the Box, so the loading view sits on top of
                    // the pager while the login runs.
                    ROGLoadingView()
                }
            }
        }
    }
}

@Composable
fun check() : Boolean {
    // The remembered state is filled from the cookie store only on the first composition; later
    // recompositions keep the stored value.
    var hasCookieConsent = remember { mutableStateOf(checkCookieCondition())}
    DisposableEffect(Unit) {
        val handler = Handler(Looper.getMainLooper())
        val task = Runnable {
            hasCookieConsent.value = checkCookieCondition()
        }
        // The task is posted once, not repeated; when it fires and the value changes, the caller
        // recomposes and reads the new result.
        handler.postDelayed(task, 1000)
        onDispose {
            // Removing the pending task when the composable leaves before one second passes keeps
            // it from writing to state that is no longer shown.
            handler.removeCallbacks(task)
        }
    }
    // Returns the value as it stands now, so a caller sees false until consent cookies exist,
    // either on first read or after the one-second recheck.
    return hasCookieConsent.value
}

// true once both cookie-policy consent cookies are set
private fun checkCookieCondition() : Boolean {
    var mUrl = "https://www.vendor.example/"
    // CookieManager returns null when the store holds no cookies for this URL, which falls through
    // to false.
    var cookies = CookieManager.getInstance().getCookie(mUrl)
    if (cookies != null) {
        Log.d("CookieManager.getInstance().getCookie TestForCookie", "cookie present")
        // Splitting on semicolons leaves a leading space on most entries, and the contains tests
        // below still match them.
        var cookieArr = cookies.split(";")
        var isReadCookiePolicyDNT = false
        var isReadCookiePolicyDNTAa = false
        for (it in cookieArr) {
            if (it.contains("isReadCookiePolicyDNT=Yes")){
                isReadCookiePolicyDNT = true
            }
            if (it.contains("isReadCookiePolicyDNTAa=true")){
                isReadCookiePolicyDNTAa = true
            }
        }
        // Both flags must be found; for example "a=1; isReadCookiePolicyDNT=Yes;
        // isReadCookiePolicyDNTAa=true" gives true, while a string with only the first entry gives
        // false.
        if (isReadCookiePolicyDNT && isReadCookiePolicyDNTAa){
            Log.d("setOnTouchListener", "TestForCookie")
            return true
        }
    }
    return false
}
