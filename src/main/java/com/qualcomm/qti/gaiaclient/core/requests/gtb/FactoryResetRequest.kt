/*
 * Request that asks the earbud plugin to factory-reset the device. It fails with null when no
 * earbud plugin is available.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class FactoryResetRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.factoryReset()
            // Completion reports only that factoryReset was called, and the listener receives no
            // data.
            onComplete(null)
        } else {
            Log.w(TAG, "[FactoryReset]:[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * run keeps no state, so ending the request needs no cleanup.
     */
    override fun onEnd() {
        // intentionally empty implementation
    }
}
