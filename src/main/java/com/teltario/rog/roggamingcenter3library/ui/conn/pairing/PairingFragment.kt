/*
 * Starts the server connection through the host ConnectionActivity as soon as its view is created.
 * On Android S and later, it first obtains the BLUETOOTH_CONNECT permission. The permission
 * launcher is registered while the fragment is being constructed. Its result either continues to
 * startConnect or opens a dialog that offers the app's settings screen. startConnect reads a login
 * flag from the navigation arguments to choose connectToServer(true) or connectToServer(false),
 * and back finishes the host through the context saved in onAttach.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.pairing

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.FragmentPairingBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.OnBackPressListener
import com.teltario.rog.roggamingcenter3library.ui.conn.ConnectionActivity
import com.teltario.rog.roggamingcenter3library.util.isPermissionGranted
import timber.log.Timber

class PairingFragment : Fragment(), OnBackPressListener {

    /**
     * Only the inflated root is used here; the layout itself has no listeners.
     */
    private lateinit var binding: FragmentPairingBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPairingBinding.inflate(inflater)
        // Runs on every view creation, so recreating the view starts the permission check and
        // connection again.
        checkPermission()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        AppService.addBackPressListener(this)
        try {
            (requireActivity() as ConnectionActivity).setToolbarVisible(false)
        } catch (e: Exception) {
            Timber.e("Set tool bar title exception : $e")
        }
    }

    /**
     * Saved in onAttach so onBackPressed can reach the host; the cast there assumes the host is
     * ConnectionActivity.
     */
    private var theContext: Context? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        theContext = context
    }

    override fun onBackPressed() {
        theContext?.also { (it as ConnectionActivity).finish() }
    }

    private fun checkPermission() {
        Timber.d("checkPermission")
        if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
            Timber.d("isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT) = false")
            Timber.d("Build.VERSION.SDK_INT = ${Build.VERSION.SDK_INT} / ${Build.VERSION_CODES.S}")
            // Below S this permission is not requested at runtime, so a failed check simply goes
            // on to startConnect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                Timber.d("Start with old bt.")
                startConnect()
            }
        } else {
            startConnect()
        }
    }

    /**
     * Registered in a property initializer, so registration happens during construction, before
     * the fragment is created, as registerForActivityResult requires.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                startConnect()
            } else {
                Timber.e("Cannot get BLUETOOTH_CONNECT permission")
                // A denial asks the user through the settings dialog instead of connecting.
                showPermissionSetting()
            }

        }

    private fun startConnect() {
        // With no arguments the connection is plain. With arguments, getBoolean returns false for
        // a missing key, so only an explicit true, such as the error screen's retry, gives
        // connectToServer(true).
        if (arguments == null) {
            Timber.d("activity.connectToServer(false)")
            (requireActivity() as ConnectionActivity).connectToServer(false)
        } else {
            arguments?.let {
                if (it.getBoolean("BUNDLE_ROGIDLOGIN")) {
                    Timber.d("activity.connectToServer(true) with argu")
                    (requireActivity() as ConnectionActivity).connectToServer(true)
                } else {
                    Timber.d("activity.connectToServer(false) with argu")
                    (requireActivity() as ConnectionActivity).connectToServer(false)
                }
            }
        }
    }

    /**
     * Confirm sends the user to this app's settings page and closes the activity; cancel retries
     * startConnect without the permission, but only when a network is connected.
     */
    private fun showPermissionSetting() {
        AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.Theme_RogACTheme_AlertDialogCustom))
            .setMessage(getString(R.string.info_permission_bluetooth))
            .setPositiveButton(R.string.dialog_confirm) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package:" scheme with this package name makes the details screen open for
                // this app.
                val uri = Uri.parse("package:" + requireContext().packageName)
                intent.data = uri
                startActivity(intent)
                requireActivity().finish()
            }
            .setNegativeButton(R.string.dialog_cancel) { _, _ ->
                Timber.d("showPermissionSetting setNegativeButton " + (requireActivity() as ConnectionActivity).isNetworkEnabled())
                // Without a network, cancel just closes the dialog and the pairing screen stays as
                // it is.
                if ((requireActivity() as ConnectionActivity).isNetworkEnabled()) {
                    startConnect()
                }
            }
            .show()
    }

}
