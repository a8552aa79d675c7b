/*
 * Lists the functions one hotkey gesture can take as radio rows and applies a choice through a
 * caller-supplied callback. HotkeyScreen must set currentGestureStates and
 * currentGestureFunctionStatus on the model first, because both are read from there. The gesture
 * name forms the title, and the current function seeds the local selection. A tap on a row or on
 * its radio button runs the same handler. That handler updates the local selection and the model,
 * then calls function with the context, the gesture and the new function.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureFunctionStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureStatus

/**
 * The functions a B301 gesture can take, in the order they are listed.
 */
private val b301GestureFunctions = listOf(
    GestureFunctionStatus.PLAY_PAUSE_MUSIC,
    GestureFunctionStatus.NEXT,
    GestureFunctionStatus.PREVIOUS,
    GestureFunctionStatus.GAMING_MODE_ON_OFF,
    GestureFunctionStatus.VOICE_ASSISTANT,
    GestureFunctionStatus.NONE
)

/**
 * The hotkey page of one gesture: HotkeyScreen stores the gesture and its function on the view
 * model before it navigates here. Choosing a function marks it and hands the gesture and the new
 * function to [function].
 */
@Composable
fun HotkeySettingScreen(
    navHostController: NavHostController,
    model: DashboardViewModel?,
    function: (
        context: Context,
        currentGestureStates: GestureStatus?,
        selectNewFunctionStatus: GestureFunctionStatus?
    ) -> Unit
) {
    // Captured once so the click handlers can pass it to function.
    val context = LocalContext.current
    // The selection is seeded from the model only once, when the page enters composition. A null
    // value or a function missing from b301GestureFunctions leaves every radio unselected.
    var currentFunction by remember { mutableStateOf(model?.currentGestureFunctionStatus) }
    // The theme wraps the whole page so the CustomTheme colours below resolve to its palette.
    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // A null gesture gives an empty title. The back icon only pops the page and does not
            // call function.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = model?.currentGestureStates?.let { Converter.getName(it) } ?: "",
                        navigationIcon = { IconPop { navHostController.popBackStack() } }
                    )
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .padding(horizontal = Converter.pxToDp(16.0))
                        .padding(top = Converter.pxToDp(24.0))
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // One handler is built per function and shared by the row and its RadioButton.
                    // The local state is set first so the mark moves at once. Then the model and
                    // the callback are updated. Tapping the function that is already selected
                    // still calls function again with the same value.
                    b301GestureFunctions.forEach { status ->
                        val onClick = {
                            currentFunction = status
                            model?.currentGestureFunctionStatus = status
                            function(context, model?.currentGestureStates, status)
                        }
                        // With padding 12, dividerHeight defaults to the same value, so each row
                        // ends with a 12 px gap before its divider.
                        ComponentWithDivider(padding = 12.0) {
                            // clickable comes before the padding, so the 12 px top padding is part
                            // of the touch area.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = onClick)
                                    .padding(top = Converter.pxToDp(12.0)),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RadioButton(
                                    selected = currentFunction == status,
                                    onClick = onClick,
                                    colors = RadioButtonDefaults.colors(
                                        selectedColor = CustomTheme.colors.controlRadioButtonRadioButtonPress,
                                        unselectedColor = CustomTheme.colors.controlRadioButtonRadioButtonNormal
                                    )
                                )
                                // The label depends on the device model as well as the function,
                                // so Converter.getName can name the same function differently per
                                // device.
                                Text(
                                    text = Converter.getName(status, model?.currentDevice?.deviceModel),
                                    color = CustomTheme.colors.statesPrimary,
                                    fontSize = Converter.pxToSp(16.0),
                                    fontWeight = FontWeight.W400,
                                    fontFamily = Roboto
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
