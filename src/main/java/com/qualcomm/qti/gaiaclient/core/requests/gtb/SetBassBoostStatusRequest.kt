/*
 * Completes the request once an earbud plugin is present, logging a warning and passing nothing to
 * the plugin; only a missing plugin makes it fail.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetBassBoostStatusRequest(private val status: FeatureStatus, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // also returns its non-null receiver, so the fallback below is reached only when the
        // plugin is null.
        GaiaClientService.qtilManager.earbudPlugin?.also {
            Log.w(TAG, "[SetBassBoostStatus]:[run] Deprecated")
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetBassBoostStatus]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
