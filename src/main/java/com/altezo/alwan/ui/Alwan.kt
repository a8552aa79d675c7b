/*
 * Sizes the picker square to the available width, derives its geometry from that pixel size and
 * routes each picked colour into the shared state before the caller hears of it.
 */
package com.altezo.alwan.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import com.altezo.alwan.AlwanState
import com.altezo.alwan.model.HSVColorPickerUIData
import com.altezo.alwan.rememberAlwanState

/**
 * A square colour picker: the hue ring fills the width, the saturation/value square sits inside
 * it. [onValueClicked] runs when a drag starts, [onValueChanged] when it ends.
 */
@Composable
fun Alwan(
    onColorChanged: (Color) -> Unit,
    modifier: Modifier = Modifier,
    state: AlwanState = rememberAlwanState(),
    onValueClicked: () -> Unit = {},
    onValueChanged: () -> Unit = {},
) {
    BoxWithConstraints(modifier.fillMaxWidth().aspectRatio(1f)) {
        // Built from the pixel constraints on each recomposition of this scope; aspectRatio(1f)
        // makes width and height equal, e.g. 1080 by 1080.
        val uiData = HSVColorPickerUIData(Size(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat()))
        HSVColorPicker(
            modifier = Modifier.fillMaxSize(),
            uiData = uiData,
            selectedColor = state.color,
            onChangeStart = onValueClicked,
            onColorChanged = {
                state.color = it
                onColorChanged(it.toColor())
            },
            onChangeEnd = onValueChanged
        )
    }
}
