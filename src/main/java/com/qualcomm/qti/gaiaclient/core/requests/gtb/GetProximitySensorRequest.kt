/*
 * Queries the earbud plugin for the proximity sensor status and ends the request through
 * onComplete or onError, carrying no data.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetProximitySensorRequest(listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // onComplete fires only for a non-null result; a missing plugin or a null return falls
        // through to the warning and onError.
        GaiaClientService.qtilManager.earbudPlugin?.getProximitySensorStatus() ?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[GetProximitySensorRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
