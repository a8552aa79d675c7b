/*
 * Wraps AccountApiInterface calls in suspend functions that run on Dispatchers.IO. They build a
 * JSON body with RequestBodyFactory, await the Retrofit result, and unwrap it. Every Throwable is
 * caught inside, so callers never see an exception. They get Result.Error from the two Result
 * methods, or null from getImage.
 */
package com.teltario.rog.librogapi.api.account

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.teltario.rog.librogapi.pojo.AgeRestrictList
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.soap.RequestBodyFactory
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await
import retrofit2.awaitResponse

class AccountApiRepo @Inject constructor(
    val service : AccountApiInterface
){

    /**
     * The original exception is dropped, so the Error always carries the same fixed message
     * whatever went wrong.
     */
    suspend fun getAgeRestrictList(userAgent : String?, appId : String, appKey : String): Result<AgeRestrictList> {
        return withContext(Dispatchers.IO){
            try {
                val requestBody= RequestBodyFactory().createJson("AppID" to appId, "AppKey" to appKey)
                // Suspends until the Deferred completes; a network, HTTP or parsing failure is
                // thrown here and lands in the catch.
                val ageList = service.getAgeRestrictAsync(userAgent, requestBody).await()
                Result.Success(ageList)
            } catch (e: Throwable) {
                Result.Error(
                    IOException(
                        "API : GetAgeLimitList Exception"
                    )
                )
            }
        }
    }

    /**
     * Only the eliteMember part of the response is returned; the outer AsusEliteMember wrapper is
     * discarded.
     */
    suspend fun getEliteUserProfile(userAgent : String?, appId: String, appKey: String, ticket: String):Result<EliteUserProfile>{
        return withContext(Dispatchers.IO){
            // ticket and app key are credentials and are kept out of the log
            RLog.s("getEliteUserProfile :ticket ***, appId:$appId, appKey:***")
            try{
                val requestBody= RequestBodyFactory().createJson("AppID"  to appId, "AppKey" to appKey, "Ticket" to ticket)
                // Call.await throws an HttpException on a non-2xx status, so HTTP errors end up as
                // Result.Error too.
                val eliteUserInfo = service.getEliteMemberInfoAsync(userAgent, requestBody).await()
                RLog.s("getEliteUserProfile eliteMember = " + eliteUserInfo.eliteMember)
                Result.Success(eliteUserInfo.eliteMember)
            }catch (e:Throwable){
                RLog.e("API : getEliteUserProfile Exception ${e}")
                Result.Error(
                    IOException("API : getEliteUserProfile Exception ${e}")
                )
            }
        }
    }

    /**
     * Returns null in three cases: a non-2xx status, any exception, or bytes that BitmapFactory
     * cannot decode.
     */
    suspend fun getImage(userAgent : String?, url : String?) : Bitmap? {
        return withContext(Dispatchers.IO){
            try{
                // awaitResponse does not throw on an error status, which is why isSuccessful is
                // checked by hand below.
                val response = service.getImageAsync(userAgent, url).awaitResponse()
                if (response.isSuccessful) {
                    RLog.d("getImage get success")
                    BitmapFactory.decodeStream(response.body()?.byteStream())
                } else {
                    RLog.e("getImage get null image")
                    null
                }
            }catch (e:Throwable){
                RLog.e("getImage exception : $e")
                null
            }
        }
    }
}
