/*
 * Scans QR codes from a live camera preview and decides where the user goes next based on the
 * decoded text. On each resume, the fragment builds a fresh CameraManager and hands every frame to
 * the QRCodeReader. It also resets the reader, clears the loading flag and hides the host
 * activity's toolbar. onStop detaches the frame listener and stops the camera. Decoded text comes
 * back through onDecode, which shows the error dialog, moves on to pairing, or resets the reader
 * for another scan. All UI work in onDecode is posted through runOnUiThread.
 */
package com.teltario.rog.roggamingcenter3library.ui.conn.qrcode

import android.media.Image
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.roggamingcenter3library.R
import com.teltario.rog.roggamingcenter3library.camx.CameraManager
import com.teltario.rog.roggamingcenter3library.connection.ConnectionInfo
import com.teltario.rog.roggamingcenter3library.databinding.FragmentQrcodeBinding
import com.teltario.rog.roggamingcenter3library.service.AppService
import com.teltario.rog.roggamingcenter3library.ui.conn.ConnectionActivity
import com.teltario.rog.roggamingcenter3library.util.QRCodeReader
import com.teltario.rog.roggamingcenter3library.util.navigate
import com.teltario.rog.roggamingcenter3library.util.runOnUiThread
import timber.log.Timber

class QRCodeFragment : Fragment(), QRCodeReader.QRCodeDecodeCallback {

    private lateinit var viewModel: QRCodeViewModel
    private lateinit var binding: FragmentQrcodeBinding
    /**
     * The fragment itself is the decode callback, so every result from this reader arrives in
     * onDecode.
     */
    private val qrCodeReader = QRCodeReader(this)
    /**
     * Stays null until the first onResume, is replaced on every resume, and is stopped in onStop.
     */
    private var camManager: CameraManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoped to this fragment through ViewModelProvider, so the loading flag outlives
        // recreation of the view.
        viewModel = ViewModelProvider(this).get(QRCodeViewModel::class.java)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_qrcode, container, false)
        binding.vm = viewModel
        // Ties the layout's LiveData observers to the view's lifecycle, so they stop when the view
        // is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        initCamera()
        // Reset on every resume so that decoding starts afresh when the user returns to this
        // screen.
        qrCodeReader.reset()

        viewModel.setLoadingStatus(false)

        // The cast fails if the host is not a ConnectionActivity; that failure is only logged and
        // the toolbar stays as it is.
        try {
            val connectionActivity = requireActivity() as ConnectionActivity
            connectionActivity.setToolbarVisible(false)
        } catch (e: Exception) {
            Timber.e("Set tool bar title exception : $e")
        }

    }

    override fun onStop() {
        super.onStop()
        // The listener is cleared before stop so that no further frames reach the reader once the
        // fragment is stopped.
        camManager?.run {
            setFrameListener(null)
            stop()
        }
    }

    /**
     * Camera
     */
    private fun initCamera() {

        // Any earlier manager is stopped here first, so a new one is created each time.
        camManager?.run {
            setFrameListener(null)
            stop()
        }
        camManager = CameraManager(
            requireContext(),
            viewLifecycleOwner,
            binding.surfaceCamera.surfaceProvider
        ).apply {
            setFrameListener(frameListener)
            start()
        }
    }


    /**
     * Runs for each camera frame and passes it straight to the reader, which reports any result
     * through onDecode.
     */
    private val frameListener: (Image) -> Unit = { frameImage ->
        qrCodeReader.decode(frameImage)
    }

    override fun onDecode(result: String) {
        Timber.d("onQRCodeDecode result $result")

        // The loading state is posted to the UI thread, and executePendingBindings applies it to
        // the layout at once instead of on the next frame.
        runOnUiThread {
            viewModel.setLoadingStatus(true)
            binding.executePendingBindings()
        }

        val connActivity = requireActivity() as ConnectionActivity
        // When the host reports no connection device, the scan is dropped: an error dialog is
        // shown and the user is sent to the confirm page without parsing the code.
        if (!connActivity.isConnectionDeviceExist()) {
            runOnUiThread {
                showConnectionErrorDialog()
                // Navigate to confirm page
                navigate(R.id.nav_confirmFragment)
            }
            return
        }

        // Only codes carrying this marker are parsed; other results are logged, loading is cleared
        // and the reader is reset for another scan.
        if (result.contains("ASUS_ROG_GAMING_CENTER")) {

            // The parsed info is stored in AppService before the user is sent to the pairing page.
            val connectionInfo = ConnectionInfo()
            connectionInfo.parseQRCodeResult(result)
            AppService.setDeviceConnectionInfo(connectionInfo)

            // Navigate to pairing page
            runOnUiThread {
                navigate(R.id.nav_PairingFragment)
            }
        } else {
            Timber.e("onQRCodeDecode result Wrong QRCode format = $result")
            runOnUiThread {
                viewModel.setLoadingStatus(false)
                qrCodeReader.reset()
            }
        }
    }

    private fun showConnectionErrorDialog() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this.requireContext(),
                R.style.Theme_RogACTheme_AlertDialogCustom
            )
        )
        builder.setTitle(R.string.title_qrcode_scan_fail)
        builder.setMessage(getString(R.string.info_qrcode_failed))
        // The confirm button has no listener, so tapping it only dismisses the dialog.
        builder.setPositiveButton(R.string.dialog_confirm, null).show()
    }

}
