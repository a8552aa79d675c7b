/*
 * Declares the endpoints shared by every ApiServiceHelper client; each path resolves against the
 * base URL of the client it is called on. The return type decides how a request runs: suspend
 * functions are awaited in a coroutine, Call results wait until the caller runs execute or
 * enqueue, and Deferred results start when the method is called and fail with an HTTP exception on
 * a non-2xx reply.
 */
package com.teltario.rog.roggamingcenter3library.api

import com.teltario.rog.librogapi.pojo.AgeRestrictList
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.AsusEliteMember
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteACReturnData
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteGlobalStatus
import com.teltario.rog.librogapi.pojo.asus.FeedbackCheckResult
import com.teltario.rog.librogapi.pojo.asus.FeedbackResult
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.TokenReturnData
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AsusApiInterface {
    /**
     * A leading slash resolves against the host root and drops any path in the base URL, unlike
     * the relative "api/..." paths.
     */
    @GET("/geo")
    suspend fun getGeoHeaderAsync(): Response<ResponseBody>

    @POST("api/OpenIdApi/Login")
    fun loginByAsusAsync(@Body params: RequestBody): Response<ResponseBody>

    @POST("api/EliteApi/GetByAppId")
    fun getEliteMemberInfoAsync(@Body params: RequestBody): Call<AsusEliteMember>

    /**
     * Both values go in the query string, and Retrofit URL-encodes them, so callers pass them raw.
     */
    @GET("api/v1/RedirectCheck")
    fun checkIsGlobalEliteMemberAsync(
        @Query("aticket") aTicket: String,
        @Query("Url") redirectUrl: String
    ): Deferred<EliteGlobalStatus>

    /**
     * The api key and aticket travel twice, as headers and as query parameters, taken from
     * separate arguments.
     */
    @POST("api/v2/users/UserProfileForAC")
    fun getEliteUserProfileForACAsync(
        @Header("Api_key") apiKey: String,
        @Header("Token") token: String,
        @Header("aticket") aticket: String,
        @Query("Api_key") apiKey2: String,
        @Query("aticket") aticket2: String
    ): Call<EliteACReturnData>

    @POST("api/v1/users/Users_Profile")
    fun getChinaEliteMemberInfoAsync(@Body params: RequestBody): Call<AsusEliteMember>

    @POST("api/v1/users/Users_Profile")
    fun getChinaEliteUserProfileForACAsync(
        @Header("Api_key") apiKey: String,
        @Header("Token") token: String,
        @Header("aticket") aticket: String,
        @Query("Api_key") apiKey2: String,
        @Query("aticket") aticket2: String
    ): Call<EliteACReturnData>

    @GET
    fun getRankImgAsync(@Url url: String): Call<ResponseBody>

    @GET
    fun getHeadshotImgAsync(@Url url: String): Call<ResponseBody>

    @POST("/api/feedback")
    fun sendFeedbackAsync(@Header("x-functions-key") functionKey: String, @Body params: RequestBody): Call<FeedbackResult>

    @POST("/api/V1/Config/PostAppData")
    fun checkFeedbackAsync(@Body params: RequestBody): Call<FeedbackCheckResult>

    @POST("api/v1/Token/Get")
    fun getTokenAsync(@Query("Api_key") apiKey: String): Call<TokenReturnData>

    @POST("api/RegionApi/GetAgeLimitList/")
    fun getAgeRestrictAsync(@Body params: RequestBody): Deferred<AgeRestrictList>
}
