package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.google.accompanist.drawablepainter.rememberDrawablePainter

/**
 * Sizes (width, textSize, paddingBottom) are given in pixels and pass through Converter before
 * reaching Compose.
 */
@Composable
fun CustomButton(
    title: String,
    width: Int = 302,
    onClick: () -> Unit = {},
    paddingBottom: Double = 0.0,
    textSize: Int = 16,
    weight: FontWeight = FontWeight.W400,
    family: FontFamily = Segoe_UI,
    textColor: Color = CustomTheme.colors.statesPrimary,
    transparent: Boolean = false
) {

    // A shared source with indication = null gives the click no ripple or press highlight.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(
                bottom = Converter.pxToDp(paddingBottom),
            ),
        contentAlignment = Alignment.Center
    ){

        // A transparent button keeps its border and background image; only the fill colour is
        // dropped.
        val newBackgroundColor = if (transparent) {
            Color.Transparent
        } else {
            CustomTheme.colors.colorBackgroundBg70
        }

        // Measured size of the surface, used to stretch the background image over it
        var boxWidth by remember { mutableIntStateOf(0) }
        var boxHeight by remember { mutableIntStateOf(0) }

        // Box centres its children, so the background image lines up with this surface only while
        // both are the same size and centred.
        Surface(
            modifier = Modifier
                .width(Converter.pxToDp(width))
                .border(Converter.pxToDp(1.0), CustomTheme.colors.colorControlControlQuaternary)
                .onGloballyPositioned { coordinates ->
                    boxHeight = coordinates.size.height
                    // Sizes are in pixels; each layout change writes new values and recomposes the
                    // image below, so the first frame draws it at 0×0.
                    boxWidth = coordinates.size.width
                },
            color = newBackgroundColor
        ) {
            // Single line with ellipsis: a title wider than the padded width is cut off, never
            // wrapped.
            Text(
                text = title,
                modifier = Modifier
                    .padding(Converter.pxToDp(6.0))
                    .width(Converter.pxToDp(width))
                    .align(Alignment.Center),
                color = textColor,
                fontSize = Converter.pxToSp(textSize),
                fontWeight = weight,
                fontFamily = family,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap =  false,
                maxLines = 1
            )
        }

        val drawableId = R.drawable.devicelist_screen_dialog_background
        // Fetched on every recomposition; the painter is remembered per drawable, so a new
        // drawable instance makes a new painter.
        val bgDrawable = ContextCompat.getDrawable(LocalContext.current,drawableId)
        val bgImage = rememberDrawablePainter(drawable = bgDrawable)

        // Drawn after the Surface inside the same Box, so the image is layered over the surface;
        // FillBounds stretches it to exactly the measured surface size.
        Image(
            painter = bgImage,
            contentDescription = "",
            modifier = Modifier
                .width(LocalDensity.current.toDp(boxWidth))
                .height(LocalDensity.current.toDp(boxHeight)),
            contentScale = ContentScale.FillBounds
        )
    }
}
