/*
 * Triggers the connection status query on the GET_INFO_V1 plugin. Success and failure are
 * forwarded to the optional listener through Request, which posts them through runOnMain.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetConnectionRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() { }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        // A missing qtilManager and a missing plugin both land in the else branch.
        if (plugin != null){
            (plugin as GetInfoPlugin).getConnectionStatus()
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetConnectionRequest", "[run] no corresponding plugin")
            // Called with null because Error is Void?.
            onError(null)
        }
    }
}
