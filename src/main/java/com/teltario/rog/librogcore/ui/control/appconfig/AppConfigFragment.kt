/*
 * Shows the connected device's per-app settings and lets the user pick one profile per app through
 * a dialog. On resume it copies the device manager's current AppConfig list into the view model
 * and registers with AppService, so later single changes arrive through onAppConfigDataChanged. A
 * view-model click event looks up that type's AppConfig and opens a radio-button dialog.
 * Confirming it stores the chosen id in the AppConfig, sends the matching FirebaseEventSender
 * call, and sends an appConfigEvent command through AppService.
 */
package com.teltario.rog.librogcore.ui.control.appconfig

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.connection.Commands
import com.teltario.rog.librogcore.databinding.FragmentAppconfigBinding
import com.teltario.rog.librogcore.ext.setToolbarTitle
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.service.listener.AppConfigDataListener
import com.teltario.rog.librogcore.service.pojo.AppConfig
import com.teltario.rog.librogcore.util.EventObserver
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.librogfirebase.event.GAEvents
import com.teltario.rog.libroglogger.RLog

class AppConfigFragment : Fragment(), AppConfigDataListener{

    private lateinit var viewModel: AppConfigViewModel
    private lateinit var binding: FragmentAppconfigBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(AppConfigViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_appconfig, container, false)
        binding.vm = viewModel
        binding.lifecycleOwner = this.viewLifecycleOwner

        subscribeObservers()

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Reloads the state on every resume, so changes made while the page was paused are picked
        // up. An empty list leaves the view model as it was.
        val list = AppService.getDeviceManager().getAppConfigList()
        RLog.d("getAppConfigList size = ${list.size}")
        for(config: AppConfig in list) {
            viewModel.updateAppConfigStatus(config)
        }

        // Registered after the initial load and again on each resume, so pushed updates go to
        // onAppConfigDataChanged.
        AppService.setAppConfigDataListener(this)

        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.utilities_title_app_config))
    }

    /**
     * Applies a single pushed config the same way onResume applies each item of the full list.
     */
    override fun onAppConfigDataChanged(appConfig: AppConfig) {
        RLog.d("onAppConfigDataChanged = $appConfig")
        viewModel.updateAppConfigStatus(appConfig)
    }

    private fun subscribeObservers() {
        // If the device manager has no AppConfig for the clicked type, the let block is skipped
        // and no dialog opens.
        viewModel.clickEvent.observe(viewLifecycleOwner, EventObserver { appType: AppConfig.Type ->
            AppService.getDeviceManager().getAppConfig(appType)?.let {
                showDialog(it)
            }
        })
    }

    /**
     * Builds the dialog's body from appType.profileList. In each pair, the first value becomes the
     * radio button id and the second becomes its label.
     */
    private fun showDialog(appType: AppConfig) {

        val titleView = View.inflate(context, R.layout.app_dialog_title_layout, null)
        with (titleView.findViewById<TextView>(R.id.DialogTitleText)) {
            this.text = AppConfig.appConfigTypeString[appType.appType]
        }

        val contentView = View.inflate(context, R.layout.app_dialog_content_layout, null)
        with (contentView.findViewById<RadioGroup>(R.id.ProfileGroup)) {
            appType.profileList.forEach {

                val rb = RadioButton(this@AppConfigFragment.context)
                // Each profile id string must parse as an Int; a non-numeric id throws
                // NumberFormatException. The OK handler turns the checked button id back into a
                // string, so profile "3" becomes button id 3 and later selectedId "3".
                rb.id = it.first.toInt()
                rb.text = it.second
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.7f)
                rb.setButtonDrawable(R.drawable.radiobutton_bg_selector)
                rb.setTextColor(this@AppConfigFragment.resources.getColorStateList(R.color.radiobutton_textcolor_selector, null))
                // The padding and the margins below are raw pixel values, while the text size
                // above is in sp.
                rb.setPadding(66, 0, 0, 0)

                val lp = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(0, 30, 0, 0)

                rb.layoutParams = lp

                this.addView(rb)

                // Marks only the profile whose id equals the stored selectedId. If no profile
                // matches, no button starts checked.
                rb.isChecked = it.first == appType.selectedId

            }
        }

        val dialog = AlertDialog.Builder(activity, R.style.AppDialog)
            .setCustomTitle(titleView)
            .setView(contentView)
            .show()

        // The OK button is looked up through the shown dialog's window, so it must come from the
        // custom layouts. If it is not found, no confirm handler is attached.
        dialog?.window?.findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
            val rg = dialog.window?.findViewById<RadioGroup>(R.id.ProfileGroup)

            // checkedRadioButtonId is -1 when no button is checked, so that case is stored as "-1"
            // and passed on to both the event and the command.
            val selectedId = rg!!.checkedRadioButtonId
            appType.selectedId = selectedId.toString()

            // The event is sent before the command and uses the string form of the id just stored.
            sendFirebasePowerModeEvent(appType.appType, appType.selectedId)

            val commands = Commands()
            AppService.sendCommand(commands.appConfigEvent(appType.appType, selectedId))

            dialog.dismiss()
        }

        dialog.apply {
            setCanceledOnTouchOutside(true)
            getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(15f)
            getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(15f)
        }.window!!.apply {
            // Sizes the window to wrap its content instead of using the theme's default width.
            setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

    }

    /**
     * Sends through one per-type helper. Any other AppConfig type sends nothing.
     */
    private fun sendFirebasePowerModeEvent(appType: AppConfig.Type, modeId: String) {
        when(appType) {
            AppConfig.Type.GameFirst -> {
                sendGameFirstEvent(modeId)
            }
            AppConfig.Type.GameVisual -> {
                sendGameVisualEvent(modeId)
            }
            AppConfig.Type.SonicStudio -> {
                sendSonicStudioEvent(modeId)
            }
            AppConfig.Type.SonicRadar -> {
                sendSonicRadarEvent(modeId)
            }
            else -> {}
        }
    }

    /**
     * Compares modeId with each GAEvents index value in turn and makes only the first matching
     * call; an id that matches none sends nothing. The three helpers below follow the same
     * pattern.
     */
    private fun sendGameFirstEvent(modeId: String) {
        if(modeId == GAEvents.Index.GameFirstAI.`val`) {
            FirebaseEventSender.rcGameFirstAI()
        }
        else if(modeId == GAEvents.Index.GameFirstLiveStream.`val`) {
            FirebaseEventSender.rcGameFirstLiveStream()
        }
        else if(modeId == GAEvents.Index.GameFirstMultimedia.`val`) {
            FirebaseEventSender.rcGameFirstMultimedia()
        }
        else if(modeId == GAEvents.Index.GameFirstGameFirst.`val`) {
            FirebaseEventSender.rcGameFirstGameFirst()
        }
    }

    private fun sendGameVisualEvent(modeId: String) {
        if(modeId == GAEvents.Index.GameVisualCinema.`val`) {
            FirebaseEventSender.rcGameVisualCinema()
        }
        else if(modeId == GAEvents.Index.GameVisualDefault.`val`) {
            FirebaseEventSender.rcGameVisualDefault()
        }
        else if(modeId == GAEvents.Index.GameVisualEyeCare.`val`) {
            FirebaseEventSender.rcGameVisualEyeCare()
        }
        else if(modeId == GAEvents.Index.GameVisualFPS.`val`) {
            FirebaseEventSender.rcGameVisualFPS()
        }
        else if(modeId == GAEvents.Index.GameVisualRacing.`val`) {
            FirebaseEventSender.rcGameVisualRacing()
        }
        else if(modeId == GAEvents.Index.GameVisualRTS_RPG.`val`) {
            FirebaseEventSender.rcGameVisualRTSRPG()
        }
        else if(modeId == GAEvents.Index.GameVisualScenery.`val`) {
            FirebaseEventSender.rcGameVisualScenery()
        }
        else if(modeId == GAEvents.Index.GameVisualVivid.`val`) {
            FirebaseEventSender.rcGameVisualVivid()
        }
    }

    private fun sendSonicStudioEvent(modeId: String) {
        if(modeId == GAEvents.Index.SonicStudioOff.`val`) {
            FirebaseEventSender.rcSonicStudioOff()
        }
        else if(modeId == GAEvents.Index.SonicStudioMusic.`val`) {
            FirebaseEventSender.rcSonicStudioMusic()
        }
        else if(modeId == GAEvents.Index.SonicStudioMovie.`val`) {
            FirebaseEventSender.rcSonicStudioMovie()
        }
        else if(modeId == GAEvents.Index.SonicStudioGaming.`val`) {
            FirebaseEventSender.rcSonicStudioGaming()
        }
        else if(modeId == GAEvents.Index.SonicStudioCommunication.`val`) {
            FirebaseEventSender.rcSonicStudioCommunication()
        }
    }

    private fun sendSonicRadarEvent(modeId: String) {
        if(modeId == GAEvents.Index.SonicRadarOFF.`val`) {
            FirebaseEventSender.rcSonicRadarOff()
        }
        else if(modeId == GAEvents.Index.SonicRadarOn.`val`) {
            FirebaseEventSender.rcSonicRadarOn()
        }
    }
}
