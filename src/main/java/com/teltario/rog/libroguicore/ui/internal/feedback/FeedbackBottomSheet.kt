/*
 * Shows a modal sheet whose content follows the view model's uiState. In Home it asks for a rating
 * with two icon choices; in any other state it shows one button that opens the app's store page.
 * Each choice is reported through a callback, and every path that closes the sheet here first
 * resets the view model. The icon variants follow the colour scheme's isDark.
 */
package com.teltario.rog.libroguicore.ui.internal.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * The rating sheet: "like it" thanks the user and offers the store page, "need improvement" goes
 * to the feedback hub. Closing the sheet counts as a dismissal for the feedback conditions.
 * The view-based container names its callbacks onCancel / onFeedbackHub, the Compose entry view
 * onDismissFeedbackSheet / onGoFeedbackPage.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackBottomSheet(
    onCancel: () -> Unit = {},
    onFeedbackHub: () -> Unit = {},
    onDismissFeedbackSheet: () -> Unit = onCancel,
    onGoFeedbackPage: () -> Unit = onFeedbackHub,
    viewModel: FeedbackHubBottomViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    // collectAsState makes the sheet recompose whenever uiState emits, so the content switches
    // between the two layouts while the sheet stays open.
    val state = viewModel.uiState.collectAsState().value
    // Shared by the swipe or outside-tap dismissal and the store button. The view model is reset
    // before the caller hears of the dismissal.
    val close = {
        viewModel.reset()
        onDismissFeedbackSheet()
    }
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-open stop.
    ModalBottomSheet(
        onDismissRequest = close,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ROGColorScheme.backgroundSecondary
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(if (state == FeedbackHubState.Home) R.string.info_fh_satisfied else R.string.rate_us_now),
                color = ROGColorScheme.textPrimary,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            if (state == FeedbackHubState.Home) {
                Row(horizontalArrangement = Arrangement.Center) {
                    FeedbackChoice(
                        if (ROGColorScheme.isDark) R.drawable.ac_mobile_feedback_good_d else R.drawable.ac_mobile_feedback_good_l,
                        stringResource(R.string.fh_like_it)
                    ) {
                        // The satisfied mark is set first, then the view model is told. The sheet
                        // shows the rate button only once uiState is no longer Home.
                        FeedbackService.setSatisfied()
                        viewModel.onRatingInStore()
                    }
                    Spacer(Modifier.width(48.dp))
                    // This choice neither resets the view model nor closes the sheet; both are
                    // left to onGoFeedbackPage.
                    FeedbackChoice(
                        if (ROGColorScheme.isDark) R.drawable.ac_mobile_feedback_bad_d else R.drawable.ac_mobile_feedback_bad_l,
                        stringResource(R.string.need_improve)
                    ) { onGoFeedbackPage() }
                }
            } else {
                ROGButton(Modifier.width(178.dp), stringResource(R.string.rate_us_now), {
                    try {
                        // The market: scheme with this app's package name opens its store listing.
                        // NEW_TASK lets the start work even when the context is not an Activity.
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    } catch (e: ActivityNotFoundException) {
                        // No store on this device: the sheet just closes.
                    }
                    // Runs whether or not the store opened, so the sheet always closes after the
                    // button is tapped.
                    close()
                })
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * One tappable icon above its label. The label also serves as the image's content description for
 * accessibility.
 */
@Composable
private fun FeedbackChoice(iconId: Int, text: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(iconId), contentDescription = text, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(8.dp))
        Text(text = text, color = ROGColorScheme.textPrimary, fontSize = 14.sp)
    }
}
