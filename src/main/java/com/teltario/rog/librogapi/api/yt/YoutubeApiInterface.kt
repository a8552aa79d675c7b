/*
 * YouTube Data API search call, answered as a Deferred that YoutubeApiRepo awaits.
 */
package com.teltario.rog.librogapi.api.yt

import com.teltario.rog.librogapi.pojo.yt.YtSearchResult
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Relative to "/youtube/v3/": the channel's newest videos first.
 */
interface YoutubeApiInterface {
    /**
     * The defaults ask for snippet data of videos only, sorted by date, so callers pass just the
     * key, the channel and the page size.
     */
    @GET("search")
    fun getLatestVideosAsync(@Query("key") key: String,
                             @Query("channelId") channelId: String,
                             @Query("maxResults") maxResults: Int,
                             @Query("part") part: String = "snippet",
                             @Query("order") order: String = "date",
                             @Query("type") type: String = "video"): Deferred<YtSearchResult>
}
