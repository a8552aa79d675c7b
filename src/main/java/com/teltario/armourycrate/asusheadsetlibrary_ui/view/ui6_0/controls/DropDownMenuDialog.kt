/*
 * Shows a modal single-choice list in a Compose Dialog and hands the chosen id to actions the
 * caller supplies. The selection lives in local remembered state seeded from initialSelectedId.
 * Tapping a row changes only that state, and nothing reaches the caller until a bottom button is
 * pressed. The dialog's height is capped by dialogHeight, and only the middle list scrolls, so the
 * title and buttons stay visible however many items there are.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.window.Dialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

/**
 * The choice list a [DropDownMenu] opens: a title, one radio row per entry of [items] (id to
 * label), starting at [initialSelectedId], and one button per entry of [buttonList]. A button gets
 * the chosen id and [context], then the dialog closes through [onDismiss]; with nothing chosen the
 * button only closes it. Sizes are in pixels, as for the other controls.
 */
@Composable
fun DropDownMenuDialog(
    title: String,
    items: List<Pair<Int, String>>,
    dialogWidth: Int = 320,
    dialogHeight: Int = 500,
    listWidth: Int = 300,
    buttonList: List<Pair<String, (Int, Context) -> Any?>>,
    buttonWidth: Int = 138,
    onDismiss: () -> Unit,
    initialSelectedId: Int?,
    context: Context,
    rbColor: Color = CustomTheme.colors.controlRadioButtonRadioButtonPress
) {
    // remember has no key, so the seed is read once when the dialog enters composition. Later
    // changes to initialSelectedId are not picked up while it stays shown. A null seed starts with
    // no row checked.
    var selectedId by remember { mutableStateOf(initialSelectedId) }
    // A tap outside or a back press calls onDismiss directly, without running any button action,
    // so the local choice is dropped.
    Dialog(onDismissRequest = onDismiss) {
        // heightIn sets only a maximum, so a short list gives a shorter dialog. The 16 px spacing
        // separates the title, the list and the button row.
        Column(
            modifier = Modifier
                .width(Converter.pxToDp(dialogWidth))
                .heightIn(max = Converter.pxToDp(dialogHeight))
                .background(CustomTheme.colors.colorBackgroundBg70, RoundedCornerShape(8))
                .padding(Converter.pxToDp(20.0)),
            verticalArrangement = Arrangement.spacedBy(Converter.pxToDp(16.0)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                color = CustomTheme.colors.statesPrimary,
                fontSize = Converter.pxToSp(16.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto
            )
            // weight(1f, fill = false) gives the list only the height left after the title and
            // buttons, without stretching it when it is short. With verticalScroll, a long list
            // scrolls inside that space instead of pushing the buttons past the height cap.
            Column(
                modifier = Modifier
                    .width(Converter.pxToDp(listWidth))
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
            ) {
                // The whole row and the radio button both select the id. Ids are compared with ==,
                // so two entries that share an id show as checked together.
                items.forEach { (id, label) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selectedId = id },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = selectedId == id,
                            onClick = { selectedId = id },
                            colors = RadioButtonDefaults.colors(
                                selectedColor = rbColor,
                                unselectedColor = CustomTheme.colors.controlRadioButtonRadioButtonNormal
                            )
                        )
                        Text(
                            text = label,
                            color = CustomTheme.colors.statesPrimary,
                            fontSize = Converter.pxToSp(16.0),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Buttons appear left to right in buttonList order. If buttonList is empty, the
                // dialog can only be closed by dismissing it.
                for ((label, action) in buttonList) {
                    // The action's return value is ignored, and onDismiss runs after the action.
                    // The dialog has no visibility flag of its own, so it closes only when the
                    // caller stops composing it.
                    CustomButton(title = label, width = buttonWidth, onClick = {
                        selectedId?.let { action(it, context) }
                        onDismiss()
                    })
                }
            }
        }
    }
}
