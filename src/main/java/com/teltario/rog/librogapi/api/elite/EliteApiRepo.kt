/*
 * Wraps remote calls for elite membership data in suspend functions that run on the IO dispatcher
 * and turn each outcome into a Result. Each method awaits a call from the injected service,
 * unwraps the response to the object the caller needs and returns Result.Success. Any Throwable
 * becomes Result.Error holding an IOException whose message names the method and the caught
 * exception. The methods share no state beyond the service, so they can be called in any order.
 */
package com.teltario.rog.librogapi.api.elite

import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.soap.RequestBodyFactory
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

/**
 * The service is supplied through the injected constructor, so tests can pass a fake
 * EliteApiInterface.
 */
class EliteApiRepo @Inject constructor(private val service: EliteApiInterface) {

    suspend fun checkIsGlobalEliteMember(userAgent: String, ticket: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val status = service.checkIsGlobalEliteMemberAsync(
                    userAgent,
                    ticket,
                    "https://portal.example/elite/reward/all"
                ).await()
                // Membership is true only when websiteCode equals exactly "global". Any other code
                // returns Success(false) rather than an error.
                return@withContext Result.Success(status.result.obj.websiteCode == "global")
            } catch (e: Throwable) {
                // A failed request becomes Error, not Success(false), so callers can tell a
                // non-member apart from a check that could not run.
                return@withContext Result.Error(IOException("API : checkIsGlobalEliteMember Exception :$e"))
            }
        }

    suspend fun getEliteUserProfile4AC(
        userAgent: String,
        apiKey: String,
        token: String,
        ticket: String
    ): Result<EliteUserProfile4AC> =
        withContext(Dispatchers.IO) {
            try {
                val data = service.getEliteUserProfileForACAsync(
                    apiKey,
                    token,
                    ticket,
                    apiKey,
                    ticket
                ).await()
                // The profile sits inside result.obj of the response wrapper, and only that inner
                // object is returned.
                return@withContext Result.Success(data.result.obj)
            } catch (e: Throwable) {
                RLog.e("API : getEliteUserProfileForAC Exception =$e")
                return@withContext Result.Error(IOException("API : getEliteUserProfileForAC Exception :$e"))
            }
        }

    suspend fun getChinaEliteUserProfile(
        userAgent: String,
        appId: String,
        appKey: String,
        ticket: String
    ): Result<EliteUserProfile> =
        withContext(Dispatchers.IO) {
            RLog.s("getEliteUserProfile :appId:$appId")
            try {
                // The China endpoint takes its credentials as a JSON body built from three named
                // pairs, unlike the other calls, which pass them as separate arguments.
                val requestBodyFactory = RequestBodyFactory()
                val requestBody = requestBodyFactory.createJson(
                    "AppID" to appId,
                    "AppKey" to appKey,
                    "Ticket" to ticket
                )

                val eliteMember = service.getChinaEliteMemberInfoAsync(userAgent, requestBody).await()
                RLog.s("getChinaEliteUserProfile eliteMember = ${eliteMember.eliteMember}")
                // The profile is read from the eliteMember field of the response, not from a
                // result.obj wrapper.
                return@withContext Result.Success(eliteMember.eliteMember)
            } catch (e: Throwable) {
                RLog.e("API : getChinaEliteUserProfile Exception $e")
                return@withContext Result.Error(IOException("API : getChinaEliteUserProfile Exception $e"))
            }
        }

    suspend fun getChinaEliteUserProfile4AC(
        userAgent: String,
        apiKey: String,
        token: String,
        ticket: String
    ): Result<EliteUserProfile4AC> =
        withContext(Dispatchers.IO) {
            try {
                val data = service.getChinaEliteUserProfileForACAsync(
                    userAgent,
                    apiKey,
                    token,
                    ticket,
                    apiKey,
                    ticket
                ).await()

                RLog.s("getChinaEliteUserProfile4AC = $data")
                // The response has the same result.obj shape as the global 4AC call, so both
                // return EliteUserProfile4AC.
                return@withContext Result.Success(data.result.obj)
            } catch (e: Throwable) {
                RLog.e("API : getChinaEliteUserProfile4AC Exception =$e")
                return@withContext Result.Error(IOException("API : getChinaEliteUserProfile4AC Exception :$e"))
            }
        }
}
