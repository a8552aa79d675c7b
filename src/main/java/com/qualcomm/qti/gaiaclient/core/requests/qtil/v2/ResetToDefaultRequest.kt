package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to ResetToDefaultRequest
 * <br></br>
 * Reset the properties to their defaults.
 */
class ResetToDefaultRequest
/**
 * The constructor gets the value to set as argument.
 * @param payload The value to send.
 * @param listener The listener is notified when the request is finished.
 */
(val payload: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // The payload is passed on unchecked, so an empty array is sent as it stands.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            (plugin as SetPlugin).resetToDefault(payload)

            // Completion is reported as soon as the reset is handed to the plugin, without any
            // confirmation.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "ResetToDefaultRequest", "[run] no corresponding plugin")
            // No SET_INFO_V2 plugin means the reset is never sent and the listener sees an error.
            onError(null)
        }
    }
}
