/*
 * Shows a looping Lottie loading animation read from a raw resource and tinted with the theme's
 * primary control color. The preview renders it inside the app theme on a black background.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieDynamicProperties
import com.airbnb.lottie.compose.rememberLottieDynamicProperty
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Preview(
    showBackground = true,
    backgroundColor = 0xFF000000,
    showSystemUi = false
)
@Composable
private fun ROGLoadingAnimationPreview() {
    ArmouryCrateAndroidTheme {
        ROGLoadingAnimation()
    }
}

@Composable
fun ROGLoadingAnimation() {
    // The composition is null until the raw resource has been parsed, and LottieAnimation draws
    // nothing until then.
    val composition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.ac_common_loading_small)
    )
    // The "**" key path matches every layer, so this one color filter replaces all colors in the
    // animation.
    val dynamicProperties = rememberLottieDynamicProperties(
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR_FILTER,
            value = SimpleColorFilter(ROGColorScheme.controlPrimary.toArgb()),
            keyPath = arrayOf("**")
        )
    )
    // IterateForever keeps the animation looping for as long as it stays in composition.
    LottieAnimation(
        composition = composition,
        iterations = LottieConstants.IterateForever,
        dynamicProperties = dynamicProperties
    )
}
