/*
 * Asks for the LED effect status through the GET_INFO_V1 plugin as a Request that carries no
 * payload. run resolves the plugin from the QTIL manager, calls it and completes; a missing
 * manager or plugin is logged and ends in onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetLedEffectRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            (plugin as GetInfoPlugin).getEffectStatus()
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetEffectRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}
}
