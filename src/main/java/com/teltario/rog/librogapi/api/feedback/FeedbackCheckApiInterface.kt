/*
 * Declares the Retrofit call that posts app data as a JSON body, with no headers, expecting a
 * FeedbackCheckResult.
 */
package com.teltario.rog.librogapi.api.feedback

import com.teltario.rog.librogapi.pojo.asus.FeedbackCheckResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface FeedbackCheckApiInterface {

    @POST("/api/V1/Config/PostAppData")
    fun checkFeedbackAsync(
        @Body params: RequestBody
    ): Call<FeedbackCheckResult>
}
