package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to MPGetHostNameRequest
 * <br></br>
 * The request that will get the host name of the connected link with the same address send in parameters.
 */
class MPGetHostNameRequest
/**
 * The constructor gets the address of the link to read the hostname as argument.
 * @param mac The address of the link whose hostname is requested.
 * @param listener The listener is notified when the request is finished.
 */
(mac: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    // Held by reference, not copied, so the address read at run time is whatever the array holds
    // then.
    private val address: ByteArray = mac

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // The host name is read through GET_INFO_V2, not the set plugin the other link requests
        // use.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getHostName(address)

            // This request carries no result; the host name itself must arrive by some other path
            // than this listener.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPGetHostNameRequest", "[run] no corresponding plugin")
            // A missing manager or GET_INFO_V2 plugin ends the request in error without sending
            // anything.
            onError(null)
        }
    }
}
