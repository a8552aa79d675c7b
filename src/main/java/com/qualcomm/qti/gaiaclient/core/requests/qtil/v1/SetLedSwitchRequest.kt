/*
 * Sends an LED switch byte payload through the SAVE_DEVICE_V1 plugin's setLEDSwitch. run looks the
 * plugin up, forwards data and reports completion straight after. When the manager or plugin is
 * null, it logs and reports an error.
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
 * Request to execute [SaveDevicePlugin.setLEDSwitch].
 * @property data Data to send on the corresponding GAIA feature.
 */
class SetLedSwitchRequest(
    val data: ByteArray,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    /**
     * Nothing to clean up after the request ends.
     */
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SAVE_DEVICE_V1)
        // Null covers both an absent qtilManager and no plugin registered for SAVE_DEVICE_V1.
        if (plugin != null) {
            (plugin as SaveDevicePlugin).setLEDSwitch(data)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetLEDSwitchRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
