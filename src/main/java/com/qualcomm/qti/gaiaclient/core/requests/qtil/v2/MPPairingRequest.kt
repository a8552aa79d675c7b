package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to MPPairingRequest
 * <br></br>
 * The request used to start a pairing.
 * @param listener The listener is notified when the request is finished.
 */
class MPPairingRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // Pairing goes through SET_INFO_V2; without that plugin it cannot start at all.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            (plugin as SetPlugin).mpPairing()

            // Completion only says pairing was asked for, not that any device has paired.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPPairingRequest", "[run] no corresponding plugin")
            // Error is the only result when the manager or SET_INFO_V2 plugin is absent.
            onError(null)
        }
    }
}
