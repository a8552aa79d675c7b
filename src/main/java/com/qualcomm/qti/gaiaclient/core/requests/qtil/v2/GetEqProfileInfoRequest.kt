/*
 * Passes the caller's payload to the GET_INFO_V2 plugin to query EQ profile info and completes, or
 * logs and fails when the QTIL manager or plugin is unavailable.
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
 * Requests the EQ profile info from the agent.
 *
 */
internal class GetEqProfileInfoRequest(
    val payload: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getEqProfileInfo(payload)
            // Completion is signalled as soon as getEqProfileInfo returns; no device reply is
            // awaited here.
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetEqProfileInfoRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * Nothing to clean up: the request holds only its payload.
     */
    override fun onEnd() {
    }
}
