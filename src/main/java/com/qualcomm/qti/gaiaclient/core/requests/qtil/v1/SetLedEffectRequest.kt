/*
 * Sends a lighting effect payload through the SAVE_DEVICE_V1 QTIL plugin. run resolves that plugin
 * from the service's manager, casts it to SaveDevicePlugin, passes data unchanged and completes.
 * Without the plugin, it logs and reports an error.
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
 * Request to execute [SaveDevicePlugin.setLightingEffect].
 * @property data Data to send on the corresponding GAIA feature.
 */
class SetLedEffectRequest(
    val data: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        // The feature key must match the type cast below, SaveDevicePlugin, or the cast throws
        // ClassCastException.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SAVE_DEVICE_V1)
        if (plugin != null) {
            (plugin as SaveDevicePlugin).setLightingEffect(data)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetLightingEffectRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
