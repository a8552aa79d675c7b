package com.teltario.rog.librogapi

import com.teltario.rog.librogapi.login.LoginType

// OpenId 各類 Apps 專用登入
data class OpenIDLoginRequest(
    val loginType: LoginType,
    val openID: String,
    val email: String,
    val birthday: String,
)
