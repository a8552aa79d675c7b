/*
 * Moshi models of a YouTube search answer, from the item list down to each video's id and snippet.
 */
package com.teltario.rog.librogapi.pojo.yt

import com.squareup.moshi.Json

/**
 * One search result of the YouTube Data API; YtVideoId, YtSnippet and the result list stand
 * beside it.
 */
data class YouTubeReply(
    @Json(name = "id") val id: YtVideoId,
    @Json(name = "snippet") val snippet: YtSnippet
)

data class YtVideoId(@Json(name = "videoId") val videoId: String)

data class YtSnippet(
    @Json(name = "publishedAt") val publishedAt: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "thumbnails") val thumbnails: YtThumbnailCollection
)

/**
 * Only items is mapped; Moshi skips the answer's other fields.
 */
data class YtSearchResult(@Json(name = "items") val items: List<YouTubeReply>)
