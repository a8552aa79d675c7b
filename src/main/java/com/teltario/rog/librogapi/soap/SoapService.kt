/*
 * Posts SOAP requests over HttpURLConnection to account web services. executeService builds an
 * envelope from an API id and a ticket and sends it to the account endpoint, and executeInfo
 * builds either a login or an account-creation envelope for the customer-info endpoint. Both
 * methods choose the URL from isChina and set the same headers and 15-second timeouts. They return
 * the response text on HTTP 200 and null on any other status or on an exception caught while
 * reading, while errors in opening or writing propagate to the caller.
 */
package com.teltario.rog.librogapi.soap

import com.teltario.rog.librogapi.ROGURLs
import com.teltario.rog.librogapi.RogApiImpl
import com.teltario.rog.librogapi.pojo.XmlSoapRequest
import com.teltario.rog.libroglogger.RLog
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class SoapService {
  companion object {
    const val ID_APP = ""
    const val KEY_APP = ""

    private const val URL_SOAP_ACCOUNT_WW = "https://account.vendor.example/ws/AccountService.asmx"
    private const val URL_SOAP_CUSINFO_WW = "https://account.vendor.example/ws/awscusinfo.asmx"

    private const val ID_GET_USER_DATA = ""
    private const val ID_ERASE_TICKET = ""

    private const val ID_REDIRECT_URL = ""

    private const val ID_OPEN_ID_LOGIN = ""
    private const val ID_OPEN_ID_CREATE_ACCOUNT = ""

  }

  fun executeService(apiId: ApiName, ticket: String, isChina: Boolean): String? {
    val requestParams = XmlSoapRequest().serviceBody(apiId.`val`, ticket, isChina)

    val url = when (isChina) {
      true -> URL("")
      false -> URL(ROGURLs.onServer(URL_SOAP_ACCOUNT_WW))
    }
    val connection = url.openConnection() as HttpURLConnection
    // Inside run the connection is the receiver, so the bare assignments configure it; with
    // redirects off, a 3xx reply is not followed and ends up on the null path.
    connection.run {
      connection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8")
      connection.setRequestProperty("User-Agent", RogApiImpl.USER_AGENT)
      useCaches = false
      allowUserInteraction = false
      instanceFollowRedirects = false
      requestMethod = "POST"
      doOutput = true
      doInput = true
      connectTimeout = 15000
      readTimeout = 15000
    }

    // getOutputStream connects implicitly, so every request property must already be set; changing
    // them after this point throws IllegalStateException.
    val wr = DataOutputStream(connection.getOutputStream())
    RLog.s("[executeService] requestParams = $requestParams")
    // writeBytes sends only the low byte of each char, so only characters up to U+00FF reach the
    // server intact.
    wr.writeBytes(requestParams)
    wr.flush()
    wr.close()

    try {
      // This call sends the request and reads the status; connection and read failures from here
      // on are caught below.
      val responseCode = connection.getResponseCode()
      if (responseCode == HttpURLConnection.HTTP_OK) {

        val inputStream = BufferedInputStream(connection.getInputStream())
        val reader = BufferedReader(InputStreamReader(inputStream))
        // InputStreamReader with no charset uses the platform default, and readText reads the
        // whole body into one string.
        val response = reader.readText()
        RLog.s("[executeService] = $response")

        return response
      } else {

        RLog.s("[executeService] responseCode: error")
        // A second getResponseCode call returns the status already read.
        RLog.e("[executeService] : apiId = $apiId, responseCode = " +
            connection.getResponseCode())

        return null
      }
    } catch (e: Exception) {
      RLog.s("[executeService] Exception : apiId = $apiId, ticket = $ticket")

      RLog.e("[executeService] Exception")

      return null
    }

  }

  fun executeInfo(
      apiId: ApiName,
      loginType: String,
      openId: String,
      email: String,
      birthday: String?,
      country: String?,
      isChina: Boolean
  ): String? {
    // Only OPEN_ID_LOGIN uses infoBody; every other ApiName goes to createAccountBody, where the
    // !! throws a NullPointerException for a null birthday or country before any connection opens.
    val requestParams: String = when (apiId) {
      ApiName.OPEN_ID_LOGIN -> {

        XmlSoapRequest().infoBody(apiId.`val`, loginType, openId, email)
      }
      else -> {

        XmlSoapRequest().createAccountBody(
            apiId.`val`,
            loginType,
            openId,
            email,
            birthday!!,
            country!!
        )
      }
    }

    RLog.s("executeInfo{$apiId} - $requestParams")

    val url = when (isChina) {
      true -> URL("")
      false -> URL(ROGURLs.onServer(URL_SOAP_CUSINFO_WW))
    }

    val connection = url.openConnection() as HttpURLConnection

    connection.run {
      connection.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8")
      connection.setRequestProperty("User-Agent", RogApiImpl.USER_AGENT)
      useCaches = false
      allowUserInteraction = false
      instanceFollowRedirects = false
      requestMethod = "POST"
      doOutput = true
      doInput = true
      connectTimeout = 15000
      readTimeout = 15000
    }

    // Writing here connects implicitly, so the configuration above must come first, and the same
    // low-byte rule of writeBytes applies.
    val wr = DataOutputStream(connection.getOutputStream())
    wr.writeBytes(requestParams)
    wr.flush()
    wr.close()

    try {
      val responseCode = connection.getResponseCode()
      if (responseCode == HttpURLConnection.HTTP_OK) {

        val inputStream = BufferedInputStream(connection.getInputStream())
        val reader = BufferedReader(InputStreamReader(inputStream))
        val response = reader.readText()

        return response
      } else {

        RLog.s("[executeInfo] : apiId = $apiId, responseCode = " + connection.getResponseCode())
        RLog.e("[executeInfo] responseCode: error")

        return null
      }
    } catch (e: Exception) {
      RLog.s("[executeInfo] Exception : apiId = $apiId")
      RLog.e("[executeInfo] Exception")

      return null
    }
  }

  /**
   * Each constant carries the id string passed as the first argument to the XmlSoapRequest
   * builders.
   */
  enum class ApiName(val `val`: String) {
    GET_USER_DATA(ID_GET_USER_DATA),
    ERASE_TICKET(ID_ERASE_TICKET),
    REDIRECT_URL(ID_REDIRECT_URL),
    OPEN_ID_LOGIN(ID_OPEN_ID_LOGIN),
    OPEN_ID_CREATE_ACCOUNT(ID_OPEN_ID_CREATE_ACCOUNT)
  }
}
