/*
 * Shows a radio list for choosing which function a headset gesture triggers, and reports the
 * choice to a caller-supplied callback. HotkeySettingScreen builds the themed page: a top bar
 * titled after the current gesture, with a back icon that pops the navigation stack, a scrollable
 * body and an optional status-code footer. BuildGestureFunctionSetting draws one row per function.
 * The two share pageSettings.hotkeySettingCurrentSelectID: the screen seeds it from the view
 * model, rows read it to mark the selection, and a tap overwrites it before the callback runs.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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
 * The callback defaults to a no-op, so taps without a supplied function only update pageSettings.
 * model may be null, in which case the title is empty, no footer is drawn and names are resolved
 * without a device model.
 */
@Composable
fun HotkeySettingScreen(
    context: Context,
    navHostController: NavHostController,
    model: DashboardViewModel?,
    pageSettings: PageSettings,
    function: (
        context: Context,
        currentGestureStates: GestureStatus?,
        selectNewFunctionStatus: GestureFunctionStatus?
    ) -> Unit = { _, _, _ -> }
) {
    // Runs on every composition of this function, so the view model's current function replaces
    // any selection stored earlier in pageSettings. It becomes null when model or its current
    // function value is null.
    pageSettings.hotkeySettingCurrentSelectID = model?.currentGestureFunctionStatus?.value
    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // region content
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = model?.currentGestureStates?.let { Converter.getName(it) } ?: "",
                        navigationIcon = { IconPop { navHostController.popBackStack() } }
                    )
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                // root
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(innerPadding), contentAlignment = Alignment.TopStart
                ) {
                    // content
                    val contentScrollState = rememberScrollState()
                    // Padding comes before verticalScroll, so the 16-unit side margins stay fixed
                    // while the content scrolls inside them.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .padding(horizontal = Converter.pxToDp(16.0))
                            .verticalScroll(contentScrollState),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The callback is passed through unchanged; this screen never calls it
                        // directly.
                        BuildGestureFunctionSetting(context, model, pageSettings, function)
                    }

                    // footer
                    if (model?.currentDevice?.settings?.deviceStatusCode != null &&
                        model.currentDevice?.settings?.deviceStatusCode != 0
                    ) {
                        // Drawn after the Column in the same Box, so it overlays the bottom-end
                        // corner rather than taking layout space. Both a null and a zero status
                        // code hide it; for example, a code of 5 is shown as "(5)" at 30% alpha.
                        Text(
                            text = "(${model.currentDevice?.settings?.deviceStatusCode})",
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = Converter.pxToDp(2.0)),
                            color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f),
                            fontSize = Converter.pxToSp(12.0),
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto
                        )
                    }
                }
            }
            // endregion
        }
    }
}

/**
 * Draws the function choices as rows in a Column, so it must be called from a column-like parent
 * that provides scrolling, as HotkeySettingScreen does. settingCB receives the context, the view
 * model's current gesture and the chosen function.
 */
@Composable
fun BuildGestureFunctionSetting(
    context: Context,
    model: DashboardViewModel?,
    pageSettings: PageSettings,
    settingCB: (
        context: Context,
        currentGestureStates: GestureStatus?,
        selectNewFunctionStatus: GestureFunctionStatus?
    ) -> Unit
) {
    // Each pair holds the function's value, used as the row id and compared with the stored
    // selection, and its label. Labels are resolved with the current device model, so one function
    // may read differently on different models. List order is row order, with NONE last.
    val allStatus = listOf(
        GestureFunctionStatus.PLAY_PAUSE_MUSIC.value to Converter.getName(
            GestureFunctionStatus.PLAY_PAUSE_MUSIC,
            model?.currentDevice?.deviceModel
        ),
        GestureFunctionStatus.NEXT.value to Converter.getName(
            GestureFunctionStatus.NEXT,
            model?.currentDevice?.deviceModel
        ),
        GestureFunctionStatus.PREVIOUS.value to Converter.getName(
            GestureFunctionStatus.PREVIOUS,
            model?.currentDevice?.deviceModel
        ),
        GestureFunctionStatus.VOLUME_UP.value to Converter.getName(
            GestureFunctionStatus.VOLUME_UP,
            model?.currentDevice?.deviceModel
        ),
        GestureFunctionStatus.VOLUME_DOWN.value to Converter.getName(
            GestureFunctionStatus.VOLUME_DOWN,
            model?.currentDevice?.deviceModel
        ),
        GestureFunctionStatus.VOICE_ASSISTANT.value to Converter.getName(
            GestureFunctionStatus.VOICE_ASSISTANT,
            model?.currentDevice?.deviceModel
        ),
        GestureFunctionStatus.NONE.value to Converter.getName(
            GestureFunctionStatus.NONE,
            model?.currentDevice?.deviceModel
        ),
    )
    Column(
        modifier = Modifier.padding(top = Converter.pxToDp(24.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Destructures each pair into its id and label; one divider-wrapped row is emitted per
        // pair.
        allStatus.forEach { (id, name) ->
            ComponentWithDivider(padding = 12.0) {
                // Worked out once per composition from pageSettings. A row shows as selected only
                // when the stored id equals its own id exactly.
                val selected = (pageSettings.hotkeySettingCurrentSelectID == id)
                // A single lambda serves both the row and the radio button, so either tap has the
                // same effect. The id is stored first, so pageSettings already holds the new
                // choice when the callback runs. GestureFunctionStatus.valueOf turns the id back
                // into the status that is passed on, along with the view model's current gesture,
                // which may be null.
                val onClick = {
                    pageSettings.hotkeySettingCurrentSelectID = id
                    settingCB(
                        context,
                        model?.currentGestureStates,
                        GestureFunctionStatus.valueOf(id)
                    )
                }
                // Making the whole row clickable lets a tap on the label select the function as
                // well as a tap on the button. The top padding is applied after clickable, so it
                // lies inside the tap area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClick)
                        .padding(top = Converter.pxToDp(12.0)),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {

                    // region RadioButton
                    RadioButton(
                        selected = selected,
                        onClick = onClick,
                        colors = RadioButtonDefaults.colors(
                            selectedColor = CustomTheme.colors.O701ControlRadioButtonRadioButtonPress,
                            unselectedColor = CustomTheme.colors.controlRadioButtonRadioButtonNormal
                        ),
                        interactionSource = MutableInteractionSource()
                    )
                    // endregion

                    // region Text
                    Text(
                        text = name,
                        color = CustomTheme.colors.statesPrimary,
                        fontSize = Converter.pxToSp(16.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        textAlign = TextAlign.Start
                    )
                    // endregion
                }
            }
        }
    }
}
