/*
 * Forwards the caller's payload to the GET_INFO_V2 plugin as a phantom bass query and completes,
 * or logs and fails when the QTIL manager or plugin is absent.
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
 * Requests the phantom bass setting from the agent.
 *
 */
internal class GetPhantomBassRequest(
    val payload: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A missing manager and a missing plugin are handled the same way; the cast throws if the
        // plugin is not a GetPlugin.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getPhantomBass(payload)
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetPhantomBassRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
