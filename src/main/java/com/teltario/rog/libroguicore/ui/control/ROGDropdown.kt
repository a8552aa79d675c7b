/*
 * Renders a combobox-style control: a bordered row showing the chosen item or a placeholder next
 * to an arrow icon, with a Material 3 dropdown menu that opens when the row is tapped. ROGDropdown
 * owns the tap handling and two pieces of state, the expanded flag and the selected index, which
 * callers may pass in to share or read. ROGDropdownMenu only draws the items and reports the
 * chosen one back. A tap toggles the expanded flag, the menu reads that flag, and picking an item
 * closes the menu, stores the index and then calls the selection callback.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Preview
@Composable
private fun ROGDropDownPreview() {
    ArmouryCrateAndroidTheme {
        // No state is passed, so the remembered default index of -1 applies and the placeholder is
        // shown.
        ROGDropdown(
            placeholder = "Select",
            items = listOf("Item 1", "Item 2", "Item 3")
        )
    }
}

@Preview
@Composable
private fun ROGDropDownDisabledPreview() {
    ArmouryCrateAndroidTheme {
        // With enabled false, the text and icon use the disabled colour and no menu is composed.
        ROGDropdown(
            placeholder = "Select",
            enabled = false,
            items = listOf("Item 1", "Item 2", "Item 3")
        )
    }
}

/**
 * rogdropdown shows a combobox like input component.
 *
 * @param placeholder text is showed when menu is not selected.
 *
 * @param selectedIndexState reference the selected item index.
 *
 * @param expandedState control whether to show the menu or not.
 *
 * @param enabled control whether to click open the menu or it's disabled.
 *
 * @param items the source of the dropdown menu.
 */
@Composable
fun ROGDropdown(
    modifier: Modifier = Modifier,
    placeholder: String = "",
    selectedIndexState: MutableState<Int> = remember { mutableIntStateOf(-1) },
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },

    enabled: Boolean = true,

    items:List<String> = emptyList(),
    onClick: (() -> Unit)? = null,
    onItemSelected: ((index: Int, value: String) -> Unit)? = null,
    // The other names the callers use; onSelectedChanged takes no argument.
    label: String = placeholder,
    options: List<String> = items,
    expanded: MutableState<Boolean> = expandedState,
    selectedIndex: MutableState<Int> = selectedIndexState,
    onSelectedChanged: (() -> Unit)? = null,
) {
    // The alias parameters default to the earlier ones, so a caller may pass either name. When
    // both are given, the alias (label, options, expanded, selectedIndex) wins, because these
    // locals shadow the originals.
    val placeholder = label
    val items = options
    val expandedState = expanded
    val selectedIndexState = selectedIndex
    // onItemSelected takes precedence. Otherwise onSelectedChanged is wrapped to ignore the index
    // and value. If neither is given, the result is null and a selection only updates state.
    val onItemSelected = onItemSelected ?: onSelectedChanged?.let { f -> { _: Int, _: String -> f() } }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier.defaultMinSize(
            minWidth = 80.dp,
            minHeight = 36.dp
        ),
    ) {

        // The handler is keyed on onClick and expandedState, so it is recreated only when they
        // change. Because it is also passed to pointerInput as a key, a new handler restarts
        // gesture detection. Each tap runs onClick first and then flips the expanded flag, so a
        // tap while the menu is open closes it.
        val handler = remember(onClick, expandedState) {
            PointerInputEventHandler {
                detectTapGestures(
                    onTap = {
                        onClick?.invoke()
                        expandedState.value = !expandedState.value
                    }
                )
            }
        }

        ROGBorder(Modifier.pointerInput(Unit, handler),
            enabled = enabled,
            type = ROGBorderType.WITHOUT_RIGHT_TOP
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(
                        start = 8.dp,
                        end = 10.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // An index of -1 means nothing is chosen. For example, index 1 with items "Item
                // 1".."Item 3" shows "Item 2", while index -1 or a disabled control shows the
                // placeholder.
                val text = if (enabled && selectedIndexState.value >= 0) items[selectedIndexState.value] else placeholder
                val color = if (enabled) { ROGColorScheme.textPrimary } else { ROGColorScheme.controlDisableSecondary }
                Text(
                    text = text,
                    modifier = Modifier.defaultMinSize(minWidth = 70.dp),
                    color = color,
                    textAlign = TextAlign.Center
                )
                // The weighted spacer takes the leftover width, which pushes the arrow to the end
                // of the row.
                Spacer(modifier = Modifier.weight(1f))
                Icon(
                    painter = painterResource(id = R.drawable.icon_dropdown),
                    contentDescription = "More",
                    modifier = Modifier
                        .width(10.dp)
                        .height(8.dp),
                    tint = if (enabled) ROGColorScheme.controlPrimary else ROGColorScheme.controlDisableSecondary
                )
            }

            // The menu is composed only when there are items to show and the control is enabled;
            // otherwise the expanded flag has no visible effect.
            if (items.isNotEmpty() && enabled) {
                ROGDropdownMenu(expandedState.value, items,
                    remember(expandedState, selectedIndexState, onItemSelected) {
                        { index: Int, selectedItem: String  ->
                            expandedState.value = false
                            // The menu is closed before the index is written, and the callback
                            // runs last, so it already sees the new selected index.
                            selectedIndexState.value = index
                            onItemSelected?.invoke(index, selectedItem)
                        }
                    },
                    remember(expandedState) { { expandedState.value = false } })
            }
        }
    }
}

/**
 * Shows the dropdown menu of the given items.
 *
 * @param expanded whether to show the dropdown menu or not
 * @param onDismissRequest will be invoked with the index and value of the clicked item.
 * @param onDismiss will be invoked when the user taps outside the menu or presses back.
 */
@Composable
fun ROGDropdownMenu(
    expanded: Boolean,
    items: List<String>,
    onDismissRequest: (index: Int, selectedItem: String) -> Unit,
    onDismiss: () -> Unit
) {

    // The expanded flag comes straight from the caller, so this composable holds no state of its
    // own.
    DropdownMenu(
        expanded = expanded,
        // Outside taps and back presses close the menu through onDismiss.
        onDismissRequest = onDismiss,
        modifier = Modifier.background(ROGColorScheme.basic100)
    ) {
       for (item in items) {
            // indexOf returns the first match, so duplicate strings report the index of their
            // first occurrence. For example, with items A, B, A, both A entries report index 0.
            val onClick = remember(onDismissRequest, items, item) {
                {
                    onDismissRequest(items.indexOf(item), item)
                }
            }
           DropdownMenuItem(text = {
               Text(text = item, color = ROGColorScheme.textPrimary,
                   fontSize = 14.sp)
           }, onClick = onClick)
       }
    }
}
