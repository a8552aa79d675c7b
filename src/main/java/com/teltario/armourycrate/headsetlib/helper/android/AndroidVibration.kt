/*
 * Vibrates once for the given length at the default strength. It does nothing when the context
 * returns no Vibrator or the phone has no vibrator.
 */
package com.teltario.armourycrate.headsetlib.helper.android

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * A short tick of the phone's vibrator as feedback while a control moves.
 */
object AndroidVibration {
    private const val DURATION_MS = 10L

    fun oneshotVibrate(context: Context, durationMs: Long = DURATION_MS) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
