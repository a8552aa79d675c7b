/*
 * Declares the account HTTP endpoints for Retrofit, each sending the caller's User-Agent header.
 * The three POST calls carry a prepared RequestBody. The three GET calls take their whole address
 * from a URL argument. The return type of each method decides how callers wait for it:
 * AccountApiRepo awaits the Deferred or the Call and handles failures.
 */
package com.teltario.rog.librogapi.api.account

import com.teltario.rog.librogapi.pojo.AgeRestrictList
import com.teltario.rog.librogapi.pojo.asus.AsusEliteMember
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface AccountApiInterface {

    @POST("api/OpenIdApi/Login")
    fun  loginByAsusAsync(@Header("User-Agent") userAgent : String?, @Body params: RequestBody): Response<ResponseBody>


    @POST("api/RegionApi/GetAgeLimitList/")
    fun getAgeRestrictAsync(@Header("User-Agent") userAgent : String?, @Body params : RequestBody): Deferred<AgeRestrictList>

    @POST("api/EliteApi/GetByAppId")
    fun getEliteMemberInfoAsync(@Header("User-Agent") userAgent : String?, @Body params : RequestBody): Call<AsusEliteMember>


    @GET
    fun getHeadshotImgAsync(@Header("User-Agent") userAgent : String?, @Url url : String?): Call<ResponseBody?>?
    @GET
    fun getRankImgAsync(@Header("User-Agent") userAgent : String?, @Url url : String?): Call<ResponseBody?>?
    @GET
    fun getImageAsync(@Header("User-Agent") userAgent : String?, @Url url : String?): Call<ResponseBody?>

}
