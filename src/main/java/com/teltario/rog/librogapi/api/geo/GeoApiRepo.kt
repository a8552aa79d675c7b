/*
 * Turns the geo call into a Result on the IO dispatcher. The country is taken from a response
 * header, so the body is never read.
 */
package com.teltario.rog.librogapi.api.geo

import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GeoApiRepo @Inject constructor(private val service: GeoApiInterface) {

    /**
     * A non-2xx response, a missing header or any exception gives Result.Error.
     */
    suspend fun getCountryCode(userAgent: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val response = service.getGeoHeaderAsync(userAgent)
            // OkHttp matches header names without regard to case and gives null when the header is
            // absent.
            val country = response.headers()["website_code"]
            if (response.isSuccessful && country != null) {
                RLog.s("API : getCountryCode = $country")
                Result.Success(country)
            } else {
                Result.Error(IOException("Header not contain country code.."))
            }
        } catch (e: Throwable) {
            // Only the exception's text survives, inside a new IOException.
            Result.Error(IOException("API : GetCountryCode exception :$e"))
        }
    }
}
