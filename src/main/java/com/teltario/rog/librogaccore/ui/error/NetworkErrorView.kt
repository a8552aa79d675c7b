/*
 * Shows a full-screen network error screen, with an illustration that follows the light or dark
 * theme above a retry button, and a NetworkErrorDialog layered on top. The dialog's visibility
 * lives in a remembered boolean state that starts true. Pressing the dialog's button clears it and
 * then calls the caller's handler.
 */
package com.teltario.rog.librogaccore.ui.error

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.ui.control.NetworkErrorDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

/**
 * Renders the view inside the app theme with empty retry and dialog handlers, leaving onDismiss
 * null.
 */
@Composable
private fun NetworkErrorViewPreview() {
    ArmouryCrateAndroidTheme {
        NetworkErrorView(
            onRetryClicked = {

            },
            onDialogBtnClicked = {

            }
        )
    }
}

@Composable
fun NetworkErrorView(
    onRetryClicked: (() -> Unit)? = null,
    onDialogBtnClicked: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) {
    // Remembered, so it survives recomposition but starts true again if the view re-enters
    // composition. The state object itself goes to the dialog, which may read or change it.
    var isOpen = remember { mutableStateOf(true) }
    Box(modifier = Modifier
        .fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                modifier = Modifier.size(360.dp),
                painter = painterResource(id = if (ROGColorScheme.isDark()) R.drawable.ac_mobile_oobe_illurs_d else R.drawable.ac_mobile_oobe_illurs_l),
                contentDescription = ""
            )
            Spacer(modifier = Modifier.height(40.dp))
            ROGButton(
                text = stringResource(id = R.string.retry),
                onClick = onRetryClicked)
        }

        // Drawn after the Column inside the Box, so the dialog sits above it. onDismiss is passed
        // through and does not touch isOpen here.
        if (isOpen.value) {
            NetworkErrorDialog(
                isOpen,
                onButtonClicked = {
                    isOpen.value = false
                    onDialogBtnClicked?.invoke()
                },
                onDismiss = onDismiss
            )
        }
    }
}
