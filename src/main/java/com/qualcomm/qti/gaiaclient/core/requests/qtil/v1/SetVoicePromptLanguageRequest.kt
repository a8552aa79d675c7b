/*
 * Sets the voice prompt language by handing an integer to the SET_INFO_V1 plugin's
 * setVoicePromptLanguage. run resolves the plugin, forwards the value and completes. With no
 * plugin, it logs and fails with a null error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v1

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v1.SetInfoPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Request to execute [SetInfoPlugin.setVoicePromptLanguage].
 * @property status Data to send on the corresponding GAIA feature.
 */
class SetVoicePromptLanguageRequest(
    private val status: Int,
    listener: RequestListener<Void, Void, Void>? = null
) : Request<Void, Void, Void>(listener) {
    /**
     * Empty because the request owns nothing to release.
     */
    override fun onEnd() {
    }

    override fun run(context: Context?) {
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V1)
        if (plugin != null) {
            (plugin as SetInfoPlugin).setVoicePromptLanguage(status)
            onComplete(null)
        } else {
            Logger.log(false, "Request", "SetVoicePromptLanguageRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }
}
