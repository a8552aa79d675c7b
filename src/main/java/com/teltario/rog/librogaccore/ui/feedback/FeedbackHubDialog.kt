/*
 * The form is drawn by Compose inside the fragment's view. It is given EmptyDestinationsNavigator
 * because the dialog sits outside any navigation graph, and its back action dismisses the
 * fragment.
 */
package com.teltario.rog.librogaccore.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.ramcosta.composedestinations.navigation.EmptyDestinationsNavigator
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * The feedback hub form as a full-screen dialog, for screens outside the Compose navigation; its
 * cancel button closes it.
 */
@AndroidEntryPoint(DialogFragment::class)
class FeedbackHubDialog : Hilt_FeedbackHubDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                ArmouryCrateAndroidTheme {
                    FeedbackHubView(navigator = EmptyDestinationsNavigator, onNavBackPressed = { dismiss() })
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // Set after super.onStart has shown the dialog, so the full-screen size replaces the
        // window's default wrap-content size.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
