/*
 * Defines one operation that takes an optional context and a request to execute.
 */
package com.qualcomm.qti.gaiaclient.core.requests

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.requests.core.Request

interface RequestManager {
    fun execute(applicationContext: Context?, request: Request<*,*,*>)
}
