/*
 * Request that asks the earbud plugin for the charger case status, then completes immediately with
 * null.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetChargerCaseStatusRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        // The plugin is looked up on every run, so a request created before the plugin exists
        // still succeeds if the plugin is present by the time it runs.
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.getChargerCaseStatus()
            onComplete(null)
        } else {
            Log.w(TAG, "[GetChargerCaseStatus]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
