package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * This class is used to proceed to SaveLEDSettingsToFlashRequest
 * <br></br>
 * Completes when the flash plugin is available; no command is sent.
 * @param listener The listener is notified when the request is finished.
 */
class SaveLEDSettingsToFlashRequest(listener: RequestListener<Void, Void, Void>? = null) : Request<Void, Void, Void>(listener) {

    override fun onEnd() {}

    public override fun run(context: Context?) {
        // Only the presence of SET_FLASH_V1 is checked; no save command is issued on it.
        val plugin = GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SET_FLASH_V1)
        if (plugin != null) {
            // Success means the flash plugin exists, not that any LED settings were written.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SaveLEDSettingsToFlashRequest", "[run] no corresponding plugin")
            // Error is reported when SET_FLASH_V1 or the manager is unavailable.
            onError(null)
        }
    }
}
