/*
 * When run, looks up the plugin for QTILFeature.SET_INFO_V2 through the service's QTIL manager and
 * passes it status as given, with no range check here, then ends with exactly one of onComplete or
 * onError. The lookup happens at run time, not at construction.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil.v2

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.QTILFeature
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v2.SetPlugin
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * Hands the language command to the SET_INFO_V2 plugin as a SetPlugin. The listener gets no result data; it
 * only learns whether a plugin was found. The listener is optional and defaults to null.
 */
class SetVoicePromptLanguageRequest(
    val status: Int,
    listener: RequestListener<Void?, Void?, Void?>? = null
) : Request<Void?, Void?, Void?>(listener) {

    override fun run(context: Context?) {
        // If qtilManager is null, the safe call gives null and the request fails the same way as
        // when the feature has no plugin.
        val plugin = GaiaClientService.qtilManager?.getPlugin(QTILFeature.SET_INFO_V2)
        // The cast assumes the SET_INFO_V2 plugin is a SetPlugin; a plugin of another type throws
        // ClassCastException here instead of reaching onError.
        if (null != plugin) {
            (plugin as SetPlugin).setVoicePromptLanguage(status)
            // This completes right after setVoicePromptLanguage returns. A device reply is not
            // awaited, so success means only that the command was handed over.
            onComplete(null)
        } else {
            // With its flag false, Logger.log writes nothing, so this message does not appear in
            // the log.
            Logger.log(false,
                TAG,
                "SetVoicePromptLanguageRequest",
                "[run] no corresponding plugin")
            // Reports the error with null data. The listener cannot tell a missing manager from a
            // missing plugin.
            onError(null)
        }
    }

    override fun onEnd() {
        // empty method
    }

    /**
     * The other set requests use the same TAG; the method argument of the log call names this
     * class.
     */
    companion object {

        /**
         * Logging TAG.
         */
        private const val TAG = "Request"
    }
}
