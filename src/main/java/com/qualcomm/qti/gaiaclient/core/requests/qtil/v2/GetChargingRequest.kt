/*
 * Issues a charging status query through the GET_INFO_V2 plugin and completes at once, or logs and
 * fails when no such plugin is found.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetChargingRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The lookup is repeated on every run, so the outcome depends on the manager's state at
        // that moment.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getChargingStatus()
            onComplete(null)
        } else {
            // The failure is logged before onError, so the missing plugin is recorded even when no
            // listener was given.
            Logger.log(false, "Request", "GetChargingRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the charging status.
    override fun onEnd() {}
}
