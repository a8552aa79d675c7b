package com.teltario.rog.librogapi.pojo.asus.cn

import com.squareup.moshi.Json

/**
 * Token answer of the China sign-in; expiresIn is in seconds.
 */
data class ChinaAuth(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "token_type") val tokenType: String,
    @Json(name = "expires_in") val expiresIn: Int
)
