/*
 * Moshi model of a China account, with a mapping onto the shared ReturnData type.
 */
package com.teltario.rog.librogapi.pojo.asus.cn

import com.squareup.moshi.Json
import com.teltario.rog.librogapi.pojo.asus.ReturnData

/**
 * A China account; toAsusReturnData gives it the shape of a worldwide account, with the fields
 * China does not have left empty.
 */
data class CustomerInfo(
    @Json(name = "cusId") val cusId: String,
    @Json(name = "login") val login: String,
    @Json(name = "nickName") val nickName: String,
    @Json(name = "email") val email: String?,
    @Json(name = "mobile") val mobile: String?,
    @Json(name = "picture") val picture: String?,
    @Json(name = "country") val country: String?,
    @Json(name = "birthdate") val birthdate: String?
) {
    /**
     * Arguments are positional, so they must keep the order of ReturnData's constructor. Each null
     * field becomes "", the two Int slots get 0 and the last slot gets null.
     */
    fun toAsusReturnData() = ReturnData(cusId, "", nickName, "", login, "", "", picture ?: "", "",
        email ?: "", mobile ?: "", true, "", country ?: "", birthdate ?: "", "", 0, 0, null)
}
