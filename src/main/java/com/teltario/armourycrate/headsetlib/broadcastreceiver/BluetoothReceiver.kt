/*
 * Reacts to any broadcast it is registered for by requesting a HEADSET profile proxy, then asking
 * AsusHeadsetService to start. The listener from BluetoothAudioHelper handles the proxy
 * connection. The proxy request is asynchronous, so the service start does not wait for that
 * listener. A null context skips all work, and an exception is logged through the library Logger
 * rather than the one used for the entry log.
 */
package com.teltario.armourycrate.headsetlib.broadcastreceiver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService.Companion.Actions
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * A BroadcastReceiver to handle Bluetooth related events.
 */
class BluetoothReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "BluetoothReceiver"
        const val LOG_METHODS = Config.LOG_METHODS
    }

    /**
     * Handles broadcast intents in regard to Asus devices. For instance: Bluetooth Devices connected.
     */
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is logged as the text null.
        Logger.log(LOG_METHODS, TAG, "onReceive", intent?.action.toString())

        try {
            context?.let {
                val bluetoothManager =
                    it.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                // If adapter is null, as on hardware without Bluetooth, the call throws; the
                // exception is caught below and the service is not started.
                bluetoothManager.adapter.getProfileProxy(
                    it,
                    BluetoothAudioHelper.mProfileListener(),
                    BluetoothProfile.HEADSET
                )

                AsusHeadsetService.actionOnService(it, Actions.START)
            }
        } catch (e: Exception) {
            com.teltario.armourycrate.headsetlib.utils.Logger.logE(LOG_METHODS, TAG, "onReceive", e.toString())
        }
    }
}
