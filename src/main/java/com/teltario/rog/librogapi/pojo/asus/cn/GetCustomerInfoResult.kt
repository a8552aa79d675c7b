/*
 * Envelope of the China account answer: a status code and the account itself.
 */
package com.teltario.rog.librogapi.pojo.asus.cn

import com.squareup.moshi.Json

data class GetCustomerInfoResult(
    @Json(name = "status") val status: Int,
    @Json(name = "result") val customerInfo: CustomerInfo
)
