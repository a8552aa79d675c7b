/*
 * Builds the app's sidebar as a Material 3 modal navigation drawer wrapped around the caller's
 * content. It also holds a preview and an analytics helper. ROGModalDrawer stacks a header image,
 * a divider, a lazy list of page buttons built from mainList, and then Settings and Feedback
 * buttons pushed to the bottom. Each button first closes the shared DrawerState inside a
 * coroutine. It then navigates through the DestinationsNavigator or calls the feedback callback.
 * Page buttons call sendFirebaseEvent only when their route differs from currentRoute. Drawer
 * gestures are disabled, so the sheet moves only through calls on drawerState.
 */
package com.teltario.rog.libroguicore.ui.control.drawer

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.teltario.rog.librogfirebase.FirebaseManager
import com.teltario.rog.librogfirebase.event.GAEvents
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.data.SidebarItem
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the drawer already open with sample entries. The selected route "3" matches the ROG_NEWS
 * entry, so that button is drawn as selected.
 */
@Composable
private fun ROGModalDrawerPreview() {
    // The NULL entry has -1 for both ids, so the filter in the list skips it and only four buttons
    // appear.
    val list = mapOf<Int, SidebarItem>(
        NavConfig.Pages.NULL.`val` to SidebarItem(
            "0",
            -1,
            -1,
        ),
        NavConfig.Pages.DEVICE_MANAGER.`val` to SidebarItem(
            "1",
            R.drawable.ac_device_keyboard_n,
            R.string.device_manager,
        ),
        NavConfig.Pages.REMOTE_CONTROL.`val` to SidebarItem(
            "2",
            R.drawable.ac_device_ac_key_n,
            R.string.remote_control,
        ),
        NavConfig.Pages.ROG_NEWS.`val` to SidebarItem(
            "3",
            R.drawable.ac_function_news,
            R.string.rog_news,
        ),
        NavConfig.Pages.USER_CENTER.`val` to SidebarItem(
            "4",
            R.drawable.ac_function_user_n,
            R.string.user_center,
        ),
    )
    ArmouryCrateAndroidTheme() {
        val drawerState = rememberDrawerState(DrawerValue.Open)
        val scope = rememberCoroutineScope()
        // mapOf keeps insertion order, so toList yields the pairs in the order written above.
        ROGModalDrawer(
            drawerState,
            scope,
            list.toList(),
            EmptyDestinationsNavigator,
            "3",
            {},
        ) {

        }
    }
}

/**
 * Callers that need to open the drawer must pass their own drawerState, because the default one is
 * created here and is not reachable from outside.
 */
@Composable
fun ROGModalDrawer(
    drawerState: DrawerState = rememberDrawerState(DrawerValue.Open),
    scope: CoroutineScope = rememberCoroutineScope(),
    mainList: List<Pair<Int, SidebarItem>>,
    navigator: DestinationsNavigator,
    currentRoute: String,
    onFeedbackHubClicked: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Remembered so that the same interaction source survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Tapping the drawer area closes it, without a ripple
    val modifier = Modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { scope.launch { drawerState.close() } }
    )
    // The closing modifier is attached to the whole drawer, so it also covers the content area.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(
                modifier = Modifier
                    .requiredWidth(304.dp)
                    .fillMaxHeight(),
                drawerShape = RectangleShape,
                drawerContainerColor = ROGColorScheme.BG70,
                drawerContentColor = Color.Cyan,
            ) {
                Spacer(Modifier.height(30.dp))
                // The header image is picked from ROGColorScheme.isDark each time this composes.
                Image(
                    painter = painterResource(
                        id = if (ROGColorScheme.isDark) R.drawable.ac_mobile_sidebar_header_d
                        else R.drawable.ac_mobile_sidebar_header_l
                    ),
                    contentDescription = "",
                    Modifier
                        .padding(16.dp)
                        .fillMaxWidth()
                )
                Spacer(Modifier.height(25.dp))
                Row(
                    modifier = Modifier
                        .padding(5.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ac_sidebar_divider),
                        "",
                        modifier = Modifier.focusable(false),
                        tint = ROGColorScheme.controlPrimary
                    )
                }
                Spacer(Modifier.height(12.dp))
                // This scope belongs to the drawer content, and every button uses it instead of
                // the scope parameter.
                val composableScope = rememberCoroutineScope()
                LazyColumn() {
                    items(mainList) { item ->
                        if(item.second.stringId != -1 && item.second.iconId != -1) {
                            // The third argument marks the button as selected when its route
                            // equals currentRoute.
                            ROGDrawerButton(
                                Modifier
                                    .fillMaxWidth()
                                    .height(64.dp),
                                stringResource(id = item.second.stringId),
                                item.second.route == currentRoute,
                                item.second.iconId,
                                onClick = {
                                    composableScope.launch {
                                        // close suspends until the drawer has finished closing, so
                                        // navigation starts only after it is shut.
                                        drawerState.close()
                                        // Tapping the page that is already shown only closes the
                                        // drawer, with no event and no navigation.
                                        if (item.second.route != currentRoute) {
                                            // item.first is the page key from NavConfig, not the
                                            // item's position in the list.
                                            sendFirebaseEvent(item.first)
                                            navigator.navigate(item.second.route)
                                        }
                                    }
                                }
                            )
                            Spacer(Modifier.height(12.dp))
                        }
                    }
                }
                // The weighted spacer takes all leftover height, which pins the Settings and
                // Feedback buttons to the bottom of the sheet.
                Spacer(Modifier.weight(1f))

                // Settings shows as selected when bottomNav's Settings route equals currentRoute.
                // If bottomNav has no Settings entry, the lookup gives null and the button stays
                // unselected.
                ROGDrawerButton(
                    Modifier
                        .height(64.dp)
                        .fillMaxWidth(),
                    stringResource(id = R.string.settings),
                    NavConfig.bottomNav[NavConfig.Pages.SETTINGS.`val`] == currentRoute,
                    R.drawable.ac_common_settings,
                    onClick = {
                        composableScope.launch {
                            drawerState.close()
                            // Unlike page buttons, this navigates even when Settings is already
                            // showing and sends no event. If there is no mapped route, it only
                            // closes the drawer.
                            NavConfig.bottomNav[NavConfig.Pages.SETTINGS.`val`]?.let {
                                navigator.navigate(it)
                            }
                        }
                    }
                )
                // This button is never shown as selected, and it leaves navigation to the caller's
                // callback.
                ROGDrawerButton(
                    Modifier
                        .height(64.dp)
                        .fillMaxWidth(),
                    stringResource(id = R.string.feedback_hub),
                    false,
                    R.drawable.ac_function_feedback_n,
                    onClick = {
                        composableScope.launch {
                            drawerState.close()
                            // The callback runs only after the close animation has completed.
                            onFeedbackHubClicked()
                        }
                    }
                )
                Spacer(Modifier.height(40.dp))

            }
        },
        modifier = modifier,
        gesturesEnabled = false
    ) {
        // The caller's screen is drawn beneath the drawer sheet.
        content()
    }

}

/**
 * Maps a page key to its sidebar click event. Keys other than these four, such as NULL or
 * SETTINGS, send nothing. If eventManager is null, the safe call skips the send.
 */
fun sendFirebaseEvent(sidebarIndex: Int) {
    if(sidebarIndex == NavConfig.Pages.DEVICE_MANAGER.`val`) {
        FirebaseManager.eventManager?.sendClickEvent(GAEvents.ItemCategory.SideBar, GAEvents.ItemName.Device)
    } else if(sidebarIndex == NavConfig.Pages.REMOTE_CONTROL.`val`) {
        FirebaseManager.eventManager?.sendClickEvent(GAEvents.ItemCategory.SideBar, GAEvents.ItemName.RemoteControl)
    } else if(sidebarIndex == NavConfig.Pages.ROG_NEWS.`val`) {
        FirebaseManager.eventManager?.sendClickEvent(GAEvents.ItemCategory.SideBar, GAEvents.ItemName.News)
    } else if(sidebarIndex == NavConfig.Pages.USER_CENTER.`val`) {
        FirebaseManager.eventManager?.sendClickEvent(GAEvents.ItemCategory.SideBar, GAEvents.ItemName.UserCenter)
    }
}
