/*
 * Sends an LED effect status query with the caller's payload through the GET_INFO_V2 plugin and
 * completes, or logs and fails when the QTIL manager or plugin is missing.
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
 * Requests the LED effect status from the agent.
 *
 */
internal class GetLedEffectRequest(
    val payload: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // Null from either lookup reaches the run fallback; a result that is not a GetPlugin makes
        // the cast throw before any callback.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getLedEffectStatus(payload)
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetEffectRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
