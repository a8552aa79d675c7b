/*
 * Shows the confirmation step before QR-code connection and asks for Bluetooth to be turned on.
 * The Connect button follows the LAN checkbox and leads to the QR-code screen. When the view is
 * created, checkPermission either requests BLUETOOTH_CONNECT, whose grant leads to the
 * enable-Bluetooth prompt, or shows that prompt directly if the permission is already held.
 */
package com.teltario.rog.librogcore.ui.conn.dialog

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.databinding.FragmentConfirmBinding
import com.teltario.rog.librogcore.ext.isPermissionGranted
import com.teltario.rog.librogcore.ext.navigate
import com.teltario.rog.librogcore.util.Const

class ConfirmFragment : Fragment() {
    private lateinit var binding: FragmentConfirmBinding

    /**
     * If the permission is denied, the screen stays as it is and no enable prompt is shown.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isSuccess ->
            if (isSuccess) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, Const.REQUEST_ENABLE_BT)
            }
        }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentConfirmBinding.inflate(inflater, container, false)

        binding.btnConnect.setOnClickListener {
            navigate(R.id.nav_QRCodeFragment)
        }

        // Connect is enabled only while the box is checked; its starting state comes from the
        // layout.
        binding.cbConfirmLAN.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.btnConnect.isEnabled = isChecked
        }

        // Runs on every view creation, so returning to this screen can prompt again.
        checkPermission()
        return binding.root
    }

    private fun checkPermission() {
        if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
            // The runtime request is made only on Android S and above, where BLUETOOTH_CONNECT is
            // a runtime permission.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                requestPermissionLauncher.launch(
                        Manifest.permission.BLUETOOTH_CONNECT
                )
            }

        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // The result for REQUEST_ENABLE_BT is not handled here, so the user's answer to the
            // prompt has no effect on this screen.
            startActivityForResult(enableBtIntent, Const.REQUEST_ENABLE_BT)
        }
    }
}
