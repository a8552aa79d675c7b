/*
 * Plays a looping Lottie loading animation in Compose, picking a dark or light raw resource from
 * ROGColorScheme.isDark() and sizing it with the caller's modifier. The preview shows it inside
 * the app theme.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Preview(showBackground = true)
@Composable
private fun ROGSplashAnimationPreview() {
    ArmouryCrateAndroidTheme {
        ROGSplashAnimation()
    }
}

@Composable
fun ROGSplashAnimation(modifier: Modifier = Modifier) {
    // The composition loads from the chosen raw resource and stays null until loaded, so nothing
    // is drawn at first.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(
            if (ROGColorScheme.isDark()) R.raw.ac_common_loading_resize_d else R.raw.ac_common_loading_resize_l
        )
    )

    // No overrides are given, so the animation keeps its own colors.
    val dynamicProperties = rememberLottieDynamicProperties()

    LottieAnimation(
        composition = composition,
        dynamicProperties = dynamicProperties,
        iterations = Int.MAX_VALUE,
        modifier = modifier
    )
}
