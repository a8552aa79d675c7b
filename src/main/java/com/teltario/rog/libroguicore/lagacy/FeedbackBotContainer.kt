/*
 * Shows the feedback prompt as a bottom sheet whose body is the Compose FeedbackBottomSheet hosted
 * inside an inflated layout. Both callbacks dismiss the sheet, and the feedback-hub callback then
 * asks the application, cast to ROGBaseApplication, to open the hub.
 */
package com.teltario.rog.libroguicore.lagacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.teltario.rog.libroguicore.R
import com.teltario.rog.libroguicore.ROGBaseApplication
import com.teltario.rog.libroguicore.ui.internal.feedback.FeedbackBottomSheet
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FeedbackBotContainer() : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Back presses and outside taps cannot close the sheet, so it closes only through the two
        // callbacks below.
        setCancelable(false)
        val v: View = inflater.inflate(R.layout.fragment_feedback_container, container, false)
        // Set the custom layout to this dialog fragment
        (v.findViewById<View>(R.id.layout_feedback_bot_view) as ComposeView).setContent {
            FeedbackBottomSheet(onCancel = {
                dismiss()
            }, onFeedbackHub = {
                dismiss()
                (requireActivity().application as ROGBaseApplication).onShowFeedBackHub()
            })
        }
        // Return the dialog view
        return v
    }
}
