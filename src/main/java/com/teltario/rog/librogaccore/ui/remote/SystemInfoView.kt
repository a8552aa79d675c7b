/*
 * Draws a remote system-info screen with three swipeable pages for CPU, GPU and storage, inside
 * the remote-control navigation drawer. Each page reads one collection of key and value pairs from
 * SystemInfoViewModel, sorts it by the key's `val`, and renders each pair as a progress-bar row,
 * choosing an integer or float bar. Swiping pages logs an analytics event and tells the view model
 * which page index is now showing. The floating button sends a free-up-memory command and sets a
 * local flag; that flag draws a dimmed overlay with a boosting animation, and the animation's
 * callback clears it again.
 */
package com.teltario.rog.librogaccore.ui.remote

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.rememberCoroutineScope
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.type.NormalCommands
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavGroup
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavigation
import com.teltario.rog.librogaccore.ui.remote.control.SystemInfoProgressBar
import com.teltario.rog.librogaccore.ui.remote.data.SystemInfoObject
import com.teltario.rog.librogaccore.ui.remote.intent.SystemInfoViewModel
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroguicore.ui.control.ROGPager
import com.teltario.rog.libroguicore.ui.control.ROGPagerItem
import com.teltario.rog.libroguicore.ui.control.ROGSmallTopAppBar
import com.teltario.rog.libroguicore.ui.control.internal.ROGBoostingAnimation
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import kotlinx.coroutines.CoroutineScope

/**
 * Design-time preview that wraps the screen in the app theme with a fresh nav controller and a
 * closed drawer, leaving the view model, navigator and scope to their defaults.
 */
@Preview
@Composable
private fun SystemInfoViewPreview() {
    ArmouryCrateAndroidTheme {
        SystemInfoView(navController = rememberNavController(), drawerState = rememberDrawerState(initialValue = DrawerValue.Closed))
    }
}

/**
 * Screen entry point; the Box stacks the navigation shell and the optional animation overlay so
 * the overlay, declared second, is drawn on top of everything.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SystemInfoView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: SystemInfoViewModel = hiltViewModel(),
    navigator: DestinationsNavigator = EmptyDestinationsNavigator,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // The single link between the button and the overlay; `remember` keeps it across
    // recompositions but not across configuration changes, so a rotation mid-animation drops the
    // overlay.
    val isShowHighPerformanceAnimation = remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxSize()) {
        // Hosts the drawer with SystemInfo marked as the current route; tapping another drawer
        // entry passes its route straight to navController.navigate.
        RemoteControlNavGroup(drawerState = drawerState,
            currentRoute = RemoteControlNavigation.SystemInfo,
            navigator = navigator,
            navController = navController, contentView = {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The Scaffold supplies the top bar and floating button slots, plus the inner
                    // padding the pager applies below.
                    Scaffold(
                        topBar = {
                            ROGSmallTopAppBar(
                                title = {
                                    Text(text = stringResource(id = R.string.system_info))
                                }
                            )
                        },
                        floatingActionButton = {
                            FloatingActionButton(
                                onClick = {
                                    FirebaseEventSender.rcSysInfoFreeUpMemory()
                                    ConnectionService
                                        .sendCommand(
                                            Commands.NormalCommandType(NormalCommands.Type.FreeUpMemory, 0)
                                        )
                                    isShowHighPerformanceAnimation.value = true
                                },
                                modifier = Modifier.zIndex(100f),
                                shape = CircleShape,
                                containerColor = ROGColorScheme.ROGPrimary
                            ) {
                                // Unspecified tint keeps the drawable's own colours instead of the
                                // button's content colour; the null description leaves the icon
                                // unlabelled for accessibility.
                                Icon(
                                    painter = painterResource(id = R.drawable.freeup_memory_icon),
                                    contentDescription = null,
                                    tint = Color.Unspecified
                                )
                            }

                        },
                        containerColor = ROGColorScheme.backgroundPrimary
                    ) {
                        // List order fixes the page indexes: CPU is 0, GPU is 1 and Storage is 2,
                        // which sendFirebaseEvent relies on, so reordering here means updating
                        // that mapping too.
                        val pagerItems = listOf(
                            ROGPagerItem(
                                stringResource(id = R.string.cpu),
                                content = {
                                    CPUView(viewModel)
                                }
                            ),
                            ROGPagerItem(
                                stringResource(id = R.string.gpu),
                                content = {
                                    GPUView(viewModel)
                                }
                            ),
                            ROGPagerItem(
                                stringResource(id = R.string.storage),
                                content = {
                                    StorageView(viewModel)
                                }
                            )
                        )
                        // padding(it) applies the Scaffold's inner padding so pages start below
                        // the top bar, then 20dp is added on each side; every swipe first logs the
                        // page and then informs the view model.
                        ROGPager(
                            modifier = Modifier.padding(it).padding(horizontal = 20.dp),
                            items = pagerItems,
                            onSwiped = { pageId ->
                                sendFirebaseEvent(pageId)
                                viewModel.onDisplayPageChanged(pageId)
                            }
                        )
                    }
                }

            }, onTap = {
                navController.navigate(it)
            })

        // Dimmed overlay shown while the free-up-memory animation plays
        if (isShowHighPerformanceAnimation.value) {
            // Black at 0.6 alpha covers the whole screen, including the drawer shell, while the
            // animation plays.
            Box(modifier = Modifier
                .background(Color.Black.copy(alpha = 0.6f))
                .fillMaxSize()
            ) {
                // The overlay stays up until this callback runs and resets the flag; nothing else
                // hides it.
                ROGBoostingAnimation(
                    callBack = {
                        isShowHighPerformanceAnimation.value = false
                    }
                )
            }
        }
    }
}

@Composable
private fun CPUView(model: SystemInfoViewModel) {
    // The CPU, GPU and storage pages share the same layout and differ only in which view-model
    // collection they read.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ROGColorScheme.backgroundPrimary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // toList turns the entries into pairs, and sortedBy on the key's `val` fixes the row order
        // whatever the source's own iteration order is; entries with equal `val` keep their
        // relative order because sortedBy is stable.
        items(model.cpuInfo.toList().sortedBy { it.first.`val` }) {
            // A unit carried by the value wins; only when it is null does the key's unit string
            // resource supply the label, e.g. a null unit with a key whose unitRes names a percent
            // string shows that string.
            val unit = it.second.unit ?: stringResource(id = it.first.unitRes)
            SystemInfoProgressBarRow(it.first.titleRes, unit, it.second)
        }
    }
}

/**
 * GPU page, the same sort-and-render steps as the CPU page applied to gpuInfo.
 */
@Composable
private fun GPUView(model: SystemInfoViewModel) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ROGColorScheme.backgroundPrimary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        items(model.gpuInfo.toList().sortedBy { it.first.`val` }) {
            val unit = it.second.unit ?: stringResource(id = it.first.unitRes)
            SystemInfoProgressBarRow(it.first.titleRes, unit, it.second)
        }
    }
}

/**
 * Storage page, the same sort-and-render steps applied to storageInfo.
 */
@Composable
private fun StorageView(model: SystemInfoViewModel) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ROGColorScheme.backgroundPrimary)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        items(model.storageInfo.toList().sortedBy { it.first.`val` }) {
            val unit = it.second.unit ?: stringResource(id = it.first.unitRes)
            SystemInfoProgressBarRow(it.first.titleRes, unit, it.second)
        }
    }
}

/**
 * Renders one metric and the gap after it; the title comes from a string resource, while the unit
 * arrives already resolved by the caller.
 */
@Composable
internal fun SystemInfoProgressBarRow(
    titleRes: Int,
    unitString: String,
    info: SystemInfoObject<*>
) {
    // Only IntType and FloatType produce a bar; any other SystemInfoObject value matches neither
    // branch, draws nothing, and still gets the trailing spacer.
    when (info) {
        is SystemInfoObject.IntType -> {
            // Value and maximum are both converted with toInt so the integer form of
            // SystemInfoProgressBar is used, with over-clock, max-value and power-saving flags
            // passed through unchanged.
            SystemInfoProgressBar(
                title = stringResource(id = titleRes),
                value = info.value.toInt(),
                unitText = unitString,
                maximum = info.maxValue.toInt(),
                ocObject = info.ocObject,
                showMaxValue = info.showMaxValue,
                isPowerSaving = info.isPowerSaving
            )
        }
        is SystemInfoObject.FloatType -> {
            // Same as the integer branch but converted with toFloat, so fractional readings keep
            // their decimals in the bar.
            SystemInfoProgressBar(
                title = stringResource(id = titleRes),
                value = info.value.toFloat(),
                unitText = unitString,
                maximum = info.maxValue.toFloat(),
                ocObject = info.ocObject,
                showMaxValue = info.showMaxValue,
                isPowerSaving = info.isPowerSaving
            )
        }
    }
    // Added after every row, including the last, giving 20dp between consecutive bars and 20dp of
    // trailing space.
    Spacer(modifier = Modifier.height(20.dp))
}

/**
 * Maps the pager index to a page-specific analytics event; for example, swiping to the GPU page
 * gives pageId 1 and calls rcSysInfoGPU, while any index outside 0 to 2 sends nothing.
 */
private fun sendFirebaseEvent(pageId: Int) {
    when (pageId) {
        0 -> FirebaseEventSender.rcSysInfoCPU()
        1 -> FirebaseEventSender.rcSysInfoGPU()
        2 -> FirebaseEventSender.rcSysInfoStorage()
    }
}
