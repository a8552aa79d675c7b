/*
 * Draws a battery readout for a right, left or case slot: a percentage line, the caller's icon and
 * a drawn battery gauge. BatteryControl picks one of three private views from the slot and its
 * charging status, and passes each the same level, icon, colours and isRed flag. NormalBatteryView
 * fills up to cellCount cells through isIndexVisible. ChargingBatteryView shows a charging or full
 * icon in place of the cells, and DisconnectedBatteryView shows dashes and a disconnect label.
 * Sizes go through Converter, and several of them depend on isRed and the system dark theme.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus

/**
 * Draws nothing inside the full-width Box when the status it reads is null or a value without its
 * own branch, because each inner when ends in an empty else. The right and left slots read status
 * and the case reads only caseStatus, so the other status argument is ignored for that slot.
 */
@Composable
fun BatteryControl(
    modifier: Modifier = Modifier,
    level: Int,
    status: ChargingStatus?,
    caseStatus: ChargingCaseStatus?,
    icon: Painter,
    isRed: Boolean,
    earbud: Earbud
) {
    // Keyed on level, so the state is rebuilt with the new value whenever level changes. Nothing
    // writes to it, so levelState.value always equals the level the caller passed.
    val levelState = remember(level) { mutableStateOf(level) }
    // Read once here and handed to the views as parameters, so the views do not read these theme
    // colours themselves.
    val textColor = CustomTheme.colors.statesPrimary
    val lowTextColor = CustomTheme.colors.semanticNegativePlus

    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        when(earbud) {
            Earbud.RIGHT -> {
                // A right earbud counts as charging when the status is RIGHT_CHARGED or
                // ALL_CHARGED. LEFT_CHARGED and NOT_CHARGED both give the plain level view, and
                // NONE gives the disconnected view.
                when(status) {
                    ChargingStatus.NOT_CHARGED -> {
                        NormalBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.RIGHT_CHARGED -> {
                        ChargingBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.LEFT_CHARGED -> {
                        NormalBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.ALL_CHARGED -> {
                        ChargingBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.NONE -> {
                        DisconnectedBatteryView(icon, textColor, isRed)
                    }
                    else -> {}
                }
            }
            // Mirror of the right branch: LEFT_CHARGED or ALL_CHARGED gives the charging view,
            // while RIGHT_CHARGED and NOT_CHARGED give the plain view.
            Earbud.LEFT -> {
                when(status) {
                    ChargingStatus.NOT_CHARGED -> {
                        NormalBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.RIGHT_CHARGED -> {
                        NormalBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.LEFT_CHARGED -> {
                        ChargingBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.ALL_CHARGED -> {
                        ChargingBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingStatus.NONE -> {
                        DisconnectedBatteryView(icon, textColor, isRed)
                    }
                    else -> {}
                }
            }
            Earbud.CASE -> {
                // The case has its own status type with a single charged value, so CHARGED alone
                // selects the charging view.
                when(caseStatus) {
                    ChargingCaseStatus.NOT_CHARGED -> {
                        NormalBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingCaseStatus.CHARGED -> {
                        ChargingBatteryView(levelState.value, icon, textColor, lowTextColor, isRed)
                    }
                    ChargingCaseStatus.NONE -> {
                        DisconnectedBatteryView(icon, textColor, isRed)
                    }
                    else -> {}
                }
            }
        }
    }
}

/**
 * Shows the percentage, the icon and a gauge of up to cellCount cells laid over a background
 * image. At 25 or less both the text colour and the cell drawable switch to their low variants, so
 * the two checks must change together to stay consistent.
 */
@Composable
private fun NormalBatteryView(level: Int, icon: Painter, textColor: Color, lowTextColor: Color, isRed: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Unlike the charging view, this text has Converter.pxToDp(4.0) padding above and below,
        // so the two views differ slightly in height.
        Text(
            text = "${level}%",
            modifier = Modifier.padding(vertical = Converter.pxToDp(4.0)),
            color = if (level <= 25) {
                lowTextColor
            } else {
                textColor
            },
            fontSize = Converter.pxToSp(20.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto

        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Color.Unspecified applies no tint, so the caller's icon keeps its own colours.
            Icon(
                icon,
                contentDescription = "",
                modifier = Modifier.size(Converter.pxToDp(20.0)),
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.size(Converter.pxToDp(6.0)))
            Box(
                contentAlignment = Alignment.CenterStart
            ) {
                // The red background is shorter than the plain one and its height follows the
                // theme: 10.0 in dark and 9.5 in light, against a fixed 10.5 for the plain
                // background.
                if (isRed) {
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_background_red),
                        contentDescription = "",
                        modifier = Modifier.size(
                            width = Converter.pxToDp(19.0),
                            height = Converter.pxToDp(
                                if (isSystemInDarkTheme()) {
                                    10.0
                                } else {
                                    9.5
                                }
                            )
                        ),
                        contentScale = ContentScale.FillBounds
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_background),
                        contentDescription = "",
                        modifier = Modifier
                            .size(
                                width = Converter.pxToDp(19.0),
                                height = Converter.pxToDp(10.5)
                            ),
                        contentScale = ContentScale.FillBounds
                    )
                }
                // The start padding places the first cell inside the background outline and
                // depends on both isRed and dark theme, for example 1.25 for red in dark theme and
                // 1.49 for plain in light theme. The Box's CenterStart alignment keeps the row
                // vertically centred on the background.
                Row(
                    modifier = Modifier.padding(start = if (isRed) {
                        if (isSystemInDarkTheme()) {
                            Converter.pxToDp(1.25)
                        } else {
                            Converter.pxToDp(1.0)
                        }
                    } else {
                        if (isSystemInDarkTheme()) {
                            Converter.pxToDp(1.5)
                        } else {
                            Converter.pxToDp(1.49)
                        }
                    }, top = Converter.pxToDp(0.1)),
                    horizontalArrangement = Arrangement.spacedBy(Converter.pxToDp(0.25)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Hidden indexes are not composed at all, so the row holds only the visible
                    // cells, drawn from the left. For example, level 60 gives 59 / 25 + 1 = 3
                    // cells.
                    for (i in 0 until cellCount) {
                        if (isIndexVisible(i, level)) {
                            // When level is 25 or less, only index 0 passes isIndexVisible, so the
                            // low-level drawable only ever appears as that single cell.
                            Image(
                                painter = painterResource(id = if (level <= 25) {
                                    R.drawable.dashboard_screen_battery_compose_cell_red
                                } else {
                                    R.drawable.dashboard_screen_battery_cell
                                }),
                                modifier = Modifier
                                    .size(
                                        width = Converter.pxToDp(3.2),
                                        height = Converter.pxToDp(7.5)
                                    )
                                    .padding(
                                        start = if (isRed) {
                                            // Padding comes after size, so the red 0.25 start
                                            // padding is taken inside the fixed 3.2 by 7.5 box.
                                            // This narrows the drawn cell rather than widening its
                                            // slot.
                                            Converter.pxToDp(0.25)
                                        } else {
                                            Converter.pxToDp(0.0)
                                        }
                                    ),
                                contentDescription = "",
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Uses the same text, icon and background as the plain view but draws no level cells. A centred
 * icon marks charging instead, replaced by a wider fully charged icon at exactly 100.
 */
@Composable
private fun ChargingBatteryView(level: Int, icon: Painter, textColor: Color, lowTextColor: Color, isRed: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "${level}%",
            color = if (level <= 25) {
                lowTextColor
            } else {
                textColor
            },
            fontSize = Converter.pxToSp(20.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto

        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                icon,
                contentDescription = "",
                modifier = Modifier.size(Converter.pxToDp(20.0)),
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.size(Converter.pxToDp(6.0)))
            // Here the red background keeps the same 10.5 height as the plain one, unlike in the
            // plain-level view.
            Box(contentAlignment = Alignment.CenterStart) {
                if (isRed) {
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_background_red),
                        contentDescription = "",
                        modifier = Modifier
                            .size(
                                width = Converter.pxToDp(19.0),
                                height = Converter.pxToDp(10.5)
                            ),
                        contentScale = ContentScale.FillBounds
                    )
                } else {
                Image(
                    painter = painterResource(id = R.drawable.dashboard_screen_battery_background),
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            width = Converter.pxToDp(19.0),
                            height = Converter.pxToDp(10.5)
                        ),
                    contentScale = ContentScale.FillBounds
                    )
                }
                // Only an exact 100 selects the full icon; any other value, including one above
                // 100, shows the charging icon.
                if (level == 100) {
                    // The full icon is one unit narrower in dark theme: 16 against 17.
                    val width = if (isSystemInDarkTheme()) {
                        Converter.pxToDp(16.0)
                    } else {
                        Converter.pxToDp(17.0)
                    }
                    // Only red in light theme gets the taller 8.2 height; every other combination
                    // uses 7.8.
                    val height = if (isRed && !isSystemInDarkTheme()) {
                        Converter.pxToDp(8.2)
                    } else {
                        Converter.pxToDp(7.8)
                    }
                    // align(Alignment.Center) overrides the Box's CenterStart for this child. The
                    // end padding sits inside the fixed size and shifts the drawn icon slightly
                    // left of true centre.
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_fully_charged_icon),
                        contentDescription = "",
                        modifier = Modifier
                            .size(
                                width = width,
                                height = height
                            )
                            .align(Alignment.Center)
                            .padding(end = Converter.pxToDp(1.5)),
                        contentScale = ContentScale.FillBounds
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_charging_icon),
                        contentDescription = "",
                        modifier = Modifier
                            .size(
                                width = Converter.pxToDp(3.93),
                                height = Converter.pxToDp(7.14)
                            )
                            .align(Alignment.Center)
                            .padding(end = Converter.pxToDp(1.0)),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        }
    }
}

/**
 * Takes no level, so the first line is a fixed dash placeholder followed by the localized
 * disconnect string. The gauge shows a centred disconnect icon on the usual background.
 */
@Composable
private fun DisconnectedBatteryView(icon: Painter, textColor: Color, isRed: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = "- -%",
            color = textColor,
            fontSize = Converter.pxToSp(20.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto
        )
        // Reads statesPrimary from the theme directly, which is the same value BatteryControl
        // passes in as textColor.
        Text(
            text = stringResource(id = R.string.gtb_hybrid_multipoint_disconnect) ,
            modifier = Modifier.padding(vertical = Converter.pxToDp(4.0)),
            color = CustomTheme.colors.statesPrimary,
            fontSize = Converter.pxToSp(20.0),
            fontWeight = FontWeight.W500,
            fontFamily = Roboto
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                icon,
                contentDescription = "",
                modifier = Modifier.size(Converter.pxToDp(20.0)),
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.size(Converter.pxToDp(6.0)))
            Box(contentAlignment = Alignment.CenterStart) {
                if (isRed) {
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_background_red),
                        contentDescription = "",
                        modifier = Modifier
                            .size(
                                width = Converter.pxToDp(19.0),
                                height = Converter.pxToDp(10.5)
                            ),
                        contentScale = ContentScale.FillBounds
                    )
                } else {
                    Image(
                        painter = painterResource(id = R.drawable.dashboard_screen_battery_background),
                        contentDescription = "",
                        modifier = Modifier
                            .size(
                                width = Converter.pxToDp(19.0),
                                height = Converter.pxToDp(10.5)
                            ),
                        contentScale = ContentScale.FillBounds
                    )
                }
                // Drawn after the background so it sits on top of it; centring and end padding
                // work as for the charging icon.
                Image(
                    painter = painterResource(id = R.drawable.dashboard_screen_battery_disconnect_icon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            width = Converter.pxToDp(8.0),
                            height = Converter.pxToDp(8.5)
                        )
                        .align(Alignment.Center)
                        .padding(end = Converter.pxToDp(1.0)),
                    contentScale = ContentScale.FillBounds
                )
            }
        }
    }
}

/**
 * Public top-level constant, so it is visible outside this file. The gauge loop covers indexes 0
 * to cellCount - 1, which caps the gauge at 4 cells whatever isIndexVisible returns.
 */
const val cellCount = 4

/**
 * Each cell stands for a 25-point band, and the number of visible cells is (level - 1) / 25 + 1
 * with integer division. Levels 1 to 25 give one cell, 26 to 50 two, 51 to 75 three and 76 to 100
 * four; for example, level 26 gives 25 / 25 + 1 = 2, so indexes 0 and 1 are visible.
 */
private fun isIndexVisible(index: Int, level: Int): Boolean {
    // The level > 0 check is needed because Kotlin division truncates toward zero, so at level 0
    // the formula gives -1 / 25 + 1 = 1 and would show a cell at empty. With the check, zero and
    // negative levels show no cells.
    return level > 0 && index < ((level - 1) / 25) + 1
}
