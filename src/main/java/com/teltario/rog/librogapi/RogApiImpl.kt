/*
 * Implements RogApi over the injected repositories and a SOAP service, and holds the session state
 * they share. requestCountry should run first, since it sets the country, the China flag and the
 * age limit that later calls use. The login token comes from setLoginToken or the account cookie,
 * and China sign-in keeps its code and auth between parsingLoginUrl, getAuthToken and
 * getChinaCustomerInfo. cleanAll clears only the sign-in state.
 */
package com.teltario.rog.librogapi

import android.graphics.Bitmap
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebView
import com.teltario.rog.librogapi.api.account.AccountApiRepo
import com.teltario.rog.librogapi.api.account.ChinaAccountApiRepo
import com.teltario.rog.librogapi.api.banner.BannerApiRepo
import com.teltario.rog.librogapi.api.elite.EliteApiRepo
import com.teltario.rog.librogapi.api.event.EventApiRepo
import com.teltario.rog.librogapi.api.feedback.FeedbackApiRepo
import com.teltario.rog.librogapi.api.feedback.FeedbackCheckApiRepo
import com.teltario.rog.librogapi.api.feedbackhub.FeedbackHubApiRepo
import com.teltario.rog.librogapi.api.geo.GeoApiRepo
import com.teltario.rog.librogapi.api.token.ChinaTokenApiRepo
import com.teltario.rog.librogapi.api.token.TitanAuthRepo
import com.teltario.rog.librogapi.api.token.TokenApiRepo
import com.teltario.rog.librogapi.api.yt.YoutubeApiRepo
import com.teltario.rog.librogapi.di.FeedbackHubApiChinaService
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.pojo.XmlSoapRequest
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile
import com.teltario.rog.librogapi.pojo.asus.EliteUserProfile4AC
import com.teltario.rog.librogapi.pojo.asus.FeedbackBody
import com.teltario.rog.librogapi.pojo.asus.ReturnData
import com.teltario.rog.librogapi.pojo.asus.banner.BannerResponse
import com.teltario.rog.librogapi.pojo.asus.banner.WebsiteID
import com.teltario.rog.librogapi.pojo.asus.cn.ChinaAuth
import com.teltario.rog.librogapi.pojo.asus.cn.CustomerInfo
import com.teltario.rog.librogapi.pojo.asus.event.EventResponseData
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.ChecksumRequestBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackRecordBody
import com.teltario.rog.librogapi.pojo.asus.feedbackhub.FeedbackToken
import com.teltario.rog.librogapi.pojo.yt.YouTubeReply
import com.teltario.rog.librogapi.soap.SoapService
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.librogapi.util.md5
import com.teltario.rog.libroglogger.RLog
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Failed calls are logged and give null, false, an empty list or the value held so far, so a
 * server that does not answer never stops a screen.
 */
@Singleton
class RogApiImpl @Inject constructor(
    private val accountRepo: AccountApiRepo,
    private val chinaAccountRepo: ChinaAccountApiRepo,
    private val geoApiRepo: GeoApiRepo,
    private val eliteRepo: EliteApiRepo,
    private val tokenRepo: TokenApiRepo,
    private val chinaTokenRepo: ChinaTokenApiRepo,
    private val feedbackHubApiRepo: FeedbackHubApiRepo,
    @FeedbackHubApiChinaService private val feedbackHubChinaApiRepo: FeedbackHubApiRepo,
    private val feedbackApiRepo: FeedbackApiRepo,
    private val feedbackCheckApiRepo: FeedbackCheckApiRepo,
    private val bannerApiRepo: BannerApiRepo,
    private val titanAuthRepo: TitanAuthRepo,
    private val eventApiRepo: EventApiRepo,
    private val youtubeApiRepo: YoutubeApiRepo
) : RogApi {

    companion object {
        const val USER_AGENT = "ROG-Android"
        private const val API_KEY = ""
        private const val API_ID = ""
        private const val XF_KEY = ""
        private const val YT_KEY = ""
        private const val YT_CHANNEL_ID = ""
        private const val COOKIE_TICKET = "aticket"
    }

    /**
     * Selects the China variants of the return page, the elite profile, the feedback hub and the
     * SOAP calls.
     */
    private var isChina = false
    override var loginToken = ""
        private set
    /**
     * Random for each instance until setUUID replaces it; checkFeedbackApi sends it.
     */
    private var uuid: UUID = UUID.randomUUID()
    private var chinaAuth: ChinaAuth? = null
    private var chinaAuthCode = ""
    /**
     * Stays -1 until requestCountry finds an age entry for the country.
     */
    private var restrictAge = -1
    override var country = ""
        private set

    /**
     * Locale throws for a country code that has no three-letter form, and this returns an empty
     * string instead. "CN" gives "CHN", which requestCountry compares against.
     */
    override val iSO3Country: String
        get() = try { Locale("", country).isO3Country } catch (e: Exception) { "" }

    override val accountInfoUrl: String
        get() = ROGURLs.onServer(ROGURLs.URL_ACCOUNT_INFO_WW)

    override val returnUrl: String
        get() = ROGURLs.onServer(if (isChina) ROGURLs.URL_RETURN_CN else ROGURLs.URL_RETURN_GLOBAL)

    /**
     * Turns a repository Result into its data. On Error it logs the exception message and returns
     * null, and the call sites then fall back with ?:.
     */
    private fun <T : Any> Result<T>.orNull(): T? = when (this) {
        is Result.Success -> data
        is Result.Error -> { RLog.e("${exception.message}"); null }
    }

    /**
     * Uses form encoding, which is applied to the redirect and return URLs put into login
     * requests.
     */
    private fun String.encoded() = URLEncoder.encode(this, "UTF-8")

    override suspend fun requestCountry() {
        // Upper-cased with the root locale, so "tw" is stored as "TW". A failed lookup keeps the
        // previous country.
        geoApiRepo.getCountryCode(USER_AGENT).orNull()?.let { country = it.uppercase(Locale.ROOT) }
        // Recomputed on every call, so it overrides whatever setIsChinaService set before.
        isChina = iSO3Country == "CHN"
        // The first region that matches the country, ignoring case, sets the age. No match or a
        // failed call leaves the previous value.
        accountRepo.getAgeRestrictList(USER_AGENT, SoapService.ID_APP, SoapService.KEY_APP).orNull()
            ?.ageList?.firstOrNull { it.region.equals(country, true) }?.let { restrictAge = it.age }
    }

    override fun getRestrictAge(): Int = restrictAge

    override fun setIsChinaService(isChina: Boolean) {
        this.isChina = isChina
    }

    override fun isChinaService(): Boolean = isChina

    override fun setLoginToken(token: String) {
        loginToken = token
    }

    /**
     * The account pages leave the ticket in the "aticket" cookie of the account-info page.
     */
    override fun findLoginToken() {
        // Each cookie is split at its first "=" only, so a value that contains "=" stays whole:
        // "a=1; aticket=xy=z" gives "xy=z". With no cookie or no ticket, the token is unchanged.
        CookieManager.getInstance().getCookie(accountInfoUrl)?.split(";")
            ?.map { it.trim().split("=", limit = 2) }
            ?.firstOrNull { it.size == 2 && it[0] == COOKIE_TICKET }
            ?.let { loginToken = it[1] }
    }

    /**
     * The China request puts client, scope and encoded redirect into the URL's query string. The
     * global request sends AppID and the encoded account-info page as its second argument.
     */
    override fun getLoginRequest(isChina: Boolean): LoginRequest = if (isChina) {
        LoginRequest(ROGURLs.onServer(ROGURLs.URL_ASUS_CN_ACCOUNT) + "?client_id=${SoapService.ID_APP}" +
                "&response_type=code&scope=openid&redirect_uri=${ROGURLs.onServer(ROGURLs.URL_RETURN_CN).encoded()}", "")
    } else {
        LoginRequest(ROGURLs.onServer(ROGURLs.URL_ASUS_WW_ACCOUNT),
            "AppID=${SoapService.ID_APP}&ReturnUrl=${accountInfoUrl.encoded()}")
    }

    override fun getUUID(): UUID = uuid

    override fun setUUID(uuid: UUID) {
        this.uuid = uuid
    }

    override fun setChinaAuth(chinaAuth: ChinaAuth) {
        this.chinaAuth = chinaAuth
    }

    /**
     * The China return page carries the authorization code that getAuthToken trades.
     */
    override fun parsingLoginUrl(url: String?): LoginType {
        // The prefix checks run before the contains checks, so a return page whose query mentions
        // facebook.com still counts as that return page.
        url ?: return LoginType.UNKNOWN
        return when {
            url.startsWith(ROGURLs.onServer(ROGURLs.URL_RETURN_CN)) -> {
                // Takes the code parameter's value up to the next "&": "?state=1&code=ab12&x=2"
                // gives "ab12". A URL without a code still reports ASUS_CN.
                chinaAuthCode = Regex("[?&]code=([^&]*)").find(url)?.groupValues?.get(1) ?: ""
                LoginType.ASUS_CN
            }
            url.startsWith(ROGURLs.onServer(ROGURLs.URL_QQ_LOGIN_REDIRECT)) -> LoginType.TENCENT_QQ
            url.startsWith(accountInfoUrl) -> LoginType.ASUS
            url.contains("facebook.com") -> LoginType.FACEBOOK
            url.contains("accounts.google.com") -> LoginType.GOOGLE
            else -> LoginType.UNKNOWN
        }
    }

    override fun setAcceptThirdPartyCookies(webView: WebView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }

    /**
     * Stores the auth only on success, so getChinaCustomerInfo then uses its access token. A
     * failure keeps the previous auth.
     */
    override suspend fun getAuthToken(): ChinaAuth? =
        chinaTokenRepo.getAuthToken(chinaAuthCode, ROGURLs.onServer(ROGURLs.URL_RETURN_CN), SoapService.ID_APP)
            .orNull()?.also { chinaAuth = it }

    /**
     * Falls back to the login token when no China auth has been stored.
     */
    override suspend fun getChinaCustomerInfo(): CustomerInfo? =
        chinaAccountRepo.getCustomerInfo(chinaAuth?.accessToken ?: loginToken).orNull()

    /**
     * SoapService opens its connection outside its own try, so an unreachable server is caught
     * here.
     */
    private fun soap(call: SoapService.() -> String?): String? =
        try { SoapService().call() } catch (e: Exception) { RLog.e("SOAP exception : $e"); null }

    /**
     * The answer holds a <status> (1 member, 2 not a member) and the account as JSON in <result>.
     */
    override suspend fun getAsusUserData(loginType: LoginType, openID: String, email: String, birthday: String): Pair<Int, String>? =
        withContext(Dispatchers.IO) {
            // A status that is not a number becomes 0, which is neither of the documented values.
            // The pair is null only when the call itself fails.
            soap { executeInfo(SoapService.ApiName.OPEN_ID_LOGIN, loginType.`val`, openID, email, birthday, country, isChina) }
                ?.let { Pair(XmlSoapRequest().parseXml(it, "status").toIntOrNull() ?: 0, XmlSoapRequest().parseXml(it, "result")) }
        }

    override suspend fun createAsusAccountByOpenId(loginTYpe: String, openId: String, email: String, birthday: String): Boolean =
        withContext(Dispatchers.IO) {
            // Counts as created only when the status is exactly "1"; a failed call gives false.
            soap { executeInfo(SoapService.ApiName.OPEN_ID_CREATE_ACCOUNT, loginTYpe, openId, email, birthday, country, isChina) }
                ?.let { XmlSoapRequest().parseXml(it, "status") == "1" } ?: false
        }

    override fun getUserData(): ReturnData? =
        soap { executeService(SoapService.ApiName.GET_USER_DATA, loginToken, isChina) }?.let {
            // A reply that parseToReturnData cannot read gives null, the same as a failed call.
            try { XmlSoapRequest().parseToReturnData(it) } catch (e: Exception) { null }
        }

    override suspend fun getRedirectUrl(): String? = withContext(Dispatchers.IO) {
        // A reply without a usable url gives null.
        soap { executeService(SoapService.ApiName.REDIRECT_URL, loginToken, isChina) }
            ?.let { XmlSoapRequest().parseXml(it, "url") }?.takeIf { it.isNotEmpty() }
    }

    /**
     * Unlike the other calls, an Error is rethrown here, so callers must catch it.
     */
    override suspend fun getEliteUserProfile(): EliteUserProfile =
        when (val result = if (isChina) eliteRepo.getChinaEliteUserProfile(USER_AGENT, SoapService.ID_APP, SoapService.KEY_APP, loginToken)
            else accountRepo.getEliteUserProfile(USER_AGENT, SoapService.ID_APP, SoapService.KEY_APP, loginToken)) {
            is Result.Success -> result.data
            is Result.Error -> throw result.exception
        }

    override suspend fun getEliteUserProfile4AC(): EliteUserProfile4AC? {
        // Needs a token first; if fetching the token fails, this returns null without requesting
        // the profile.
        val token = tokenRepo.getToken(USER_AGENT, API_KEY).orNull() ?: return null
        return (if (isChina) eliteRepo.getChinaEliteUserProfile4AC(USER_AGENT, API_KEY, token, loginToken)
            else eliteRepo.getEliteUserProfile4AC(USER_AGENT, API_KEY, token, loginToken)).orNull()
    }

    override suspend fun checkIsGlobalEliteMember(): Boolean =
        eliteRepo.checkIsGlobalEliteMember(USER_AGENT, loginToken).orNull() ?: false

    override fun cleanAll() {
        // Clearing all WebView cookies stops findLoginToken from picking up the old ticket.
        // Country, China flag, UUID and age limit are kept.
        loginToken = ""
        chinaAuth = null
        chinaAuthCode = ""
        CookieManager.getInstance().removeAllCookies(null)
    }

    override suspend fun getLatestYtSnippet(maxResults: Int): YouTubeReply? =
        youtubeApiRepo.getLatestVideos(YT_KEY, YT_CHANNEL_ID, maxResults).orNull()?.firstOrNull()

    /**
     * The repository's result is passed through unchanged.
     */
    override suspend fun getImage(url: String): Bitmap? = accountRepo.getImage(USER_AGENT, url)

    override suspend fun getEventList(status: Int, addGlobal: Int, count: Int): List<EventResponseData> =
        eventApiRepo.getEventList(USER_AGENT, API_KEY, API_ID, loginToken, status,
            country.lowercase(Locale.ROOT).ifEmpty { "global" }, addGlobal, count).orNull() ?: emptyList()

    override suspend fun getBannerList(webSiteId: Int, levelTagId: Int): BannerResponse? =
        bannerApiRepo.getBannerList(USER_AGENT, webSiteId, levelTagId).orNull()

    override suspend fun getWebsiteId(): List<WebsiteID>? = bannerApiRepo.getWebsiteId(USER_AGENT).orNull()

    override suspend fun checkFeedbackApi(): Boolean =
        feedbackCheckApiRepo.getCheckFeedback(uuid.toString(), SoapService.ID_APP, API_KEY).orNull() ?: false

    override suspend fun sendFeedback(
        appVersion: String,
        appService: String,
        tCommentList: List<Int>,
        comment: String,
        email: String,
        uuid: String
    ): Boolean = feedbackApiRepo.sendFeedback(XF_KEY, FeedbackBody("1", "Android", Build.VERSION.RELEASE,
        Locale.getDefault().language, appVersion, appService, tCommentList, comment, email, uuid)).orNull() ?: false

    /**
     * Token, record, upload address, upload, then the server's check of the uploaded file; the
     * first step that fails ends the sequence with false.
     */
    override suspend fun sendFeedbackHubRecord(feedback: FeedbackRecordBody, logFile: File): Boolean {
        // Every step of the sequence uses the same repository, chosen once by the China flag.
        val repo = if (isChina) feedbackHubChinaApiRepo else feedbackHubApiRepo
        val token = repo.getFeedbackHubToken(FeedbackToken(API_KEY)).orNull() ?: return false
        // Every later step sends the token in this "Token ..." form.
        val auth = "Token $token"
        val id = repo.getFeedbackHubRecord(auth, feedback).orNull() ?: return false
        val uploadUrl = repo.getLogUpdateURL(auth, id, logFile.name).orNull() ?: return false
        // Only the upload's failure matters; its result is otherwise unused.
        repo.tryUploadBinary(logFile, uploadUrl).orNull() ?: return false
        // The MD5 of the local file is computed on the IO dispatcher and sent with its name and
        // length so the server can compare it with what it received.
        val checksum = withContext(Dispatchers.IO) { logFile.md5() }
        return repo.checkUploadedFile(ChecksumRequestBody(logFile.name, logFile.length().toInt(), checksum, true), auth, id)
            .orNull() ?: false
    }
}
