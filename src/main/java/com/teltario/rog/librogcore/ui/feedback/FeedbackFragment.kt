/*
 * Shows a bottom sheet that cannot be cancelled, inflates a data-bound layout wired to its view
 * model, and reacts to the view model's like-click event. A true value navigates to the rating
 * destination, and false opens a feedback hub sheet instead. The observer is registered in
 * onCreateView because it depends on the view lifecycle that exists only after inflation.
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
import com.teltario.rog.librogcore.databinding.BsdfragmentFeedbackBinding
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class FeedbackFragment : Hilt_FeedbackFragment() {

    private lateinit var binding: BsdfragmentFeedbackBinding
    private val viewModel: FeedbackViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bsdfragment_feedback, container, false)
        binding.vm = viewModel
        // Giving the binding the view's lifecycle owner lets LiveData expressions in the layout
        // update while the view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        // Back presses and outside taps will not dismiss this sheet.
        this.isCancelable = false
        subscribeObserver()
        return binding.root
    }

    private fun subscribeObserver(){
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // recreated views do not stack duplicate observers.
        viewModel.onLikeClickedEvent.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                findNavController().navigate(R.id.action_nav_feedbackFragment_to_nav_rateFragment)
            } else {
                // The hub sheet goes on the parent fragment manager under a fixed tag rather than
                // through the navigation graph.
                FeedbackHubFragment().show(parentFragmentManager, FeedbackManager.TAG_FEEDBACK_HUB)
            }
        })
    }
}
