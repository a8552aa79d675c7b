/*
 * Carries an adaptive ANC status given at construction and applies it through the SET_INFO_V1
 * plugin when run. The status is passed straight through unchanged; completion is signalled once
 * setAdaptiveANC returns, and a missing manager or plugin gives onError.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.AdaptiveANCStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SetAdaptiveAncRequest(private val status: AdaptiveANCStatus, listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)?.let {
            (it as SetInfoPlugin).setAdaptiveANC(status)
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "SetAdaptiveAncRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * onEnd has no work to do, since the only state is the immutable status.
     */
    override fun onEnd() {}
}
