package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import kotlinx.coroutines.delay

/**
 * Reads gestureItemList[0] on first composition and the timer visits indices 0, 1 and 2, so the
 * list must hold at least three items.
 */
@Composable
private fun BuildGestureInfoControlMultiple(
    gestureItemList: List<GestureItem>,
    state: PagerState,
    page: Int
) {

    // which gesture will select
    val currentGesture = remember { mutableStateOf(gestureItemList[0].gesture) } // current gesture will select
    // Stays in step with currentGesture. It is remembered, so leaving and returning to the page
    // resumes the cycle from the last shown item rather than item 0.
    val currentIndex = remember { mutableStateOf(0) }
    // if this page is showing
    if (state.currentPage == page) {
        // Only the page the pager currently shows reports its highlighted gesture, so off-screen
        // pages never override the selection.
        setCurrentSelectGesture(currentGesture.value)
    }

    // The interval depends on the highlighted gesture, so each gesture can stay highlighted for
    // its own time.
    val interval = getTimerInterval(currentGesture.value)

    // auto to change next gesture
    if (state.currentPage == page) {
        // This effect exists only while this page is current. Paging away leaves composition and
        // cancels the loop. A new interval or page restarts it, starting again with a full delay.
        LaunchedEffect(interval, page) {

            // Waits one full interval before the first step, so the first gesture gets the same
            // time as the rest.
            delay(interval)
            while (true) {
                // Steps 0 → 1 → 2 → 0. Items after index 2 are never auto-selected.
                currentIndex.value =
                    if (currentIndex.value < 2) currentIndex.value + 1 else 0
                currentGesture.value = gestureItemList[currentIndex.value].gesture
                // Once currentGesture changes, the next recomposition can produce a different
                // interval. That change restarts the effect, so this delay may never finish.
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
        BuildHeadsetFocusBoth(
            Modifier
                .fillMaxSize(0.55F)
                .scale(0.8f), 0.0
        )
        // The weight pushes the caption and the gesture list to the bottom, below the headset
        // image.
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

        // The gesture list scrolls on its own, so a long list does not push the image off screen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            for (GestureItem in gestureItemList) {
                Box(
                    modifier = Modifier.fillMaxWidth().background(
                        if (currentGesture.value == GestureItem.gesture) {
                            CustomTheme.colors.o701StatesKeyAssignmentBorder.copy(alpha = 0.2f)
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
                        // Gestures with no entry in gestureTable show their text without an icon.
                        val gestureIcon = gestureTable[GestureItem.gesture]
                        gestureIcon?.let { MakeIcon(icons = it) }
                        Text(
                            getName(GestureItem.gesture) + ":",
                            color = CustomTheme.colors.textIconPrimary,
                            fontSize = Converter.pxToSp(14.0),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto,
                            textAlign = TextAlign.Start,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                        // Each pair's second value is the displayed action name. The first value
                        // is not shown here.
                        for (item in GestureItem.actionList) {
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
