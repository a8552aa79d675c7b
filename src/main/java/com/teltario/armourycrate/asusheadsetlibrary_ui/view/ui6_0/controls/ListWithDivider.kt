/*
 * Renders a generic list in a lazily composed vertical column, showing each item's caller-supplied
 * content above a thin themed divider.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme

@Composable
fun <T> ListWithDivider(list: List<T>, itemContent: @Composable (T) -> Unit) {
    LazyColumn {
        // The index is used only to decide whether a divider follows the item.
        itemsIndexed(list) { index, item ->
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                itemContent(item)
                // This check skips the divider after the last item: with three items, indices 0
                // and 1 get dividers and index 2 does not. An empty list composes no rows.
                if (index < list.size - 1) {
                    HorizontalDivider(
                        thickness = Converter.pxToDp(1.0),
                        color = CustomTheme.colors.colorBasicBasic80
                    )
                }
            }
        }
    }
}
