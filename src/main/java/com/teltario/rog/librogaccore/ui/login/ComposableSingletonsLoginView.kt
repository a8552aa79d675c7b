package com.teltario.rog.librogaccore.ui.login

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController

import com.teltario.rog.librogaccore.ui.login.intent.LoginViewModel
import com.teltario.rog.libroguicore.ui.ROGEntryView
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator

// Login view content with a fresh nav controller and a view model without dependencies
internal val loginViewContent: @Composable (DrawerState) -> Unit = { LoginView(
        it,
        rememberNavController(),
        LoginViewModel(null, null)
    )
}

// Entry view hosting the login view, wired to a navigator that does nothing
internal val loginEntryContent: @Composable () -> Unit = { ROGEntryView(
        navigator = EmptyDestinationsNavigator,
        onActivated = null,
        content = loginViewContent
    )
}
