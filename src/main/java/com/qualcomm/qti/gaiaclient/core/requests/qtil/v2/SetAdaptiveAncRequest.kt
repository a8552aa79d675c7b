package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class holds a new adaptive ANC status; it only checks that the set plugin is available.
 * @param ancStatus The adaptive ANC status.
 * @param listener The listener is notified when the request is finished.
 */
class SetAdaptiveAncRequest(ancStatus: AdaptiveANCStatus, listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    /**
     * Stored but never read in run, so the status has no effect on what this request does.
     */
    private val status: AdaptiveANCStatus = ancStatus

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // Only availability of SET_INFO_V2 decides the result; the status value plays no part.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            // Completes without sending the status to the plugin.
            onComplete(null)
        } else {
            // Error only when the manager or SET_INFO_V2 plugin is missing.
            Logger.log(false, "Request", "SetAdaptiveAncRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
