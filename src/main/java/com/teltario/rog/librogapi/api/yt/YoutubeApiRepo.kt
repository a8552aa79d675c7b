/*
 * Awaits the channel search on the IO dispatcher and unwraps the answer to its item list inside a
 * Result.
 */
package com.teltario.rog.librogapi.api.yt

import com.teltario.rog.librogapi.pojo.yt.YouTubeReply
import com.teltario.rog.librogapi.util.Result
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class YoutubeApiRepo @Inject constructor(private val service: YoutubeApiInterface) {

    suspend fun getLatestVideos(key: String, channelId: String, maxResults: Int): Result<List<YouTubeReply>> =
        withContext(Dispatchers.IO) {
            try {
                Result.Success(service.getLatestVideosAsync(key, channelId, maxResults).await().items)
            } catch (e: Throwable) {
                // An HTTP error answer, a network failure or a parse failure all end here as
                // Result.Error.
                Result.Error(IOException("API : getLatestVideos Exception :$e"))
            }
        }
}
