/*
 * Request that asks the earbud plugin for the earbud value and reports to its optional listener.
 * It reports completion with null after the call, or an error with null when the QTIL manager has
 * no earbud plugin.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetEarbudValueRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.getEarbudValue()
            onComplete(null)
        } else {
            Log.w(TAG, "[GetEarbudValue]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
