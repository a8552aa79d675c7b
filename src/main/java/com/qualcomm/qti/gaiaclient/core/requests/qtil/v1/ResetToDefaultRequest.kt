/*
 * Asks the flash-setting plugin to reset to defaults and completes right after that call returns.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetFlashPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class ResetToDefaultRequest(listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // This uses the same lookup as the LED flash request: SET_FLASH_V1 must be present on a
        // non-null manager, otherwise the error branch logs and calls onError with no payload.
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_FLASH_V1)?.let {
            (it as SetFlashPlugin).resetToDefault()
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "ResetToDefaultRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}
}
