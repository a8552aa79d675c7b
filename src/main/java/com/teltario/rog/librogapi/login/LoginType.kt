/*
 * Login providers, each carrying a short code string in its `val` property.
 */
package com.teltario.rog.librogapi.login

enum class LoginType(val `val`: String) {
    UNKNOWN("Unknown"),
    FACEBOOK("FB"),
    GOOGLE("GM"),
    ASUS("ASUS"),
    ASUS_CN("ASUS_CN"),
    TENCENT_QQ("QQ")
}
