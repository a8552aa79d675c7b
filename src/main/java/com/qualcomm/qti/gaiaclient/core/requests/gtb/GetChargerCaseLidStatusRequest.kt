/*
 * Request that asks the earbud plugin for the charger case lid status. The status itself never
 * reaches this request's listener, which receives null on both completion and error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetChargerCaseLidStatusRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().earbudPlugin
        if (plugin != null) {
            plugin.getChargerCaseLidStatus()
            onComplete(null)
        } else {
            Log.w(TAG, "[GetChargerCaseListStatus]:[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * run holds nothing open, so no cleanup is needed when the request ends.
     */
    override fun onEnd() {
        // intentionally empty implementation
    }
}
