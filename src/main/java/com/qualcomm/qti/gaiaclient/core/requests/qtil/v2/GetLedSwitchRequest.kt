/*
 * Asks the GET_INFO_V2 plugin for the LED switch state, with no payload, then completes; without a
 * QTIL manager or plugin it logs and reports an error.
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
 * Requests the LED switch status from the agent.
 *
 */
internal class GetLedSwitchRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getLEDSwitch()
            // Reported as complete once getLEDSwitch returns, not when a device answer arrives.
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetLEDSwitchRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * No state to release; the request carries only its listener.
     */
    override fun onEnd() {
    }
}
