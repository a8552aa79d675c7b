/*
 * Shows the user-center screen for a signed-in normal user: a top bar that opens the drawer or
 * logs out, profile fields read from LoginService, and, outside the China service, a join-elite
 * button. Pressing the button sets a shared showDialogState to true and calls
 * viewModel.joinElite(). That same state object goes to ShowDialog, which waits for the view
 * model's redirectUrl to become non-empty and then loads it in a web view. The web view moves from
 * the account info page to the reward page; reaching the reward page triggers checkEliteState and
 * hides the loading overlay.
 */
package com.teltario.rog.librogaccore.ui.profile

import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.ui.control.ROGWebView
import com.teltario.rog.librogaccore.ui.intent.UserCenterViewModel
import com.teltario.rog.librogaccore.ui.profile.control.NormalUserProfileView
import com.teltario.rog.librogaccore.ui.profile.control.UCTopAppBar
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Composable
fun NormalUserView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: UserCenterViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // Created here rather than inside ShowDialog so the join button and the dialog share one flag;
    // the button only ever sets it to true.
    val showDialogState = remember {
        mutableStateOf(false)
    }

    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // Keyed on the scope and drawer state so the lambda is rebuilt only when either changes;
        // drawerState.open() suspends, which is why it runs in a launched coroutine.
        val openDrawer: () -> Unit = remember(coroutineScope, drawerState) { { coroutineScope.launch { drawerState.open() } } }
        val logOut = remember(viewModel) { { viewModel.logout() } }

        UCTopAppBar(
            onNavClicked = openDrawer,
            onLogout = logOut
        )

        // Each !! throws NullPointerException if LoginService.asusReturnData is null, so this
        // screen requires login data to be present before it composes.
        val email = LoginService.asusReturnData!!.account
        val firstName = LoginService.asusReturnData!!.firstName
        val lastName = LoginService.asusReturnData!!.lastName

        NormalUserProfileView(null, email, firstName, lastName)

        // Weight 1f takes all leftover column height, pushing the button box down so it sits 56 dp
        // above the bottom edge.
        Spacer(modifier = Modifier.weight(1f))

        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 56.dp
                )
        ) {

            if (!LoginService.isChinaService()) {
                val joinEliteText = stringResource(R.string.join_elite)

                val onClick = remember(viewModel) {
                    {
                        showDialogState.value = true
                        // The dialog opens before the join request completes; until redirectUrl
                        // emits a non-empty value, the dialog shows only the loading view.
                        viewModel.joinElite()
                    }
                }

                ROGButton(
                    text = joinEliteText,
                    onClick = onClick
                )
            }
        }

        ShowDialog(openDialog = showDialogState)
    }
}

@Composable
private fun ShowDialog(
    viewModel: UserCenterViewModel = hiltViewModel(),
    openDialog: MutableState<Boolean> = remember { mutableStateOf(false) },
) {

    val configuration = LocalConfiguration.current

    // The dialog is 60% of the screen height; for example, an 800 dp screen gives a 480 dp dialog.
    val screenHeight = configuration.screenHeightDp.dp

    ROGAlertDialog(
        modifier = Modifier.height((screenHeight * 0.6F)),
        showDialog = openDialog
    ) {

        Box(
            modifier = Modifier.fillMaxSize().padding(2.dp)
        ) {


            val loadingState = remember {
                mutableStateOf(true)
            }

            // An empty string means no redirect is ready yet; each new emission recomposes this
            // block.
            val value = viewModel.redirectUrl.collectAsState().value


            // The web view exists only while a URL is known and the dialog is open, so closing the
            // dialog removes it.
            if (value != "" && openDialog.value) {

                ROGWebView(
                    url = value,
                    visible = MutableStateFlow(View.VISIBLE),
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // Delegates to the default behaviour, so every link loads inside this
                            // web view.
                            return super.shouldOverrideUrlLoading(view, request)

                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)

                            if (url != null) {

                                val ASUS_ACCOUNT_HOST = "https://account.maker.example/"

                                // After the account info page, continue on to the reward page
                                if (url.startsWith(ASUS_ACCOUNT_HOST)) {
                                    // The view null check guards the redirect, because
                                    // onPageFinished can receive a null view.
                                    if (url.contains("/info.aspx") && view != null) {
                                        view.loadUrl("https://portal.maker.example/elite/reward/all")
                                    }
                                }

                                val ROG_COM_HOST = "https://portal.maker.example/elite/reward/all"
                                // Every finished load under this prefix calls checkEliteState
                                // again, including the load triggered by the redirect above.
                                if (url.startsWith(ROG_COM_HOST)) {
                                    viewModel.checkEliteState()
                                    loadingState.value = false
                                }
                            }
                        }

                    }
                )


            }

            // Drawn after the web view in the Box, so the loading view covers it until the reward
            // page finishes loading.
            if (value == "" || loadingState.value) {
                ROGLoadingView()
            }
        }
    }
}
