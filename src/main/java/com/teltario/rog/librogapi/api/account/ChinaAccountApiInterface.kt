/*
 * Declares one GET endpoint for customer info, authorised by the caller-supplied Authorization
 * header value.
 */
package com.teltario.rog.librogapi.api.account

import com.teltario.rog.librogapi.pojo.asus.cn.GetCustomerInfoResult
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header

interface ChinaAccountApiInterface {

    //RESTful API
    @GET("api/customer/GetCustomerInfo")
    fun getCustomerInfo(@Header("Authorization") accessToken : String ): Deferred<GetCustomerInfoResult>


}
