package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ANCLevelStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class holds a new ANC level; it only checks that the set plugin is available.
 * @param ancStatus The ANC level status.
 * @param listener The listener is notified when the request is finished.
 */
class SetAncLevelRequest(ancStatus: ANCLevelStatus, listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    /**
     * Kept but never used by run, so the level value has no effect on the outcome.
     */
    private val status: ANCLevelStatus = ancStatus

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // The result depends only on whether SET_INFO_V2 is present, not on the level.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            // Completes without handing the level to the plugin.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetAncLevelRequest", "[run] no corresponding plugin")
            // Error only when the manager or SET_INFO_V2 plugin cannot be found.
            onError(null)
        }
    }
}
