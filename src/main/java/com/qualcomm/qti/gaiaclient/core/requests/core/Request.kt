package com.qualcomm.qti.gaiaclient.core.requests.core

import android.content.Context
import com.qualcomm.qti.gaiaclient.core.GaiaClientService

/**
 * Base class for requests; subclasses report through onComplete, onError or onProgress, which post
 * listener calls to the main thread.
 */
abstract class Request<Result, Progress, Error> protected constructor(
    private val mListener: RequestListener<Result, Progress, Error>?) {

    protected abstract fun onEnd()

    abstract fun run(context: Context?)

    /**
     * Call this function to notify the listener about the completion of the request.
     * @param result The result of the request.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun onComplete(result: Result?){
        // The listener call is posted, not run here, so onEnd below may run before the listener
        // sees the result.
        GaiaClientService.taskManager?.runOnMain{ mListener?.onComplete(result as Result) }
        // Runs even when the task manager or listener is null, so cleanup always happens once the
        // request ends.
        onEnd()
    }

    /**
     * Call this method to notify the listener about an error that happened during the request.
     * @param reason The reason of the error.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun onError(reason: Error?){
        GaiaClientService.taskManager?.runOnMain { mListener?.onError(reason as Error) }
        onEnd()
    }

    /**
     * Call this method to notify the listener about the progression of the underlying process.
     * @param progress The current progression of the underlying process.
     */
    protected fun onProgress(progress: Progress){
        // Unlike onComplete and onError, progress does not end the request, so onEnd is not
        // called.
        GaiaClientService.taskManager?.runOnMain { mListener?.onProgress(progress) }
    }

    companion object{
        const val TAG = "Request"

        /**
         * Passed as the first argument of every Logger.log call in these requests.
         */
        const val LOG_METHODS = false
    }
}
