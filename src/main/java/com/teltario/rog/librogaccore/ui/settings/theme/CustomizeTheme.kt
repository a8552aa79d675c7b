/*
 * Builds a settings screen where the user picks a dark, light or system theme from a list of radio
 * rows. CustomizeThemeView draws a top bar with a back action, then stacks three ThemeSettingRow
 * calls, and each one passes its row's theme to the view model's updateTheme. Each row reads the
 * current theme mode from the view model and checks its radio button when that mode equals its own
 * theme. Selection therefore changes only after the view model's state changes, not when the user
 * taps.
 */
package com.teltario.rog.librogaccore.ui.settings.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.control.ROGRadioButton
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ROGThemeType
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the screen inside the app theme with a fresh navigation controller and a closed drawer.
 */
@Preview(showBackground = true)
@Composable
private fun CustomizeThemeViewPreview() {
    ArmouryCrateAndroidTheme {
        CustomizeThemeView(
            navController = rememberNavController(),
            drawerState = DrawerState(initialValue = DrawerValue.Closed),
        )
    }
}

@Composable
fun CustomizeThemeView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: CustomizeThemeViewModel = hiltViewModel(),
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {
    Column(modifier = Modifier.fillMaxSize()) {
        val titleText = stringResource(id = R.string.settings)
        // The back arrow calls navigateUp, which returns to the previous destination on the
        // navigation stack.
        ROGTopAppBar(
            title = titleText,
            navigationType = ROGTopBarNavType.BACK,
            onBackClick = {
                navController.navigateUp()
            }
        )
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rows appear in the order Dark, Light, System, and each lambda receives that row's
            // theme, so tapping Light calls updateTheme(ROGThemeType.Light).
            ThemeSettingRow(ROGThemeType.Dark) {
                viewModel.updateTheme(it)
            }
            ThemeSettingRow(ROGThemeType.Light) {
                viewModel.updateTheme(it)
            }
            ThemeSettingRow(ROGThemeType.System) {
                viewModel.updateTheme(it)
            }
        }
    }
}

@Composable
fun ThemeSettingRow(
    theme: ROGThemeType,
    viewModel: CustomizeThemeViewModel = hiltViewModel(),
    themeChanged: (ROGThemeType) -> Unit
) {
    // Read only so that a recheck event triggers recomposition
    viewModel.recheckEvent.collectAsState().value
    val curTheme = viewModel.getCurThemeMode().collectAsState().value
    // Exactly one row is checked when the current mode matches a listed theme. For example, if the
    // mode is System, only the System row is checked.
    val isSelected = curTheme == theme

    Row(
        modifier = Modifier
            .height(40.dp)
            .padding(bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(id = theme.title),
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 0.dp),
            color = ROGColorScheme.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            fontFamily = FontFamily.SansSerif,
        )
        // A weight of 1 gives the spacer all leftover row width, which pushes the radio button to
        // the end edge.
        Spacer(modifier = Modifier.weight(1f))
        // A new state holding isSelected is created on each recomposition, so the button always
        // shows the value just computed. A click only reports the theme upward, and the check mark
        // moves when the current mode flow emits the new value.
        ROGRadioButton(
            checked = mutableStateOf(isSelected),
            onClick  = {
                themeChanged(theme)
            })
    }
}
