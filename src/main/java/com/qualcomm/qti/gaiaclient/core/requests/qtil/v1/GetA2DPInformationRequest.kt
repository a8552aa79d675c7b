/*
 * Issues the A2DP information query through the GET_INFO_V1 plugin and reports the outcome to the
 * optional listener with null values only, since all three type parameters are Void?.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetA2DPInformationRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() {}

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        // The plugin found under GET_INFO_V1 must be a GetInfoPlugin, otherwise the cast throws
        // ClassCastException.
        if (plugin != null) {
            (plugin as GetInfoPlugin).getA2DPInformation()
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetA2DPInformationRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
