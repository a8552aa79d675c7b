/*
 * Asks the service to disconnect and completes as soon as that call returns; with no listener,
 * nobody is told.
 */
package com.qualcomm.qti.gaiaclient.core.requests.system

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request

/**
 * Closes the GAIA link.
 */
class DisconnectionRequest : Request<Void, Void, Void>(null) {

    override fun run(context: Context?) {
        GaiaClientService.disconnect()
        onComplete(null)
    }

    override fun onEnd() {}
}
