/*
 * Shows the non-cancelable rate step of the feedback flow as a bottom sheet bound to its own
 * FeedbackViewModel. When the rate event arrives, it marks the user satisfied, opens the store
 * listing and navigates to the thank-you screen. onResume can also jump straight to that screen
 * depending on the default locale, so the user may never see the rate button.
 */
package com.teltario.rog.roggamingcenter3library.ui.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentRateBinding
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

class RateFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel: FeedbackViewModel
    private lateinit var binding: BsdfragmentRateBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // ViewModelProvider(this) scopes the view model to this fragment, so its state is not
        // shared with other fragments that request it the same way.
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.bsdfragment_rate, container, false)
        binding.vm = viewModel
        // Binding to the view lifecycle lets bound LiveData refresh the layout only while this
        // view exists.
        binding.lifecycleOwner = viewLifecycleOwner

        isCancelable = false
        subscribeObserver()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The store rating step is skipped for the China locale
        if (Locale.getDefault().isO3Country == "CHN") {
            findNavController().navigate(R.id.nav_thankFragment)
        }
    }

    private fun subscribeObserver() {
        viewModel.onRateClickedEvent.observe(viewLifecycleOwner, EventObserver {
            FeedbackManager.setSatisfied()
            // The market: link needs an installed store app. If none handles it, startActivity
            // throws ActivityNotFoundException and the web listing is opened instead.
            try {
                redirectToStore("market://details?id=com.teltario.rog.roggamingcenter3")
            } catch (e: ActivityNotFoundException) {
                redirectToStore("https://play.google.com/store/apps/details?id=com.teltario.rog.roggamingcenter3")
            }

            findNavController().navigate(R.id.nav_thankFragment)
        })
    }

    private fun redirectToStore(url: String) {
        requireActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

}
