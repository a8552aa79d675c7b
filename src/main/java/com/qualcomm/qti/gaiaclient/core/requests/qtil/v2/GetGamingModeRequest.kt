/*
 * Only checks that the QTIL manager has a GET_INFO_V1 plugin: success completes the listener and
 * failure logs and reports an error, with no command issued and no data returned.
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
internal class GetGamingModeRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The plugin found is not used; its presence alone chooses onComplete over onError.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V1)?.let {
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetGamingModeRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
