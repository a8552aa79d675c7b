/*
 * Wraps the banner service so callers get a Result instead of an exception. Each method awaits the
 * Deferred on the IO dispatcher and returns Success with the payload, or Error holding an
 * IOException whose message embeds the caught error's text.
 */
package com.teltario.rog.librogapi.api.banner

import com.teltario.rog.librogapi.pojo.asus.banner.BannerResponse
import com.teltario.rog.librogapi.pojo.asus.banner.WebsiteID
import com.teltario.rog.librogapi.util.Result
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BannerApiRepo @Inject constructor(private val service: BannerApiInterface) {

    suspend fun getWebsiteId(userAgent: String): Result<List<WebsiteID>> {
        return withContext(Dispatchers.IO) {
            try {
                // Only the collection list is handed back, and the rest of the website response is
                // dropped.
                Result.Success(service.getWebsiteIdAsync(userAgent).await().collection)
            } catch (e: Throwable) {
                Result.Error(IOException("API : getWebsiteId Exception : $e"))
            }
        }
    }

    suspend fun getBannerList(userAgent: String, webSiteId: Int, levelTagId: Int): Result<BannerResponse> {
        return withContext(Dispatchers.IO) {
            try {
                // Ints are sent as their decimal text, so webSiteId 12 and levelTagId 3 become
                // WebsiteId=12 and LevelTagId=3.
                Result.Success(service.getBannerList(userAgent, webSiteId.toString(), levelTagId.toString()).await())
            } catch (e: Throwable) {
                Result.Error(IOException("API : getBannerList Exception : $e"))
            }
        }
    }

}
