/*
 * Fetches the api token on the IO dispatcher and returns only its token string.
 */
package com.teltario.rog.librogapi.api.token

import com.teltario.rog.librogapi.util.Result
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

class TokenApiRepo @Inject constructor(private val service: TokenApiInterface) {

    /**
     * Takes the token of the first element; an empty list ends as Result.Error.
     */
    suspend fun getToken(userAgent: String, apiKey: String): Result<String> =
        withContext(Dispatchers.IO) {
            try {
                // Retrofit's await suspends on the Call and throws HttpException for a non-2xx
                // answer, which the catch turns into Result.Error.
                Result.Success(service.getTokenAsync(userAgent, apiKey).await().result.obj[0].token)
            } catch (e: Throwable) {
                Result.Error(IOException("API : getToken Exception :$e"))
            }
        }
}
