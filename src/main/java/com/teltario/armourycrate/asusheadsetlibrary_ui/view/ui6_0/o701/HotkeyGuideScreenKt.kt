package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import kotlinx.coroutines.launch

@Composable
fun HotkeyGuideScreen(
    context: Context,
    navHostController: NavHostController,
    viewModel: DashboardViewModel?
) {
    // This starts false and is flipped after the first frame, so AnimatedVisibility sees a change
    // from hidden to shown and plays the enter animation instead of appearing already in place.
    var visible by remember { mutableStateOf(false) }
    // The page count of 7 must match the seven branches in each "when" below (images, titles,
    // contents); adding a page means adding a case to all three, or the new page falls to -1.
    val pagerState = rememberPagerState(0) { 7 }
    val coroutineScope = rememberCoroutineScope()

    // Update initial state
    remember {
        viewModel?.currentDevice?.settings?.setHotkeyGuideShowed(true)
        viewModel?.currentDevice?.settings?.saveSettings(context)
        // The value is kept only so that "remember" has something to hold; the block is there for
        // its side effects.
        true
    }

    // The Unit key makes this run once per entry into composition, which starts the slide and fade
    // in.
    LaunchedEffect(key1 = Unit) {
        visible = true
    }

    // Reaching the last page (index 6 of 7) closes the guide on its own, so the closing page is
    // shown only while the pager settles on it and the screen then leaves. Keyed on the current
    // page, this reruns on every page change and only acts on the final index.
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
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(innerPadding)
                                    .fillMaxSize(),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center) {
                                // The tab strip takes 10% of the height and the pager area below
                                // takes 80%, leaving 10% of free space around them in the centred
                                // column.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .fillMaxHeight(0.1f),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The selected tab follows the pager, and tapping a tab
                                    // scrolls the pager, so the two stay in step in both
                                    // directions.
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
                                        // One tab per page, labelled from 1, so page 0 shows "1"
                                        // and page 6 shows "7".
                                        repeat(pagerState.pageCount) { iteration ->
                                            val color = if (pagerState.currentPage == iteration)
                                                // The current page's number takes the accent colour;
                                                // the others use the light colour at 40% alpha.
                                                CustomTheme.colors.accentControlAccent else
                                                CustomTheme.colors.light.copy(alpha = 0.4f)
                                            Tab(
                                                selected = pagerState.currentPage == iteration,
                                                onClick = {
                                                    coroutineScope.launch {
                                                        // Scrolling is a suspend call, so it runs in the
                                                        // composition's coroutine scope; tapping the last
                                                        // tab scrolls there and so also triggers the
                                                        // automatic close above.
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
                                                0 -> R.raw.img_0701_introduction
                                                1 -> R.raw.img_0701_play_pause
                                                2 -> R.raw.img_0701_up_down
                                                3 -> R.raw.img_0701_left_right
                                                4 -> R.raw.img_0701_earbud
                                                5 -> R.raw.img_0701_phone_call
                                                6 -> R.raw.img_0701_thx
                                                else -> -1
                                            }

                                            // The background animation is picked by the system
                                            // dark setting, not by the app theme, so it follows
                                            // the device mode.
                                            val imgRefBg = when(true) {
                                                isSystemInDarkTheme() -> {
                                                    R.raw.bg_0701_hotkey_guide_dark
                                                }
                                                else -> {
                                                    R.raw.bg_0701_hotkey_guide_light
                                                }
                                            }
                                            // Updates text
                                            val text1 = when (page) {
                                                // Page 0 reuses the top bar's title string, so the
                                                // introduction page repeats the screen title.
                                                0 -> R.string.left_and_right_earbud
                                                1 -> R.string.play_pause_title
                                                2 -> R.string.up_down_title
                                                3 -> R.string.left_right_title
                                                4 -> R.string.take_off_title
                                                5 -> R.string.phone_call_title
                                                6 -> R.string.thx_title
                                                else -> -1
                                            }

                                            val text2 = when (page) {
                                                // Page 0 has no body text of its own and uses the
                                                // empty title string for its second line.
                                                0 -> R.string.empty_title
                                                1 -> R.string.play_pause_content
                                                2 -> R.string.up_down_content
                                                3 -> R.string.left_right_content
                                                4 -> R.string.take_off_content
                                                5 -> R.string.phone_call_content
                                                6 -> R.string.thx_content
                                                else -> -1
                                            }

                                            // The image column and the text column are stacked in
                                            // one 300 dp column, so the text sits under the image
                                            // and shares the same centred axis.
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
                                                        // The -1 guard skips the title for any page outside
                                                        // 0 to 6; with seven pages every page has a title.
                                                        if (text1 != -1) {
                                                            Text(
                                                                text = stringResource(text1),
                                                                modifier = Modifier
                                                                    .padding(top = 20.dp),
                                                                style = TextStyle(
                                                                    color = CustomTheme.colors
                                                                        .textColorTitle,
                                                                    fontSize =
                                                                    CustomTheme.typography
                                                                        .title1.fontSize,
                                                                    textAlign = TextAlign.Center,
                                                                    fontWeight = FontWeight.Bold
                                                                )
                                                            )
                                                        }
                                                        // The same guard applies to the body text; the 0.9
                                                        // width keeps long lines clear of the screen edges.
                                                        if (text2 != -1) {
                                                            Text(
                                                                text = stringResource(text2),
                                                                modifier = Modifier
                                                                    .padding(top = 25.dp)
                                                                    .fillMaxWidth(0.9f),
                                                                style = TextStyle(
                                                                    color = CustomTheme.colors
                                                                        .textColorSummary,
                                                                    fontSize =
                                                                    CustomTheme.typography
                                                                        .body1.fontSize,
                                                                    textAlign = TextAlign.Center,
                                                                    fontWeight = FontWeight.Normal
                                                                )
                                                            )
                                                        }
                                                    }
                                                    // The background animation is drawn for every page
                                                    // but the introduction; it is laid out after the
                                                    // text, at 300 dp high, fitted inside the width.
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
    // The previews build a real DashboardViewModel from the preview context, so first composition
    // runs the settings save above as it would on a device.
    HotkeyGuideScreen(
        LocalContext.current,
        rememberNavController(),
        DashboardViewModel(LocalContext.current))
}

// Preview for dark mode
@Preview(showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun HotkeyGuideScreenDarkPreview() {
    // This is the same screen under night mode, which switches the background animation to the
    // dark one.
    HotkeyGuideScreen(
        LocalContext.current,
        rememberNavController(),
        DashboardViewModel(LocalContext.current))
}
