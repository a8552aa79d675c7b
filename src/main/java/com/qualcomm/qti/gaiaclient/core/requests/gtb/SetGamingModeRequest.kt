/*
 * Sends a gaming mode status to the earbud plugin, completing the request or failing it through
 * the fallback.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetGamingModeRequest (private val status: FeatureStatus, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // The result of this call decides the outcome: a null from it, or a null plugin, leads to
        // onError.
        GaiaClientService.qtilManager.earbudPlugin?.setGamingModeStatus(status) ?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetGamingModeRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * No cleanup is done when the request ends.
     */
    override fun onEnd() {

    }
}
