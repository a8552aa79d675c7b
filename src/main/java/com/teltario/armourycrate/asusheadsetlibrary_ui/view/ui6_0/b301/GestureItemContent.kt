/*
 * Draws one entry of a lazy gesture list. invoke takes a row position, fetches that GestureInfo
 * from items and builds a full-width clickable box. A click writes the row's gesture into
 * currentSelect, and the background condition reads that same value back to tint the selected row.
 * Inside, a column stacks an optional icon, the gesture name with a trailing colon, then one line
 * per action.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto

// Row of the gesture list: selects the gesture on click, highlights it and lists its actions.
internal class GestureItemContent (
    private val items: List<GestureInfo>
) {
    /**
     * Declared as an operator, so an instance can be called like a function with the lazy item
     * scope and the row position.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        position: Int
    ) {
        // Throws IndexOutOfBoundsException unless position is in 0 until items.size, so the list
        // must be sized from this same items list.
        val gestureInfo: GestureInfo = items.get(position)

        // Clickable comes before background and padding, so taps and the tint cover the whole row,
        // padding included. For example, if currentSelect equals this gesture and
        // gestureList.get(index).list has 2 entries, the tint is the quaternary control colour at
        // alpha 0.4. With 1 entry the row stays transparent.
        Box(
            modifier = Modifier.fillMaxWidth()
                    .clickable(onClick = { currentSelect = gestureInfo.gesture })
                    .background(
                        // the top-level selected page index decides whether the highlight is shown
                        color = if (currentSelect == gestureInfo.gesture && gestureList.get(index).list.size > 1) CustomTheme.colors.colorControlControlQuaternary.copy(alpha = 0.4f) else Color.Transparent
                    ).padding(
                        vertical = Converter.pxToDp(8.0),
                        horizontal = Converter.pxToDp(12.0)
                    ),
            contentAlignment = Alignment.CenterStart,
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The icon is drawn only when gestureTable has an entry for this gesture;
                    // otherwise the name text starts the column.
                    gestureTable.get(gestureInfo.gesture)?.let {
                        MakeIcon(it)
                    }

                    // The converted 4px bottom padding separates this header from the action
                    // lines.
                    Text(
                        text = getName(gestureInfo.gesture) + ":",
                        modifier = Modifier.padding(
                            start = 0.dp,
                            end = 0.dp,
                            top = 0.dp,
                            bottom = Converter.pxToDp(4.0)
                        ),
                        color = CustomTheme.colors.textIconPrimary,
                        fontSize = Converter.pxToSp(14.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        textAlign = TextAlign.Start
                    )

                    // Each action gets one secondary-colour line, in list order; an empty actions
                    // list leaves only the header.
                    for (action in gestureInfo.actions) {
                        Text(
                            text = getName(action),
                            color = CustomTheme.colors.textIconSecondary,
                            fontSize = Converter.pxToSp(14.0),
                            fontWeight = FontWeight.W400,
                            fontFamily = Roboto,
                            textAlign = TextAlign.Start
                        )
                    }
                }
            },
            propagateMinConstraints = false
        )
    }
}
