/*
 * Renders a consent form shown before account registration: a birthday that can only be changed
 * through a date picker dialog, two consent checkboxes with linked policy text, and Cancel and
 * Accept buttons. GDPRView reads the view model's state flows on every recomposition, and Accept
 * is enabled only when both boxes are ticked and the age check equals 1. Accept asks the view
 * model to register, and the resulting state change drives navigation in a keyed effect, with a
 * loading view added while the state is Loading. DatePickerModal turns the chosen day into a
 * yyyy-MM-dd string and hands it to onDatePicked, while the birthday fields read birth back from
 * the view model.
 */
package com.teltario.rog.librogaccore.ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController

import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.ui.login.intent.GDPRState
import com.teltario.rog.librogaccore.ui.login.intent.GDPRViewModel
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.ROGLoadingView
import com.teltario.rog.libroguicore.ui.control.ROGButton
import com.teltario.rog.libroguicore.ui.control.ROGCheckBox
import com.teltario.rog.libroguicore.ui.control.ROGDropdown
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope

@Composable
private fun GDPRViewPreview() {
    ArmouryCrateAndroidTheme {
        GDPRView(navController = NavHostController(LocalContext.current), DrawerState(DrawerValue.Closed))
    }
}

/**
 * Holds all form state in this composable except birth, the age values and the registration state,
 * which come from the view model. The view model defaults to a Hilt-provided instance, and the
 * scope defaults to one remembered with this composition. drawerState and coroutineScope are
 * accepted but not read in the body.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GDPRView(
    navController: NavHostController,
    drawerState: DrawerState,
    viewModel: GDPRViewModel = hiltViewModel(),
    onCanceled: (() -> Unit)? = null,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
) {
    // The state is read on every recomposition. Navigation runs in an effect keyed on the state,
    // so navigate is called once per state change, not on each recomposition.
    val uiState = viewModel.uiState.collectAsState().value
    LaunchedEffect(uiState) {
    when (uiState) {
        // A successful registration moves to the "Normal" route and a failure to the "Root" route,
        // while every other state, Loading included, leaves navigation alone.
        GDPRState.RegisterSuccess -> {
            RLog.d("Register to Asus Account Done")
            navController.navigate("Normal")
        }
        GDPRState.RegisterFailed -> {
            RLog.d("Register to Asus Account failed by open ID login")
            navController.navigate("Root")
        }
        else -> {
        }
    }
    }

    // One flag is passed to all three dropdowns, so they share an expanded state, and dismissing
    // the date picker resets it for all of them.
    val dropdownExpanded = remember { mutableStateOf(false) }
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .padding(bottom = 56.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The checkbox and picker flags use plain remember, so they reset to false whenever this
        // part of the tree leaves composition and is composed again.
        val checkbox1Checked = remember { mutableStateOf(false) }
        val checkbox2Checked = remember { mutableStateOf(false) }
        val showDatePicker = remember { mutableStateOf(false) }
        // isAgeValid is an Int: 0 shows the age warning, 1 is required to enable Accept, and any
        // other value shows no warning and keeps Accept disabled.
        val ageRestrict = viewModel.ageRestrict.collectAsState().value
        val isAgeValid = viewModel.isAgeValid.collectAsState().value
        // Picks the dark or light illustration from the theme's isDark check on each
        // recomposition.
        Image(
            painter =
                painterResource(
                    id = if (ROGColorScheme.isDark()) R.drawable.ac_mobile_oobe_illurs_d else R.drawable.ac_mobile_oobe_illurs_l
                ),
            contentDescription = "",
            modifier = Modifier.size(360.dp),
        )
        Spacer(modifier = Modifier.height(14.dp))
        Column(
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(id = R.string.birthday),
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
                color = ROGColorScheme.textPrimary,
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier =
                    Modifier.padding(horizontal = 0.dp, vertical = 3.dp),
            ) {
                // birth must be a string with at least three dash-separated parts. For example,
                // "1990-05-17" gives y = "1990", m = "05" and d = "17", and each part becomes the
                // single option of its dropdown.
                val birthday = viewModel.birth.collectAsState().value
                val parts = birthday.split("-")
                val y = parts[0]
                val m = parts[1]
                val d = parts[2] // YYYY-MM-DD
                // The indices stay 0 because each dropdown lists exactly one option, so they act
                // as read-only displays of the stored date.
                val yearIndex = remember { mutableIntStateOf(0) }
                val monthIndex = remember { mutableIntStateOf(0) }
                val dayIndex = remember { mutableIntStateOf(0) }
                // Every dropdown selection goes to this lambda, so any change to the date goes
                // through the picker dialog and never through the dropdown lists.
                val onBtClick = {
                    showDatePicker.value = true
                }
                ROGDropdown(
                    modifier =
                        Modifier
                            .height(36.dp)
                            .weight(0.32f),
                    expanded = dropdownExpanded,
                    selectedIndex = yearIndex,
                    options = listOf(y),
                    onSelectedChanged = onBtClick,
                )
                Spacer(modifier = Modifier.weight(0.02f))
                // The month and day dropdowns also open the picker from a clickable modifier, and
                // the year dropdown relies only on onSelectedChanged. Both routes set the same
                // flag, so a double trigger is harmless.
                ROGDropdown(
                    modifier =
                        Modifier
                            .clickable {
                                showDatePicker.value = true
                            }
                            .height(36.dp)
                            .weight(0.32f),
                    expanded = dropdownExpanded,
                    selectedIndex = monthIndex,
                    options = listOf(m),
                    onSelectedChanged = onBtClick,
                )
                Spacer(modifier = Modifier.weight(0.02f))
                // Together with the 0.02 spacers, the three 0.32 weights fill the row: 3 × 0.32 +
                // 2 × 0.02 = 1.0.
                ROGDropdown(
                    modifier =
                        Modifier
                            .clickable { showDatePicker.value = true }
                            .height(36.dp)
                            .weight(0.32f),
                    expanded = dropdownExpanded,
                    selectedIndex = dayIndex,
                    options = listOf(d),
                    onSelectedChanged = onBtClick,
                )
            }
            // ageRestrict is passed as a format argument to the warning string, so the text
            // reflects the limit the view model supplies.
            if (isAgeValid == 0) {
                Text(
                    text = stringResource(id = R.string.warning_gdpr_birth_day, ageRestrict),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W300,
                    textAlign = TextAlign.Left,
                    color = ROGColorScheme.ROGPrimary,
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                ROGCheckBox(
                    checkState = checkbox1Checked,
                )
                Spacer(modifier = Modifier.width(22.dp))
                val agree1TxA =
                    buildAnnotatedString {
                        val args = stringResource(id = R.string.info_gdpr_asus_pp).split("{0}")
                        append(args[0])
                        withLink(LinkAnnotation.Url(stringResource(id = R.string.info_gdpr_asus_pp_url))) {
                            withStyle(style = SpanStyle(color = ROGColorScheme.ROGPrimary, textDecoration = TextDecoration.Underline)) {
                                append(stringResource(id = R.string.privacy_policy))
                            }
                        }
                        append(args[1])
                    }
                Text(agree1TxA, color = ROGColorScheme.textPrimary, fontSize = 14.sp, textAlign = TextAlign.Start, lineHeight = 14.6.sp)
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            ) {
                ROGCheckBox(
                    checkState = checkbox2Checked,
                )
                Spacer(modifier = Modifier.width(22.dp))
                // Builds the second consent sentence the same way as the first, with its own
                // sentence and URL resources but the same link label.
                val agree2TxA =
                    buildAnnotatedString {
                        val args = stringResource(id = R.string.info_gdpr_web_storage_pp).split("{0}")
                        append(args[0])
                        withLink(LinkAnnotation.Url(stringResource(id = R.string.info_gdpr_web_storage_pp_url))) {
                            withStyle(style = SpanStyle(color = ROGColorScheme.ROGPrimary, textDecoration = TextDecoration.Underline)) {
                                append(stringResource(id = R.string.privacy_policy))
                            }
                        }
                        append(args[1])
                    }
                Text(agree2TxA, color = ROGColorScheme.textPrimary, fontSize = 14.sp, textAlign = TextAlign.Start, lineHeight = 14.6.sp)
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is never disabled, even while registration is loading.
            val cancelEnabled = true
            val cancelStr = stringResource(id = R.string.cancel)
            // Logs out through both the view model and LoginService, then calls onCanceled only if
            // the caller passed one. Keying remember on viewModel and onCanceled rebuilds the
            // lambda when either changes, so it never calls a stale callback.
            val onCancelClick: () -> Unit =
                remember(viewModel, onCanceled) {
                    {
                        viewModel.logout()
                        LoginService.logout()
                        onCanceled?.let {
                            onCanceled()
                        }
                    }
                }
            // ROGButton puts the modifier on its inner column, where a row's weight has no effect
            Box(Modifier.weight(0.49f)) { ROGButton(
                modifier =
                    Modifier
                        .fillMaxWidth(),
                enabled = cancelEnabled,
                text = cancelStr,
                onClick = onCancelClick,
            ) }
            Spacer(modifier = Modifier.weight(0.02f))
            // The enabled state is worked out on each recomposition. Ticking both boxes while
            // isAgeValid is 0 still leaves Accept disabled.
            val enable = checkbox1Checked.value && checkbox2Checked.value && isAgeValid == 1
            val acceptStr = stringResource(id = R.string.accept)
            // registerAccount's result is not read here. It arrives later through uiState, and the
            // LaunchedEffect above turns it into navigation.
            val onAcceptClick =
                remember(viewModel) {
                    {
                        viewModel.registerAccount()
                    }
                }
            // ROGButton puts the modifier on its inner column, where a row's weight has no effect
            Box(Modifier.weight(0.49f)) { ROGButton(
                modifier =
                    Modifier
                        .fillMaxWidth(),
                enabled = enable,
                text = acceptStr,
                onClick = onAcceptClick,
            ) }
        }
        // The picker state is remembered outside the if, so the last highlighted day is still
        // there when the dialog is opened again.
        val datePickerState = rememberDatePickerState()
        // The dialog exists only while the flag is true. Confirm and Cancel both end in onDismiss,
        // which clears the flag and collapses the dropdowns.
        if (showDatePicker.value) {
            DatePickerModal(
                datePickerState = datePickerState,
                onDateSelected = {
                    viewModel.onDatePicked(it)
                },
                onDismiss = {
                    dropdownExpanded.value = false
                    showDatePicker.value = false
                },
            )
        }
    }
    // The loading view is emitted after the form while the state is Loading, and the form stays
    // composed during that time.
    if (uiState == GDPRState.Loading) {
        ROGLoadingView()
    }
}

/**
 * Wraps a Material 3 date picker in a dialog. Nothing is reported until the user confirms a
 * selected day, and the caller controls visibility through onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerModal(
    datePickerState: DatePickerState = rememberDatePickerState(),
    onDateSelected: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val onConfirm: () -> Unit =
                remember(datePickerState, onDateSelected, onDismiss) {
                    {
                        // selectedDateMillis is null until a day is picked. Confirming with no
                        // selection then does nothing, and the dialog stays open because onDismiss
                        // is not reached.
                        datePickerState.selectedDateMillis?.let {
                            val selectedDate = Date(it) // 根據選取的日期處理
                            // 可以在這裡進一步處理日期，例如格式化
                            val dateString =
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.getDefault(),
                                ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(selectedDate)
                            // The date is reported before the dialog is closed, so the view model
                            // receives the value before showDatePicker is cleared.
                            onDateSelected(dateString)
                            onDismiss()
                        }
                    }
                }
            TextButton(
                onClick = onConfirm,
            ) {
                Text(text = stringResource(id = R.string.ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(id = R.string.cancel))
            }
        },
    ) {
        // Starts from the default picker colors and overrides only the listed slots with theme
        // colors, so the remaining slots keep the Material defaults.
        val colors = DatePickerDefaults.colors()
        DatePicker(
            state = datePickerState,
            colors =
                colors.copy(
                    navigationContentColor = ROGColorScheme.controlPrimary,
                    selectedYearContentColor = ROGColorScheme.ROGPrimary30,
                    selectedDayContentColor = ROGColorScheme.ROGPrimary,
                    selectedYearContainerColor = ROGColorScheme.ROGPrimary30,
                    headlineContentColor = ROGColorScheme.controlPrimary,
                    titleContentColor = ROGColorScheme.textPrimary,
                    dayContentColor = ROGColorScheme.ROGPrimary,
                    todayContentColor = ROGColorScheme.ROGPrimary,
                    todayDateBorderColor = ROGColorScheme.ROGPrimary30,
                    subheadContentColor = ROGColorScheme.ROGPrimary,
                ),
        )
    }
}
