/*
 * Declares the Retrofit call that posts an already encoded feedback body, with the key sent in the
 * x-functions-key header.
 */
package com.teltario.rog.librogapi.api.feedback

import com.teltario.rog.librogapi.pojo.asus.FeedbackResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface FeedbackApiInterface {
    @POST("/api/feedback")
    fun sendFeedbackAsync(
        @Header("x-functions-key") xfKey: String,
        @Body params: RequestBody
    ): Call<FeedbackResult>
}
