/*
 * Sends a lighting effect byte array through the SetPlugin registered for SET_INFO_V2, then
 * reports success or error, with no result data, to the optional listener.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SetLedEffectRequest(
    val data: ByteArray,
    listener: RequestListener<Void?, Void?, Void?>? = null
) : Request<Void?, Void?, Void?>(listener) {

    override fun run(context: Context?) {
        // A null qtilManager and a missing plugin both give null here, so both fall to onError.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V2)
        if (null != plugin) {
            (plugin as SetPlugin).setLightingEffect(data)
            // Completion follows directly on setLightingEffect returning. The cast before it
            // throws ClassCastException if this feature's plugin is some other type.
            onComplete(null)
        } else {
            Logger.log(false,
                TAG,
                "SetLightingEffectRequest",
                "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // empty method
    }

    companion object {

        /**
         * Logging TAG.
         */
        private const val TAG = "Request"
    }
}
