/*
 * Builds a user center screen for an elite member: a top bar that opens the navigation drawer or
 * logs out, above a pager with three fixed tabs. The profile tab draws only once the view model's
 * elite profile flow holds a value, taking the phone number from the separate account profile and
 * the picture from the headshot flow. The activity and reward tabs each host a web view, and both
 * share one loading flag and one visibility flow. A finished page in either tab therefore hides
 * both spinners and writes VISIBLE for both web views. Each tab switch reports the tab index and
 * raises the loading flag again.
 */
package com.teltario.rog.librogaccore.ui.profile

import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.ui.control.ROGWebView
import com.teltario.rog.librogaccore.ui.intent.UserCenterViewModel
import com.teltario.rog.librogaccore.ui.profile.control.EliteUserProfileView
import com.teltario.rog.librogaccore.ui.profile.control.UCTopAppBar
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.librogapi.ROGURLs
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGPager
import com.teltario.rog.libroguicore.ui.control.ROGPagerItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

@Composable
fun EliteUserView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: UserCenterViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
) {
    Column {
        // Opening the drawer is a suspend call, so it is launched in the given scope. The keyed
        // remember keeps the same lambda until the scope or drawer state changes.
        UCTopAppBar(
            onNavClicked = remember(coroutineScope, drawerState) { { coroutineScope.launch { drawerState.open() } } },
            onLogout = remember(viewModel) { { viewModel.logout() } }
        )
        Box(modifier = Modifier.fillMaxSize()) {
            // These values update whenever the view model's flows emit. Collection pauses while
            // the lifecycle is below STARTED.
            val asusUser by viewModel.asusUserProfile.collectAsStateWithLifecycle()
            val eliteUser by viewModel.eliteUserProfile.collectAsStateWithLifecycle()
            val headshot by viewModel.headshotBitmap.collectAsStateWithLifecycle()
            // The flag starts true so the spinner shows before any page has finished. It is shared
            // by both web tabs and the page-change handler.
            val showLoadingProgress = remember { mutableStateOf(true) }
            // Both web views share this flow. It starts at View.INVISIBLE and is set to
            // View.VISIBLE by whichever page finishes loading first.
            val webViewVisibility = remember { MutableStateFlow(View.INVISIBLE) }

            ROGPager(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
                pages = listOf(
                    ROGPagerItem(stringResource(R.string.profile)) {
                        // While eliteUser is null the profile tab stays empty. Once it is set,
                        // each non-null assertion below throws if its field is null.
                        eliteUser?.let {
                            // The point total is narrowed with toInt(). A missing account profile
                            // gives an empty phone number, and no badge bitmap is passed.
                            EliteUserProfileView(
                                point = it.totalPoint!!.toInt(),
                                maxPoint = it.tierInfo.scoreToReach!!,
                                firstName = it.firstName!!,
                                lastName = it.lastName!!,
                                email = it.email!!,
                                phoneNumber = asusUser?.mobile ?: "",
                                birth = it.birthday!!,
                                userImage = headshot,
                                badgeBitmap = null,
                                currentEliteTitle = it.tierInfo.currentTitle!!,
                                nextEliteTitle = it.tierInfo.nextTitle!!
                            )
                        }
                    },
                    ROGPagerItem(stringResource(R.string.activity)) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            Surface {
                                ROGWebView(
                                    url = ROGURLs.onServer(ROGURLs.URL_ELITE_WW_ACTIVITY),
                                    visible = webViewVisibility,
                                    onPageFinished = remember(webViewVisibility) {
                                        {
                                            // This clears the shared flag, which hides the spinner
                                            // on both web tabs at once.
                                            showLoadingProgress.value = false
                                            // Writing View.VISIBLE also reaches the reward tab's
                                            // web view through the shared flow.
                                            webViewVisibility.value = View.VISIBLE
                                        }
                                    }
                                )

                                // The spinner comes after the web view in the same Surface, so it
                                // is drawn on top of the page until the flag drops.
                                if (showLoadingProgress.value) {
                                    ROGLoadingView()
                                }
                            }
                        }
                    },
                    ROGPagerItem(stringResource(R.string.reward)) {
                        Box(modifier = Modifier.fillMaxSize()) {
                            Surface {
                                ROGWebView(
                                    url = ROGURLs.onServer(ROGURLs.URL_ELITE_WW_REWARD),
                                    visible = webViewVisibility,
                                    onPageFinished = remember(webViewVisibility) {
                                        {
                                            // This does the same as the activity tab's callback,
                                            // so the order in which the two pages finish does not
                                            // matter.
                                            showLoadingProgress.value = false
                                            webViewVisibility.value = View.VISIBLE
                                        }
                                    }
                                )

                                if (showLoadingProgress.value) {
                                    ROGLoadingView()
                                }
                            }
                        }
                    },
                ),
                userScrollEnabled = false,
                onPageChanged = remember {
                    {
                        // The pager index goes to the event reporter. The flag then goes back to
                        // true, and only a later onPageFinished call clears it.
                        sendFirebaseEvent(it)
                        showLoadingProgress.value = true
                    }
                }
            )
        }
    }
}

// Reports which user center tab was opened.
private fun sendFirebaseEvent(pageId: Int) {
    // These indices follow the order of the pages list: 0 is profile, 1 is activity and 2 is
    // reward. Any other index sends no event.
    when (pageId) {
        0 -> FirebaseEventSender.ucProfile()
        1 -> FirebaseEventSender.ucActivity()
        2 -> FirebaseEventSender.ucReward()
    }
}
