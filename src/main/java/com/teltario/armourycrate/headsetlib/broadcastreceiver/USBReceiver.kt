/*
 * Logs the action of each broadcast it receives and does nothing else; a null intent is logged as
 * action=null.
 */
package com.teltario.armourycrate.headsetlib.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.teltario.armourycrate.headsetlib.Config
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class USBReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "USBReceiver"
        const val LOG_METHODS = Config.LOG_METHODS
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.log(LOG_METHODS, TAG, "onReceive", "action=${intent?.action}")
    }
}
