/*
 * Lets the user pick a connection route: the view model turns a click into an event, and the
 * fragment observes it and sends it either to a QR path or to a path chosen by cusId. The QR path
 * needs the camera permission first. If the system dialog refuses it, a dialog sends the user to
 * the app's settings page and closes the activity. If it is granted, the confirm screen opens.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.FragmentConnectionBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.util.EventObserver
import com.teltario.rog.roggamingcenter3library.util.isPermissionGranted
import timber.log.Timber

class ConnectionFragment : Fragment() {
    private lateinit var binding: FragmentConnectionBinding
    private lateinit var viewModel: ConnectionViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoped to this fragment, so the same view model is kept across configuration changes
        // while the fragment lives.
        viewModel = ViewModelProvider(this).get(ConnectionViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection, container, false)
        // Lets LiveData used by the layout refresh the views while the view lifecycle is active.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.vm = viewModel

        subscribeObservers()
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Both casts assume the host is ConnectionActivity; any other host throws, and the catch
        // only logs, so the toolbar stays unchanged.
        try {
            (requireActivity() as ConnectionActivity).setToolbarVisible(true)
            (requireActivity() as ConnectionActivity).setToolbarTitle(getString(R.string.main_title_remote_control))
        } catch (e: Exception) {
            Timber.e("Set tool bar title exception : $e")
        }
    }

    private fun subscribeObservers() {
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and is
        // not added twice when the view is recreated from the back stack.
        viewModel.onConnectionEvent.observe(viewLifecycleOwner, EventObserver { event ->
            when (event) {
                ConnectionViewModel.EVENT_QRCODE -> {
                    connectByQRCode()
                }
                ConnectionViewModel.EVENT_ROGID -> {
                    connectByROGID()
                }
                else -> {
                    Timber.e("Connection event error")
                }
            }
        })
    }

    private fun connectByQRCode() {
        // When the permission is already held, the system dialog is skipped and the confirm screen
        // opens at once.
        if (!isPermissionGranted(Manifest.permission.CAMERA)) {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            showConnectionHintView()
        }
    }

    // Register the permissions callback, handles the user's response to the
    // system permissions dialog. Save the returned value, an instance of
    // ActivityResultLauncher, as an instance variable.
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Permission is granted. Continue the action or workflow in your app.
            showConnectionHintView()
        } else {
            // A denial does not retry the request; the user is pointed to the settings screen
            // instead.
            Timber.e("Cannot get Camera permission")
            showPermissionSetting()
        }
    }

    private fun connectByROGID() {
        // A non-empty cusId goes straight to pairing; otherwise the toolbar is hidden and the
        // login screen opens, both with the same bundle flag set to true.
        if (AppService.getDeviceConnectionInfo().cusId != "") {
            findNavController().navigate(R.id.nav_PairingFragment, bundleOf("BUNDLE_ROGIDLOGIN" to true))
        } else {
            (requireActivity() as ConnectionActivity).setToolbarVisible(false)
            findNavController().navigate(R.id.nav_ROGIDLoginFragment, bundleOf("BUNDLE_ROGIDLOGIN" to true))
        }
    }

    private fun showPermissionSetting() {
        val alertDialog = AlertDialog.Builder(
            ContextThemeWrapper(requireContext(), R.style.Theme_RogACTheme_AlertDialogCustom)
        )

        alertDialog
            .setMessage(getString(R.string.info_permission_camera))
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                val intent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // The package URI makes the settings intent open this app's own details page.
                    data = Uri.parse("package:" + requireContext().packageName)
                }
                startActivity(intent)
                requireActivity().finish()
            }
            .show()
    }

    private fun showConnectionHintView() {
        findNavController().navigate(R.id.nav_confirmFragment)
    }
}
