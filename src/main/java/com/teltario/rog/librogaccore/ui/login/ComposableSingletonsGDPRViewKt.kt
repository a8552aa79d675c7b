/*
 * Holds composable lambdas as object fields: two text labels for row content and a GDPR screen
 * assembled from them. gdprScreen hands drawerContent to ROGEntryView as its content, and
 * drawerContent, given a DrawerState, lays GDPRView out in a top-start column.
 */
package com.teltario.rog.librogaccore.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.librogaccore.R
import com.teltario.rog.librogaccore.ui.login.intent.GDPRViewModel
import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsGDPRViewKt {
    /**
     * The RowScope receiver lets this be passed wherever row content is expected, and the text is
     * resolved from the cancel string resource at composition.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(text = stringResource(R.string.cancel))
        }

    /**
     * Unlike cancelLabel, this text is a fixed literal and does not come from the string
     * resources.
     */
    internal val okLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text("OK")
        }

    internal val drawerContent: @Composable (DrawerState) -> Unit =
        @Composable {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The nav controller is remembered at this call site, it is the DrawerState
                // argument, and the view model is built directly here with no saved state handle.
                GDPRView(
                    rememberNavController(),
                    it,
                    GDPRViewModel(
                        savedStateHandle = null,
                    ),
                )
            }
        }

    internal val gdprScreen: @Composable () -> Unit =
        @Composable {
            // The navigator is EmptyDestinationsNavigator and no view model is supplied, so
            // drawerContent gives the whole body.
            ROGEntryView(
                navigator = EmptyDestinationsNavigator,
                viewModel = null,
                content = drawerContent,
            )
        }
}
