/*
 * Draws a bottom-anchored dialog card with an optional label/value row, a status line, body text
 * and a row of action buttons. DialogBottom converts its pixel sizes to dp through Converter. It
 * stacks a scrollable text block above BottomDialogButtons and passes the button list and
 * onDismiss down. Each button click runs that button's callback with null, then onDismiss. The
 * local statusTop is shared between the label row and the status text, and it is set before the
 * status Text reads it because the row comes first in the column.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI

/**
 * width, height and buttonWidth are pixel values converted to dp. Each buttons entry pairs a
 * caption with a callback that takes a Boolean?, and its return value is ignored.
 */
@Composable
fun DialogBottom(
    label: String? = null,
    value: String? = null,
    status: String,
    text: String,
    width: Int = 320,
    height: Int = 186,
    buttons: List<Pair<String, (Boolean?) -> Any>> = emptyList(),
    buttonWidth: Int = 220,
    onDismiss: () -> Unit
) {
    // Top padding of the status text in px; dropped when the label row is shown
    var statusTop = 16.0

    // The full-screen box with BottomCenter alignment pins the card to the bottom edge, and
    // navigationBarsPadding lifts it above the system navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The padding comes after height, so the 17 px is taken out of the card's height rather
        // than added to it: with the defaults, 186 - 17 leaves 169 px for content.
        Surface(
            modifier = Modifier
                .width(Converter.pxToDp(width))
                .height(Converter.pxToDp(height))
                .align(Alignment.BottomCenter)
                .padding(bottom = Converter.pxToDp(17.0)),
            color = CustomTheme.colors.colorBackgroundBg70,
        ) {
            // SpaceBetween keeps the text block at the top and pushes the button row to the bottom
            // of the card.
            Column(
                modifier = Modifier.padding(horizontal = Converter.pxToDp(16.0)),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // With buttons, the text block is capped at 110 px and scrolls past that. Without
                // buttons it takes its natural height and still scrolls if the content outgrows
                // the card.
                Column(
                    modifier = if (buttons.isNotEmpty()) Modifier
                        .height(Converter.pxToDp(110.0))
                        .verticalScroll(rememberScrollState())
                    else Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The row is shown only when both label and value are non-null. If either is
                    // null, the row is skipped and statusTop stays at 16.
                    label?.let {
                        value?.let {
                            // The row's own 16 px vertical padding already separates it from the
                            // status text, so the status text's top gap is dropped.
                            statusTop = 0.0
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = Converter.pxToDp(16.0)),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The fixed 140 px width plus 12 px end padding puts the value
                                // text 152 px from the padded start edge, whatever the label's
                                // length.
                                Text(
                                    text = label,
                                    modifier = Modifier
                                        .padding(end = Converter.pxToDp(12.0))
                                        .width(Converter.pxToDp(140.0)),
                                    color = CustomTheme.colors.statesPrimary,
                                    fontSize = Converter.pxToSp(12.0),
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Segoe_UI,
                                    textAlign = TextAlign.Start
                                )
                                // The value uses a smaller 10 px font than the 12 px label, in a
                                // fixed 160 px column.
                                Text(
                                    text = value,
                                    modifier = Modifier
                                        .width(Converter.pxToDp(160.0)),
                                    color = CustomTheme.colors.statesPrimary,
                                    fontSize = Converter.pxToSp(10.0),
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Segoe_UI,
                                    textAlign = TextAlign.Start
                                )

                            }
                        }
                    }
                    // The top padding is 16 px when there is no label row and 0 when the row is
                    // shown.
                    Text(
                        text = status,
                        modifier = Modifier.padding(top = Converter.pxToDp(statusTop)),
                        color = CustomTheme.colors.statesPrimary,
                        fontSize = Converter.pxToSp(12.0),
                        fontWeight = FontWeight.W500,
                        fontFamily = Roboto,
                        textAlign = TextAlign.Start
                    )
                    // The body text uses the primary colour at 70% alpha to set it apart from the
                    // status line.
                    Text(
                        text = text,
                        modifier = Modifier
                            .padding(vertical = Converter.pxToDp(16.0)),
                        color = CustomTheme.colors.statesPrimary.copy(alpha = 0.7f),
                        fontSize = Converter.pxToSp(12.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        textAlign = TextAlign.Start
                    )
                }
                // If the buttons list is empty, this still draws an empty row with its 4 px top
                // and 18 px bottom padding.
                BottomDialogButtons(
                    buttons = buttons,
                    buttonWidth = buttonWidth,
                    onDismiss = onDismiss
                )
            }
        }
    }
}

/**
 * Spreads the buttons evenly across the full width, each at the same fixed width.
 */
@Composable
private fun BottomDialogButtons(
    buttons: List<Pair<String, (Boolean?) -> Any>> = emptyList(),
    buttonWidth: Int = 220,
    onDismiss: () -> Unit
) {
    // Button Row
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(4.0), bottom = Converter.pxToDp(18.0)),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // The click lambda is remembered per button, keyed on its callback and onDismiss, so it is
        // rebuilt only when one of those changes.
        buttons.forEachIndexed { index, (label, callback) ->
            val onClickAction = remember(callback, onDismiss) {
                {
                    // The callback always gets null here, and whatever it returns is discarded.
                    callback(null)
                    // The dismiss runs after the button's own callback, so the callback acts while
                    // the dialog is still shown.
                    onDismiss()
                }
            }
            CustomButton(label, buttonWidth, onClickAction, textSize = 16)
            // Spacers go only between neighbours: three buttons get two 6 px spacers, after index
            // 0 and index 1.
            if (index < buttons.size - 1) Spacer(Modifier.width(Converter.pxToDp(6.0)))
        }
    }
}
