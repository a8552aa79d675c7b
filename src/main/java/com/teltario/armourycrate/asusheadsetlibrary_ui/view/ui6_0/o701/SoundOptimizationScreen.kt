/*
 * Builds the headset audio settings screen in Jetpack Compose from the state in
 * DashboardViewModel.currentDevice.settings: a header with the headset image and name, a section
 * title, and a scrolling column with an audio profile drop-down, an equalizer row and immersion
 * mode and phantom bass switches. PageSettings is the shared state between the pieces. Child
 * controls raise audioIsDropDownMenuClicked, audioIsAudioFinish or audioIsANCFinish, and
 * SoundOptimizationScreen acts on them at its next composition, then clears the finish flags. The
 * model is told when the screen appears, on its first composition, and when it disappears, through
 * the back icon or the equalizer row. Every settings read is null-safe, so a null model leaves out
 * the controls that depend on it.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToDp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToSp
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Segoe_UI
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconReset
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.ComponentWithDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenu
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.DropDownMenuDialog
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.HorizontalGradientSlider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithArrow
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.RowWithSwitchAndDivider
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel
import kotlin.collections.listOf
import kotlin.Pair

/**
 * Recomposes from the model's settings each time. It rebuilds the profile option list, consumes
 * any pending finish flags by sending the matching values to the device, then lays out the
 * Scaffold and, while the drop-down flag is set, the audio profile dialog on top.
 */
@Composable
fun SoundOptimizationScreen(
    context: Context,
    navHostController: NavHostController,
    model: DashboardViewModel?,
    pageSettings: PageSettings,
) {
    //read ANC mode state
    val ancMode = model?.currentDevice?.settings?.ancMode

    //pre process data for drop down
    val audioProfileOptions = ArrayList<Pair<Int, String>>()

    // The remember block is used as a one-time hook. Its body runs only on the first composition
    // of this call site, and the cached true stops onSoundOptimizationScreenAppeared from firing
    // again on recomposition. It runs again only after the screen leaves composition and comes
    // back.
    remember {
        model?.onSoundOptimizationScreenAppeared(context)
        true
    }

    // Each map entry adds one (spinnerID, display name) option, in the map's iteration order. The
    // list is rebuilt on every recomposition because audioProfileOptions starts empty each time. A
    // null or empty map yields an empty dialog list.
    val audioProfileList = model?.currentDevice?.settings?.audioProfileMap?.toList()
    audioProfileList?.forEach { pair ->
        audioProfileOptions.add(Pair(pair.first.spinnerID, Converter.getName(pair.first)))
    }

    //observe finish flag
    if (pageSettings.audioIsAudioFinish) {
        // Raised when the bass boost slider is released. The current profile's settings are looked
        // up in audioProfileMap and sent whole through setBassBoostInfo, and nothing is sent if
        // the profile or its map entry is missing.
        val audioProfile = model?.currentDevice?.settings?.audioProfile
        val audioProfileSettings = model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile?.value)
        if (audioProfileSettings != null) {
            model?.currentDevice?.setBassBoostInfo(audioProfileSettings)
        }
        // The flag is cleared in every case so the send happens once per release, not on every
        // later recomposition.
        pageSettings.audioIsAudioFinish = false
    }
    // Same one-shot pattern for the ANC level. The level is sent only when it is non-null, and the
    // flag is cleared either way.
    if (pageSettings.audioIsANCFinish) {
        val ancLevel = model?.currentDevice?.settings?.ancLevel
        if (ancLevel != null) {
            model?.currentDevice?.setANCLevel(context, ancLevel)
        }
        pageSettings.audioIsANCFinish = false
    }

    AcheadsetandroidTheme {
        // A surface container using the 'background' color from the theme
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // The Scaffold container is transparent so the Surface's theme background shows
            // through behind the bar and content.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = stringResource(R.string.audio),
                        navigationIcon = {
                            IconPop {
                                // The back stack is popped first and the model is then told the
                                // screen is gone. This is the same notification the equalizer row
                                // sends when it navigates away.
                                navHostController.popBackStack()
                                model?.onSoundOptimizationScreenDisappeared(context)
                            }
                        },
                        actions = {
                            IconReset {
                                // Sends the reset request to the model. Any refreshed values reach
                                // this screen only through the settings it reads on recomposition.
                                model?.resetAudio(context)
                            }
                        }
                    )
                },
                containerColor = Color.Transparent
            ) { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Only this Column scrolls. The status code Text below sits outside it in the
                    // Box, so it stays pinned while the content scrolls.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = pxToDp(16.0))
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        BuildHeadset(model)
                        BuildSoundOptimizationTitle()
                        BuildSoundOptimizationArea(
                            context,
                            navHostController,
                            model,
                            pageSettings
                        )
                    }
                    // The status badge shows only for a non-null, non-zero code. For example, code
                    // 5 renders "(5)" at the bottom-right at 30% alpha, while 0 or null renders
                    // nothing.
                    if (model?.currentDevice?.settings?.deviceStatusCode !=null && model.currentDevice?.settings?.deviceStatusCode != 0) {
                        Text(
                            text = "(${model.currentDevice?.settings?.deviceStatusCode})",
                            Modifier
                                .align(Alignment.BottomEnd)
                                .padding(end = pxToDp(2.0)),
                            color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f),
                            fontSize = pxToSp(12.0),
                            fontWeight = FontWeight.W500,
                            fontFamily = Roboto,
                        )
                    }
                }
            }
        }
        //observe drop down menu flag
        if(pageSettings.audioIsDropDownMenuClicked){
            // The dialog and its strings exist only while audioIsDropDownMenuClicked is true.
            // Clearing the flag removes the whole block from composition.
            val title = stringResource(R.string.gtb_audio_profile)
            val negative = stringResource(R.string.cancel)
            // Cancel does nothing itself, and the dialog's dismiss path clears the flag. remember
            // without keys keeps the same lambda instance across recompositions.
            val negativeFunction:(index:Int, context:Context) -> Unit = remember {
                { index:Int, context: Context -> }
            }
            val positive = stringResource(R.string.ok)
            // Keyed on model, so a different model instance gets a fresh lambda instead of a stale
            // capture. OK passes the index the dialog reports straight to setAudioProfile.
            val positiveFunction:(index:Int, context:Context) -> Unit = remember(model){
                {index:Int, context: Context ->
                    model?.setAudioProfile(context, index)
                }
            }
            // The buttons are passed in this order, cancel first and OK second, and the dialog
            // receives them in that order.
            val buttons:List<Pair<String, (index:Int, context:Context) -> Unit>> = listOf(
                Pair(negative, negativeFunction),
                Pair(positive, positiveFunction)
            )
            // Keyed on pageSettings so the dismiss callback always clears the flag on the
            // PageSettings instance currently passed in.
            val closeDropDownMenuDialogFunction:() -> Unit = remember(pageSettings) {
                {
                    pageSettings.audioIsDropDownMenuClicked = false
                }
            }
            // The preselected entry is the current profile's uniqueID, or null when no profile is
            // known.
            val selection = model?.currentDevice?.settings?.audioProfile?.value?.uniqueID
            // Sizes are plain integers handed to DropDownMenuDialog. buttonWidth 0x8a is 138 in
            // decimal.
            DropDownMenuDialog(
                title = title,
                items = audioProfileOptions,
                dialogWidth = 320,
                dialogHeight = 600,
                listWidth = 400,
                buttonList = buttons,
                buttonWidth = 0x8a,
                onDismiss = closeDropDownMenuDialogFunction,
                initialSelectedId = selection,
                context = context,
                rbColor = CustomTheme.colors.O701ControlRadioButtonRadioButtonPress
            )
        }
    }
}

/**
 * Shows a fixed 120 by 106 headset image above the device name, centered in a 300-wide Text. The
 * name falls back to a blank line when the model, device or name is null, so the header keeps its
 * height.
 */
@Composable
private fun BuildHeadset(
    model: DashboardViewModel?
){
    Column(
        modifier = Modifier.padding(bottom = pxToDp(27.0)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //headset image
        Box(
            modifier = Modifier
                .padding(top = pxToDp(20.0), bottom = pxToDp(10.0))
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = R.drawable.o701_dashboard_screen_headset),
                contentDescription = "",
                modifier = Modifier.size(pxToDp(120.0),pxToDp(106.0)),
            )
        }
        //product name
        val productName = model?.currentDevice?.name ?: ""
        Text(
            text = productName,
            Modifier.width(pxToDp(300.0)),
            color = CustomTheme.colors.statesSecondary,
            fontSize = pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center,
        )

    }
}

/**
 * Modifier order matters for the decoration: size sets a 32 by 12 box first, then the end padding
 * of 8 shrinks the drawn image to 24 by 12, leaving the gap before the title text.
 */
@Composable
private fun BuildSoundOptimizationTitle(

){
    Row(
        modifier = Modifier
            .padding(top = pxToDp(10.0), bottom = pxToDp(30.0))
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom,
    ){
        Image(
            painter = painterResource(id = R.drawable.sound_optimization_screen_title_deco),
            contentDescription = "",
            modifier = Modifier
                .size(
                    width = pxToDp(32.0),
                    height = pxToDp(12.0)
                )
                .padding(end = pxToDp(8.0))
                .align(Alignment.CenterVertically),
        )
        Text(
            text = stringResource(R.string.sound_optimization),
            color = CustomTheme.colors.statesPrimary,
            modifier = Modifier.align(Alignment.CenterVertically),
            fontSize = pxToSp(12.0),
            fontWeight = FontWeight.W600,
            fontFamily = SF_Pro,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Draws a two-tab header whose selection is settings.audioIsSoundOptimization, true for the left
 * tab and false for the ANC tab. The selected tab gets a gradient underline and an overlay image,
 * and the whole row gets a thin divider along its bottom. Bottom padding is 20 when the left tab
 * is selected and 32 otherwise.
 */
@Composable
private fun BuildSoundOptimizationAndANC(
    settings: PageSettings,
){
    val titleWidth = pxToDp(164.0)
    val titleHeight = pxToDp(50.0)
    val strokeWidth = pxToDp(2.0)
    val gradient = CustomTheme.colors.optimizationLinearGradient
    val controlDivider = CustomTheme.colors.controlTabTabLine

    Row(
        modifier = Modifier
            .padding(bottom = pxToDp(
                if(settings.audioIsSoundOptimization) 20.0
                else 32.0
            ))
            .fillMaxWidth()
            .drawBehind {
                // The bottom padding comes before drawBehind in the chain, so this draw area
                // excludes it and the divider sits at the bottom of the tabs. It is half a stroke
                // tall and flush with that edge; for example, with a 4 px stroke and a 100 px tall
                // row it spans y 98 to 100.
                drawRect(
                    color = controlDivider,
                    topLeft = Offset(
                        x = 0f,
                        y = size.height - strokeWidth.toPx()/2
                    ),
                    size = Size(width = size.width, height = strokeWidth.toPx()/2),
                )
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(
                    width = titleWidth,
                    height = titleHeight
                )
                .drawBehind {
                    // The underline is drawn only for the selected tab. It is a full stroke tall
                    // with its top at height minus one stroke, for example y 96 to 100 for a 4 px
                    // stroke in a 100 px box, so it covers the thinner row divider beneath it.
                    if(!settings.audioIsSoundOptimization) return@drawBehind
                    drawRect(
                        brush = gradient,
                        topLeft = Offset(
                            x = 0f,
                            y = size.height - strokeWidth.toPx()/2 - strokeWidth.toPx()/2
                        ),
                        size = Size(width = size.width, height = strokeWidth.toPx()),
                    )
                }
                .clickable {
                    // Clicking selects the left tab. Both Box draw blocks and overlays read this
                    // same flag, so exactly one tab shows as selected.
                    settings.audioIsSoundOptimization = true
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.sound_optimization),
                color = CustomTheme.colors.statesPrimary,
                modifier = Modifier.padding(top = pxToDp(10.0)),
                fontSize = pxToSp(12.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto
            )
            // Declared after the Text, the overlay is drawn on top of the label. FillBounds
            // stretches it to the full tab size whatever the drawable's proportions.
            if(settings.audioIsSoundOptimization)
                Image(
                    painter = painterResource(id = R.drawable.o701_title_gradient_down_top),
                    contentDescription = "",
                    modifier = Modifier.size(titleWidth, titleHeight),
                    contentScale = ContentScale.FillBounds
                )
        }
        // Mirror of the first tab with the condition inverted: ANC shows as selected when
        // audioIsSoundOptimization is false.
        Box(
            modifier = Modifier
                .size(
                    width = titleWidth,
                    height = titleHeight
                )
                .drawBehind {
                    if(settings.audioIsSoundOptimization) return@drawBehind
                    drawRect(
                        brush = gradient,
                        topLeft = Offset(
                            x = 0f,
                            y = size.height - strokeWidth.toPx()/2 - strokeWidth.toPx()/2
                        ),
                        size = Size(width = size.width, height = strokeWidth.toPx()),
                    )
                }
                .clickable {
                    // Clicking selects the ANC tab by clearing the shared flag that the first
                    // tab's draw code also reads.
                    settings.audioIsSoundOptimization = false
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.o701_anc),
                color = CustomTheme.colors.statesPrimary,
                modifier = Modifier.padding(top = pxToDp(10.0)),
                fontSize = pxToSp(12.0),
                fontWeight = FontWeight.W600,
                fontFamily = Roboto
            )
            if(!settings.audioIsSoundOptimization)
                Image(
                    painter = painterResource(id = R.drawable.o701_title_gradient_down_top),
                    contentDescription = "",
                    modifier = Modifier.size(titleWidth, titleHeight),
                    contentScale = ContentScale.FillBounds
                )
        }
    }
}

/**
 * Stacks the audio controls top to bottom in a fixed order. Each child decides on its own whether
 * to render, based on which settings are non-null.
 */
@Composable
private fun BuildSoundOptimizationArea(
    context: Context,
    controller: NavHostController,
    model: DashboardViewModel?,
    settings: PageSettings
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        BuildDropDownMenu(model, settings)
        BuildEqualizerButton(context, controller, model)
        BuildImmersionMode(model)
        BuildPhantomBass(model)
    }
}


/**
 * Rendered only when a current audio profile exists. The title is that profile's display name, and
 * a click only raises audioIsDropDownMenuClicked. SoundOptimizationScreen then shows the selection
 * dialog on its next composition.
 */
@Composable
private fun BuildDropDownMenu(
    model: DashboardViewModel?,
    settings: PageSettings
){
    val audioProfile = model?.currentDevice?.settings?.audioProfile
    if (audioProfile != null) {
        DropDownMenu(
            modifier = Modifier.padding(bottom = pxToDp(12.0)),
            title = Converter.getName(audioProfile.value),
            width = 327,
            fontSize = 16,
            fontWeight = FontWeight.W400,
            fontFamily = Segoe_UI,
            fontColor = CustomTheme.colors.statesPrimary,
            onDropDownMenuClicked = {
                settings.audioIsDropDownMenuClicked = true
            }
        )
    }
}

/**
 * Clicking navigates to the "EqualizerScreen" route and then reports this screen as disappeared.
 * The trailing value is the equalizer name for the current profile. It shows off when isEqualizer
 * is explicitly false or when no eqProfile is known, so an isEqualizer of null with an eqProfile
 * set still shows the profile name.
 */
@Composable
private fun BuildEqualizerButton(
    context : Context,
    controller : NavHostController,
    model: DashboardViewModel?
){
    ComponentWithDivider(
        modifier = Modifier.padding(top = pxToDp(16.0)),
        dividerWidth = 0.5,
        padding = 16.0,
        content = {
            val title = stringResource(R.string.audio_effect_equalizer)
            RowWithArrow(
                title = title,
                modifier = Modifier
                    .clickable {
                        controller.navigate("EqualizerScreen")
                        model?.onSoundOptimizationScreenDisappeared(context)
                    },
                fontSize = 14,
                weight = FontWeight.W400,
                family = SF_Pro,
                color = CustomTheme.colors.statesPrimary,
                content = {
                    val audioProfileSettings = model?.currentDevice?.settings?.audioProfileMap?.get(model?.currentDevice?.settings?.audioProfile?.value)
                    val text =
                        if(audioProfileSettings?.isEqualizer?.value == false)
                            stringResource(R.string.hotkey_off)
                        else
                            audioProfileSettings?.eqProfile?.value?.let { eqProfile ->
                                Converter.getName(eqProfile)
                            } ?: stringResource(R.string.hotkey_off)
                    Text(
                        text = text,
                        Modifier
                            .width(pxToDp(150.0))
                            .padding(horizontal = pxToDp(8.0)),
                        color = CustomTheme.colors.statesPrimary,
                        fontSize = pxToSp(14.0),
                        fontWeight = FontWeight.W400,
                        fontFamily = Roboto,
                        textAlign = TextAlign.End
                    )
                }
            )
        }
    )
}

/**
 * Shows the bass boost switch and slider for the current profile's settings. Dragging sends each
 * value at once through setBassBoostValue. Releasing raises audioIsAudioFinish, which makes
 * SoundOptimizationScreen push the whole profile with setBassBoostInfo. The slider is enabled only
 * when isBassBoost is true, and its value is null when there are no profile settings.
 */
@Composable
fun BuildBassBoot(
    model: DashboardViewModel?,
    pageSettings: PageSettings
){
    // bass boost switch status
    val audioProfileSettings = model?.currentDevice?.settings?.audioProfileMap?.get(model?.currentDevice?.settings?.audioProfile?.value)
    // bass boost slider status
    val sliderValue = remember { mutableStateOf<Float?>(0f) }
    // Overwritten from the model on every recomposition, so a dragged value holds only until the
    // next recomposition reads bassBoostDbRatio again.
    sliderValue.value = audioProfileSettings?.bassBoostDbRatio?.value
    RowWithSwitchAndDivider(
        modifier = Modifier.padding(top = pxToDp(16.0)),
        title = stringResource(R.string.audio_effect_bass_boost),
        checked = (audioProfileSettings?.isBassBoost?.value) ?: false,
        onCheckedChange = remember(model) {
            { context:Context, newCheckedState:Boolean ->
                model?.setBassBoost(context, newCheckedState)
            }
        },
        content = {
            HorizontalGradientSlider(
                value = sliderValue.value,
                isEnabled = audioProfileSettings?.isBassBoost?.value,
                onValueChange = remember(model) {
                    { it:Float ->
                        sliderValue.value = it
                        // Sent on every drag step, before the finish flag triggers the full
                        // profile send.
                        model?.setBassBoostValue(sliderValue.value)
                    }
                },
                onValueChangeFinished = remember(pageSettings){
                    {
                        // This one-shot flag is consumed and cleared by SoundOptimizationScreen.
                        pageSettings.audioIsAudioFinish = true
                    }
                }
            )
        }
    )

}

/**
 * Shows a switch only when immersionModeStatus is non-null, with the checked state taken straight
 * from it. Toggling calls setImmersionMode, and the switch reflects the change once the model's
 * status updates. remember(model) keeps the callback stable across recompositions.
 */
@Composable
fun BuildImmersionMode(
    model: DashboardViewModel?
){
    val immersionMode = model?.currentDevice?.settings?.immersionModeStatus
    immersionMode?.let {
        RowWithSwitchAndDivider(
            modifier = Modifier.padding(top = pxToDp(18.0)),
            title = stringResource(R.string.o701_soundoptimization_immersion_mode),
            checked = it,
            onCheckedChange = remember(model){
                {context:Context, isChecked: Boolean ->
                    model?.setImmersionMode(context, isChecked)
                }
            },
            weight = FontWeight.W500,
            dividerWidth = 0.5,
            dividerHeight = 18.0,
            content = {}
        )
    }
}

/**
 * Same pattern as immersion mode, for phantomBassStatus and setPhantomBass. The row is hidden when
 * the status is null, and the callback is rebuilt only when the model instance changes.
 */
@Composable
fun BuildPhantomBass(
    model: DashboardViewModel?
){
    val phantomBass = model?.currentDevice?.settings?.phantomBassStatus
    phantomBass?.let {
        RowWithSwitchAndDivider(
            modifier = Modifier.padding(top = pxToDp(18.0)),
            title = stringResource(R.string.o701_soundoptimization_phantom_bass),
            checked = it,
            onCheckedChange = remember(model){
                {context:Context, isChecked: Boolean ->
                    model?.setPhantomBass(context, isChecked)
                }
            },
            weight = FontWeight.W500,
            dividerWidth = 0.5,
            dividerHeight = 18.0,
            content = {}
        )
    }
}
