/*
 * Hands the caller's payload to the GET_INFO_V2 plugin as an EQ switch status query, then reports
 * completion, or logs and reports an error when no QTIL manager or plugin is found.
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
 * Requests the EQ switch status from the agent.
 *
 */
internal class GetEQSwitchRequest(
    val payload: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A null manager and a missing plugin both fall to the error branch; a plugin that is not
        // a GetPlugin makes the cast throw.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getEQSwitchStatus(payload)
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetEQRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
