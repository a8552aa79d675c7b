/*
 * Deletes the history entry for one host address through the MULTI_POINT_V1 plugin. The MAC bytes
 * are stored at construction and used only in run, which issues the call and completes with null,
 * or logs and fails when no plugin is found.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPDeleteHistoryRequest(
        mac: ByteArray,
        listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    /**
     * The array is kept by reference; the plugin receives it exactly as the caller built it.
     */
    private val address: ByteArray = mac

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)
        if (plugin != null) {
            (plugin as MultiPointPlugin).deleteHistory(address)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPDeleteHistoryRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
