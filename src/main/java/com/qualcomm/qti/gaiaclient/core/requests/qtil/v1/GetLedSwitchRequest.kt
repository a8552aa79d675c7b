/*
 * Reads the LED switch state by calling the GET_INFO_V1 plugin from run, then completes the
 * Request with null. If the QTIL manager or the plugin is missing, it logs the lookup failure and
 * reports an error instead.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetLedSwitchRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            (plugin as GetInfoPlugin).getLEDSwitch()
            // Completion comes right after the call, so it only signals that the call was made.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetLEDSwitchRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * onEnd has nothing to undo, since run keeps no state beyond a local plugin reference.
     */
    override fun onEnd() {}
}
