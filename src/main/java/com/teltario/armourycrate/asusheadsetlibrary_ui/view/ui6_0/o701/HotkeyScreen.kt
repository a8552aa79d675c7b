/*
 * Builds a headset's hotkey page with Jetpack Compose. The page has a top bar with back and reset,
 * a picture of the chosen earbud side, a left/right tab row, a fixed table of actions that cannot
 * be customized, and a list of tap gestures whose assigned functions are read from the model's
 * current device settings. The shared PageSettings.hotkeyIsLeft flag decides which side's image,
 * tab highlight and gesture list appear, and tapping a tab writes it. Tapping a gesture row copies
 * that gesture and its function into the DashboardViewModel before navigating to
 * "HotkeySettingScreen", so the model carries the selection between screens. Every model access is
 * null-safe, so a null model renders the page with no device name, no status code and no gesture
 * rows.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconReset
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithArrow
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus

/**
 * Entry composable for the page. The navigation controller serves both for leaving and for opening
 * the per-gesture setting screen, and the PageSettings flag selects the side shown.
 */
@Composable
fun HotkeyScreen(context: Context, navHostController: NavHostController, model: DashboardViewModel?, pageSettings: PageSettings) {
    // Notify the model only once, when the screen first enters composition
    remember {
        // The remembered value true is stored and never used again, so this call acts as a side
        // effect tied to the first composition; recompositions do not repeat it.
        model?.onGestureScreenAppeared(context)
        true
    }

    // System back leaves the screen the same way as the top bar's pop icon
    BackHandler {
        // While this screen is composed, the BackHandler replaces the default back behaviour, so
        // these two calls are all the work done on system back.
        navHostController.popBackStack()
        model?.onGestureScreenDisappeared(context)
    }

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // The container is transparent so the Surface's background shows through, and the
            // content padding `it` keeps the body clear of the top bar.
            Scaffold(
                topBar = {
                    TopAppBar(stringResource(R.string.gtb_hotkey), navigationIcon = {
                        IconPop {
                            // The back stack is popped first and the model is told the screen is
                            // gone afterwards. System back takes the same path via BackHandler.
                            navHostController.popBackStack()
                            model?.onGestureScreenDisappeared(context)
                        }
                    }, actions = {
                        IconReset {
                            // Reset is left wholly to the model. The screen holds no gesture state
                            // of its own, and the rows read their functions from the device
                            // settings on each composition.
                            model?.resetGesture(context)
                        }
                    })
                },
                containerColor = Color.Transparent
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(it),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Only this column scrolls. The status-code Text below is a sibling inside the
                    // Box, so it stays pinned to the Box's bottom-end corner over the scrolling
                    // content.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Converter.pxToDp(16.0))
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Children appear top to bottom in this order: picture and name, then the
                        // side tabs, then the selected side's gesture tables.
                        BuildHeadset(model, pageSettings)
                        BuildSide(pageSettings)
                        // The flag is read at composition time, so the list shown switches when
                        // the screen recomposes after a tab tap writes it.
                        if (pageSettings.hotkeyIsLeft) {
                            BuildLeftScreen(navHostController, model)
                        }
                        else {
                            BuildRightScreen(navHostController, model)
                        }
                    }
                    // Show the device status code in the corner unless it is 0
                    if (model?.currentDevice?.settings?.deviceStatusCode != null) {
                        // `model` is smart-cast to non-null here because the outer check can only
                        // pass when it is non-null. For example, a code of 3 shows "(3)", while 0
                        // or null shows nothing.
                        if (model.currentDevice?.settings?.deviceStatusCode != 0) {
                            Text(
                                "(${model.currentDevice?.settings?.deviceStatusCode})",
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(end = Converter.pxToDp(2.0)),
                                color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f),
                                fontSize = Converter.pxToSp(12.0),
                                fontWeight = FontWeight.W500,
                                fontFamily = Roboto
                            )
                        }
                    }

                }
            }
        }
    }
}

/**
 * Shows the earbud picture for the selected side above the current device's name, using an empty
 * string when the model or the name is missing. Both images share one 120 by 106 px-converted
 * size, so switching sides does not shift the layout.
 */
@Composable
private fun BuildHeadset(model: DashboardViewModel?, settings: PageSettings) {
    Column(
        modifier = Modifier.padding(bottom = Converter.pxToDp(24.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier
            .padding(
                top = Converter.pxToDp(20.0),
                bottom = Converter.pxToDp(10.0)
            )
            .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            if (settings.hotkeyIsLeft) {
                Image(
                    painter = painterResource(R.drawable.o701_hotkey_screen_headset_left),
                    contentDescription = "",
                    modifier = Modifier.size(
                        Converter.pxToDp(120.0),
                        Converter.pxToDp(106.0)
                    )
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.o701_hotkey_screen_headset_right),
                    contentDescription = "",
                    modifier = Modifier.size(
                        Converter.pxToDp(120.0),
                        Converter.pxToDp(106.0)
                    )
                )
            }
        }
        Text(
            model?.currentDevice?.name ?: "",
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto
        )
    }
}

/**
 * Draws two equal-width tabs, Left and Right. Each tab sets hotkeyIsLeft when clicked, and the
 * selected tab gets a bottom bar and an overlaid gradient image. The two branches mirror each
 * other with the condition negated.
 */
@Composable
private fun BuildSide(settings: PageSettings) {
    val width = Converter.pxToDp(164.0)
    val height = Converter.pxToDp(50.0)
    val linewidth = Converter.pxToDp(2.0)
    // The theme colour is read here during composition and captured by the drawBehind lambdas,
    // which run later in the draw phase.
    val linecolor = CustomTheme.colors.O701leftRightLinearGradient
    Row(
        modifier = Modifier
            .padding(bottom = Converter.pxToDp(20.0))
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(modifier = Modifier
            .size(width, height)
            .drawBehind {
                // Underline along the bottom edge of the selected side
                if (settings.hotkeyIsLeft) {
                    // The two half-widths subtract to one full line width, so the bar sits flush
                    // with the bottom edge. For a 100 px tall box and a 4 px line, topLeft.y = 100
                    // − 2 − 2 = 96, and the bar covers 96 to 100.
                    drawRect(
                        linecolor,
                        topLeft = Offset(
                            0f,
                            size.height - linewidth.toPx() / 2 - linewidth.toPx() / 2
                        ),
                        Size(size.width, linewidth.toPx())
                    )
                }
            }
            .clickable {
                // Only the page setting is written here. The model is not called, so choosing a
                // side changes what is displayed, not the device.
                settings.hotkeyIsLeft = true
            },
            contentAlignment = Alignment.Center
        ) {
            // The 5 dp offset moves the label down inside the tab without changing the tab's
            // measured size.
            Text(
                stringResource(R.string.left),
                modifier = Modifier.offset(y = 5.dp),
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(12.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto
            )
            // This image is declared after the Text, so it is drawn over the label. FillBounds
            // stretches the gradient to exactly the tab's width and height.
            if (settings.hotkeyIsLeft) {
                Image(
                    painter = painterResource(R.drawable.o701_title_gradient_down_top),
                    contentDescription = "",
                    modifier = Modifier.size(
                        width,
                        height
                    ),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        Box(modifier = Modifier
            .size(width, height)
            .drawBehind {
                if (!settings.hotkeyIsLeft) {
                    drawRect(
                        linecolor,
                        topLeft = Offset(
                            0f,
                            size.height - linewidth.toPx() / 2 - linewidth.toPx() / 2
                        ),
                        Size(size.width, linewidth.toPx())
                    )
                }
            }
            .clickable {
                // Mirror of the Left tab: setting the flag to false selects the right side.
                settings.hotkeyIsLeft = false
            },
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.right),
                modifier = Modifier.offset(y = 5.dp),
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(12.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto
            )
            if (!settings.hotkeyIsLeft) {
                Image(
                    painter = painterResource(R.drawable.o701_title_gradient_down_top),
                    contentDescription = "",
                    modifier = Modifier.size(
                        width,
                        height
                    ),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}

/**
 * Pairs each of the four left-side tap gestures with the function currently stored for it in the
 * device settings. It then shows the fixed table followed by the editable rows. A pair's second
 * value is null when the model, device or setting is missing.
 */
@Composable
fun BuildLeftScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    val list = listOf(
        Pair(GestureStatus.LEFT_TAP_ONCE, model?.currentDevice?.settings?.gestureLeftTapOnce),
        Pair(GestureStatus.LEFT_TAP_TWICE, model?.currentDevice?.settings?.gestureLeftTapTwice),
        Pair(GestureStatus.LEFT_TAP_3_TIMES, model?.currentDevice?.settings?.gestureLeftTap3Times),
        Pair(GestureStatus.LEFT_TAP_4_TIMES, model?.currentDevice?.settings?.gestureLeftTap4Times),
    )
    // The table of non-customizable actions is the same for both sides; only the customizable list
    // depends on the side.
    BuildNoCustomizedArea()
    BuildCustomizedArea(navHostController, model, list)
}

/**
 * Same as BuildLeftScreen, but for the right earbud's four tap gestures and their stored
 * functions.
 */
@Composable
fun BuildRightScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    val list = listOf(
        Pair(GestureStatus.RIGHT_TAP_ONCE, model?.currentDevice?.settings?.gestureRightTapOnce),
        Pair(GestureStatus.RIGHT_TAP_TWICE, model?.currentDevice?.settings?.gestureRightTapTwice),
        Pair(GestureStatus.RIGHT_TAP_3_TIMES, model?.currentDevice?.settings?.gestureRightTap3Times),
        Pair(GestureStatus.RIGHT_TAP_4_TIMES, model?.currentDevice?.settings?.gestureRightTap4Times),
    )
        BuildNoCustomizedArea()
        BuildCustomizedArea(navHostController, model, list)
}

@Composable
fun BuildNoCustomizedArea() {
    // Fixed pairs of an action and the gesture that triggers it, all taken from string resources.
    // The table never depends on device state, and the list order is the display order.
    val list = listOf(
        Pair( stringResource(R.string.o701_answer_end_call),
            stringResource(R.string.tap_once)),
        Pair( stringResource(R.string.o701_reject_call),
            stringResource(R.string.tap_twice)),
        Pair( stringResource(R.string.o701_microphone_mute_unmute),
            stringResource(R.string.tap_3_times)),
        Pair( stringResource(R.string.o701_pairing),
            stringResource(R.string.hold_for_3_sec)),
        Pair( stringResource(R.string.o701_factory_reset),
            stringResource(R.string.o701_hold_charging_case_for_30_sec))
    )
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.hotkey_no_cusomized_note),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            list.forEach {
                BuildNoCustomizedAreaItem(it.first, it.second)
            }
        }
    }
}

/**
 * One two-column row: the title is left-aligned and the subtitle right-aligned, each in a 164
 * px-converted width, pushed apart by SpaceBetween. fontSize is an Int in the units
 * Converter.pxToSp takes, so the default becomes pxToSp(14.0).
 */
@Composable
fun BuildNoCustomizedAreaItem(
    title: String,
    subtitle: String,
    fontSize: Int = 14,
    weight: FontWeight = FontWeight.W400,
    family: FontFamily = Roboto,
    color: Color = CustomTheme.colors.statesSecondary
) {
    ComponentWithDivider(modifier = Modifier.padding(top = Converter.pxToDp(16.0))) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                title,
                modifier = Modifier.width(Converter.pxToDp(164.0)),
                color = color,
                fontSize = Converter.pxToSp(fontSize.toDouble()),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.Start
            )
            Text(
                subtitle,
                modifier = Modifier.width(Converter.pxToDp(164.0)),
                color = color,
                fontSize = Converter.pxToSp(fontSize.toDouble()),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.End
            )
        }
    }
}

/**
 * Renders one tappable row per gesture whose function value is non-null. Pairs with a null value
 * are skipped by the let, so four pairs can yield fewer than four rows, or none when the model is
 * null.
 */
@Composable
fun BuildCustomizedArea(
    navHostController: NavHostController,
    model: DashboardViewModel?,
    list: List<Pair<GestureStatus, GestureFunctionStatus?>>
) {
    Column(modifier = Modifier.padding(top = Converter.pxToDp(32.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        list.forEach {
            // Unknown or reset functions are shown without a function name
            it.second?.let { status ->
                if (status !in GestureFunctionStatus.values() || status == GestureFunctionStatus.RESET) {
                    // RESET is passed on as null. The row then shows an empty function name, and
                    // tapping it stores null as the model's current function.
                    BuildCustomizedAreaItem(it.first, null, navHostController = navHostController, model = model)
                } else {
                    BuildCustomizedAreaItem(it.first, it.second, navHostController = navHostController, model = model)
                }
            }
        }
    }
}

/**
 * Row for one gesture. Its label comes from Converter.getName(gesture), and the trailing text
 * shows the assigned function's name for the current device model.
 */
@Composable
fun BuildCustomizedAreaItem(
    gesture: GestureStatus,
    gestureFunction: GestureFunctionStatus?,
    fontSize: Int = 14,
    weight: FontWeight = FontWeight.W400,
    family: FontFamily = Roboto,
    color: Color = CustomTheme.colors.statesSecondary,
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    ComponentWithDivider(modifier = Modifier.padding(top = Converter.pxToDp(16.0)), endPadding = 16.0) {
        val name = Converter.getName(gesture)
            RowWithArrow(modifier = Modifier.clickable {
                // The tapped gesture and function are written into the model before navigate is
                // called, so the model already holds the selection when the setting screen is
                // opened.
                model?.apply {
                    currentGestureStates = gesture
                    currentGestureFunctionStatus = gestureFunction
                }
                // Navigation by string route only works if this exact string is registered as a
                // destination in the NavHost's graph.
                navHostController.navigate("HotkeySettingScreen")
            }, name, fontSize = fontSize, weight = weight, family = family, color = color) {
                // The device model is passed along so a function can be named per device. A null
                // function gives an empty string, so the Text keeps its fixed width and the row
                // layout stays the same.
                val gestureFunctionName = gestureFunction?.let { Converter.getName(it, model?.currentDevice?.deviceModel) } ?: ""
                Text(
                    gestureFunctionName,
                    modifier = Modifier.width(Converter.pxToDp(140.0)).padding(end = Converter.pxToDp(4.0)),
                    color = color,
                    fontSize = Converter.pxToSp(fontSize.toDouble()),
                    fontWeight = weight,
                    fontFamily = family,
                    textAlign = TextAlign.End
                )
            }
    }
}
