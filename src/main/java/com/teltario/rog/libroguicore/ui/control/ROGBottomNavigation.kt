/*
 * Draws a 60dp bottom navigation bar with one tappable button per item, and reports the tapped
 * item's route through a callback. ROGBottomNavigation lays out the row and its spacing, then
 * hands each item's fields and a selected flag to NavButton. It keeps no state, so the caller must
 * change currentRoute after onTap for the highlight to move. NavButton keeps a local press flag,
 * set by a tap gesture detector, and combines it with selected to pick the icon and label colors.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * Renders the bar inside the app theme with a no-op tap callback, so it can be viewed in the IDE
 * preview.
 */
@Preview
@Composable
private fun ROGBottomNavigationPreview() {
    ArmouryCrateAndroidTheme {
        Row(
            modifier = Modifier
                .background(ROGColorScheme.BG100)
                .fillMaxWidth()
                .height(60.dp),
        )
        {
            ROGBottomNavigation(
                currentRoute = "first",
                items = ROGNavButtonFactory.buttons,
                onTap = {}
            )
        }
    }
}

/**
 * Selection is worked out again from currentRoute on every recomposition; an empty items list
 * draws only the leading spacer, leaving a blank bar.
 */
@Composable
fun ROGBottomNavigation(
    currentRoute : String,
    items:List<ROGNavButton> = listOf(),
    onTap:(route:String) -> Unit
) {
    Row(
        modifier = Modifier
            .background(ROGColorScheme.BG100)
            .fillMaxWidth()
            .height(60.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    )
    {
        // There is one spacer before the buttons and one after each button, all with weight 1, so
        // they share the leftover width evenly. For example, three 90dp buttons in a 360dp row
        // leave 90dp, which gives four 22.5dp gaps.
        Spacer(modifier = Modifier.weight(1f))
        items.forEach { btn ->
            NavButton(
                name = btn.name,
                route = btn.route,
                drawableRes = btn.drawableRes,
                contentDescription = btn.contentDescription,
                selected = currentRoute == btn.name,
                onTap = onTap
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun NavButton(
    name: String = "",
    route:String = "",
    selected:Boolean,
    drawableRes: Int?,
    contentDescription: String = "",
    onTap:(route:String) -> Unit
) {
    // Press state: follows press/release; the highlight also shows while selected
    var isPressed = remember { mutableStateOf(false) }

    // A button is highlighted while pressed or while selected; the icon takes ROGPrimary and the
    // label takes textPrimary.
    val iconColor = if (isPressed.value || selected) ROGColorScheme.ROGPrimary else ROGColorScheme.textSubTitlePrimary

    val textColor = if (isPressed.value || selected) ROGColorScheme.textPrimary else ROGColorScheme.textSubTitlePrimary

    Box(
        modifier =
        Modifier
            .width(90.dp)
            .height(60.dp)
            .pointerInput(Unit) {
                detectTapGestures(
                    onPress = {
                        isPressed.value = true
                        try {
                            // awaitRelease throws if the gesture is cancelled, so only the finally
                            // block clears the pressed state on both release and cancel.
                            awaitRelease()
                        } finally {
                            // After any press ends the pressed state is false; the selected
                            // button stays lit because the highlight also follows selected.
                            isPressed.value = false
                        }
                    },
                    onTap = { onTap(route) }
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // The column fills the whole 90x60 box with the bar background and centers the icon and
        // label vertically.
        Column(
            modifier = Modifier
                .background(ROGColorScheme.BG100)
                .fillMaxWidth()
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // When drawableRes is null the icon is skipped, and the label alone is centered in the
            // box.
            drawableRes?.let {

                Icon(
                    painter = painterResource(id = it),
                    contentDescription = contentDescription,
                    modifier = Modifier.size(28.dp),
                    tint = iconColor
                )
            }


            // The label fills the button width so that TextAlign.Center takes effect; long names
            // wrap onto at most two lines.
            Text(
                text = name,
                modifier = Modifier.fillMaxWidth(),
                color = textColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
    }
}
