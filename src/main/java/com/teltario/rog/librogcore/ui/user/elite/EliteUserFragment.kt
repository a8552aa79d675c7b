/*
 * Drives an elite member's profile screen by inflating a data-bound layout whose variables read
 * from EliteUserViewModel. On each resume it copies the member return data and profile from
 * AppService into the view model. It then starts an IO coroutine that fetches the AC profile and
 * posts the headshot, the tier icon and the score progress. The view model posts with postValue,
 * so these values reach the bound views on the main thread. If either AppService value is null,
 * nothing is pushed and an error is logged instead.
 */
package com.teltario.rog.librogcore.ui.user.elite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentUserEliteBinding
import com.teltario.rog.librogcore.ext.getBitmapDrawableFromId
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.libroglogger.RLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EliteUserFragment : Fragment() {

    private lateinit var viewModel: EliteUserViewModel
    private lateinit var binding: FragmentUserEliteBinding

    companion object {
        fun newInstance() = EliteUserFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so its LiveData state
        // survives view recreation.
        viewModel = ViewModelProvider(this).get(EliteUserViewModel::class.java)
        binding = DataBindingUtil.inflate<FragmentUserEliteBinding>(
            inflater,
            R.layout.fragment_user_elite,
            container,
            false
        ).apply {
            vm = viewModel
            // Binding to viewLifecycleOwner stops the layout's LiveData observers when the
            // fragment's view is destroyed, even if the fragment itself lives on.
            lifecycleOwner = viewLifecycleOwner
        }

        return binding.root
    }


    override fun onResume() {
        super.onResume()

        if (AppService.getAsusReturnData() != null && AppService.eliteUserProfile != null) {
            viewModel.updateAsusMemberReturnData(AppService.getAsusReturnData()!!)
            viewModel.updateUserProfile(AppService.eliteUserProfile!!)

            // lifecycleScope cancels this coroutine when the fragment is destroyed, and the
            // AppService calls run off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                // When the AC profile is null the whole block is skipped, so the previous images
                // and progress stay on screen.
                AppService.getEliteUserProfileForAC()?.let { eliteUserProfileForAC ->
                    viewModel.setHeadShotImg(
                        AppService.getEliteUserHeadshot() ?: getBitmapDrawableFromId(R.drawable.asus_gc_android_userprofile_head_ic)
                    )
                    viewModel.setTierImg(
                        AppService.getEliteRankIcon() ?: getBitmapDrawableFromId(R.drawable.asus_gc_badge_bg)
                    )
                    // Both tierInfo.score and tierInfo.scoreToReach must be non-null here, or the
                    // coroutine throws.
                    viewModel.updateScoreProgress(
                        eliteUserProfileForAC.tierInfo.score!!,
                        eliteUserProfileForAC.tierInfo.scoreToReach!!
                    )
                }
            }
        } else RLog.e("null exception handling")
    }
}
