/*
 * Shows the screen where the user picks a remote-control connection method, either QR code or ROG
 * ID. Button clicks reach ConnectionViewModel through data binding and come back as one-shot
 * events in subscribeObservers. Each event sends an analytics call and then runs its connect
 * method. The QR path needs camera permission, either already held or granted through the
 * launcher, before it moves to the confirm screen. The ROG ID path goes to pairing or to login,
 * depending on login state. Both paths write the shared AppService.isConnectByQRCode flag: true
 * for QR, false for ROG ID.
 */
package com.teltario.rog.librogcore.ui.conn

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentConnectionBinding
import com.teltario.rog.librogcore.ext.isPermissionGranted
import com.teltario.rog.librogcore.ext.setToolbarTitle
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.librogcore.util.EventObserver
import com.teltario.rog.librogcore.util.firebase.FirebaseEventSender
import com.teltario.rog.libroglogger.RLog

class ConnectionFragment : Fragment() {
    private lateinit var binding: FragmentConnectionBinding
    private lateinit var viewModel: ConnectionViewModel

    /**
     * Activity result launchers must be registered before the fragment reaches STARTED, so this
     * one is created at construction. A denial is logged and opens the settings dialog instead of
     * the hint screen.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isSuccess ->
            if (isSuccess) {
                AppService.isConnectByQRCode = true
                showConnectionHintView()
            } else {
                RLog.e("Cannot get Camera permission")
                showPermissionSetting()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so the ViewModel lives as long as this fragment instance,
        // including across configuration changes.
        viewModel = ViewModelProvider(this)[ConnectionViewModel::class.java]
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection, container, false)
        // Lets LiveData used in the layout update only while the fragment's view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.vm = viewModel

        // Observers attach to viewLifecycleOwner, so they are removed when the view is destroyed
        // and attached again on each onCreateView.
        subscribeObservers()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Toolbar failures are logged rather than thrown, so the screen still resumes.
        try {
            setToolbarVisible(true)
            setToolbarTitle(getString(R.string.main_title_remote_control))
        } catch (e: Exception) {
            RLog.e("Set tool bar title exception : $e")
        }
    }

    private fun subscribeObservers() {
        // Any event value other than the two ViewModel constants is only logged.
        viewModel.onConnectionEvent.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                ConnectionViewModel.EVENT_QRCODE -> {
                    FirebaseEventSender.rcQRCode()
                    connectByQRCode()
                }
                ConnectionViewModel.EVENT_ROGID -> {
                    FirebaseEventSender.rcRogID()
                    connectByROGID()
                }
                else -> RLog.e("Connection event error")
            }
        })
    }


    private fun connectByQRCode() {
        // Without camera permission, the launcher callback sets the flag and continues to the
        // hint screen.
        if (!isPermissionGranted(Manifest.permission.CAMERA)) {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            showConnectionHintView()
            AppService.isConnectByQRCode = true
        }
    }

    private fun connectByROGID() {
        // Goes to pairing only when the user is logged in and has a non-empty cusId; otherwise it
        // hides the toolbar and opens login. Both destinations receive BUNDLE_ROGIDLOGIN as true.
        if (AppService.isLoggedIn() && AppService.getDeviceConnectionInfo().cusId != "") {
            findNavController().navigate(
                R.id.nav_PairingFragment,
                bundleOf(Const.BUNDLE_ROGIDLOGIN to true)
            )
        } else {
            setToolbarVisible(false)
            findNavController().navigate(
                R.id.nav_ROGIDLoginFragment,
                bundleOf(Const.BUNDLE_ROGIDLOGIN to true)
            )
        }
        // Runs after either navigation, so choosing ROG ID always clears the QR flag.
        AppService.isConnectByQRCode = false
    }

    // show alert dialog
    private fun showPermissionSetting() {
        // The dialog is shown before its window is searched, because the custom layout's button
        // exists only after show().
        val mAlertDialog = AlertDialog.Builder(
            ContextThemeWrapper(
                requireContext(),
                R.style.Theme_RogACTheme_AlertDialogCustom
            )
        )
            .setView(R.layout.dialog_cam_permissing).show()
        mAlertDialog.window?.let { window ->
            window.findViewById<Button>(R.id.btn_ok)?.let {
                it.setOnClickListener {
                    val intent =
                        Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    // Opens the system app-details page for this package so the user can grant
                    // camera access, then finishes the hosting activity.
                    intent.data = Uri.parse("package:" + requireContext().packageName)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
        }
    }

    private fun showConnectionHintView() {
        findNavController().navigate(
            R.id.nav_confirmFragment
        )

    }
}
