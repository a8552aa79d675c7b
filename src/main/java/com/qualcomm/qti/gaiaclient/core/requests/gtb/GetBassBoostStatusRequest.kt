/*
 * Request for the bass boost status that only tests whether an earbud plugin exists and then
 * finishes without querying the device.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetBassBoostStatusRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            // Deprecated
            Log.w(TAG, "[GetBassBoostStatus]:[run] Deprecated")

            // Completing here rather than failing keeps the same split as the other requests: a
            // present plugin leads to completion, and an absent one leads to an error.
            onComplete(null)
        } else {
            Log.w(TAG, "[GetBassBoostStatus]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
