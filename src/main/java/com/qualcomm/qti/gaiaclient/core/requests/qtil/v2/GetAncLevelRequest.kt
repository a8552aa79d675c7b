/*
 * Succeeds for an ANC level read only when a GET_INFO_V1 plugin can be found, and otherwise logs
 * and fails, with no plugin method called in either case.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetAncLevelRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A null qtilManager makes the safe call return null, which leads to the error branch just
        // as a missing plugin does.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            // only requires v1 of the plugin. nothing to prepare/call
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetAncLevelRequest", "[run] no corresponding plugin")
            // onError gets null because the request's error type is Void.
            onError(null)
        }
    }

    // there is no "end" of getting the ANC level.
    override fun onEnd() {}
}
