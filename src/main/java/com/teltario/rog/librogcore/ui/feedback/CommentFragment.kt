/*
 * Shows a feedback comment form as a bottom sheet that cannot be dismissed, with its layout bound
 * to a FeedbackViewModel. When the view model raises its send-clicked event, the fragment
 * navigates to the thank-you screen. Whenever the email or any of the three problem flags changes,
 * it asks the view model to re-check whether the form is complete.
 */
package com.teltario.rog.librogcore.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.BsdfragmentCommentBinding
import com.teltario.rog.librogcore.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * With Hilt's Gradle plugin, the generated Hilt_CommentFragment base class extends
 * BottomSheetDialogFragment.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class CommentFragment : Hilt_CommentFragment() {

    private lateinit var binding: BsdfragmentCommentBinding
    private val viewModel: FeedbackViewModel by viewModels()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(inflater, R.layout.bsdfragment_comment, container, false)
        binding.vm = viewModel
        // Without a lifecycle owner, LiveData expressions in the layout would not update as the
        // view model's values change.
        binding.lifecycleOwner = viewLifecycleOwner
        // Back presses and taps outside the sheet do nothing, so the sheet is left only through
        // navigation.
        setCancelable(false)

        subscribeObserver()

        return binding.root
    }

    /**
     * Each observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed and
     * is not added twice if the view is created again.
     */
    private fun subscribeObserver() {
        viewModel.onSendClickedEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(R.id.action_commentFragment_to_thankFragment)
        })

        // Re-check whether the comment form is complete whenever one of its inputs changes
        viewModel.email.observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }
        viewModel.isDeviceNotRecognized.observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }
        viewModel.isAppCrashed.observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }
        viewModel.isUnstableConnection.observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }
    }

}
