/*
 * Shows a row of equal-width title tabs above a horizontally swipeable pager, with one page per
 * ROGPagerItem. ROGPager owns the PagerState and a coroutine scope. The tab group reads the
 * state's currentPage to mark the selected tab and reports taps back by index. ROGPager turns each
 * tap into a pager scroll followed by the optional page callback. Each tab's title style and
 * underline come only from its selected flag.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import kotlinx.coroutines.launch

/**
 * Renders the pager with five sample pages inside the app theme, so the tab row and page area can
 * be checked in the IDE preview.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun ROGTabPagerPreview() {
    ArmouryCrateAndroidTheme {
        var pages = listOf(
            ROGPagerItem("Battery", content = {
                ROGButtonGroupCard {
                    Text("缫匜嫾")
                }
            }),
            ROGPagerItem("Performance", content = {
                ROGButtonGroupCard {
                    Text("棼潟")
                }
            }),
            ROGPagerItem("Fan", content = {
                ROGButtonGroupCard {
                    Text("ꪛꪱꪤꪳꪉ")
                }
            }),
            ROGPagerItem("Lightbar", content = {
                ROGButtonGroupCard {
                    Text("缾栩")
                }
            }),
            ROGPagerItem("Game", content = {
                ROGButtonGroupCard {
                    Text("静曷栩")
                }
            }),
        )

        ROGPager(
            pageList = pages
        )
    }
}

/**
 * The three page-list parameters chain their defaults: items falls back to pages, which falls back
 * to pageList, so the most specific one a caller passes wins. With none passed, the pager has zero
 * pages and an empty tab row. onSwiped and onPageChanged chain the same way.
 */
@Composable
fun ROGPager(
    modifier: Modifier = Modifier,
    pageList: List<ROGPagerItem> = emptyList(),
    animation: Boolean = true,
    userScrollEnabled: Boolean = true,
    onPageChanged: ((index: Int) -> Unit)? = null,
    // The other names the callers use for the pages and the page callback.
    pages: List<ROGPagerItem> = pageList,
    items: List<ROGPagerItem> = pages,
    onSwiped: ((index: Int) -> Unit)? = onPageChanged,
) {
    // Shadows the parameters so the rest of the body uses the resolved list and callback, not the
    // raw pageList and onPageChanged arguments.
    val pageList = items
    val onPageChanged = onSwiped
    // Starts on page 0 and takes its page count from the resolved list, so tab indices run from 0
    // until pageList.size.
    val pagerState: PagerState = rememberPagerState { pageList.size }
    val scope = rememberCoroutineScope()

    // The caller's modifier is applied after fillMaxSize and zIndex(100f), which draws the whole
    // pager above its siblings in the parent.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(100f)
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ROGPagerTabButtonGroup(
            pageList = pageList,
            currentPage = pagerState.currentPage,
            onTap = {
                scope.launch {
                    // Both scroll calls suspend until they finish, so the callback runs only once
                    // the pager reaches the tapped page. If a second tap starts a new scroll
                    // first, the earlier scroll is cancelled and its callback is skipped.
                    if (animation) {
                        pagerState.animateScrollToPage(it)
                    } else {
                        pagerState.scrollToPage(it)
                    }

                    // Fires only for taps on the tabs. Swiping the pager itself changes
                    // currentPage without calling it.
                    onPageChanged?.invoke(it)
                }
            }
        )

        Spacer(modifier = Modifier.height(9.dp))

        // weight(1f) gives the pager all the height left after the tab row and the 9dp spacer.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .weight(1f)
                .zIndex(0f),
            userScrollEnabled = userScrollEnabled,
        ) { page ->
            pageList[page].content()
        }
    }
}

@Composable
private fun ROGPagerTabButtonGroup(
    modifier: Modifier = Modifier,
    pageList: List<ROGPagerItem>,
    currentPage: Int = 0,
    onTap: ((Int) -> Unit),
) {
    Row(
        Modifier, Arrangement.Start, Alignment.Top
    ) {
        // selected follows pagerState.currentPage, so during a swipe the highlight moves to the
        // page nearest the scroll position rather than waiting for the swipe to settle.
        pageList.forEachIndexed { i, item ->
            var selected = currentPage == i

            // Each Box takes an equal share of the row width and is the tap target for its tab.
            // The caller's modifier is applied to every tab, not to the row.
            Box(
                modifier = Modifier
                    .then(modifier)
                    .weight(1f)
                    .height(41.dp)
                    .fillMaxHeight()
                    .pointerInput(Unit) { detectTapGestures { onTap(i) } },
                contentAlignment = Alignment.TopStart
            ) {
                ROGPagerTabButton(
                    title = item.title,
                    selected = selected,
                )
            }
        }
    }
}

@Composable
private fun ROGPagerTabButton(
    title: String,
    selected: Boolean = false
) {
    // Selected tabs get the primary text colour at weight 600, and the others a disabled colour at
    // normal weight.
    var textColor =
        if (selected) ROGColorScheme.textPrimary else ROGColorScheme.controlDisableSecondary
    var textFontWeight = if (selected) FontWeight.W600 else FontWeight.Normal

    // Highlight gradient behind the selected tab
    if (selected)
        // Emitted before the Column, so the title and underline are drawn over it inside the tab's
        // Box.
        ROGGradient(Orientation.Vertical, reverse = true)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                color = textColor,
                fontWeight = textFontWeight,
                textAlign = TextAlign.Center
            )
        }
        // Only unselected tabs get the 2dp basic80 underline; the selected tab shows the gradient
        // instead.
        if (!selected)

            HorizontalDivider(
                modifier = Modifier.height(2.dp),
                color = ROGColorScheme.basic80
            )
    }
}
