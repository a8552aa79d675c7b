package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to MPDisconnectRequest
 * <br></br>
 * The request that will disconnect a connected link with the same address send in parameters.
 */
class MPDisconnectRequest
/**
 * The constructor gets the address of the requested link as argument.
 * @param mac The address of the link to disconnect.
 * @param listener The listener is notified when the request is finished.
 */
(mac: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    // Held by reference; the caller should not reuse this array until the request has run.
    private val address: ByteArray = mac

    override fun onEnd() {}

    public override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            (plugin as SetPlugin).mpDisconnect(address)

            // Success only means the disconnect was handed to the plugin, not that the link has
            // dropped.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPDisconnectRequest", "[run] no corresponding plugin")
            // Reached when the manager is absent or has no SET_INFO_V2 plugin; nothing is sent in
            // that case.
            onError(null)
        }
    }
}
