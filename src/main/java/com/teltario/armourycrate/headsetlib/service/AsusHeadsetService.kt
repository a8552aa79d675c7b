/*
 * Runs a started, never-bound Android service whose lifetime brackets AudioHelper: onCreate
 * initializes it and publishes the instance through getActiveService and the top-level running
 * flag, and onDestroy releases it and clears both. Callers send START or STOP through
 * actionOnService, which carries the action's name as the intent action. Every start command other
 * than STOP refreshes the device list and asks the system to restart the service, while STOP stops
 * it and asks not to be restarted.
 */
package com.teltario.armourycrate.headsetlib.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.helper.android.AudioHelper
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.Logger

/**flag for check AsusHeadsetService is running or not*/
var isAsusHeadsetServiceRunning = false

/**
 * Long-lived context of the legacy headsets: the device connections (GAIA, BeePro, USB) are
 * opened on it, it holds the phone's audio effects that the headset profiles drive, and the device
 * list is refreshed each time it is started.
 */
class AsusHeadsetService : Service() {
    companion object {
        const val TAG = "AsusHeadsetService"

        private var activeService: AsusHeadsetService? = null

        fun getActiveService(): AsusHeadsetService? = activeService

        enum class Actions { START, STOP }

        fun actionOnService(context: Context, action: Actions) {
            Logger.log(Config.LOG_METHODS, TAG, "actionOnService", action.name)
            context.startService(Intent(context, AsusHeadsetService::class.java).setAction(action.name))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        activeService = this
        isAsusHeadsetServiceRunning = true
        AudioHelper.initialize()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log(Config.LOG_METHODS, TAG, "onStartCommand", intent?.action.toString())
        // A null intent, which the system delivers when it restarts a sticky service, is handled
        // like START, because only an explicit STOP action stops the service.
        if (intent?.action == Actions.STOP.name) {
            stopSelf()
            return START_NOT_STICKY
        }
        PeripheralContent.listDevices(this)
        return START_STICKY
    }

    override fun onDestroy() {
        AudioHelper.release()
        activeService = null
        isAsusHeadsetServiceRunning = false
        super.onDestroy()
    }
}
