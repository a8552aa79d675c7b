/*
 * Requests Dirac status from the GET_INFO_V1 plugin and informs the optional listener of
 * completion or error, each callback posted by Request through runOnMain.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetDiracRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() { }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        // Null when qtilManager or the GET_INFO_V1 plugin is unavailable.
        if (plugin != null){
            (plugin as GetInfoPlugin).getDiracStatus()
            // Reported right after getDiracStatus returns, with a null result.
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetDiracRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
