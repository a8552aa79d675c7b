package com.qualcomm.qti.gaiaclient.core.requests.core

/**
 * Callbacks arrive through the task manager's runOnMain, never on the thread that ran the request.
 */
interface RequestListener<Result, Progress, Error> {

    /**
     * Called when the request is completed.
     * @param result The result of the request.
     */
    fun onComplete(result: Result)

    /**
     * Called when the request fails.
     * @param error The error describing the failure.
     */
    fun onError(error: Error)

    /**
     * Called when the request progressed.
     * @param progression The progression of the request.
     */
    fun onProgress(progression: Progress)
}
