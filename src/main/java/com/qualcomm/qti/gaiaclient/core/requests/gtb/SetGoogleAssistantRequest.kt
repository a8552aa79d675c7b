/*
 * Passes the requested Google Assistant status to the earbud plugin and reports success or failure
 * through the inherited callbacks.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetGoogleAssistantRequest(private val status: FeatureStatus, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    /**
     * All of these GTB requests share this tag, and the bracketed prefix in each message tells
     * them apart.
     */
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        // onError also runs if this call returns null, not only when the plugin is missing.
        GaiaClientService.qtilManager.earbudPlugin?.setGoogleAssistant(status) ?.also {
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetGoogleAssistantRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
