/*
 * Builds a remote-control screen that lists the app config items held by AppConfigViewModel and
 * lets the user pick a profile for one of them. Each row shows a type and its current profile
 * name, and tapping a row records that type in clickType and flips the shared openDialog flag.
 * ShowDialog then shows that type's profiles as radio rows, holding the pending choice as a
 * profile id string. Pressing OK sends an analytics event for the type and id, passes the id as an
 * Int to viewModel.onModeChanged, and clears openDialog. The screen also reports itself to
 * ConnectionService as the monitored page.
 */
package com.teltario.rog.librogaccore.ui.remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.ui.control.ConfigRow
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavGroup
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavigation
import com.teltario.rog.librogaccore.ui.remote.intent.AppConfigViewModel
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGRadioButton
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import kotlinx.coroutines.CoroutineScope

@Composable
fun AppConfigView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: AppConfigViewModel = hiltViewModel(),
    navigator: DestinationsNavigator = EmptyDestinationsNavigator,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    // This call sits in the composable body, so it runs on every recomposition of AppConfigView,
    // not once.
    ConnectionService.onMonitoringPageChanged(MonitorPages.AppConfig)

    val navGroupId = RemoteControlNavigation.AppConfig

    RemoteControlNavGroup(
        drawerState = drawerState,
        navController = navController,
        contentView = {
            val openDialog = remember { mutableStateOf(false) }
            val clickType = remember { mutableStateOf<AppConfig.Type?>(null) }



            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                reverseLayout = false,
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // Pairs are sorted by the type's `val`, so row order does not depend on the map's
                // order; for example, types with val 2, 0 and 1 show in the order 0, 1, 2.
                val list = viewModel.configItems.toList().sortedBy { it.first.`val` }

                // onTap toggles the flag rather than setting it to true. After the dialog's OK has
                // set it to false, the next tap opens the dialog again.
                items(list) { item ->
                    ConfigRow(
                        configType = item.first,
                        state = item.second.getProfileName(),
                        onTap = {
                            clickType.value = item.first
                            openDialog.value = !openDialog.value
                        })
                }

            }

            if (clickType.value != null) {
                // clickType is never set back to null here, so after the first tap ShowDialog
                // stays composed. From then on, whether the dialog shows depends on openDialog
                // alone.
                ShowDialog(openDialog = openDialog, type = clickType.value!!)
            }
        },
        currentRoute = navGroupId,
        navigator = navigator,
        onTap = {
            navController.navigate(it)
        })

}

/**
 * Reads the config for one type and lays out its title, a scrollable profile list and an OK button
 * inside ROGAlertDialog.
 */
@Composable
private fun ShowDialog(
    openDialog: MutableState<Boolean> = remember {
        mutableStateOf(false)
    },
    type: AppConfig.Type,
    viewModel: AppConfigViewModel = hiltViewModel()
) {
    // Heights scale with the screen: the dialog takes 70% and the list 50%. On an 800dp-tall
    // screen that is 560dp and 400dp, with the fractions truncated by toInt.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // If the map has no entry for type, nothing is drawn. The pending selection below is
    // remembered without a key, so it keeps the selectedId read on first composition, even if type
    // later changes while this branch stays composed.
    viewModel.configItems[type]?.let { config ->
        val selectMode = remember { mutableStateOf(config.selectedId) }

        ROGAlertDialog(
            modifier = Modifier
                .height((screenHeightDp * 0.7).toInt().dp),
            openDialog = openDialog,
            content = {
                Column(
                    modifier = Modifier
                        .padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(type.stringRes),
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight(600),
                        textAlign = TextAlign.Left,
                    )

                    Spacer(modifier = Modifier.height(30.dp))

                    LazyColumn(
                        modifier = Modifier
                            .height((screenHeightDp * 0.5).toInt().dp),
                        reverseLayout = false
                    ) {
                        // Each pair holds the profile id (first) and its display name (second);
                        // rows follow the map's iteration order.
                        val list = config.profileList.toList()
                        items(list) { profile ->
                            RLog.d("AppConfigRow = ${profile.first} / ${profile.second}")
                            // Every row gets the same selectMode value, so when the callback
                            // writes a new id, the rows recompose and only the row whose id
                            // matches shows as selected.
                            AppConfigRow(
                                profile.second,
                                selectMode.value,
                                profile.first, {
                                    RLog.d("${profile.first} select changed = $it")
                                    selectMode.value = it
                                })

                        }
                    }

                    // The weight takes the Column's free space, which pushes the OK button to the
                    // bottom of the dialog.
                    Spacer(modifier = Modifier.weight(1f))


                    // The analytics event is skipped when config.type is null, but onModeChanged
                    // still runs with the type parameter. toInt throws NumberFormatException if a
                    // profile id is not numeric.
                    ROGButton(text = stringResource(R.string.ok), onClick = {
                        config.type?.let {
                            sendFirebaseEvent(it, modeIdx = selectMode.value)
                        }

                        viewModel.onModeChanged(type, selectMode.value.toInt())
                        openDialog.value = false

                    })
                    Spacer(modifier = Modifier.height(15.dp))
                }
            }
        )

    }
}

/**
 * With the defaults, currentId "0" and thisId "" never match, so a row built without ids starts
 * unselected.
 */
@Composable
private fun AppConfigRow(
    name: String,
    currentId: String = "0",
    thisId: String = "",
    onSelectedChanged: ((String) -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(start = 15.dp, top = 0.dp, end = 24.dp, bottom = 0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Recreated on every recomposition so the selection follows currentId
        val select: MutableState<Boolean> = mutableStateOf(currentId == thisId)

        // The callback ignores isSelected and always reports thisId. Tapping a row therefore
        // always makes it the choice, and single selection is enforced by the parent's state.
        ROGRadioButton(select = select, onSelectedChanged = { isSelected ->
            if (onSelectedChanged != null) {
                onSelectedChanged(thisId)
            }
        })


        Spacer(modifier = Modifier.width(10.dp))

        Text(
            text = name,
            color = ROGColorScheme.textPrimary,
            fontSize = 14.sp,
        )
    }
}

/**
 * GameVisual and GameVisualNew share one mapping. Any type not listed here sends no event.
 */
private fun sendFirebaseEvent(type: AppConfig.Type, modeIdx: String) {
    when (type) {

        AppConfig.Type.GameVisual -> {
            sendGameVisualEvent(modeIdx)
        }

        AppConfig.Type.GameVisualNew -> {
            sendGameVisualEvent(modeIdx)
        }

        AppConfig.Type.GameFirst -> {
            sendGameFirstEvent(modeIdx)
        }

        AppConfig.Type.SonicRadar -> {
            sendSonicRadarEvent(modeIdx)
        }
    }
}

/**
 * Maps ids "0" to "7" to one event each; for example, "4" sends rcGameVisualFPS. Any other id
 * sends nothing.
 */
private fun sendGameVisualEvent(modeIdx: String) {
    when (modeIdx) {

        "0" -> {
            FirebaseEventSender.rcGameVisualDefault()
        }

        "1" -> {
            FirebaseEventSender.rcGameVisualRacing()
        }

        "2" -> {
            FirebaseEventSender.rcGameVisualScenery()
        }

        "3" -> {
            FirebaseEventSender.rcGameVisualRTSRPG()
        }

        "4" -> {
            FirebaseEventSender.rcGameVisualFPS()
        }

        "5" -> {
            FirebaseEventSender.rcGameVisualCinema()
        }

        "6" -> {
            FirebaseEventSender.rcGameVisualEyeCare()
        }

        "7" -> {
            FirebaseEventSender.rcGameVisualVivid()
        }
    }

}

/**
 * Ids "0" to "3" each send one event, and any other id is ignored.
 */
private fun sendGameFirstEvent(modeIdx: String) {
    when (modeIdx) {
        "0" -> {
            FirebaseEventSender.rcGameFirstAI()
        }

        "1" -> {
            FirebaseEventSender.rcGameFirstGameFirst()
        }

        "2" -> {
            FirebaseEventSender.rcGameFirstLiveStream()
        }

        "3" -> {
            FirebaseEventSender.rcGameFirstMultimedia()
        }
    }

}

/**
 * Ids "0" to "4" map to one event each, and other ids send nothing.
 */
private fun sendSonicStudioEvent(modeIdx: String) {
    when (modeIdx) {
        "0" -> {
            FirebaseEventSender.rcSonicStudioOff()
        }

        "1" -> {
            FirebaseEventSender.rcSonicStudioMusic()
        }

        "2" -> {
            FirebaseEventSender.rcSonicStudioMovie()
        }

        "3" -> {
            FirebaseEventSender.rcSonicStudioGaming()
        }

        "4" -> {
            FirebaseEventSender.rcSonicStudioCommunication()
        }
    }

}

/**
 * Only "0" and "1" send an event.
 */
private fun sendSonicRadarEvent(modeIdx: String) {
    when (modeIdx) {
        "0" -> {
            FirebaseEventSender.rcSonicRadarOff()
        }

        "1" -> {
            FirebaseEventSender.rcSonicRadarOn()
        }
    }

}

@Preview(
    device = Devices.DEFAULT,
    showBackground = true,
    showSystemUi = true,
    name = "Devices.DEFAULT - AppConfigView",
    widthDp = 545
)
@Preview(
    device = Devices.PIXEL_C,
    showBackground = true,
    showSystemUi = true,
    name = "Devices.PIXEL_C - AppConfigView",
    widthDp = 1280
)
@Preview(
    device = Devices.PIXEL_7_PRO,
    showBackground = true,
    showSystemUi = true,
    name = "Devices.PIXEL_7_PRO - AppConfigView",
)
@Composable
private fun AppConfigViewPreview() {
    ArmouryCrateAndroidTheme {
        // The drawer starts closed, and its confirmStateChange returns false, which rejects every
        // state change in the preview.
        AppConfigView(navController = rememberNavController(), drawerState = DrawerState(DrawerValue.Closed) {
            false
        })
    }
}
