/*
 * Sends one LED area's switch state to the device through the QTIL manager's SAVE_DEVICE plugin.
 * The area and state given at construction are kept in fields and passed unchanged to the plugin
 * when run is invoked. The request then completes immediately; if the plugin cannot be found, it
 * logs and reports an error with a null payload.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.qtil.LEDAreaStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.LEDSwitchStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SaveDevicePlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * [Request] class to set a LED switch state.
 */
class SetLEDSwitchRequest(
        ledAreaStatus: LEDAreaStatus, ledSwitchStatus: LEDSwitchStatus,
        listener: RequestListener<Void, Void, Void?>? = null) :
    Request<Void, Void, Void?>(listener) {
    /**
     * Both values are fixed at construction, so every run of this instance sends the same area and
     * state pair.
     */
    private val areaStatus: LEDAreaStatus = ledAreaStatus
    private val switchStatus: LEDSwitchStatus = ledSwitchStatus

    override fun run(context: Context?) {
        val plugin: SaveDevicePlugin? =
            GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SAVE_DEVICE)
                                as SaveDevicePlugin?
        if (plugin != null) {
            plugin.setLEDSwitch(areaStatus, switchStatus)
            onComplete(null)
        } else {
            Logger
                .log(true, "Request", "SetLEDSwitchRequest",
                    "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * Run acquires nothing, so there is nothing to release when the request ends.
     */
    override fun onEnd() {
        // no need
    }
}
