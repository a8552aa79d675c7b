package com.teltario.rog.librogapi

/**
 * CN and WW/GLOBAL constants are paired; code choosing by region must pick from the matching pair.
 */
object ROGURLs {
    const val URL_RETURN_CN = "https://login-cn.example/account/authorizing"
    const val URL_RETURN_GLOBAL = "https://gc.portal.example/1.html"

    const val URL_ASUS_WW_ACCOUNT = "https://login.example/signin.aspx"
    const val URL_ASUS_CN_ACCOUNT = "https://login-cn.example/connect/authorize"

    const val URL_ACCOUNT_AUTH_CN = "https://login-cn.example/connect/token"
    const val URL_ACCOUNT_INFO_WW = "https://login.example/info.aspx"

    const val URL_ELITE_WW_ACTIVITY = "https://portal.example/elite/activity/all"
    const val URL_ELITE_WW_REWARD = "https://portal.example/elite/reward/all"

    // QQ
    const val URL_QQ_LOGIN_REDIRECT = "https://login-cn.example/Account/qq"

    /**
     * The file name is appended directly after f=, so it must already be URL-encoded.
     */
    private const val URL_HEADSHOT_WW = "https://login.example/utilities/pic.ashx?s=xlarge&f="
    /**
     * Empty, so there is no CN headshot prefix to build a URL from.
     */
    private const val URL_HEADSHOT_CN = ""

    /**
     * The system property "rog.server" (e.g. http://127.0.0.1:8089) points every host at one
     * server for runs and tests: https://club.example/vip/ becomes
     * http://127.0.0.1:8089/club.example/vip/. Unset, the URL stays as given.
     */
    fun onServer(url: String): String {
        val server = System.getProperty("rog.server")?.trimEnd('/') ?: return url
        val uri = java.net.URI(url)
        return "$server/${uri.host}${uri.rawPath}" + (uri.rawQuery?.let { "?$it" } ?: "")
    }
}
