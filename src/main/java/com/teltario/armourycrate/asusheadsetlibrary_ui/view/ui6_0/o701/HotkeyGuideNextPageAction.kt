/*
 * Moves the hotkey guide pager forward one page with animation, and stays put on the last page.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class HotkeyGuideNextPageAction(private val pagerState: PagerState){
    suspend operator fun invoke(scope: CoroutineScope) {
        // Stopping at pageCount - 1 keeps the target page in range.
        if (pagerState.currentPage != pagerState.pageCount - 1) {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }
    }
}
