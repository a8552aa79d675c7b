/*
 * Forwards each analysis frame's underlying Image to a callback and then closes the proxy, so the
 * image is only valid during that call.
 */
package com.teltario.rog.roggamingcenter3library.camx

import android.annotation.SuppressLint
import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

class ImageAnalyzer(private val listener: (image: Image) -> Unit) : ImageAnalysis.Analyzer {
    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { listener(it) }
        imageProxy.close()
    }
}
