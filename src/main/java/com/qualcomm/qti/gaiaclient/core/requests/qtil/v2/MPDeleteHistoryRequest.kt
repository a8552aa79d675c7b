package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to MPDeleteHistoryRequest
 * <br></br>
 * The request which is used to delete a link in the history of previously connected links.
 */
class MPDeleteHistoryRequest
/**
 * The constructor gets the link to delete as argument.
 * @param mac The address of the link to delete.
 * @param listener The listener is notified when the request is finished.
 */
(mac: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    // The array is kept by reference, so changes the caller makes before run reaches the plugin
    // are sent as changed.
    private val address: ByteArray = mac

    override fun onEnd() {}

    public override fun run(context: Context?) {
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            (plugin as SetPlugin).mpDeleteHistory(address)

            // Completion is reported right after the call returns; it does not wait for any answer
            // from the device.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPDeleteHistoryRequest", "[run] no corresponding plugin")
            // No plugin for SET_INFO_V2 means nothing is sent and the listener sees an error with
            // no data.
            onError(null)
        }
    }
}
