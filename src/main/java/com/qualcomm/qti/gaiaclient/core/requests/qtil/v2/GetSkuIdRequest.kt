/*
 * Checks for a GET_INFO_V1 plugin in the QTIL manager, completing when one exists and logging then
 * failing when not; nothing is sent to the device from here.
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
internal class GetSkuIdRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V1)?.let {
            // Presence of the plugin is the only condition; the plugin itself is not called.
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetSkuIdRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
