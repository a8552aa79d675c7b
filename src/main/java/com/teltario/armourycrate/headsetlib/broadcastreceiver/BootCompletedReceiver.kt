/*
 * When boot completes, stores the wall-clock time the phone booted in the sys storage preferences.
 * It then requests a HEADSET profile proxy for the BluetoothAudioHelper listener and asks
 * AsusHeadsetService to start. All three steps share one try block in that order. A failure while
 * saving the date or reaching the adapter therefore skips the later steps and is only logged. A
 * null context skips everything.
 */
package com.teltario.armourycrate.headsetlib.broadcastreceiver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService.Companion.Actions
import com.teltario.armourycrate.headsetlib.utils.Logger

/**
 * A BroadcastReceiver that receives the boot completed intent.
 * Starts the AsusHeadsetService.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "BootCompletedReceiver"
        const val LOG_METHODS = Config.LOG_METHODS
    }

    /**
     * Starts the AsusHeadsetService in the onReceive method.
     */
    @SuppressLint("MissingPermission", "WrongConstant")
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.log(LOG_METHODS, TAG, "onReceive", intent?.action.toString())

        try {
            context?.let {

                // Save sys_storage last boot_date
                val sysStorage: SharedPreferences = TokenHelper.getSysStorage(it)
                // Subtracting the time since boot from the current wall time gives the boot
                // instant; for example, now 1,700,000 ms minus elapsedRealtime 200,000 ms gives
                // 1,500,000 ms. elapsedRealtime counts deep sleep too, so the result does not
                // drift while the phone sleeps.
                val boot_date = (System.currentTimeMillis() - SystemClock.elapsedRealtime())
                TokenHelper.setLong(sysStorage, TOK.SYS_PHONE_BOOT_DATE, boot_date)

                // Get bluetooth configuration after boot
                val bluetoothManager =
                    it.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                // A null adapter makes this call throw; the catch then logs the error, and the
                // boot date is already saved but the service is not started.
                bluetoothManager.adapter.getProfileProxy(
                    it,
                    BluetoothAudioHelper.mProfileListener(),
                    BluetoothProfile.HEADSET
                )

                // Start the Asus Headset Service
                AsusHeadsetService.actionOnService(it, Actions.START)
            }
        } catch (e: Exception) {
            Logger.logE(LOG_METHODS, TAG, "onReceive", e.toString())
        }
    }
}
