/*
 * Completes only when a GET_INFO_V1 plugin can be found, and otherwise fails with a log entry,
 * without calling any plugin method.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetDiracRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // Only presence is tested: the plugin is neither cast nor used, so any non-null plugin
        // returned for GET_INFO_V1 counts as success.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            // only requires v1 of the plugin. nothing to prepare/call
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetDiracRequest", "[run] no corresponding plugin")
            // The listener's error value is null because the error type is Void.
            onError(null)
        }
    }

    // there is no "end" of getting DIRAC.
    override fun onEnd() {}
}
