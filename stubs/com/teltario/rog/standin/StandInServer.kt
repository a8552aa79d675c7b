package com.teltario.rog.standin

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Stand-in for the online services the program calls (geo, news events, banners, YouTube search,
 * feedback hub and feedback, elite and login tokens, the account SOAP services and sign-in pages,
 * Facebook's login dialog (an access token for a Facebook id) and Graph API (/me of the token's account),
 * the headset firmware server's version list and packages),
 * which can't be had here. One HTTP server on this machine; the program reaches it when the system
 * property rog.server holds its address (see ROGURLs.onServer), each host then being the first path
 * segment. It answers from standin.json (news, accounts) and from what was posted to it (tokens
 * issued, feedback records and their uploaded files). Run: main(port, data file).
 */
class StandInServer(private val dataFile: File, port: Int = 0, var country: String? = null) {
    private val json = Moshi.Builder().build().adapter(Any::class.java)
    @Suppress("UNCHECKED_CAST")
    private val data = json.fromJson(dataFile.readText()) as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    private val accounts = (data["accounts"] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val issued = mutableSetOf<String>()
    private val codes = mutableMapOf<String, Map<String, Any?>>()
    private val accessTokens = mutableMapOf<String, Map<String, Any?>>()
    private val facebookTokens = mutableMapOf<String, Map<String, Any?>>()
    /** Feedback hub records by id, their uploaded files, and the plain feedback bodies. */
    val records = mutableMapOf<String, Map<String, Any?>>()
    val uploads = mutableMapOf<String, ByteArray>()
    val feedbacks = mutableListOf<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private class Answer(val code: Int, val body: ByteArray = ByteArray(0), val headers: Map<String, String> = emptyMap())

    private inner class Call(val ex: HttpExchange) {
        val path: String = ex.requestURI.rawPath
        val body = ex.requestBody.readBytes()
        val query = form(ex.requestURI.rawQuery)
        fun header(name: String): String? = ex.requestHeaders.getFirst(name)
        @Suppress("UNCHECKED_CAST")
        fun jsonBody() = (if (body.isEmpty()) null else json.fromJson(String(body))) as Map<String, Any?>?
    }

    private val routes = listOf<Triple<String, Regex, (Call, MatchResult) -> Answer>>(
        Triple("GET", Regex("/geo$")) { _, _ -> Answer(200, headers = mapOf("website_code" to (country ?: data["country"] as String))) },
        Triple("POST", Regex("/api/RegionApi/GetAgeLimitList/$")) { _, _ -> ok(mapOf("Status" to "1", "Message" to "", "Result" to data["ageLimits"])) },
        Triple("GET", Regex("/api/v4/Common/Website$")) { _, _ -> ok(mapOf("result" to data["websites"], "status" to 0, "message" to "")) },
        Triple("GET", Regex("/api/v3/Common/Banners$")) { c, _ -> banners(c) },
        Triple("POST", Regex("/api/activityList$")) { c, _ -> events(c) },
        Triple("GET", Regex("/youtube/v3/search$")) { c, _ -> videos(c) },
        Triple("GET", Regex("/img/([\\w.]+)$")) { _, m -> File(dataFile.parentFile, "img/${m.groupValues[1]}").let {
            if (it.isFile) Answer(200, it.readBytes(), mapOf("Content-Type" to "image/png")) else Answer(404) } },
        Triple("GET", Regex("/firmware\\.example/headset/(\\w+)\\.zip$")) { _, m -> firmware(m.groupValues[1]) },
        Triple("GET", Regex("/dl\\.vendor\\.example/pub/Accessory/Headset/(\\w+/\\w+)\\.zip$")) { _, m -> firmware(m.groupValues[1]) },
        Triple("POST", Regex("/api/v1/Token/Get$")) { _, _ -> issue("T-").let { ok(mapOf("Status" to "1", "Message" to "",
            "Result" to mapOf("Obj" to listOf(mapOf("Token" to it, "ExpireDate" to "2099-12-31", "AllowList" to ""))))) } },
        Triple("POST", Regex("/api/v2/users/UserProfileForAC$|/api/v1/users/Users_Profile$")) { c, _ -> eliteProfile(c) },
        Triple("POST", Regex("/api/EliteApi/GetByAppId$")) { c, _ -> eliteProfile(c) },
        Triple("GET", Regex("/api/v1/RedirectCheck$")) { c, _ -> account("ticket", c.query["aticket"])?.let {
            ok(mapOf("Status" to "1", "Result" to mapOf("Obj" to mapOf("RedirectFlag" to "1", "WebsiteCode" to it["websiteCode"])))) } ?: Answer(404) },
        Triple("POST", Regex("/api/v1/auth/api-token-auth$")) { _, _ -> ok(mapOf("token" to issue("H-"))) },
        Triple("POST", Regex("/api/v1/mobile$")) { c, _ -> authorized(c) { newRecord(c) } },
        Triple("POST", Regex("/api/v1/generateUrl$")) { c, _ -> authorized(c) { uploadUrl(c) } },
        Triple("PUT", Regex("/blob/([^/]+)/([^/]+)$")) { c, m -> upload(c, m.groupValues[1]) },
        Triple("POST", Regex("/api/v1/mobile/([^/]+)$")) { c, m -> authorized(c) { checkUpload(c, m.groupValues[1]) } },
        Triple("POST", Regex("/api/feedback$")) { c, _ -> if (c.header("x-functions-key") == null) Answer(401)
            else { feedbacks += String(c.body); ok(mapOf("success" to true, "msg" to "stored")) } },
        Triple("POST", Regex("/api/V1/Config/PostAppData$")) { c, _ ->
            ok(mapOf("ResultCode" to if (c.jsonBody()?.get("UUID").toString().isNotBlank()) 1 else 0, "ResultMsg" to "")) },
        Triple("(GET|POST)", Regex("/connect/authorize$")) { c, _ -> chinaSignIn(c) },
        Triple("POST", Regex("/connect/token$")) { c, _ -> codes.remove(form(String(c.body))["code"])?.let { acc ->
            issue("C-").also { accessTokens[it] = acc }.let { ok(mapOf("access_token" to it, "token_type" to "Bearer", "expires_in" to 7200)) }
        } ?: Answer(400) },
        Triple("GET", Regex("/api/customer/GetCustomerInfo$")) { c, _ -> accessTokens[c.header("Authorization")?.removePrefix("Bearer ")]?.let {
            ok(mapOf("status" to 1, "result" to mapOf("cusId" to it["cus_id"], "login" to it["login"], "nickName" to it["nick_name"],
                "email" to it["login"], "mobile" to "", "picture" to "/img/avatar.png", "country" to it["country"], "birthdate" to it["birthdate"])))
        } ?: Answer(401) },
        Triple("(GET|POST)", Regex("/signin.aspx$")) { c, _ -> signIn(c) },
        Triple("GET", Regex("/info.aspx$|/1.html$|/account/authorizing$|/Account/qq$")) { _, _ -> page("<p>Signed in.</p>") },
        Triple("POST", Regex("/dialog/oauth$")) { c, _ -> facebookSignIn(c) },
        Triple("GET", Regex("/graph\\.facebook\\.com/(v[\\d.]+/)?me$")) { c, _ -> facebookMe(c) },
        Triple("POST", Regex("/ws/AccountService.asmx$")) { c, _ -> accountService(c) },
        Triple("POST", Regex("/ws/awscusinfo.asmx$")) { c, _ -> customerService(c) },
        Triple("GET", Regex("/elite/(activity|reward)/all$")) { c, m -> elitePage(c, m.groupValues[1]) },
    )

    fun start(): StandInServer = apply {
        server.createContext("/") { ex ->
            val answer = try {
                val call = Call(ex)
                routes.firstNotNullOfOrNull { (method, path, handler) ->
                    path.find(call.path)?.takeIf { ex.requestMethod.matches(Regex(method)) }?.let { handler(call, it) }
                } ?: Answer(404)
            } catch (e: Exception) {
                Answer(400, "$e".toByteArray())
            }
            answer.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.sendResponseHeaders(answer.code, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
            if (answer.body.isNotEmpty()) ex.responseBody.use { it.write(answer.body) }
            ex.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun form(text: String?): Map<String, String> = text?.split("&")?.filter { "=" in it }
        ?.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") } ?: emptyMap()

    /** Image paths of the data file ("/img/...") are answered as addresses on this server. */
    private fun absolute(value: Any?): Any? = when (value) {
        is String -> if (value.startsWith("/img/")) url + value else value
        is Map<*, *> -> value.mapValues { absolute(it.value) }
        is List<*> -> value.map { absolute(it) }
        else -> value
    }

    /** The headset firmware server's package NAME.zip: the files of the folder firmware/NAME beside the data file, zipped. */
    private fun firmware(name: String): Answer {
        val files = File(dataFile.parentFile, "firmware/$name").listFiles() ?: return Answer(404)
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z -> files.forEach { z.putNextEntry(ZipEntry(it.name)); z.write(it.readBytes()) } }
        }
        return Answer(200, zip.toByteArray(), mapOf("Content-Type" to "application/zip"))
    }

    private fun ok(body: Any?) = Answer(200, json.toJson(absolute(body)).toByteArray(), mapOf("Content-Type" to "application/json"))

    private fun page(html: String, code: Int = 200, headers: Map<String, String> = emptyMap()) =
        Answer(code, "<html><body>$html</body></html>".toByteArray(), headers + ("Content-Type" to "text/html; charset=utf-8"))

    private fun issue(prefix: String) = (prefix + UUID.randomUUID()).also { issued += it }

    private fun account(key: String, value: Any?) = accounts.firstOrNull { value != null && it[key] == value }

    private fun authorized(c: Call, answer: () -> Answer) =
        if (c.header("Authorization")?.removePrefix("Token ") in issued) answer() else Answer(401)

    @Suppress("UNCHECKED_CAST")
    private fun banners(c: Call): Answer {
        val list = (data["banners"] as Map<String, Any?>)[c.query["WebsiteId"]] ?: emptyList<Any>()
        return ok(mapOf("result" to mapOf("banner" to list, "promotionBar" to emptyList<Any>(), "bottomBanner" to emptyList<Any>()),
            "status" to 0, "message" to ""))
    }

    /** Events of the asked website, plus the global ones when addGlobal is 1, at most count. */
    @Suppress("UNCHECKED_CAST")
    private fun events(c: Call): Answer {
        val ask = c.jsonBody() ?: return Answer(400)
        val list = (data["events"] as List<Map<String, Any?>>).filter {
            it["website"] == ask["website"] || ((ask["addGlobal"] as Double).toInt() == 1 && it["website"] == "global")
        }.take((ask["count"] as Double).toInt())
        return ok(mapOf("status" to 0, "message" to "", "result" to mapOf("data" to list)))
    }

    /** Newest first, at most maxResults. */
    @Suppress("UNCHECKED_CAST")
    private fun videos(c: Call): Answer {
        // Differs from the YouTube Data API search, which needs an API key and orders by relevance
        // unless an order is given: here q, key and order are ignored and any maxResults is taken.
        // A missing maxResults gives 5, the API's own default, and one that is not a number
        // throws, which start() turns into a 400.
        val list = (data["videos"] as List<Map<String, Any?>>)
            .sortedByDescending { (it["snippet"] as Map<String, Any?>)["publishedAt"] as String }
            .take(c.query["maxResults"]?.toInt() ?: 5)
        return ok(mapOf("items" to list))
    }

    /** With an issued Token header the 4AC profile of the aticket's account, else by the Ticket posted. */
    private fun eliteProfile(c: Call): Answer {
        val byHeader = c.header("aticket") != null
        if (byHeader && c.header("Token") !in issued) return Answer(401)
        val acc = account("ticket", if (byHeader) c.header("aticket") else c.jsonBody()?.get("Ticket")) ?: return Answer(404)
        return if (byHeader) acc["eliteAC"]?.let { ok(mapOf("Status" to "1", "Message" to "", "Result" to mapOf("Obj" to it))) } ?: Answer(404)
        else acc["elite"]?.let { ok(mapOf("Status" to "1", "Message" to "", "Result" to it)) } ?: Answer(404)
    }

    private fun newRecord(c: Call): Answer {
        val id = UUID.randomUUID().toString().take(8)
        records[id] = c.jsonBody() ?: return Answer(400)
        return ok(mapOf("id" to id, "success" to true))
    }

    private fun uploadUrl(c: Call): Answer {
        val ask = c.jsonBody() ?: return Answer(400)
        if (ask["id"] !in records) return Answer(404)
        return ok(mapOf("url" to "$url/blob/${ask["id"]}/${ask["filename"]}", "headers" to mapOf("x_ms_blob_type" to "BlockBlob")))
    }

    private fun upload(c: Call, id: String): Answer {
        if (id !in records || c.header("x-ms-blob-type") == null) return Answer(403)
        uploads[id] = c.body
        return Answer(201)
    }

    /** The record's upload must have the size and MD5 the program reports. */
    private fun checkUpload(c: Call, id: String): Answer {
        val ask = c.jsonBody() ?: return Answer(400)
        val file = uploads[id] ?: return Answer(404)
        val md5 = MessageDigest.getInstance("MD5").digest(file).joinToString("") { "%02x".format(it) }
        if ((ask["size"] as Double).toInt() != file.size || ask["checksum"] != md5) return Answer(400)
        return ok(mapOf("id" to id, "filename" to ask["filename"], "success" to true))
    }

    private fun signInForm(action: String, fields: Map<String, String>, code: Int) = page("<form method='post' action='$action'>" +
        fields.entries.joinToString("") { "<input type='hidden' name='${it.key}' value='${it.value}'>" } +
        "<input name='login'><input name='password' type='password'><button>Sign in</button></form>" +
        "<a href='https://accounts.google.com/o/oauth2/auth'>Google</a><a href='https://www.facebook.com/dialog/oauth'>Facebook</a>" +
        "<a href='/login-cn.example/Account/qq'>QQ</a>", code)

    /** Posted login and password that match an account: its ticket in the aticket cookie, then ReturnUrl. */
    private fun signIn(c: Call): Answer {
        val f = form(String(c.body))
        val acc = accounts.firstOrNull { it["login"] == f["login"] && it["password"] == f["password"] }
            ?: return signInForm(c.path, mapOf("ReturnUrl" to (f["ReturnUrl"] ?: "")), if (f.containsKey("login")) 401 else 200)
        val back = f["ReturnUrl"] ?: "$url/login.example/info.aspx"
        return Answer(302, headers = mapOf("Location" to back, "Set-Cookie" to "aticket=${acc["ticket"]}; Path=/"))
    }

    /** China sign-in (and its QQ link): a matching login and password go back to redirect_uri with a one-time code. */
    private fun chinaSignIn(c: Call): Answer {
        val acc = accounts.firstOrNull { it["login"] == c.query["login"] && it["password"] == c.query["password"] }
            ?: return page("<form method='get'><input type='hidden' name='redirect_uri' value='${c.query["redirect_uri"]}'>" +
                "<input name='login'><input name='password' type='password'><button>Sign in</button></form>" +
                "<a href='/login-cn.example/Account/qq'>QQ</a>")
        val code = UUID.randomUUID().toString().also { codes[it] = acc }
        return Answer(302, headers = mapOf("Location" to "${c.query["redirect_uri"]}?code=$code"))
    }

    /** Facebook's login dialog: the account of the Facebook id (openid_type FB) gets an access token for the app client_id. */
    private fun facebookSignIn(c: Call): Answer {
        // Facebook's real login dialog is a browser page that sends the token back through
        // redirect_uri. Here a POST of the Facebook id and client_id answers the token at once as
        // JSON, with no password and no redirect.
        val f = form(String(c.body))
        val acc = accounts.firstOrNull { it["openid_type"] == "FB" && it["openid_uid"] == f["id"] } ?: return Answer(404)
        return issue("F-").also { facebookTokens[it] = acc + ("app_id" to f["client_id"]) }
            .let { ok(mapOf("access_token" to it, "user_id" to acc["openid_uid"], "expires_in" to 5184000)) }
    }

    /** Graph API /me: the fields asked of the access token's account (its app-scoped id in ids_for_business), else an OAuth error. */
    private fun facebookMe(c: Call): Answer {
        // The Graph API also accepts the token in an Authorization header; here only the
        // access_token query parameter counts, and any version segment in the path changes
        // nothing.
        val acc = facebookTokens[c.query["access_token"]]
            ?: return Answer(400, json.toJson(mapOf("error" to mapOf("message" to "Invalid OAuth access token.", "type" to "OAuthException", "code" to 190))).toByteArray())
        val me = mapOf("id" to acc["openid_uid"], "name" to "${acc["first_name"]} ${acc["last_name"]}", "first_name" to acc["first_name"],
            "last_name" to acc["last_name"], "email" to acc["login"], "birthday" to (acc["birthdate"] as String).split("-").let { "${it[1]}/${it[2]}/${it[0]}" },
            "ids_for_business" to mapOf("data" to listOf(mapOf("id" to acc["openid_uid"], "app" to mapOf("category" to "Utilities", "link" to "$url/",
                "name" to "app ${acc["app_id"]}", "id" to acc["app_id"]))), "paging" to mapOf("cursors" to mapOf("before" to "0", "after" to "0"))))
        // With no fields asked, this gives only id, whereas the Graph API then gives id and name.
        return ok(me.filterKeys { it in c.query["fields"].orEmpty().split(",") + "id" })
    }

    /** The elite portal's pages of the account whose ticket the aticket cookie holds: its activities, or its points for rewards. */
    @Suppress("UNCHECKED_CAST")
    private fun elitePage(c: Call, tab: String): Answer {
        val ticket = c.header("Cookie")?.split(";")?.map { it.trim() }?.firstOrNull { it.startsWith("aticket=") }?.substringAfter("=")
        val elite = account("ticket", ticket)?.get("eliteAC") as Map<String, Any?>? ?: return page("<p>Sign in to ROG Elite.</p>", 401)
        return page(if (tab == "reward") "<p>${elite["Total_Point"]} points to spend on rewards</p>"
            else (elite["ActivityHistory"] as List<Map<String, Any?>>).joinToString("") { "<p>${it["ActivityDate"]} ${it["ActivityName"]} +${it["Point"]} points</p>" })
    }

    private fun soapText(c: Call, tag: String) = String(c.body).substringAfter("<$tag>", "").substringBefore("</$tag>")

    private fun unescape(text: String) = text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    /** Account data of the posted ticket, on one line, with the elite redirect address. */
    @Suppress("UNCHECKED_CAST")
    private fun accountService(c: Call): Answer {
        val ticket = (json.fromJson(unescape(soapText(c, "Parameters"))) as Map<String, Any?>)["Ticket"]
        val acc = account("ticket", ticket) ?: return Answer(500)
        val tags = mapOf("cus_id" to acc["cus_id"], "nick_name" to acc["nick_name"], "sso_flag" to "0", "login" to acc["login"],
            "first_name" to acc["first_name"], "last_name" to acc["last_name"], "pic" to "$url/img/avatar.png", "email" to acc["login"],
            "mobile" to "", "active" to "true", "country" to acc["country"], "birthdate" to acc["birthdate"], "mcode" to "",
            "levels" to (acc["levels"] as Double).toInt(), "points" to (acc["points"] as Double).toInt(), "expiredTime" to "",
            "url" to "$url/portal.example/elite/reward/all?aticket=$ticket")
        return Answer(200, ("<soap:Envelope><soap:Body>" + tags.entries.joinToString("") { "<${it.key}>${it.value}</${it.key}>" } +
            "</soap:Body></soap:Envelope>").toByteArray())
    }

    /** Open-id accounts: a body with "login" creates one, else status 1 with the account, or 2 for no such member. */
    @Suppress("UNCHECKED_CAST")
    private fun customerService(c: Call): Answer {
        val ask = json.fromJson(unescape(soapText(c, "ParaJson"))) as Map<String, Any?>
        val status = if (ask.containsKey("login")) {
            accounts += mutableMapOf("login" to ask["login"], "ticket" to "TICKET-" + UUID.randomUUID(), "cus_id" to "${3000 + accounts.size}",
                "nick_name" to ask["login"], "first_name" to "", "last_name" to "", "country" to ask["country"], "birthdate" to (ask["birthdate"] ?: ""),
                "levels" to 0.0, "points" to 0.0, "openid_type" to ask["openid_type"],
                // a new account's open id comes as "user id,business id" (OpenUserInfo.openId)
                "openid_uid" to (ask["openid_uid"] as String).substringBefore(","), "websiteCode" to "global")
            "<status>1</status>"
        } else accounts.firstOrNull { it["openid_type"] == ask["openid_type"] && it["openid_uid"] == ask["openid_uid"] }?.let {
            "<status>1</status><result>" + json.toJson(mapOf("cus_id" to it["cus_id"], "ticket" to it["ticket"], "nick_name" to it["nick_name"],
                "sso_flag" to "0", "login" to it["login"], "first_name" to it["first_name"], "last_name" to it["last_name"], "pic" to "",
                "privacy_setting" to "", "email" to it["login"], "mobile" to "", "active" to true, "type" to "", "country" to it["country"],
                "birthdate" to it["birthdate"], "mcode" to "", "levels" to (it["levels"] as Double).toInt(), "points" to (it["points"] as Double).toInt(), "expiredTime" to "")) + "</result>"
        } ?: "<status>2</status>"
        return Answer(200, "<soap:Envelope><soap:Body>$status</soap:Body></soap:Envelope>".toByteArray())
    }
}

fun main(args: Array<String>) {
    val server = StandInServer(File(args.getOrElse(1) { "stubs/standin/standin.json" }), args.getOrElse(0) { "8089" }.toInt()).start()
    println("Stand-in server at ${server.url} (run the program with -Drog.server=${server.url})")
}
