/*
 * Cancels pairing through the MULTI_POINT_V1 plugin as a Request with Void type arguments. run
 * looks up the plugin, asks it to cancel pairing and completes with null; if the manager or plugin
 * is absent it logs and calls onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPCancelPairingRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)
        if (plugin != null) {
            (plugin as MultiPointPlugin).cancelPairing()
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPCancelPairingRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
