package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.CustomButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Guide pages, shown in this order; a page's index here is the pager page index that the indicator
 * dots in BuildPager compare against currentPage.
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
 * Draws one marker per gesture in a row, with 8 px of padding below the row.
 */
@Composable
fun MakeIcon(list: List<Gesture>, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(bottom = Converter.pxToDp(8.0)),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Markers are drawn in list order with 4 dp between them, so a two-entry list such as TAP
        // then HOLD_3S reads left to right as a dot then a bar.
        list.forEach { gesture: Gesture ->
            when (gesture) {
                Gesture.TAP -> {
                    // A TAP is a 4 px square with corners rounded by 2 dp.
                    Box(
                        modifier = Modifier
                            .size(Converter.pxToDp(4.0))
                            .background(
                                color = CustomTheme.colors.o701brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            ),
                    )
                }

                Gesture.HOLD_3S -> {
                    // A HOLD_3S is a bar 42 px wide and 4 px tall, so it reads as a press that
                    // lasts longer than a tap.
                    Box(
                        modifier = Modifier
                            .size(width = Converter.pxToDp(42.0), height = Converter.pxToDp(4.0))
                            .background(
                                color = CustomTheme.colors.o701brandDarkPrimary500,
                                shape = RoundedCornerShape(2.dp)
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Draws one indicator per page; the current page uses the highlighted image and all other pages
 * use the normal one, each stretched to 47 by 4 px.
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
        // Six dots are drawn however many entries Pages holds; if Pages grows or shrinks, this
        // count must change with it, or dots will be missing or left over with no page behind
        // them.
        repeat(6) { page ->
            if (pagerState.currentPage == page) {
                // FillBounds stretches the drawable to exactly 47 by 4 px, ignoring its own aspect
                // ratio.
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
 * Lays out Next above Skip; the caller supplies the layout that holds the two controls.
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
                    // nextPage is a suspend call, so it runs in the scope handed in by the caller;
                    // if that scope is cancelled, for example when the screen leaves composition,
                    // any page change still in flight is cancelled with it.
                    nextPage(pagerState)
                }
            }
        },
        24.0,
        enabled = true
    )
    // The text is capped at one line and ellipsised, so a long translation of the Skip label is
    // cut off instead of wrapping.
    Text(
        text = stringResource(R.string.hotkey_guide_skip),
        modifier = Modifier
            .padding(bottom = Converter.pxToDp(16.0))
            .clickable(
                onClick = remember(navHostController) {
                    {
                        // Skip leaves the guide by popping the back stack, so the user returns to
                        // whichever screen pushed it rather than landing on a fixed route.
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
