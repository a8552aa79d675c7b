/*
 * Wraps an audio profile info query as a Request that forwards its payload bytes to the
 * GET_INFO_V2 plugin and reports success or error to the optional listener.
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
 * payload is a public val, kept for the request's lifetime and passed as is on each run.
 */
class GetAudioProfileInfoRequest (val payload: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getAudioProfileInfo(payload)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetAudioProfileInfoRequest", "[run] no corresponding plugin")
            // Without a plugin the payload is never used, and the listener gets onError(null).
            onError(null)
        }
    }

    // there is no "end" of getting audio profile info.
    override fun onEnd() {}
}
