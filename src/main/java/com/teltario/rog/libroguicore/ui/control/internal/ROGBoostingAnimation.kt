/*
 * Shows a full-screen boosting overlay: a looping Lottie animation tinted with the theme's primary
 * control color, with a label, a counter and a percent sign on top. ROGBoostingAnimation owns the
 * count state and the coroutine that raises it, and each change recomposes ContentText, which
 * stacks the three texts in one centered Box. The caller's callback runs once the count reaches
 * 100, but nothing here hides the overlay or stops the animation after that. ROGTextAnimation
 * wraps the same PercentageText in a sliding, fading transition.
 */
package com.teltario.rog.libroguicore.ui.control.internal

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun ROGBoostingAnimation(
    callBack: () -> Unit
) {
    // The composition stays null until the raw resource loads, and until then LottieAnimation
    // draws nothing, while the counter below is already running.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.ac_boost))
    // The key path "**" matches every layer, so the filter paints all of the animation in
    // controlPrimary, whatever colors the file itself holds.
    val dynamicProperties = rememberLottieDynamicProperties(
        rememberLottieDynamicProperty(
            property = LottieProperty.COLOR_FILTER,
            value = SimpleColorFilter(
                ROGColorScheme.controlPrimary.toArgb()
            ),
            keyPath = arrayOf(
                "**"
            )
        )
    )
    // ContentText reads this state during composition, so each step redraws the texts; the value
    // runs from 0 to 100.
    var count by remember { mutableIntStateOf(0) }

    // Counts up to 100 one step per tick, then reports completion once
    LaunchedEffect(Unit) {
        // The key Unit starts this loop once while the composable stays in composition. Leaving
        // composition before the count is done cancels it.
        delay(30.milliseconds)
        while (true) {
            if (count < 100) {
                count++
            } else {
                // The count stays at 100 from here on. With one step every 30 ms, the one call
                // comes about 30 + 100 × 30 = 3030 ms after start.
                callBack.invoke()
                break
            }
            delay(30.milliseconds)
        }
    }
    // The 30% alpha background dims whatever lies under the overlay, and the text is declared
    // after the Lottie so it draws on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ROGColorScheme.controlDisablePrimary.copy(alpha = 0.3f)),
        contentAlignment = Alignment.Center
    ) {
        // IterateForever keeps the animation looping on its own; reaching 100 on the counter does
        // not stop it.
        LottieAnimation(
            composition = composition,
            iterations = LottieConstants.IterateForever,
            dynamicProperties = dynamicProperties
        )
        ContentText(count)
    }
}

val fontSize = 75.sp
/**
 * Shared by the number and the percent sign so both use the same typeface.
 */
val rogFontFamily = FontFamily(Font(R.font.rogfontsv1_6_regular))
val textColor = Color.White

@Composable
fun ContentText(count: Int) {
    // All three child boxes overlap in one centered parent, and each is centered as a whole with
    // its padding included: bottom 80.dp puts the label 40.dp above center, bottom 40.dp puts the
    // number 20.dp above, and top 60.dp puts "%" 30.dp below.
    Box(
        contentAlignment = Alignment.Center
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(bottom = 80.dp)
        ) {
            Text(
                text = stringResource(R.string.boosting),
                color = textColor,
                fontSize = 23.sp,
                fontWeight = FontWeight.W300
            )
            Spacer(Modifier.height(0.dp))
        }
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(bottom = 40.dp)
        ) {

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Each new value replaces the old one at once, without the slide that
                // ROGTextAnimation adds.
                PercentageText(count)
            }
            Spacer(Modifier.height(0.dp))
        }
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(top = 60.dp)
        ) {
            Text(
                text = "%",
                modifier = Modifier,
                color = textColor,
                fontSize = 60.sp,
                fontFamily = rogFontFamily,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(5.dp))
        }
    }
}

@Composable
private fun ROGTextAnimation(count: Int) {
    AnimatedContent(
        targetState = count,
        label = "animated content",
        transitionSpec = {
            if (targetState > initialState) {
                // The offsets are in pixels: with a 90 px tall number, going from 41 to 42 brings
                // 42 in from 30 px below and moves 41 out to -70 px.
                slideInVertically { height -> height / 3 } + fadeIn() togetherWith
                        slideOutVertically { height -> -height + 20 } + fadeOut()
            } else {
                // A falling count reverses both directions, so the new number enters from above
                // and the old one leaves downward.
                slideInVertically { height -> -height / 3 } + fadeIn() togetherWith
                        slideOutVertically { height -> height + 20 } + fadeOut()
            }.using(
                SizeTransform(clip = false)
            )
        }) { targetCount ->
        PercentageText(count = targetCount)
    }
}

@Composable
private fun PercentageText(count: Int) {
    Text(
        text = count.toString(),
        modifier = Modifier,
        color = textColor,
        fontSize = fontSize,
        fontFamily = rogFontFamily,
        textAlign = TextAlign.Center
    )
}

@Preview
@Composable
private fun ROGBoostingAnimationPreview() {
    ArmouryCrateAndroidTheme {
        // The empty callback lets the counter run to 100 and then stop with no effect.
        ROGBoostingAnimation(callBack = {})
    }
}

@Preview
@Composable
private fun ContentTextPreview() {
    ArmouryCrateAndroidTheme {
        // Shows the static layout at count 0, without the Lottie layer or the counter.
        ContentText(count = 0)
    }
}
