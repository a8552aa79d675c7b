/*
 * Renders ROGTopAppBar variants for the IDE's Compose preview pane: a plain title, a title with a
 * subtitle, a dropdown menu, an icon, a text action, the BACK navigation type, and BACK with no
 * title. Each variant appears twice. One call is bare with showBackground false, and the other,
 * marked Light in its name, is wrapped in MaterialTheme and Surface with showBackground true. All
 * previews share the group "RoundedView" so they can be filtered together. Every callback is an
 * empty lambda, so clicks in interactive mode do nothing.
 */
package com.teltario.rog.libroguicore.ui.control.internal

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarDropDown
import com.teltario.rog.libroguicore.ui.control.ROGTopBarNavType
import com.teltario.rog.libroguicore.ui.theme.ROGColorScheme

/**
 * A bare call with no theme or surface around it, so the bar shows with the colors it picks itself
 * and no preview background.
 */
@Preview(name = "AppBar", showBackground = false, group = "RoundedView")
@Composable
private fun AppBarPreview() {
    ROGTopAppBar(title = "AppBar Preview", onBackClick = {})
}


@Preview(name = "AppBar Light", showBackground = true, group = "RoundedView")
@Composable
private fun AppBarLightPreview() {
    // MaterialTheme with no arguments supplies the Material 3 default light color scheme. Surface
    // fills behind the bar with that scheme's surface color and sets the content color its
    // children inherit, which is what sets the Light variants apart from the bare ones.
    MaterialTheme {
        Surface {
            ROGTopAppBar(title = "AppBar Preview", onBackClick = {})
        }
    }
}

@Preview(name = "AppBar Subtitle", showBackground = false, group = "RoundedView")
@Composable
private fun SubtitlePreview() {
    // The same bar as AppBarPreview plus subTitle, to check how the second text line fits under
    // the title.
    ROGTopAppBar(title = "With Subtitle", subTitle = "Some information", onBackClick = {})
}

@Preview(name = "AppBar Subtitle Light", showBackground = true, group = "RoundedView")
@Composable
private fun SubtitleLightPreview() {
    MaterialTheme {
        Surface {
            ROGTopAppBar(title = "With Subtitle", subTitle = "Some information", onBackClick = {})
        }
    }
}

@Preview(name = "AppBar Dropdown", showBackground = false, group = "RoundedView")
@Composable
private fun DropdownAppBarPreview() {
    // rightContent and onRightClick are passed together here: the dropdown is the right-side
    // content, and its menu items carry their own onClick.
    ROGTopAppBar(
        title = "Dropdown Preview", onBackClick = {},
        rightContent = {
            ROGTopBarDropDown(
                icon = { Icon(painterResource(R.drawable.ac_mobile_more_vertical_n), null, tint = ROGColorScheme.controlPrimary) },
            ) {
                DropdownMenuItem(
                    text = { Text("Edit") },
                    leadingIcon = { Icon(painterResource(R.drawable.ac_mobile_more_vertical_n), null, tint = ROGColorScheme.controlPrimary) },
                    onClick = {})
            }
        }, onRightClick = {})
}

@Preview(name = "AppBar Dropdown Light", showBackground = true, group = "RoundedView")
@Composable
private fun DropdownLightAppBarPreview() {
    MaterialTheme {
        Surface {
            ROGTopAppBar(
                title = "Dropdown Preview", onBackClick = {},
                rightContent = {
                    ROGTopBarDropDown(
                        icon = { Icon(painterResource(R.drawable.ac_mobile_more_vertical_n), null, tint = ROGColorScheme.controlPrimary) },
                    ) {
                        // The same item as in the bare dropdown preview, with the named arguments
                        // in a different order, which does not change the result.
                        DropdownMenuItem(
                            text = { Text("Edit") },
                            onClick = {},
                            leadingIcon = { Icon(painterResource(R.drawable.ac_mobile_more_vertical_n), null, tint = ROGColorScheme.controlPrimary) })
                    }
                }, onRightClick = {})
        }
    }
}

@Preview(name = "AppBar Icon", showBackground = false, group = "RoundedView")
@Composable
private fun IconAppBarPreview() {
    ROGTopAppBar(
        title = "With Edit Preview", onBackClick = {},
        rightContent = {
            Icon(
                painter = painterResource(R.drawable.ac_mobile_edit_n),
                contentDescription = null,
                tint = ROGColorScheme.controlPrimary
            )
        }, onRightClick = {})
}

@Preview(name = "AppBar Icon Light", showBackground = true, group = "RoundedView")
@Composable
private fun IconAppLightBarPreview() {
    MaterialTheme {
        Surface {
            ROGTopAppBar(
                title = "With Edit Preview", onBackClick = {},
                rightContent = {
                    Icon(
                        painter = painterResource(R.drawable.ac_mobile_edit_n),
                        contentDescription = null,
                        tint = ROGColorScheme.controlPrimary
                    )
                }, onRightClick = {})
        }
    }
}

@Preview(name = "AppBar TexButton", showBackground = false, group = "RoundedView")
@Composable
private fun TextButtonAppBarPreview() {
    ROGTopAppBar(
        title = "With Text Button Preview", onBackClick = {},
        rightContent = { Text("Send") }, onRightClick = {}
    )
}

@Preview(name = "AppBar TexButton Light", showBackground = true, group = "RoundedView")
@Composable
private fun TextButtonAppLightBarPreview() {
    MaterialTheme {
        Surface {
            ROGTopAppBar(
                title = "With Text Button Preview", onBackClick = {},
                rightContent = { Text("Send") }, onRightClick = {}
            )
        }
    }
}

@Preview(name = "AppBar BackButton", showBackground = false, group = "RoundedView")
@Composable
private fun BackButtonAppBarPreview() {
    // navButtonType is set explicitly only in the BACK previews, and the others rely on
    // ROGTopAppBar's default for it.
    ROGTopAppBar(
        title = "With Back Button Preview",
        navButtonType = ROGTopBarNavType.BACK, onBackClick = {}
    )
}


@Preview(name = "AppBar BackButton Light", showBackground = true, group = "RoundedView")
@Composable
private fun BackButtonAppBarLightPreview() {
    MaterialTheme {
        Surface {
            ROGTopAppBar(
                title = "With Back Button Preview",
                navButtonType = ROGTopBarNavType.BACK, onBackClick = {}
            )
        }
    }
}

@Preview(name = "AppBar Back NoTitle", showBackground = false, group = "RoundedView")
@Composable
private fun BackNoTitleAppBarPreview() {
    // No title is passed, so the bar falls back to ROGTopAppBar's default title, showing the
    // layout with the BACK type alone.
    ROGTopAppBar(
        navButtonType = ROGTopBarNavType.BACK, onBackClick = {}
    )
}


@Preview(name = "AppBar Back NoTitle Light", showBackground = true, group = "RoundedView")
@Composable
private fun BackNoTitleAppBarPreviewLight() {
    MaterialTheme {
        Surface {
            ROGTopAppBar(
                navButtonType = ROGTopBarNavType.BACK, onBackClick = {}
            )
        }
    }
}
