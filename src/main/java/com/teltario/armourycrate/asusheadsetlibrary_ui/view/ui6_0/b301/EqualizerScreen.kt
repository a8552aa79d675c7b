/*
 * Renders the equalizer screen for the current audio profile. It has a low/mid/high label row, ten
 * vertical gain sliders, a wrapping profile picker and a switch, and it is dimmed when the
 * equalizer is off. EqualizerScreen reads the selected audio profile, its gain map and its on/off
 * flag from DashboardViewModel's current device settings, then hands them to the child
 * composables. Slider drags write each value through setEqualizerValue as it changes. When a drag
 * ends, the slider sets the file-level currentIndex and isFinish, and the next composition of
 * EqualizerScreen sends that band's stored gain with setEQGain. The picker reports the id of the
 * row that settles in its middle through setEqualizerProfile.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.b301

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.teltario.armourycrate.asusheadsetlibrary_core.device.EqualizerProfile
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.AcheadsetandroidTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.SF_Pro
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.IconPop
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.Switch
import com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls.TopAppBar
import com.teltario.armourycrate.asusheadsetlibrary_ui.viewmodel.DashboardViewModel

/**
 * File-level Compose state shared by every EqualizerScreen instance. A slider's
 * onValueChangeFinished sets it true, and EqualizerScreen resets it after sending the gain;
 * writing it schedules EqualizerScreen to recompose.
 */
private var isFinish by mutableStateOf(false)

/**
 * Band index of the slider whose drag last finished; EqualizerScreen reads it only while isFinish
 * is true.
 */
private var currentIndex by mutableIntStateOf(0)

/**
 * All model access goes through null-safe chains. With a null model the screen still draws: the
 * picker is skipped because its list is empty, the sliders sit at 0, the switch is off and the dim
 * overlay is shown.
 */
@Composable
fun EqualizerScreen(navHostController: NavHostController, model: DashboardViewModel?) {

    val mContext = LocalContext.current
    // This key selects the entry of audioProfileMap used by every lookup below; it is null if any
    // link in the chain is null.
    val audioProfile = model?.currentDevice?.settings?.audioProfile?.value

    // The profiles offered are the keys of this audio profile's eqProfileMap, sorted by spinnerID
    // so the picker order follows that id. The result is an empty set if any link is null.
    val equalizerProfileSetList = model?.currentDevice?.settings?.
            audioProfileMap?.get(audioProfile)?.
            eqProfileMap?.keys?.
            toSortedSet(compareBy<EqualizerProfile> {
            it.spinnerID
        })?: setOf()

    // Each pair holds the spinnerID, which onSelected reports back, and the display name, which is
    // shown and matched against initialItem.
    val equalizerProfileList = equalizerProfileSetList.map {
        Pair(it.spinnerID, Converter.getName(it))
    }

    // The number of labels sets how many sliders EqualizerSliders draws, and each label's position
    // is the band index used for gains.
    val frequencyList = listOf(
        "32", "64", "125", "250", "500",
        "1K", "2K", "4K", "8K", "16K"
    )

    // Drives the dimmed colours, the disabled sliders and picker, and the overlay below.
    val isEqualizerOn = model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.isEqualizer?.value == true

    // Same expression as isEqualizerOn; it only feeds the switch in the top bar.
    val isSwitchOn = model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.isEqualizer?.value == true

    // remember with no keys runs its block only on first composition, so onEqualizerScreenAppeared
    // fires once per entry rather than on every recomposition; true is kept only so the block has
    // a value.
    remember {
        model?.onEqualizerScreenAppeared(mContext)
        true
    }

    // Runs inside composition after a drag ends. It looks up the band's gain under the currently
    // selected EQ profile and falls back to 0.0f when the profile or band is missing. Resetting
    // isFinish stops later recompositions from sending the same value again.
    if (isFinish) {
        val profile =
            model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value
        val gain =
            model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.eqProfileMap?.get(profile)?.get(currentIndex)
        // currentIndex is the same band index the slider used when it wrote its value into the
        // profile's gain list.
        model?.currentDevice?.setEQGain(mContext, currentIndex, gain?: 0.0f)
        isFinish = false
    }


    AcheadsetandroidTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = CustomTheme.colors.controlBackgroundBackground
        ) {
            Scaffold(
                containerColor = Color.Transparent,
                topBar = {
                    TopAppBar(
                        title = (stringResource(R.string.audio_effect_equalizer)),
                        navigationIcon = {
                            IconPop {
                                // The back stack is popped first, then the model is told the
                                // screen has gone.
                                navHostController.popBackStack()
                                model?.onEqualizerScreenDisappeared(mContext)
                            }
                        },
                        actions = {
                            Switch(isSwitchOn) { context, isChecked ->
                                model?.setEqualizer(context, audioProfile, isChecked)
                            }
                        }
                    )
                }
            ) { paddingValue ->
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = Converter.pxToDp(16.0), vertical = 0.dp)
                        .padding(paddingValue)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                )
                {
                    // The label row, sliders and picker all take the same on/off flag, so they dim
                    // together.
                    BuildLevel(isEqualizerOn)
                    EqualizerSliders(Modifier, frequencyList, model, isEqualizerOn)
                    // Width 328 and row height 56 are converted from px. With 5 visible rows, the
                    // middle row is the third.
                    InfiniteCircularList(
                        Converter.pxToDp(328.0),
                        Converter.pxToDp(56.0),
                        numberOfDisplayedItems = 5,
                        items = equalizerProfileList,
                        initialItem = model?.currentDevice?.settings?.
                            audioProfileMap?.get(audioProfile)?.eqProfile?.value
                            ?.let { Converter.getName(it) } ?: Converter.getName(EqualizerProfile.DEFAULT),
                        enabled = isEqualizerOn,
                        onSelected = { index, context ->
                            model?.setEqualizerProfile(context, audioProfile, index)
                        }
                    )
                }
                // Drawn after the column inside the same content slot, so it lies on top and
                // covers the content with the background colour at 40% alpha.
                if (!isEqualizerOn) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(CustomTheme.colors.controlBackgroundBackground.copy(0.4f))
                    )
                }
            }
        }
    }
}

@Composable
fun BuildLevel(isEqualizerOn: Boolean) {
    // All three labels and both dividers share this colour, switching to the disabled tint when
    // the equalizer is off.
    val tertiaryColor =
        if (isEqualizerOn) CustomTheme.colors.textIconTertiary else CustomTheme.colors.textIconDisable1

    // Weights 1, 0.95 and 1 split the width so the mid box is slightly narrower than the low and
    // high boxes.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Converter.pxToDp(52.0), bottom = Converter.pxToDp(18.0)),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = Converter.pxToDp(4.0)),
                text = stringResource(R.string.gtb_eq_low),
                color = tertiaryColor,
                fontSize = Converter.pxToSp(12.0),
                fontWeight = FontWeight.W400,
                fontFamily = SF_Pro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        Box(
            modifier = Modifier.weight(0.95f),
            contentAlignment = Alignment.TopStart
        ) {
            // This divider is vertically centred at the right edge of the mid box, marking the
            // border with the high label.
            Image(
                modifier = Modifier
                    .size(Converter.pxToDp(1.0), Converter.pxToDp(16.0))
                    .align(Alignment.CenterEnd),
                painter = painterResource(R.drawable.equalizer_screen_divider),
                contentDescription = "",
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(tertiaryColor)
            )
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = Converter.pxToDp(4.0)),
                text = stringResource(R.string.gtb_eq_mid),
                color = tertiaryColor,
                fontSize = Converter.pxToSp(12.0),
                fontWeight = FontWeight.W400,
                fontFamily = SF_Pro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            // This divider sits at the top-left corner of the mid box, marking the border with the
            // low label.
            Image(
                modifier = Modifier
                    .size(Converter.pxToDp(1.0), Converter.pxToDp(16.0))
                    .align(Alignment.TopStart),
                painter = painterResource(R.drawable.equalizer_screen_divider),
                contentDescription = "",
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(tertiaryColor)
            )
        }

        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = Converter.pxToDp(4.0)),
                text = stringResource(R.string.gtb_eq_high),
                color = tertiaryColor,
                fontSize = Converter.pxToSp(12.0),
                fontWeight =  FontWeight.W400,
                fontFamily = SF_Pro,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * All sliders are placed in one Box and would overlap, so each gets an x offset. Band i is shifted
 * by i × (chartMarginHo + width) minus pxToDp(117.0): band 0 starts pxToDp(117.0) left of the Box
 * start, and each later band is chartMarginHo + width further right.
 */
@Composable
fun EqualizerSliders(modifier: Modifier = Modifier, list: List<String> = listOf(), model: DashboardViewModel?, isEqualizerOn: Boolean) {
    val chartMarginHo = Converter.pxToDp(15.0)
    val width = Converter.pxToDp(20.0)
    val audioProfile = model?.currentDevice?.settings?.audioProfile?.value
    // The EQ profile selected for this audio profile; gains are read from and written to its entry
    // in eqProfileMap.
    val equalizerProfile = model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.eqProfile?.value

    Column(
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    horizontal = chartMarginHo,
                )
        ) {
            list.forEachIndexed { index, item ->
                var manualValue by remember {
                    mutableStateOf<Float?>(0.0f)
                }
                manualValue = model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.eqProfileMap?.get(equalizerProfile)?.get(index)

                // A band with no stored gain shows at 0.0f, the bottom of the slider range.
                val gain = manualValue ?: 0.0f

                VerticalSlider(
                    value = gain,
                    label = item,
                    onValueChange = {
                        manualValue = it
                        model?.setEqualizerValue(
                            audioProfile,
                            equalizerProfile,
                            index,
                            it
                        )
                    },
                    onValueChangeFinished = {
                        currentIndex = index
                        isFinish = true
                    },
                    modifier = Modifier.offset(
                        x = chartMarginHo * (index.toFloat()) + width * (index.toFloat()) -
                                Converter.pxToDp(117.0),
                        y = 0.dp
                    ),
                    model = model,
                    enabled = isEqualizerOn
                )
            }
        }

        // The vertical padding keeps a fixed gap between the sliders and the picker below.
        HorizontalDivider(
            modifier = Modifier
                .padding(vertical = Converter.pxToDp(42.0)),
            thickness = Converter.pxToDp(1.0),
            color = CustomTheme.colors.controlItemListListBoxLine
        )
    }
}



/**
 * A horizontal Material Slider rotated by 270° inside a 190 px tall box, so its low end is at the
 * bottom and dragging up raises the value. Its track is drawn by hand as a gradient fill from the
 * start up to the value.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun VerticalSlider(
    value: Float,
    label: String,
    onValueChange: (progress: Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    modifier: Modifier = Modifier,
    model: DashboardViewModel?,
    enabled: Boolean
) {
    val gradientColor1 = CustomTheme.colors.bassBoostLinearGradientColor1
    val gradientColor2 = CustomTheme.colors.bassBoostLinearGradientColor2
    val gradientColor3 = CustomTheme.colors.bassBoostLinearGradientColor3
    val bgColor = CustomTheme.colors.controlSliderSliderBarDisable

    // The label colour comes from the model's own on/off flag rather than the enabled parameter;
    // callers pass enabled from the same expression.
    val audioProfile = model?.currentDevice?.settings?.audioProfile?.value
    val isEqualizerOn = model?.currentDevice?.settings?.audioProfileMap?.get(audioProfile)?.isEqualizer?.value == true

    val xColor = if (isEqualizerOn) CustomTheme.colors.textIconPrimary else CustomTheme.colors.textIconDisable1
    Column(
        modifier = modifier.width(IntrinsicSize.Min), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .height(Converter.pxToDp(190.0))
                .padding(horizontal = 8.dp),
        ) {
            Slider(

                value = value,
                valueRange = 0f..0.99f,
                onValueChange = onValueChange,
                enabled = enabled,
                onValueChangeFinished = onValueChangeFinished,
                modifier = Modifier
                    .height(Converter.pxToDp(190.0))
                    .rotate(270f),
                thumb = {
                    Image(
                        modifier = Modifier.size(Converter.pxToDp(13.0), Converter.pxToDp(20.0)),
                        painter = if (enabled) painterResource(R.drawable.sound_optimization_screen_slider_thumb) else painterResource(R.drawable.sound_optimization_screen_slider_disable_thumb),
                        contentDescription = "",
                    )
                },
                colors = SliderDefaults.colors(
                    thumbColor = Color.Unspecified,
                    activeTrackColor = Color.Transparent,
                    inactiveTrackColor = Color.Transparent,
                ),
                track = {
                    Canvas(
                        modifier = Modifier.size(Converter.pxToDp(190.0), Converter.pxToDp(4.0))
                    ) {
                        // size is the 190 × 4 canvas in px; the stroke width equals its height, so
                        // each line fills the strip.
                        val trackWidth = size.width
                        val trackHeight = size.height
                        val thumbX = trackWidth * value
                        val colorStops =
                            listOf(
                                gradientColor1,
                                gradientColor2,
                                gradientColor3
                            )
                        // The full-length background track is drawn first, so the fill below
                        // covers it from 0 to thumbX.
                        drawLine(
                            color = bgColor,
                            start = Offset(0f, trackHeight / 2),
                            end = Offset(trackWidth, trackHeight / 2),
                            strokeWidth = trackHeight
                        )
                        // Draw the progress with gradient
                        if (enabled) {
                            // The gradient runs from 0 to thumbX rather than across the full
                            // track, so all three colours are spread over whatever length is
                            // filled.
                            drawLine(
                                brush = Brush.linearGradient(
                                    colors = colorStops,
                                    start = Offset(0f, trackHeight / 2),
                                    end = Offset(thumbX, trackHeight / 2)
                                ),
                                start = Offset(0f, trackHeight / 2),
                                end = Offset(thumbX, trackHeight / 2),
                                strokeWidth = trackHeight
                            )
                        } else {
                            // When disabled, the fill uses the background colour, so the value is
                            // shown only by the thumb position.
                            drawLine(
                                color = bgColor,
                                start = Offset(0f, trackHeight / 2),
                                end = Offset(thumbX, trackHeight / 2),
                                strokeWidth = trackHeight
                            )
                        }
                    }
                }
            )
        }
        Text(
            modifier = Modifier
                .padding(top = Converter.pxToDp(16.0)),
            text = label,
            color = xColor,
            fontSize = Converter.pxToSp(12.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shows a wheel picker: a LazyColumn with Int.MAX_VALUE rows, where each row shows items[i %
 * size], so scrolling appears to wrap. The row whose centre lands in the middle slot is
 * highlighted and reported through onSelected.
 */
@Composable
fun InfiniteCircularList(
    width: Dp,
    itemHeight: Dp,
    numberOfDisplayedItems: Int = 3,
    items: List<Pair<Int, String>>,
    initialItem: String,
    enabled: Boolean,
    onSelected: (Int, Context) -> Unit = { _, _ -> },
) {
    // Returning on an empty list also keeps the modulo below from dividing by zero.
    if (items.isEmpty()) return

    val context = LocalContext.current
    // Half a row in px; it is used both as the row-centre offset and as the tolerance of the
    // middle test.
    val halfItemHeight = with(LocalDensity.current) {
        itemHeight.toPx() / 2f
    }
    val listState = rememberLazyListState()
    // Stays null until the effect positions the list. While it is null, all rows are fully opaque
    // and no selection is reported.
    val middleIndex = remember { mutableStateOf<Int?>(null) }
    // The row lambdas read this remembered copy, and the effect replaces it when items changes.
    val itemList = remember { mutableStateOf(items) }

    // Reruns when items changes. The start index is the item's index minus half the visible rows,
    // plus a multiple of size near Int.MAX_VALUE/2, so scrolling works both ways and i % size
    // still maps to the right item. Example with size 4, item 1 and 5 rows: base 1073741820,
    // initialIndex 1073741819, middleIndex 1073741821, and 1073741821 % 4 = 1. If no item matches,
    // indexOfFirst gives -1 and the last item lands in the middle.
    LaunchedEffect(items) {
        val initialIndex = items.indexOfFirst { it.second == initialItem } -
                (numberOfDisplayedItems / 2) + (Int.MAX_VALUE / 2) / items.size * items.size
        itemList.value = items
        middleIndex.value = numberOfDisplayedItems / 2 + initialIndex
        // Scrolling initialIndex to the top puts middleIndex in the centre row. Because
        // middleIndex already equals that row, the first placement does not trigger onSelected.
        listState.scrollToItem(initialIndex)
    }
    LazyColumn(
        modifier = Modifier
            .width(width)
            .height(itemHeight * numberOfDisplayedItems)
            .then(if (!enabled) Modifier.pointerInput(Unit) { detectDragGestures { _, _ -> } }
            else Modifier),
        state = listState,
        flingBehavior = rememberSnapFlingBehavior(listState),
        userScrollEnabled = enabled,
    ) {
        items(Int.MAX_VALUE) { i ->
            val item = itemList.value[i % itemList.value.size]
            // Rows one step from the middle are drawn at 0.6 alpha, rows two steps away at 0.3,
            // and all others at full alpha.
            val alpha = if (middleIndex.value == null) 1.0f else
                when (i) {
                    middleIndex.value!! - 2, middleIndex.value!! + 2 -> 0.3f
                    middleIndex.value!! - 1, middleIndex.value!! + 1 -> 0.6f
                    else -> 1.0f
                }
            Box(
                modifier = Modifier
                    .height(itemHeight)
                    .fillMaxWidth()
                    .onGloballyPositioned {
                        // The row's centre y is compared with the viewport centre, which is
                        // numberOfDisplayedItems × halfItemHeight. Example: with halfItemHeight 28
                        // px and 5 rows, the centre is 140, and a row counts as the middle only if
                        // its centre lies strictly between 112 and 168.
                        if (middleIndex.value != null) {
                            val y = it.positionInParent().y + halfItemHeight
                            val delta = halfItemHeight
                            val isMiddleItem =
                                y > (numberOfDisplayedItems * halfItemHeight) - delta &&
                                        y < (numberOfDisplayedItems * halfItemHeight) + delta
                            if (isMiddleItem) {
                                // The callback fires only when the middle row changes, not on
                                // every layout pass. It passes the pair's first value, the
                                // spinnerID, rather than the row index.
                                if (middleIndex.value != i) {
                                    middleIndex.value = i
                                    onSelected(
                                        items[i % items.size].first,
                                        context
                                    )
                                }
                            }
                        }
                    }
                    .background(
                        if (middleIndex.value == i) CustomTheme.colors.neutralGreyDark700Light60
                        else Color.Unspecified
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    modifier = Modifier
                        .padding(horizontal = Converter.pxToDp(8.0)),
                    textAlign = TextAlign.Center,
                    text = item.second,
                    color = CustomTheme.colors.statesPrimary.copy(alpha = alpha),
                    fontWeight = FontWeight.W400,
                    fontSize = Converter.pxToSp(16.0),
                    fontFamily = Roboto,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}
