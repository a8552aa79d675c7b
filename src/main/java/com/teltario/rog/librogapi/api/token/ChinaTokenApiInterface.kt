/*
 * Form POST to connect/token whose fields go in the request body; the Deferred lets
 * ChinaTokenApiRepo await the parsed ChinaAuth.
 */
package com.teltario.rog.librogapi.api.token

import com.teltario.rog.librogapi.pojo.asus.cn.ChinaAuth
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Trades the authorization code of the China sign-in page for an access token.
 */
interface ChinaTokenApiInterface {
    @FormUrlEncoded
    @POST("connect/token")
    fun getAuthTokenAsync(@Field("grant_type") grantType: String,
                          @Field("code") code: String,
                          @Field("redirect_uri") redirectUri: String,
                          @Field("client_id") clientId: String): Deferred<ChinaAuth>
}
