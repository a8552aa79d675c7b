/*
 * Asks the MULTI_POINT_V1 plugin for the name of the host with the given MAC bytes. The address is
 * held from construction until run, which makes the call and completes with null; without a
 * manager or plugin it logs and calls onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPGetHostNameRequest(
        mac: ByteArray,
        listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    private val address: ByteArray = mac

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)
        if (plugin != null) {
            (plugin as MultiPointPlugin).getHostName(address)
            // The host name is not delivered through this Request, since its result type is Void.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPGetHostNameRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
