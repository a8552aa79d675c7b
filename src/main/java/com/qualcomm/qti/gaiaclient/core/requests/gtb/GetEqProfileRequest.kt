/*
 * Request that asks the music processing plugin for the EQ profile. The listener hears completion
 * with null straight after the call, or an error with null if that plugin is absent.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

/**
 * The listener defaults to null, so the request can be created with no one to notify.
 */
class GetEqProfileRequest (
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    private val TAG = "GTB_Request"

    override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager().musicProcessingPlugin
        if (plugin != null) {
            plugin.getEqProfile()
            onComplete(null)
        } else {
            Log.w(TAG, "[GetEqProfileRequest]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // intentionally empty implementation
    }
}
