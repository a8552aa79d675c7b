/*
 * Forwards a band range and its gains to the music processing plugin, then completes; with no such
 * plugin the request fails.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.GainsInfo
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

/**
 * The listener has no default here, so callers must pass one explicitly, even if it is null.
 */
class SetEqGainsRequest(private val gainsInfo: GainsInfo, listener:RequestListener<Void,Void,Void>?): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        GaiaClientService.qtilManager.musicProcessingPlugin?.also {
           // Named arguments bind each GainsInfo field to the matching parameter regardless of
           // parameter order.
           it.setEqGains(
               bandStart = gainsInfo.bandStart,
               bandEnd = gainsInfo.bandEnd,
               gains = gainsInfo.gains)
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetEqGainsRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
