/*
 * Supported login providers, each carrying a short string code in `val`.
 */
package com.teltario.rog.roggamingcenter3library.login

enum class LoginType(val `val`: String) {
    FACEBOOK("FB"),
    GOOGLE("GM"),
    ASUS("ASUS");
}
