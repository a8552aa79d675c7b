/*
 * Issues a multipoint cancel-pairing command through the SET_INFO_V2 plugin and completes, or logs
 * and fails when the QTIL manager or plugin is unavailable.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Asks the agent to cancel multipoint pairing.
 *
 */
internal class MPCancelPairingRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // Uses the set plugin rather than the get plugin, so the cast is to SetPlugin and throws
        // if the registered plugin differs.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)?.let {
            (it as SetPlugin).mpCancelPairing()
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "MPCancelPairingRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
