/*
 * Forwards a power-saving byte payload to the SAVE_DEVICE_V1 plugin's setPowerSaving as one
 * request. When run, it resolves the plugin, passes data without checking its length or contents,
 * then signals completion. If the plugin is unavailable, it logs and signals an error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SaveDevicePlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SaveDevicePlugin.setPowerSaving].
 * @property data Data to send on the corresponding GAIA feature.
 */
class SetPowerSavingRequest(
    val data: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SAVE_DEVICE_V1)
        if (plugin != null) {
            (plugin as SaveDevicePlugin).setPowerSaving(data)
            // Completion follows the plugin call directly, with no device acknowledgement awaited
            // in this method.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetPowerSavingRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
