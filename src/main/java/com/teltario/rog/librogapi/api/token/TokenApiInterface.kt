/*
 * Token request: a POST that carries the api key as a query parameter and the caller's user agent
 * as a header, returned as a Call.
 */
package com.teltario.rog.librogapi.api.token

import com.teltario.rog.librogapi.pojo.asus.TokenReturnData
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Trades the app's api key for the token that the elite and event calls send.
 */
interface TokenApiInterface {
    @POST("api/v1/Token/Get")
    fun getTokenAsync(@Header("User-Agent") userAgent: String,
                      @Query("Api_key") apiKey: String): Call<TokenReturnData>
}
