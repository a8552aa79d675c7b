package com.teltario.rog.librogcore.ui.feedback

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The bottom sheet that FeedbackManager shows and dismisses around the feedback pages (feedback,
 * rate, comment, thanks).
 */
class ContainerFragment : BottomSheetDialogFragment()
