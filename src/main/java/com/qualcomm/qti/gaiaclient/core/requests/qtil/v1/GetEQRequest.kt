/*
 * Sends the EQ status query through the GET_INFO_V1 plugin and reports success or failure to the
 * optional listener, always with null since the type parameters are Void?.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetEQRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() { }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        if (plugin != null){
            (plugin as GetInfoPlugin).getEQStatus()
            // Sent as soon as getEQStatus returns, so no EQ data comes back this way.
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetEQRequest", "[run] no corresponding plugin")
            // onEnd, which is empty here, also runs after this.
            onError(null)
        }
    }
}
