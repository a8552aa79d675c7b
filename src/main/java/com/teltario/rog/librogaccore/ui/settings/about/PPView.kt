/*
 * Shows a privacy policy consent screen: a title, a body built from string resources with one
 * tappable phrase and one web link, an optional age checkbox, and Cancel and Accept buttons.
 * PPView holds two pieces of screen state, needShowDialog and isAgeAllowed. Tapping the body sets
 * needShowDialog, and ShowDialog, called at the end of PPView with that same state object, shows
 * the detail text until its confirm button clears the flag. AboutViewModel supplies ageRestrict,
 * which decides both whether the checkbox row appears and whether the detail text includes its
 * fourth paragraph.
 */
package com.teltario.rog.librogaccore.ui.settings.about

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.teltario.rog.librogaccore.R
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGCheckBox
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * Design-time preview that renders PPView inside the app theme with the default no-op callbacks.
 */
@Preview
@Composable
private fun GDPRViewPreview() {
    ArmouryCrateAndroidTheme {
        PPView()
    }
}

/**
 * The caller reacts to the buttons through onCancelClicked and onAcceptClicked, which both default
 * to no-ops so the screen can render on its own. Only Accept also calls into the view model.
 */
@Composable
fun PPView(
    viewModel: AboutViewModel = hiltViewModel(),
    onCancelClicked: () -> Unit = {},
    onAcceptClicked: () -> Unit = {}
) {
    // Kept across recompositions. A tap on the body text sets it true, and the dialog's confirm
    // button sets it false again, because both hold this same object.
    val needShowDialog = remember { mutableStateOf(false) }
    // Set on every composition: it is forced true when ageRestrict is zero or below, and otherwise
    // follows the checkbox. It feeds only the Accept button's isHighlight.
    val isAgeAllowed = remember { mutableStateOf(false) }

    // The two padding modifiers stack, giving 16dp on the left and right, nothing on top and 56dp
    // at the bottom.
    Column(
        modifier = Modifier
            .padding(
                horizontal = 16.dp,
                vertical = 0.dp
            )
            .padding(
                bottom = 56.dp
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(25.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.privacy_policy),
                color = ROGColorScheme.controlPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                maxLines = 1
            )
        }
        // Built again on each composition from string resources. See ppContent for where the
        // tappable phrase and the link are placed.
        val annotatedString = ppContent()
        val interactionSource = remember { MutableInteractionSource() }
        // Any click on the text opens the detail dialog when the annotated span is present
        val onCenterClicked = remember(annotatedString) {
            {
                // Searches the whole text rather than the tapped offset. The result therefore
                // depends only on whether ppContent attached the tag anywhere.
                val annotations = annotatedString.getStringAnnotations(
                    tag = "anonymous_personal_data",
                    start = 0,
                    end = annotatedString.length
                )

                if (annotations.firstOrNull() != null) {
                    needShowDialog.value = true
                }
            }
        }
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onCenterClicked
                ),
            text = annotatedString,
            color = ROGColorScheme.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Start,
            lineHeight = 14.06.sp
        )

        // Takes the vertical space left inside the column, pushing the checkbox row and the
        // buttons below the body text.
        Spacer(modifier = Modifier.weight(1f))
        // Any value of zero or below hides the checkbox row and counts as already allowed.
        val ageRestrict = viewModel.ageRestrict.collectAsStateWithLifecycle()
        if (ageRestrict.value > 0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 1.dp, vertical = 18.dp)
                ,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Local checkbox state. Its value is copied into isAgeAllowed each time this row
                // recomposes, and onCheckedChange also writes the new value straight into
                // isAgeAllowed.
                val isChecked = remember { mutableStateOf(false) }
                isAgeAllowed.value = isChecked.value
                ROGCheckBox(
                    checkState = isChecked,
                    onCheckedChange = remember {
                        { isLimit: Boolean ->
                            isAgeAllowed.value = isLimit
                        }
                    }
                )

                Spacer(modifier = Modifier.width(22.dp))

                // ageRestrict fills the resource's format argument, so a value of 16 puts 16 into
                // the displayed sentence.
                Text(
                    text = stringResource(R.string.info_pp_check_age, ageRestrict.value),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    modifier = Modifier
                        .fillMaxWidth()
                )
            }
        } else {
            isAgeAllowed.value = true
        }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The integer width is halved before scaling. For example, 360dp gives 180 * 0.9 =
            // 162dp per button, and the weighted spacer takes the remaining 36dp. An odd 361dp
            // also halves to 180.
            val buttonWidth = (LocalConfiguration.current.screenWidthDp / 2 * 0.9).toFloat()
            ROGButton(
                modifier = Modifier.width(buttonWidth.dp),
                text = stringResource(id = R.string.cancel),
                onClick = { onCancelClicked() },
                isHighlight = true
            )

            Spacer(modifier = Modifier.weight(1f))

            // onConfirmPPClicked runs before the caller's onAcceptClicked, so the view model is
            // told first.
            ROGButton(
                modifier = Modifier.width(buttonWidth.dp),
                text = stringResource(id = R.string.accept),
                onClick = {
                    viewModel.onConfirmPPClicked()
                    onAcceptClicked()
                },
                isHighlight = isAgeAllowed.value
            )
        }
    }

    // Called on every composition of PPView. It receives the shared flag that the body tap sets.
    ShowDialog(needShowDialog)
}

/**
 * The defaults give a fresh closed state and an injected view model, but PPView always passes its
 * own flag. The dialog reads ageRestrict from its own model so the detail text can include or omit
 * the age paragraph.
 */
@Composable
private fun ShowDialog(
    state: MutableState<Boolean> = remember {
        mutableStateOf(false)
    },
    model: AboutViewModel = hiltViewModel()
) {
    val ageRestrict = model.ageRestrict.collectAsState()
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // The dialog is three quarters of the screen height; an 800dp screen gives 600dp.
    val dialogHeight = (screenHeightDp * 0.75).toFloat()
    ROGAlertDialog(
        modifier = Modifier.height(dialogHeight.dp),
        dialogState = state
    ) {

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.title_anonymous_personal_data),
                modifier = Modifier
                    .fillMaxWidth(),
                color = ROGColorScheme.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Start,
                lineHeight = 18.75.sp,
            )

            Spacer(modifier = Modifier.height(30.dp))
            // Fixed at 70% of the dialog height, for example 420dp of 600dp. Longer detail text
            // scrolls inside this column instead of pushing the confirm button out.
            Column(
                modifier = Modifier
                    .height((dialogHeight * 0.7f).dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = anonymousAndPersonalDataContent(ageRestrict.value),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 12.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start
                )
            }

            Spacer(modifier = Modifier.weight(1f))
            // Clearing the shared flag is the only step here that closes the dialog.
            ROGButton(
                modifier = Modifier.width(178.dp),
                text = stringResource(id = R.string.confirm),
                onClick = { state.value = false }
            )
        }
    }
}

/**
 * Joins five resource paragraphs with blank lines between them. Paragraphs 3 and 5 are split at
 * their placeholder so that a styled phrase can take its place.
 */
@Composable
private fun ppContent(): AnnotatedString {
    return buildAnnotatedString {
        append(stringResource(R.string.pp_paragraph_1))
        append("\n\n")
        append(stringResource(R.string.pp_paragraph_2))

        append("\n\n")

        // Each paragraph string must contain the "{0}" placeholder, or paragraph3Parts[1] throws.
        // Text after a second "{0}" is dropped, since only the first two pieces are appended.
        val paragraph3Parts = stringResource(R.string.pp_paragraph_3).split("{0}")
        // For a text like "See {0} here", the split gives "See " and " here", and the styled
        // phrase lands between the two pieces.
        append(paragraph3Parts[0])
        withStyle(
            style = SpanStyle(
                color = ROGColorScheme.ROGPrimary,
                textDecoration = TextDecoration.Underline
            )
        ) {
            // Pushed after the style, so the pop at the end of withStyle closes this annotation
            // too. The tag therefore covers only the inserted phrase.
            pushStringAnnotation("anonymous_personal_data", "anonymous_personal_data")
            append(stringResource(R.string.anonymous_personal_data))
        }
        append(paragraph3Parts[1])

        append("\n\n")
        append(stringResource(R.string.pp_paragraph_4))

        append("\n\n")

        // The URL link annotation makes the wrapped text open this address when tapped. Text
        // handles that tap itself, separately from onCenterClicked.
        val link = LinkAnnotation.Url(stringResource(R.string.info_gdpr_asus_pp_url))
        val paragraph5Parts = stringResource(R.string.pp_paragraph_5).split("{0}")
        append(paragraph5Parts[0])
        withLink(
            link = link
        ) {
            withStyle(
                style = SpanStyle(
                    color = ROGColorScheme.ROGPrimary,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(stringResource(R.string.asus_pp))
            }
        }
        append(paragraph5Parts[1])
    }
}

/**
 * Builds the detail text for the dialog from six resource paragraphs plus a linked phrase. The
 * ageRestrict argument decides whether paragraph 4 is included.
 */
@Composable
private fun anonymousAndPersonalDataContent(
    ageRestrict: Int
): AnnotatedString {
    return buildAnnotatedString {
        append(stringResource(R.string.pp_detail_paragraph_1))

        append("\n\n")

        append(
            stringResource(R.string.pp_detail_paragraph_2)
        )

        append("\n\n")

        append(
            stringResource(R.string.pp_detail_paragraph_3)
        )

        append("\n\n")

        // Paragraph 4 and its blank line appear only when the limit is above zero, the same
        // condition PPView uses for the checkbox row.
        if (ageRestrict > 0) {
            append(
                stringResource(R.string.pp_detail_paragraph_4)
            )

            append("\n\n")
        }

        append(
            stringResource(R.string.pp_detail_paragraph_5)
        )

        append("\n\n")

        // The same "{0}" rule applies here: without it, detailParagraph6Parts[1] throws.
        val detailParagraph6Parts = stringResource(R.string.pp_detail_paragraph_6).split("{0}")
        append(detailParagraph6Parts[0])
        // Unlike ppContent, the linked text here is a whole resource paragraph,
        // pp_detail_paragraph_7, placed at paragraph 6's placeholder.
        withLink(
            link = LinkAnnotation.Url(stringResource(R.string.info_gdpr_asus_pp_url))
        ) {
            withStyle(
                style = SpanStyle(
                    color = ROGColorScheme.ROGPrimary,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(stringResource(R.string.pp_detail_paragraph_7))
            }
        }
        append(detailParagraph6Parts[1])

        // Ends with a single newline, leaving one empty line below the last paragraph in the
        // scrolling area.
        append("\n")
    }
}
