/*
 * Queries the proximity status through the GET_INFO_V1 plugin as a Request with no input, progress
 * or result. run takes one of two exits: the plugin call followed by onComplete, or a log line
 * followed by onError.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetProximityRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            (plugin as GetInfoPlugin).getProximityStatus()
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetProximityRequest", "[run] no corresponding plugin")
            // Reached when qtilManager is null or has no plugin for GET_INFO_V1.
            onError(null)
        }
    }

    override fun onEnd() {}
}
