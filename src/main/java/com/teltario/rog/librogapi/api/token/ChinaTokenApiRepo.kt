/*
 * Requests a China access token on the IO dispatcher and wraps the answer, or any failure, in a
 * Result.
 */
package com.teltario.rog.librogapi.api.token

import com.teltario.rog.librogapi.pojo.asus.cn.ChinaAuth
import com.teltario.rog.librogapi.util.Result
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChinaTokenApiRepo @Inject constructor(private val service: ChinaTokenApiInterface) {

    suspend fun getAuthToken(code: String, redirectUri: String, clientId: String): Result<ChinaAuth> =
        withContext(Dispatchers.IO) {
            try {
                // The grant type is fixed here, so callers pass only the code, the redirect URI
                // and the client id.
                Result.Success(service.getAuthTokenAsync("authorization_code", code, redirectUri, clientId).await())
            } catch (e: Throwable) {
                Result.Error(IOException("API : getAuthToken Exception :$e"))
            }
        }
}
