/*
 * Checks a bass boost level against 0..100, then completes without calling the plugin, which only
 * has to be present; a bad level or missing plugin fails the request.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetBassBoostLevelRequest(private val level: Int, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        GaiaClientService.qtilManager.earbudPlugin?.also {
            // Both ends are allowed: 100 passes, while 101 or -1 fails.
            if(level < 0 || level > 100) {
                Log.i(TAG, "[SetBassBoostLevel]:[run] Using the wrong parameter range: $level")
                onError(null)
                // This non-local return leaves run, so onError fires once and the fallback is
                // skipped.
                return
            }

            Log.w(TAG, "[SetBassBoostLevel]:[run] Deprecated")
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetBassBoostLevel]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
