/*
 * Posts the uuid, app id and app key as a JSON body on the IO dispatcher and reduces the numeric
 * status in the reply to a Boolean, returned inside a Result.
 */
package com.teltario.rog.librogapi.api.feedback

import com.teltario.rog.librogapi.soap.RequestBodyFactory
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog
import retrofit2.await
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackCheckApiRepo @Inject constructor(private val service: FeedbackCheckApiInterface) {

    suspend fun getCheckFeedback(uuid: String, appId: String, apiKey: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                // process Json Request
                val json = RequestBodyFactory().createJson(
                    "UUID" to uuid,
                    "App_id" to appId,
                    "App_key" to apiKey
                )

                val requestCallAsync = service.checkFeedbackAsync(json)
                val response = requestCallAsync.await()
                RLog.s("API : getCheckFeedback response = $response")
                // Only a status of exactly 1 gives true. A status of 0, 2 or any other value
                // yields Success(false), not an error.
                Result.Success(response.status == 1)
            } catch (e: Throwable) {
                // Any failure, including one raised by await, is logged and returned as
                // Result.Error, not thrown to the caller.
                RLog.e("API : getCheckFeedback Exception =$e")
                Result.Error(IOException("API : getCheckFeedback Exception :$e"))
            }
        }
}
