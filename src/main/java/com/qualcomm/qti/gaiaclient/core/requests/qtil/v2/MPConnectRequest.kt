/*
 * Sends a multipoint connect command with the given address bytes through the SET_INFO_V2 plugin
 * and completes, or logs and fails without a QTIL manager or plugin.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Asks the agent for a multipoint connection to the device with the given MAC address.
 *
 */
internal class MPConnectRequest(
    mac: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    /**
     * Holds the caller's array itself, not a copy, so its contents are read as they stand when run
     * is called.
     */
    private val address: ByteArray = mac

    override fun run(context: Context?) {
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)?.let {
            (it as SetPlugin).mpConnect(address)
            // Completion is reported once mpConnect returns, not when a connection is made.
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "MPConnectRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
    }
}
