/*
 * Handles a gesture mode status request by checking for a plugin registered under SET_INFO_V1,
 * then reporting success or error, with no result data, to the optional listener.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.GestureModeStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SetGestureModeRequest(
    private val gestureStatus: GestureModeStatus,
    listener: RequestListener<Void?, Void?, Void?>? = null
) : Request<Void?, Void?, Void?>(listener) {

    override fun run(context: Context?) {
        // The safe call makes a null qtilManager look like a missing plugin, so both cases end in
        // onError.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (null != plugin) {
            onComplete(null)
        } else {
            Logger.log(false,
                TAG,
                "SetGestureModeRequest",
                "[run] no corresponding plugin")
            // onError receives null, so the listener gets no reason beyond the logged message.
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
