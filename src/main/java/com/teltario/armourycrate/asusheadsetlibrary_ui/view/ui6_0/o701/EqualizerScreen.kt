/*
 * Builds a Compose equalizer screen for the current headset audio profile: a top-bar on/off
 * switch, a low/mid/high legend, ten vertical gain sliders and a wrap-around profile picker.
 * EqualizerScreen reads the profile's settings from DashboardViewModel and passes them down to the
 * child composables. Sliders push live gains through setEqualizerValue. On release, a slider
 * stores its band index in PageSettings and sets eqIsFinish, and the next time EqualizerScreen
 * composes it sends that band's stored gain to the device with setEQGain. The picker reports a
 * settled selection through a callback that calls setEqualizerProfile; when the equalizer is off,
 * sliders are disabled, the content is dimmed and the picker ignores touches.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.o701

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastForEach
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToDp
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter.pxToSp
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Switch
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

/**
 * Resolves the active audio profile and its settings once per composition and hands them to the
 * children. Every lookup is null-tolerant, so a null vm or device still renders the layout with
 * the equalizer treated as off.
 */
@Composable
fun EqualizerScreen(context: Context, navHostController: NavHostController,vm: DashboardViewModel?,pageSettings: PageSettings){
    val profile = vm?.currentDevice?.settings?.audioProfile?.value
    val audioProfileSettings = vm?.currentDevice?.settings?.audioProfileMap?.get(profile)
    // Rebuilt on every composition from all EqualizerProfile entries, pairing each spinnerID with
    // its display name; the picker matches entries by that name.
    val spinner = mutableListOf<Pair<Int, String>>()
    // The size of this list sets how many sliders are drawn, and each position is the index used
    // into currentEqGains and the device gain calls.
    val gainText = listOf("32", "64", "125", "250", "500" , "1K", "2K", "4K", "8K", "16K")
    // Both flags are true only when isEqualizer holds true; a missing profile, settings or value
    // yields false.
    val isEQOn = audioProfileSettings?.isEqualizer?.value == true
    val isEnable = audioProfileSettings?.isEqualizer?.value?: false
    // The remember block runs onEqualizerScreenAppeared only when this composable enters
    // composition, not on recomposition; the stored true is never read. The matching disappear
    // call is made only from the back icon.
    val isInited = remember {
        vm?.onEqualizerScreenAppeared(context)
        true
    }
    for (eq in EqualizerProfile.entries) {
        spinner.add(Pair(eq.spinnerID, Converter.getName(eq)))
    }
    // Consumes the flag set when a slider drag ends. It reads the gain for eqCurrentIndex from the
    // current EQ profile's gain list and sends it to the device, or 0f if any lookup is null. It
    // then clears the flag so each release is sent once.
    if(pageSettings.eqIsFinish){
        val eqProfile = audioProfileSettings?.eqProfile?.value
        val gainList = audioProfileSettings?.eqProfileMap?.get(eqProfile)
        val value = gainList?.get(pageSettings.eqCurrentIndex)
        vm?.currentDevice?.setEQGain(context,pageSettings.eqCurrentIndex,value?:0f)
        pageSettings.eqIsFinish = false
    }
    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            // The back icon pops the navigation stack and then notifies the view model; the switch
            // forwards its checked state for the same profile key used to read the settings.
            Scaffold(
                topBar = { TopAppBar(stringResource(R.string.audio_effect_equalizer), navigationIcon = { IconPop{ navHostController.popBackStack()
                    vm?.onEqualizerScreenDisappeared(context)  } }, actions = { Switch(isEnable, switchCB = { context , isChecked -> vm?.setEqualizer(context,profile,isChecked)  } ) } ) },
                containerColor = Color.Transparent, content = {
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .padding(it), contentAlignment = Alignment.TopStart) {
                        Column(modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = pxToDp(16.0), vertical = 0.dp)
                            .verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Drawn top to bottom inside one vertically scrollable column: legend,
                            // sliders with divider, then the profile picker.
                            BuildLevel(isEQOn)
                            EqualizerSliders(Modifier,gainText,vm,isEQOn,pageSettings)
                            // Shows five rows of 56 (through pxToDp) in a 328-wide list. It starts
                            // on the name of the profile's current EQ preset, or the DEFAULT name
                            // when none is set. The callback receives the logical index of the
                            // centred name.
                            InfiniteCircularList(pxToDp(328.0),pxToDp(56.0),5,spinner,
                                audioProfileSettings?.eqProfile?.value?.let { Converter.getName(it) }
                                    ?: Converter.getName(EqualizerProfile.DEFAULT), isEQOn){ newIndex,context ->
                                vm?.setEqualizerProfile(context,profile,newIndex)
                            }
                        }
                        //螢幕鎖定
                        if (!isEQOn) {
                            // Declared after the column in the same Box, so it paints a 40% alpha
                            // copy of the background colour on top of the controls.
                            Box(modifier = Modifier
                                .fillMaxSize()
                                .background(CustomTheme.colors.controlBackgroundBackground.copy(alpha = 0.4f)))
                        }
                        // A status code is shown only when it is non-null and non-zero, as
                        // "(code)" in the bottom-right corner at 30% opacity.
                        if (vm?.currentDevice?.settings?.deviceStatusCode != null){
                            if (vm.currentDevice?.settings?.deviceStatusCode != 0){
                                Text(modifier = Modifier.align(Alignment.BottomEnd).padding(start = 0.dp, top = 0.dp, end = pxToDp(2.0), bottom = 0.dp), text = "(" + vm.currentDevice?.settings?.deviceStatusCode + ")", fontFamily = Roboto, fontWeight = FontWeight.W500, fontSize = pxToSp(12.0), color = CustomTheme.colors.colorControlControlPrimary.copy(alpha = 0.3f))
                            }
                        }
                    }
                })
        }
    }
}

/**
 * Lays out the low, mid and high captions across the full width, using the tertiary colour when
 * the equalizer is on and the disabled colour otherwise.
 */
@Composable
fun BuildLevel(isEqOn: Boolean){
    val tertiaryColor = if(isEqOn) CustomTheme.colors.textIconTertiary else CustomTheme.colors.textIconDisable1
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(top = pxToDp(52.0), bottom = pxToDp(18.0)), horizontalArrangement = Arrangement.SpaceAround,verticalAlignment = Alignment.Top){
        // The outer boxes weigh 1 and the middle one 0.95, so the mid caption's box is slightly
        // narrower than the other two.
        Box(modifier = Modifier.weight(1f)){
            Text(modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = pxToDp(4.0), vertical = 0.dp), text = stringResource(R.string.gtb_eq_low), color = tertiaryColor, fontSize = pxToSp(12.0), fontWeight = FontWeight.W400, fontFamily = SF_Pro, overflow = TextOverflow.Ellipsis, maxLines = 2)
        }
        // The middle box carries two 1×16 divider images tinted like the text, one at its
        // centre-right edge and one at its top-left corner.
        Box(modifier = Modifier.weight(0.95f)){
            Image(painterResource(R.drawable.equalizer_screen_divider), contentDescription = "", modifier = Modifier
                .size(pxToDp(1.0), pxToDp(16.0))
                .align(Alignment.CenterEnd), contentScale = ContentScale.FillBounds , colorFilter = ColorFilter.tint(tertiaryColor))
            Text(modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = pxToDp(4.0), vertical = 0.dp), text = stringResource(R.string.gtb_eq_mid), color = tertiaryColor, fontSize = pxToSp(12.0), fontWeight = FontWeight.W400, fontFamily = SF_Pro, overflow = TextOverflow.Ellipsis, maxLines = 2)
            Image(painterResource(R.drawable.equalizer_screen_divider), contentDescription = "", modifier = Modifier
                .size(pxToDp(1.0), pxToDp(16.0))
                .align(Alignment.TopStart), contentScale = ContentScale.FillBounds , colorFilter = ColorFilter.tint(tertiaryColor))
        }
        Box(modifier = Modifier.weight(1f)){
            Text(modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = pxToDp(4.0), vertical = 0.dp), text = stringResource(R.string.gtb_eq_high), color = tertiaryColor, fontSize = pxToSp(12.0), fontWeight = FontWeight.W400, fontFamily = SF_Pro, overflow = TextOverflow.Ellipsis, maxLines = 2)
        }
    }
}

/**
 * Draws one VerticalSlider per label, all stacked at the Box's top-left and separated only by
 * their x offsets, followed by a divider.
 */
@Composable
fun EqualizerSliders(modifier: Modifier = Modifier, list: List<String> = listOf(), vm: DashboardViewModel?, status: Boolean, pageSettings: PageSettings) {
    val spacing = pxToDp(15.0)
    val spacingBetweenGain = pxToDp(20.0)
    // These repeat EqualizerScreen's lookups so that setEqualizerValue gets the same profile and
    // EQ-preset keys.
    val profile = vm?.currentDevice?.settings?.audioProfile?.value
    val audioProfileSettings = vm?.currentDevice?.settings?.audioProfileMap?.get(profile)
    val eqProfile = audioProfileSettings?.eqProfile?.value
    Column(horizontalAlignment = Alignment.Start){
        Box(modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = spacing, vertical = 0.dp), contentAlignment = Alignment.TopStart) {
            // Slot state here is keyed by each slider's position in the loop, so the same index
            // keeps its state across recompositions.
            list.forEachIndexed { index, s ->
                val sliderValue = remember { mutableStateOf<Float?>(0f) }
                // Overwritten from the device's currentEqGains on every composition, so the local
                // value only holds a dragged value until the next recomposition. A missing gain
                // becomes null and is drawn as 0f.
                sliderValue.value = vm?.currentDevice?.settings?.currentEqGains?.get(index)?.value
                VerticalSlider(
                    value = sliderValue.value?:0f,
                    label = s,
                    onValueChange = { newValue ->
                        sliderValue.value = newValue
                        vm?.setEqualizerValue(profile,eqProfile, index, newValue)
                    },
                    { pageSettings.eqCurrentIndex = index
                      // Only records which band finished. The device write happens in
                      // EqualizerScreen, which reads this index and flag on its next composition.
                      pageSettings.eqIsFinish = true },
                    modifier = Modifier
                        .offset(
                            x = spacing * index + spacingBetweenGain * index - pxToDp(117.0),
                            y = 0.dp
                        ),
                    vm = vm,
                    status= status,
                    listOf(
                        CustomTheme.colors.O701bassBoostLinearGradientColor1,
                        CustomTheme.colors.O701bassBoostLinearGradientColor2,
                        CustomTheme.colors.O701bassBoostLinearGradientColor3)
                )
            }
        }
        // Separates the slider block from the profile picker below it.
        HorizontalDivider(modifier = Modifier.padding(horizontal = 0.dp, vertical = pxToDp(42.0)),thickness = pxToDp(1.0), color = CustomTheme.colors.controlItemListListBoxLine)

    }
}

/**
 * Wraps a Material3 Slider rotated by 270 degrees so it reads vertically, replacing its thumb and
 * track with custom drawings and putting the band label underneath.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun VerticalSlider(value: Float, label: String,onValueChange: (Float) -> Unit, onValueChangeFinished: () -> Unit, modifier: Modifier = Modifier, vm : DashboardViewModel?, status: Boolean ,list: List<Color>  = listOf(
    CustomTheme.colors.bassBoostLinearGradientColor1,
    CustomTheme.colors.bassBoostLinearGradientColor2,
    CustomTheme.colors.bassBoostLinearGradientColor3)) {
    val disabledColor = CustomTheme.colors.controlSliderSliderBarDisable
    // Read again from vm for the label colour only. Whether the slider is enabled and how its
    // thumb and track are drawn follow the status parameter instead.
    val isEQOn = vm?.currentDevice?.settings?.audioProfileMap?.get(vm.currentDevice?.settings?.audioProfile?.value)?.isEqualizer?.value== true
    val textColor = if (isEQOn){
        CustomTheme.colors.textIconPrimary
    } else {
        CustomTheme.colors.textIconDisable1
    }
    // The track gradient indexes three colours, so with fewer than three nothing is drawn for this
    // band.
    if(list.size < 3) return
    Column(modifier = modifier.width(IntrinsicSize.Min), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier
            .height(pxToDp(190.0))
            .padding(horizontal = 8.dp), contentAlignment = Alignment.TopStart) {
            // rotate only turns the drawing, not the measured layout; the box and slider are both
            // 190 (through pxToDp) high.
            Slider(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .height(pxToDp(190.0))
                    .rotate(270f)
                ,
                enabled = status,
                onValueChangeFinished = onValueChangeFinished,
                colors = SliderDefaults.colors(
                    thumbColor = Color.Unspecified, activeTrackColor = Color.Transparent,
                    inactiveTrackColor = Color.Transparent
                ),
                thumb = {
                        val customThumb = if(status){
                            painterResource(R.drawable.sound_optimization_screen_slider_thumb)
                        }else{
                            painterResource(R.drawable.sound_optimization_screen_slider_disable_thumb)
                        }
                        Image(
                            customThumb,
                            contentDescription = "",
                            modifier = Modifier.size(pxToDp(13.0), pxToDp(20.0))
                        )
                    },
                track = { // 自定義 Track
                    Canvas(modifier = Modifier.size(pxToDp(190.0), pxToDp(4.0))) {
                        // The filled length is the track width times the value. Because the range
                        // ends at 0.99, a full drag fills 99%; for example, a width of 190 and a
                        // value of 0.5 fill to 95.
                        val customHeight = size.height
                        val customWidth = size.width
                        val currentWidth = customWidth * value
                        val centerY = customHeight / 2
                        // The gradient runs from 0 to the filled length, so all three colours are
                        // packed into the filled part and shift as the value changes.
                        val gradient = Brush.linearGradient(
                            colors = listOf(list[0], list[1], list[2]),
                            start = Offset(0f, centerY),
                            end = Offset(currentWidth, centerY)
                        )
                        // The full-width grey line is drawn first, and the filled part is drawn
                        // over it: with the gradient when enabled, or again in grey when disabled.
                        drawLine(disabledColor, start = Offset(0f, centerY), end = Offset(customWidth, centerY), strokeWidth = customHeight)
                        if(status) {
                            drawLine(gradient, start = Offset(0f, centerY), end = Offset(currentWidth, centerY), strokeWidth = customHeight)
                        } else {
                            drawLine(disabledColor, start = Offset(0f, centerY), end = Offset(currentWidth, centerY), strokeWidth = customHeight)
                        }
                    }
                },
                valueRange = 0f..0.99f,
            )
        }
        Text(text = label, modifier = Modifier.padding(top = pxToDp(16.0)), color = textColor, fontSize = pxToSp(12.0), fontWeight = FontWeight.W400, fontFamily = Roboto, textAlign = TextAlign.Center)
    }

}

/**
 * Presents items as an endless wheel. A LazyColumn with Int.MAX_VALUE rows maps each row to items
 * by modulo. The list starts scrolled near the middle, tracks which row sits in the centre band,
 * and calls itemSelectCB when scrolling stops.
 */
@Composable
fun InfiniteCircularList(
    width: Dp,
    height: Dp,
    numberOfDisplayedItems: Int = 3,
    items: List<Pair<Int, String>>,
    initialItem: String,
    enable : Boolean,
    itemSelectCB : (newIndex : Int,context: Context,) -> Unit = {newIndex, context->  },
) {
    // With no items nothing is rendered and no callback ever fires.
    if (items.isEmpty()) return
    val context = LocalContext.current
    val density = LocalDensity.current
    val halfItemHeightPx = with(density) { height.toPx() / 2 }
    val scrollState = rememberLazyListState()
    // Holds the virtual (not modulo) index of the centred row. It stays null until the first
    // effect positions the list; while null, no row is highlighted and no callback fires.
    val lastSelectedIndex = remember { mutableStateOf<Int?>(null) }
    val itemsState = remember { mutableStateOf(items) }
    // Keyed on items, which a List compares by content, so a rebuilt list with the same content
    // does not restart this positioning.
    LaunchedEffect(items) {
        val targetIndex = items.indexOfFirst { it.second == initialItem }
        // The base Int.MAX_VALUE/2/n·n is a multiple of n, so the centre row maps back to
        // targetIndex. For example, with n = 4, target 2 and 5 visible rows, the top is 1073741820
        // and the centre 1073741822 (mod 4 = 2). An unmatched initialItem gives −1, which centres
        // the last item.
        val realIndex = targetIndex - numberOfDisplayedItems / 2 + Int.MAX_VALUE / 2 / items.size * items.size
        itemsState.value = items
        lastSelectedIndex.value = realIndex + numberOfDisplayedItems / 2
        scrollState.scrollToItem(realIndex)
    }
    // Every time isScrollInProgress reports false, including its first emission, the current
    // centred row is turned back into a logical index and passed to the callback.
    LaunchedEffect(Unit) {
        snapshotFlow { scrollState.isScrollInProgress }.collect { scrolling ->
            if (!scrolling) {
                lastSelectedIndex.value?.let { index ->
                    val selectedItem = items[if (index >=0)index % items.size else index]
                    // Resolved by name, so with duplicate names the first matching position is
                    // reported; −1 ends this emission without a callback.
                    val logicalIndex = items.indexOfFirst { it.second == selectedItem.second }
                    if (logicalIndex == -1) return@collect
                    itemSelectCB(logicalIndex,context)
                }
            }
        }
    }
    // The viewport is exactly numberOfDisplayedItems rows tall, which the centre test below relies
    // on.
    val modifier = Modifier
        .width(width)
        .height(height * numberOfDisplayedItems)
    var addTouchTrigger: Modifier = Modifier
    // When disabled, every pointer change is consumed in the Initial pass, before the list's own
    // scroll handling sees it, so drags and flings have no effect.
    if(!enable) addTouchTrigger = Modifier.pointerInput(Unit) { awaitPointerEventScope { while (true) { awaitPointerEvent(PointerEventPass.Initial).changes.fastForEach { change -> change.consume() } } } }
    // Snap flinging makes a fling come to rest on a row boundary, so one row ends up in the centre
    // band.
    val scrollSnapfling =  rememberSnapFlingBehavior(lazyListState = scrollState)
        LazyColumn(modifier = modifier.then(addTouchTrigger), state = scrollState, flingBehavior = scrollSnapfling
        ) {
            // Each virtual row reads the remembered items by modulo, so the displayed list follows
            // itemsState rather than the parameter directly.
            items(Int.MAX_VALUE) { index ->
                val realIndex = index % itemsState.value.size
                val item = itemsState.value[realIndex]
                // Called on every placement of the row. The row counts as centred when its centre
                // lies strictly within half a row of the viewport centre. For example, with row
                // height 56 and 5 rows, the viewport centre is 140: top 112 (centre 140)
                // qualifies, but top 84 (centre 112) does not.
                val isCenteredItem = {
                    { coordinates: LayoutCoordinates ->
                        val itemTop = coordinates.positionInParent().y
                        val itemCenterY = itemTop + halfItemHeightPx
                        val viewportCenterY = numberOfDisplayedItems * halfItemHeightPx
                        val isAtCenter = itemCenterY > viewportCenterY - halfItemHeightPx && itemCenterY < (viewportCenterY + halfItemHeightPx)
                        if (isAtCenter && lastSelectedIndex.value != null && lastSelectedIndex.value != index) lastSelectedIndex.value = index
                    }
                }
                // Only the row whose virtual index equals the tracked centre gets the highlight
                // background.
                val color = if (lastSelectedIndex.value != null) {
                    when (index) {
                        lastSelectedIndex.value!! -> { CustomTheme.colors.neutralGreyDark700Light60 }
                        else -> Color.Unspecified
                    }
                } else {
                    Color.Unspecified
                }
                // Rows one step from the centre are drawn at 0.6 alpha and two steps at 0.3; the
                // centre and all other rows use full alpha.
                val alpha = if(lastSelectedIndex.value !=null ){
                    when(index){
                        lastSelectedIndex.value!! - 2 -> 0.3f
                        lastSelectedIndex.value!! + 2 -> 0.3f
                        lastSelectedIndex.value!! - 1 -> 0.6f
                        lastSelectedIndex.value!! + 1 -> 0.6f
                        else -> 1f
                    }
                }else{
                    1f
                }
                Box(
                    modifier = Modifier
                        .height(height)
                        .fillMaxWidth()
                        .onGloballyPositioned(isCenteredItem())
                        .background(color)
                    , contentAlignment = Alignment.Center
                ) {
                    // Long names are cut to two lines with an ellipsis, and the text is tinted
                    // with the row's alpha.
                    Text(item.second, modifier = Modifier.padding(horizontal = pxToDp(8.0), vertical = 0.dp), fontFamily = Roboto, fontWeight = FontWeight.W400, fontSize = pxToSp(16.0), color = CustomTheme.colors.statesPrimary.copy(alpha = alpha), textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
                }
            }
        }
}
