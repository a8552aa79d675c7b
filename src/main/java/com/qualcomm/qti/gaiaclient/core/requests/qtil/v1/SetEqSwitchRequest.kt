/*
 * Sends an EQ switch status to the device through the SET_INFO_V1 QTIL plugin, as a queued
 * request. When run, it looks the plugin up from the service's QTIL manager, hands it the stored
 * status and reports completion. If no plugin is registered, it logs and reports an error instead.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.EQStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setEQSwitch].
 * @property status Data to send on the corresponding GAIA feature.
 */
class SetEqSwitchRequest (
    private val status: EQStatus,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        // A null qtilManager also yields null here, so that case takes the error branch too.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setEQSwitch(status)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetEqSwitchRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
