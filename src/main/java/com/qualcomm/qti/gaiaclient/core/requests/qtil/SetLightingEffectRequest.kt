/*
 * Applies a lighting effect to the device through the QTIL manager's SAVE_DEVICE plugin. It keeps
 * the target area status and one or two integer arrays from construction and hands them to the
 * plugin's setLightingEffect when run. The request then completes immediately; without the plugin,
 * it logs and fails.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.qtil.LEDAreaStatus
import com.qualcomm.qti.gaiaclient.core.data.qtil.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SaveDevicePlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * [Request] class to set a lighting effect.
 */
class SetLightingEffectRequest(ledAreaStatus: LEDAreaStatus, oneArea: IntArray,
                               twoArea: IntArray? = null,
                               listener: RequestListener<Void, Void, Void?>? = null) :
    Request<Void, Void, Void?>(listener) {
    private val areaStatus: LEDAreaStatus = ledAreaStatus
    /**
     * Only the array reference is stored, not a copy, so any change the caller makes to the array
     * before run reaches the plugin.
     */
    private val one: IntArray = oneArea
    /**
     * This defaults to null when not given and is forwarded to the plugin unchanged.
     */
    private val two: IntArray? = twoArea

    override fun run(context: Context?) {
        val plugin: SaveDevicePlugin? =
            GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.SAVE_DEVICE)
                                as SaveDevicePlugin?
        if (plugin != null) {
            plugin.setLightingEffect(areaStatus, one, two)
            // Completion is signalled as soon as the call returns, and no reply from the device is
            // awaited here.
            onComplete(null)
        } else {
            Logger
                .log(true, "Request", "SetLightingEffectRequest",
                    "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {
        // no need
    }
}
