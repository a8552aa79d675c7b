/*
 * Checks an auto power-off time in minutes and passes it to the earbud plugin, failing the request
 * on an out-of-range value or a missing plugin.
 */
package com.qualcomm.qti.gaiaclient.core.requests.gtb

import android.content.Context
import android.util.Log

import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener

class SetAutoPowerOffTimeRequest(private val mins: Int, listener:RequestListener<Void,Void,Void>? = null): Request<Void,Void,Void>(listener)  {
    private val TAG:String = "GTB_Request"

    override fun run(context: Context?) {
        GaiaClientService.qtilManager.earbudPlugin?.also {
            // The valid range is 0..15 inclusive: 15 passes, while 16 or -1 fails before the
            // plugin is called.
            if(mins < 0 || mins > 15) {
                Log.i(TAG, "[SetAutoPowerOffTime]:[run] Using the wrong parameter range: $mins")
                onError(null)
                // also is inline, so this returns from run itself and the fallback below is never
                // reached.
                return
            }

            it.setAutoPowerOffTime(mins)
            onComplete(null)
        } ?: run {
            Log.w(TAG, "[SetAutoPowerOffTime]:[run] no corresponding plugin")
            onError(null)
        }
    }

    override fun onEnd() {

    }
}
