/*
 * Builds the app's start screen: the app icon and name above a two-by-two grid of buttons, each of
 * which logs a click event and then navigates to a route. HomeView reads the four routes from
 * NavConfig.get() and asserts each entry is non-null, so NavConfig must already hold the
 * DEVICE_MANAGER, REMOTE_CONTROL, ROG_NEWS and USER_CENTER keys before the screen is composed, as
 * the preview arranges with NavConfig.add. While checkBluetoothPermissions on the hosting activity
 * returns false, the screen also shows a permission dialog. That dialog's OK button hides it and
 * then starts a multiple-permission request in the screen's coroutine scope.
 */
package com.teltario.rog.libroguicore.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.isSystemInDarkTheme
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.rememberNavController
import com.teltario.rog.librogfirebase.FirebaseManager
import com.teltario.rog.librogfirebase.event.GAEvents.ItemCategory
import com.teltario.rog.librogfirebase.event.GAEvents.ItemName
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ext.checkBluetoothPermissions
import com.teltario.rog.libroguicore.ext.findActivity
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGButtonHome
import com.teltario.rog.libroguicore.ui.data.SidebarItem
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalPermissionsApi::class)
@Preview(name = "Home View")
@Composable
private fun HomeViewPreview() {
    // Fills NavConfig so that the non-null lookups in HomeView succeed in the preview; every route
    // is an empty string, and the NULL page uses -1 for both its icon and its label resource.
    NavConfig.add(
        mapOf(
            NavConfig.Pages.NULL.`val` to SidebarItem(
                "",
                -1,
                -1
            ),
            NavConfig.Pages.DEVICE_MANAGER.`val` to SidebarItem(
                "",
                R.drawable.ac_device_keyboard_n,
                R.string.device_manager
            ),
            NavConfig.Pages.REMOTE_CONTROL.`val` to SidebarItem(
                "",
                R.drawable.ac_device_ac_key_n,
                R.string.remote_control
            ),
            NavConfig.Pages.ROG_NEWS.`val` to SidebarItem(
                "",
                R.drawable.ac_function_news,
                R.string.rog_news
            ),
            NavConfig.Pages.USER_CENTER.`val` to SidebarItem(
                "",
                R.drawable.ac_function_user_n,
                R.string.user_center
            ),
        )
    )
    ArmouryCrateAndroidTheme {
        HomeView(rememberNavController() as DestinationsNavigator)
    }
}

@Preview(name = "Location Dialog")
@Composable
private fun DialogPreview() {
    ArmouryCrateAndroidTheme {
        // Uses the defaults, so the dialog's state starts at false and no callback runs after OK.
        ShowDialog()
    }
}

/**
 * Composed as the navigation start destination, and scope defaults to a coroutine scope bound to
 * this composition. The Box stacks the home content, the conditional dialog and the back handler
 * in the same area.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Destination(start = true)
@Composable
fun HomeView(
    navigator: DestinationsNavigator,
    scope: CoroutineScope = rememberCoroutineScope()
) {
    Box(Modifier.fillMaxSize()) {
        Column {
            HomeIcon()
            Spacer(modifier = Modifier.height(56.dp))
            // Each lookup uses !!, which throws NullPointerException if NavConfig has no entry for
            // that page value. The resulting routes are passed on to HomeButtons, which accepts
            // null routes.
            HomeButtons(
                navigator = navigator,
                deviceRoute = NavConfig.get()[NavConfig.Pages.DEVICE_MANAGER.`val`]!!.route,
                remoteRoute = NavConfig.get()[NavConfig.Pages.REMOTE_CONTROL.`val`]!!.route,
                newsRoute = NavConfig.get()[NavConfig.Pages.ROG_NEWS.`val`]!!.route,
                userCenterRoute = NavConfig.get()[NavConfig.Pages.USER_CENTER.`val`]!!.route
            )
        }
        val context = LocalContext.current
        // Obtained on every composition, whether or not the dialog is shown; the dialog's OK
        // callback captures this state to launch the request.
        var permissionsState = rememberBluetoothPermissionsState()
        // The activity comes from walking the context with findActivity. If that returns null, the
        // !! throws, so a hosting Activity is required here.
        if (!(context.findActivity()?.checkBluetoothPermissions()!!)) {
            // The state is remembered and starts as true, so the dialog appears on first
            // composition. Once OK sets it to false, it stays hidden on later recompositions for
            // as long as this branch remains composed.
            val showDialogState = remember { mutableStateOf(true) }
            // The request is launched in the scope passed to HomeView, which by default ends when
            // that composition leaves.
            ShowDialog(
                showDialogState, { scope.launch { permissionsState.launchMultiplePermissionRequest() } }
            )
        }
        // Because enabled is false, this handler does not intercept back presses, and its block
        // does not run while enabled stays false.
        BackHandler(enabled = false) {
            // The safe cast yields null when the context is not itself an Activity, and finish is
            // then skipped.
            val activity = (context as? Activity)
            activity?.finish()
        }
    }
}

@Composable
fun HomeIcon() {
    // The column is offset 116dp from the top and fixed at 162dp tall, with the icon and title
    // centered inside it.
    Column(
        Modifier
            .padding(top = 116.dp)
            .fillMaxWidth()
            .height(162.dp)
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon switches between the dark and light drawables according to the system theme.
        // The empty description and the disabled focus keep it out of accessibility and focus
        // traversal.
        Image(
            painter = if (isSystemInDarkTheme()) painterResource(id = R.drawable.ac_mobile_acappicon_d)
            else painterResource(id = R.drawable.ac_mobile_acappicon_l),
            contentDescription = "",
            modifier = Modifier
                .focusable(false)
                .width(88.dp)
                .height(102.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The app name is drawn in the bundled ROG font at 26sp and centered across the full
        // width.
        Text(
            text = stringResource(id = R.string.app_name),
            Modifier
                .fillMaxWidth()
                .height(60.dp),
            color = ROGColorScheme.textPrimary,
            fontSize = 26.sp,
            fontFamily = FontFamily(Font(R.font.rogfontsv1_6_regular)),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Each route parameter is nullable. A null route still lets the click event be logged, but the
 * button then does not navigate.
 */
@Composable
fun HomeButtons(
    navigator: DestinationsNavigator,
    deviceRoute: String? = null,
    remoteRoute: String? = null,
    newsRoute: String? = null,
    userCenterRoute: String? = null,
    ) {

    // The outer Row centers a single column that holds two rows of two buttons, giving the 2x2
    // grid.
    Row(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .height(300.dp),
        horizontalArrangement = Arrangement.Center,//水平居中
        verticalAlignment = Alignment.CenterVertically//垂直居中
    ) {
        Column() {
            Row(Modifier.wrapContentHeight().padding(0.dp)) {
                ROGButtonHome(
                    stringResource(id = R.string.device_manager),
                    R.drawable.ac_device_keyboard_n,
                    {
                        // eventManager is nullable. When it is null, no analytics event is sent,
                        // but navigation still goes ahead.
                        FirebaseManager.eventManager?.sendClickEvent(ItemCategory.Home, ItemName.Device)
                        deviceRoute?.let {
                            navigator.navigate(deviceRoute)
                        }
                    }
                )
                Spacer(modifier = Modifier.width(20.dp))
                ROGButtonHome(
                    stringResource(id = R.string.remote_control),
                    R.drawable.ac_device_ac_key_n,
                    {
                        FirebaseManager.eventManager?.sendClickEvent(ItemCategory.Home, ItemName.RemoteControl)
                        remoteRoute?.let {
                            navigator.navigate(remoteRoute)
                        }
                    }
                )
            }
            // The 20dp top padding matches the 20dp horizontal spacers, so gaps between buttons
            // are equal in both directions.
            Row(Modifier.wrapContentHeight().padding(0.dp, 20.dp, 0.dp, 0.dp)) {
                ROGButtonHome(
                    stringResource(id = R.string.rog_news),
                    R.drawable.ac_function_news,
                    {
                        FirebaseManager.eventManager?.sendClickEvent(ItemCategory.Home, ItemName.News)
                        newsRoute?.let {
                            navigator.navigate(newsRoute)
                        }
                    }
                )
                Spacer(modifier = Modifier.width(20.dp))
                ROGButtonHome(
                    stringResource(id = R.string.user_center),
                    R.drawable.ac_function_user_n,
                    {
                        FirebaseManager.eventManager?.sendClickEvent(ItemCategory.Home, ItemName.UserCenter)
                        userCenterRoute?.let {
                            navigator.navigate(userCenterRoute)
                        }
                    }
                )
            }
        }
    }
}

/**
 * The caller passes in its own MutableState, and the dialog's visibility is read from and written
 * to that state. The optional function runs after the user presses OK.
 */
@Composable
private fun ShowDialog(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    function: (() -> Unit)? = null
) {
    ROGAlertDialog(
        modifier = Modifier.height(220.dp).fillMaxWidth(),
        dialogState = state,
        content = {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.title_location_permission),
                    Modifier.fillMaxWidth(),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.height(15.dp))
                // The two info strings are joined with a newline into a single Text.
                Text(
                    text = "%s\n%s".format(
                        stringResource(id = R.string.info_location_permission_1),
                        stringResource(id = R.string.info_location_permission_2),
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start
                )
                // The weighted spacer takes up the remaining height of the 220dp dialog, which
                // pins the OK button to the bottom.
                Spacer(modifier = Modifier.weight(1f))
                ROGButton(
                    Modifier.width(178.dp), "OK"
                ) {
                    // The shared state is cleared before the callback runs, so the dialog is
                    // already marked hidden when the permission request starts.
                    state.value = false
                    function?.invoke()
                }
            }
        }
    )
}
