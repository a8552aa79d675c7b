/*
 * Succeeds only if the QTIL manager has a GET_INFO_V1 plugin and otherwise logs and reports an
 * error; no command is issued and the listener gets no value.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Completes when the GET_INFO_V1 plugin is available, fails otherwise; nothing is sent.
 *
 */
internal class GetProximityRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The looked-up plugin is ignored; a null from the manager or from getPlugin both lead to
        // onError.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V1)?.let {
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetProximityRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
