/*
 * Declares the Retrofit HTTP endpoints for account login, elite membership, geo lookup, age
 * limits, feedback and log upload. Relative paths resolve against the base URL. Paths that start
 * with a slash replace the base URL's path, and @Url arguments replace the base URL entirely. A
 * Call must be executed or enqueued by the caller. A Deferred needs a coroutine call adapter on
 * the Retrofit instance, and the suspend method must run in a coroutine.
 */
package com.teltario.rog.librogapi

import com.teltario.rog.librogapi.pojo.AgeRestrictList
import com.teltario.rog.librogapi.pojo.asus.AsusEliteMember
import com.teltario.rog.librogapi.pojo.asus.EliteACReturnData
import com.teltario.rog.librogapi.pojo.asus.EliteGlobalStatus
import com.teltario.rog.librogapi.pojo.asus.FeedbackCheckResult
import com.teltario.rog.librogapi.pojo.asus.FeedbackResult
import com.teltario.rog.librogapi.pojo.asus.TokenReturnData
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.ChecksumRequestBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.ChecksumResult
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordResult
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackToken
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.SasTokenBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.SasTokenResult

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

@Deprecated("Refactor by Hilt.")
interface AsusApiInterface {
    /**
     * The leading slash makes this path resolve from the host root, ignoring any path in the base
     * URL.
     */
    @POST("/api/feedback")
    fun sendFeedbackAsync(@Header("x-functions-key") xfKey: String?, @Body feedback: RequestBody?): Call<FeedbackResult>

    @POST("api/v1/Token/Get")
    fun getTokenAsync(@Query("Api_key") apiKey: String?) : Call<TokenReturnData>

    @POST("api/EliteApi/GetByAppId")
    fun getEliteMemberInfoAsync(@Body data: RequestBody?) : Call<AsusEliteMember>

    /**
     * Returns a Deferred, so it only works when the Retrofit instance has a coroutine call
     * adapter; ticket and URL go as query parameters.
     */
    @GET("api/v1/RedirectCheck")
    fun checkIsGlobalEliteMemberAsync(@Query("aticket") ticket: String?, @Query("Url") url: String?) : Deferred<EliteGlobalStatus>

    @POST("api/OpenIdApi/Login")
    fun loginByAsusAsync(@Body account: RequestBody?) : Response<ResponseBody>

    /**
     * Shares its path with the next method but sends the caller's body instead of header and query
     * values.
     */
    @POST("api/v1/users/Users_Profile")
    fun getChinaEliteMemberInfoAsync(@Body data: RequestBody?) : Call<AsusEliteMember>

    /**
     * Sends the API key and ticket twice, as headers and as query parameters; Retrofit drops any
     * header or query value passed as null.
     */
    @POST("api/v1/users/Users_Profile")
    fun getChinaEliteUserProfileForACAsync(
        @Header("Api_key") apiKeyH: String?,
        @Header("Token") token: String?,
        @Header("aticket") aticket: String?,
        @Query("Api_key") apiKeyQ: String?,
        @Query("aticket") aticketQ: String?
    ) : Call<EliteACReturnData>

    @POST("api/v2/users/UserProfileForAC")
    fun getEliteUserProfileForACAsync(
        @Header("Api_key") apiKeyH: String?,
        @Header("Token") token: String?,
        @Header("aticket") aticket: String?,
        @Query("Api_key") apiKeyQ: String?,
        @Query("aticket") aticketQ: String?
    ) : Call<EliteACReturnData>

    /**
     * Returns the whole Response instead of a parsed body, so callers can read the status and
     * headers.
     */
    @GET("/geo")
    suspend fun getGeoHeaderAsync() : Response<ResponseBody>

    @Multipart
    @PUT
    fun uploadLogFileAsync(@Url url: String, @Header("x-ms-blob-type") value: String, @Part file: MultipartBody.Part) : Call<ResponseBody>

    /**
     * Unlike the multipart upload, this sends the RequestBody as the raw PUT body.
     */
    @PUT
    fun uploadBinaryLogFileAsync(@Url url: String, @Header("x-ms-blob-type") value: String, @Body file: RequestBody) : Call<ResponseBody>

    @POST("api/RegionApi/GetAgeLimitList/")
    fun getAgeRestrictAsync(@Body appId: RequestBody) : Deferred<AgeRestrictList>

    @POST("/api/V1/Config/PostAppData")
    fun checkFeedbackAsync(@Body appId: RequestBody) : Call<FeedbackCheckResult>

    // -------------------------AsusFeedbackHub-------------------------------

    @POST("api/v1/auth/api-token-auth")
    fun getFeedbackHubTokenAsync(@Body token: FeedbackToken) : Deferred<FeedbackToken>

    @POST("api/v1/generateUrl")
    fun getLogUploadURLAsync(@Header("Authorization") token: String, @Body body: SasTokenBody) : Deferred<SasTokenResult>

    /**
     * The id argument fills the {id} placeholder in the path.
     */
    @POST("api/v1/mobile/{id}")
    fun checkUploadedFileAsync(@Path("id") id: String, @Header("Authorization") token: String, @Body body: ChecksumRequestBody) : Deferred<ChecksumResult>

    @POST("api/v1/mobile")
    fun getFeedbackRecordAsync(@Header("Authorization") token: String, @Body body: FeedbackRecordBody) : Deferred<FeedbackRecordResult>

    // -------------------------Utils->-------------------------------

    @GET
    fun getHeadshotImgAsync(@Url url: String) : Call<ResponseBody>

    /**
     * Takes the same absolute-URL form as getHeadshotImgAsync and returns the raw body bytes.
     */
    @GET
    fun getRankImgAsync(@Url url: String) : Call<ResponseBody>
}
