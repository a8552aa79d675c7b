/*
 * Shows a fixed-height alert with a network error message and one OK button. The caller controls
 * whether it shows through the shared openDialog state, and two optional callbacks tell it when
 * the button is pressed or the dialog is dismissed.
 */
package com.teltario.rog.librogaccore.ui.control

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * The default openDialog is a new state that starts false and lives in this composition, so a
 * caller who wants to open or close the dialog must pass its own state.
 */
@Composable
fun NetworkErrorDialog(
    openDialog: MutableState<Boolean> = remember{mutableStateOf(false)},
    onButtonClicked: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
ROGAlertDialog(
        modifier = Modifier.fillMaxWidth().height(164.dp),
        openDialog = openDialog,
        onDismiss = {
            onDismiss?.invoke()
        }, dialog = {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.error_network),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 16.sp,
                    lineHeight = 16.6.sp
                )
                // The weighted spacer takes the column's leftover height, which places the button
                // below the message at the bottom.
                Spacer(modifier = Modifier.weight(1f))
                // A press runs onButtonClicked and then onDismiss. The code here does not change
                // openDialog itself.
                ROGButton(
                    contentText = "OK",
                    onClick = {
                        onButtonClicked?.invoke()
                        onDismiss?.invoke()
                    })
            }
        }
    )
}

/**
 * The preview uses a 1920 by 1080 pixel desk-mode screen at 480 dpi.
 */
@Preview(
    device = "spec:width=1920px,height=1080px,dpi=480",
    uiMode = Configuration.UI_MODE_TYPE_DESK,
    showSystemUi = false
)
@Composable
private fun NetworkErrorDialogPreview() {
    ArmouryCrateAndroidTheme {
        NetworkErrorDialog()
    }
}
