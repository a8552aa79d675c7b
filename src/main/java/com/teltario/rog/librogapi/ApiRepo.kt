/*
 * Wraps each call on the injected service in a suspend function that moves to the IO dispatcher,
 * waits for the call and turns the outcome into a Result, so callers get Success or Error instead
 * of exceptions; the two image loaders return a nullable Bitmap instead. Anything thrown,
 * including the HTTP errors raised by await, is caught as Throwable and rewrapped in a new
 * IOException whose message embeds the original, so callers never see the original exception type.
 * The only state is the service, but the feedback methods form a chain: a hub token feeds the
 * record request, the record id and token feed the upload URL request, the returned SasTokenResult
 * feeds the upload, and the id and token feed the checksum check.
 */
package com.teltario.rog.librogapi

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.teltario.rog.librogapi.pojo.AgeRestrictList
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.pojo.asus.FeedbackBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.ChecksumRequestBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackToken
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.SasTokenBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.SasTokenResult
import com.teltario.rog.librogapi.soap.RequestBodyFactory
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.awaitResponse
import retrofit2.await

/**
 * The service passed to the constructor is the only field, and no method keeps results between
 * calls, so each call is independent of earlier ones.
 */
@Deprecated(message = "Refactor by Hilt.")
class ApiRepo constructor(private val service: AsusApiInterface) {

    /**
     * Reads the country from a response header rather than the body, so the response is checked
     * for success here before its headers are read.
     */
    suspend fun getCountryCode(): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val geoHeaderResponse = service.getGeoHeaderAsync()
                if (geoHeaderResponse.isSuccessful) {
                    RLog.s(geoHeaderResponse.headers().toString())
                    // OkHttp header lookup ignores case and returns the last value when the header
                    // repeats; null means the header is absent.
                    val country = geoHeaderResponse.headers()["website_code"]
                    if (country != null)
                        return@withContext Result.Success(country)
                }
                // Reached both for an unsuccessful status and for a missing header, so callers get
                // the same message in either case.
                Result.Error(IOException("Header not contain country code.."))
            } catch (e: Throwable) {
                Result.Error(IOException("API : GetCountryCode exception"))
            }
        }
    }

    /**
     * The JSON body carries only the two credentials, and the whole deserialized response is
     * returned as the success value.
     */
    suspend fun getAgeRestrictList(appId: String, appKey: String): Result<AgeRestrictList> {
        return withContext(Dispatchers.IO) {
            try {
                val body = RequestBodyFactory().createJson(
                    "AppID" to appId,
                    "AppKey" to appKey
                )
                // await throws for a non-2xx status or a null body, which lands in the catch below
                // as an Error.
                val ageRestrictResponse = service.getAgeRestrictAsync(body).await()
                Result.Success(ageRestrictResponse)
            } catch (e: Throwable) {
                Result.Error(IOException("API : GetAgeLimitList Exception"))
            }
        }

    }


    /**
     * The ticket is sent together with a fixed URL string, and the answer depends only on the
     * website code in the response.
     */
    suspend fun checkIsGlobalEliteMember(ticket: String): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                val response =
                    service.checkIsGlobalEliteMemberAsync(ticket, "https://portal.example/elite/reward/all")
                        .await()

                // The comparison is exact and case-sensitive: "global" gives Success(true), while
                // any other value, including "Global" or null, gives Success(false) rather than an
                // Error.
                Result.Success(response.result.obj.websiteCode == "global")

            } catch (e: Throwable) {
                Result.Error(IOException("API : checkIsGlobalEliteMember Exception :$e"))
            }
        }
    }

    suspend fun getToken(apiKey: String): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val tokenResponse = service.getTokenAsync(apiKey).await()
                // Only the first entry's token is used; an empty list throws an index exception,
                // which the catch turns into an Error.
                Result.Success(tokenResponse.result.obj[0].token)
            } catch (e: Throwable) {
                Result.Error(IOException("API : checkIsGlobalEliteMember Exception :$e"))
            }
        }
    }

    /**
     * Builds a JSON body from the app credentials and ticket, and unwraps the eliteMember field of
     * the response as the result.
     */
    suspend fun getEliteUserProfile(
            appId: String,
            appKey: String,
            ticket: String
    ): Result<EliteUserProfile> {
        return withContext(Dispatchers.IO) {
            // Logged before the try block, so the appId is recorded even when building the body or
            // the call fails.
            RLog.s("getEliteUserProfile :appId:$appId")
            try {
                    val body = RequestBodyFactory().createJson(
                            "AppID" to appId,
                            "AppKey" to appKey,
                            "Ticket" to ticket
                    )
                    val eliteUserProfileInfoResponse = service.getEliteMemberInfoAsync(body).await()

                    RLog.s("getEliteUserProfile eliteMember = ${eliteUserProfileInfoResponse.eliteMember}")
                    Result.Success(eliteUserProfileInfoResponse.eliteMember)

            } catch (e: Throwable) {
                RLog.e("API : getEliteUserProfile Exception $e")
                Result.Error(IOException("API : getEliteUserProfile Exception $e"))
            }
        }
    }

    suspend fun getEliteUserProfile4AC(
            apiKey: String,
            token: String,
            ticket: String
    ): Result<EliteUserProfile4AC> {
        return withContext(Dispatchers.IO) {
            try {
                // apiKey and ticket are each passed twice, in the order the interface method
                // declares its five parameters; reordering these arguments would send values to
                // the wrong slots.
                val eliteUserProfileInfoResponse = service.getEliteUserProfileForACAsync(
                        apiKey,
                        token,
                        ticket,
                        apiKey,
                        ticket
                ).await()
                // Only the nested result object is returned; a missing result or object throws
                // here and becomes an Error.
                Result.Success(eliteUserProfileInfoResponse.result.obj)

            } catch (e: Throwable) {
                RLog.e("API : getEliteUserProfileForAC Exception =$e")
                Result.Error(IOException("API : getEliteUserProfileForAC Exception :$e"))
            }
        }
    }

    /**
     * Same request shape as getEliteUserProfile, but it goes to the China endpoint of the service.
     */
    suspend fun getChinaEliteUserProfile(
            appId: String,
            appKey: String,
            ticket: String
    ): Result<EliteUserProfile> {
        return withContext(Dispatchers.IO) {
            RLog.s("getEliteUserProfile :appId:$appId")
            try {
                    val body = RequestBodyFactory().createJson(
                            "AppID" to appId,
                            "AppKey" to appKey,
                            "Ticket" to ticket
                    )
                    val eliteUserProfileInfoResponse =
                            service.getChinaEliteMemberInfoAsync(body).await()

                    RLog.s("getChinaEliteUserProfile eliteMember = ${eliteUserProfileInfoResponse.eliteMember}")
                    Result.Success(eliteUserProfileInfoResponse.eliteMember)
            } catch (e: Throwable) {
                RLog.e("API : getChinaEliteUserProfile Exception $e")
                Result.Error(IOException("API : getChinaEliteUserProfile Exception $e"))
            }
        }
    }

    suspend fun getChinaEliteUserProfile4AC(
            apiKey: String,
            token: String,
            ticket: String
    ): Result<EliteUserProfile4AC> {
        return withContext(Dispatchers.IO) {
            try {
                // Same five-argument order as getEliteUserProfile4AC, with apiKey and ticket
                // repeated.
                val eliteUserProfileInfoResponse =
                        service.getChinaEliteUserProfileForACAsync(
                                apiKey,
                                token,
                                ticket,
                                apiKey,
                                ticket
                        ).await()
                RLog.s("getChinaEliteUserProfile4AC = $eliteUserProfileInfoResponse")
                Result.Success(eliteUserProfileInfoResponse.result.obj)
            } catch (e: Throwable) {
                RLog.e("API : getChinaEliteUserProfile4AC Exception =$e")
                Result.Error(IOException("API : getChinaEliteUserProfile4AC Exception :$e"))
            }
        }
    }

    /**
     * xfKey goes to the service as its own argument, while the feedback object is encoded into the
     * request body.
     */
    suspend fun sendFeedback(
            xfKey: String,
            body: FeedbackBody
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                val requestBody = RequestBodyFactory().getEncodeRequestBody(body)
                val response = service.sendFeedbackAsync(xfKey, requestBody).await()
                RLog.s("API : sendFeedback response = ${response.status}")
                // A false status is turned into an Error, so a Success from this method always
                // carries true.
                if (response.status) {
                    Result.Success(response.status)
                } else {
                    Result.Error(IOException("API : sendFeedback Failed"))
                }
            } catch (e: Throwable) {
                RLog.e("API : sendFeedback Exception =$e")
                Result.Error(IOException("API : sendFeedback Exception :$e"))
            }
        }
    }

    suspend fun getCheckFeedback(
            uuid: String,
            appId: String,
            apiKey: String
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                // These key spellings differ from the AppID and AppKey keys used by the other JSON
                // bodies in this class.
                val body = RequestBodyFactory().createJson(
                        "UUID" to uuid,
                        "App_id" to appId,
                        "App_key" to apiKey
                )

                val response = service.checkFeedbackAsync(body).await()

                RLog.s("API : getCheckFeedback response = $response")
                // Only a status of exactly 1 counts as true; any other number gives
                // Success(false), not an Error.
                Result.Success(response.status == 1)

            } catch (e: Throwable) {
                RLog.e("API : getCheckFeedback Exception =$e")
                Result.Error(IOException("API : getCheckFeedback Exception :$e"))
            }
        }
    }

    /**
     * Uses awaitResponse, so an HTTP error comes back as an unsuccessful response instead of a
     * throw; an unsuccessful response, an exception or undecodable bytes all give null.
     */
    suspend fun getHeadshotImg(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val result = service.getHeadshotImgAsync(url).awaitResponse()
                return@withContext if (result.isSuccessful) {
                    RLog.d("getHeadshotImgAsync get success")
                    // decodeStream returns null for data it cannot decode, and a missing body
                    // passes a null stream, which also leads to null.
                    BitmapFactory.decodeStream(
                        result.body()?.byteStream()
                    )
                } else {
                    RLog.e("getHeadshotImgAsync get null image")
                    null
                }
            } catch (e: Throwable) {
                RLog.e("getHeadshotImgAsync exception : $e")
                null
            }
        }
    }

    /**
     * Same flow as getHeadshotImg, using the rank image endpoint of the service.
     */
    suspend fun getRankImg(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val result = service.getRankImgAsync(url).awaitResponse()
                return@withContext if (result.isSuccessful) {
                    RLog.d("getHeadshotImgAsync get success")
                    BitmapFactory.decodeStream(
                        result.body()?.byteStream()
                    )
                } else {
                    RLog.e("getHeadshotImgAsync get null image")
                    null
                }
            } catch (e: Throwable) {
                RLog.e("getHeadshotImgAsync exception : $e")
                null
            }
        }
    }

    /**
     * First step of the feedback chain: the returned token string is what getFeedbackHubRecord,
     * getLogUpdateURL and checkUploadedFile take as their token.
     */
    suspend fun getFeedbackHubToken(feedbackToken: FeedbackToken): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val tokenResult = service.getFeedbackHubTokenAsync(feedbackToken).await()
                Result.Success(tokenResult.token)

            } catch (e: Throwable) {
                RLog.e("getFeedbackHubToken exception : $e")
                return@withContext Result.Error(IOException("getFeedbackHubToken exception : $e"))
            }
        }
    }

    /**
     * The record id returned here is the id that getLogUpdateURL and checkUploadedFile expect.
     */
    suspend fun getFeedbackHubRecord(token: String, feedback: FeedbackRecordBody): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val recordResult = service.getFeedbackRecordAsync(token, feedback).await()

                Result.Success(recordResult.id)

            } catch (e: Throwable) {
                RLog.e("getFeedbackHubRecord exception : $e")
                return@withContext Result.Error(IOException("API : getFeedbackHubRecord exception :$e"))
            }
        }
    }

    /**
     * The type field is fixed at 1 for every request; only the record id and file name vary.
     */
    suspend fun getLogUpdateURL(
            token: String,
            id: String,
            fileName: String
    ): Result<SasTokenResult> {
        return withContext(Dispatchers.IO) {
            try {
                val feedback = SasTokenBody(
                        id = id,
                        type = 1,
                        fileName = fileName
                )

                val uploadURLResult =
                        service.getLogUploadURLAsync(token, feedback).await()
                // The whole SasTokenResult is returned because tryUploadBinary needs both its url
                // and its headers.blob value.
                Result.Success(uploadURLResult)
            } catch (e: Throwable) {
                RLog.e("getLogUpdateURL exception : $e")
                return@withContext Result.Error(IOException("API : getFeedbackHubRecord exception :$e"))
            }
        }
    }

    /**
     * Sends the file as the raw request body, not as multipart, to the url from getLogUpdateURL
     * together with its blob header value.
     */
    suspend fun tryUploadBinary(
            file: File,
            url: SasTokenResult
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                // The body is built over the file and read only while the request is written, so a
                // missing or unreadable file fails inside the call and is caught below.
                val newFile =
                        file.asRequestBody("application/octet".toMediaTypeOrNull())

                val resultCall = service.uploadBinaryLogFileAsync(
                        url.url,
                        url.headers.blob,
                        newFile
                )

                val uploadResult = resultCall.awaitResponse()
                RLog.d("Feedback tryUploadBinary file done : $uploadResult")
                // Any 2xx status counts as success; for other statuses the status code goes into
                // the Error message.
                if(uploadResult.isSuccessful)
                    return@withContext Result.Success(true)
                else {
                    RLog.d("Feedback tryUploadBinary file Failed : ")
                    return@withContext Result.Error(IOException("API : tryUploadBinary error code => ${uploadResult.code()}"))
                }

            } catch (e: Throwable) {
                RLog.e("Feedback tryUploadBinary exception : $e")
                return@withContext Result.Error(IOException("API : tryUploadBinary exception :$e"))
            }
        }
    }

    /**
     * Multipart variant: the file goes in a form field named "file" under its own file name.
     */
    @Deprecated("Replace by tryUploadBinary")
    suspend fun tryUploadFile(
            file: File,
            url: SasTokenResult
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                val newFile =
                        file.asRequestBody("multipart/form-data".toMediaTypeOrNull())

                val part = MultipartBody.Part.createFormData(
                        "file",
                        file.name,
                        newFile
                )

                val resultCall = service.uploadLogFileAsync(
                        url.url,
                        url.headers.blob,
                        part
                )
                val uploadResult = resultCall.awaitResponse()

                // Only status 201 counts as success, so other 2xx answers such as 200 are reported
                // as an Error.
                if (uploadResult.code() == 201) {
                    return@withContext Result.Success(true)
                } else {
                    RLog.d("Feedback tryUploadFile file Failed : ${uploadResult.code()}")
                    return@withContext Result.Error(IOException("API : tryUploadFile error code => ${uploadResult.code()}"))
                }
            } catch (e: Throwable) {
                RLog.e("Feedback tryUploadFile exception : $e")
                return@withContext Result.Error(IOException("API : tryUploadFile exception :$e"))
            }
        }
    }

    /**
     * Should run after the upload, with the token and record id from earlier steps of the chain;
     * the service takes them as id, token, then body.
     */
    suspend fun checkUploadedFile(
            body: ChecksumRequestBody,
            token: String,
            id: String
    ): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {

                val tokenResult =
                        service.checkUploadedFileAsync(id, token, body).await()
                // A response whose id differs from the requested one gives Success(false), not an
                // Error, so callers must check the value as well as the type.
                Result.Success(tokenResult.id == id)
            } catch (e: Throwable) {
                RLog.e("Feedback checkUploadedFile exception : $e")
                return@withContext Result.Error(IOException("API : checkUploadedFile exception :$e"))
            }
        }
    }
}
