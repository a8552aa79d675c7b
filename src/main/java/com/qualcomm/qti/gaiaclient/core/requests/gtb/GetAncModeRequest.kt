/*
 * Request that triggers a read of the ANC mode through the earbud plugin.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetAncModeRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.getAncMode()
            // The mode is not passed back here: whatever getAncMode produces goes unused, and the
            // listener completes with null.
            onComplete(null)
        } else {
            Log.w(TAG, "[GetAncMode]:[run] no corresponding plugin")
            // Without an earbud plugin nothing is sent, and the listener gets an error with no
            // payload.
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
