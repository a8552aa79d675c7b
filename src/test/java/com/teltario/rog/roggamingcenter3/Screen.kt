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
            RogViewState.isFirstLaunch = true
            RogViewState.isRogActive = false
            RogViewState.isBackpressInDevicepage = false
            AppService.isAgeCheckFinished = false
        }
    }

    private fun onScreen(m: SemanticsMatcher) = compose.onAllNodes(m, true).fetchSemanticsNodes()
        .indexOfFirst { it.boundsInWindow.left >= 0f && it.boundsInWindow.top >= 0f && it.boundsInWindow.width > 0f }

    fun shows(text: String) = onScreen(hasText(text)) >= 0

    fun waitFor(text: String, ms: Long = 10_000) = compose.waitUntil(ms) { shows(text) }

    fun tap(text: String) = tap(hasText(text))

    fun tap(m: SemanticsMatcher) {
        compose.waitUntil(5_000) { onScreen(m) >= 0 }
        compose.onAllNodes(m, true)[onScreen(m)].performTouchInput { click() }
        compose.waitForIdle()
    }

    /** Taps a home button: its icon, above its label (the label itself takes no taps). */
    fun tapHomeButton(text: String) {
        val b = compose.onAllNodes(hasText(text), true)[onScreen(hasText(text))].fetchSemanticsNode().boundsInWindow
        compose.onAllNodes(isRoot(), true)[0].performTouchInput { click(Offset(b.center.x, b.top - 40.dp.toPx())) }
        compose.waitForIdle()
    }

    /** Home, then the news page, then its drawer. */
    fun openDrawerFromNews() {
        goHome()
        tapHomeButton("ROG News")
        compose.waitUntil(5_000) { !shows("ROG Gaming Center") }
        tapTopBarNav()
    }

    /** Taps the end of the row that shows text (where a row's radio button or switch is). */
    fun tapRowEnd(text: String) {
        val node = compose.onAllNodes(hasText(text), true)[onScreen(hasText(text))]
        val y = node.fetchSemanticsNode().boundsInWindow.center.y
        compose.onAllNodes(isRoot(), true)[0].performTouchInput { click(Offset(width - 33.dp.toPx(), y)) }
        compose.waitForIdle()
    }

    /** The top bar's navigation button: the click target nearest the top left corner (no full-width area). */
    fun tapTopBarNav() {
        val nodes = compose.onAllNodes(hasClickAction(), true)
        val half = compose.onAllNodes(isRoot(), true)[0].fetchSemanticsNode().boundsInWindow.width / 2
        val i = nodes.fetchSemanticsNodes().withIndex().filter { it.value.boundsInWindow.left >= 0f }
            .filter { it.value.boundsInWindow.width > 0f && it.value.boundsInWindow.width < half }
            .minBy { it.value.boundsInWindow.left + it.value.boundsInWindow.top }.index
        nodes[i].performTouchInput { click() }
        compose.waitForIdle()
    }

    /** Types into the field labelled label (held by its id: a focused field no longer shows its label). */
    fun type(label: String, text: String) {
        val id = compose.onAllNodes(hasSetTextAction() and hasAnyDescendant(hasText(label)), true)[0].fetchSemanticsNode().id
        compose.onAllNodes(SemanticsMatcher("id $id") { it.id == id }, true)[0].performTextInput(text)
    }

    /**
     * From the loading screen through the privacy policy (shown until accepted once) to home, and
     * past home's Bluetooth permission notice.
     */
    fun goHome(pastNotice: Boolean = true) {
        compose.waitUntil(15_000) { shows("Accept") || shows("ROG Gaming Center") }
        if (shows("Accept")) tap("Accept")
        waitFor("ROG Gaming Center")
        if (pastNotice) {
            waitFor("Nearby devices permission")
            tap("OK")
        }
    }

    /**
     * goHome past a privacy policy that asks for an age (the server's country has an age limit; the
     * policy shows without it when the lookup outlasts the loading screen's wait): its check box first.
     */
    fun goHomeConfirmingAge() {
        val claim = hasText("I confirm", substring = true)
        compose.waitUntil(15_000) { shows("Accept") || shows("ROG Gaming Center") }
        if (onScreen(claim) >= 0) compose.onAllNodes(claim, true)[onScreen(claim)].performTouchInput { click(Offset(-32.dp.toPx(), centerY)) }
        goHome()
    }
}

/**
 * The account web page signed in as a user does (Robolectric's WebView shows no page): its form
 * posted to the server with login and password, its cookie kept, and its redirect handed to the
 * page's client, which the program watches.
 */
fun webSignIn(activity: com.teltario.rog.librogaccore.ROGComposeActivity, login: String, password: String) {
    fun find(v: android.view.View): android.webkit.WebView? = v as? android.webkit.WebView
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    val web = checkNotNull(find(activity.window.decorView)) { "no sign-in page on screen" }
    val page = activity.rogApi.getLoginRequest(false)
    val post = java.net.URL(page.url).openConnection() as java.net.HttpURLConnection
    post.instanceFollowRedirects = false
    post.doOutput = true
    post.outputStream.use { it.write("${page.postData}&login=$login&password=$password".toByteArray()) }
    val back = post.getHeaderField("Location")
    android.webkit.CookieManager.getInstance().setCookie(back, post.getHeaderField("Set-Cookie"))
    val request = object : android.webkit.WebResourceRequest {
        override fun getUrl(): android.net.Uri = android.net.Uri.parse(back)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
    if (!org.robolectric.Shadows.shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)) web.loadUrl(back)
}
