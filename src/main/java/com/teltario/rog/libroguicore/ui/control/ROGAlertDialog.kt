/*
 * Shows a dimmed full-screen overlay and a Material3 basic alert dialog, with its body inside
 * ROGBorder, only while a boolean state is true. The alias parameters chain their defaults, so
 * whichever name a caller passes reaches the final showDialog and onDismiss values. Dismissing
 * clears the state, then runs the optional callback.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.DialogWindowProvider
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Preview(showBackground = true)
@Composable
private fun ROGAlertDialogPreview() {
    ArmouryCrateAndroidTheme {

    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ROGAlertDialog(
    modifier: Modifier = Modifier,
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    function: (() -> Unit)? = null,
    // The other names the callers use for the open state, the dismiss callback and the content.
    dialogState: MutableState<Boolean> = state,
    openDialog: MutableState<Boolean> = dialogState,
    showDialog: MutableState<Boolean> = openDialog,
    onDismiss: (() -> Unit)? = function,
    content: (@Composable () -> Unit)? = null,
    decoView: (@Composable () -> Unit)? = content,
    dialog: (@Composable () -> Unit)? = decoView,
    contentView: @Composable () -> Unit = { dialog?.invoke() }
) {
    // showDialog is the last link in the chain, so passing only state makes dialogState,
    // openDialog and showDialog all that same object.
    val state = showDialog
    val function = onDismiss
    if (state.value) {
        Box(
            modifier = Modifier.fillMaxSize()
                .background(ROGColorScheme.basic40.copy(alpha = 0.5f)),
            contentAlignment = Alignment.TopStart
        ) {
            // Keyed on state and function, so the lambda is rebuilt only when either one changes.
            val event: () -> Unit = remember(state, function) {
                {
                    // Setting the state to false removes the overlay and the dialog on the next
                    // recomposition.
                    state.value = false
                    function?.invoke()
                }
            }
            // The caller's modifier is chained after fillMaxWidth and wrapContentHeight.
            BasicAlertDialog(
                onDismissRequest = event,
                modifier = Modifier.fillMaxWidth()
                    .wrapContentHeight()
                    .then(modifier)
            ) {
                // The dimmed backdrop is drawn by the Box above, so the window's own dim is turned off
                val view = LocalView.current
                (view.parent as DialogWindowProvider).window.setDimAmount(0.0f)
                ROGBorder {
                    // By default contentView invokes dialog, which falls back through decoView to
                    // content. If all of them are null, the border is drawn empty.
                    contentView()
                }
            }
        }
    }
}
