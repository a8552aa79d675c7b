/*
 * Issues the device information query through the GET_INFO_V1 plugin and reports to the optional
 * listener. With Void? type parameters, both outcomes deliver null.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetDeviceRequest(
    listener: RequestListener<Void?, Void?, Void?>? = null,
) : Request<Void?, Void?, Void?>(listener) {

    override fun onEnd() { }

    override fun run(context: Context?) {
        // Looked up on every run, so a plugin registered after construction is still found.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)

        if (plugin != null){
            (plugin as GetInfoPlugin).getDeviceInfo()
            // This marks only that the call returned, not an answer from the device.
            onComplete(null)
        } else {
            Logger.log(LOG_METHODS, TAG, "GetDeviceRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
