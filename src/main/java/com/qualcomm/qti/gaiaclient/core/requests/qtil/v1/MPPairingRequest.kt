/*
 * Triggers pairing through the multipoint plugin and reports completion as soon as that call
 * returns, carrying no result.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPPairingRequest(listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)?.let {
            (it as MultiPointPlugin).pairing()
            // Completion only reflects that pairing() returned; no pairing outcome is passed to
            // the listener.
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "MPPairingRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * This request keeps no state, so ending it has nothing to clean up.
     */
    override fun onEnd() {}
}
