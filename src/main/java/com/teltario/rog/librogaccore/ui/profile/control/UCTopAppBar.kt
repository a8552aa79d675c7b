/*
 * Builds the user-center top app bar with a title, a navigation callback and an overflow menu
 * whose single item logs the user out. The logout click runs three steps in order:
 * LoginService.logout(), then logout on the hosting activity if one was found, then the caller's
 * onLogout callback. Both callbacks default to no-ops, which lets the preview render without
 * wiring.
 */
package com.teltario.rog.librogaccore.ui.profile.control

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.util.ext.findActivity
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ui.control.ROGTopAppBar
import com.teltario.rog.libroguicore.ui.control.ROGTopBarDropDown
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme

@PreviewRog
@Composable
private fun ROGTopAppBarWithDropdownPreview() {
    ArmouryCrateAndroidTheme {
        UCTopAppBar()
    }
}

@Composable
fun UCTopAppBar(
    onNavClicked: () -> Unit = {},
    onLogout: () -> Unit = {}
) {

    val context = LocalContext.current
    // The findActivity result is nullable. When no activity is found, only the activity step of
    // logout is skipped.
    val activity = context.findActivity()
    ROGTopAppBar(
        stringResource(R.string.user_center),
        null,
        onNavClicked = { onNavClicked() },
        endBlocks = {
            ROGTopBarDropDown(
                { Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null) }
            ) {
                DropdownMenuItem(
                    text = { Text(text = stringResource(R.string.logout)) },
                    onClick = remember(activity, onLogout) {
                        {
                            LoginService.logout()
                            activity?.logout()
                            onLogout()
                        }
                    }
                )
            }
        }
    )
}
