/*
 * Shows a confirmation screen whose connect button follows a LAN checkbox and leads to the QR code
 * screen, and checks Bluetooth access as soon as the view is created. If the connect permission is
 * already held, the system enable-Bluetooth request is launched directly. Otherwise the permission
 * is requested first on Android 12 and above, and the enable request follows only if it is
 * granted.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.dialog

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.databinding.FragmentConfirmBinding
import com.teltario.rog.roggamingcenter3library.util.isPermissionGranted
import com.teltario.rog.roggamingcenter3library.util.navigate
import timber.log.Timber

class ConfirmFragment : Fragment() {
    private lateinit var binding: FragmentConfirmBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentConfirmBinding.inflate(inflater, container, false)

        binding.btnConnect.setOnClickListener {
            // Go to QR code fragment
            navigate(R.id.nav_QRCodeFragment)
        }
        // The checkbox state drives the button: checking enables it, and unchecking disables it
        // again.
        binding.cbConfirmLAN.setOnCheckedChangeListener { _, b ->
            binding.btnConnect.isEnabled = b
        }

        // Runs on every view creation, so coming back to this screen starts the check again.
        checkPermission()

        return binding.root
    }

    private fun checkPermission() {
        Timber.d("checkPermission")
        if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
            // Below Android 12 no request is made, and this method returns without doing anything.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
            }
        } else {
            // Enable bluetooth
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 101)
        }
    }

    // Register the permissions callback, handles the user's response to the
    // system permissions dialog. Save the returned value, an instance of
    // ActivityResultLauncher, as an instance variable.
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Permission is granted. Enable bluetooth
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 101)
        }
    }
}
