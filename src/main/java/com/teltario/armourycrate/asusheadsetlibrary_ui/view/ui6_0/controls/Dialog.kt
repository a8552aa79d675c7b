/*
 * Builds a modal dialog on Compose's window Dialog with the app's colours and pixel-based sizes.
 * The only state is the checkbox flag, which is remembered for as long as the dialog stays in
 * composition. Buttons come in as label/action pairs with untyped actions. A click casts the
 * action to a one-argument Boolean function, calls it with the checkbox state, and then calls
 * onDismiss. Callers therefore get the dismiss callback after every button as well as on back or
 * outside taps.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

/**
 * A message dialog: title, scrollable content, an optional "do not show this again" line with a
 * box ([showSubTitle] or [isShowCheckBox]) and one button per entry of [buttons]. Each button's
 * action gets the box's state and closes the dialog. Sizes are in pixels, as for the other
 * controls.
 */
@Composable
fun Dialog(
    title: String,
    content: String,
    scrollViewHeight: Int = 0,
    width: Int = 320,
    height: Int = 0,
    buttons: List<Pair<String, Function<*>>> = emptyList(),
    buttonWidth: Int = 220,
    fontFamily: FontFamily = Roboto,
    containerPaddingTop: Int = 0,
    onDismiss: () -> Unit = {},
    showSubTitle: Boolean = false,
    isShowCheckBox: Boolean = false
) {
    // The flag starts false and is reset whenever the caller removes the dialog from composition
    // and shows it again.
    var checked by remember { mutableStateOf(false) }
    // onDismiss runs when the user presses back or taps outside the window, and also after any
    // button.
    Dialog(onDismissRequest = onDismiss) {
        // The modifier order matters. containerPaddingTop is applied outside the background, and
        // the 20 px padding inside it. RoundedCornerShape(8) with an Int argument means 8 percent
        // corners. A height of 0 sets no minimum.
        Column(
            modifier = Modifier
                .padding(top = Converter.pxToDp(containerPaddingTop.toDouble()))
                .width(Converter.pxToDp(width.toDouble()))
                .heightIn(min = Converter.pxToDp(height.toDouble()))
                .background(CustomTheme.colors.colorBackgroundBg70, RoundedCornerShape(8))
                .padding(Converter.pxToDp(20.0)),
            verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(16.0)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty title removes the title text entirely instead of leaving a blank line.
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    color = CustomTheme.colors.statesPrimary,
                    fontSize = Converter.pxToSp(16.0),
                    fontWeight = FontWeight.W600,
                    fontFamily = fontFamily
                )
            }
            // The content always scrolls. When scrollViewHeight is above 0, the text is first
            // capped at that height. For example, 200 means content taller than 200 px scrolls
            // inside a 200 px area. With 0 the text grows with the dialog.
            val scroll = Modifier.verticalScroll(rememberScrollState())
            Text(
                text = content,
                modifier = if (scrollViewHeight > 0) {
                    Modifier.heightIn(max = Converter.pxToDp(scrollViewHeight.toDouble())).then(scroll)
                } else scroll,
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(14.0),
                fontFamily = fontFamily
            )
            // Either flag shows the same checkbox line.
            if (isShowCheckBox || showSubTitle) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(
                        checked = checked,
                        onCheckedChange = { checked = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = CustomTheme.colors.controlCheckboxCheckboxCheck,
                            uncheckedColor = CustomTheme.colors.controlCheckboxCheckboxNormal
                        )
                    )
                    Text(
                        text = stringResource(R.string.do_not_show_this_again),
                        color = CustomTheme.colors.statesPrimary,
                        fontSize = Converter.pxToSp(14.0),
                        fontFamily = fontFamily
                    )
                }
            }
            // Buttons are stacked in list order, each buttonWidth px wide. An empty list leaves
            // the dialog without buttons, so it can only be closed through onDismissRequest.
            for ((label, action) in buttons) {
                // The cast is unchecked. The action must be a one-argument function that takes a
                // Boolean; anything else fails with a ClassCastException when tapped. The action
                // runs before onDismiss, so it sees the dialog still open.
                CustomButton(title = label, width = buttonWidth, onClick = {
                    @Suppress("UNCHECKED_CAST")
                    (action as (Boolean) -> Any?).invoke(checked)
                    onDismiss()
                })
            }
        }
    }
}
