/*
 * Drives the remote power mode screen, showing the mode the PC reports and sending a command when
 * the user picks one. Incoming modes arrive through onPCInfoChanged, once this fragment is
 * registered as the PowerDataListener in onResume, or from the stored PCInfo on resume, and go
 * through updateView into the view model. The tgMode observer then writes the mode back into
 * AppService.deviceManager.pCInfo and refreshes the image and toolbar. A click updates the image
 * at once, sends a command and raises commandCount, so updateView drops that many incoming
 * updates.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.connection.Commands
import com.teltario.rog.roggamingcenter3library.databinding.FragmentPowermodeBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.service.listener.PowerDataListener
import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode
import com.teltario.rog.roggamingcenter3library.service.pojo.ThrottleGearMode.Type
import com.teltario.rog.roggamingcenter3library.ui.control.ROGControlActivity
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.teltario.rog.roggamingcenter3library.util.FeedbackManager
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread

import timber.log.Timber

class PowerModeFragment : Fragment(), PowerDataListener {
    internal lateinit var viewModel: PowerModeViewModel

    /**
     * A count for remote command been sent and will be ignored temporarily.
     */
    private var commandCount = 0

    private lateinit var binding: FragmentPowermodeBinding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        viewModel = ViewModelProvider(this).get(PowerModeViewModel::class.java)
        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_powermode, container,
                false)
        binding.lifecycleOwner = viewLifecycleOwner

        binding.vm = viewModel

        // Observers are bound to viewLifecycleOwner here, before onResume can push the first
        // update.
        subscribeObservers()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        //set the callback which handling data update
        AppService.setPowerDataListener(this)

        // update data
        AppService.deviceManager.pCInfo?.throttleGearMode?.let {
            // Shows the last known mode right away instead of waiting for the next callback; this
            // still goes through the commandCount check in updateView.
            updateView(it)
        }

        (activity as ROGControlActivity).setToolbarTitle(
                getString(R.string.main_title_remote_control),
                getString(R.string.toolbar_subtitle_connect, AppService.deviceManager.pCInfo?.modelName))
    }

    override fun onPCInfoChanged(throttleGearMode: ThrottleGearMode) {
        updateView(throttleGearMode)
    }

    private fun subscribeObservers() {
        viewModel.tgMode.observe(viewLifecycleOwner, Observer<ThrottleGearMode> { throttleGearMode ->
            // update pcInfo
            AppService.deviceManager.pCInfo?.apply {
                // Copies the displayed mode into the shared PCInfo, so later reads of pCInfo,
                // including the one in onResume, see this mode.
                this.throttleGearMode = throttleGearMode
                AppService.deviceManager.pCInfo = this
                viewModel.updateImage(getPresenterImageId(this.throttleGearMode.mode))
            }
            Timber.d("Update pcInfo = ${AppService.deviceManager.pCInfo?.throttleGearMode}")

            runOnUiThread {
                (activity as ROGControlActivity).setToolbarTitle(
                        getString(R.string.main_title_remote_control),
                        getString(R.string.toolbar_subtitle_connect, AppService.deviceManager.pCInfo?.modelName))
            }
        })
        // update mode
        viewModel.onClickEvent.observe(viewLifecycleOwner, EventObserver {
            FeedbackManager.setRemoteControlUsed()
            runOnUiThread {
                // The image changes before any reply arrives, giving immediate feedback for the
                // chosen mode.
                viewModel.updateImage(getPresenterImageId(it))
            }
            AppService.sendCommand(Commands().powerModeEvent(it))
            // Each command sent reserves one incoming update for updateView to skip.
            ++commandCount
        })
    }

    private fun updateView(throttleGearMode: ThrottleGearMode) {
        // Drops one update per pending command: after two quick clicks commandCount is 2, the next
        // two updates are ignored, and only the third is shown.
        if (commandCount > 0) {
            --commandCount
            return
        }
        viewModel.updateThrottleGearMode(throttleGearMode)
        viewModel.updateImage(getPresenterImageId(throttleGearMode.mode))
        // Hides the initial progress indicator once a mode has been accepted.
        viewModel.isProgressbarShow(false)
    }

    fun getPresenterImageId(type: Type): Int {
        // The when has no else branch, so it must cover every Type constant; adding a Type without
        // a case here fails to compile.
        return when (type) {
            Type.Windows -> R.drawable.asus_mac_mode_windows
            Type.Silent -> R.drawable.asus_mac_mode_silence
            Type.Performance -> R.drawable.asus_mac_mode_perfomance
            Type.Turbo -> R.drawable.asus_mac_mode_turbo
            Type.Manual -> R.drawable.asus_mac_mode_manual
        }
    }

}
