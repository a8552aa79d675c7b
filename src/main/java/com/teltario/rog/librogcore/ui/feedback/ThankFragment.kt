/*
 * Shows a bottom sheet that the user cannot cancel, built from the thank-you layout with a
 * FeedbackViewModel bound to it. Each time its view is created, it records satisfaction with
 * FeedbackManager.
 */
package com.teltario.rog.librogcore.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.BsdfragmentThankBinding
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * A simple [Fragment] subclass.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class ThankFragment : Hilt_ThankFragment() {
    private lateinit var binding: BsdfragmentThankBinding
    private val viewModel : FeedbackViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding  = DataBindingUtil.inflate(inflater, R.layout.bsdfragment_thank, container, false)

        binding.vm = viewModel
        // With the view's lifecycle as owner, LiveData used in the layout stops being observed
        // when the sheet's view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner

        // Back presses and outside taps do not close the sheet.
        isCancelable = false

        // This runs on every view creation, including recreation after a configuration change.
        FeedbackManager.setSatisfied()

        return binding.root
    }
}
