/*
 * Asks the earbud plugin for the gaming mode status and signals success or failure through the
 * inherited callbacks, with no result data.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetGamingModeRequest(listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // The fallback below runs whenever this chain yields null, meaning no earbud plugin or a
        // null result from the call.
        GaiaClientService.qtilManager.earbudPlugin?.getGamingModeStatus() ?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[GetGamingModeRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
