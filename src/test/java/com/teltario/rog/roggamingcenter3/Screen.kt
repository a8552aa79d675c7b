/*
 * Helpers for Robolectric UI tests that drive the app from its main activity. Screen wraps a
 * ComposeTestRule: it finds nodes in the unmerged semantics tree that lie on screen and taps them,
 * by matcher or at computed points, waiting for idle after each tap. Browser plays the WebView's
 * page loading: it fetches each page over HttpURLConnection, keeps CookieManager in step, follows
 * each redirect by calling itself again, and reports each step to the WebView's client.
 * SignInAnswer and FacebookService build the result intents of the sign-in activities, and
 * FacebookService installs a JVM-wide https handler once, on first use. newProcess must run before
 * the activity starts, and a flow begins with goHome.
 */
package com.teltario.rog.roggamingcenter3

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.teltario.rog.libroguicore.ext.RogViewState
import com.teltario.rog.libroguicore.service.AppService

/**
 * What a user sees and taps, for tests that run the program from MainActivity. Looks through the
 * unmerged tree (merging the drawer's pane title fails with these Compose versions) and only at
 * what lies on the screen (a closed drawer lies left of it).
 */
class Screen(private val compose: ComposeTestRule) {
    companion object {
        /** Call before the activity starts: the process-wide state starts as in a new process. */
        fun newProcess() {
            // These flags are shared statics that live as long as the JVM, so without this reset a
            // test would start with whatever values an earlier test left behind.
            RogViewState.isFirstLaunch = true
            RogViewState.isRogActive = false
            RogViewState.isBackpressInDevicepage = false
            AppService.isAgeCheckFinished = false
        }
    }

    /**
     * Gives the index, among the unmerged nodes that match m, of the first one whose window bounds
     * start at or right of the left edge and at or below the top and have a non-zero width, or -1
     * if there is none. A node in a closed drawer with left at -300 is skipped. Callers use this
     * index on onAllNodes(m, true), so both lookups must use the unmerged tree for their indices
     * to agree.
     */
    private fun onScreen(m: SemanticsMatcher) = compose.onAllNodes(m, true).fetchSemanticsNodes()
        .indexOfFirst { it.boundsInWindow.left >= 0f && it.boundsInWindow.top >= 0f && it.boundsInWindow.width > 0f }

    /**
     * hasText defaults to an exact, case-sensitive match of a whole text value, so a partial label
     * is not found.
     */
    fun shows(text: String) = onScreen(hasText(text)) >= 0

    /**
     * waitUntil throws a timeout exception when the text hasn't shown within ms, which fails the
     * test.
     */
    fun waitFor(text: String, ms: Long = 10_000) = compose.waitUntil(ms) { shows(text) }

    fun tap(text: String) = tap(hasText(text))

    fun tap(m: SemanticsMatcher) {
        // The index is looked up again on the next line rather than kept from here, because the
        // tree can recompose between the two calls.
        compose.waitUntil(5_000) { onScreen(m) >= 0 }
        // click() without an offset presses the centre of the node's bounds.
        compose.onAllNodes(m, true)[onScreen(m)].performTouchInput { click() }
        // Waiting for idle lets the caller see the tap's effect, such as recomposition and
        // navigation, before it checks the screen.
        compose.waitForIdle()
    }

    /** Taps a home button: its icon, above its label (the label itself takes no taps). */
    fun tapHomeButton(text: String) {
        // There is no wait here, so the label must already be on screen. An index of -1 makes the
        // lookup fail.
        val b = compose.onAllNodes(hasText(text), true)[onScreen(hasText(text))].fetchSemanticsNode().boundsInWindow
        // The tap goes through the root node so that it can land outside the label's own node:
        // horizontally centred, 40 dp above the label's top. If the label's top is at 500 px and
        // the density is 2, the tap lands at y = 420.
        compose.onAllNodes(isRoot(), true)[0].performTouchInput { click(Offset(b.center.x, b.top - 40.dp.toPx())) }
        compose.waitForIdle()
    }

    /** Home, then the news page, then its drawer. */
    fun openDrawerFromNews() {
        goHome()
        tapHomeButton("ROG News")
        // This waits until the home title has gone, so that the top-bar search below runs on the
        // news page and not on home's controls.
        compose.waitUntil(5_000) { !shows("ROG Gaming Center") }
        tapTopBarNav()
    }

    /** Taps the end of the row that shows text (where a row's radio button or switch is). */
    fun tapRowEnd(text: String) {
        val node = compose.onAllNodes(hasText(text), true)[onScreen(hasText(text))]
        val y = node.fetchSemanticsNode().boundsInWindow.center.y
        // The tap lands 33 dp in from the root's right edge, level with the centre of the text.
        // With a width of 1080 px and a density of 3, that gives x = 981.
        compose.onAllNodes(isRoot(), true)[0].performTouchInput { click(Offset(width - 33.dp.toPx(), y)) }
        compose.waitForIdle()
    }

    /** The top bar's navigation button: the click target nearest the top left corner (no full-width area). */
    fun tapTopBarNav() {
        val nodes = compose.onAllNodes(hasClickAction(), true)
        // Clickable nodes at least half the root's width wide are dropped, which removes
        // full-width rows and bars from the candidates.
        val half = compose.onAllNodes(isRoot(), true)[0].fetchSemanticsNode().boundsInWindow.width / 2
        // withIndex comes before the filters, so the index kept is the node's position in the
        // unfiltered list. minBy takes the smallest left+top: a node at (0, 40) scores 40 and
        // beats one at (900, 30), which scores 930. It throws if no node is left.
        val i = nodes.fetchSemanticsNodes().withIndex().filter { it.value.boundsInWindow.left >= 0f }
            .filter { it.value.boundsInWindow.width > 0f && it.value.boundsInWindow.width < half }
            .minBy { it.value.boundsInWindow.left + it.value.boundsInWindow.top }.index
        nodes[i].performTouchInput { click() }
        compose.waitForIdle()
    }

    /** Types into the field labelled label (held by its id: a focused field no longer shows its label). */
    fun type(label: String, text: String) {
        // This takes the first text field whose descendants show label, with no on-screen check.
        // Its semantics id is kept so that the next lookup no longer depends on the label.
        val id = compose.onAllNodes(hasSetTextAction() and hasAnyDescendant(hasText(label)), true)[0].fetchSemanticsNode().id
        compose.onAllNodes(SemanticsMatcher("id $id") { it.id == id }, true)[0].performTextInput(text)
    }

    /**
     * From the loading screen through the privacy policy (shown until accepted once) to home, and
     * past home's Bluetooth permission notice.
     */
    fun goHome(pastNotice: Boolean = true) {
        // This waits up to 15 s for either the policy's Accept button or the home title.
        compose.waitUntil(15_000) { shows("Accept") || shows("ROG Gaming Center") }
        if (shows("Accept")) tap("Accept")
        waitFor("ROG Gaming Center")
        if (pastNotice) {
            // With pastNotice false, the permission notice stays up for the test to inspect.
            waitFor("Nearby devices permission")
            tap("OK")
        }
    }

    /**
     * goHome past a privacy policy that asks for an age (the server's country has an age limit; the
     * policy shows without it when the lookup outlasts the loading screen's wait): its check box first.
     */
    fun goHomeConfirmingAge() {
        // The match is a substring match, so any text containing the phrase is found.
        val claim = hasText("I confirm", substring = true)
        compose.waitUntil(15_000) { shows("Accept") || shows("ROG Gaming Center") }
        // The tap lands 32 dp left of the claim's node, at its vertical centre, which is outside
        // the node on the check box's side. When no claim shows, the box is not touched and goHome
        // accepts the policy as it is.
        if (onScreen(claim) >= 0) compose.onAllNodes(claim, true)[onScreen(claim)].performTouchInput { click(Offset(-32.dp.toPx(), centerY)) }
        goHome()
    }
}

/**
 * The browser behind the program's WebViews, which Robolectric's WebView does not load: it fetches the
 * page the program asked a WebView for from the server (with the cookies of the WebView's CookieManager,
 * keeping those the server sets) and tells the WebView's client what a WebView would: a link or redirect
 * goes to shouldOverrideUrlLoading first, a page shown ends in onPageFinished, and a page that does not
 * answer gives onReceivedError before it.
 */
object Browser {
    /**
     * url is the address the page was actually read from, which after redirects is the last hop.
     * text strips tags and collapses whitespace: "<p>Hi</p>\n <b>there</b>" becomes "Hi there".
     * Entities are left undecoded.
     */
    class Page(val url: String, val html: String) {
        val text get() = html.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()
    }

    /** The WebView of activity that lies on the screen (of a pager, the page shown). */
    fun shown(activity: android.app.Activity): android.webkit.WebView? {
        // The WebView check comes first because WebView is itself a ViewGroup. A WebView's own
        // children are therefore never searched.
        fun all(v: android.view.View): List<android.webkit.WebView> = (v as? android.webkit.WebView)?.let { listOf(it) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } }.orEmpty()
        val width = activity.window.decorView.width
        // Pages beside the shown one in a pager have an x below 0 or at the window width or
        // beyond, so they fail the range test. The result is null when no attached WebView lies
        // within the width.
        return all(activity.window.decorView).firstOrNull { w -> w.isAttachedToWindow && IntArray(2).also { w.getLocationOnScreen(it) }[0] in 0 until width }
    }

    /**
     * The page the program asked web to load: the URL it last loaded, else the sign-in request that
     * LoginViewModel posts to it (Robolectric's WebView keeps no posted URL), RogApi.getLoginRequest of the service chosen.
     */
    fun open(web: android.webkit.WebView): Page? = org.robolectric.Shadows.shadowOf(web).lastLoadedUrl?.let { go(web, it, null, false) }
        ?: generateSequence(web.context) { (it as? android.content.ContextWrapper)?.baseContext }
            .filterIsInstance<com.teltario.rog.librogaccore.ROGComposeActivity>().first().rogApi
            .getLoginRequest(com.teltario.rog.librogaccore.service.LoginService.isChinaService()).let { go(web, it.url, it.postData, false) }

    /** The page's form sent as a browser sends it: its hidden fields, login in its text field, password in its password field. */
    fun submit(web: android.webkit.WebView, page: Page, login: String, password: String): Page? {
        // Only the first form tag on the page is read, and only its single-quoted attributes
        // count.
        val form = attrs(Regex("<form[^>]*>").find(page.html)?.value ?: error("no form on the page: ${page.text}"))
        // Every input on the page is sent, not only those inside the form. Names are sent raw and
        // values are URL-encoded. An input with a missing or other type gets login: for login "a
        // b" with a text field named user, the pair is user=a+b.
        val fields = Regex("<input[^>]*>").findAll(page.html).map { attrs(it.value) }.joinToString("&") {
            it["name"] + "=" + java.net.URLEncoder.encode(when (it["type"]) { "hidden" -> it["value"].orEmpty(); "password" -> password; else -> login }, "UTF-8")
        }
        val action = java.net.URL(java.net.URL(page.url), form["action"].orEmpty()).toString()
        // A GET swaps any query in the action for the fields and lets the client intercept. Any
        // other method, or no method at all (equals on null is false), posts the fields without
        // asking the client.
        return if (form["method"].equals("get", true)) go(web, action.substringBefore('?') + "?" + fields, null, true) else go(web, action, fields, false)
    }

    /** The page's link (a button of the page) that reads text, followed. */
    fun follow(web: android.webkit.WebView, page: Page, text: String): Page? {
        // Only anchors written exactly as <a href='…'> with no other attributes match. The text is
        // compared case-insensitively and may have whitespace around it.
        val href = Regex("<a href='([^']*)'>\\s*${Regex.escape(text)}\\s*</a>", RegexOption.IGNORE_CASE).find(page.html)?.groupValues?.get(1)
            ?: error("no link '$text' on the page: ${page.text}")
        return go(web, java.net.URL(java.net.URL(page.url), href).toString(), null, true)
    }

    /**
     * Only word-character names with single-quoted values are parsed. If a name appears twice, the
     * later value wins.
     */
    private fun attrs(tag: String) = Regex("(\\w+)='([^']*)'").findAll(tag).associate { it.groupValues[1] to it.groupValues[2] }

    /** Where the last go ended when it showed no page. */
    var note = ""

    /** web goes to url (posting body, if given; asking the client first, if ask): the page shown, or null (see note). */
    fun go(web: android.webkit.WebView, url: String, body: String?, ask: Boolean): Page? {
        val client = org.robolectric.Shadows.shadowOf(web).webViewClient
        // isRedirect reports ask, so every navigation the client is asked about looks like a
        // redirect to it.
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = ask
            override fun hasGesture() = false
            override fun getMethod() = if (body == null) "GET" else "POST"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // When the client claims the URL, nothing is fetched and onPageStarted is never called.
        if (ask && client.shouldOverrideUrlLoading(web, request)) return null.also { note = "the program's WebView client took $url over" }
        client.onPageStarted(web, url, null)
        val cookies = android.webkit.CookieManager.getInstance()
        try {
            val c = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            // Redirects are handled here rather than by the connection, so that each hop's cookies
            // are stored and each Location passes through the client.
            c.instanceFollowRedirects = false
            cookies.getCookie(url)?.let { c.setRequestProperty("Cookie", it) }
            if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
            // Reading the headers sends the request. Cookies are stored before any redirect is
            // followed, so the next hop sends them.
            c.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten().forEach { cookies.setCookie(url, it) }
            // Any Location header is followed, whatever the status, as a GET that asks the client
            // first. The hop that redirects gets onPageStarted but no onPageFinished of its own.
            c.getHeaderField("Location")?.let { return go(web, java.net.URL(java.net.URL(url), it).toString(), null, true) }
            // A status of 400 or more reads the error stream. A missing stream gives an empty
            // page.
            val page = Page(url, ((if (c.responseCode >= 400) c.errorStream else c.inputStream)?.use { String(it.readBytes()) }).orEmpty())
            client.onPageFinished(web, url)
            return page
        } catch (e: java.io.IOException) {
            // Every IOException is reported as ERROR_CONNECT with the exception's text as its
            // description, and onPageFinished still follows.
            client.onReceivedError(web, request, object : android.webkit.WebResourceError() {
                override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
                override fun getDescription() = e.toString()
            })
            client.onPageFinished(web, url)
            return null.also { note = "$url did not answer: $e" }
        }
    }
}

/** The sign-in services' answers (they are not rebuilt): Google's signed-in account, the QQ app's JSON (its SDK's stand-in reads it). */
object SignInAnswer {
    /**
     * Nothing is fetched. The account is built in-process from id and email and put under the
     * extra key given here.
     */
    fun google(id: String, email: String): android.content.Intent = android.content.Intent().putExtra("googleSignInAccount",
        com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(id, null, email, id, null, null, null, 0L, id, emptySet<Any>()))

    /**
     * openId goes into the JSON text unescaped, so it must contain no quote or backslash.
     */
    fun qq(openId: String): android.content.Intent = android.content.Intent().putExtra(com.tencent.tauth.Tencent.EXTRA_RESPONSE, """{"openid":"$openId"}""")
}

/**
 * Facebook's sign-in service (not rebuilt). answer: its login activity (FacebookActivity, which the SDK starts for a
 * result) answers as that activity does, with a LoginClient.Result (extra LoginFragment.RESULT_KEY, internal to
 * Kotlin) holding an access token, here the one the stand-in server's login dialog (rog.server, dialog/oauth) issues
 * for the Facebook id, the asked permissions granted. From then on the SDK's Graph requests
 * (https://graph.facebook.com/...) reach the stand-in server's host graph.facebook.com: an https URL handler sends
 * that host to this machine, as a hosts entry would; other hosts keep the JVM's own handler.
 */
object FacebookService {
    /**
     * The host comes from the SDK's configured domain, so it follows whatever domain the SDK is
     * set to.
     */
    private val graphHost = "graph." + com.facebook.FacebookSdk.getFacebookDomain()
    /**
     * This is lazy because URL.setURLStreamHandlerFactory may be called only once per JVM and
     * throws on a second call. Touching the value in answer installs the factory on first use.
     */
    private val graphToStandIn by lazy {
        val https = java.net.URL("https://$graphHost/") // made before the factory: holds the JVM's https handler
        java.net.URL.setURLStreamHandlerFactory { protocol -> if (protocol != "https") null else object : java.net.URLStreamHandler() {
            override fun openConnection(u: java.net.URL): java.net.URLConnection = if (u.host != graphHost) java.net.URL(https, u.toString()).openConnection()
                else GraphConnection(u, java.net.URL(System.getProperty("rog.server") + "/" + u.host + u.file).openConnection() as java.net.HttpURLConnection)
        } }
    }

    /** The JDK's connection to the stand-in, with no chunked streaming: with it, the JDK's (unlike Android's) wants a body for a GET. */
    private class GraphConnection(u: java.net.URL, private val to: java.net.HttpURLConnection) : java.net.HttpURLConnection(u) {
        override fun setChunkedStreamingMode(chunklen: Int) {}
        override fun setRequestMethod(method: String) { super.setRequestMethod(method); to.requestMethod = method }
        override fun setRequestProperty(key: String, value: String?) = to.setRequestProperty(key, value)
        override fun getRequestProperty(key: String?): String? = to.getRequestProperty(key)
        override fun setDoOutput(dooutput: Boolean) { super.setDoOutput(dooutput); to.doOutput = dooutput }
        override fun getOutputStream(): java.io.OutputStream = to.outputStream
        override fun getInputStream(): java.io.InputStream = to.inputStream
        override fun getErrorStream(): java.io.InputStream? = to.errorStream
        override fun getResponseCode() = to.responseCode
        override fun getHeaderField(name: String?): String? = to.getHeaderField(name)
        override fun getHeaderField(n: Int): String? = to.getHeaderField(n)
        override fun connect() = to.connect()
        override fun disconnect() = to.disconnect()
        override fun usingProxy() = false
    }

    fun answer(asked: android.content.Intent, id: String): android.content.Intent {
        graphToStandIn
        // asked must be the intent the SDK started its login activity with. Without the bundle or
        // the parcel in it, these !! throw.
        val request = asked.getBundleExtra(com.facebook.login.LoginFragment.REQUEST_KEY)!!
            .getParcelable<com.facebook.login.LoginClient.Request>(com.facebook.login.LoginFragment.EXTRA_REQUEST)!!
        val dialog = java.net.URL(System.getProperty("rog.server") + "/www.facebook.com/dialog/oauth").openConnection() as java.net.HttpURLConnection
        dialog.doOutput = true
        // applicationId is sent as it is, while id is URL-encoded.
        dialog.outputStream.use { it.write("client_id=${request.applicationId}&id=${java.net.URLEncoder.encode(id, "UTF-8")}".toByteArray()) }
        val answer = org.json.JSONObject(dialog.inputStream.reader().readText())
        // The token grants exactly the requested permissions and expires expires_in seconds from
        // now, so 3600 means one hour later.
        val token = com.facebook.AccessToken(answer.getString("access_token"), request.applicationId, answer.getString("user_id"), request.permissions,
            null, null, com.facebook.AccessTokenSource.FACEBOOK_APPLICATION_WEB, java.util.Date(System.currentTimeMillis() + answer.getLong("expires_in") * 1000),
            java.util.Date(), null)
        return android.content.Intent().putExtra("com.facebook.LoginFragment:Result", com.facebook.login.LoginClient.Result.createTokenResult(request, token))
    }
}

/** Where view lies on the screen, turned and scaled as it is drawn (a turned seek bar: its drawn extent, not its unturned size). */
fun rectOnScreen(view: android.view.View): android.graphics.Rect {
    // A view with no View parent, such as a root, is measured by its screen location and size
    // alone, without its transform.
    val parent = view.parent as? android.view.View
        ?: return IntArray(2).also { view.getLocationOnScreen(it) }.let { android.graphics.Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
    val at = IntArray(2).also { parent.getLocationOnScreen(it) }
    // view.matrix applies the rotation and scale around the pivot, and mapRect takes the
    // axis-aligned box. A 200×40 view turned 90° about (100, 20) becomes x 80..120 and y -80..120.
    val r = android.graphics.RectF(0f, 0f, view.width.toFloat(), view.height.toFloat()).also { view.matrix.mapRect(it) }
    // Children are placed in their parent's scrolled content, so the parent's scroll is subtracted
    // and the view's left and top are added to the parent's screen position.
    r.offset((at[0] + view.left - parent.scrollX).toFloat(), (at[1] + view.top - parent.scrollY).toFloat())
    return android.graphics.Rect().also { r.round(it) }
}

/** view and the views in it that show, down to (not into) Compose's views. */
fun shownViews(v: android.view.View): Sequence<android.view.View> = sequence {
    // isShown is false when this view or any ancestor is not visible, so the whole subtree is
    // dropped.
    if (!v.isShown) return@sequence
    yield(v)
    // The traversal is depth-first, parent first. Compose's host views are yielded, but their
    // children are not, because they are detected by class-name prefix.
    if (v is android.view.ViewGroup && !v.javaClass.name.startsWith("androidx.compose")) for (i in 0 until v.childCount) yieldAll(shownViews(v.getChildAt(i)))
}
