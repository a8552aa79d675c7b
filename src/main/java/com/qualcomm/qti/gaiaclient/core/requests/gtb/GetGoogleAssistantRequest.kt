/*
 * Requests the Google Assistant setting from the earbud plugin and completes or fails the request,
 * with no data attached.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class GetGoogleAssistantRequest(listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // A null plugin or a null return from this call both send control into the run block and
        // onError.
        GaiaClientService.qtilManager.earbudPlugin?.getGoogleAssistant() ?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[GetGoogleAssistantRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
