/*
 * Issues a connection status query through the GET_INFO_V2 plugin and reports completion, or an
 * error when the lookup returns null.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * The listener is optional, and with the default null the outcomes still go through onComplete and
 * onError.
 */
class GetConnectionRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getConnectionStatus()
            // Completion is reported straight after getConnectionStatus returns, and no reply is
            // awaited here.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetConnectionRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the connection status.
    override fun onEnd() {}
}
