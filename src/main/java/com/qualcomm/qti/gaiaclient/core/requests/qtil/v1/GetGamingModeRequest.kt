/*
 * Asks the device for its gaming mode status through the GET_INFO_V1 plugin, as a Request with
 * Void input, progress and result types. run looks up the plugin, issues the call and completes,
 * or logs and fails if it is absent.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetGamingModeRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            (plugin as GetInfoPlugin).getGamingModeStatus()
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetGamingModeRequest", "[run] no corresponding plugin")
            // A null qtilManager also reaches this branch, since the ?. lookup then yields null.
            onError(null)
        }
    }

    override fun onEnd() {}

}
