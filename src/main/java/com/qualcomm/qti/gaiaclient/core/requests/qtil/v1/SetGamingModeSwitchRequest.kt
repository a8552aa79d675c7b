/*
 * Wraps a gaming mode status change as a request that forwards it to the SET_INFO_V1 plugin. run
 * fetches the plugin, calls its setter with the status and finishes with onComplete(null). A
 * missing manager or plugin ends with onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GamingModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setGamingModeSwitch].
 * @property status Data to send on the corresponding GAIA feature.
 */
class SetGamingModeSwitchRequest(
    private val status: GamingModeStatus,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    /**
     * Empty: the request holds nothing that needs releasing when it ends.
     */
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setGamingModeSwitch(status)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetGamingModeSwitchRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
