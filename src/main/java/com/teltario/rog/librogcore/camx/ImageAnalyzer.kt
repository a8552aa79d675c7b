/*
 * Passes each analysed frame's Image to a listener, then closes the ImageProxy so CameraX can
 * deliver the next frame.
 */
package com.teltario.rog.librogcore.camx

import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

@Deprecated("Replaced by MlKitAnalyzer")
class ImageAnalyzer(private val listener: (image: Image) -> Unit) : ImageAnalysis.Analyzer {
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { listener(it) }
        imageProxy.close()
    }

}
