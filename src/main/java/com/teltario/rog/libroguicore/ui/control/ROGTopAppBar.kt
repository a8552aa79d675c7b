package com.teltario.rog.libroguicore.ui.control

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

@Composable
fun ROGTopAppBar(
    @StringRes titleRes: Int,
    @StringRes subtitleRes: Int? = null,
    navType: ROGTopBarNavType = ROGTopBarNavType.HAMBURGER,
    onNavClicked: () -> Unit,
    actionIcon: (@Composable () -> Unit)? = null,
    onActionClick: (() -> Unit)? = null
) {
    ROGTopAppBarTemplate(
        title = stringResource(titleRes),
        subtitle = (subtitleRes)?.let { stringResource(it) },
        navType = navType,
        onNavClicked = onNavClicked,
        actionIcon = actionIcon,
        onActionClick = onActionClick
    )
}

/**
 * Unlike the resource overload, title may be null here; the bar then shows only the subtitle, or
 * is empty if both are null.
 */
@Composable
fun ROGTopAppBar(
    title: String? = null,
    subtitle: String? = null,
    navType: ROGTopBarNavType? = ROGTopBarNavType.HAMBURGER,
    onNavClicked: (() -> Unit)? = null,
    actionIcon: (@Composable () -> Unit)? = null,
    onActionClick: (() -> Unit)? = null,
    // The other names the callers use for the title, the subtitle, the navigation icon, its click,
    // the action content and its click. Icon, colour and menu resources passed here are not drawn.
    headline: String? = null, subTitle: String? = null,
    navigationType: ROGTopBarNavType? = null, type: ROGTopBarNavType? = null,
    topBarNavType: ROGTopBarNavType? = null, navButtonType: ROGTopBarNavType? = null,
    onBackClick: (() -> Unit)? = null, onClick: (() -> Unit)? = null, onNavClick: (() -> Unit)? = null,
    onclickMenu: (() -> Unit)? = null, navigationOnClick: (() -> Unit)? = null, onBackTap: (() -> Unit)? = null,
    headNavClick: (() -> Unit)? = null, onClickBack: (() -> Unit)? = null, navCallback: (() -> Unit)? = null,
    onBackPressed: (() -> Unit)? = null, openSideBar: (() -> Unit)? = null,
    content: (@Composable () -> Unit)? = null, endBlocks: (@Composable () -> Unit)? = null,
    rightContent: (@Composable () -> Unit)? = null,
    onClickSE: (() -> Unit)? = null, onBackButtonClick: (() -> Unit)? = null, onRightClick: (() -> Unit)? = null,
    headerIconRes: Int? = null, endIcon: Int? = null, menuRes: Int? = null, topbarColor: Color? = null,
) {

    ROGTopAppBarTemplate(
        title = title ?: headline,
        subtitle = subtitle ?: subTitle,
        navType = navigationType ?: type ?: topBarNavType ?: navButtonType ?: navType ?: ROGTopBarNavType.HAMBURGER,
        onNavClicked = listOfNotNull(
            onNavClicked, onBackClick, onClick, onNavClick, onclickMenu, navigationOnClick, onBackTap,
            headNavClick, onClickBack, navCallback, onBackPressed, openSideBar
        ).firstOrNull() ?: {},
        actionIcon = actionIcon ?: content ?: endBlocks ?: rightContent,
        onActionClick = onActionClick ?: onClickSE ?: onBackButtonClick ?: onRightClick
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ROGTopAppBarTemplate(
    title: String? = null,
    subtitle: String? = null,
    navType: ROGTopBarNavType,
    onNavClicked: () -> Unit,
    actionIcon: (@Composable () -> Unit)? = null,
    onActionClick: (() -> Unit)? = null
) {

    // The when over navType has no else branch, so a new ROGTopBarNavType value must get its own
    // drawable here or this will not compile.
    val painter: Painter = when(navType) {
        ROGTopBarNavType.BACK -> painterResource(R.drawable.ac_mobile_back_n)
        ROGTopBarNavType.HAMBURGER -> painterResource(R.drawable.ac_mobile_hambuger_menu)
        ROGTopBarNavType.CANCEL -> painterResource(R.drawable.ac_common_clear)
    }

    TopAppBar(title = { Title(title, subtitle) },
        modifier = Modifier.fillMaxWidth(),
        navigationIcon = {
            IconButton(
                onClick = onNavClicked,
            ) {
                // contentDescription is null, so accessibility services do not announce a label
                // for the navigation button.
                Icon(
                    painter = painter,
                    contentDescription = null,
                    tint = ROGColorScheme.controlPrimary
                )
            }
        },
        actions = {
            IconButton(onClick = {
                onActionClick?.invoke()
            }) {
                actionIcon?.invoke()
            }
        }, colors = TopAppBarDefaults.topAppBarColors(
            containerColor = ROGColorScheme.backgroundPrimary
        )
    )
}

@Composable
fun ROGTopBarDropDown(
    iconContent: (@Composable () -> Unit)? = null,
    // The other names the callers use for the icon and the menu items.
    icon: (@Composable () -> Unit)? = iconContent,
    menuIcon: (@Composable () -> Unit)? = icon,
    menuItems: (@Composable ColumnScope.(toggleMenu: () -> Unit) -> Unit)? = null,
    content: @Composable ColumnScope.(toggleMenu: () -> Unit) -> Unit = { menuItems?.invoke(this, it) }
) {
    var expanded by remember { mutableStateOf(false) }

    // Aligning to TopEnd anchors the dropdown under the icon at the trailing edge of the bar.
    Box(modifier = Modifier.wrapContentSize(Alignment.TopEnd)) {
        IconButton(onClick = { expanded = !expanded }) {
            menuIcon?.invoke()
        }

        DropdownMenu(expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .wrapContentSize(Alignment.TopEnd)
                .background(ROGColorScheme.backgroundSecondary)) {
            // The callback passed to content flips expanded, so an item that calls it while the
            // menu is open closes the menu; tapping outside closes it through onDismissRequest
            // instead.
            content.invoke(this) { expanded = !expanded }
        }
    }
}

@Composable
private fun Title(title: String?, subtitle: String?,) {

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title and subtitle each stay on one unwrapped line, so long text is cut off instead of
        // making the bar taller.
        if (title != null) {
            Text(
                text = title,
                color = ROGColorScheme.controlPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
                softWrap = false,
                maxLines = 1,
            )
        }
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = ROGColorScheme.textSubTitlePrimary,
                fontSize = 11.sp,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
