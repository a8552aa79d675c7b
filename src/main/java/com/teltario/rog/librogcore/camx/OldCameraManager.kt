/*
 * Sets up CameraX use cases directly: a back-camera preview, an image capture and an image
 * analysis stream whose frames go to the current frame listener through ImageAnalyzer. start
 * builds the use cases at once, then binds them when the ProcessCameraProvider future completes on
 * the main executor; stop unbinds everything. setResolution must be called before start, because
 * width and height are read only when the analysis use case is built.
 */
package com.teltario.rog.librogcore.camx

import android.content.Context
import android.media.Image
import android.util.Log
import android.util.Size
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executors

class OldCameraManager(
    private val context: Context,
    private val activity: LifecycleOwner,
    private val surfaceProvider: Preview.SurfaceProvider?
) {

    private var frameListener: ((Image) -> Unit)? = null

    // internal
    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Analysis runs on this single background thread, so the frame listener is called off the main
     * thread, one frame at a time.
     */
    private val cameraExecutor = Executors.newSingleThreadExecutor()
    private var cameraProvider: ProcessCameraProvider? = null

    private lateinit var preview: Preview
    private var imageCapture: ImageCapture? = null

    private var width = 2560
    private var height = 1440

    fun setFrameListener(frameListener: ((Image) -> Unit)?) {
        this.frameListener = frameListener
    }

    fun setResolution(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun start() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        preview = Preview.Builder().build().also {
            it.setSurfaceProvider(surfaceProvider)
        }

        imageCapture = ImageCapture.Builder().build()

        val analysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(width, height))
            .build()
        // The lambda reads frameListener on each frame, so the listener can be replaced or cleared
        // after start.
        analysis.setAnalyzer(cameraExecutor, ImageAnalyzer { frameListener?.invoke(it) })

        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()

            try {
                // Clearing earlier bindings first lets start be called again without binding use
                // cases twice.
                cameraProvider?.unbindAll()
                cameraProvider?.bindToLifecycle(
                    activity, cameraSelector, preview, imageCapture, analysis)
            } catch (e: Exception) {
                // A failed bind is only logged, and the camera stays unbound.
                Log.e("OldCameraManager", "Use case binding failed")
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /**
     * Before the provider future completes, cameraProvider is null and this does nothing.
     */
    fun stop() {
        cameraProvider?.unbindAll()
    }
}
