/*
 * Asks for the voice prompt language through the GET_INFO_V1 plugin, wrapped as a Request that
 * returns nothing. run fetches the plugin from the QTIL manager, calls it and completes, or logs a
 * missing plugin and reports an error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.GetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

class GetVoicePromptLanguageRequest(listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.GET_INFO_V1)
        if (plugin != null) {
            (plugin as GetInfoPlugin).getVoicePromptLanguage()
            // Completion is immediate and carries null, so the language value is not passed to the
            // listener.
            onComplete(null)
        } else {
            Logger.log(false, "Request", "GetVoicePromptLanguageRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {}

}
