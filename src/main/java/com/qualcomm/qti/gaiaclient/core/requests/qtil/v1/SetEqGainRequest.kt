/*
 * Sets the gain of one EQ band through the SET_INFO_V1 plugin, using the band index and byte gain
 * given at construction, then completes. If the plugin is missing, nothing is set and onError is
 * called.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SetEqGainRequest(private val eqBand: Int, private val eqGain: Byte, listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)?.let {
            (it as SetInfoPlugin).setEQGain(eqBand, eqGain)
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "SetEqGainRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}
}
