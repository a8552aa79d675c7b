/*
 * Tells the SET_FLASH_V1 plugin to save the LED settings to flash, then reports completion to the
 * optional listener.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetFlashPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class SaveLEDSettingsToFlashRequest(listener: RequestListener<Void,Void,Void>? = null):
    Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_FLASH_V1)?.let {
            (it as SetFlashPlugin).saveLEDSettingsToFlash()
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "SaveLEDSettingsToFlashRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}
}
