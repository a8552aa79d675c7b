/*
 * Shows a screen made only of a top app bar whose navActions callback opens a drawer. The caller
 * owns the drawer state, and the preview renders the screen in the app theme with the drawer
 * closed.
 */
package com.teltario.rog.libsampleplugin.compose

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.tooling.preview.Preview
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun SamplePluginView(
    drawerState: DrawerState,
    viewModel: SampleViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
) {
    ROGTopAppBar(
        title = "Sample Plugin",
        null,
        navActions = {
            coroutineScope.launch {
                // open() is a suspend function, so it runs in a coroutine launched from the
                // callback's remembered scope rather than directly in the callback.
                drawerState.open()
            }
        },
    )
}

@Preview(showBackground = true)
@Composable
fun SamplePluginViewPreview() {
    ArmouryCrateAndroidTheme {
        SamplePluginView(
            drawerState = DrawerState(DrawerValue.Closed)
        )
    }
}
