/*
 * First step of the feedback flow: a non-dismissable bottom sheet whose view model emits a yes/no
 * like event, on which the fragment branches its navigation. True leads to the rate destination
 * and false to the comment destination. The comment destination gets a fresh FeedbackViewModel,
 * because each fragment scopes its own.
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
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentFeedbackBinding
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FeedbackFragment : BottomSheetDialogFragment() {
    private lateinit var binding: BsdfragmentFeedbackBinding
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
                R.layout.bsdfragment_feedback,
                container,
                false
            )
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // Without this, the user could close the sheet by back press or outside touch and skip the
        // navigation branch below.
        isCancelable = false

        subscribeObserver()
        return binding.root
    }

    private fun subscribeObserver() {
        viewModel.onLikeClickedEvent.observe(viewLifecycleOwner, EventObserver {
            // The Boolean gives exactly two outcomes: true navigates to the rate fragment and
            // false to the comment fragment.
            if (it) {
                findNavController().navigate(R.id.action_nav_feedbackFragment_to_nav_rateFragment)
            } else {
                findNavController().navigate(R.id.action_feedbackFragment_to_commentFragment)
            }
        })
    }

}
