/*
 * Wraps a gesture info query as a Request: run looks up the GET_INFO_V2 plugin, passes the
 * caller's payload bytes to it, and reports success or error to the optional listener.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * payload is passed on unchanged, and nothing here checks its length or content.
 */
class GestureInfoRequest (val payload: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getGestureStatus(payload)
            // Completion is reported as soon as the plugin call returns, and nothing here waits
            // for a reply.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetGestureInfoRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    // there is no "end" of getting the gesture info.
    override fun onEnd() {}
}
