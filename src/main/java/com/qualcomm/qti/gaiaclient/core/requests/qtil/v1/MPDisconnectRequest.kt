/*
 * Disconnects the host identified by the given MAC bytes via the MULTI_POINT_V1 plugin. run hands
 * the stored address to the plugin and completes at once, or logs the missing plugin and reports
 * onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPDisconnectRequest(
        mac: ByteArray,
        listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    /**
     * Stored by reference, so the caller should not reuse the array while this request is pending.
     */
    private val address: ByteArray = mac

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)
        if (plugin != null) {
            (plugin as MultiPointPlugin).disconnect(address)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPDisconnectRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
