/*
 * This bottom-sheet step of the feedback flow asks a satisfied user to rate the app in a store. It
 * binds a fragment-scoped FeedbackViewModel to its layout and listens for the rate click. On that
 * click it marks the user as satisfied, opens a store page and then moves on to the thank-you
 * screen. For one country it skips straight to that screen on resume.
 */
package com.teltario.rog.librogcore.ui.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.BsdfragmentRateBinding
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.EventObserver
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class RateFragment : Hilt_RateFragment() {
    private val viewModel: FeedbackViewModel by viewModels()
    private lateinit var binding: BsdfragmentRateBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate<BsdfragmentRateBinding>(inflater, R.layout.bsdfragment_rate, container, false).apply {
            vm = viewModel
            lifecycleOwner = viewLifecycleOwner
        }

        // The sheet cannot be dismissed by back press or an outside touch, so leaving it goes
        // through the rate action or a navigation.
        isCancelable = false

        subscribeObserver()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // isO3Country gives the default locale's three-letter country code; for "CHN" the store
        // step is skipped on every resume.
        if (Locale.getDefault().isO3Country.equals("CHN")) {
            findNavController().navigate(R.id.nav_thankFragment)
        }
    }

    private fun subscribeObserver() {
        // The observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
        // and added again when onCreateView runs.
        viewModel.onRateClickedEvent.observe(viewLifecycleOwner, EventObserver {
            FeedbackManager.setSatisfied()
            try {
                redirectToStore(Const.URL_RATE_MARKET)
            } catch (e: ActivityNotFoundException) {
                // If no activity handles the first store URL, the second one is tried; a second
                // ActivityNotFoundException is not caught here.
                redirectToStore(Const.URL_RATE_PLAY_STORE)
            }
            findNavController().navigate(R.id.nav_thankFragment)
        })
    }

    private fun redirectToStore(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        requireActivity().startActivity(intent)
    }
}
