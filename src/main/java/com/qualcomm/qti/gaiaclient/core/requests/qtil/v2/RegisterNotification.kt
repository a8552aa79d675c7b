package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to the RegisterNotification
 * <br></br>
 * Completes when the notification plugin is available.
 * @param listener The listener is notified when the request is finished.
 */
class RegisterNotification(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // The plugin is only looked up; no registration call is made on it.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.NOTIFICATION_V2)
        if (plugin != null) {
            // Success therefore just means NOTIFICATION_V2 is available.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "RegisterNotification", "[run] no corresponding plugin")
            // Error means NOTIFICATION_V2 is not available, or the manager itself is absent.
            onError(null)
        }
    }
}
