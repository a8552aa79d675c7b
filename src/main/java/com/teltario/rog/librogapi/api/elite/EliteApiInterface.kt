/*
 * Declares Retrofit endpoints for the elite-member service: getting a token with an API key,
 * checking global membership for a ticket and URL, and fetching member profiles. The token and
 * profile methods return a Call that the caller must execute or enqueue, while the membership
 * check returns a Deferred to await. The ForAC profile calls send the API key and ticket twice,
 * once as headers and once as query parameters, together with a Token header.
 */
package com.teltario.rog.librogapi.api.elite

import com.teltario.rog.librogapi.pojo.asus.AsusEliteMember
import com.teltario.rog.librogapi.pojo.asus.EliteACReturnData
import com.teltario.rog.librogapi.pojo.asus.EliteGlobalStatus
import com.teltario.rog.librogapi.pojo.asus.TokenReturnData
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface EliteApiInterface {

    /**
     * This is a POST with no body, and the API key travels only in the query string.
     */
    @POST("api/v1/Token/Get")
    fun getTokenAsync(@Header("User-Agent") userAgent: String,
                      @Query("Api_key") apiKey: String): Call<TokenReturnData>

    /**
     * The ticket and target URL are passed as the aticket and Url query parameters.
     */
    @GET("api/v1/RedirectCheck")
    fun checkIsGlobalEliteMemberAsync(@Header("User-Agent") userAgent: String,
                                      @Query("aticket") ticket: String,
                                      @Query("Url") url: String): Deferred<EliteGlobalStatus>

    /**
     * This shares the Users_Profile path with getChinaEliteUserProfileForACAsync. It posts a
     * request body built by the caller, whereas that method sends credentials in headers and
     * queries with no body.
     */
    @POST("api/v1/users/Users_Profile")
    fun getChinaEliteMemberInfoAsync(@Header("User-Agent") userAgent: String,
                                     @Body params: RequestBody): Call<AsusEliteMember>

    /**
     * This uses the v2 path and, unlike the v1 variant below, sends no User-Agent header.
     */
    @POST("api/v2/users/UserProfileForAC")
    fun getEliteUserProfileForACAsync(@Header("Api_key") apiKey: String,
                                      @Header("Token") token: String,
                                      @Header("aticket") ticket: String,
                                      @Query("Api_key") qApiKey: String,
                                      @Query("aticket") qTicket: String): Call<EliteACReturnData>

    /**
     * Unlike getChinaEliteMemberInfoAsync on the same path, this call parses the reply as
     * EliteACReturnData.
     */
    @POST("api/v1/users/Users_Profile")
    fun getChinaEliteUserProfileForACAsync(@Header("User-Agent") userAgent: String,
                                           @Header("Api_key") apiKey: String,
                                           @Header("Token") token: String,
                                           @Header("aticket") ticket: String,
                                           @Query("Api_key") qApiKey: String,
                                           @Query("aticket") qTicket: String): Call<EliteACReturnData>
}
