/*
 * Request that asks the earbud plugin for the earbud state.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetEarbudStateRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.getEarbudState()
            // Success is reported right after getEarbudState returns, with null as the result.
            onComplete(null)
        } else {
            Log.w(TAG, "[GetEarbudStateRequest]:[run] no corresponding plugin")
            // With no plugin there is no query, and the listener gets onError with a null payload,
            // so only the warning records why.
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
