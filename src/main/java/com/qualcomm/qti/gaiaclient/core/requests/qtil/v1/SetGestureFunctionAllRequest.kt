/*
 * Forwards a raw byte payload to the SET_INFO_V1 plugin's setGestureFunctionAll as a single
 * request. run resolves the plugin through the service's QTIL manager, passes data unchanged and
 * completes. When no plugin is available, it logs and fails.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setGestureFunctionAll].
 * @property data Data to send on the corresponding GAIA feature.
 */
class SetGestureFunctionAllRequest (
    val data: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setGestureFunctionAll(data)
            // Success is reported as soon as the plugin call returns; no reply from the device is
            // awaited in this method.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetGestureFunctionRequestAll", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
