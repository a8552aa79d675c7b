/*
 * Runs the back camera through CameraX by binding three use cases to the given lifecycle owner: a
 * preview drawn into the supplied surface provider, a still-capture case, and an analysis case
 * whose frames go to the frame listener. The resolution is read only when start builds the
 * analysis case, so setResolution must be called before start. The listener is read on every frame
 * and can be swapped at any time. start binds asynchronously on the main executor once the
 * provider is ready, and stop unbinds every case.
 */
package com.teltario.rog.roggamingcenter3library.camx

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
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraManager(private val context: Context, private val activity: LifecycleOwner, private val surfaceProvider: Preview.SurfaceProvider?) {

    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Null until the provider future completes inside start, so a stop before then does nothing.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var preview: Preview
    private var imageCapture: ImageCapture? = null
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var frameListener: ((image: Image) -> Unit)? = null
    private var width: Int = 2560
    private var height: Int = 1440

    fun setFrameListener(frameListener: ((image: Image) -> Unit)?) {
        this.frameListener = frameListener
    }

    fun setResolution(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun start() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        preview = Preview.Builder()
            .build()
            .apply { setSurfaceProvider(surfaceProvider) }
        imageCapture = ImageCapture.Builder().build()
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(this.width, this.height))
            .build()
        imageAnalysis.setAnalyzer(cameraExecutor, ImageAnalyzer { image ->
            frameListener?.invoke(image)
        })
        cameraProviderFuture.addListener(Runnable {
            cameraProvider = cameraProviderFuture.get()

            try {
                // Clears any earlier binding, for example from a previous start, so the three
                // cases can be bound together again.
                cameraProvider?.unbindAll()

                cameraProvider?.bindToLifecycle(activity, cameraSelector, preview, imageCapture, imageAnalysis)
            } catch (e: Exception) {
                Log.e("CameraManager", "Use case binding failed")
            }

        }, ContextCompat.getMainExecutor(context))
    }

    fun stop() {
        cameraProvider?.unbindAll()
    }
}
