package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToDp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToSp
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import kotlinx.coroutines.delay

// Pairing dialog of Multiple Screen Function
@Composable
fun DialogPairing(
    text: String,
    buttons: List<Pair<String, (Context) -> Any>> = emptyList(),
    width: Int = 220,
    onDismiss: () -> Unit,
    isLoading: Boolean
) {
    var showLoading1 by remember { mutableStateOf(false) }
    var showLoading2 by remember { mutableStateOf(false) }
    var showLoading3 by remember { mutableStateOf(false) }
    var isGifVisible by remember { mutableStateOf(true) }
    // Keyed on Unit, so the effect starts once and keeps the isLoading value from the first
    // composition. If that value is false, no arc ever shows; if true, the loop runs until the
    // dialog leaves composition.
    LaunchedEffect(key1 = Unit) {
        isGifVisible = false
        // Each pass advances one step and holds it for a second, giving a four-second cycle of lit
        // arcs: {1}, {1,2}, {1,2,3}, then none.
        while (isLoading) {
            // This check must come first, since the full set also matches the later, shorter
            // checks.
            if (showLoading1 && showLoading2 && showLoading3) {
                showLoading1 = false
                showLoading2 = false
                showLoading3 = false
            } else if (showLoading1 && showLoading2) {
                showLoading3 = true
            } else if (showLoading1) {
                showLoading2 = true
            } else {
                showLoading1 = true
            }
            delay(1000)
        }
    }
    Box(
        modifier = Modifier
            .background(CustomTheme.colors.colorDialogOverlay.copy(alpha = 0.8f))
            .fillMaxSize()
            .clickable(false) {},
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 40.0.pxToDp()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The arc icons are centred on the base icon and drawn in order, so each wider arc
            // (69.28, 94.64, then 120 px) sits over the previous ones.
            Box(
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.multiple_screen_pairing_loading_icon),
                    contentDescription = "",
                    modifier = Modifier.size(
                        width = 26.89.pxToDp(),
                        height = 43.03.pxToDp(),
                    ),
                    tint = Color.Unspecified
                )

                if (showLoading1) {
                    Icon(
                        painter = painterResource(R.drawable.multiple_screen_pairing_loading_icon1),
                        contentDescription = "",
                        modifier = Modifier.size(
                            width = 69.28.pxToDp(),
                            height = 17.76.pxToDp(),
                        ),
                        tint = Color.Unspecified
                    )
                }

                if (showLoading2) {
                    Icon(
                        painter = painterResource(R.drawable.multiple_screen_pairing_loading_icon2),
                        contentDescription = "",
                        modifier = Modifier.size(
                            width = 94.64.pxToDp(),
                            height = 25.83.pxToDp(),
                        ),
                        tint = Color.Unspecified
                    )
                }
                if (showLoading3) {
                    Icon(
                        painter = painterResource(R.drawable.multiple_screen_pairing_loading_icon3),
                        contentDescription = "",
                        modifier = Modifier.size(
                            width = 120.0.pxToDp(),
                            height = 33.35.pxToDp(),
                        ),
                        tint = Color.Unspecified
                    )
                }
            }

            // The height cap plus scrolling means long text scrolls inside 140 px instead of
            // pushing the buttons off screen.
            Text(
                modifier = Modifier
                    .padding(vertical = 36.0.pxToDp())
                    .heightIn(
                        max = 140.0.pxToDp()
                    )
                    .verticalScroll(rememberScrollState()),
                text = text,
                color = CustomTheme.colors.colorControlControlPrimary,
                fontSize = 16.0.pxToSp(),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto
            )
            // The same width is applied to every button, whatever its label.
            DialogBottomButtons(buttons, width, onDismiss)
        }
    }
}

@Composable
private fun DialogBottomButtons(
    buttons: List<Pair<String, (Context) -> Any>> = emptyList(),
    width: Int = 220,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                top = 4.0.pxToDp(),
                bottom = 18.0.pxToDp()
            ),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // An empty list still renders the row and its padding, with no buttons.
        buttons.forEachIndexed { index, (text, onClick) ->
            CustomButton(
                text,
                width,
                {
                    // The button's own action runs before the dialog closes, and its return value
                    // is dropped. Every button closes the dialog.
                    onClick(context)
                    onDismiss()
                },
                fontSize = 14
            )
            // Spacers go only between buttons, so n buttons get n-1 gaps of 6 px.
            if (index < buttons.size - 1) {
                Spacer(Modifier.width(6.0.pxToDp()))
            }
        }
    }
}
