/*
 * Small composables for app-bar actions: an overflow-menu button, a refresh button, a text "reset"
 * action, a codec indicator and a tooltip button. None of them holds state; each one hands its
 * click to a callback that the caller passes in. Sizes and padding are given in px and converted
 * with Converter, and the colours come from CustomTheme.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui.view.ui6_0.controls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.annotation.DrawableRes

import com.teltario.armourycrate.asusheadsetlibrary_ui.R
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.Converter
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.CustomTheme
import com.teltario.armourycrate.asusheadsetlibrary_ui.theme.Roboto
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus

@Composable
fun IconPop(onClick: () -> Unit) {
    // onClick is passed on unchanged, so the caller decides what the menu button does.
    IconButton(onClick = onClick) {
        Icon(
            Icons.Filled.MoreVert,
            contentDescription = "",
            modifier = Modifier
        )
    }
}

@Composable
fun IconRefresh(refreshCB: () -> Unit) {
    // The lambda calls refreshCB on every tap; the button itself keeps no refresh state.
    IconButton(onClick = { refreshCB() }) {
        Icon(
            Icons.Outlined.Refresh,
            contentDescription = "",
            modifier = Modifier
        )
    }
}

@Composable
fun IconReset(resetCB: () -> Unit) {
    // The Box centres the label, and its end padding keeps it apart from the next app-bar item.
    Box(modifier = Modifier.padding(end = Converter.pxToDp(4.0)), contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(id = R.string.reset),
            modifier = Modifier
                .clickable {
                    resetCB()
                },
            color = CustomTheme.colors.statesSecondary,
            fontSize = Converter.pxToSp(14.0),
            fontWeight = FontWeight.W400,
            fontFamily = Roboto,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
fun IconCodec(type: String) {
    // Centring in both directions lines the label up with the 16-px connection icon.
    Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(end = Converter.pxToDp(14.0))) {
        // Color.Unspecified keeps the drawable's own colours instead of the default tint.
        Icon(
            painterResource(id = R.drawable.icon_connection),
            "",
            modifier = Modifier
                .size(Converter.pxToDp(16.0))
                .padding(end = Converter.pxToDp(4.0)),
            tint = Color.Unspecified
        )
        // The label appears only when type differs from Converter.getName for
        // A2DPInformationStatus.NO; when they match, only the connection icon is shown.
        if (type != Converter.getName(A2DPInformationStatus.NO)) {
            Text(
                text = type,
                color = CustomTheme.colors.statesSecondary,
                fontSize = Converter.pxToSp(12.0),
                fontWeight = FontWeight.W400,
                fontFamily = Roboto,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

@Composable
fun IconTooltip(modifier: Modifier = Modifier, @DrawableRes icon: Int = R.drawable.multipoint_screen_tooltip,onClick: () -> Unit) {
    IconButton(onClick = onClick,modifier = modifier) {
        Icon(
            painterResource(id = icon),
            "",
            modifier = Modifier
                .size(Converter.pxToDp(24.0)),
            tint = Color.Unspecified
        )
    }
}
