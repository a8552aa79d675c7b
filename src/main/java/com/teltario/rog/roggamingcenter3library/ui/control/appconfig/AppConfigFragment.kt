/*
 * Runs the app-config screen. The fragment binds an AppConfigViewModel to the layout and copies
 * each cached AppConfig into it on resume. It then registers with AppService, which delivers later
 * changes through onAppConfigDataChanged. When the view model emits a click event, the fragment
 * looks up the AppConfig for the tapped type and opens a dialog with one radio button per profile.
 * Confirming the dialog sends an appConfigEvent command carrying the checked button's id.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.appconfig

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.connection.Commands
import com.teltario.rog.roggamingcenter3library.databinding.FragmentAppconfigBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.service.listener.AppConfigDataListener
import com.teltario.rog.roggamingcenter3library.service.pojo.AppConfig
import com.teltario.rog.roggamingcenter3library.ui.control.ROGControlActivity
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import timber.log.Timber

class AppConfigFragment : Fragment(),
    AppConfigDataListener {

    private  lateinit var viewModel: AppConfigViewModel
     private lateinit var binding: FragmentAppconfigBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View? {
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives view
        // recreation; it must exist before binding.vm and subscribeObservers use it.
        viewModel = ViewModelProvider(this).get(AppConfigViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_appconfig, container, false)
        binding.vm = viewModel
        // With viewLifecycleOwner set, the layout's LiveData expressions update while the view is
        // alive and stop when it is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        subscribeObservers()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Re-seeding from the device manager's cached list on every resume shows values that
        // changed while the screen was hidden, before any new callback arrives.
        val data = AppService.deviceManager.appConfigList
        Timber.d("getAppConfigList size = " + data.size)
        for (appConfig in data) {
            viewModel.updateAppConfigStatus(appConfig)
        }
        // Registering after seeding means AppService pushes each later change through
        // onAppConfigDataChanged.
        AppService.setAppConfigDataListener(this)
        (activity as ROGControlActivity).setToolbarTitle(getString(R.string.utilities_title_app_config))
    }

    /**
     * updateAppConfigStatus uses postValue, so AppService may call this from a background thread.
     */
    override fun onAppConfigDataChanged(appConfig: AppConfig) {
        viewModel.updateAppConfigStatus(appConfig)

    }

    private fun subscribeObservers() {
        // The observer is tied to viewLifecycleOwner and goes away with the view; if the device
        // manager has no config for the type, no dialog opens.
        viewModel.clickEvent.observe(viewLifecycleOwner, EventObserver { type: AppConfig.Type ->
            val appConfig: AppConfig? = AppService.deviceManager.getAppConfig(type)
            if(appConfig != null)  showDialog(appConfig)
        })
    }

    private fun showDialog(appType: AppConfig) {
        val viewCustomTitle: View = View.inflate(context, R.layout.app_dialog_title_layout, null)
        val mTitleText = viewCustomTitle.findViewById<TextView>(R.id.DialogTitleText)
        mTitleText.text = AppConfig.appConfigTypeString.get(appType.appType)


        val viewCustom: View = View.inflate(context, R.layout.app_dialog_content_layout, null)
        val group = viewCustom.findViewById<RadioGroup>(R.id.ProfileGroup)


        // Each profile is (id, label); the id doubles as the radio button id
        for(profiles: Pair<String, String> in appType.profileList)  {
            val button = RadioButton(context)
            // toInt throws NumberFormatException for a non-numeric id, so every profile id must be
            // an integer string.
            button.id = profiles.first.toInt()
            button.text = profiles.second
            button.setButtonDrawable(R.drawable.radiobutton_bg_selector)
            button.setTextColor(resources.getColorStateList(R.color.radiobutton_textcolor_selector, null))
            button.setPadding(66,0,0,0)
            val params = RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0,30,0,0)
            button.layoutParams = params
            group.addView(button)
            // The check compares strings, not parsed ints, so a selectedId of "1" does not check a
            // profile whose id is "01", even though both give button id 1.
            if(profiles.first == appType.selectedId) {
                button.isChecked = true
            }
         }
        val ad = AlertDialog.Builder(activity, R.style.AppDialog)
            .setPositiveButton(R.string.dialog_confirm,
                DialogInterface.OnClickListener { dialog, _ ->
                    val rgProfile = (dialog as AlertDialog).findViewById<RadioGroup>(R.id.ProfileGroup)
                    // RadioGroup reports -1 when no button is checked, and that value is sent as
                    // is.
                    val id = rgProfile.checkedRadioButtonId
                    AppService.sendCommand(Commands().appConfigEvent(appType.appType, id ))
                })
            .setCustomTitle(viewCustomTitle)
            .setView(viewCustom)
            .show()

        // Tapping outside the dialog dismisses it without sending a command.
        ad.setCanceledOnTouchOutside(true)
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).textSize = 15F
        ad.getButton(DialogInterface.BUTTON_POSITIVE).textSize = 15F
        // The window exists once show() has run; setting its layout then sizes the dialog to its
        // content.
        ad.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
   }

}
