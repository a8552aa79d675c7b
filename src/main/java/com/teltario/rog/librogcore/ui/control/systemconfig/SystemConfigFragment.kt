/*
 * Shows the connected PC's system key toggles and keeps them in step with the device manager in
 * both directions. Key state comes in on resume and through the service listener, passes through
 * the view model's pcKey LiveData, and the observer writes it back into the cached PC info. Click
 * events from the view model trigger feedback, analytics and a key command.
 */
package com.teltario.rog.librogcore.ui.control.systemconfig

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.connection.Commands
import com.teltario.rog.librogcore.databinding.FragmentSystemconfigBinding
import com.teltario.rog.librogcore.ext.setToolbarTitle
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.service.listener.SystemConfigDataListener
import com.teltario.rog.librogcore.service.pojo.PcKey
import com.teltario.rog.librogcore.util.EventObserver
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender

class SystemConfigFragment : Fragment(), SystemConfigDataListener {

    private lateinit var viewModel: SystemConfigViewModel
    private lateinit var binding: FragmentSystemconfigBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(SystemConfigViewModel::class.java)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_systemconfig,
            container,
            false
        );
        binding.vm = viewModel
        // Binding to the view lifecycle lets the layout's expressions follow the view model's
        // LiveData and stop once the view is destroyed.
        binding.lifecycleOwner = this.viewLifecycleOwner

        subscribeObservers()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val info = AppService.getDeviceManager().getPCInfo()
        // Shows the cached key state before the service reports any change; with no PC info, the
        // view keeps whatever state it already had.
        info?.let {
            viewModel.keyStatusChanged(it.pcKey)
        }
        // This registers the fragment each time it resumes, so later key-state updates from the
        // service reach onKeyStatusChanged.
        AppService.setSystemConfigDataListener(this)
        setToolbarTitle(getString(R.string.utilities_title_device_config))
    }

    override fun onKeyStatusChanged(pcKey: PcKey) {
        viewModel.keyStatusChanged(pcKey)
    }

    private fun subscribeObservers() {
        viewModel.run {
            // Every posted state, including toggles from local clicks, is copied into the device
            // manager's PC info, so the cached info matches the switches.
            pcKey.observe(viewLifecycleOwner, {
                val info = AppService.getDeviceManager().getPCInfo()
                if (info != null) {
                    info.pcKey = it!!
                    AppService.getDeviceManager().setPCInfo(info)
                }
            })
            // The pair holds the key type and the toggled status worked out in onClick; both go
            // into the command, and only the type goes to analytics.
            pcKeyClickEvent.observe(viewLifecycleOwner, EventObserver {
                FeedbackManager.setSystemControlUsed()
                sendFirebaseKeyEvent(it.first)
                AppService.sendCommand(Commands().keyEvent(it.first, it.second))
            })
        }
    }

    private fun sendFirebaseKeyEvent(mode: PcKey.Type) {
        when (mode) {
            PcKey.Type.Win -> FirebaseEventSender.rcSysConfigWinkey()
            PcKey.Type.Rog -> FirebaseEventSender.rcSysConfigRogkey()
            PcKey.Type.ACkey -> FirebaseEventSender.rcSysConfigRogkey()
            PcKey.Type.TouchPad -> FirebaseEventSender.rcSysConfigTouchPad()
            PcKey.Type.Amplifier-> FirebaseEventSender.rcSysConfigAmplifier()
            PcKey.Type.OdControl -> FirebaseEventSender.rcSysConfigOdControl()
            else -> {}
        }
    }
}
