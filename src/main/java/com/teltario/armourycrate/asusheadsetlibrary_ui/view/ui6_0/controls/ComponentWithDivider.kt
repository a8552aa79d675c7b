/*
 * Stacks the caller's content, a spacer and a horizontal divider in one column, converting every
 * pixel value with Converter.pxToDp.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme

/**
 * A block of a settings page: its content, a gap of [dividerHeight] px, then a divider
 * [dividerWidth] px thick that closes the block.
 */
@Composable
fun ComponentWithDivider(
    modifier: Modifier = Modifier,
    padding: Double = 14.0,
    dividerWidth: Double = 1.0,
    dividerHeight: Double = padding,
    endPadding: Double = 0.0,
    content: @Composable () -> Unit
) {
    // The caller's modifier applies to the whole block, divider included.
    Column(modifier = modifier) {
        content()
        // dividerHeight defaults to padding, so a caller that passes only padding sets this gap.
        // For example, padding = 12.0 gives a 12 px gap.
        Spacer(modifier = Modifier.height(Converter.pxToDp(dividerHeight)))
        // endPadding shortens the divider from the end side. At the default of 0 the divider spans
        // the full width.
        HorizontalDivider(
            modifier = Modifier.padding(end = Converter.pxToDp(endPadding)),
            thickness = Converter.pxToDp(dividerWidth),
            color = CustomTheme.colors.colorBasicBasic80
        )
    }
}
