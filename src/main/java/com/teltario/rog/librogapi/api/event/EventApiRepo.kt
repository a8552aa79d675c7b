/*
 * Fetches the event list on the IO dispatcher: it builds a JSON body, posts it through the
 * injected Retrofit interface and turns the outcome into a Result, so callers get no exception.
 */
package com.teltario.rog.librogapi.api.event

import com.teltario.rog.librogapi.pojo.asus.event.EventResponseData
import com.teltario.rog.librogapi.soap.RequestBodyFactory
import com.teltario.rog.librogapi.util.Result
import retrofit2.await
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventApiRepo @Inject constructor(private val service: EventApiInterface) {
    suspend fun getEventList(
        userAgent: String,
        apiKey: String,
        apiId: String,
        token: String,
        status: Int,
        website: String,
        addGlobal: Int,
        count: Int
    ): Result<List<EventResponseData>> =
        withContext(Dispatchers.IO) {
            // Any Throwable raised while building, sending or awaiting the call is caught below
            // and wrapped as an IOException in Result.Error.
            try {
                // process Json Request
                val reqBody =
                    RequestBodyFactory().createEventListJson(status, website, addGlobal, 9999, count)
                val requestCallAsync =
                    service.getEventListAsync(userAgent, apiKey, apiId, token, reqBody)
                val response = requestCallAsync.await()
                // Only the data list under result is returned, and every other response field is
                // dropped.
                Result.Success(response.result.data)
            } catch (e: Throwable) {
                Result.Error(IOException("API : getEventList Exception :$e"))
            }
        }
}
