/*
 * Defines the app-facing contract for ROG account login, elite membership, region, content and
 * feedback services. Suspend methods must run in a coroutine. Plain getters and setters cover
 * session state such as the login token, UUID, China auth and China-service flag, which an
 * implementation keeps between calls. Many results are nullable or Boolean, so callers must handle
 * a missing or failed value.
 */
package com.teltario.rog.librogapi

import android.graphics.Bitmap
import android.webkit.WebView

import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.librogapi.pojo.asus.banner.BannerResponse
import com.teltario.rog.librogapi.pojo.asus.banner.WebsiteID
import com.teltario.rog.librogapi.pojo.asus.cn.ChinaAuth
import com.teltario.rog.librogapi.pojo.asus.cn.CustomerInfo
import com.teltario.rog.librogapi.pojo.asus.event.EventResponseData
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.librogapi.pojo.yt.YouTubeReply

import java.io.File
import java.util.UUID

interface RogApi {

    suspend fun getAuthToken(): ChinaAuth?

    val accountInfoUrl : String

    val loginToken : String
    fun setLoginToken(token: String)
    /**
     * Returns Unit, so any effect it has can reach callers only through state such as loginToken.
     */
    fun findLoginToken()
    /**
     * Returns a LoginRequest, a URL plus the string to post to it, chosen by the China flag passed
     * in.
     */
    fun getLoginRequest(isChina: Boolean): LoginRequest

    fun getUUID() : UUID
    fun setUUID(uuid: UUID)

    fun setChinaAuth(chinaAuth: ChinaAuth)
    fun parsingLoginUrl(url: String?): LoginType
    fun setAcceptThirdPartyCookies(webView: WebView)
    suspend fun getAsusUserData(loginType: LoginType, openID: String, email: String, birthday: String): Pair<Int, String>?
    fun getUserData() : ReturnData?
    suspend fun createAsusAccountByOpenId(loginTYpe: String, openId: String, email:String, birthday: String): Boolean

    suspend fun getChinaCustomerInfo() : CustomerInfo?

//    ------------Elite Member---------------------------------------
    fun isChinaService(): Boolean
    /**
     * Unlike getEliteUserProfile4AC, this result is non-null, so an implementation must return a
     * value or throw.
     */
    suspend fun getEliteUserProfile(): EliteUserProfile
    suspend fun getEliteUserProfile4AC(): EliteUserProfile4AC?

//    ------------Global check---------------------------------------
    val returnUrl: String
    suspend fun getRedirectUrl(): String?
    suspend fun checkIsGlobalEliteMember(): Boolean

    fun cleanAll()

//    ------------Youtube---------------------------------------------
    suspend fun getLatestYtSnippet(maxResults: Int): YouTubeReply?

    suspend fun getImage(url: String) : Bitmap?

//    ------------Restrict Age-----------------------------------------
    fun getRestrictAge()  : Int

//  ------------Region Id--------------------------------------
    val iSO3Country: String
    val country: String

    /**
     * Setter paired with isChinaService; the interface declares no property for this flag, so
     * these two methods are its only access.
     */
    fun setIsChinaService(isChina: Boolean)

    suspend fun getEventList(status: Int, addGlobal: Int, count: Int) : List<EventResponseData>

    suspend fun getBannerList(webSiteId: Int, levelTagId: Int) : BannerResponse?

    suspend fun getWebsiteId() : List<WebsiteID>?

    suspend fun checkFeedbackApi() : Boolean

    /**
     * Returns only a Boolean, so callers learn success or failure but no server message.
     */
    suspend fun sendFeedback(
        appVersion: String,
        appService: String,
        tCommentList: List<Int>,
        comment: String,
        email: String,
        uuid: String) : Boolean
    suspend fun requestCountry()

    /**
     * Takes the same FeedbackRecordBody type that AsusApiInterface.getFeedbackRecordAsync posts,
     * together with a log file.
     */
    suspend fun sendFeedbackHubRecord(feedback: FeedbackRecordBody, logFile: File): Boolean
}
