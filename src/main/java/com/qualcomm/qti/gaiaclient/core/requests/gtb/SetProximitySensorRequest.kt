/*
 * Sets the proximity sensor status through the earbud plugin, completing on a non-null result and
 * otherwise logging a warning and failing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetProximitySensorRequest(private val status: FeatureStatus, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // A missing plugin short-circuits the safe call to null, which also lands in the run
        // block.
        GaiaClientService.qtilManager.earbudPlugin?.setProximitySensorStatus(status) ?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetProximitySensorRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * No cleanup is done when the request ends.
     */
    override fun onEnd() {

    }
}
