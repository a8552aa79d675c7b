package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to SetAncModeRequest
 * <br></br>
 * The request that will set the ANC mode on the board.
 */
class SetAncModeRequest
/**
 * The constructor gets the value to set as argument.
 * @param payload The value to set.
 * @param listener The listener is notified when the request is finished.
 */
(val payload: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // The payload goes to the plugin unchecked; its size and contents are not validated here.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            (plugin as SetPlugin).setANCMode(payload)

            // Success is reported once the call returns, before any reply from the board.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetAncModeRequest", "[run] no corresponding plugin")
            // Without SET_INFO_V2 the mode is never sent and the listener gets an error.
            onError(null)
        }
    }
}
