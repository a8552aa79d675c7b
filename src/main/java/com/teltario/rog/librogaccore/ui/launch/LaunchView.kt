/*
 * Shows the splash animation at start-up, waits for the age check, then shrinks and raises the
 * logo before either showing PPView or navigating to the page registered under
 * NavConfig.Pages.NULL. A LaunchedEffect loop adds 50 to two counters every 50 ms: ticks only once
 * AppService.isAgeCheckFinished is true, ticksForMaximumWait on every pass. Each counter change
 * recomposes LaunchView, and the when block reads both counters to pick the current phase.
 * Navigation runs in a coroutine launched on the passed scope.
 */
package com.teltario.rog.librogaccore.ui.launch

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.teltario.rog.librogaccore.ui.settings.about.PPView
import com.teltario.rog.libroguicore.ext.RogViewState
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.libroguicore.ui.NavConfig
import com.teltario.rog.libroguicore.ui.control.ROGSplashAnimation
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

@Preview(uiMode = Configuration.UI_MODE_NIGHT_YES, device = "id:pixel_6")
@Composable
private fun LaunchViewPreview() {
    ArmouryCrateAndroidTheme {
        LaunchView(EmptyDestinationsNavigator)
    }
}

@Destination
@RootNavGraph(start = true) // sets this as the start destination of the default nav graph
@Composable
fun LaunchView(
    navigator: DestinationsNavigator,
    coroutineScope: CoroutineScope = rememberCoroutineScope()
) {

    // When ROG is active and this is not the first launch, the flag is cleared and home navigation
    // starts at once, but the rest of the screen still composes.
    if (RogViewState.isRogActive && !RogViewState.isFirstLaunch) {
        RogViewState.isRogActive = false
        navigateToHome(coroutineScope, navigator)
    }

    val visible = remember {
        mutableStateOf(true)
    }

    // The counters keep growing after the wait ends, so without this flag every later
    // recomposition would launch navigation again.
    val navigated = remember {
        mutableStateOf(false)
    }

    val ticks = remember {
        mutableIntStateOf(0)
    }

    val ticksForMaximumWait = remember {
        mutableIntStateOf(0)
    }

    // Keyed on Unit, so the loop starts once when the screen enters composition and is only
    // cancelled when it leaves.
    LaunchedEffect(Unit) {
        delay(50.milliseconds)

        while (true) {
            if (AppService.isAgeCheckFinished) {
                ticks.intValue += 50
            }

            ticksForMaximumWait.intValue += 50

            delay(50.milliseconds)
        }
    }

    // hide the logo once 3 seconds have been counted after the age check
    when (ticks.intValue.milliseconds) {
        // An exact match works because ticks only grows in steps of 50, so it equals 3000 on
        // exactly one recomposition.
        3000.milliseconds -> {
            visible.value = false
        }

        else -> {
            // Example: if the age check finishes when the maximum-wait counter is at 2000, ticks
            // reaches 3550 when that counter is at 5550, and the wait ends. If the age check never
            // finishes, reaching 10000 on the maximum-wait counter ends it instead.
            if (ticks.intValue.milliseconds <= 3500.milliseconds
                && ticksForMaximumWait.intValue.milliseconds < 10000.milliseconds
            ) {
                // keep waiting until 3.5 seconds after the age check or the 10 second maximum wait
            } else {
                // PPView is composed on each recomposition while this flag is set, both of its
                // buttons lead home, and navigated is not set on this path.
                if (AppService.isPPNeedToShowAtLaunch) {
                    PPView(onAcceptClicked = { navigateToHome(coroutineScope, navigator) },
                        onCancelClicked = { navigateToHome(coroutineScope, navigator) })
                } else if (!navigated.value) {
                    navigated.value = true
                    navigateToHome(coroutineScope, navigator)
                }
            }
        }
    }

    // The logo animates from 0.9 down to 0.53 once visible turns false.
    val scale by animateFloatAsState(
        if (!visible.value) 0.53F else 0.9F, label = ""
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val configuration = LocalConfiguration.current
        // The top gap is 20% of the screen height, for example 160 dp on an 800 dp screen, and
        // AnimatedVisibility collapses it when visible turns false.
        val spacerHeight: Dp = (configuration.screenHeightDp * 0.2).dp
        AnimatedVisibility(visible = visible.value) {
            Box(
                modifier = Modifier.height(spacerHeight)
            )
        }

        Spacer(modifier = Modifier.height(42.dp))

        ROGSplashAnimation(
            modifier = Modifier
                .scale(scale)
        )
    }
}

private fun navigateToHome(scope: CoroutineScope, navigator: DestinationsNavigator) {
    scope.launch {
        // The !! throws if NavConfig.get() holds no entry under the NULL page key.
        val route = NavConfig.get()[NavConfig.Pages.NULL.`val`]!!.route
        navigator.navigate(route)
    }
}
