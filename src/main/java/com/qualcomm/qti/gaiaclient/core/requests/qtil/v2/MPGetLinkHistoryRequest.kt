package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to MPGetLinkHistoryRequest
 * <br></br>
 * The request that will retrieve the history of the connected links to this device.
 * @param listener The listener is notified when the request is finished.
 */
class MPGetLinkHistoryRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // History is read through GET_INFO_V2 and needs no address, unlike the per-link requests.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)
        if (plugin != null) {
            (plugin as GetPlugin).getLinkHistory()

            // Completes as soon as the read is issued, so the listener gets no history data here.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "MPGetLinkHistoryRequest", "[run] no corresponding plugin")
            // Without the GET_INFO_V2 plugin no read happens and the listener gets an error with
            // no data.
            onError(null)
        }
    }
}
