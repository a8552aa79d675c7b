/*
 * Draws a full-screen loading view in the headset theme: an image, a progress count out of 100 and
 * a status line, both read from a LoadingScreenOption, with a one-button dialog over it when
 * timeout is true. LoadingScreen first composes the caller's callback, then puts BuildLoadingArea
 * on a themed surface. BuildLoadingArea stacks BuildLoadingImg, Progress and the status text in a
 * centred column. Every size passes through Converter.pxToDp or pxToSp.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.google.accompanist.drawablepainter.rememberDrawablePainter

@Composable
fun LoadingScreen(context: Context, option: LoadingScreenOption,
                  timeout: Boolean?,
                  doSomethingCB: @Composable () -> Unit, dialogButtonCB: (Boolean) -> Unit, dialogTitle: String = "",
                  dialogContent: String = "",
                  dialogButtonTxt: String = "",
) {
    // Runs on every recomposition and outside AcheadsetandroidTheme, so the callback's content
    // does not get this theme.
    doSomethingCB()
    AcheadsetandroidTheme {
        Surface (modifier = Modifier
            .fillMaxSize()
            .padding(),
            color = CustomTheme.colors.controlBackgroundBackground
        ){
            BuildLoadingArea(context, option)
            // timeout is nullable, and both null and false skip the dialog.
            if (timeout == true) {
                // Timeout dialog stays visible until it is dismissed
                var showDialog by remember { mutableStateOf(true) }
                // A one-element list pairs the button label with dialogButtonCB.
                val buttons = listOf(Pair(dialogButtonTxt, dialogButtonCB))
                // showDialog is remembered only while this branch is in the composition, so if
                // timeout goes false and later true again, the dialog reappears.
                if (showDialog) {
                    Dialog(dialogTitle, dialogContent, width = 320, buttons = buttons, height = 220,
                        onDismiss = { showDialog = false })
                }
            }
        }
    }
}

@Composable
fun BuildLoadingArea(context: Context, option: LoadingScreenOption) {
    Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        BuildLoadingImg(context)
        // Puts 24 px, converted to dp, between the image and the progress line, and 8 px before
        // the status text.
        Spacer(Modifier.height(Converter.pxToDp(24.0)))
        Progress(option)
        Spacer(Modifier.height(Converter.pxToDp(8.0)))
        Text(text = option.status.value, color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(16.0), fontWeight = FontWeight.W600, fontFamily = Segoe_UI)
    }
}

@Composable
fun BuildLoadingImg(context: Context) {
    // Crop fills the square converted from 100 px and cuts off whatever overflows it.
    Image(
        painter = rememberDrawablePainter(ContextCompat.getDrawable(context, R.drawable.loading_page_loading)),
        contentDescription = "",
        modifier = Modifier.size(Converter.pxToDp(100.0)),
        contentScale = ContentScale.Crop)
}

@Composable
fun Progress(option: LoadingScreenOption) {
    // For example, progress 42 shows "42/100"; the value is not clamped, so 150 shows "150/100".
    Text(text = option.progress.value.toString() + "/" + 100, color = CustomTheme.colors.statesPrimary,
        fontSize = Converter.pxToSp(16.0), fontWeight = FontWeight.W600, fontFamily = Segoe_UI,
    )
}

@Composable
fun CheckTimeout(timeout: Boolean?, dialog: @Composable () -> Unit) {
    // As in LoadingScreen, a null timeout counts as no timeout.
    if (timeout == true) {
        dialog()
    }
}
