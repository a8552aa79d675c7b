/*
 * Drives account sign-in. It reads or stores the ticket, calls the SOAP account service on
 * background threads and reports every outcome as a package-local broadcast. OpenID, personEmail
 * and loginType are shared state: the two OpenID entry points set loginType and read the other
 * two, and account creation reuses all three, so they must be filled before those calls. isChina
 * picks the regional service again on every request.
 */
package com.teltario.rog.roggamingcenter3library

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager

import com.teltario.rog.librogapi.soap.SoapService
import com.teltario.rog.librogapi.util.Result
import com.teltario.rog.roggamingcenter3library.api.ApiRepo
import com.teltario.rog.roggamingcenter3library.api.ApiServiceHelper
import com.teltario.rog.roggamingcenter3library.api.pojo.XmlSoapRequest

import kotlin.concurrent.thread

import kotlinx.coroutines.runBlocking

import org.json.JSONObject

/**
 * The ROG ID sign-in steps of this version, as ROGIDLoginActivity and BaseApplication call them (the
 * tree had no copy; written from their calls, on librogapi's SoapService and this package's ApiRepo).
 * Each network step runs on its own thread and answers ROGIDLoginActivity with a
 * BaseApplication.BROADCAST_ACTION broadcast whose "process" extra is GetDataSuccess, GetDataFail,
 * OpenIDLoginSuccess or ShowPrivacyPolicy.
 */
object AsusWebAPI {
    /** The Google / Facebook account that signs in with its OpenID. */
    @JvmField var personEmail: String? = null
    @JvmField var OpenID: String? = null
    @JvmField var personPhoto: Uri? = null

    // The sign-in form's fields after "lang=…", each with its own "&name=" prefix. The return URL is
    // the page whose load ROGIDLoginActivity takes as the hand-over of the ticket.
    @JvmField val Login_Background = "&login_background="
    @JvmField val Login_Panel = "&login_panel="
    /**
     * Built once, when the object is first used, from SoapService.ID_APP as it is at that time.
     */
    @JvmField val App_ID = "&appid=" + SoapService.ID_APP
    @JvmField val ReturnURL = "&ReturnUrl=https://gc.vendor.example/1.html"

    /**
     * Holds "GM" or "FB" from the last OpenID sign-in. It is empty until one has started, and
     * account creation sends it unchanged.
     */
    private var loginType = ""

    /**
     * A getter, so a country code stored later by GetUserCountryCode takes effect from the next
     * request on.
     */
    private val isChina: Boolean get() = BaseApplication.getCountryCode() == "CHN"

    @JvmStatic fun CookieManagerSetting() = CookieManager.getInstance().setAcceptCookie(true)

    /**
     * Passes no callback, so the removal finishes asynchronously after this call returns.
     */
    @JvmStatic fun RemoveCookie() = CookieManager.getInstance().removeAllCookies(null)

    /** The value of the cookie name that the account pages left for url, or null. */
    @JvmStatic fun getCookieValue(url: String, name: String): String? =
        CookieManager.getInstance().getCookie(url)?.split(";")
            ?.map { it.trim().split("=", limit = 2) }
            ?.firstOrNull { it.size == 2 && it[0] == name }?.get(1)

    @JvmStatic fun GetSigninUrl(): String =
        if (isChina) BaseApplication.ASUS_CN_ACCOUNT_ADDRESS else BaseApplication.ASUS_WW_ACCOUNT_ADDRESS

    /** Stores the country code (the geo service's website_code header) for BaseApplication.getCountryCode. */
    @JvmStatic fun GetUserCountryCode() {
        // runBlocking waits on this worker thread, not on the caller's. A failed lookup leaves any
        // stored code unchanged.
        thread {
            val result = runBlocking { ApiRepo(ApiServiceHelper().geoService).getCountryCode() }
            if (result is Result.Success) {
                SharedPreferenceRepository.SharedPreferenceWrite(BaseApplication.COUNTRY_CODE, result.data)
            }
        }
    }

    /** A stored ticket signs in at once; without one the sign-in page is shown. */
    @JvmStatic fun StartLoginFlow() {
        // Runs on the caller's thread: with no ticket, GetDataFail is broadcast before this method
        // returns.
        val ticket = SharedPreferenceRepository.SharedPreferenceRead(BaseApplication.ACCOUNT_TICKET)
        if (ticket != null) {
            BaseApplication.setTicket(ticket)
            startGetUserData(BaseApplication.GetUserDataApiID)
        } else {
            send(BaseApplication.GetDataFail)
        }
    }

    /** apiId is BaseApplication.GetUserDataApiID (reads the account of the ticket) or EraseTicketApiID (signs out). */
    @JvmStatic fun startGetUserData(apiId: String) {
        thread {
            // A missing ticket is sent as an empty string.
            val ticket = BaseApplication.getTicket() ?: ""
            // Only EraseTicketApiID signs out; any other id reads the user data. The erase branch
            // sends no broadcast.
            if (apiId == BaseApplication.EraseTicketApiID) {
                soap { executeService(SoapService.ApiName.ERASE_TICKET, ticket, isChina) }
            } else {
                val userData = soap { executeService(SoapService.ApiName.GET_USER_DATA, ticket, isChina) }
                if (userData != null) BaseApplication.setUserData(userData)
                // A null answer, including one that soap turned from an exception, reports
                // GetDataFail.
                send(if (userData != null) BaseApplication.GetDataSuccess else BaseApplication.GetDataFail)
            }
        }
    }

    @JvmStatic fun GoogleLoginAsusThread() = openIdLogin("GM")

    @JvmStatic fun FacebookLoginAsusThread() = openIdLogin("FB")

    /**
     * Signs in with the OpenID: a member (status 1) gets its ticket, one without an account (status 2)
     * is shown the privacy policy, whose Accept creates the account (CreateAsusAccount).
     */
    private fun openIdLogin(type: String) {
        // Set before the thread starts, so account creation can repeat the same sign-in type.
        loginType = type
        thread {
            val answer = soap {
                executeInfo(SoapService.ApiName.OPEN_ID_LOGIN, type, OpenID ?: "", personEmail ?: "", "", BaseApplication.getCountryCode(), isChina)
            }
            // A null answer gives a null status and so ends in GetDataFail.
            val status = answer?.let { XmlSoapRequest().parseXml(it, "status") }
            when (status) {
                "1" -> {
                    // optString yields an empty string when the JSON in the result element has no
                    // ticket key.
                    val ticket = JSONObject(XmlSoapRequest().parseXml(answer, "result")).optString("ticket")
                    BaseApplication.setTicket(ticket)
                    // Persisted so that the next StartLoginFlow signs in without the OpenID step.
                    SharedPreferenceRepository.SharedPreferenceWrite(BaseApplication.ACCOUNT_TICKET, ticket)
                    send(BaseApplication.OpenIDLoginSuccess)
                }
                "2" -> send(BaseApplication.ShowPrivacyPolicy)
                else -> send(BaseApplication.GetDataFail)
            }
        }
    }

    /** Creates the account of the OpenID that openIdLogin found none for, then signs in with it. */
    @JvmStatic fun CreateAsusAccount() {
        thread {
            val created = soap {
                executeInfo(SoapService.ApiName.OPEN_ID_CREATE_ACCOUNT, loginType, OpenID ?: "", personEmail ?: "", "", BaseApplication.getCountryCode(), isChina)
            }?.let { XmlSoapRequest().parseXml(it, "status") == "1" } ?: false
            // On success, sign-in of the same type runs again on a new thread. A missing answer or
            // any creation status other than "1" reports GetDataFail.
            if (created) openIdLogin(loginType) else send(BaseApplication.GetDataFail)
        }
    }

    /**
     * Uses a fresh SoapService for each call. Any Exception becomes null, so callers treat errors
     * like an empty answer.
     */
    private fun soap(call: SoapService.() -> String?): String? =
        try { SoapService().call() } catch (e: Exception) { null }

    private fun send(process: String) {
        val context = BaseApplication.getAppContext()
        // setPackage keeps the broadcast inside this app. Receivers read the outcome from the
        // "process" extra.
        context.sendBroadcast(Intent(BaseApplication.BROADCAST_ACTION).putExtra("process", process).setPackage(context.packageName))
    }
}
