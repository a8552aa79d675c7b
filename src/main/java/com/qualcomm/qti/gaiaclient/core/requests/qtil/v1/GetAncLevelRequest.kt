/*
 * Sends the ANC level query through the GET_INFO_V1 plugin and notifies the optional listener of
 * success or failure, each with a null argument because the type parameters are Void?.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetAncLevelRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    /**
     * There is nothing to release after completion or error, so onEnd, which Request calls after
     * either, is empty.
     */
    override fun onEnd() { }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        if (plugin != null){
            (plugin as GetInfoPlugin).getANCLevelStatus()
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetAncLevelRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
