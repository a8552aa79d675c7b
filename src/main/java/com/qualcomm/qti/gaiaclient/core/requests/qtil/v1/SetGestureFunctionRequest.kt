/*
 * Passes a byte payload to the SET_INFO_V1 plugin's setGestureFunction when run, then signals
 * completion. If the QTIL manager or the plugin is absent, it logs and signals an error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setGestureFunction].
 * @property data Data to send on the corresponding GAIA feature.
 */
class SetGestureFunctionRequest(
    val data: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        // A null qtilManager and an unregistered feature both give null here, so either case
        // reaches the else branch.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setGestureFunction(data)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetGestureFunctionRequest", "[run] no corresponding plugin")
            // The error carries no payload, so listeners cannot tell which lookup failed.
            onError(null)
        }
    }
}
