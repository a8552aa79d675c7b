/*
 * Requests power information from the device through the GET_INFO_V1 plugin. run is the whole
 * flow: find the plugin, invoke it and complete with null, or log and fail with null when no
 * plugin is found.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetPowerInfoRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            (plugin as GetInfoPlugin).getPowerInfo()
            // No power data travels back through this Request, because its result type is Void.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetPowerInfoRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
