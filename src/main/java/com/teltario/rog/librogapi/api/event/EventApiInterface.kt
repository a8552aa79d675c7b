/*
 * Declares the Retrofit contract for posting to the activity list endpoint, passing user agent,
 * API key, API id and token as headers, with the body built by the caller.
 */
package com.teltario.rog.librogapi.api.event

import com.teltario.rog.librogapi.pojo.asus.event.EventResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface EventApiInterface {
    @POST("api/activityList")
    fun getEventListAsync(
        @Header("User-Agent") userAgent: String,
        @Header("ApiKey") apiKey: String,
        @Header("Apiid") apiId: String,
        @Header("token") token: String,
        @Body params: RequestBody
    ): Call<EventResponse>
}
