/*
 * Wraps each feedback endpoint in a suspend function that runs on Dispatchers.IO and returns a
 * Result instead of throwing. Any Throwable from the call or its await is logged through RLog and
 * wrapped in an IOException inside Result.Error. Results feed the following calls: the token goes
 * into the Authorization arguments, and the record id goes to getLogUpdateURL and
 * checkUploadedFile. The SasTokenResult from getLogUpdateURL gives the upload functions their
 * target URL and blob-type header.
 */
package com.teltario.rog.librogapi.api.feedbackhub

import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.ChecksumRequestBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.SasTokenBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.SasTokenResult
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackToken
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.libroglogger.RLog

import java.io.File
import java.io.IOException

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import retrofit2.awaitResponse

class FeedbackHubApiRepo @Inject constructor (private val service: FeedbackHubApiInterface) {

    /**
     * Returns only the token string from the response.
     */
    suspend fun getFeedbackHubToken (feedbackToken: FeedbackToken) : Result<String> = withContext(Dispatchers.IO) {
        try {
            val result = service.getFeedbackHubTokenAsync(feedbackToken)
            Result.Success(result.await().token )
        } catch (e: Throwable) {
            RLog.e ( "getFeedbackHubToken exception : " + e)
            Result.Error(IOException("getFeedbackHubToken exception : " + e))
        }
    }

    /**
     * Succeeds with the id of the created record.
     */
    suspend fun getFeedbackHubRecord (token : String, feedback : FeedbackRecordBody) : Result<String> = withContext(
        Dispatchers.IO) {
        try {
            val result = service.getFeedbackRecordAsync( token, feedback )
            Result.Success(result.await().id )
        } catch (e: Throwable) {
            RLog.e ( "getFeedbackHubRecord exception : " + e)
            Result.Error(IOException("API : getFeedbackHubRecord exception :" + e))
        }
    }

    /**
     * Returns the whole SasTokenResult because the upload needs both its url and its headers.blob
     * value.
     */
    suspend fun getLogUpdateURL (token : String, id : String, fileName : String) : Result<SasTokenResult> = withContext(
        Dispatchers.IO) {
        try {
            val result = service.getLogUploadURLAsync( token,
                SasTokenBody(id, 1, fileName)
            )
            Result.Success(result.await() )
        } catch (e: Throwable) {
            RLog.e ( "getLogUpdateURL exception : " + e)
            Result.Error(IOException("API : getFeedbackHubRecord exception :" + e))
        }
    }

    /**
     * awaitResponse does not throw on an HTTP error status, so a non-2xx code reaches the else
     * branch below. Any 2xx code counts as success here. For example, a 200 gives Success(true)
     * here, while tryUploadFile would report it as an error.
     */
    suspend fun tryUploadBinary (file: File, url : SasTokenResult) : Result<Boolean> = withContext(
        Dispatchers.IO) {
        try {
            // asRequestBody streams the file's contents as the body without reading the file into
            // memory first.
            val response = service.uploadBinaryLogFileAsync( url.url, url.headers.blob,
                    file.asRequestBody("application/octet".toMediaTypeOrNull()))

            val result = response.awaitResponse()
            RLog.d ( "Feedback tryUploadBinary file done : " + result.code())
            if (result.isSuccessful) {
                Result.Success(true)
            } else {
                RLog.d ( "Feedback tryUploadBinary file Failed : ")
                Result.Error(IOException("API : tryUploadBinary error code => " + result.code() ))
            }
        } catch (e: Throwable) {
            RLog.e ( "Feedback tryUploadBinary exception : " + e)
            Result.Error(IOException("API : tryUploadBinary exception :" + e))
        }
    }

    @Deprecated("Replace by tryUploadBinary")
    suspend fun tryUploadFile (file: File, url : SasTokenResult) : Result<Boolean> = withContext(
        Dispatchers.IO) {
        try {
            val body = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The part is named "file" and carries the file's own name.
            val response = service.uploadLogFileAsync( url.url, url.headers.blob,
                MultipartBody.Part.createFormData( "file", file.name, body ))

            val result = response.awaitResponse()

            // Only status 201 is accepted; any other code, including other 2xx codes, becomes
            // Result.Error.
            if ( result.code() == 201 ) {
                Result.Success(true)
            } else {
                RLog.d ( "Feedback tryUploadFile file Failed : " +  result.code())
                Result.Error(IOException("API : tryUploadFile error code => " + result.code() ))
            }
        } catch (e: Throwable) {
            RLog.e ( "Feedback tryUploadFile exception : " + e)
            Result.Error(IOException("API : tryUploadFile exception :" + e))
        }
    }

    /**
     * The parameter order differs from the interface method, which takes id, token and body.
     */
    suspend fun checkUploadedFile (body : ChecksumRequestBody, token : String, id : String) : Result<Boolean> = withContext(
        Dispatchers.IO) {
        try {
            val result =service.checkUploadedFileAsync( id, token, body )
            // Success holds false when the server echoes a different id. For example, if id is
            // "41" and the response id is "42", this returns Success(false); a failed call returns
            // Result.Error instead.
            Result.Success ( result.await().id == id )
        } catch (e: Throwable) {
            RLog.e ( "Feedback checkUploadedFile exception : " + e)
            Result.Error(IOException("API : checkUploadedFile exception :" + e))
        }
    }
}
