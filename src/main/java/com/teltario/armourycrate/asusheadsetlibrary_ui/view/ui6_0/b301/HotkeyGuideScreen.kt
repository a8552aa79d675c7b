/*
 * Renders a paged guide to the earbud hotkeys, one page per gesture, with an animated earbud
 * picture, the gesture's name and actions, a page indicator and controls to move between pages or
 * leave. gestureList defines the pages. gestureTable breaks each gesture type into its taps and
 * holds, which both the icon row and the arrow animation replay. The getName overloads turn types
 * and actions into localized strings. Paging state (index, currentSelect and the left and right
 * selections) is top-level Compose state shared by every composable here, and BuildHeadset derives
 * the side selections from index and currentSelect during composition before the animation reads
 * them. Next or the forward arrow on the last page, Skip and the top-bar icon all pop the
 * navigation back stack.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.CustomButton
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import kotlinx.coroutines.delay

/**
 * Breaks each gesture type into the steps that MakeIcon draws and the arrow animation replays, in
 * order; for example TAP_HOLD_1S is a tap followed by a one-second hold, drawn as a small square
 * and then a bar. MakeIcon reads it with getValue, which throws NoSuchElementException for a
 * missing key, so every type used in gestureList needs an entry here. The animation uses the
 * nullable index lookup and does nothing when the key is null.
 */
val gestureTable: MutableMap<GestureType, List<Gesture>> = mutableMapOf(
    GestureType.TAP_ONCE to listOf(
        Gesture.TAP
    ),
    GestureType.TAP_TWICE to listOf(
        Gesture.TAP,
        Gesture.TAP
    ),
    GestureType.TAP_3_TIMES to listOf(
        Gesture.TAP,
        Gesture.TAP,
        Gesture.TAP
    ),
    GestureType.HOLD_3S to listOf(
        Gesture.HOLD_3S
    ),
    GestureType.TAP_HOLD_1S to listOf(
        Gesture.TAP,
        Gesture.HOLD_1S
    ),
)

/**
 * Icon sizes in the units passed to Converter.pxToDp: a tap is a 4 by 4 square and a one-second
 * hold is a 14 by 4 bar. MakeIcon draws the three-second hold as a 42-wide bar, three times the
 * one-second one.
 */
private const val tapIconLength = 4.0
private const val holdIconLength = 14.0

/**
 * Each entry is one page, so the list size sets the number of pager indicators and the index at
 * which Next closes the guide (five pages, so index 4). Every page here holds a single GestureInfo
 * on Side.BOTH, so both arrows show and animate on every page.
 */
internal val gestureList: List<GestureItem> = listOf(
    GestureItem(
        list = listOf(
            GestureInfo(gesture = GestureType.TAP_ONCE, side = Side.BOTH,
                actions = listOf(
                    GestureAction.ANSWER_CALL,
                    GestureAction.PLAY_PAUSE
                )
            )
        )
    ),
    GestureItem(
        list = listOf(
            GestureInfo(gesture = GestureType.TAP_TWICE, side = Side.BOTH,
                actions = listOf(
                    GestureAction.END_DECLINE_CALL,
                    GestureAction.NEXT_TRACK
                )
            )
        )
    ),
    GestureItem(
        list = listOf(
            GestureInfo(gesture = GestureType.TAP_3_TIMES, side = Side.BOTH,
                actions = listOf(
                    GestureAction.PREVIOUS_TRACK
                )
            )
        )
    ),
    GestureItem(
        list = listOf(
            GestureInfo(gesture = GestureType.HOLD_3S, side = Side.BOTH,
                actions = listOf(
                    GestureAction.PAIRING_MODE
                )
            )
        )
    ),
    GestureItem(
        list = listOf(
            GestureInfo(gesture = GestureType.TAP_HOLD_1S, side = Side.BOTH,
                actions = listOf(
                    GestureAction.GAMING_MODE_ON_OFF
                )
            )
        )
    ),
)

/**
 * The when is used as an expression with no else branch, so adding a GestureType constant stops
 * compiling until it gets a label here.
 */
@Composable
internal fun getName(type: GestureType): String {
    return when (type) {
        GestureType.TAP_ONCE -> stringResource(R.string.tap_once)
        GestureType.TAP_TWICE -> stringResource(R.string.tap_twice)
        GestureType.TAP_3_TIMES -> stringResource(R.string.tap_3_times)
        GestureType.HOLD_3S -> stringResource(R.string.hold_for_3_sec)
        GestureType.TAP_HOLD_1S -> stringResource(R.string.gtb_tap_and_hold_for_1_sec)
    }
}

/**
 * Labels for the action chips in BuildTapInfo; as above, each new GestureAction needs its own
 * branch.
 */
@Composable
internal fun getName(action: GestureAction): String {
    return when (action) {
        GestureAction.ANSWER_CALL -> stringResource(R.string.answer_call)
        GestureAction.END_DECLINE_CALL -> stringResource(R.string.end_decline_call)
        GestureAction.PLAY_PAUSE -> stringResource(R.string.play_pause)
        GestureAction.NEXT_TRACK -> stringResource(R.string.next_track)
        GestureAction.PREVIOUS_TRACK -> stringResource(R.string.previous_track)
        GestureAction.PAIRING_MODE -> stringResource(R.string.pairing_mode)
        GestureAction.GAMING_MODE_ON_OFF -> stringResource(R.string.gaming_mode_on_off)
    }
}


/**
 * Zero-based page into gestureList. As top-level snapshot state it keeps its value after the
 * screen is left, and every composable that reads it recomposes when it changes. The private
 * setter limits writes to this file: Next, the arrows and the entry reset in HotkeyGuideScreen.
 */
var index by mutableStateOf(0)
    private set

private var isGestureChange by mutableStateOf(true)

/**
 * BuildHeadset keeps this on the current page. If the value is not among that page's gestures, it
 * is replaced by the page's first gesture, or by null when the page is empty.
 */
var currentSelect by mutableStateOf<GestureType?>(null)

/**
 * Derived in BuildHeadset from currentSelect and its side; null hides that side's arrow and
 * removes its animation loop.
 */
private var currentSelectLeft by mutableStateOf<GestureType?>(null)

private var currentSelectRight by mutableStateOf<GestureType?>(null)

@Composable
fun HotkeyGuideScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?
) {
    // Starts false and is flipped in the LaunchedEffect below, after the first composition, so
    // AnimatedVisibility plays its enter transition instead of showing the content at once.
    var visible by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The block runs only when the screen enters composition, not on recomposition. It notifies
    // the view model and restarts at page 0, since index otherwise keeps the page from a previous
    // visit. The true is only a value for remember to hold.
    remember {
        model?.onGestureScreenAppeared(context)
        index = 0
        true
    }

    LaunchedEffect(Unit) {
        visible = true
    }

    // Marks the guide as seen for the current device and saves the settings. These lines sit in
    // the composable body, so they run again on each recomposition of this function, and they are
    // skipped when the model, device or settings is null.
    model?.currentDevice?.settings?.isHotkeyGuideShowed = true
    model?.currentDevice?.settings?.saveSettings(context)

    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {

            // The content inside slides up from one full height below over 1250 ms while fading in
            // over 5000 ms, so it is in place well before it is fully opaque. On exit it slides
            // down and fades out over 1000 ms each.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(R.string.left_and_right_earbud),
                        navigationIcon = {
                            IconPop {
                                // Leaves the guide. The same call also ends it from Skip, and from
                                // Next or the forward arrow on the last page.
                                navHostController.popBackStack()
                            }
                        }
                    )
                },
                containerColor = Color.Transparent
            ) { innerPadding ->

                AnimatedVisibility(
                    visible = visible,
                    enter = slideInVertically(
                        animationSpec = tween(
                            durationMillis = 1250,
                            easing = FastOutSlowInEasing
                        ),
                        initialOffsetY = { it }
                    )+ fadeIn(
                        tween(
                            durationMillis = 5000
                        ),
                        initialAlpha = 0f
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(
                            durationMillis = 1000
                        ),
                        targetOffsetY = { it }
                    )+ fadeOut(
                        animationSpec = tween(
                            durationMillis = 1000
                        )
                    )
                ) {
                    // The horizontal padding is applied first, then the Scaffold's innerPadding,
                    // which keeps the content clear of the top bar. verticalScroll gives children
                    // unbounded height, which is why the LazyColumn in BuildTapInfo has a fixed
                    // height.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = Converter.pxToDp(16.0))
                            .padding(innerPadding)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {

                        // Resolves the shown gesture for the current page before drawing the
                        // earbud. The info, pager and buttons below read only index.
                        BuildHeadset()

                        // info
                        BuildTapInfo()

                        // pager
                        BuildPager()

                        // button
                        BuildButtons(navHostController)
                    }

                    //左右切換
                    BuildArrow(navHostController)
                }
            }
        } // surface
    }
}

/**
 * Picks which gesture on the current page to animate and on which earbud, writes the result into
 * the top-level state, then draws the animation. Example: arriving at page 1 with currentSelect
 * still TAP_ONCE, the lookup fails and falls back to TAP_TWICE. Its side is BOTH, so both side
 * selections become TAP_TWICE and both arrows replay tap, tap.
 */
@Composable
private fun BuildHeadset() {

    val current = gestureList[index].list.find {
        it.gesture == currentSelect
    } ?: gestureList[index].list.firstOrNull()

    currentSelect = current?.gesture
    // A null current, which only happens on a page with no gestures, reaches else and hides both
    // arrows.
    when (current?.side) {
        Side.LEFT -> {
            currentSelectLeft = current.gesture
            currentSelectRight = null
        }
        Side.RIGHT -> {
            currentSelectLeft = null
            currentSelectRight = current.gesture
        }
        Side.BOTH -> {
            currentSelectLeft = current.gesture
            currentSelectRight = current.gesture
        }
        else -> {
            currentSelectLeft = null
            currentSelectRight = null
        }
    }

    // 耳機圖示
    BuildHeadsetAnimation()
}

/**
 * Draws the earbud with one arrow per selected side and moves each arrow in its own coroutine
 * loop, which replays that side's steps from gestureTable. Each side has its own Animatable, where
 * 0 is rest and 1 is pressed, so the two loops run independently.
 */
@Composable
private fun BuildHeadsetAnimation() {
    // tap and hold
    val leftArrowInitX = -123.dp
    val leftArrowInitY = -55.dp
    val leftArrowOffsetX = 15.dp
    val leftArrowOffsetY = -15.dp

    val rightArrowInitX = 123.dp
    val rightArrowInitY = 25.dp
    val rightArrowOffsetX = -15.dp
    val rightArrowOffsetY = -15.dp

    val leftAni = remember {
        Animatable(0f)
    }
    val rightAni = remember {
        Animatable(0f)
    }

    // Position is a linear blend between rest and pressed. The left arrow goes from (-123, -55) dp
    // at 0 to (-108, -70) dp at 1, and the right arrow from (123, 25) dp to (108, 10) dp, so both
    // move 15 dp inward and 15 dp up. Reading .value here recomposes on every animation frame.
    val x = leftArrowInitX + (leftArrowOffsetX * leftAni.value)
    val y = leftArrowInitY + (leftArrowOffsetY * leftAni.value)
    val x2 = rightArrowInitX + (rightArrowOffsetX * rightAni.value)
    val y2 = rightArrowInitY + (rightArrowOffsetY * rightAni.value)


    // Keyed on the step list, so switching to another gesture type cancels the running loop and
    // starts a new one. When the side selection becomes null, let is skipped, the effect leaves
    // composition and its loop is cancelled.
    gestureTable[currentSelectLeft]?.let {
        LaunchedEffect(it) {
            // A zero-length animation snaps the arrow back to rest, because a cancelled loop can
            // leave it mid-press.
            leftAni.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 0,
                    easing = FastOutLinearInEasing
                )
            )
            try {
                // A tap takes 150 ms out and 150 ms back. A hold takes 150 ms out, a 1 s or 3 s
                // pause, then 150 ms back. Example: TAP_3_TIMES moves for 3 × 300 = 900 ms, then
                // waits 5 s, so each cycle after the first 1 s wait lasts 5.9 s.
                delay(1000L)
                while (true) {
                    it.forEach {
                        when (it) {
                            Gesture.TAP -> {
                                leftAni.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                                leftAni.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                            }
                            Gesture.HOLD_1S -> {
                                leftAni.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                                delay(1000L)
                                leftAni.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                            }
                            Gesture.HOLD_3S -> {
                                leftAni.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                                delay(3000L)
                                leftAni.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                            }
                        }
                    }

                    // Pause between full replays. The loop has no exit of its own and ends only
                    // through cancellation.
                    delay(5000L)
                }
            } catch (e: Exception) {
                // Cancelling the effect throws CancellationException out of delay or animateTo. It
                // is an Exception, so it is also caught and logged here, and then the coroutine
                // ends.
                Logger.log(true, "GestureTable", e.toString())
            }
        }
    }

    // Mirror of the left loop, driving rightAni. With Side.BOTH both loops start on the same key
    // change.
    gestureTable[currentSelectRight]?.let {
        LaunchedEffect(it) {
            rightAni.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 0,
                    easing = FastOutLinearInEasing
                )
            )
            try {
                delay(1000L)
                while (true) {
                    it.forEach {
                        when (it) {
                            Gesture.TAP -> {
                                rightAni.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                                rightAni.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                            }
                            Gesture.HOLD_1S -> {
                                rightAni.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                                delay(1000L)
                                rightAni.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                            }
                            Gesture.HOLD_3S -> {
                                rightAni.animateTo(
                                    targetValue = 1f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                                delay(3000L)
                                rightAni.animateTo(
                                    targetValue = 0f,
                                    animationSpec = tween(
                                        durationMillis = 150,
                                        easing = FastOutLinearInEasing
                                    )
                                )
                            }
                        }
                    }

                    delay(5000L)
                }
            } catch (e: Exception) {
                Logger.log(true, "GestureTable", e.toString())
            }
        }
    }


    // contentAlignment centres the arrows on the image before the computed offsets shift them.
    // offset does not change measured size, so the moving arrows never resize the box.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = Converter.pxToDp(84.0),
                bottom = Converter.pxToDp(63.0)
            ),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.hotkey_guide_screen_earbud),
            contentDescription = "",
            modifier = Modifier.size(
                Converter.pxToDp(288.0),
                Converter.pxToDp(254.0)
            ),
            contentScale = ContentScale.Fit
        )

        if (currentSelectLeft != null) {
            // A Color.Unspecified tint keeps the drawable's own colours instead of Icon's default
            // tint; the right arrow does the same.
            Icon(
                painter = painterResource(R.drawable.hotkey_guide_screen_arrow_left),
                contentDescription = "",
                modifier = Modifier
                    .size(
                        56.dp
                    )
                    .offset(
                        x = x, y = y
                    ),
                tint = Color.Unspecified
            )
        }
        if (currentSelectRight != null) {
            Icon(
                painter = painterResource(R.drawable.hotkey_guide_screen_arrow_right),
                contentDescription = "",
                modifier = Modifier
                    .size(
                        56.dp
                    )
                    .offset(
                        x = x2, y = y2
                    ),
                tint = Color.Unspecified
            )
        }
    } // box
}

/**
 * Lists every GestureInfo on the current page: its step icons, its name, then one chip per action.
 * The fixed height is needed because the parent Column scrolls vertically, and a LazyColumn
 * measured with unbounded height there throws.
 */
@Composable
fun BuildTapInfo() {
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .height(
                Converter.pxToDp(140.0)
            ),
        verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(15.0))
    ) {

        items(gestureList[index].list) { data ->

            //圖示
            MakeIcon(gestureTable.getValue(data.gesture))
            CustomSurface(
                horizontalPadding = 10,
                verticalPadding = 4,
                textColor = CustomTheme.colors.textIconPrimary,
                text = getName(data.gesture),
                hasBackground = false,
                _fontWeight = FontWeight.W500,
                _textSize = 20,
                fontType = FontType.SF_Pro
            )

            // One chip per action, in list order; TAP_ONCE, for example, gets two chips, answer
            // call and play/pause.
            data.actions.forEach {
                CustomSurface(
                    horizontalPadding = 12,
                    verticalPadding = 8,
                    textColor = CustomTheme.colors.statesPrimary,
                    text = getName(it),
                    radius = 8
                )
            }
        }
    }
}

/**
 * Draws the steps as a top-aligned row, 4 dp apart. Example: TAP_TWICE gives two 4 by 4 squares;
 * TAP_HOLD_1S gives a square and then a 14 by 4 bar.
 */
@Composable
fun MakeIcon(list: List<Gesture>) {
    Row(
        modifier = Modifier.padding(
            bottom = Converter.pxToDp(8.0)
        ),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        list.forEach { gesture ->
            when (gesture) {
                Gesture.HOLD_1S -> {
                    Box(
                        modifier = Modifier
                            .size(
                                Converter.pxToDp(holdIconLength),
                                Converter.pxToDp(tapIconLength)
                            )
                            .background(
                                color = CustomTheme.colors.brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            )
                    )
                }
                Gesture.HOLD_3S -> {

                    Box(
                        modifier = Modifier
                            .size(
                                Converter.pxToDp(42.0),
                                Converter.pxToDp(tapIconLength)
                            )
                            .background(
                                color = CustomTheme.colors.brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            )
                    )
                }
                Gesture.TAP -> {
                    Box(
                        modifier = Modifier
                            .size(
                                Converter.pxToDp(tapIconLength)
                            )
                            .background(
                                color = CustomTheme.colors.brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            )
                    )
                }
            }
        }
    }
}

/**
 * One 50 by 4 indicator per page, 8 apart and centred, with the current drawable at index. Five
 * pages make a row of 5 × 50 + 4 × 8 = 282 units.
 */
@Composable
fun BuildPager() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = Converter.pxToDp(17.0)
            ),
        horizontalArrangement = Arrangement.spacedBy(Converter.pxToDp(8.0), Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {

        for (i in 0 until gestureList.size) {
            if (index == i) {
                Image(
                    painter = painterResource(R.drawable.hotkey_guide_screen_page_indicator_current),
                    contentDescription = "",
                    modifier = Modifier.size(
                        Converter.pxToDp(50.0),
                        Converter.pxToDp(4.0)
                    ),
                    contentScale = ContentScale.FillBounds
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.hotkey_guide_screen_page_indicator_normal),
                    contentDescription = "",
                    modifier = Modifier.size(
                        Converter.pxToDp(50.0),
                        Converter.pxToDp(4.0)
                    ),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}

/**
 * Next moves forward one page, and on the last page (index equals gestureList.size - 1) pops the
 * guide instead. Skip pops it from any page. Neither resets index; only the entry block in
 * HotkeyGuideScreen does.
 */
@Composable
fun BuildButtons(navHostController: NavHostController) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CustomButton(
            title = stringResource(R.string.hotkey_guide_next),
            width = 328,
            onClick =  {
                if (index < gestureList.size - 1) {
                    index = index + 1
                    isGestureChange = false
                } else {
                    navHostController.popBackStack()
                }
            },
            paddingBottom = 24.0
        )
        // The bottom padding comes before clickable, so it lies outside the tap area. The width
        // applied after clickable sizes the text inside that area.
        Text(
            text = stringResource(R.string.hotkey_guide_skip),
            modifier = Modifier
                .padding(bottom = Converter.pxToDp(16.0))
                .clickable {
                    navHostController.popBackStack()
                }
                .width(Converter.pxToDp(340.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(16.0),
            fontWeight = FontWeight.W400,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Back and forward arrows pinned to the left and right edges of a fixed 660-tall box, centred
 * vertically. The box is composed inside AnimatedVisibility, so it enters and exits with the rest
 * of the content.
 */
@Composable
fun BuildArrow(navHostController: NavHostController) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(Converter.pxToDp(660.0))
            .padding(
                horizontal = Converter.pxToDp(16.0)
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.icon_arrow_back),
            contentDescription = "",
            modifier = Modifier
                .size(Converter.pxToDp(24.0))
                .clickable {
                    // Back does nothing on the first page and never closes the guide.
                    if (index > 0) {
                        index = index - 1
                        isGestureChange = false
                    }
                }
                .align(Alignment.CenterStart),
            tint = Color.Unspecified
        )

        Icon(
            painter = painterResource(R.drawable.icon_arrow_next),
            contentDescription = "",
            modifier = Modifier
                .size(Converter.pxToDp(24.0))
                .clickable {
                    // Same rule as the Next button: move forward, or pop the back stack on the
                    // last page.
                    if (index < gestureList.size - 1) {
                        index = index + 1
                        isGestureChange = false
                    } else {
                        navHostController.popBackStack()
                    }
                }
                .align(Alignment.CenterEnd),
            tint = Color.Unspecified
        )
    }
}
