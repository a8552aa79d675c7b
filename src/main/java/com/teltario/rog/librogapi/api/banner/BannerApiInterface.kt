/*
 * Declares Retrofit GET endpoints that fetch the website ID list and the banners for one website
 * and level tag, each sending a caller-supplied User-Agent header and returning a Deferred to
 * await.
 */
package com.teltario.rog.librogapi.api.banner

import com.teltario.rog.librogapi.pojo.asus.banner.BannerResponse
import com.teltario.rog.librogapi.pojo.asus.banner.WebSiteIDResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface BannerApiInterface {

    @GET("api/v4/Common/Website")
    fun getWebsiteIdAsync(@Header("User-Agent") userAgent: String): Deferred<WebSiteIDResponse>

    /**
     * Both IDs go out as query strings, and BannerApiRepo converts its Int arguments before
     * calling.
     */
    @GET("api/v3/Common/Banners")
    fun getBannerList(@Header("User-Agent") userAgent: String,
                      @Query("WebsiteId") webSiteId: String,
                      @Query("LevelTagId") levelTagId: String
    ): Deferred<BannerResponse>

}
