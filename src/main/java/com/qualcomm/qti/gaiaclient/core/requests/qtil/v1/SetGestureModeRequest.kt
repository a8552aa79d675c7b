/*
 * Sends a gesture mode status to the device via the SET_INFO_V1 QTIL plugin. run looks up the
 * plugin, calls setGestureMode with the status held since construction and then reports success. A
 * missing plugin or manager produces a log entry and an error with a null payload.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setGestureMode].
 * @property gestureStatus Data to send on the corresponding GAIA feature.
 */
class SetGestureModeRequest(
    private val gestureStatus: GestureModeStatus,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setGestureMode(gestureStatus)
            // Reached right after setGestureMode returns; the device's own response is not waited
            // for here.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetGestureModeRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
