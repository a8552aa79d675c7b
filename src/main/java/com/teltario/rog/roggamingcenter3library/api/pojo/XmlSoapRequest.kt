/*
 * Builds SOAP 1.2 request envelopes as plain strings and reads field values out of XML replies by
 * matching tag text. The three builders share one envelope layout and the companion constants.
 * serviceBody sends the app credentials in a SOAP header; the other two builders put them inside
 * the call element. For replies, parseToReturnData calls parseXml once per field to fill a
 * ReturnData. The class holds no state, so its methods can be called in any order.
 */
package com.teltario.rog.roggamingcenter3library.api.pojo

import com.teltario.rog.roggamingcenter3library.api.pojo.asus.ReturnData

import timber.log.Timber

class XmlSoapRequest {

    /**
     * Wraps the ticket in a JSON Parameters string with a ReturnUrl, and sends APP_ID and APP_KEY
     * in an AuthHeader rather than inside the call element.
     */
    fun serviceBody(apiId: String, ticket: String, isChina: Boolean): String {
        val para1 = "{\"Ticket\":\"$ticket\",\"ReturnUrl\":\""
        // para1 stops after the opening quote of ReturnUrl, so whichever address isChina picks
        // also closes the JSON object.
        val para2 = if (isChina) {
            para1.plus("$URL_ACCOUNT_INFO_CN\"}")
        } else {
            para1.plus("$URL_ACCOUNT_INFO_WW\"}")
        }

        val body: String = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap12:Header>" +
                "<AuthHeader xmlns=\"http://www.vendor.example/\">" +
                "<AppID>$APP_ID</AppID>" +
                "<AppKey>$APP_KEY</AppKey>" +
                "</AuthHeader></soap12:Header>" +
                "<soap12:Body>" +
                "<call xmlns=\"http://www.vendor.example/\">" +
                "<ApiID>$apiId</ApiID>" +
                "<Parameters>$para2</Parameters>" +
                "</call>" +
                "</soap12:Body></soap12:Envelope>"
        return body
    }

    /**
     * Places AppID, AppKey and ApiID in the call element and passes loginType, openId and email as
     * openid_type, openid_uid and openid_email in a JSON ParaJson string.
     */
    fun infoBody(apiId: String, loginType: String, openId: String, email: String): String {
        val body: String = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap12:Body>" +
                "<call xmlns=\"http://www.vendor.example/\">" +
                "<AppID>$APP_ID</AppID>" +
                "<AppKey>$APP_KEY</AppKey>" +
                "<ApiID>$apiId</ApiID>" +
                "<ParaJson>{\"openid_type\":\"$loginType\",\"openid_uid\":\"$openId\",\"openid_email\":\"$email\"}</ParaJson>" +
                "</call>" +
                "</soap12:Body>" +
                "</soap12:Envelope>"
        return body
    }

    fun createAccountBody(apiId: String,
        loginType: String,
        openId: String,
        email: String,
        birthday: String,
        country: String
    ): String {
        // The ip key always carries SAMPLE_IP, and birthdate is added only when birthday is
        // non-empty; for example, birthday "" ends the JSON right after openid_uid.
        val body: String = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
                "<soap12:Body>" +
                "<call xmlns=\"http://www.vendor.example/\">" +
                "<AppID>$APP_ID</AppID>" +
                "<AppKey>$APP_KEY</AppKey>" +
                "<ApiID>$apiId</ApiID>" +
                "<ParaJson>{\"login\":\"$email\",\"country\":\"$country\",\"ip\":\"$SAMPLE_IP\",\"openid_type\":\"$loginType\",\"openid_uid\":\"$openId\"" +
                (if (birthday.isNotEmpty()) ", \"birthdate\":\"$birthday\"" else "") + "}</ParaJson>" +
                "</call>" +
                "</soap12:Body>" +
                "</soap12:Envelope>"
        return body
    }

    // Returns the text between <tag> and </tag>; empty for a self-closed or absent tag.
    fun parseXml(origin: String, tag: String): String {
        when {
            // This is checked first so that a self-closed element yields empty text. Only the form
            // with one space matches, and "<tag/>" falls through to the else branch.
            origin.contains("<$tag />") -> {
                return ""
            }
            // Only the first <tag>…</tag> pair is returned.
            origin.contains("<$tag>") -> {
                // For "<a><pic>x.png</pic></a>" and tag pic, s1[1] is "x.png</pic></a>" and s2[0]
                // is "x.png". s1[1] exists because contains passed. Without a closing tag, s2[0]
                // is the rest of the input.
                val s1 = origin.split("<$tag>")
                val s2 = s1[1].split("</$tag>")
                return s2[0]
            }
            else -> return ""
        }
    }

    /**
     * A missing tag gives an empty string instead of failing, because each field comes from its
     * own parseXml call.
     */
    fun parseToReturnData(input: String): ReturnData {
        Timber.d("parseToReturnData = $input")
        // birthday, rogId and expiredTime are always empty, and the expiredTime tag feeds
        // eliteExpiredTime instead. active is true only for the exact text true. Absent or
        // non-integer levels or points become 0.
        val asData = ReturnData(
        cusId = parseXml(input, "cus_id"),
        birthday = "",
        nickName = parseXml(input, "nick_name"),
        ssoFlag = parseXml(input, "sso_flag"),
        login = parseXml(input, "login"),
        firstName = parseXml(input, "first_name"),
        lastName = parseXml(input, "last_name"),
        pictureUrl = parseXml(input, "pic"),
        rogId = "",
        email = parseXml(input, "email"),
        mobile = parseXml(input, "mobile"),
        active = (parseXml(input, "active") == "true"),
        expiredTime = "",
        country = parseXml(input, "country"),
        birthdate = parseXml(input, "birthdate"),
        mcode = parseXml(input, "mcode"),
        levels = parseXml(input, "levels").toIntOrNull() ?: 0,
        points = parseXml(input, "points").toIntOrNull() ?: 0,
        eliteExpiredTime = parseXml(input, "expiredTime")
        )
        return asData
    }

    companion object {
        private const val URL_ACCOUNT_INFO_CN: String = "https://account-cn.vendor.example/info.aspx"
        private const val URL_ACCOUNT_INFO_WW: String = "https://account.vendor.example/info.aspx"
        private const val APP_ID: String = "YOUR_APP_ID"
        private const val APP_KEY: String = "YOUR_APP_KEY"
        private const val SAMPLE_IP: String = "1234.10.10.123"
    }
}
