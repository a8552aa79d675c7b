/*
 * Sends a proximity status to the device through the SET_INFO_V1 QTIL plugin. run fetches the
 * plugin from the service's QTIL manager, passes the status given at construction and reports
 * success. If the manager or plugin is missing, it logs and reports an error with a null payload.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ProximityStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setProximity].
 * @property status Data to send on the corresponding GAIA feature.
 */
class SetProximityRequest(
    private val status: ProximityStatus,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setProximity(status)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetProximityRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
