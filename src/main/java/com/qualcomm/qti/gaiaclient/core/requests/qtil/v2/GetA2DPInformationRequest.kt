/*
 * Turns an A2DP information query into a Request that calls the GET_INFO_V2 plugin once and
 * reports the outcome to the optional listener.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetA2DPInformationRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A null qtilManager and a missing plugin both give null here, so both take the error
        // branch.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getA2DPInformation()
            // Success means only that the call was made, and the listener gets null because all
            // result types are Void.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetA2DPInformationRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting A2DP information.
    override fun onEnd() {}
}
