package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter

// Headset focus illustrations (left, right and both earbuds), each drawn as
// positioned images inside a centered box.

@Composable
fun BuildHeadsetFocusLeft() {
    // The Box centers its children, so each image's offset moves it away from the shared center
    // and does not push its sibling. Later children are drawn on top of earlier ones.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(110.0)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_right_normal),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(91.0), Converter.pxToDp(103.0))
                .offset(Converter.pxToDp(82.0), Converter.pxToDp(95.0))
        )
        // Drawn after the smaller normal earbud, so the larger pressed earbud overlaps it. Size is
        // applied before offset, which shifts the image without changing its measured size.
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_left_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(147.0), Converter.pxToDp(167.0))
                .offset(Converter.pxToDp(-56.0), Converter.pxToDp(0.0))
        )
    }
}

@Composable
fun BuildHeadsetFocusRight() {
    // This mirrors BuildHeadsetFocusLeft. The normal left earbud sits 78 px left of center and the
    // pressed right earbud is drawn last, 58 px right and 70 px down.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(110.0)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_left_normal),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(91.0), Converter.pxToDp(103.0))
                .offset(Converter.pxToDp(-78.0), Converter.pxToDp(0.0))
        )
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_right_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(147.0), Converter.pxToDp(167.0))
                .offset(Converter.pxToDp(58.0), Converter.pxToDp(70.0))
        )
    }
}

/**
 * The caller's modifier is applied first, then full width and top padding. The top value, 110.0 by
 * default, is given in px and converted to dp.
 */
@Composable
fun BuildHeadsetFocusBoth(modifier: Modifier = Modifier, top: Double = 110.0) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(top)),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_left_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(129.0), Converter.pxToDp(147.0))
                .offset(Converter.pxToDp(-72.0), Converter.pxToDp(-120.0))
        )
        // The divider is drawn between the two earbuds, so the right earbud overlaps it while the
        // left earbud stays underneath.
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_divider),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(200.0), Converter.pxToDp(310.0))
                .offset(Converter.pxToDp(0.0), Converter.pxToDp(-30.0))
        )
        // Offset 62 px right and 45 px down, against the left earbud's 72 px left and 120 px up,
        // so the two earbuds sit on a diagonal.
        Image(
            painter = painterResource(id = R.drawable.o701_hotkey_guide_screen_earbud_right_pressed),
            contentDescription = null,
            modifier = Modifier.size(Converter.pxToDp(129.0), Converter.pxToDp(147.0))
                .offset(Converter.pxToDp(62.0), Converter.pxToDp(45.0))
        )
    }
}
