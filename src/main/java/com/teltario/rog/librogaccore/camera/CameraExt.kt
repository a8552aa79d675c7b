/*
 * Turns CameraX's future-based camera provider lookup into a suspend call, and runs the completion
 * listener on the context's main executor.
 */
package com.teltario.rog.librogaccore.camera

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun Context.getCameraProvider(): ProcessCameraProvider =
    suspendCoroutine { continuation ->
        ProcessCameraProvider.getInstance(this).also { cameraProvider ->
            cameraProvider.addListener({
                // This runs only after the provider future completes, so get() returns the result
                // without waiting.
                continuation.resume(cameraProvider.get())
            }, getExecutor())
        }
    }

fun Context.getExecutor(): Executor {
    return ContextCompat.getMainExecutor(this)
}
