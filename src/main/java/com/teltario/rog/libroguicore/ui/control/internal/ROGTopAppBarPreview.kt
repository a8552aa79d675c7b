/*
 * Shows the ROGTopAppBar composable in the IDE preview under several argument sets, with one
 * private @Preview function for each set and every call inside ArmouryCrateAndroidTheme. The sets
 * cover a plain title, a subtitle, a dropdown list, an avatar with an end icon and a tab bar click
 * handler, a text button with a back button, a back button alone, and an empty title with a back
 * button. Every call passes a bare Modifier and empty click lambdas, so nothing reacts to taps.
 */
package com.teltario.rog.libroguicore.ui.control.internal

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

@Preview(showBackground = true)
@Composable
private fun ROGTopAppBarPreview() {
    ArmouryCrateAndroidTheme {
        ROGTopAppBar(
            title = "Layout Name",
            modifier = Modifier
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ROGTopAppBarWithSubtitlePreview() {
    ArmouryCrateAndroidTheme {
        ROGTopAppBar(
            title = "Layout Name",
            subtitle = "Subtitle",
            modifier = Modifier
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ROGTopAppBarWithDropdownPreview() {
    ArmouryCrateAndroidTheme {
        ROGTopAppBar(
            title = "Layout Name",
            dropDownList = listOf("Title 1", "Title 2", "Title 3", "Title 4"),
            modifier = Modifier
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ROGTopBarWithCustomizedIconPreview() {
    ArmouryCrateAndroidTheme {
        // Kotlin keeps "$1" as literal text because a digit cannot start a template name, so the
        // title shows a dollar sign.
        ROGTopAppBar(
            title = "Layout Name $1",
            avatar = R.drawable.ic_reset_current_layout,
            endIcon = R.drawable.ic_edit,
            onTabBarClick = {
            },
            modifier = Modifier
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ROGTopBarWithTextButtonPreview() {
    ArmouryCrateAndroidTheme {
        ROGTopAppBar(
            title = "SETTINGS",
            buttonText = "RESET",
            actions = { },
            onBackButtonClick = { },
            modifier = Modifier
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ROGTopBarWithBackButtonPreview() {
    ArmouryCrateAndroidTheme {
        ROGTopAppBar(
            title = "LANGUAGE",
            onBackButtonClick = { },
            modifier = Modifier
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ROGTopBarOnlyBackButtonPreview() {
    ArmouryCrateAndroidTheme {
        // The empty title leaves the back button as the only visible content in this preview.
        ROGTopAppBar(
            title = "",
            onBackButtonClick = { },
            modifier = Modifier
        )
    }
}
