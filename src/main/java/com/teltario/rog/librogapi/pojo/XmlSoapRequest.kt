/*
 * Builds SOAP 1.2 request envelopes as plain strings for three calls, each carrying its parameters
 * as a JSON object inside an XML element. Caller values pass through jsonText, which escapes them
 * for JSON and then for XML, while the API id is only XML-escaped. Responses are read back by
 * plain tag matching in parseXml, and parseToReturnData gathers many of those lookups into one
 * ReturnData. The class keeps no state, so its methods can be called in any order.
 */
package com.teltario.rog.librogapi.pojo

import com.teltario.rog.librogapi.pojo.asus.ReturnData

class XmlSoapRequest {

    fun serviceBody(apiId: String, ticket: String, isChina: Boolean): String {
        // When isChina is true, ReturnUrl is an empty string. For example, ticket t"1 with isChina
        // true gives {"Ticket":"t\"1","ReturnUrl":""}.
        val parameters = "{\"Ticket\":\"${jsonText(ticket)}\",\"ReturnUrl\":\"" + (if (isChina) "" else URL_ACCOUNT_INFO_WW) + "\"}"
        // Only this envelope carries AppID and AppKey in a SOAP header AuthHeader. The other two
        // builders put them directly inside the call element.
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap12:Header><AuthHeader xmlns=\"http://www.vendor.example/\"><AppID>YOUR_APP_ID</AppID>" +
                "<AppKey>YOUR_APP_KEY</AppKey></AuthHeader></soap12:Header>" +
                "<soap12:Body>" +
                "<call xmlns=\"http://www.vendor.example/\">" +
                "<ApiID>${xmlText(apiId)}</ApiID>" +
                "<Parameters>$parameters</Parameters>" +
                "</call>" +
                "</soap12:Body>" +
                "</soap12:Envelope>")
    }

    fun infoBody(apiId: String, loginType: String, openId: String, email: String): String =
            ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><call xmlns=\"http://www.vendor.example/\">" +
                    "<AppID>YOUR_APP_ID</AppID><AppKey>YOUR_APP_KEY</AppKey><ApiID>${xmlText(apiId)}</ApiID>" +
                    "<ParaJson>{\"openid_type\":\"${jsonText(loginType)}\",\"openid_uid\":\"${jsonText(openId)}\",\"openid_email\":\"${jsonText(email)}\"}</ParaJson>" +
                    "</call></soap12:Body></soap12:Envelope>")

    /**
     * The birthdate field is added only when birthday is non-empty. With birthday "" and openId x,
     * the JSON ends "openid_uid":"x"}. With birthday b, it ends "openid_uid":"x",
     * "birthdate":"b"}.
     */
    fun createAccountBody(apiId: String, loginType: String, openId: String, email: String, birthday: String, country: String): String =
            ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                    "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>" +
                    "<call xmlns=\"http://www.vendor.example/\"><AppID>YOUR_APP_ID</AppID><AppKey>YOUR_APP_KEY</AppKey><ApiID>${xmlText(apiId)}</ApiID><ParaJson>" +
                    "{\"login\":\"${jsonText(email)}\",\"country\":\"${jsonText(country)}\",\"ip\":\"1234.10.10.123\",\"openid_type\":\"${jsonText(loginType)}\",\"openid_uid\":\"" +
                    jsonText(openId) + (if (birthday.isNotEmpty()) "\", \"birthdate\":\"${jsonText(birthday)}\"" else "\"") +
            "}</ParaJson></call></soap12:Body></soap12:Envelope>")

    /**
     * Ampersand is replaced first, so the & in the &lt; and &gt; entities added afterwards is not
     * escaped again. Quotes are left alone, which fits element text but not attribute values.
     */
    private fun xmlText(value: String): String =
            value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Escapes a value for a JSON string literal and then for XML, because the JSON is embedded in
     * element text. For example, a"b<c becomes a\"b&lt;c.
     */
    private fun jsonText(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when {
                c == '\\' -> sb.append("\\\\")
                c == '"' -> sb.append("\\\"")
                c < ' ' -> sb.append(String.format("\\u%04x", c.toInt()))
                else -> sb.append(c)
            }
        }
        // XML escaping runs last because it leaves the backslash escapes made above untouched.
        return xmlText(sb.toString())
    }

    /**
     * Returns the text between the first <tag> and the next </tag>, with entities left as they
     * are. For example, <a><login>x</login></a> with tag login gives x. A self-closing tag written
     * with a space gives "". So does a missing tag, including a self-closing form without the
     * space. If the closing tag is missing, everything after the opening tag is returned.
     */
    fun parseXml(origin: String, tag: String): String {
        return if (origin.contains("<$tag />")) "" else
            if (origin.contains("<$tag>")) {
                origin.split("<$tag>")[1].split("</$tag>")[0]
            } else {
                return ""
            }
    }

    /**
     * Several ReturnData positions are filled with constant empty strings. active is true only for
     * the exact text "true". levels and points become 0 when absent or non-numeric, so "12" gives
     * 12 and "" gives 0.
     */
    fun parseToReturnData(input: String): ReturnData {

        return ReturnData(
                parseXml(input, "cus_id")
                , ""
                , parseXml(input, "nick_name")
                , parseXml(input, "sso_flag")
                , parseXml(input, "login")
                , parseXml(input, "first_name")
                , parseXml(input, "last_name")
                , parseXml(input, "pic")
                , ""
                , parseXml(input, "email")
                , parseXml(input, "mobile")
                , "true" == parseXml(input, "active")
                , ""
                , parseXml(input, "country")
                , parseXml(input, "birthdate")
                , parseXml(input, "mcode")
                , parseXml(input, "levels").toIntOrNull() ?: 0
                , parseXml(input, "points").toIntOrNull() ?: 0
                , parseXml(input, "expiredTime")
        )
    }

    companion object {
        /**
         * Used as ReturnUrl in serviceBody only when isChina is false.
         */
        private val URL_ACCOUNT_INFO_WW = "https://account.example/info.aspx"
    }
}
