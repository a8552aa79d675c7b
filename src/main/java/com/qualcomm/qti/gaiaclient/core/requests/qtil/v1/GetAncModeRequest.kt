/*
 * Requests the ANC mode status from the GET_INFO_V1 plugin and reports either completion or error
 * to the optional listener, which Request posts through runOnMain.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetAncModeRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() {}

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        // False when qtilManager is null as well as when no plugin is registered for GET_INFO_V1.
        if (plugin != null){
            (plugin as GetInfoPlugin).getANCModeStatus()
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetAncModeRequest", "[run] no corresponding plugin")
            // The listener, if set, gets null as the error reason.
            onError(null)
        }
    }
}
