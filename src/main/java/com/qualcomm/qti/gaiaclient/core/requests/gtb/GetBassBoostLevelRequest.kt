/*
 * Request for the bass boost level whose run sends nothing to the device and only checks that an
 * earbud plugin exists.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetBassBoostLevelRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            // Deprecated
            Log.w(TAG, "[GetBassBoostLevel]:[run] Deprecated")

            // With a plugin present, the request still completes with null after the warning, so
            // callers see success without any value being read.
            onComplete(null)
        } else {
            Log.w(TAG, "[GetBassBoostLevel]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
