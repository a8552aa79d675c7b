/*
 * Shows the final, non-cancelable thank-you bottom sheet of the feedback flow and records the user
 * as satisfied once its view is created.
 */
package com.teltario.rog.roggamingcenter3library.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.BsdfragmentThankBinding
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ThankFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel: FeedbackViewModel
    private lateinit var binding: BsdfragmentThankBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so this is a separate FeedbackViewModel instance from the one
        // RateFragment holds.
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.bsdfragment_thank, container, false)
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        isCancelable = false
        // Runs on every view creation, including recreation, so satisfaction is recorded even when
        // this screen is reached without the rate button.
        FeedbackManager.setSatisfied()
        return binding.root
    }

}
