/*
 * Keeps the picked colour in Compose snapshot state, so writes to color recompose whatever reads
 * selectedColor, which converts on every read.
 */
package com.altezo.alwan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.altezo.alwan.ktx.toHSV
import com.altezo.alwan.model.RSVColor

/**
 * The colour chosen on the picker, kept across recompositions.
 */
class AlwanState internal constructor(color: RSVColor) {
    internal var color by mutableStateOf(color)

    val selectedColor: Color
        get() = color.toColor()
}

/**
 * remember has no keys, so selectedColor only seeds the first composition; later values are
 * ignored.
 */
@Composable
fun rememberAlwanState(selectedColor: Color = Color.Red): AlwanState =
    remember { AlwanState(selectedColor.toHSV()) }
