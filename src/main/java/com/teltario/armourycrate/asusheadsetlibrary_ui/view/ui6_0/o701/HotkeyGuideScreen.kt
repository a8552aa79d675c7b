/*
 * Shows a paged, animated guide to the earbud touch gestures and the action each one triggers.
 * HotkeyGuideScreen marks the guide as shown in the device settings and slides its content in. It
 * pairs a numbered TabRow with a seven-page pager of looping Lottie pictures and texts, and
 * settling on the last page pops the screen. BuildPage, BuildPager and BuildButtons instead draw
 * gestureList as earbud illustrations with moving arrows. Those pieces share the file-level
 * currentSelectGesture and currentSelectSide: the current page's info control writes them while
 * composing, and BuildHeadsetAnimation, composed after it in the same Box, reads them.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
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
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.CustomButton
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

const val defaultTimerInterval = 2000L
/**
 * Side length passed to Converter.pxToDp for the TAP square in MakeIcon. MakeIcon also uses it as
 * the height of the HOLD_3S bar, so both marks share one baseline height.
 */
private const val tapIconLength = 4.0
private const val holdIconLength = 14.0
/**
 * Spells each GestureType as the sequence of touch steps that MakeIcon draws and
 * BuildHeadsetAnimation plays back. For example, TAP_3_TIMES is three TAP steps, so its icon shows
 * three squares and its arrow presses three times per round. Every lookup in this file uses the
 * map's nullable get, so a type missing from the map draws no icon and no animation instead of
 * failing.
 */
private val gestureTable: MutableMap<GestureType, List<Gesture>> = mutableMapOf(
    GestureType.TAP_ONCE to listOf(Gesture.TAP),
    GestureType.TAP_TWICE to listOf(Gesture.TAP, Gesture.TAP),
    GestureType.TAP_3_TIMES to listOf(Gesture.TAP, Gesture.TAP, Gesture.TAP),
    GestureType.TAP_4_TIMES to listOf(Gesture.TAP, Gesture.TAP, Gesture.TAP, Gesture.TAP),
    GestureType.HOLD_3S to listOf(Gesture.HOLD_3S),
)
/**
 * Compose state at file level, not owned by any composition. The info control of the current page
 * sets it while composing, and page 5 of BuildPage reads it to pick the animated gesture. It
 * starts null and keeps its last value after the guide closes, so a later visit holds the old
 * selection until the current page writes it again.
 */
private var currentSelectGesture: GestureType? by mutableStateOf(null)
/**
 * Side whose arrows are drawn. It is written together with currentSelectGesture and read by
 * BuildPage and by the final when of BuildHeadsetAnimation, which decides which arrow icons
 * appear.
 */
private var currentSelectSide: Side? by mutableStateOf(null)

/**
 * Localized label for a gesture type. The when is exhaustive, so a new GestureType fails to
 * compile until it is handled here and in getTimerInterval; gestureTable, being a map, gives no
 * such check.
 */
@Composable
private fun getName(type: GestureType): String =
    when (type) {
        GestureType.TAP_ONCE -> stringResource(id = R.string.tap_once)
        GestureType.TAP_TWICE -> stringResource(id = R.string.tap_twice)
        GestureType.TAP_3_TIMES -> stringResource(id = R.string.tap_3_times)
        GestureType.TAP_4_TIMES -> stringResource(id = R.string.o701_tap_4_times)
        GestureType.HOLD_3S -> stringResource(id = R.string.hold_for_3_sec)
    }

/**
 * Localized label for an action. BuildGestureInfoControlSingle appends side and voice-assistant
 * text to it, while the call-control page shows it unchanged.
 */
@Composable
private fun getName(action: GestureAction): String =
    when (action) {
        GestureAction.ANSWER_END_CALL -> stringResource(id = R.string.o701_answer_end_call)
        GestureAction.REJECT_CALL -> stringResource(id = R.string.o701_reject_call)
        GestureAction.PLAY_PAUSE_MUSIC -> stringResource(id = R.string.o701_play_pause_music)
        GestureAction.NEXT_CONTENT -> stringResource(id = R.string.o701_next_content)
        GestureAction.PREVIOUS_CONTENT -> stringResource(id = R.string.o701_previous_content)
        GestureAction.PAIRING_MODE -> stringResource(id = R.string.pairing_mode)
        GestureAction.VOICE_ASSISTANT -> stringResource(id = R.string.o701_hotkey_guide_voice_assistant)
        GestureAction.VOLUME_UP -> stringResource(id = R.string.o701_volume_up)
        GestureAction.VOLUME_DOWN -> stringResource(id = R.string.o701_volume_down)
        GestureAction.MICROPHONE_MUTE_UNMUTE -> stringResource(id = R.string.o701_microphone_mute_unmute)
    }

/**
 * One entry per page of BuildPage, indexed by pager page: entries 0 to 4 hold one GestureItem
 * each, and entry 5 holds the three call-control gestures. Within an item, the first pair's side
 * decides how the single control starts. BOTH keeps both earbuds lit, while LEFT or RIGHT followed
 * by a second pair starts the left/right alternation. BuildGestureInfoControlMultiple cycles
 * through exactly three items, so the call-control entry must keep at least three.
 */
private val gestureList: List<List<GestureItem>> = listOf(
    listOf(
        // TAP_ONCE
        GestureItem(
            gesture = GestureType.TAP_ONCE,
            actionList = listOf(
                Side.BOTH to GestureAction.PLAY_PAUSE_MUSIC,
            ),
        ),
    ),
    listOf(
        // TAP_TWICE
        GestureItem(
            gesture = GestureType.TAP_TWICE,
            actionList = listOf(
                Side.RIGHT to GestureAction.NEXT_CONTENT,
                Side.LEFT to GestureAction.PREVIOUS_CONTENT,
            ),
        ),
    ),
    listOf(
        // TAP_3_TIMES
        GestureItem(
            gesture = GestureType.TAP_3_TIMES,
            actionList = listOf(
                Side.LEFT to GestureAction.VOICE_ASSISTANT,
            ),
        ),
    ),
    listOf(
        // TAP_4_TIMES
        GestureItem(
            gesture = GestureType.TAP_4_TIMES,
            actionList = listOf(
                Side.RIGHT to GestureAction.VOLUME_UP,
                Side.LEFT to GestureAction.VOLUME_DOWN,
            ),
        ),
    ),
    listOf(
        // HOLD_3S
        GestureItem(
            gesture = GestureType.HOLD_3S,
            actionList = listOf(
                Side.BOTH to GestureAction.PAIRING_MODE,
            ),
        ),
    ),
    // Call Control
    listOf(
        // TAP_ONCE
        GestureItem(
            gesture = GestureType.TAP_ONCE,
            actionList = listOf(
                Side.BOTH to GestureAction.ANSWER_END_CALL,
            ),
        ),
        // TAP_TWICE
        GestureItem(
            gesture = GestureType.TAP_TWICE,
            actionList = listOf(
                Side.BOTH to GestureAction.REJECT_CALL,
            ),
        ),
        // TAP_3_TIMES
        GestureItem(
            gesture = GestureType.TAP_3_TIMES,
            actionList = listOf(
                Side.BOTH to GestureAction.MICROPHONE_MUTE_UNMUTE,
            ),
        ),
    ),
)

/**
 * Entry screen of the guide. viewModel may be null; the settings write is then skipped and the
 * screen still shows. The pager holds seven pages, matching the seven picture, title and text
 * cases below, and the TabRow draws one numbered tab per page.
 */
@Composable
fun HotkeyGuideScreen(
    context: Context,
    navHostController: NavHostController,
    viewModel: DashboardViewModel?
) {
    // Starts false and is set true by the first LaunchedEffect, so AnimatedVisibility sees a
    // change from false to true and plays its enter transition. Starting at true would show the
    // content without that transition.
    var visible by remember { mutableStateOf(false) }
    // The page count comes from the lambda, so indexes 0 to 6 are valid. Page 6 is the closing
    // page that triggers the pop below.
    val pagerState = rememberPagerState(0) { 7 }
    val coroutineScope = rememberCoroutineScope()

    // Update initial state
    remember {
        // remember runs this block only on the first composition of this call, so the flag is set
        // and saved once per visit rather than on every recomposition; the trailing true only
        // gives remember a value. Each safe call ends the chain when the model, device or settings
        // is null, and in that case saveSettings is not called either.
        viewModel?.currentDevice?.settings?.isHotkeyGuideShowed = true
        viewModel?.currentDevice?.settings?.saveSettings(context)
        true
    }

    LaunchedEffect(key1 = Unit) {
        visible = true
    }

    // Runs again each time currentPage changes. Once the current page is the last one (index 6 of
    // 0 to 6), the screen pops off the back stack. The thank-you page therefore closes the guide
    // as soon as it becomes current, whether it is reached by swiping, by a tab click or by an
    // animated scroll.
    LaunchedEffect(key1 = pagerState.currentPage) {
        if(pagerState.currentPage == (pagerState.pageCount - 1)) {
            navHostController.popBackStack()
        }
    }

    AcheadsetandroidTheme(
        content = {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = CustomTheme.colors.controlBackgroundBackground
            ) {
                // containerColor is transparent so the Surface's theme colour shows behind the top
                // bar and the guide. The AnimatedVisibility inside slides the content up from one
                // full content height below over 1250 ms and fades it in over 5000 ms, so the
                // slide ends long before full opacity. Its exit transition is not reached here,
                // because visible is only ever set to true.
                Scaffold(
                    topBar = {
                        TopAppBar(
                            title = stringResource(R.string.left_and_right_earbud),
                            navigationIcon = {
                                IconPop { navHostController.popBackStack() }
                            })
                    },
                    containerColor = Color.Transparent,
                    content = { innerPadding ->
                        AnimatedVisibility(
                            visible = visible,
                            enter =
                            slideInVertically(
                                animationSpec = tween(
                                    durationMillis = 1250, // duration
                                    easing = FastOutSlowInEasing
                                ),
                                initialOffsetY = { it }
                            ) +
                                    fadeIn(
                                        animationSpec = tween(
                                            durationMillis = 5000, // duration
                                        )
                                    ),
                            exit =
                            slideOutVertically(
                                animationSpec = tween(
                                    durationMillis = 1000, // duration
                                ),
                                targetOffsetY = { it }
                            ) +
                                    fadeOut(
                                        animationSpec = tween(
                                            durationMillis = 1000, // duration
                                        )
                                    )
                        ) {
                            // The tab Box takes a tenth of this column's height and the pager
                            // Column takes eight tenths. Both fractions apply to the space left
                            // after innerPadding.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(innerPadding)
                                    .fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .fillMaxHeight(0.1f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // selectedTabIndex and the indicator both read
                                    // pagerState.currentPage, so they jump when the current page
                                    // changes instead of following the drag. tabPositions has one
                                    // entry per Tab, so indexing it by currentPage stays in range
                                    // while the tab count equals pageCount.
                                    TabRow(
                                        selectedTabIndex = pagerState.currentPage,
                                        containerColor = Color.Transparent,
                                        indicator = { tabPositions ->
                                            TabRowDefaults.SecondaryIndicator(
                                                modifier = Modifier.padding(
                                                    horizontal = 16.dp
                                                )
                                                    .tabIndicatorOffset(
                                                        tabPositions[pagerState.currentPage])
                                            )
                                        },
                                        divider = { /* No divider */ }
                                    ) {
                                        // One tab per page, labelled 1 to pageCount. The selected
                                        // tab uses the brand colour and the others use the primary
                                        // state colour at 40% alpha. A click animates the pager to
                                        // that page in the remembered scope, which is cancelled
                                        // when the screen leaves composition.
                                        repeat(pagerState.pageCount) { iteration ->
                                            val color = if (pagerState.currentPage == iteration)
                                                CustomTheme.colors.O701brandDarkPrimary500 else
                                                CustomTheme.colors.statesPrimary.copy(alpha = 0.4f)
                                            Tab(
                                                selected = pagerState.currentPage == iteration,
                                                onClick = {
                                                    coroutineScope.launch {
                                                        pagerState.animateScrollToPage(iteration)
                                                    }
                                                },
                                                text = {
                                                    Text(
                                                        text =
                                                        (iteration +1).toString(),
                                                        style =
                                                        TextStyle(
                                                            color = color,
                                                            fontSize = 16.sp
                                                        )
                                                    )
                                                })
                                        }
                                    }
                                }

                                Column(
                                    modifier = Modifier.fillMaxWidth().
                                    fillMaxHeight(0.8f),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center) {
                                    // The pager composes pages as they come near the viewport.
                                    // Each page derives its picture, title and text from its own
                                    // page index, not from currentPage, so neighbouring pages
                                    // render correctly during a swipe.
                                    HorizontalPager(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .fillMaxHeight(),
                                        state = pagerState
                                    ) { page ->
                                        Column(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(innerPadding)
                                                .fillMaxSize(),
                                            horizontalAlignment = Alignment.CenterHorizontally
                                        ) {
                                            // Updates image
                                            val imgRef = when (page) {
                                                // Raw Lottie file for each page. The value -1 only
                                                // appears for an index outside 0 to 6, which the
                                                // seven-page state never produces.
                                                0 -> R.raw.img_0701_introduction
                                                1 -> R.raw.img_0701_play_pause
                                                2 -> R.raw.img_0701_up_down
                                                3 -> R.raw.img_0701_left_right
                                                4 -> R.raw.img_0701_earbud
                                                5 -> R.raw.img_0701_phone_call
                                                6 -> R.raw.img_0701_thx
                                                else -> -1
                                            }

                                            // when(true) takes the first branch whose condition is
                                            // true, so this is an if/else on the system dark
                                            // setting. The chosen picture is drawn on every page
                                            // except page 0.
                                            val imgRefBg = when(true) {
                                                isSystemInDarkTheme() -> {
                                                    R.raw.bg_0701_hotkey_guide_dark
                                                }
                                                else -> {
                                                    R.raw.bg_0701_hotkey_guide_light
                                                }
                                            }
                                            // Updates text
                                            val titleId = when (page) {
                                                // The value -1 marks a missing title. The Text below
                                                // is skipped in that case, so stringResource is
                                                // never asked for an invalid id; the same rule holds
                                                // for contentId.
                                                0 -> R.string.left_and_right_earbud
                                                1 -> R.string.play_pause_title
                                                2 -> R.string.up_down_title
                                                3 -> R.string.left_right_title
                                                4 -> R.string.take_off_title
                                                5 -> R.string.phone_call_title
                                                6 -> R.string.thx_title
                                                else -> -1
                                            }

                                            val contentId = when (page) {
                                                // Page 0 uses empty_title as its body text rather
                                                // than -1, so a Text is still composed there.
                                                0 -> R.string.empty_title
                                                1 -> R.string.play_pause_content
                                                2 -> R.string.up_down_content
                                                3 -> R.string.left_right_content
                                                4 -> R.string.take_off_content
                                                5 -> R.string.phone_call_content
                                                6 -> R.string.thx_content
                                                else -> -1
                                            }

                                            Box(contentAlignment = Alignment.Center) {
                                                Column(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .height(300.dp)
                                                        .align(Alignment.Center),
                                                    horizontalAlignment =
                                                    Alignment.CenterHorizontally,
                                                    verticalArrangement = Arrangement.Center
                                                ) {
                                                    Box(
                                                        modifier = Modifier.height(300.dp),
                                                        contentAlignment = Alignment.Center
                                                    ) {
                                                        // Plays the page's own picture in a 300 dp box that
                                                        // loops for as long as the page stays composed.
                                                        LoadResourceGif(imgRef)
                                                    }
                                                    Column(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .fillMaxHeight(),
                                                        horizontalAlignment =
                                                        Alignment.CenterHorizontally,
                                                        verticalArrangement = Arrangement.Top
                                                    ) {
                                                        if (titleId != -1) {
                                                            Text(
                                                                text = stringResource(titleId),
                                                                modifier = Modifier
                                                                    .padding(top = 20.dp),
                                                                style = TextStyle(
                                                                    color = CustomTheme.colors
                                                                        .statesPrimary,
                                                                    fontSize =
                                                                    CustomTheme.typography
                                                                        .h1.fontSize,
                                                                    textAlign = TextAlign.Center,
                                                                    fontWeight = FontWeight.Bold
                                                                )
                                                            )
                                                        }
                                                        if (contentId != -1) {
                                                            Text(
                                                                text = stringResource(contentId),
                                                                modifier = Modifier
                                                                    .padding(top = 25.dp)
                                                                    .fillMaxWidth(0.9f),
                                                                style = TextStyle(
                                                                    color = CustomTheme.colors
                                                                        .statesSecondary,
                                                                    fontSize =
                                                                    CustomTheme.typography
                                                                        .body1.fontSize,
                                                                    textAlign = TextAlign.Center,
                                                                    fontWeight = FontWeight.Normal
                                                                )
                                                            )
                                                        }
                                                    }
                                                    // Page 0 shows only its introduction picture. Every
                                                    // other page adds the light or dark background
                                                    // picture chosen above, fitted into a full-width box
                                                    // 300 dp high.
                                                    if (page != 0) {
                                                        LoadResourceGif(imgRefBg,
                                                            modifier = Modifier
                                                                .height(300.dp)
                                                                .fillMaxWidth()
                                                                .align(Alignment.CenterHorizontally),
                                                            alignment = Alignment.Center,
                                                            contentScale = ContentScale.Fit
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
            }
        })
}

// Preview for light mode
@Preview(showBackground = true)
@Composable
fun HotkeyGuideScreenLightPreview() {
    // The preview passes a DashboardViewModel built from the preview context with an empty lambda.
    // The screen's settings write therefore runs against whatever currentDevice that model holds,
    // and the safe calls skip it when there is none.
    HotkeyGuideScreen(
        LocalContext.current,
        rememberNavController(),
        DashboardViewModel(LocalContext.current) {})
}

// Preview for dark mode
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun HotkeyGuideScreenDarkPreview() {
    // Same as the light preview; only the uiMode flag differs, which flips isSystemInDarkTheme and
    // so the background picture each page uses.
    HotkeyGuideScreen(
        LocalContext.current,
        rememberNavController(),
        DashboardViewModel(LocalContext.current) {})
}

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
    // A Box rather than a Column, so the status label can be aligned to the bottom end on top of
    // the scrolling content. The padding from the Scaffold is applied once here, around both.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(values),
        contentAlignment = Alignment.TopStart
    ) {
        // Scrolling keeps the fixed-height pager, the indicator row and the buttons reachable when
        // the screen is shorter than their sum. All three take the same pager state, so a Next
        // click, a swipe and the indicator stay in step.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 0.dp, horizontal = Converter.pxToDp(16.0))
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BuildPage(state)
            BuildPager(state)
            BuildButtons(state, scope, controller)
        }
        // The label appears only for a non-null, non-zero code; for example, code 3 is shown as
        // "(3)" at 30% alpha.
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

/**
 * Draws the gesture pages from gestureList in a pager of fixed height over the shared state. An
 * index with no gestureList entry (6 or more) renders an empty page, because getOrNull returns
 * null and run is skipped.
 */
@Composable
fun BuildPage(pagerState: PagerState) {
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .height(Converter.pxToDp(510.0))
    ) { page ->
        gestureList.getOrNull(page)?.run {
            // Pages 0-4 show a single gesture, page 5 shows several gestures together
            when (page) {
                // Single-gesture pages. The info control composes first, so when this page is
                // current, currentSelectSide is already updated before BuildHeadsetAnimation reads
                // it. The animation takes its gesture from the current page's entry rather than
                // this page's, so every neighbouring page the pager composes also animates the
                // current page's gesture.
                0, 1, 2, 3, 4 -> {
                    Box(
                        contentAlignment = Alignment.TopCenter
                    ) {
                        // Only the first GestureItem of the entry is passed on; entries 0 to 4
                        // each hold exactly one.
                        BuildGestureInfoControlSingle(elementAt(0).gesture, elementAt(0).actionList, pagerState, page)
                        gestureList.getOrNull(pagerState.currentPage)?.let {
                            BuildHeadsetAnimation(it[0].gesture, currentSelectSide)
                        }
                    }
                }

                // Call-control page. The animation always targets both earbuds in the compact
                // layout, and its gesture comes from currentSelectGesture, which
                // BuildGestureInfoControlMultiple rotates while this page is current.
                5 -> {
                    Box(
                        contentAlignment = Alignment.TopCenter
                    ) {
                        BuildGestureInfoControlMultiple(this@run, pagerState, page)
                        BuildHeadsetAnimation(currentSelectGesture, Side.BOTH, true)
                    }
                }
            }
        }
    }
}

/**
 * Milliseconds each gesture stays selected before the guide moves on. The tap values are 2000 plus
 * 300 per tap; for example, TAP_TWICE gives 2000 + 2 × 300 = 2600. One TAP step in
 * BuildHeadsetAnimation lasts 300 ms (150 up, 150 down), so its RIGHT loop of steps plus a 2000 ms
 * pause takes the same time. The when is exhaustive, so a new GestureType needs a value here.
 */
private fun getTimerInterval(gesture: GestureType) : Long {
    return when(gesture) {
        GestureType.TAP_ONCE -> 2300
        GestureType.TAP_TWICE -> 2600
        GestureType.TAP_3_TIMES -> 2900
        GestureType.TAP_4_TIMES -> 3200
        GestureType.HOLD_3S -> 8000
    }
}

// Shows one gesture with its actions; while this page is current and the gesture has
// several actions, the highlighted side alternates between left and right.
@Composable
internal fun BuildGestureInfoControlSingle(
    gesture: GestureType,
    actionList: List<Pair<Side, GestureAction>>,
    pagerState: PagerState,
    index: Int
) {
    // Remembered per page slot, so the alternating side survives recomposition but starts again
    // from the first pair's side when the pager disposes and recreates the page. actionList[0]
    // requires at least one pair; an empty list throws.
    var currentSide by remember { mutableStateOf(actionList[0].first) }
    // A first pair on BOTH pins the side to BOTH on every composition, which also keeps the timer
    // below from starting.
    if (actionList[0].first == Side.BOTH) {
        currentSide = Side.BOTH
    }
    val hasSecondAction = actionList.size > 1
    // Only the page the pager reports as current publishes its side and gesture, so the
    // neighbouring pages composed at the same time do not overwrite the shared state. currentSide
    // is read here, so each timer flip recomposes this function and refreshes currentSelectSide.
    if (pagerState.currentPage == index) {
        currentSelectSide = currentSide
        currentSelectGesture = gesture
    }
    // The timer runs only while this is the current page, the side is LEFT or RIGHT, and a second
    // pair exists. Its key is Unit, but when the condition turns false the effect leaves
    // composition and is cancelled, and a return starts a new one with a fresh first delay.
    // Example for TAP_TWICE (RIGHT, then LEFT): RIGHT for 2600 ms, then LEFT, then RIGHT, each for
    // 2600 ms.
    if (currentSide != Side.BOTH && pagerState.currentPage == index && hasSecondAction) {
        val interval: Long = getTimerInterval(gesture)
        LaunchedEffect(Unit, block = {
            delay(interval)
            while (true) {
                // Only LEFT and RIGHT swap. Any other side keeps its value, and the loop just
                // keeps waiting until it is cancelled.
                if (currentSide == Side.LEFT) {
                    currentSide = Side.RIGHT
                } else if (currentSide == Side.RIGHT) {
                    currentSide = Side.LEFT
                }
                delay(interval)
            }
        })
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // The illustration follows the local currentSide. Side values other than LEFT, RIGHT
            // and BOTH draw no illustration.
            when (currentSide) {
                Side.LEFT -> {
                    BuildHeadsetFocusLeft()
                }

                Side.RIGHT -> {
                    BuildHeadsetFocusRight()
                }

                Side.BOTH -> {
                    BuildHeadsetFocusBoth()
                }

                else -> {}
            }
            // The weight pushes the icon, title and action rows to the bottom of the full-size
            // column, below the illustration.
            Spacer(modifier = Modifier.weight(1f))

            // The gesture icon is shifted right by the same 18 units as the title's start padding,
            // so the two line up. A type missing from gestureTable gets no icon.
            gestureTable[gesture]?.let { gestureList ->
                MakeIcon(gestureList, modifier = Modifier.offset(x = Converter.pxToDp(18.0)))
            }
            Text(
                modifier = Modifier.padding(
                    start = Converter.pxToDp(18.0),
                    top = 0.dp,
                    end = Converter.pxToDp(8.0),
                    bottom = Converter.pxToDp(4.0)
                ),
                text = "${getName(gesture)}:",
                color = CustomTheme.colors.textIconPrimary,
                fontSize = Converter.pxToSp(14.0),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // One row per pair, in list order, so the alternation and the row arrows refer to the
            // same pairs.
            for (pair in actionList) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = Converter.pxToDp(8.0)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With several pairs, an arrow marks the row whose side is current. Alpha 0
                    // hides the other arrows while keeping their width, and single-pair rows get
                    // an 18-unit spacer instead. The action texts therefore start at the same x in
                    // every case.
                    if (actionList.size > 1) {
                        Image(
                            modifier = Modifier
                                .size(Converter.pxToDp(18.0))
                                .alpha(
                                    if (pair.first == currentSide) {
                                        1f
                                    } else {
                                        0f
                                    }
                                ),
                            painter = painterResource(id = R.drawable.o701_hotkey_guide_action_arrow),
                            contentDescription = ""
                        )
                    } else {
                        Spacer(modifier = Modifier.size(Converter.pxToDp(18.0)))
                    }
                    // Label order is the action name, then a side suffix for LEFT or RIGHT only,
                    // then the voice-assistant text when the action is VOICE_ASSISTANT. BOTH and
                    // any other side add no suffix.
                    var gestureLabel = getName(pair.second)
                    when (pair.first) {
                        Side.LEFT -> {
                            gestureLabel =
                                gestureLabel + " (" + stringResource(R.string.o701_hotkey_guide_left_buds) + ")"
                        }

                        Side.RIGHT -> {
                            gestureLabel =
                                gestureLabel + " (" + stringResource(R.string.o701_hotkey_guide_right_buds) + ")"
                        }

                        Side.BOTH -> {}
                        else -> {}
                    }
                    if (pair.second == GestureAction.VOICE_ASSISTANT) {
                        gestureLabel += " " + stringResource(R.string.o701_hotkey_guide_voice_assistant)
                    }
                    Text(
                        text = gestureLabel,
                        color = CustomTheme.colors.textIconSecondary,
                        fontSize = Converter.pxToSp(14.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }
    }
}

/**
 * Shows the call-control gestures as a list and highlights one at a time, starting with the first
 * item. The highlight advances on a timer only while page is the pager's current page. The list
 * must hold at least three items because the index wraps after 2, and items past the third are
 * never highlighted.
 */
@Composable
private fun BuildGestureInfoControlMultiple(
    gestureItemList: List<GestureItem>,
    state: PagerState,
    page: Int
) {

    // which gesture will select
    val currentGesture = remember { mutableStateOf(gestureItemList[0].gesture) } // current gesture will select
    val currentIndex = remember { mutableStateOf(0) }
    // if this page is showing
    if (state.currentPage == page) {
        // Publishing happens on each composition of the current page. currentGesture is read here,
        // so every timer step recomposes this function and updates currentSelectGesture for
        // BuildHeadsetAnimation.
        currentSelectGesture = currentGesture.value
    }

    val interval = getTimerInterval(currentGesture.value)

    // auto to change next gesture
    if (state.currentPage == page) {
        // Keyed on interval, so moving to a gesture with a different interval cancels this effect
        // and starts a new one; the loop's second pass only runs when the next interval is the
        // same. With the call-control items, TAP_ONCE stays for 2300 ms, TAP_TWICE for 2600 ms,
        // TAP_3_TIMES for 2900 ms, and then TAP_ONCE comes back.
        LaunchedEffect(interval, page) {

            delay(interval)
            while (true) {
                // currentIndex and currentGesture are remembered, so leaving the page and
                // returning resumes from the last highlighted gesture after a fresh full delay.
                currentIndex.value =
                    if (currentIndex.value < 2) currentIndex.value + 1 else 0
                currentGesture.value = gestureItemList[currentIndex.value].gesture
                delay(interval)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.size(Converter.pxToDp(40.0)))
        // Both earbuds drawn in a reduced form: 55% of the available size, then scaled to 80% when
        // drawn. With no top padding, it sits directly under the 40-unit spacer.
        BuildHeadsetFocusBoth(
            Modifier
                .fillMaxSize(0.55F)
                .scale(0.8f), 0.0
        )
        Spacer(modifier = Modifier.weight(1.0f))
        Text(
            stringResource(id = R.string.o701_hotkey_guide_during_call),
            modifier = Modifier
                .padding(
                    start = Converter.pxToDp(12.0),
                    end = Converter.pxToDp(8.0),
                    bottom = Converter.pxToDp(10.0)
                )
                .align(Alignment.Start),
            color = CustomTheme.colors.textIconPrimary,
            fontSize = Converter.pxToSp(16.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each gesture is a full-width block. The one equal to currentGesture gets the
            // key-assignment border colour at 20% alpha, and the others stay transparent. Equality
            // is by gesture type, so two items with the same type would both light up.
            for (gestureItem in gestureItemList) {
                Box(
                    modifier = Modifier.fillMaxWidth().background(
                        if (currentGesture.value == gestureItem.gesture) {
                            CustomTheme.colors.O701StatesKeyAssignmentBorder.copy(alpha = 0.2f)
                        } else {
                            Color.Transparent
                        }
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.padding(
                            horizontal = Converter.pxToDp(12.0),
                            vertical = Converter.pxToDp(8.0)
                        )
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Icon from gestureTable, omitted for a type not in the map. Below it come
                        // the gesture name and one line per action, without side suffixes.
                        val gestureIcon = gestureTable[gestureItem.gesture]
                        gestureIcon?.let { MakeIcon(it) }
                        Text(
                            getName(gestureItem.gesture) + ":",
                            color = CustomTheme.colors.textIconPrimary,
                            fontSize = Converter.pxToSp(14.0),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        for (item in gestureItem.actionList) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    getName(item.second),
                                    color = CustomTheme.colors.textIconSecondary,
                                    fontSize = Converter.pxToSp(14.0),
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto,
                                    textAlign = TextAlign.Start,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Headset focus illustrations (left, right and both earbuds), each drawn as
// positioned images inside a centered box.

@Composable
fun BuildHeadsetFocusLeft() {
    // Left-earbud focus. The right earbud is drawn small in its normal image and shifted right and
    // down; the left earbud is drawn larger in its pressed image and shifted left, on top because
    // it comes later.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(110.0)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_right_normal),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(91.0), Converter.pxToDp(103.0))
                .offset(Converter.pxToDp(82.0), Converter.pxToDp(95.0))
        )
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_left_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(147.0), Converter.pxToDp(167.0))
                .offset(Converter.pxToDp(-56.0), Converter.pxToDp(0.0))
        )
    }
}

@Composable
fun BuildHeadsetFocusRight() {
    // Mirror of the left focus. The left earbud is small and normal and shifted left, while the
    // right earbud is larger, pressed and shifted right and down.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(110.0)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_left_normal),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(91.0), Converter.pxToDp(103.0))
                .offset(Converter.pxToDp(-78.0), Converter.pxToDp(0.0))
        )
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_right_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(147.0), Converter.pxToDp(167.0))
                .offset(Converter.pxToDp(58.0), Converter.pxToDp(70.0))
        )
    }
}

@Composable
fun BuildHeadsetFocusBoth(modifier: Modifier = Modifier, top: Double = 110.0) {
    // Both earbuds pressed at the same middle size, with the divider image between them. The top
    // parameter lets the call-control page drop the default 110-unit padding by passing 0.0. The
    // caller's modifier is applied before the width and padding set here.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(top)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_left_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(129.0), Converter.pxToDp(147.0))
                .offset(Converter.pxToDp(-72.0), Converter.pxToDp(-120.0))
        )
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_divider),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(200.0), Converter.pxToDp(310.0))
                .offset(Converter.pxToDp(0.0), Converter.pxToDp(-30.0))
        )
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_right_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(129.0), Converter.pxToDp(147.0))
                .offset(Converter.pxToDp(62.0), Converter.pxToDp(45.0))
        )
    }
}

// Places the arrow icons for the selected side and loops the gesture animation on them.
@Composable
private fun BuildHeadsetAnimation(type: GestureType?, side: Side?, compact: Boolean = false) {
    // Each PositionItem pairs a start position with a full stroke, and an arrow's offset is start
    // + stroke × progress, with progress running from 0 to 1. For the left single-side arrow,
    // (-113, 45) dp at rest becomes (-113 + 11, 45 + 14) = (-102, 59) dp when fully pressed. The
    // right strokes have a negative x, so both arrows move toward the middle.
    val leftPositionItem = PositionItem(Pair(-113, 45), Pair(11, 14))
    val rightPositionItem = PositionItem(Pair(117, 124), Pair(-11, 14))
    val superPositionItems = listOf(PositionItem(Pair(-127, -5), Pair(11, 14)), PositionItem(Pair(116, 182), Pair(-11, 14)))
    val superVerPositionItems = listOf(PositionItem(Pair(-100, -65), Pair(8, 12)), PositionItem(Pair(92, 84), Pair(-8, 12)))

    var leftOffsetX = 0.dp
    var leftOffsetY = 0.dp
    var rightOffsetX = 0.dp
    var rightOffsetY = 0.dp

    // Remembered so the progress values survive recomposition. Reading .value below during
    // composition makes this function recompose on every animation frame.
    val animationProgress_left = remember { Animatable(0f) }
    val animationProgress_right = remember { Animatable(0f) }
    // The compact layout shrinks the arrows, which is why the super positions also have a
    // smaller set.
    val iconSize = if (compact) 33.dp else 56.dp

    // LEFT and RIGHT share the single-side positions, so both arrow offsets are computed whichever
    // of the two is set. The icon drawn at the end decides which offset is actually used.
    when (side) {
        Side.LEFT, Side.RIGHT -> {
            leftOffsetX = leftPositionItem.startPos.first.dp + leftPositionItem.moveOffset.first.dp * animationProgress_left.value
            leftOffsetY = leftPositionItem.startPos.second.dp + leftPositionItem.moveOffset.second.dp * animationProgress_left.value
            rightOffsetX = rightPositionItem.startPos.first.dp + rightPositionItem.moveOffset.first.dp * animationProgress_right.value
            rightOffsetY = rightPositionItem.startPos.second.dp + rightPositionItem.moveOffset.second.dp * animationProgress_right.value
        }
        Side.BOTH -> {
            // Shadows the outer list so the compact layout swaps to the smaller vertical
            // set without changing the indexing below; index 0 is always the left arrow and index
            // 1 the right.
            val superPositionItems = if (compact) superVerPositionItems else superPositionItems
            leftOffsetX = superPositionItems[0].startPos.first.dp + superPositionItems[0].moveOffset.first.dp * animationProgress_left.value
            leftOffsetY = superPositionItems[0].startPos.second.dp + superPositionItems[0].moveOffset.second.dp * animationProgress_left.value
            rightOffsetX = superPositionItems[1].startPos.first.dp + superPositionItems[1].moveOffset.first.dp * animationProgress_right.value
            rightOffsetY = superPositionItems[1].startPos.second.dp + superPositionItems[1].moveOffset.second.dp * animationProgress_right.value
        }
        else -> {}
    }

    when (side) {
        // Each branch starts one looping effect keyed on the gesture sequence, so a new gesture
        // type restarts the loop from rest, and a change of side disposes this branch's effect and
        // starts the other branch's. Progress snaps to 0 first. After 500 ms, each TAP step
        // presses and releases in 150 ms each, and HOLD_3S keeps the press for 3000 ms.
        Side.LEFT -> {
            gestureTable[type]?.let {
                LaunchedEffect(key1 = it) {
                    animationProgress_left.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    // The empty catch ends the loop quietly on any exception, including the
                    // cancellation delivered when the key changes or the effect leaves
                    // composition.
                    try {
                        delay(500)
                        while (true) {
                            it.forEach { gesture: Gesture ->
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            // The left loop pauses 2500 ms between rounds, while the right and
                            // both loops pause 2000 ms. One left round of TAP_TWICE is therefore
                            // 600 ms of steps plus 2500 ms, or 3100 ms.
                            delay(2000)
                            delay(500)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        Side.RIGHT -> {
            gestureTable[type]?.let {
                LaunchedEffect(key1 = it) {
                    animationProgress_right.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    try {
                        delay(500)
                        while (true) {
                            for (gesture: Gesture in it) {
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            delay(2000)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        // BOTH runs two independent effects, one per arrow, with the same key. Compose tells them
        // apart by position, and they stay in step because their steps and pauses have equal
        // lengths.
        Side.BOTH -> {
            gestureTable[type]?.let {
                LaunchedEffect(key1 = it) {
                    animationProgress_left.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    try {
                        delay(500)
                        while (true) {
                            it.forEach { gesture: Gesture ->
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_left.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_left.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            delay(2000)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            gestureTable[type]?.let {
                LaunchedEffect(key1 = it) {
                    animationProgress_right.animateTo(0f, tween(durationMillis = 0, easing = FastOutLinearInEasing))
                    try {
                        delay(500)
                        while (true) {
                            it.forEach { gesture: Gesture ->
                                when (gesture) {
                                    Gesture.TAP -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }

                                    Gesture.HOLD_3S -> {
                                        animationProgress_right.animateTo(1f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                        delay(3000)
                                        animationProgress_right.animateTo(0f, tween(durationMillis = 150, easing = FastOutLinearInEasing))
                                    }
                                }
                            }
                            delay(2000)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        else -> {}
    }

    // The top and bottom paddings pass the differences 84 and 63 to Converter.pxToDp. The arrows
    // are then offset from the top centre of this box.
    Box(
        modifier = Modifier.fillMaxWidth().padding(top = Converter.pxToDp(284.0 - 200.0), bottom = Converter.pxToDp(763.0 - 700.0)),
        contentAlignment = Alignment.TopCenter
    ) {
        // Icons follow currentSelectSide, not the side parameter, so offsets computed for one
        // side can be drawn on the other side's icon; when side is null or unmatched both offsets
        // stay 0.dp.
        when (currentSelectSide) {
            Side.LEFT -> Icon(
                painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_left),
                contentDescription = "",
                modifier = Modifier.size(iconSize).offset(leftOffsetX, leftOffsetY),
                tint = Color.Unspecified
            )
            Side.RIGHT -> Icon(
                painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_right),
                contentDescription = "",
                modifier = Modifier.size(iconSize).offset(rightOffsetX, rightOffsetY),
                tint = Color.Unspecified
            )
            Side.BOTH -> {
                Icon(
                    painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_left),
                    contentDescription = "",
                    modifier = Modifier.size(iconSize).offset(leftOffsetX, leftOffsetY),
                    tint = Color.Unspecified
                )
                Icon(
                    painter = painterResource(R.drawable.o701_hotkey_guide_screen_arrow_right),
                    contentDescription = "",
                    modifier = Modifier.size(iconSize).offset(rightOffsetX, rightOffsetY),
                    tint = Color.Unspecified
                )
            }
            else -> {}
        }
    }
}

/**
 * Six page descriptors. Each gives the touch steps of its gesture, the side it applies to, and the
 * drawables and order strings for that side. Properties not named here take the PageData defaults.
 */
private val Pages = listOf(
    PageData(
        icon = R.drawable.hotkey_guide_screen_shortcuts_key,
        content = R.string.hotkey_guide_screen_page_0_content,
        gestures = listOf(Gesture.TAP),
        side = Side.RIGHT_LEFT_ADS,
        leftRes = R.drawable.hotkey_guide_screen_function_list_right_side,
        rightRes = R.drawable.hotkey_guide_screen_function_list_left_side,
        leftOrder = R.string.hotkey_guide_screen_page_0_leftside_order,
        rightOrder = R.string.hotkey_guide_screen_page_0_rightside_order
    ),
    PageData(
        gestures = listOf(Gesture.HOLD_3S),
        content = R.string.hotkey_guide_screen_page_1_content,
        side = Side.RIGHT,
        rightRes = R.drawable.hotkey_guide_screen_function_list_for_hold_3s,
        rightOrder = R.string.hotkey_guide_screen_page_1_order
    ),
    PageData(
        gestures = listOf(Gesture.TAP),
        content = R.string.hotkey_guide_screen_page_2_content,
        side = Side.RIGHT_LEFT,
        leftRes = R.drawable.hotkey_guide_screen_function_list_right_side,
        rightRes = R.drawable.hotkey_guide_screen_function_list_left_side,
        leftOrder = R.string.hotkey_guide_screen_page_2_leftside_order,
        rightOrder = R.string.hotkey_guide_screen_page_2_rightside_order
    ),
    PageData(
        gestures = listOf(Gesture.TAP),
        content = R.string.hotkey_guide_screen_page_3_content,
        side = Side.RIGHT,
        rightRes = R.drawable.hotkey_guide_screen_function_for_call_mod,
        rightOrder = R.string.hotkey_guide_screen_page_3_rightside_order
    ),
    PageData(
        gestures = listOf(Gesture.TAP),
        content = R.string.hotkey_guide_screen_page_4_content,
        side = Side.RIGHT,
        rightRes = R.drawable.hotkey_guide_screen_prev_track_ad_for_h2_rs1_bt,
        rightOrder = R.string.hotkey_guide_screen_page_4_rightside_order
    ),
    PageData(
        gestures = listOf(Gesture.TAP, Gesture.HOLD_3S),
        content = R.string.hotkey_guide_screen_page_5_content,
        side = Side.RIGHT_LEFT_ADS,
        leftRes = R.drawable.hotkey_guide_screen_shortcuts_key,
        rightRes = R.drawable.hotkey_guide_screen_shortcuts_key,
        leftOrder = R.string.hotkey_guide_screen_page_5_leftside_order,
        rightOrder = R.string.hotkey_guide_screen_page_5_rightside_order
    )
)

/**
 * Draws a gesture sequence as a row of small marks, 4 dp apart and top-aligned. Each TAP is a
 * tapIconLength square and each HOLD_3S is a 42-unit-wide bar of the same height, both in the
 * brand colour with 2 dp corners. For example, TAP_TWICE gives two squares and HOLD_3S one long
 * bar. The caller's modifier comes before the bottom padding.
 */
@Composable
fun MakeIcon(list: List<Gesture>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(bottom = Converter.pxToDp(8.0)),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Marks follow the order of the sequence; an empty list draws only the padded, empty row.
        list.forEach { gesture: Gesture ->
            when (gesture) {
                Gesture.TAP -> {
                    Box(
                        modifier = Modifier
                            .size(Converter.pxToDp(tapIconLength))
                            .background(
                                color = CustomTheme.colors.O701brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            ),
                    )
                }

                Gesture.HOLD_3S -> {
                    Box(
                        modifier = Modifier
                            .size(width = Converter.pxToDp(42.0), height = Converter.pxToDp(tapIconLength))
                            .background(
                                color = CustomTheme.colors.O701brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Indicator row for the gesture pager. It always draws six marks, one per gestureList entry, and
 * the current page's mark uses the current-indicator image. A currentPage of 6 or more highlights
 * none.
 */
@Composable
fun BuildPager(pagerState: PagerState) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(
            Converter.pxToDp(8.0),
            Alignment.CenterHorizontally
        ),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(40.0), bottom = Converter.pxToDp(20.0))
    ) {
        repeat(6) { page ->
            if (pagerState.currentPage == page) {
                Image(
                    painter = painterResource(R.drawable.hotkey_guide_screen_page_indicator_current),
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            width = Converter.pxToDp(47.0),
                            height = Converter.pxToDp(4.0)
                        ),
                    contentScale = ContentScale.FillBounds
                )
            } else {
                Image(
                    painter = painterResource(R.drawable.hotkey_guide_screen_page_indicator_normal),
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            width = Converter.pxToDp(47.0),
                            height = Converter.pxToDp(4.0)
                        ),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}

/**
 * Next and Skip controls for the gesture pager. Next launches nextPage in the caller's scope, so
 * the click returns before the scroll ends. Both click lambdas are remembered against their
 * inputs, so recomposition does not hand the controls new lambda objects while scope, state and
 * controller stay the same.
 */
@Composable
fun BuildButtons(
    pagerState: PagerState,
    scope: CoroutineScope,
    navHostController: NavHostController
) {
    CustomButton(
        stringResource(R.string.hotkey_guide_next),
        328,
        remember(scope, pagerState) {
            {
                scope.launch {
                    nextPage(pagerState)
                }
            }
        },
        24.0
    )
    // Skip is a clickable, centred, single-line Text 340 units wide. It leaves the guide at once
    // by popping the back stack, whatever the current page is.
    Text(
        text = stringResource(R.string.hotkey_guide_skip),
        modifier = Modifier
            .padding(bottom = Converter.pxToDp(16.0))
            .clickable(
                onClick = remember(navHostController) {
                    {
                        navHostController.popBackStack()
                    }
                }
            )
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

/**
 * Moves the pager one page on; the guide's Next button calls it.
 */
private suspend fun nextPage(pagerState: PagerState) {
    // Suspends until the scroll animation finishes or is interrupted. The target is computed from
    // currentPage at the moment of the call.
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}

/**
 * Plays one of the guide's animated pictures (a raw Lottie file) in a loop.
 */
@Composable
private fun LoadResourceGif(
    resId: Int,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit
) {
    // The composition is null until the raw file has been loaded and parsed, and until then
    // LottieAnimation draws nothing. IterateForever restarts the animation each time it finishes,
    // for as long as this call stays composed.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(resId))
    LottieAnimation(
        composition = composition,
        modifier = modifier,
        iterations = LottieConstants.IterateForever,
        alignment = alignment,
        contentScale = contentScale
    )
}
