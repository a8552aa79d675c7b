/*
 * Sends the chosen ANC mode to the earbud plugin and completes the request, or fails it when the
 * call chain gives nothing.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.AncMode
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetAncModeRequest(private val mode: AncMode, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // onComplete fires only if this chained call yields a non-null value; a missing plugin or
        // a null result falls through to onError.
        GaiaClientService.qtilManager.earbudPlugin?.setAncMode(mode)?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetAncMode]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
