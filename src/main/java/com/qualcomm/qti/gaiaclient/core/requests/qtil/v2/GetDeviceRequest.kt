/*
 * Issues a device info query through the GET_INFO_V2 plugin and reports completion, or logs and
 * reports an error when no plugin is available.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetDeviceRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A null qtilManager and a missing plugin are treated the same way: both reach the error
        // branch.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getDeviceInfo()
            // Completion follows the call at once, with null as the Void result.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetDeviceRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the device info.
    override fun onEnd() {}
}
