package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import kotlinx.coroutines.delay

// Shows one gesture with its actions; while this page is current and the gesture has
// several actions, the highlighted side alternates between left and right.
@Composable
fun BuildGestureInfoControlSingle(
    gesture: GestureType,
    actionList: List<Pair<Side, GestureAction>>,
    pagerState: PagerState,
    index: Int
) {
    // actionList must be non-empty: element 0 is read here without a check, and its side seeds the
    // state only on first composition; later recompositions keep the remembered side.
    var currentSide by remember { mutableStateOf(actionList[0].first) }
    // A BOTH first entry forces BOTH on every composition, overriding any side left in the
    // remembered state, so such a page never alternates.
    if (actionList[0].first == Side.BOTH) {
        currentSide = Side.BOTH
    }
    val hasSecondAction = actionList.size > 1
    // Only the page the pager currently shows publishes its side and gesture, so neighbouring
    // pages composed for scrolling do not overwrite the selection.
    if (pagerState.currentPage == index) {
        setCurrentSelectSide(currentSide)
        setCurrentSelectGesture(gesture)
    }
    if (currentSide != Side.BOTH && pagerState.currentPage == index && hasSecondAction) {
        val interval: Long = gesture.getTimerInterval()
        // Keyed on Unit, the loop starts when this branch enters composition and is cancelled when
        // it leaves, which happens when the page stops being current. Returning to the page starts
        // again after a full interval.
        LaunchedEffect(Unit, block = {
            delay(interval)
            while (true) {
                // Each tick swaps LEFT and RIGHT; BOTH is never reached here because the loop is
                // only launched when the side is not BOTH.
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
            }
            // The weighted spacer pushes the gesture icon, title and action rows to the bottom of
            // the column, below the headset image.
            Spacer(modifier = Modifier.weight(1f))

            // Gestures without an entry in gestureTable show no icon, and the title follows
            // directly.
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
                text = "${gesture.getName()}:",
                color = CustomTheme.colors.textIconPrimary,
                fontSize = Converter.pxToSp(14.0),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            for (pair in actionList) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = Converter.pxToDp(8.0)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With a single action there is nothing to alternate, so an equal-width spacer
                    // keeps the label aligned with the multi-action layout.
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
                    var gestureLabel = pair.second.getName()
                    // Only LEFT and RIGHT rows get a bud suffix; a BOTH action shows its bare
                    // name.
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
                    }
                    // The voice assistant note is added after any side suffix, for example "Name
                    // (left) note".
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
