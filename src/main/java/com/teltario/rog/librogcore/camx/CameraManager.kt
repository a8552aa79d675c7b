/*
 * Shows the camera preview in a PreviewView and runs ML Kit QR scanning on its frames through a
 * LifecycleCameraController. start builds the controller, attaches an MlKitAnalyzer built around
 * the QRCodeReader's scanner, binds the controller to the lifecycle owner and hands it to the
 * view. Each non-null result list is passed to QRCodeReader.onDecode, which does the prefix
 * filtering and one-shot gating. stop unbinds the controller.
 */
package com.teltario.rog.librogcore.camx

import android.annotation.SuppressLint
import android.content.Context
import android.media.Image
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.teltario.rog.librogcore.camx.decoder.QRCodeReader
import com.google.mlkit.vision.barcode.common.Barcode

class CameraManager(
    private val context: Context,
    private val qrCodeReader: QRCodeReader,
    private val lifecycleOwner: LifecycleOwner,
    private val previewView: PreviewView
    ) {

    private var frameListener: ((Image) -> Unit)? = null

    // internal
    private var cameraProvider: ProcessCameraProvider? = null
    private var cameraController: LifecycleCameraController? = null

    private var width = 1280
    private var height = 720

    fun setFrameListener(frameListener: ((Image) -> Unit)?) {
        this.frameListener = frameListener
    }

    fun setResolution(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    @SuppressLint("RestrictedApi")
    fun start() {
        cameraController = LifecycleCameraController(context)
        // The analyzer and its result callback both run on the main executor, so onDecode and the
        // reader's scanning flag are only touched from the main thread.
        cameraController?.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(context),
            MlKitAnalyzer(
                listOf(qrCodeReader.getBarcodeScanner()),
                CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED,
                ContextCompat.getMainExecutor(context)
            ) { result: MlKitAnalyzer.Result? ->
                val barcodeResults = result?.getValue<List<Barcode>?>(qrCodeReader.getBarcodeScanner())
                // An empty list is still forwarded; onDecode simply finds nothing in it.
                if (barcodeResults != null)
                    qrCodeReader.onDecode(barcodeResults)

                // Only proceed when at least one barcode was detected.
                if ((barcodeResults == null) || (barcodeResults.isEmpty())) {
                    return@MlKitAnalyzer
                }
                barcodeResults.first()
            })

        // Binding ties camera start and stop to the owner's lifecycle; the view then takes the
        // controller to draw the preview.
        cameraController?.bindToLifecycle(lifecycleOwner)
        previewView.controller = cameraController
    }

    fun stop() {
        cameraProvider?.unbindAll()
        cameraController?.unbind()
    }
}
