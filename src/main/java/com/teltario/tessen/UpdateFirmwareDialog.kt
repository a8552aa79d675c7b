/*
 * A transparent dialog with a spinning image. startGifAndProgress also polls the device every 200
 * ms on the main thread and shows currentPacket as a percentage of totalPacket. Polling stops by
 * itself once the dialog is hidden or the device is gone, and dismiss removes any pending poll.
 */
package com.teltario.tessen

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager

/**
 * The busy dialog shown while the controller resets or is flashed: a spinning image, and during a
 * flash the share of packets written so far.
 */
class UpdateFirmwareDialog(context: Context) : Dialog(context, R.style.TransparentDialogStyle) {
    private val handler = Handler(Looper.getMainLooper())
    private val progress = object : Runnable {
        override fun run() {
            // Returning without reposting is what ends the polling loop.
            if (!isShowing || !AsusDeviceManager.asusDeviceInit()) return
            val device = AsusDeviceManager.asusDevice
            // With no packet total yet, the text is left alone but polling continues; for example,
            // 150 of 600 packets shows 25%.
            if (device.totalPacket > 0)
                findViewById<TextView>(R.id.number).text = "${device.currentPacket * 100 / device.totalPacket}%"
            handler.postDelayed(this, 200)
        }
    }

    init {
        setContentView(R.layout.dialog_loading)
    }

    fun startGif() {
        findViewById<ImageView>(R.id.ivGif).startAnimation(
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
            })
    }

    fun startGifAndProgress() {
        startGif()
        handler.post(progress)
    }

    override fun dismiss() {
        handler.removeCallbacks(progress)
        super.dismiss()
    }
}
