/*
 * Shows a connection-error screen with a link to a troubleshooting guide and a retry button. Each
 * time it resumes, it registers for connection events and calls AppService.disconnect. Retry
 * checks Bluetooth and network state, then either relaunches ConnectionActivity or navigates to
 * pairing and shows a loading state. The found-device, connecting-error and connection-lost
 * callbacks end that loading state. The connection listener is added in onResume and removed in
 * onDestroyView, and the back key finishes the host activity.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.error

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.connection.ConnectionListener
import com.teltario.rog.roggamingcenter3library.databinding.FragmentErrorDialogBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.OnBackPressListener
import com.teltario.rog.roggamingcenter3library.ui.conn.ConnectionActivity
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import timber.log.Timber

class ErrorDialogFragment : Fragment(), OnBackPressListener, ConnectionListener {

    /**
     * Assigned in onCreateView; the listener callbacks that call showLoadingState arrive only
     * after onResume registers this fragment, so it is set by then.
     */
    lateinit var binding: FragmentErrorDialogBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentErrorDialogBinding.inflate(inflater)

        // Opens the guide document with a generic ACTION_VIEW intent, so whichever installed app
        // handles that link shows it.
        binding.tvTroubleShooting.setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://downloads.vendor.example/guides/Mobile_Connection_Troubleshooting_Guide.pdf")
            requireActivity().also { it.startActivity(intent) }
        }

        binding.btnRetry.setOnClickListener {
            // Retry takes one of three paths: if a Bluetooth adapter is on, it restarts
            // ConnectionActivity; otherwise a connected network leads to ConnectionActivity or
            // pairing depending on login, and without either nothing happens.
            if (isConnectionDeviceExist()) {
                runOnUiThread {
                    startActivity(Intent(requireActivity(), ConnectionActivity::class.java))
                }
            } else if (isNetworkEnabled()) {
                // When not logged in this matches the Bluetooth path; when logged in, pairing gets
                // the flag true, which PairingFragment reads to call connectToServer(true).
                if (!AppService.isLoggedIn()) {
                    runOnUiThread {
                        startActivity(Intent(requireActivity(), ConnectionActivity::class.java))
                    }
                } else {
                    runOnUiThread {
                        findNavController().navigate(R.id.nav_PairingFragment, bundleOf("BUNDLE_ROGIDLOGIN" to true))
                    }
                    // Retry stays hidden until one of the callbacks below calls
                    // showLoadingState(false).
                    showLoadingState(true)
                }
            }
        }

        AppService.addBackPressListener(this)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        AppService.addConnectionListener(this)
        AppService.disconnect()
        // The cast throws if the host is not ConnectionActivity; the exception is only logged and
        // the toolbar is left as it was.
        try {
            (requireActivity() as ConnectionActivity).setToolbarVisible(false)
        } catch (e: Exception) {
            Timber.e("Set tool bar title exception : $e")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the registration in onResume, so connection events no longer update a view that
        // has been torn down.
        AppService.removeConnectionListener(this)
    }

    /**
     * Back leaves the whole connection flow instead of popping the navigation stack.
     */
    override fun onBackPressed() {
        activity?.finish()
    }

    /**
     * Only outcomes that end a retry change this screen; plain connect and disconnect events leave
     * it as is.
     */
    override fun onConnected() {}

    override fun onDisconnected() {}

    /**
     * Any of these three callbacks ends the loading state started by retry and brings the button
     * back.
     */
    override fun onBtDeviceFound(chooserLauncher: IntentSender) {
        showLoadingState(false)
    }

    override fun onConnectingError() {
        showLoadingState(false)
    }

    override fun onConnectionLost() {
        showLoadingState(false)
    }

    /**
     * Keeps exactly one of the retry button and the loading layout visible.
     */
    private fun showLoadingState(isLoading: Boolean) {
        runOnUiThread {
            if (isLoading) {
                binding.btnRetry.visibility = View.GONE
                binding.layoutLoading.visibility = View.VISIBLE
            } else {
                binding.btnRetry.visibility = View.VISIBLE
                binding.layoutLoading.visibility = View.GONE
            }
        }
    }

    /**
     * True only when the Bluetooth adapter is switched on; it does not check for any paired or
     * nearby device.
     */
    private fun isConnectionDeviceExist() : Boolean {
        val bluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter.isEnabled
    }

    private fun isNetworkEnabled() : Boolean {
        val mConnectivityManager = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworkInfo: NetworkInfo? = mConnectivityManager.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, which counts as not enabled.
        return mNetworkInfo != null && mNetworkInfo.isConnected
    }

}
