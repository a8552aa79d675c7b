/*
 * Starts the connection flow. It first makes sure the BLUETOOTH_CONNECT permission is settled,
 * then asks the host ConnectionActivity to connect to the server. The permission check runs from
 * onCreateView: if the permission is granted, or the API level is below S, it connects directly;
 * otherwise it launches a permission request. If the user denies the permission, a dialog offers
 * either the app's settings page or, when a network is available, connecting anyway. The argument
 * bundle picks QR-code or ROGID mode. The host must be a ConnectionActivity, because
 * requireActivity() is cast to it.
 */
package com.teltario.rog.librogcore.ui.conn.pairing

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentPairingBinding
import com.teltario.rog.librogcore.ext.isNetworkEnabled
import com.teltario.rog.librogcore.ext.isPermissionGranted
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.OnBackPressListener
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.libroglogger.RLog

class PairingFragment : Fragment(), OnBackPressListener {
    private lateinit var binding: FragmentPairingBinding
    /**
     * Saved in onAttach so onBackPressed can reach the host activity. It stays null if the
     * fragment was never attached.
     */
    private var theContext: Context? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPairingBinding.inflate(inflater)
        checkPermission()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        AppService.addBackPressListener(this)
        // A failure to hide the toolbar is only logged, so resuming goes on.
        try {
            setToolbarVisible(false)
        } catch (e: Exception) {
            RLog.e("Set tool bar title exception : $e")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        theContext = context
    }

    /**
     * Registered as a property initializer, during fragment construction, which satisfies the rule
     * that registerForActivityResult is called before the fragment reaches STARTED. A grant
     * continues to startConnect; a denial opens the settings dialog.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                startConnect()
            } else {
                RLog.e("Cannot get BLUETOOTH_CONNECT permission")
                showPermissionSetting()
            }
        }

    private fun checkPermission() {
        RLog.d("checkPermission")
        if (isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
            startConnect()
        } else {
            // On versions below S, BLUETOOTH_CONNECT is not a runtime permission, so the flow
            // connects without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
            else {
                //Go to old bt flow
                RLog.d("Start with old bt.")
                startConnect()
            }
        }
    }

    private fun startConnect() {
        // No arguments means QR mode, connectToServer(false). Arguments with BUNDLE_ROGIDLOGIN
        // true mean ROGID mode, connectToServer(true). Arguments where that flag is false or
        // absent start nothing.
        if (arguments == null) {
            RLog.d("Start connect by QRCode")
            (requireActivity() as ConnectionActivity).connectToServer(false)
        } else {
            if (arguments?.getBoolean(Const.BUNDLE_ROGIDLOGIN) == true) {
                RLog.d("Start connect by ROGID")
                (requireActivity() as ConnectionActivity).connectToServer(true)
            }
        }
    }

    private fun showPermissionSetting() {
        AlertDialog.Builder(
            ContextThemeWrapper(
                requireContext(),
                R.style.Theme_RogACTheme_AlertDialogCustom
            )
        )
            .setMessage(getString(R.string.info_permission_bluetooth))
            .setPositiveButton(R.string.dialog_confirm) { dialogInterface, i ->
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package URI points the app-details settings screen at this app; the host
                // activity is then finished.
                val uri = Uri.parse("package:" + requireContext().packageName)
                intent.data = uri
                startActivity(intent)
                requireActivity().finish()
            }
            .setNegativeButton(R.string.dialog_cancel) { dialogInterface, i ->
                RLog.d("Permission setting ${(requireActivity() as ConnectionActivity).isNetworkEnabled()}")
                // Cancel still connects when a network is available, which allows a socket route
                // without Bluetooth; otherwise the dialog just closes.
                if ((requireActivity() as ConnectionActivity).isNetworkEnabled()) {
                    startConnect()
                }
            }
            .show()
    }

    override fun onBackPressed() {
        theContext?.let { (it as ConnectionActivity).finish() }
    }

}
