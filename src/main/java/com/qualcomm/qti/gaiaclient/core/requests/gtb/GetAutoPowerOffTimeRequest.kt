/*
 * Request that asks the earbud plugin for the auto power-off time. It completes with null once the
 * call is made and fails with null when the plugin is missing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetAutoPowerOffTimeRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    /**
     * Each request class in this package uses this same tag, so their warnings can be filtered
     * together.
     */
    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.getAutoPowerOffTime()
            onComplete(null)
        } else {
            Log.w(TAG, "[GetAutoPowerOffTime]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
