/*
 * Asks the GET_INFO_V2 plugin for the auto volume control setting and reports completion, or logs
 * and reports an error if the lookup finds no plugin.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetAutoVolumeControlRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A null qtilManager and an absent GET_INFO_V2 plugin both give null here and both end in
        // onError.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getAutoVolumeControlRequest()
            // Completion follows the plugin call directly, and nothing here waits for the value.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetAutoVolumeControlRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the auto volume control.
    override fun onEnd() {}
}
