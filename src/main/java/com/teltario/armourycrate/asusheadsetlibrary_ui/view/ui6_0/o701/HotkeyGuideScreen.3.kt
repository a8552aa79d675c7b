package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter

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
                // Pages without an entry in gestureList render nothing, because getOrNull returns
                // null and run is skipped.
                0, 1, 2, 3, 4 -> {
                    Box(
                        contentAlignment = Alignment.TopCenter
                    ) {
                        BuildGestureInfoControlSingle(elementAt(0).gesture, elementAt(0).actionList, pagerState, page)
                        // The animation follows the pager's current page, not the page being
                        // composed, so pages swiped into view during a scroll show the settled
                        // page's gesture.
                        gestureList.getOrNull(pagerState.currentPage)?.let {
                            BuildHeadsetAnimation(it[0].gesture, getCurrentSelectSide())
                        }
                    }
                }

                5 -> {
                    Box(
                        contentAlignment = Alignment.TopCenter
                    ) {
                        BuildGestureInfoControlMultiple(this, pagerState, page)
                        BuildHeadsetAnimation(getCurrentSelectGesture(), Side.BOTH, true)
                    }
                }
            }
        }
    }
}

/**
 * The interval grows by 300 per extra tap, from 2300 for one tap to 3200 for four. HOLD_3S is set
 * apart at 8000.
 */
private fun getTimerInterval(gesture: GestureType) : Long {
    // The when has no else branch, so a new GestureType value will not compile until it is given
    // an interval here.
    return when(gesture) {
        GestureType.TAP_ONCE -> 2300
        GestureType.TAP_TWICE -> 2600
        GestureType.TAP_3_TIMES -> 2900
        GestureType.TAP_4_TIMES -> 3200
        GestureType.HOLD_3S -> 8000
    }
}
