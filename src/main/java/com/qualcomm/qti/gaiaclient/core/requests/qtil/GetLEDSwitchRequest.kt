/*
 * Issues a get-LED-switch call through the QTIL manager's GET_INFO plugin, then completes at once;
 * if no plugin is found, it logs and fails instead.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.qtil.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * [Request] class to get the LED switch states.
 */
class GetLEDSwitchRequest(listener: RequestListener<Void, Void, Void?>? = null) :
    Request<Void, Void, Void?>(listener) {
    override fun run(context: Context?) {
        // The safe call and nullable cast turn either a missing manager or a missing GET_INFO
        // plugin into null, which selects the error branch.
        val plugin: GetInfoPlugin? =
            GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO) as GetInfoPlugin?
        if (plugin != null) {
            plugin.getLEDSwitch()
            // Success is reported right after the call is issued, and no reply from the device is
            // awaited here.
            onComplete(null)
        } else {
            Logger.log(true, "Request", "GetLEDSwitchRequest",
                "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // no need
    }
}
