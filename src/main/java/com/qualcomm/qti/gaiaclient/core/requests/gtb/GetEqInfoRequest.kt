/*
 * Request that sends one of two equaliser queries through the music processing plugin, with
 * infoType choosing which one when the request runs. Each handled query completes with null right
 * after the plugin call, and a missing plugin logs a warning and fails with null.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.EqInfoType
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetEqInfoRequest (
    private val infoType: EqInfoType,
    listener: RequestListener<Void, Void, Void>?
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        // Unlike the earbud requests, this one depends on the music processing plugin being
        // present.
        val plugin = GaiaClientService.getQtilManager().musicProcessingPlugin
        if (plugin != null) {
            when (infoType) {
                EqInfoType.GET_EQ_BANDS_NUMBER -> {
                    plugin.getEqBandsNumber()
                    onComplete(null)
                }
                EqInfoType.GET_USER_SET_CONFIG -> {
                    plugin.getUserSetConfig()
                    onComplete(null)
                }
                else -> {
                    // intentionally empty implementation
                }
            }
        } else {
            Log.w(TAG, "[GetEqInfo]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
