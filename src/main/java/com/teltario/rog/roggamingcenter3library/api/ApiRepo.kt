/*
 * Wraps each call of AsusApiInterface in a suspend function that switches to Dispatchers.IO and
 * turns the outcome into a Result. Requests that need a JSON body build it with a new
 * RequestBodyFactory on each call. Retrofit's await throws on a non-2xx reply, and each catch
 * turns any Throwable raised in the block into Result.Error holding an IOException. The two image
 * loaders instead use awaitResponse, check isSuccessful themselves and return a nullable Bitmap.
 * The only state is the injected service, so the methods need no call order.
 */
package com.teltario.rog.roggamingcenter3library.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.teltario.rog.librogapi.pojo.AgeRestrictList
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.roggamingcenter3library.api.pojo.asus.FeedbackBody

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.await
import retrofit2.awaitResponse

import timber.log.Timber

/**
 * Takes the Retrofit service from the caller. Every public method is a suspend function and must
 * be called from a coroutine.
 */
class ApiRepo (private val service: AsusApiInterface) {

    /**
     * Obtains the user's country code from the response headers.
     * */
    suspend fun getCountryCode(): Result<String> {

        // An exception thrown by getGeoHeaderAsync is caught and returned as Result.Error.
        return withContext(Dispatchers.IO) {
            try {
                // getGeoHeaderAsync yields a Response directly, with no await, so a failed status
                // is caught here by isSuccessful rather than by an exception.
                val response = service.getGeoHeaderAsync()
                if (response.isSuccessful) {
                    // The header is looked up by name, and a missing header gives null. Only the
                    // headers are used; the body is ignored.
                    val countryCode = response.headers()["website_code"]
                    Timber.d(response.headers().toString())

                    // A header value such as "xx" becomes Success("xx"), while an absent header
                    // becomes Error, so success always carries a non-null code.
                    countryCode?.let { Result.Success(it) }
                          ?: Result.Error(IOException("Header not content country code.."))

                } else {
                    Result.Error(IOException("API : GetCountryCode error"))
                }
            } catch (e: Throwable) {
                Result.Error(IOException("API : GetCountryCode Exception :$e"))
            }
        }
    }

    suspend fun getAgeRestrictList(appId: String, appKey: String) : Result<AgeRestrictList> {

        return withContext(Dispatchers.IO) {
            try {
                // The key spellings AppID and AppKey form the JSON field names sent to the server.
                val requestBody = RequestBodyFactory().createJson(
                    "AppID" to appId,
                    "AppKey" to appKey
                )
                // await throws on an HTTP error status, which sends the call to the catch below.
                val response = service.getAgeRestrictAsync(requestBody).await()

                Result.Success(response)
            } catch (e: Throwable) {
                // Unlike the other methods, this message leaves out the caught exception.
                Result.Error(IOException("API : GetAgeLimitList Exception"))
            }
        }
    }

    suspend fun checkIsGlobalEliteMember(ticket: String): Result<Boolean> {

        return withContext(Dispatchers.IO) {
            try {
                // The second argument is a fixed string rather than a parameter.
                val response = service.checkIsGlobalEliteMemberAsync(
                        ticket,
                        "https://portal.example/elite/reward/all"
                ).await()
                // The comparison is exact and case-sensitive. "global" gives Success(true), and
                // any other code gives Success(false), not Error.
                Result.Success(
                        response.result.obj.websiteCode == "global"
                )
            } catch (e: Throwable) {
                Result.Error(IOException("API : checkIsGlobalEliteMember Exception :$e"))
            }
        }
    }

    suspend fun getToken(apiKey: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val response = service.getTokenAsync(
                        apiKey
                ).await()

                // Only the first element of obj is read. An empty list throws, the catch takes it,
                // and the call returns Error.
                Result.Success(response.result.obj[0].token)

            } catch (e: Throwable) {
                Result.Error(IOException("API : checkIsGlobalEliteMember Exception :$e"))
            }
        }
    }

    suspend fun getEliteUserProfile(appId: String, appKey: String, ticket: String)
            : Result<EliteUserProfile> {

        return withContext(Dispatchers.IO) {
            // The appId is logged before the try, so it is logged even when the request fails.
            Timber.d("getEliteUserProfile :appId:" + appId);
            try {
                val requestBody = RequestBodyFactory().createJson(
                    "AppID" to appId,
                    "AppKey" to appKey,
                    "Ticket" to ticket
                )
                // The profile is read from the eliteMember field of the decoded reply.
                val response = service.getEliteMemberInfoAsync(requestBody).await()
                Timber.d("getEliteUserProfile eliteMember = " + response.eliteMember);
                Result.Success(response.eliteMember)
            } catch (e: Throwable) {
                Timber.e("API : getEliteUserProfile Exception $e");
                Result.Error(IOException("API : getEliteUserProfile Exception $e"))
            }
        }
    }

    suspend fun getEliteUserProfile4AC(apiKey: String, token: String, ticket: String)
            : Result<EliteUserProfile4AC> {

        return withContext(Dispatchers.IO) {
            try {
                // apiKey and ticket are each passed twice, as the first/fourth and third/fifth
                // arguments. This order has to match the interface method's parameter order.
                val response = service.getEliteUserProfileForACAsync(
                        apiKey,
                        token,
                        ticket,
                        apiKey,
                        ticket
                ).await()
                Result.Success(response.result.obj)
            } catch (e: Throwable) {
                Timber.e("API : getEliteUserProfileForAC Exception =$e")
                Result.Error(IOException("API : getEliteUserProfileForAC Exception :$e"))
            }
        }
    }

    // the API for China
    suspend fun getChinaEliteUserProfile(appId: String, appKey: String, ticket: String)
            : Result<EliteUserProfile> {

        return withContext(Dispatchers.IO) {
            Timber.d("getEliteUserProfile :appId:" + appId)
            try {
                // The body has the same three keys as in getEliteUserProfile; only the service
                // endpoint differs.
                val requestBody = RequestBodyFactory().createJson(
                        "AppID" to appId,
                        "AppKey" to appKey,
                        "Ticket" to ticket
                )
                val response = service.getChinaEliteMemberInfoAsync(requestBody).await()
                Timber.d("getChinaEliteUserProfile eliteMember = " + response.eliteMember)
                Result.Success(response.eliteMember)
            } catch (e: Throwable) {
                Timber.e("API : getChinaEliteUserProfile Exception $e")
                Result.Error(IOException("API : getChinaEliteUserProfile Exception $e"))
            }
        }
    }

    suspend fun getChinaEliteUserProfile4AC(apiKey: String, token: String, ticket: String)
            : Result<EliteUserProfile4AC> {

        return withContext(Dispatchers.IO) {
            try {
                // The arguments are repeated in the same pattern as in getEliteUserProfile4AC,
                // against the China endpoint.
                val response = service.getChinaEliteUserProfileForACAsync(
                        apiKey,
                        token,
                        ticket,
                        apiKey,
                        ticket
                ).await()
                Timber.d("getChinaEliteUserProfile4AC = " + response)
                Result.Success(response.result.obj)
            } catch (e: Throwable) {
                Timber.e("API : getChinaEliteUserProfile4AC Exception =" + e)
                Result.Error(IOException("API : getChinaEliteUserProfile4AC Exception :" + e))
            }
        }
    }

    suspend fun sendFeedback(xfKey: String, body: FeedbackBody) : Result<Boolean> {

        return withContext(Dispatchers.IO) {
            try {
                // The body is encoded with getEncodeRequestBody instead of createJson, and xfKey
                // is passed as its own argument.
                val response = service.sendFeedbackAsync(
                    xfKey,
                    RequestBodyFactory().getEncodeRequestBody(body)).await()

                Timber.d("API : sendFeedback response = " + response.status)
                // A successful HTTP reply whose status is false still gives Error, so Success here
                // always holds true.
                if(response.status) {
                    Result.Success(response.status)
                }else{
                    Result.Error(IOException("API : sendFeedback Failed"))
                }
            } catch (e: Throwable) {
                Timber.e("API : sendFeedback Exception =" + e)
                Result.Error(IOException("API : sendFeedback Exception :" + e))
            }
        }
    }

    suspend fun getCheckFeedback(uuid: String, appId: String, apiKey: String) : Result<Boolean> {

        return withContext(Dispatchers.IO) {
            try {
                // These keys, UUID, App_id and App_key, use a different spelling from the
                // AppID/AppKey keys elsewhere.
                val requestBody = RequestBodyFactory().createJson(
                    "UUID" to uuid,
                    "App_id" to appId,
                    "App_key" to apiKey
                )
                val response = service.checkFeedbackAsync(requestBody).await()

                Timber.d("API : getCheckFeedback response = " + response)
                // status is compared numerically. 1 gives Success(true), and 0 or any other value
                // gives Success(false).
                Result.Success(response.status == 1)
            } catch (e: Throwable) {
                Timber.e("API : getCheckFeedback Exception =$e")
                Result.Error(IOException("API : getCheckFeedback Exception :$e"))
            }
        }
    }

    /**
     * Returns null instead of a Result, so callers cannot tell an HTTP failure from an exception.
     */
    suspend fun getHeadshotImg(url: String) : Bitmap? {

        return withContext(Dispatchers.IO) {
            try {
                // awaitResponse does not throw on a non-2xx status, which leaves the check below
                // to isSuccessful.
                val response = service.getHeadshotImgAsync(url).awaitResponse()
                if (response.isSuccessful) {
                    Timber.d("getHeadshotImgAsync get success")
                    // BitmapFactory returns null when the bytes are not a decodable image, so a
                    // successful reply can still give null.
                    BitmapFactory.decodeStream(response.body()?.byteStream())
                } else {
                    Timber.e("getHeadshotImgAsync get null image")
                    null
                }
            }catch (e: Throwable) {
                Timber.e("getHeadshotImgAsync exception : " + e)
                null
            }
        }
    }

    /**
     * Follows the same flow as getHeadshotImg, using the rank image endpoint.
     */
    suspend fun getRankImg(url: String) : Bitmap? {

        return withContext(Dispatchers.IO) {
            try {
                val response = service.getRankImgAsync(url).awaitResponse()
                if (response.isSuccessful) {
                    Timber.d("getHeadshotImgAsync get success")
                    // The stream is decoded in full on the IO dispatcher, so the caller gets a
                    // ready Bitmap or null.
                    BitmapFactory.decodeStream(response.body()?.byteStream())
                } else {
                    Timber.e("getHeadshotImgAsync get null image")
                    null
                }
            }catch (e: Throwable) {
                Timber.e("getHeadshotImgAsync exception : " + e)
                null
            }
        }
    }
}
