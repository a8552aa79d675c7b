/*
 * Issues a get-effect-status call through the QTIL manager's GET_INFO plugin, then completes at
 * once; if no plugin is found, it logs and fails instead.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.qtil.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * [Request] class to get the effect status.
 */
class GetEffectRequest(listener: RequestListener<Void, Void, Void?>? = null) :
    Request<Void, Void, Void?>(listener) {
    override fun run(context: Context?) {
        // A null manager and a missing plugin both leave this null, so either case takes the error
        // branch.
        val plugin: GetInfoPlugin? =
            GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO) as GetInfoPlugin?
        if (plugin != null) {
            plugin.getEffectStatus()
            onComplete(null)
        } else {
            Logger.log(true, "Request", "GetEffectRequest",
                "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * Nothing is held between run and completion, so there is nothing to clean up.
     */
    override fun onEnd() {
        // no need
    }
}
