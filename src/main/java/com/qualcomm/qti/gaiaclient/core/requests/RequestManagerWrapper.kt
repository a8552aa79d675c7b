/*
 * Implements RequestManager by forwarding every execute call to a privately owned
 * RequestManagerImpl created with the wrapper.
 */
package com.qualcomm.qti.gaiaclient.core.requests

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.requests.core.Request

class RequestManagerWrapper() : RequestManager{
    private val mManager = RequestManagerImpl()
    override fun execute(applicationContext: Context?, request: Request<*, *, *>) {
        mManager.execute(applicationContext, request)
    }
}
