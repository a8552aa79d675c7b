/*
 * Declares the Retrofit endpoints for a feedback service: get an auth token, create a feedback
 * record, request a log upload URL, upload the log file there, and post a checksum against the
 * record. The Deferred-returning calls are awaited by the repository, while the two upload calls
 * return a plain Call. Both upload calls take an @Url, so the absolute URL from the upload-URL
 * response replaces the base URL.
 */
package com.teltario.rog.librogapi.api.feedbackhub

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
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Url

interface FeedbackHubApiInterface {
    /**
     * The request and response share the FeedbackToken type; the repository reads only its token
     * field.
     */
    @POST("api/v1/auth/api-token-auth")
    fun getFeedbackHubTokenAsync ( @Body params : FeedbackToken ) : Deferred<FeedbackToken>

    /**
     * The Authorization value is sent exactly as passed, with no prefix added here.
     */
    @POST("api/v1/mobile")
    fun getFeedbackRecordAsync (
           @Header("Authorization") auth : String,
            @Body params : FeedbackRecordBody
    ) : Deferred<FeedbackRecordResult>

    @POST("api/v1/generateUrl")
    fun getLogUploadURLAsync (
            @Header("Authorization") auth : String,
            @Body params : SasTokenBody
    ) : Deferred<SasTokenResult>

    /**
     * Sends the file as a multipart form part to whatever URL is given.
     */
    @Multipart
    @PUT
    fun uploadLogFileAsync (
            @Url url : String,
            @Header("x-ms-blob-type") type: String,
            @Part file : MultipartBody.Part
    ) : Call<ResponseBody>

    /**
     * Sends the file as the raw request body; the x-ms-blob-type value comes from the upload-URL
     * response.
     */
    @PUT
    fun uploadBinaryLogFileAsync (
            @Url url : String,
            @Header("x-ms-blob-type") type: String,
            @Body params : RequestBody
    ) : Call<ResponseBody>

    /**
     * The {id} path segment is the record id returned when the feedback record was created.
     */
    @POST("api/v1/mobile/{id}")
    fun checkUploadedFileAsync (
            @Path("id") id : String,
            @Header("Authorization") auth : String,
            @Body params : ChecksumRequestBody
    ) : Deferred<ChecksumResult>

}
