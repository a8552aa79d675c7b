/*
 * Calls the GET_INFO_V2 plugin to query the voice prompt language, with no payload, and completes;
 * a missing QTIL manager or plugin is logged and reported as an error.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.GetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Requests the voice prompt language from the agent.
 *
 */
internal class GetVoicePromptLanguageRequest(
    listener: RequestListener<Void, Void, Void>? = null)
    : Request<Void, Void, Void>(listener) {

    override fun run(context: Context?) {
        // The cast assumes the GET_INFO_V2 plugin is a GetPlugin and throws otherwise, before
        // either callback.
        GaiaClientService.getQtilManager()?.getPlugin(QTILFeature.GET_INFO_V2)?.let {
            (it as GetPlugin).getVoicePromptLanguage()
            onComplete(null)
        } ?: run {
            Logger.log(false, "Request", "GetVoicePromptLanguageRequest", "[run] no corresponding plugin")
            onError(null)
        }
    }

    /**
     * No resources to free at the end.
     */
    override fun onEnd() {
    }
}
