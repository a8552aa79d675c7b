/*
 * Bottom-sheet step of the feedback flow that rechecks whether the comment is complete whenever
 * the email or any of three flags changes. When the view model fires its send event, it navigates
 * along the action to the thank fragment. The view model is scoped to this fragment, so it is a
 * separate FeedbackViewModel instance from the one used by FeedbackFragment. Because the user
 * cannot dismiss the sheet, leaving it goes through navigation.
 */
package com.teltario.rog.roggamingcenter3library.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentCommentBinding
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CommentFragment : BottomSheetDialogFragment() {
    private lateinit var binding: BsdfragmentCommentBinding
    private lateinit var viewModel: FeedbackViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this)[FeedbackViewModel::class.java]
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.bsdfragment_comment,
                container,
                false
            )
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // Turns off dismissal by back press or by touching outside the sheet.
        isCancelable = false

        subscribeObserver()

        return binding.root
    }

    private fun subscribeObserver() {
        // Tied to the view lifecycle, so navigation is not attempted after the view is gone.
        viewModel.onSendClickedEvent.observe(viewLifecycleOwner, EventObserver {
            findNavController().navigate(R.id.action_commentFragment_to_thankFragment)
        })

        // Every source triggers the same recheck. LiveData also delivers any value it already
        // holds on subscription, so the check runs once up front for each source that has one.
        viewModel.email.observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }

        // isDeviceNotRecognized() is called once here, so the observer stays attached to the
        // LiveData it returns at this moment.
        viewModel.isDeviceNotRecognized().observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }

        viewModel.isAppCrashed().observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }

        viewModel.isUnstableConnection().observe(viewLifecycleOwner) {
            viewModel.isCommentFinished()
        }
    }
}
