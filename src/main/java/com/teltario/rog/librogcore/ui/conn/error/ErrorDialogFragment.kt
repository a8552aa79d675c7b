/*
 * Shows a connection-failure screen that lets the user retry, choosing between a Bluetooth and a
 * socket connection. While resumed, the fragment is registered as an AppService connection
 * listener, and it calls AppService.disconnect as it resumes; it unregisters in onDestroyView.
 * Tapping retry switches the screen to its loading state, then runs retryConnection on a new
 * thread. That method picks the transport from the Bluetooth adapter state, the runtime permission
 * and network availability. The device-found, connecting-error and connection-lost callbacks, and
 * any retry path that gives up, put the retry button back through showLoadingState.
 */
package com.teltario.rog.librogcore.ui.conn.error

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltario.rog.librogcore.connection.ConnectionInfo
import com.teltario.rog.librogcore.connection.ConnectionListener
import com.teltario.rog.librogcore.connection.ConnectionManager
import com.teltario.rog.librogcore.databinding.FragmentErrorDialogBinding
import com.teltario.rog.librogcore.ext.isPermissionGranted
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.OnBackPressListener
import com.teltario.rog.libroglogger.RLog
import kotlinx.coroutines.runBlocking

class ErrorDialogFragment : Fragment(), OnBackPressListener,
    ConnectionListener {

    lateinit var binding: FragmentErrorDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentErrorDialogBinding.inflate(inflater)
        // Hands a fixed document URI to whatever app handles ACTION_VIEW, so the troubleshooting
        // guide opens outside this screen.
        binding.tvTroubleShooting.setOnClickListener { view ->
            val i = Intent(Intent.ACTION_VIEW)
            i.setData(Uri.parse("https://downloads.example/pub/connection_troubleshooting_guide.pdf"))
            requireActivity().startActivity(i)
        }

        binding.btnRetry.setOnClickListener {
            // The loading state is set before the thread starts, so the retry button is hidden at
            // once and cannot be tapped again until a callback or a failing branch shows it again.
            runBlocking {
                RLog.d("RetryConnect...")
                showLoadingState(true)
            }

            // The system-service lookups and AppService.retryConnect run off the main thread; any
            // UI change goes back through showLoadingState.
            val thread = Thread {
                retryConnection()
            }
            thread.start()
        }
        AppService.addBackPressListener(this)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The fragment registers for callbacks first and only then calls disconnect, so connection
        // events raised from here on reach this fragment.
        AppService.addConnectionListener(this)
        AppService.disconnect()
        setToolbarVisible(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener here keeps callbacks from touching the binding after the view is
        // destroyed.
        AppService.removeConnectionListener(this)
    }


    override fun onBackPressed() {
        activity?.finish()
    }

    override fun onBtDeviceFound(chooserLauncher: IntentSender) {
        showLoadingState(false)
    }

    override fun onConnected(connectionInfo: ConnectionInfo) {}

    override fun onConnectingError() {
        showLoadingState(false)
    }

    override fun onConnectionLost() {
        showLoadingState(false)
    }

    override fun onDisconnected() {}

    private fun retryConnection() {
        val blm: BluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // A missing or disabled adapter means Bluetooth cannot be used. The code tries a socket
        // when a network is connected; otherwise it just ends loading and leaves the user on the
        // retry button.
        if (blm.adapter == null || !blm.adapter.isEnabled) {
            if (isNetworkEnabled()) {
                RLog.i("No BlueTooth, connect by socket")
                AppService.retryConnect(ConnectionManager.ConnectionType.SOCKET, false)
            } else {
                showLoadingState(false)
            }
        } else {
            // From API 31, BLUETOOTH_CONNECT is a runtime permission. Without it, the code falls
            // back to a socket exactly as in the no-adapter case, and the return keeps the
            // Bluetooth retry below from also running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
                    RLog.e("No bluetooth permission")
                    if (isNetworkEnabled()) {
                        AppService.retryConnect(ConnectionManager.ConnectionType.SOCKET, false)
                    } else {
                        showLoadingState(false)
                    }
                    return
                }
            }
            AppService.retryConnect(ConnectionManager.ConnectionType.BT, false)

        }
    }

    /**
     * Posts to the UI thread because callers include the retry thread and listener callbacks. The
     * retry button and layoutLoading are always toggled in opposite directions, so exactly one of
     * them is visible.
     */
    internal fun showLoadingState(isLoading: Boolean) = runOnUiThread {
        if (isLoading) {
            binding.btnRetry.visibility = View.GONE
            binding.layoutLoading.visibility = View.VISIBLE
        } else {
            binding.btnRetry.visibility = View.VISIBLE
            binding.layoutLoading.visibility = View.GONE
        }
    }

    private fun isConnectionDeviceExist(): Boolean {
        val btManager: BluetoothManager = requireActivity().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return btManager.adapter.isEnabled || isNetworkEnabled()
    }

    private fun isNetworkEnabled(): Boolean {
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no default network, which makes the result
        // false.
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

}
