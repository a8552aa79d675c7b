/*
 * Sends feedback on the IO dispatcher: RequestBodyFactory encodes the body, the injected interface
 * posts it, and the status flag in the response picks success or failure. Each outcome is logged.
 */
package com.teltario.rog.librogapi.api.feedback

import com.teltario.rog.librogapi.pojo.asus.FeedbackBody
import com.teltario.rog.librogapi.soap.RequestBodyFactory
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog
import retrofit2.await
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackApiRepo @Inject constructor(private val service: FeedbackApiInterface) {
    suspend fun sendFeedback(xfKey: String, body: FeedbackBody): Result<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val encodeBody = RequestBodyFactory().getEncodeRequestBody(body)
                val requestCallAsync = service.sendFeedbackAsync(xfKey, encodeBody)
                val response = requestCallAsync.await()
                RLog.s("API : sendFeedback response = ${response.status}")
                // A false status from the server becomes an error, so Result.Success here only
                // ever carries true.
                if (response.status) {
                    Result.Success(response.status)
                } else {
                    Result.Error(IOException("API : sendFeedback Failed"))
                }
            } catch (e: Throwable) {
                // Failures from encoding, the network call or awaiting it end up here. Each is
                // logged and returned as an IOException carrying the original message.
                RLog.e("API : sendFeedback Exception =$e")
                Result.Error(IOException("API : sendFeedback Exception :$e"))
            }
        }
}
