/*
 * Requests gesture status from the GET_INFO_V1 plugin and signals the optional listener. Request
 * posts each callback through the task manager's runOnMain, and because the type parameters are
 * Void?, every callback carries null.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GestureInfoRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() { }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        // Null here means either qtilManager or the plugin is absent.
        if (plugin != null){
            (plugin as GetInfoPlugin).getGestureStatus()
            // Signalled as soon as getGestureStatus returns, so no status data travels through
            // this request.
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetGestureInfoRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
