/*
 * Scans QR codes from the camera and sends the user either to pairing or back to an error path.
 * Each camera frame goes through frameListener into QRCodeReader.decode, which calls onDecode with
 * the decoded text. onDecode shows the loading state and checks the host ConnectionActivity for a
 * connection device. It then either stores the parsed ConnectionInfo in AppService and navigates
 * to pairing, or resets the reader so scanning continues. onResume rebuilds the camera and resets
 * the reader, and onStop detaches the listener and stops the camera.
 */
package com.teltario.rog.librogcore.ui.conn.qrcode

import android.media.Image
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.teltario.rog.librogcore.R
import com.teltario.rog.librogcore.camx.CameraManager
import com.teltario.rog.librogcore.camx.decoder.QRCodeReader
import com.teltario.rog.librogcore.connection.ConnectionInfo
import com.teltario.rog.librogcore.databinding.FragmentQrcodeBinding
import com.teltario.rog.librogcore.ext.navigate
import com.teltario.rog.librogcore.ext.runOnUiThread
import com.teltario.rog.librogcore.ext.setToolbarVisible
import com.teltario.rog.librogcore.service.AppService
import com.teltario.rog.librogcore.ui.conn.ConnectionActivity
import com.teltario.rog.libroglogger.RLog

class QRCodeFragment : Fragment(), QRCodeReader.QRCodeDecodeCallback {
    private lateinit var viewModel: QRCodeViewModel
    private lateinit var binding: FragmentQrcodeBinding
    private var camManager: CameraManager? = null
    /**
     * This reader is this fragment's decode callback and is also handed to each CameraManager
     * built in initCamera.
     */
    private val qrCodeReader = QRCodeReader(this)
    /**
     * Kept in a field so the same listener is attached to every rebuilt camera manager.
     */
    private val frameListener: (Image) -> Unit = { image: Image ->
        qrCodeReader.decode(image)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = ViewModelProvider(this).get(QRCodeViewModel::class.java)
        val binding = DataBindingUtil.inflate<FragmentQrcodeBinding>(
            inflater,
            R.layout.fragment_qrcode,
            container,
            false
        )
        this.binding = binding
        binding.vm = viewModel
        // Using the view's lifecycle stops isLoading updates from reaching a destroyed view.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * The camera is rebuilt on every resume and stopped in onStop; a manager left running by a
     * pause without a stop is stopped before the new one is created.
     */
    override fun onResume() {
        super.onResume()
        initCamera()
        // The reader is reset on every resume, as in the wrong-format branch of onDecode.
        qrCodeReader.reset()
        viewModel.setLoadingStatus(false)
        // A failure to hide the toolbar is only logged, so the resume still completes.
        try {
            setToolbarVisible(false)
        } catch (e: Exception) {
            RLog.e("Set tool bar title exception : $e")
        }
    }

    override fun onStop() {
        super.onStop()
        // The listener is cleared before stopping, so frames arriving during shutdown are not
        // decoded.
        camManager?.setFrameListener(null)
        camManager?.stop()
    }

    private fun initCamera() {
        camManager?.setFrameListener(null)
        camManager?.stop()
        camManager = CameraManager(
            requireContext(),
            qrCodeReader,
            viewLifecycleOwner,
            binding.surfaceCamera
        )
        camManager?.setFrameListener(frameListener)
        camManager?.start()
    }

    /**
     * UI work here is posted with runOnUiThread, while the device check, parsing and the
     * AppService update run on the calling thread.
     */
    override fun onDecode(result: String) {
        RLog.s("onQRCodeDecode result $result")
        runOnUiThread {
            viewModel.setLoadingStatus(true)
            // Forces the loading indicator to render at once rather than at the next binding pass.
            binding.executePendingBindings()
        }
        // The cast throws if the host activity is not a ConnectionActivity.
        val activity = requireActivity() as ConnectionActivity
        // Without a connection device, the scan result is dropped, the error dialog is shown and
        // the user is sent to the confirm screen.
        if (!activity.isConnectionDeviceExist()) {
            runOnUiThread {
                showConnectionErrorDialog()
                navigate(R.id.nav_confirmFragment)
            }
            return
        }

        // Only results containing this marker are parsed; anything else is logged, the loading
        // state is cleared and the reader is reset for the next scan.
        if (result.contains("ASUS_ROG_GAMING_CENTER")) {
            val info = ConnectionInfo()
            info.parseQRCodeResult(result)
            // The connection info is stored before navigation to pairing is posted.
            AppService.setDeviceConnectionInfo(info)
            runOnUiThread {
                navigate(R.id.nav_PairingFragment)
            }
        } else {
            RLog.e("onQRCodeDecode result Wrong QRCode format")
            runOnUiThread {
                viewModel.setLoadingStatus(false)
                qrCodeReader.reset()
            }
        }
    }

    private fun showConnectionErrorDialog() {
        val scanDialog = AlertDialog
            .Builder(
                ContextThemeWrapper(
                    requireContext(),
                    R.style.Theme_RogACTheme_AlertDialogCustom
                ))
            .setView(R.layout.dialog_scan_result)
            .show()
        val window = scanDialog.window
        // If the window or the OK button is missing, the dialog stays open with no OK handler.
        if (window != null) {
            window.findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
                scanDialog.dismiss()
            }
        }
    }

}
