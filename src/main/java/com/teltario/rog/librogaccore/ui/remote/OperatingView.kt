/*
 * Renders a screen for choosing an operating mode inside the remote-control navigation shell.
 * OperatingView wraps the content in RemoteControlNavGroup and shows a loading view while the view
 * model's isLoading flow is true, then switches to OperatingMainView. The main view works out the
 * active mode from the view model's operationItems, shows an image for that mode and a collapsible
 * rounded panel with one radio row per item. Choosing a row calls sendFirebaseEvent, then
 * updateMode on the view model, then updates the local selection. Each composable that declares a
 * view model parameter gets it from hiltViewModel by default.
 */
package com.teltario.rog.librogaccore.ui.remote

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavGroup
import com.teltario.rog.librogaccore.ui.remote.control.RemoteControlNavigation
import com.teltario.rog.librogaccore.ui.remote.intent.OperatingViewModel
import com.teltario.rog.librogaccore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGRadioButton
import com.teltario.rog.libroguicore.ui.control.ROGRoundedBox
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * Builds a fresh NavHostController from the current context, a closed drawer and the empty
 * navigator, and leaves the view model and scope at their defaults.
 */
@Composable
private fun OperatingViewPreview() {
    ArmouryCrateAndroidTheme {
        OperatingView(
            navController = NavHostController(LocalContext.current),
            drawerState = DrawerState(DrawerValue.Closed),
            navigator = EmptyDestinationsNavigator
        )
    }
}

@Composable
fun OperatingView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: OperatingViewModel? = hiltViewModel(),
    navigator: DestinationsNavigator,
    coroutineScope: CoroutineScope? = rememberCoroutineScope()
) {
    RemoteControlNavGroup(
        drawerState = drawerState,
        navController = navController,
        contentView = {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The view model is dereferenced with !!, so it must not be null. Collecting with
                // the lifecycle means new values arrive only while the lifecycle is at least
                // STARTED.
                val loadingState = viewModel!!.isLoading.collectAsStateWithLifecycle()
                // While loading is true, the spinner replaces the whole mode panel.
                if (loadingState.value) {
                    ROGLoadingView()
                } else {
                    OperatingMainView()
                }
            }
        },
        currentRoute = RemoteControlNavigation.Operating,
        navigator = navigator,
        onTap = {
            navController.navigate(it)
        }
    )
}

@Composable
internal fun OperatingMainView(viewModel: OperatingViewModel? = hiltViewModel()) {
    // This flag sets both the panel height and whether the panel's contents are composed. It
    // survives recomposition but resets to false when the view leaves composition.
    val isTableExpand = remember {
        mutableStateOf(false)
    }
    // Expand the mode list shortly after the view is first shown
    LaunchedEffect(key1 = null) {
        // The constant key keeps the effect from restarting on recomposition. If the view
        // re-enters composition, the flag starts at false again and the delay runs once more.
        delay(300.milliseconds)
        isTableExpand.value = true
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This is recomputed from operationItems on every recomposition of this column.
        val selectMode = getCurrentMode(viewModel)
        val currentMode = remember {
            mutableStateOf(OperationMode.Type.Windows)
        }
        // Because this is assigned on every recomposition, the view model's active entry replaces
        // any local pick whenever this scope recomposes. The remembered state lets a row tap
        // change the image right away.
        currentMode.value = selectMode
        // Tapping the 360×272 dp image toggles the mode panel open or closed.
        Image(
            modifier = Modifier
                .width(360.dp)
                .height(272.dp)
                .clickable {
                    isTableExpand.value = !isTableExpand.value
                },
            painter = painterResource(id = getImageResource(currentMode.value)),
            contentDescription = ""
        )
        Box(
            modifier = Modifier
                .padding(
                    horizontal = 10.dp,
                    vertical = 0.dp
                )
                .padding(bottom = 20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Collapsed, the panel is a 15 dp strip; expanded, it fills the space left.
            // animateContentSize comes before the size modifier, so the change between the two
            // sizes is animated.
            val modifierExpand = if (isTableExpand.value) {
                Modifier.fillMaxSize()
            } else {
                Modifier.height(15.dp)
            }
            ROGRoundedBox(modifier = Modifier
                .animateContentSize()
                .then(modifierExpand)
            ) {
                // The panel contents are composed only when expanded, so the collapsed strip is
                // empty.
                if (isTableExpand.value) {
                    Column(
                        modifier = Modifier.padding(start = 10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Spacer(modifier = Modifier.height(18.dp))
                        Text(
                            text = stringResource(id = R.string.operating_mode),
                            color = ROGColorScheme.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.W500
                        )
                        Spacer(modifier = Modifier.height(32.dp))
                        // Sorting by the key's `val` gives a fixed row order whatever the map's
                        // iteration order. operationItems must not be null here because of the !!.
                        viewModel?.operationItems!!.toList()
                            .sortedBy { it.first.`val` }
                            .forEach { item ->
                                OperatingRow(
                                    type = item.first,
                                    selectedType = currentMode.value,
                                    onSelectChanged = {
                                        currentMode.value = it
                                    }
                                )
                                // The weighted spacer after each row shares the column's leftover
                                // height equally between the rows.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                    }
                }
            }
        }
    }
}

/**
 * Returns the type of the first entry whose state is true, in the map's iteration order. For
 * example, with Silent (state false) and Turbo (state true), the result is Turbo. A null model, a
 * null map or no active entry gives Windows.
 */
private fun getCurrentMode(model: OperatingViewModel?) =
    model?.operationItems?.toList()
        ?.firstOrNull { operationObject -> operationObject.second.state }
        ?.second?.type ?: OperationMode.Type.Windows

@Composable
private fun OperatingRow(
    type: OperationMode.Type,
    selectedType: OperationMode.Type,
    model: OperatingViewModel? = hiltViewModel(),
    onSelectChanged: (OperationMode.Type) -> Unit
) {
    // The model must not be null. If the type has no entry in operationItems, the row renders
    // nothing.
    val data = model!!.operationItems[type]
    if (data != null) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .padding(
                    start = 15.dp,
                    end = 24.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier,
                text = stringResource(id = type.stringRes),
                color = ROGColorScheme.textPrimary,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.weight(1f))
            // Only the row whose type equals the parent's current mode shows as selected, because
            // map keys are unique.
            val isSelect = selectedType == type
            // An item with disable set shows its radio button as not enabled.
            val radioEnable = !data.disable
            // A new state object is built from isSelect on each composition, so the button shows
            // the parent's value rather than keeping its own.
            ROGRadioButton(
                selected = mutableStateOf(isSelect),
                onSelectChanged = remember(data, model, onSelectChanged) {
                    {
                        sendFirebaseEvent(data.type)
                        model!!.updateMode(data.type)
                        onSelectChanged.invoke(data.type)
                    }
                },
                enable = radioEnable
            )
        }
    }
}

/**
 * Maps each of the five types to a drawable, with the dark or light variant chosen by
 * ROGColorScheme.isDark at call time. The when has no else branch, so a new enum value will not
 * compile until it is handled here.
 */
private fun getImageResource(operatingMode: OperationMode.Type) = when (operatingMode) {
    OperationMode.Type.Windows -> if (ROGColorScheme.isDark) {
        R.drawable.ac_mobile_windows_d
    } else {
        R.drawable.ac_mobile_windows_l
    }

    OperationMode.Type.Silent -> if (ROGColorScheme.isDark) {
        R.drawable.ac_mobile_silence_d
    } else {
        R.drawable.ac_mobile_silence_l
    }

    OperationMode.Type.Performance -> if (ROGColorScheme.isDark) {
        R.drawable.ac_mobile_performance_d
    } else {
        R.drawable.ac_mobile_performance_l
    }

    OperationMode.Type.Turbo -> if (ROGColorScheme.isDark) {
        R.drawable.ac_mobile_turbo_d
    } else {
        R.drawable.ac_mobile_turbo_l
    }

    OperationMode.Type.Manual -> if (ROGColorScheme.isDark) {
        R.drawable.ac_mobile_manual_d
    } else {
        R.drawable.ac_mobile_manual_l
    }
}

/**
 * Calls one FirebaseEventSender method chosen by type. It runs before updateMode, so the event is
 * sent even if the update does not take effect.
 */
private fun sendFirebaseEvent(type: OperationMode.Type) {
    when (type) {
        OperationMode.Type.Windows -> {
            FirebaseEventSender.rcModeWindows()
        }

        OperationMode.Type.Silent -> {
            FirebaseEventSender.rcModeSilent()
        }

        OperationMode.Type.Performance -> {
            FirebaseEventSender.rcModePerformance()
        }

        OperationMode.Type.Turbo -> {
            FirebaseEventSender.rcModeTurbo()
        }

        OperationMode.Type.Manual -> {
            FirebaseEventSender.rcModeTurbo()
        }
    }
}
