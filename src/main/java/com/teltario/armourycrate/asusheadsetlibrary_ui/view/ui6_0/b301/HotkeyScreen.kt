/*
 * Renders the headset hotkey screen. It shows a headset picture with the current device name, a
 * Left/Right tab pair, a fixed list of hotkeys that cannot be changed, and the customisable
 * gestures for the chosen side. The file-level isLeft state is read both by the tab row and by
 * HotkeyScreen, so tapping a tab recomposes the screen with the other side's four gestures. Each
 * side pairs its GestureStatus values with the device's current GestureFunctionStatus, and
 * BuildCustomizedArea turns those pairs into tappable rows. Tapping a row stores that gesture in
 * the view model and navigates to the "HotkeySettingScreen" route. A null view model leaves the
 * name blank, yields no customisable rows and makes every view-model call a no-op.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToDp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToSp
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

// Whether the left side's hotkeys are shown (otherwise the right side's).
private var isLeft = mutableStateOf(true)

/**
 * Entry composable for the screen. Because isLeft lives at file level rather than in remember, the
 * selected side survives leaving and re-entering this screen and is shared by every instance of
 * it.
 */
@Composable
fun HotkeyScreen(navHostController: NavHostController, viewModel: DashboardViewModel?) {
    // The same context is handed to the appear and disappear callbacks and to the reset action, so
    // all three view-model calls see the composition's current context.
    val context = LocalContext.current
    // Runs the appear callback once per entry into composition instead of on every recomposition,
    // and the disappear callback whenever the screen leaves composition.
    DisposableEffect(Unit) {
        viewModel?.onGestureScreenAppeared(context)
        onDispose {
            viewModel?.onGestureScreenDisappeared(context)
        }
    }
    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(title = stringResource(R.string.gtb_hotkey),
                        navigationIcon = {
                            IconPop {
                                // Back navigation only pops the stack; the disappear callback then
                                // runs from onDispose when the screen leaves composition.
                                navHostController.popBackStack()
                            }
                        },
                        actions = {
                            IconReset {
                                // With a null view model the reset icon still shows but tapping it
                                // does nothing.
                                viewModel?.resetGesture(context)
                            }
                        })
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Column(modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = pxToDp(value = 16.0),
                        vertical = 0.dp
                    )
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    // Order is fixed: headset header, then the side tabs, then the side's content,
                    // all inside one vertically scrolling column.
                    BuildHeadset(viewModel)
                    BuildSide()
                    // Reading isLeft.value here subscribes this column to the tab state, so
                    // setting it from BuildSide swaps which side's gesture list is built.
                    if (isLeft.value) {
                        BuildLeftScreen(navHostController, viewModel)
                    } else {
                        BuildRightScreen(navHostController, viewModel)
                    }
                }
            }
        }
    }
}

/**
 * Header with a fixed-size headset image and the device name beneath it.
 */
@Composable
private fun BuildHeadset(viewModel: DashboardViewModel?) {
    Column(
        modifier = Modifier.padding(bottom = pxToDp(value = 24.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .padding(
                    top = pxToDp(value = 20.0),
                    bottom = pxToDp(value = 10.0)
                )
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(pxToDp(value = 120.0), pxToDp(value = 106.0))
            )
        }
        // Falls back to an empty string when there is no view model, no current device or no name,
        // so the Text always receives a non-null value.
        Text(
            text = viewModel?.currentDevice?.name ?: "",
            color = CustomTheme.colors.statesSecondary,
            fontSize = pxToSp(value = 12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
        )
    }
}

/**
 * Two equal-width tabs side by side; the selected one gets the gradient underline and the gradient
 * overlay image, and tapping either one writes isLeft.
 */
@Composable
private fun BuildSide() {
    val width = pxToDp(value = 164.0)
    val height = pxToDp(value = 42.0)
    val underlineHeight = pxToDp(value = 2.0)
    // The brush is read here, in composition, because CustomTheme is not reachable from inside the
    // drawBehind lambda, which runs at draw time.
    val leftRightLinearGradient = CustomTheme.colors.leftRightLinearGradient
    Row(
        modifier = Modifier
            .padding(bottom = pxToDp(value = 20.0))
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(width, height)
                .drawBehind {
                    // Gradient underline along the bottom edge of the selected side
                    if (isLeft.value) {
                        // Bottom edge minus half the stroke twice, i.e. y = height - underlineHeight,
                        // so the bar sits flush on the bottom. With height 42 and underlineHeight 2
                        // (in px after conversion), y = 40 and the bar covers 40..42.
                        val y = size.height - underlineHeight.toPx() / 2 - underlineHeight.toPx() / 2
                        drawRect(
                            brush = leftRightLinearGradient,
                            topLeft = Offset(0f, y),
                            size = Size(size.width, underlineHeight.toPx())
                        )
                    }
                }
                .clickable {
                    // Setting true recomposes both tabs and HotkeyScreen; tapping the tab that is
                    // already selected writes the same value and changes nothing on screen.
                    isLeft.value = true
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.left),
                color = CustomTheme.colors.statesPrimary,
                fontSize = pxToSp(value = 12.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto,
            )
            // The overlay is a later child of the Box than the label, so it is laid over the text
            // in drawing order and appears only on the selected tab.
            if (isLeft.value) {
                Image(
                    painter = painterResource(id = R.drawable.hotkey_screen_gradient_down),
                    contentDescription = "",
                    modifier = Modifier.size(
                        width = pxToDp(value = 164.0),
                        height = pxToDp(value = 48.0)
                    ),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
        // Mirror of the left tab with the condition inverted, so exactly one of the two tabs is
        // highlighted at any time.
        Box(
            modifier = Modifier
                .size(width, height)
                .drawBehind {
                    if (!isLeft.value) {
                        // Same flush-bottom placement as the left underline, drawn only while the
                        // right side is selected.
                        val y = size.height - underlineHeight.toPx() / 2 - underlineHeight.toPx() / 2
                        drawRect(
                            brush = leftRightLinearGradient,
                            topLeft = Offset(0f, y),
                            size = Size(size.width, underlineHeight.toPx())
                        )
                    }
                }
                .clickable {
                    isLeft.value = false
                }, contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.right),
                color = CustomTheme.colors.statesPrimary,
                fontSize = pxToSp(value = 12.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto,
            )
            if (!isLeft.value) {
                Image(
                    painter = painterResource(id = R.drawable.hotkey_screen_gradient_down),
                    contentDescription = "",
                    modifier = Modifier.size(
                        width = pxToDp(value = 164.0),
                        height = pxToDp(value = 48.0)
                    ),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}

/**
 * Builds the left side's four gestures in display order: tap once, twice, three times, then hold
 * one second. Each is paired with its current setting; any link in the null-safe chain being null
 * makes that setting null.
 */
@Composable
fun BuildLeftScreen(navHostController: NavHostController, viewModel: DashboardViewModel?) {
    val notCustomizedSettingPair = listOf(
        GestureStatus.LEFT_TAP_ONCE to viewModel?.currentDevice?.settings?.gestureLeftTapOnce,
        GestureStatus.LEFT_TAP_TWICE to viewModel?.currentDevice?.settings?.gestureLeftTapTwice,
        GestureStatus.LEFT_TAP_3_TIMES to viewModel?.currentDevice?.settings?.gestureLeftTap3Times,
        GestureStatus.LEFT_HOLD_1_SEC to viewModel?.currentDevice?.settings?.gestureLeftHold1Sec,
    )
    // The fixed hotkey list is drawn above the customisable rows for both sides.
    BuildNoCustomizedArea()
    BuildCustomizedArea(navHostController = navHostController, viewModel, notCustomizedSettingPair)
}

/**
 * Identical to BuildLeftScreen but reads the four right-side gesture settings, so the two sides
 * differ only in which GestureStatus keys and settings they pass on.
 */
@Composable
fun BuildRightScreen(navHostController: NavHostController, viewModel: DashboardViewModel?) {
    val notCustomizedSettingPair = listOf(
        GestureStatus.RIGHT_TAP_ONCE to viewModel?.currentDevice?.settings?.gestureRightTapOnce,
        GestureStatus.RIGHT_TAP_TWICE to viewModel?.currentDevice?.settings?.gestureRightTapTwice,
        GestureStatus.RIGHT_TAP_3_TIMES to viewModel?.currentDevice?.settings?.gestureRightTap3Times,
        GestureStatus.RIGHT_HOLD_1_SEC to viewModel?.currentDevice?.settings?.gestureRightHold1Sec,
    )
    BuildNoCustomizedArea()
    BuildCustomizedArea(navHostController = navHostController, viewModel, notCustomizedSettingPair)
}

/**
 * Static reference list of four actions and their triggers from string resources. It does not
 * depend on the device or the selected side, and its row order follows the list order.
 */
@Composable
fun BuildNoCustomizedArea() {
    val notCustomizedSettingPair = listOf(
        stringResource(R.string.answer_call) to stringResource(R.string.tap_once),
        stringResource(R.string.end_decline_call) to stringResource(R.string.tap_twice),
        stringResource(R.string.pairing_mode) to stringResource(R.string.hold_for_3_sec),
        stringResource(R.string.factory_default) to stringResource(R.string.hold_both_for_10_sec),
    )
    Column(
        horizontalAlignment = Alignment.Start,
    ) {
        // The explanatory note is shown once, above all four rows.
        Text(
            text = stringResource(R.string.hotkey_no_cusomized_note),
            color = CustomTheme.colors.statesSecondary,
            fontSize = pxToSp(value = 14.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
        )

        Column(horizontalAlignment = Alignment.Start) {
            notCustomizedSettingPair.forEach {
                BuildNoCustomizedAreaItem(it.first, it.second)
            }
        }
    }
}

/**
 * One row of the fixed list. Both labels share the same style arguments, and the integer font size
 * is widened to Double for pxToSp.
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
    ComponentWithDivider(
        modifier = Modifier.padding(top = pxToDp(value = 16.0))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both labels get the same fixed width with SpaceBetween, so titles line up on the
            // left and triggers line up on the right whatever their length.
            Text(
                text = title,
                modifier = Modifier.width(pxToDp(value = 164.0)),
                color = color,
                fontSize = pxToSp(value = fontSize.toDouble()),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.Start,
            )
            Text(
                text = subtitle,
                modifier = Modifier.width(pxToDp(value = 164.0)),
                color = color,
                fontSize = pxToSp(value = fontSize.toDouble()),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.End,
            )
        }
    }
}

/**
 * Turns each (gesture, current function) pair into a row, skipping pairs whose function is null.
 * For example, if only the tap-twice setting is null, three rows appear.
 */
@Composable
fun BuildCustomizedArea(
    navHostController: NavHostController,
    viewModel: DashboardViewModel?,
    list: List<Pair<GestureStatus, GestureFunctionStatus?>>
) {
    Column(
        modifier = Modifier.padding(top = pxToDp(value = 32.0)),
        horizontalAlignment = Alignment.Start,
    ) {
        list.forEach {
            // A null setting produces no row at all, not a blank one, so a side with no loaded
            // settings shows only the fixed list.
            if (it.second == null) {
                return@forEach
            }
            // Any non-null status other than RESET is shown with its name. RESET still gets a row
            // for the gesture, but its status is passed as null.
            if (GestureFunctionStatus.values()
                    .contains(it!!.second) && it!!.second != GestureFunctionStatus.RESET
            ) {
                BuildCustomizedAreaItem(
                    it.first,
                    it.second,
                    navHostController = navHostController,
                    viewModel = viewModel
                )
            } else {
                // Passing null makes the row's value text empty and also stores null as the
                // current function status if this row is tapped.
                BuildCustomizedAreaItem(
                    it!!.first,
                    null,
                    navHostController = navHostController,
                    viewModel = viewModel
                )
            }
        }
    }
}

/**
 * One tappable customisable row: the gesture name on the left and the assigned function's name on
 * the right.
 */
@Composable
fun BuildCustomizedAreaItem(
    gesture: GestureStatus,
    functionStatus: GestureFunctionStatus?,
    fontSize: Int = 14,
    weight: FontWeight = FontWeight.W400,
    family: FontFamily = Roboto,
    color: Color = CustomTheme.colors.statesSecondary,
    navHostController: NavHostController,
    viewModel: DashboardViewModel?,
) {
    // The row title comes from the gesture alone. The function's label below also depends on the
    // device model.
    val name = Converter.getName(gesture)
    ComponentWithDivider(
        modifier = Modifier.padding(top = pxToDp(value = 16.0)),
        padding = 16.0
    ) {
        RowWithArrow(
            modifier = Modifier.clickable {
                // The gesture and its status are written before navigate, so both are already in
                // the view model when the route changes. With a null view model nothing is stored,
                // but navigation still happens.
                viewModel?.currentGestureStates = gesture
                viewModel?.currentGestureFunctionStatus = functionStatus
                navHostController.navigate("HotkeySettingScreen")
            },
            title = name,
            fontSize = fontSize,
            weight = weight,
            family = family,
            color = color
        ) {
            // A null status shows an empty value, for example for a gesture whose setting is
            // RESET.
            val text = if (functionStatus == null) {
                ""
            } else {
                val deviceModel = viewModel?.currentDevice?.deviceModel
                // The device model is passed along with the status, and a null result from getName
                // is shown as an empty string instead of failing.
                Converter.getName(functionStatus, deviceModel) ?: ""
            }
            // The value text has a fixed width and a small end padding so it stays right-aligned
            // in the space before the row's arrow.
            Text(
                text = text,
                modifier = Modifier
                    .width(pxToDp(value = 140.0))
                    .padding(end = pxToDp(value = 4.0)),
                color = color,
                fontSize = pxToSp(value = fontSize.toDouble()),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.End,
            )
        }
    }
}
