package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import kotlinx.coroutines.CoroutineScope

// Content of the hotkey guide: a scrolling column holding the page, pager and buttons,
// plus a status label at the bottom end when the device reports a non-zero status code.
@Composable
private fun HotkeyGuideContent(
    animatedVisibilityScope: AnimatedVisibilityScope,
    scope: CoroutineScope,
    state: PagerState,
    controller: NavHostController,
    values: PaddingValues,
    model: DashboardViewModel?
) {
    // The Box stacks its children, so the status label overlays the scrolling column at the bottom
    // end instead of taking space in it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(values),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 0.dp, horizontal = Converter.pxToDp(16.0))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Order here is the on-screen order from top to bottom: page, pager indicator, then
            // buttons, all driven by the same pager state.
            BuildPage(state)
            BuildPager(state)
            BuildButtons(state, scope, controller)
        }
        // Each link in the chain is nullable, so a null model, device, settings or status code
        // shows no label; only a non-null, non-zero code is drawn.
        model?.currentDevice?.settings?.deviceStatusCode?.let {
            if (it != 0) {
                Text(
                    text = "(${it})",
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = Converter.pxToDp(2.0)),
                    fontSize = Converter.pxToSp(14.0),
                    color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f),
                    fontFamily = Roboto,
                    fontWeight = FontWeight.W500
                )
            }
        }
    }
}
