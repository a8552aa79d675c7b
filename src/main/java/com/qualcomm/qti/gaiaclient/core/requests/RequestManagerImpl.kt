/*
 * Runs each request's run method through the task manager's runInBackground, passing the context
 * unchanged.
 */
package com.qualcomm.qti.gaiaclient.core.requests

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.requests.core.Request

class RequestManagerImpl {
    fun execute(applicationContext: Context?, request: Request<*,*,*>){
        // When taskManager is null, nothing runs and no listener callback fires.
        GaiaClientService.taskManager?.runInBackground { request.run(applicationContext) }
    }
}
