/*
 * Checks that a GET_INFO_V1 plugin is present and reports success or error through the listener,
 * without calling any plugin method.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetAdaptiveAncRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // Unlike the GET_INFO_V2 requests, this lookup uses GET_INFO_V1, and the plugin is only
        // tested for null, never cast or called.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            // only requires v1 of the plugin. nothing to prepare/call
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetAdaptiveAncRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the adaptive ANC.
    override fun onEnd() {}
}
