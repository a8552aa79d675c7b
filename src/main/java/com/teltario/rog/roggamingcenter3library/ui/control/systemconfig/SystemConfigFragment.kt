/*
 * Shows the device-configuration toggles and keeps them in sync with the connected PC in both
 * directions. On resume, it seeds the view model from the stored PC info. It also registers itself
 * with AppService, so later key-status pushes reach the view model through onKeyStatusChanged.
 * Each pcKey emission is written back into the device manager's PC info. Each click event from the
 * view model becomes a key-event command sent through AppService. The view model is created first
 * in onCreateView because the binding and subscribeObservers both read it.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.systemconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.FragmentSystemconfigBinding
import com.teltario.rog.roggamingcenter3library.connection.Commands
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.service.listener.SystemConfigDataListener
import com.teltario.rog.roggamingcenter3library.service.pojo.PcKey
import com.teltario.rog.roggamingcenter3library.ui.control.ROGControlActivity
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import timber.log.Timber

class SystemConfigFragment : Fragment(), SystemConfigDataListener {
    private lateinit var binding: FragmentSystemconfigBinding
    private lateinit var viewModel: SystemConfigViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this)[SystemConfigViewModel::class.java]
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_systemconfig, container, false
        )

        binding.vm = viewModel
        // Lets data-bound expressions in the layout follow the LiveData values and stop updating
        // once the fragment's view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner

        subscribeObservers()

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Skipped when no PC info is stored, which leaves the toggles without state until a
        // listener push arrives.
        AppService.deviceManager.getPCInfo()?.let {
            viewModel.keyStatusChanged(it.pcKey)
        }
        // Assigned on every resume, replacing whatever listener AppService held before.
        AppService.systemConfigDataListener = this

        (activity as ROGControlActivity).setToolbarTitle(getString(R.string.utilities_title_device_config))
    }

    override fun onKeyStatusChanged(pcKey: PcKey) {
        viewModel.keyStatusChanged(pcKey)
    }

    private fun subscribeObservers() {
        viewModel.pcKey.observe(viewLifecycleOwner) { pcKey ->
            AppService.deviceManager.getPCInfo()?.apply {
                this.pcKey = pcKey
                AppService.deviceManager.setPCInfo(this)
                Timber.d("Update pcInfo = ${AppService.deviceManager.getPCInfo()?.pcKey}")
            }
        }

        viewModel.pcKeyClickEvent.observe(viewLifecycleOwner, EventObserver {
            FeedbackManager.setSystemControlUsed()
            // it.first is the key type and it.second is the state computed by
            // SystemConfigViewModel.onClick; for example, disabling Win arrives here as (Win,
            // false).
            AppService.sendCommand(Commands().keyEvent(it.first, it.second))
        })
    }
}
