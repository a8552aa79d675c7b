package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to SetAudioProfileRequest
 * <br></br>
 * The request that will set the audio profile.
 */
class SetAudioProfileRequest
/**
 * The constructor gets the value to set as argument.
 * @param payload The value to set.
 * @param listener The listener is notified when the request is finished.
 */
(val payload: ByteArray, listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // The payload is forwarded as given, with no check of its length or contents.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_INFO_V2)
        if (plugin != null) {
            (plugin as SetPlugin).setAudioProfile(payload)

            // Completion is reported right after the call, not after the device applies the
            // profile.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetAudioProfileRequest", "[run] no corresponding plugin")
            // A missing manager or SET_INFO_V2 plugin ends the request in error with nothing sent.
            onError(null)
        }
    }
}
