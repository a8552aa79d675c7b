/*
 * Builds a Compose feedback form with these inputs: an email field, a phone-model field, a
 * two-level category picker, a detail text box and a data-act consent checkbox. Each input reports
 * its changes to FeedbackHubViewModel through the view model's on…Changed callbacks. The view
 * model's email validity, detail text and selected option come back as collected state, and they
 * decide whether Send is enabled and whether the second dropdown appears. Ticking the checkbox
 * opens ShowDialog, a scrollable WebView consent page with an optional age claim, and its answer
 * is written back into the checkbox state; without network a NetworkErrorDialog opens instead. The
 * view model's uiState then places a network error dialog, a loading view or ThanksView over the
 * form.
 */
package com.teltario.rog.librogaccore.ui.feedback

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.webkit.WebViewAssetLoader
import com.teltario.rog.librogaccore.ui.control.LocalContentWebViewClient
import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.ui.control.NetworkErrorDialog
import com.teltario.rog.librogaccore.ui.feedback.data.FeedbackHubOptions
import com.teltario.rog.librogaccore.ui.feedback.intent.FeedbackHubState
import com.teltario.rog.librogaccore.ui.feedback.intent.FeedbackHubViewModel
import com.teltario.rog.librogaccore.util.ext.isNetworkEnabled
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ROGBaseApplication
import com.teltario.rog.libroguicore.ext.findActivity
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGAlertDialog
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGCheckBox
import com.teltario.rog.libroguicore.ui.control.ROGDropdown
import com.teltario.rog.libroguicore.ui.control.ROGTextField
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the screen with EmptyDestinationsNavigator, so back navigation does nothing in the
 * preview.
 */
@Preview
@Composable
private fun FeedbackHubViewPreview() {
    ArmouryCrateAndroidTheme {
        FeedbackHubView(navigator = EmptyDestinationsNavigator)
    }
}

/**
 * Shows the consent dialog already open, with a result callback that ignores the answer.
 */
@Preview
@Composable
private fun DialogPreview() {
    ArmouryCrateAndroidTheme {
        ShowDialog(openDialog = remember { mutableStateOf(true) }, result = {})
    }
}

/**
 * By default onNavBackPressed launches navigator.navigateUp() on coroutineScope. Passing null
 * leaves the top bar's nav button with no action, because the button calls it with ?.invoke().
 */
@Composable
fun FeedbackHubView(
    viewModel: FeedbackHubViewModel = hiltViewModel<FeedbackHubViewModel>(),
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    navigator: DestinationsNavigator,
    onNavBackPressed: (() -> Unit)? = { coroutineScope.launch { navigator.navigateUp() } } //for navigation bar
) {
    val context = LocalContext.current
    val activity = context.findActivity()
    // A null activity gives a null app, and isNetworkEnabled then falls back to false. The value
    // is read once per composition and is not observed, so it is only as current as the last
    // recomposition.
    val app = activity?.application as ROGBaseApplication?
    val isNetworkEnabled = app?.isNetworkEnabled() ?: false
    val focusManager = LocalFocusManager.current

    // Consent checkbox state, kept by remember across recompositions. Send is enabled only when
    // three things hold: the detail text has at least two characters, isEmailValid is exactly 1,
    // and this box is checked. For example, detail "ok" with a valid email and a ticked box
    // enables Send, while "a" does not.
    var checkedState = remember { mutableStateOf(false) }
    //1: valid email, 0: invalid email
    val isEmailValid by viewModel.isEmailValid.collectAsState()
    //send button enable
    val sendBtnEnable =
        viewModel.detailContent.collectAsState().value.length > 1 && isEmailValid == 1 && checkedState.value

    //data act dialog
    var showBottomSheet = remember { mutableStateOf(false) }

    //ui state
    val uiState = viewModel.uiState.collectAsState()
    // Sits directly in the composable body, so it logs on every recomposition.
    RLog.d("Ui state = $uiState")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ROGColorScheme.backgroundPrimary)
            .pointerInput(Unit) {
                // A tap on the form's background clears focus from whichever text field holds it.
                detectTapGestures(
                    onTap = { focusManager.clearFocus() }
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //top bar
        ROGTopAppBar(
            stringResource(id = com.teltario.rog.libroguicore.R.string.feedback_hub),
            null,
            ROGTopBarNavType.CANCEL,
            onNavClick = {
                onNavBackPressed?.invoke()
            },
            content = {
                //right text
                val sendColor =
                    if (sendBtnEnable) ROGColorScheme.textPrimary else ROGColorScheme.textDisablePrimary
                Text(text = stringResource(id = R.string.send), color = sendColor)
            },
            onActionClick = {
                if (sendBtnEnable) {
                    // This is the send path, reached only while sendBtnEnable is true.
                    viewModel.sendFeedback()
                } else {
                    // While Send is disabled, the same top-bar action asks the view model for a
                    // debug log and shows a fixed toast instead, so a tap on it always does
                    // something.
                    RLog.d("Send debug file")
                    viewModel.generateDebugLog(context)
                    Toast
                        .makeText(
                            context.applicationContext,
                            "Collect debug log finished. Connect to PC and copy from document folder.",
                            Toast.LENGTH_LONG
                        )
                        .show()
                }
            })
        //content
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The form scrolls vertically, so its fixed-height fields stay reachable on short
            // screens.
            val scrollState = rememberScrollState()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.dp)
                    .padding(bottom = 18.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                //top space
                Spacer(modifier = Modifier.height(32.dp))
                //description
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    color = ROGColorScheme.textPrimary,
                    fontSize = 14.sp,
                    lineHeight = 16.sp,
                    textAlign = TextAlign.Start,
                    text = stringResource(id = R.string.info_fh_top_description)
                )
                Spacer(modifier = Modifier.height(12.dp))

                //email text field
                Column(
                    modifier = Modifier.height(50.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    //email input
                    ROGTextField(
                        modifier = Modifier.height(35.dp),
                        value = "${stringResource(id = R.string.email)}(${
                            stringResource(
                                id = R.string.required
                            )
                        })",
                        onValueChange = {
                            viewModel.onEmailChanged(it)
                        })
                    // Only 0 shows the warning; any other value shows none. Only 1 counts as valid
                    // for sendBtnEnable.
                    if (isEmailValid == 0) {
                        //show warning
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            color = ROGColorScheme.ROGPrimary,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            text = stringResource(id = R.string.warning_fh_email)
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))
                //mobile device name
                Column(
                    modifier = Modifier.height(45.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The phone model is reported to the view model but takes no part in
                    // sendBtnEnable.
                    ROGTextField(
                        modifier = Modifier.height(32.dp),
                        value = "${stringResource(id = R.string.phone_model)}, ${
                            stringResource(
                                id = R.string.fh_hint_phone_model
                            )
                        }",
                        onValueChange = {
                            viewModel.onDeviceNameChanged(it)
                        })
                }

                Spacer(modifier = Modifier.height(12.dp))
                // Both dropdowns share this modifier, so they get the same width and the same 32dp
                // height.
                val dropdownModifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .wrapContentWidth()
                //1st dropdown
                Column(
                    modifier = Modifier.height(45.dp)
                ) {
                    // Sorting by order makes each item's list index equal to its option's order.
                    // onItemSelected relies on this to map the index back, so index 4 selects
                    // Others.
                    val mainListItems = FeedbackHubOptions.values().toList().sortedBy { it.order }.map {
                        stringResource(id = it.title)
                    }
                    ROGDropdown(
                        modifier = dropdownModifier,
                        label = stringResource(id = R.string.fh_option_hint_first),
                        enabled = true,
                        items = mainListItems,
                        onItemSelected = { index, _ ->
                            //match option by order
                            FeedbackHubOptions.values().firstOrNull { it.order == index }?.let {
                                viewModel.onMainOptionChanged(it)
                            }
                        }
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
                //2nd dropdown
                val secondaryOption by viewModel.feedbackHubOption.collectAsState()
                // The second dropdown and its trailing spacer appear only for an option with a
                // non-null subList. Others, Suggestion and a null selection show none. Its items
                // come from that option's string array, and the picked index is passed on
                // unchanged.
                secondaryOption?.subList?.let { subListResId ->
                    val secondListItems = stringArrayResource(id = subListResId)
                    Column(
                        modifier = Modifier.height(45.dp)
                    ) {
                        ROGDropdown(
                            modifier = dropdownModifier,
                            label = stringResource(id = R.string.fh_option_hint_second),
                            enabled = true,
                            items = secondListItems.toList(),
                            onItemSelected = { index, _ ->
                                viewModel.onSubOptionChanged(index)
                            }
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }

                //description text field
                Box(modifier = Modifier.height(212.dp), contentAlignment = Alignment.TopStart) {
                    // maxLength caps the detail text at 150 characters and a counter is shown;
                    // Send needs at least two characters here.
                    ROGTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp),
                        value = stringResource(id = R.string.fh_hint_detail),
                        maxLength = 150, //max length
                        multiLine = true,
                        showCounter = true,
                        onValueChange = {
                            viewModel.onDetailChanged(it)
                        })
                }
                Spacer(modifier = Modifier.height(22.dp))
                //checkbox
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Any change on the box raises showBottomSheet, but the dialog below opens
                    // only while checkedState is also true; when it is false, nothing opens.
                    ROGCheckBox(checked = checkedState, onCheckedChange = {
                        showBottomSheet.value = true
                    })
                    Text(
                        modifier = Modifier
                            .width(280.dp)
                            .padding(start = 10.dp),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Start,
                        text = stringResource(id = R.string.info_fh_and_eu_data_act)
                    )
                }
            }

            // When online, the dialog's answer becomes the checkbox value and the sheet closes, so
            // declining unticks the box. When offline, either NetworkErrorDialog callback unticks
            // the box, which ends this condition even though showBottomSheet stays true.
            if (showBottomSheet.value && checkedState.value) {
                if (isNetworkEnabled) {
                    ShowDialog(openDialog = showBottomSheet, result = { agreed ->
                        checkedState.value = agreed
                        showBottomSheet.value = false
                    })
                } else {
                    NetworkErrorDialog(
                        remember { mutableStateOf(true) },
                        { checkedState.value = false },
                        { checkedState.value = false }
                    )
                }
            }
            // The retry callback re-checks with the isNetworkEnabled value captured during this
            // composition.
            if (uiState.value == FeedbackHubState.NetworkError) {
                NetworkErrorDialog(mutableStateOf(true), { viewModel.checkNetworkStatus(isNetworkEnabled) })
            }
            // It is drawn after the form inside the same Box, so the loading view sits on top of
            // the form.
            if (uiState.value == FeedbackHubState.Loading) {
                ROGLoadingView()
            }
            // On SendSuccess the thanks sheet appears, and dismissing it leaves the screen through
            // navigateUp.
            if (uiState.value == FeedbackHubState.SendSuccess) {
                ThanksView(onDismissRequest = { navigator.navigateUp() })
            }
        }
    }
}

/**
 * Shows the data-act page in a WebView, an optional age claim and Agree / Not agree buttons, and
 * reports the choice through result. Dismissing the dialog reports false, the same as Not agree.
 */
@Composable
private fun ShowDialog(
    openDialog: MutableState<Boolean> = remember { mutableStateOf(false) },
    viewModel: FeedbackHubViewModel = hiltViewModel<FeedbackHubViewModel>(),
    result: (Boolean) -> Unit
) {
    val configuration = LocalConfiguration.current
    // The dialog takes 70% of screen height and the scrolling page 70% of that. On an 800dp screen
    // that gives 560dp and 392dp.
    val dialogHeight = configuration.screenHeightDp * 0.7
    val contentHeight = 0.7 * dialogHeight
    ROGAlertDialog(
        Modifier
            .fillMaxWidth()
            .height(dialogHeight.toInt().dp)
            .defaultMinSize(minWidth = 150.dp),
        openDialog,
        { result(false) }
    ) {
        Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.Start) {
            Text(
                text = stringResource(id = R.string.info_fh_and_eu_data_act),
                modifier = Modifier,
                color = ROGColorScheme.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500
            )
            Spacer(modifier = Modifier.height(5.dp))
            Column(
                modifier = Modifier
                    .height(contentHeight.toInt().dp)
                    .verticalScroll(rememberScrollState())
            ) {
                //theme dependent page
                val filePath = if (ROGColorScheme.isDark) {
                    stringResource(id = R.string.eu_data_act_file_path, "d")
                } else {
                    stringResource(id = R.string.eu_data_act_file_path, "l")
                }
                // factory runs only when the WebView is first created, so filePath is read at that
                // moment. No update block reloads the page if the theme changes while the view
                // exists.
                AndroidView(
                    factory = { c ->
                        val assetLoader = WebViewAssetLoader.Builder()
                            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(c))
                            .addPathHandler("/res/", WebViewAssetLoader.ResourcesPathHandler(c))
                            .build()
                        WebView(c).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            webViewClient = LocalContentWebViewClient(c, assetLoader)
                            // 0 is a fully transparent color, which lets the dialog's own
                            // background show behind the page.
                            setBackgroundColor(0)
                            settings.allowFileAccess = true
                            settings.javaScriptEnabled = true
                            settings.useWideViewPort = true
                            settings.setSupportZoom(false)
                            loadUrl(filePath)
                        }
                    },
                    modifier = Modifier
                )
            }
            // The weight takes the column's leftover height, which pushes the age claim and the
            // buttons toward the bottom of the dialog.
            Spacer(modifier = Modifier.weight(2f))
            val ageRestrict = viewModel.ageRestrict.collectAsStateWithLifecycle().value
            RLog.d("Dialog age $ageRestrict")
            // A negative ageRestrict starts ageChecked as true and hides the claim. A positive one
            // shows the claim unticked, and zero hides it with ageChecked false. ageChecked.value
            // is passed as the Agree button's last argument. Because remember has no key,
            // ageChecked keeps its first value even if ageRestrict later changes.
            val ageChecked = remember { mutableStateOf(ageRestrict < 0) }
            if (ageRestrict > 0) {
                //age claim
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The tick state is held in ageChecked itself, and the change callback does
                    // nothing extra.
                    ROGCheckBox(checked = ageChecked, onCheckedChange = {})
                    Text(
                        modifier = Modifier
                            .width(280.dp)
                            .padding(start = 10.dp),
                        color = ROGColorScheme.textPrimary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Start,
                        text = stringResource(id = R.string.title_pp_age_claim, ageRestrict)
                    )
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
            Row(
                modifier = Modifier
                    .wrapContentSize()
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // Reports false, which unticks the form's checkbox and closes the sheet.
                ROGButton(
                    Modifier.width(138.dp),
                    stringResource(id = R.string.not_agree),
                    { result(false) }
                )
                Spacer(modifier = Modifier.weight(1f))
                ROGButton(
                    Modifier.width(138.dp),
                    stringResource(id = R.string.agree),
                    {
                        // result(true) runs before the view model is told, so the form's box is
                        // set and the dialog is closed first.
                        result(true)
                        viewModel.onDataClaimAgreed()
                    },
                    ageChecked.value
                )
            }
            Spacer(modifier = Modifier.height(5.dp))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ThanksView(onDismissRequest: () -> Unit) {
    // skipPartiallyExpanded opens the sheet straight to full height. Any dismiss calls
    // onDismissRequest, which the form uses to navigate up.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = Modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = ROGColorScheme.backgroundPrimary
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = com.teltario.rog.libroguicore.R.string.feedback_hub),
                color = ROGColorScheme.textPrimary,
                fontSize = 16.sp
            )
        }
    }
}

/**
 * Suspend wrapper that passes straight through to navigator.navigateUp, for calls made from a
 * coroutine.
 */
suspend fun navigateUp(navigator: DestinationsNavigator) {
    navigator.navigateUp()
}
