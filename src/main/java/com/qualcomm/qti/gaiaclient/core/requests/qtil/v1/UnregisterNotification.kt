/*
 * Asks the GET_INFO_V1 plugin to unregister its notifications, packaged as a request with no input
 * data. run resolves the plugin from the service's QTIL manager, calls unregisterNotification and
 * completes. If the manager or plugin is absent, it logs and reports an error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.core.Plugin
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [GetInfoPlugin.unregisterNotification].
 */
class UnregisterNotification(
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {
        // Nothing
    }

    override fun run(context: Context?) {
        // A null qtilManager makes this null too, so the check below also covers that case.
        val plugin: Plugin? = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (null != plugin) {
            (plugin as GetInfoPlugin).unregisterNotification()
            onComplete(null)
        } else {
            Logger.log(false, "Request", "UnregisterNotification", "[run] no corresponding plugin")
            onError(null)
        }
    }


}
