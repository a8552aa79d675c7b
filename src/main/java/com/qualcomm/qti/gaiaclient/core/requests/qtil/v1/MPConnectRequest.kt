/*
 * Connects to the host whose MAC bytes are given at construction, using the MULTI_POINT_V1 plugin.
 * The address is kept until run passes it to the plugin and then completes; a missing manager or
 * plugin is logged and ends in onError(null).
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPConnectRequest(
        mac: ByteArray,
        listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    /**
     * Holds the caller's array itself, so changes the caller makes before run are what get sent.
     */
    private val address: ByteArray = mac

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)
        if (plugin != null) {
            (plugin as MultiPointPlugin).connect(address)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPConnectRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
