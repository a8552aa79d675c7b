/*
 * Issues a battery level query through the GET_INFO_V2 plugin and reports the outcome to the
 * optional listener, with null for every Void-typed value.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetBatteryLevelRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The manager is reached through a safe call, so a missing manager is reported as an error
        // rather than throwing here.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getBatteryLevel()
            // Success only means that getBatteryLevel returned, and nothing here waits for the
            // level itself.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetBatteryLevelRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the battery level.
    override fun onEnd() {}
}
