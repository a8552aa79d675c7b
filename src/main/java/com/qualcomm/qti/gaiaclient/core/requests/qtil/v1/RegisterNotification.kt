/*
 * Registers for notifications through the GET_INFO_V1 plugin held by the shared QTIL manager, then
 * signals completion with no data.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class RegisterNotification(listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The plugin is resolved when run is called, not at construction, so the request only
        // succeeds if the feature is available at that moment.
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)?.let {
            (it as GetInfoPlugin).registerNotification()
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "RegisterNotification", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}
}
