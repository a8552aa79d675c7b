/*
 * Builds a themed text input that keeps its own text state, shows a grey placeholder until it
 * gains focus or holds text, and reports every accepted edit to the caller as a plain String. The
 * Box applies a minimum size and the caller's modifier. Inside the ROGBorder, a Column stacks the
 * field between weighted spacers and can end with a counter. Typed text reaches the caller only
 * through onValueChange; no parameter sets the text shown in the field.
 */
package com.teltario.rog.libroguicore.ui.control

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.Typography

/**
 * Renders the field with all defaults inside the app theme, so the preview shows an empty field
 * with an empty placeholder.
 */
@Preview
@Composable
private fun ROGTextFieldPreview() {
    ArmouryCrateAndroidTheme {
        ROGTextField()
    }
}

/**
 * ROG input field
 * @param modifier modifier
 * @param hint hint message
 * @param maxLength max length of the input text
 * @param singleLine whether in single line input
 * @param compact whether to use one line size
 * @param showCounter whether to show letter count
 * @param onValueChange receiver for message
 */
@Composable
fun ROGTextField(
    modifier: Modifier = Modifier,
    hint: String = "",
    maxLength: Int = 40,
    singleLine: Boolean = false,
    compact: Boolean = false,
    showCounter: Boolean = false,
    // The other names the callers use for the hint and for a multi-line field.
    value: String = hint,
    multiLine: Boolean = !singleLine,
    onValueChange: (String) -> Unit = {}
) {
    // The placeholder drawn later is value, which falls back to hint, so a caller passing value
    // replaces hint's text.
    val hint = value
    // multiLine decides the mode: it defaults to the opposite of singleLine, so setting only
    // singleLine works, but any explicit multiLine overrides it.
    val singleLine = !multiLine
    val focusRequester = remember { FocusRequester() }

    // defaultMinSize comes before the caller's modifier, so caller size modifiers take precedence
    // and the 80x32 dp minimum applies only when nothing else is set.
    Box(
        modifier = Modifier
            .defaultMinSize(minWidth = 80.dp, minHeight = 32.dp)
            .then(modifier)
            .focusRequester(focusRequester)
    ) {
        ROGBorder(
            type = ROGBorderType.WITHOUT_RIGHT_TOP
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                // When not compact, this spacer and the one after the field share the free height
                // equally, so the field sits centred; when compact, the field sits at the top.
                if (!compact) {
                    Spacer(modifier = Modifier.weight(1F))
                }

                var isFocused by remember { mutableStateOf(false) }
                // The edited text always starts empty and lives only here; it is not seeded from
                // value or hint.
                var textFiledValue by remember { mutableStateOf(TextFieldValue("")) }
                // Empty text uses the disabled colour and other text uses the primary colour, both
                // in a sans-serif body style.
                val textStyle = if (textFiledValue.text == "")
                    Typography.bodySmall.copy(
                        color = ROGColorScheme.textDisablePrimary,
                        fontFamily = FontFamily.SansSerif
                    )
                else
                    Typography.bodySmall.copy(
                        color = ROGColorScheme.textPrimary,
                        fontFamily = FontFamily.SansSerif
                    )
                val keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)

                BasicTextField(
                    value = textFiledValue,
                    onValueChange = remember(maxLength, onValueChange) {
                        {
                            // Accept the edit only while the result stays within maxLength
                            if (it.text.length <= maxLength) {
                                // An edit that would exceed maxLength is dropped whole, not
                                // truncated: with maxLength 40 and 38 characters typed, pasting 5
                                // more leaves the text unchanged and the callback is not called.
                                textFiledValue = it
                                onValueChange(textFiledValue.text)
                            }
                        }
                    },
                    modifier = Modifier
                        .background(ROGColorScheme.backgroundPrimary)
                        .fillMaxWidth()
                        .onFocusEvent {
                            // hasFocus drives the decoration below, so the placeholder disappears
                            // as soon as the field is focused, even while it is still empty.
                            isFocused = it.hasFocus
                        }
                        .clickable {
                        },
                    enabled = true,
                    readOnly = false,
                    textStyle = textStyle,
                    keyboardOptions = keyboardOptions,
                    singleLine = singleLine,
                    cursorBrush = SolidColor(ROGColorScheme.textPrimary),
                    decorationBox = { textField ->
                        Row(
                            modifier = Modifier
                                .background(ROGColorScheme.backgroundPrimary)
                        ) {
                            // The real field is shown when focused or non-empty; otherwise only
                            // the placeholder Text is shown.
                            if (isFocused || textFiledValue.text != "") {
                                textField()
                            } else {
                                Text(
                                    text = hint,
                                    color = ROGColorScheme.textDisablePrimary
                                )
                            }
                        }
                    }
                )

                Spacer(
                    modifier = Modifier.weight(1F)
                )

                // The counter reads the current length against the limit, for example 12/40,
                // right-aligned under the field.
                if (showCounter) {
                    Text(
                        text = "${textFiledValue.text.length}/$maxLength",
                        modifier = Modifier.fillMaxWidth(),
                        color = ROGColorScheme.textDisablePrimary,
                        textAlign = TextAlign.End
                    )
                }
            }
        }
    }
}
