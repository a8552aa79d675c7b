/*
 * Triggers a power info query on the GET_INFO_V2 plugin, which takes no payload, then completes;
 * with no QTIL manager or plugin it logs and fails.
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
 * Requests the power info from the agent.
 *
 */
internal class GetPowerInfoRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getPowerInfo()
            // Signalled right after getPowerInfo returns; with Void result types the listener
            // receives only null.
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetPowerInfoRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * Nothing held to release.
     */
    override fun onEnd() {
    }
}
