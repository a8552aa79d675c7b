/*
 * Requests the ANC mode on/off state by calling getANCModeOnOff on the GET_INFO_V2 plugin, then
 * reports completion, or an error when no plugin is found.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetAncModeRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The plugin is looked up on each run rather than stored, so a plugin that only becomes
        // available after construction is still found.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getANCModeOnOff()
            // Completion is reported right after the call returns, and no response is awaited.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetAncModeRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the ANC mode.
    override fun onEnd() {}
}
