/*
 * Lets the user pick the PC's power mode and keeps the screen in step with the mode the PC
 * reports. A click in PowerModeViewModel emits onClickEvent, which this fragment turns into a
 * power mode command, an analytics event and a raised command count. Incoming ThrottleGearMode
 * updates arrive through PowerDataListener and go to updateView, which drops one update per
 * counted command. Both paths end in tgMode, whose observer writes the mode back into the stored
 * PCInfo and refreshes the mode image and the toolbar.
 */
package com.teltario.rog.librogcore.ui.control.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.connection.Commands
import com.teltario.rog.librogcore.databinding.FragmentPowermodeBinding
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.ext.setToolbarTitle
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.feedback.FeedbackManager
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.service.listener.PowerDataListener
import com.teltario.rog.librogcore.service.pojo.ThrottleGearMode
import com.teltario.rog.librogcore.util.EventObserver
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog

class PowerModeFragment : Fragment(), PowerDataListener {

    private lateinit var binding: FragmentPowermodeBinding
    lateinit var viewModel: PowerModeViewModel
    /**
     * Number of sent commands whose incoming updates are still to be ignored; each click raises it
     * and updateView lowers it.
     */
    private var commandCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewModel = ViewModelProvider(this).get(PowerModeViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_powermode, container, false)
        binding.vm = viewModel
        binding.lifecycleOwner = viewLifecycleOwner
        subscribeObservers()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Registers this fragment for mode updates, then shows the mode already held in PCInfo.
        // That mode also goes through the skip count in updateView.
        AppService.setPowerDataListener(this)
        (AppService.getDeviceManager().getPCInfo()?.throttleGearMode)?.apply { updateView(this) }
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.main_title_remote_control),
                getString(R.string.toolbar_subtitle_connect, AppService.getDeviceManager().getPCInfo()?.modelName))
    }

    override fun onPCInfoChanged(throttleGearMode: ThrottleGearMode) {
        updateView(throttleGearMode)
    }

    private fun subscribeObservers() {
        viewModel.tgMode.observe(viewLifecycleOwner, Observer { powerType ->
            AppService.getDeviceManager().getPCInfo()?.let {
                // Copies the observed mode into the device manager's PCInfo, so later reads such
                // as the next onResume start from it.
                it.throttleGearMode = powerType!!
                AppService.getDeviceManager().setPCInfo(it)
                viewModel.updateImage(getPresenterImageId(it.throttleGearMode.mode))
            }
            RLog.d("Update pcInfo = ${AppService.getDeviceManager().getPCInfo()?.throttleGearMode}")
            runOnUiThread {
                setToolbarTitle(getString(R.string.main_title_remote_control), getString(
                    R.string.toolbar_subtitle_connect, AppService.getDeviceManager().getPCInfo()?.modelName))
            }
        })

        // For a single click, this observer runs before the tgMode observer, because onClick sets
        // this value directly while tgMode is posted.
        viewModel.onClickEvent.observe(viewLifecycleOwner, EventObserver {
            FeedbackManager.setRemoteControlUsed()
            runOnUiThread {
                viewModel.updateImage(getPresenterImageId(it))
            }
            sendFirebasePowerModeEvent(it)
            AppService.sendCommand(Commands().powerModeEvent(it))
            commandCount++
        })
    }

    private fun updateView(throttleGearMode: ThrottleGearMode) {
        // Skip one incoming update for each command sent from this screen
        if (commandCount > 0) {
            commandCount--
            return
        }
        viewModel.updateThrottleGearMode(throttleGearMode)
        viewModel.updateImage(getPresenterImageId(throttleGearMode.mode))
        // Clears the initializing flag, which starts true, once an update is actually applied.
        viewModel.isProgressbarShow(false)
    }

    /**
     * The when is an expression covering every Type, so adding a Type will not compile until it
     * has a branch here.
     */
    fun getPresenterImageId(type: ThrottleGearMode.Type) = when (type) {
        ThrottleGearMode.Type.Windows -> R.drawable.asus_mac_mode_windows
        ThrottleGearMode.Type.Silent -> R.drawable.asus_mac_mode_silence
        ThrottleGearMode.Type.Performance -> R.drawable.asus_mac_mode_perfomance
        ThrottleGearMode.Type.Turbo -> R.drawable.asus_mac_mode_turbo
        ThrottleGearMode.Type.Manual -> R.drawable.asus_mac_mode_manual
    }

    private fun sendFirebasePowerModeEvent(mode: ThrottleGearMode.Type) {
        when (mode) {
            ThrottleGearMode.Type.Windows -> FirebaseEventSender.rcModeWindows()
            ThrottleGearMode.Type.Silent -> FirebaseEventSender.rcModeSilent()
            ThrottleGearMode.Type.Performance -> FirebaseEventSender.rcModePerformance()
            ThrottleGearMode.Type.Turbo -> FirebaseEventSender.rcModeTurbo()
            ThrottleGearMode.Type.Manual -> FirebaseEventSender.rcModeManual()
        }
    }
}
