/*
 * Asks the multipoint plugin for the link history and marks the request complete once that call
 * returns; the plugin is looked up on the shared QTIL manager each time run is called.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.MultiPointPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class MPGetLinkHistoryRequest(listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // A null manager or a missing MULTI_POINT_V1 plugin falls through to the error branch
        // instead.
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.MULTI_POINT_V1)?.let {
            (it as MultiPointPlugin).getLinkHistory()
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "MPGetLinkHistoryRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}
}
