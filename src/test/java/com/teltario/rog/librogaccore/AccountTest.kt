package com.teltario.rog.librogaccore

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.rememberDrawerState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.ui.UserCenterView
import com.teltario.rog.librogapi.ROGURLs
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.ManifestProviders
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.StandInServer
import com.tencent.tauth.Tencent
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The account jobs on the user-center screen: from the start (MainActivity, home's User Center)
 * for each job, and (the rule tests) as UserCenterScreen composes it in the program's
 * ROGComposeActivity, against the stand-in server's accounts (stubs/standin/standin.json). The
 * test plays the parts the program leaves to others: the account web page (WebView), the QQ app
 * and the sign-in activities of Google and Facebook.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun standIn() { server = StandIn.start() }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }

    @Before
    fun providers() = ManifestProviders.start()

    @After
    fun logout() = LoginService.logout()

    private var shown: ActivityController<out ROGComposeActivity>? = null

    /** A new user-center screen, the one shown before closed. */
    private fun userCenter(): ROGComposeActivity {
        shown?.pause()?.stop()?.destroy()
        shown = Robolectric.buildActivity(ROGComposeActivity::class.java).setup()
        return shown!!.get().apply {
            setContent { ArmouryCrateAndroidTheme { UserCenterView(rememberDrawerState(DrawerValue.Closed)) } }
        }
    }

    /** The user center as a user reaches it: MainActivity, the privacy policy, home's User Center. */
    private fun fromStart(): ROGComposeActivity {
        Screen.newProcess()
        shown = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen(compose).run { goHomeConfirmingAge(); tapHomeButton("User Center") }
        assertTrue(shows("Global service"))
        return shown!!.get()
    }

    /** A tap on what shows text (the unmerged tree: merging the program's drawer fails with these Compose versions). */
    private fun tap(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true)[0].performTouchInput { click() }

    /** Lets the screen and the looper run until the condition holds (false after the timeout). */
    private fun until(timeoutMs: Long = 15_000, condition: () -> Boolean) =
        StandIn.waitFor(timeoutMs) { compose.waitForIdle(); condition() }

    private fun shows(text: String) = until {
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun webView(activity: Activity): WebView {
        fun find(v: View): WebView? =
            v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var web: WebView? = null
        assertTrue(until { find(activity.window.decorView).also { web = it } != null })
        return web!!
    }

    /** The sign-in page goes to url: the WebView asks its client first. */
    private fun goTo(activity: Activity, url: String) {
        val web = webView(activity)
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        if (!shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)) web.loadUrl(url)
    }

    /** The account page as the WebView shows it: the form posted, its cookie kept, its redirect followed. */
    private fun webSignIn(activity: ROGComposeActivity, login: String, password: String) {
        webView(activity)
        val page = activity.rogApi.getLoginRequest(false)
        val post = URL(page.url).openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        post.doOutput = true
        post.outputStream.use { it.write("${page.postData}&login=$login&password=$password".toByteArray()) }
        val back = post.getHeaderField("Location")
        CookieManager.getInstance().setCookie(back, post.getHeaderField("Set-Cookie"))
        goTo(activity, back)
    }

    /** The page goes to url; the sign-in activity the program asks (of action, if given) answers. */
    private fun signIn(activity: ROGComposeActivity, url: String, resultCode: Int, data: Intent?, action: String? = null) {
        goTo(activity, url)
        val asked = shadowOf(activity)
        assertTrue(until { asked.peekNextStartedActivityForResult()?.intent?.let { action == null || it.action == action } == true })
        asked.receiveResult(asked.nextStartedActivityForResult.intent, resultCode, data)
    }

    /** The QQ app answers the program's sign-in request with this open id. */
    private fun qqSignIn(activity: ROGComposeActivity, openId: String) =
        signIn(activity, ROGURLs.onServer(ROGURLs.URL_QQ_LOGIN_REDIRECT), Activity.RESULT_OK,
            Intent().putExtra(Tencent.EXTRA_RESPONSE, """{"openid":"$openId"}"""), Tencent.ACTION_LOGIN)

    @Test
    fun userCenterShowsLoginNormalOrEliteByTheLoginState() {
        userCenter()
        assertTrue(shows("Global service"))

        val api = userCenter().rogApi
        api.setLoginToken("TICKET-ALICE")
        LoginService.asusReturnData = api.getUserData()
        userCenter()
        assertTrue(shows("alice@example.com") && shows("Join Elite"))

        LoginService.setEliteUserProfile(runBlocking { api.getEliteUserProfile4AC() }!!)
        userCenter()
        assertTrue(shows("Reward") && shows("to Super Elite"))
    }

    @Test
    fun webSignInStoresTheTicketAndShowsTheEliteProfile() {
        val activity = fromStart()
        webSignIn(activity, "alice@example.com", "alice-pass")
        assertTrue(shows("Reward") && shows("to Super Elite"))
        assertEquals("TICKET-ALICE", runBlocking { activity.userPref.getLoginToken() }?.token)
    }

    @Test
    fun chinaWebSignInTradesTheCodeAndShowsTheMember() {
        val activity = fromStart()
        tap("China service")
        assertTrue(until { LoginService.isChinaService() })
        val page = activity.rogApi.getLoginRequest(true).url + "&login=li@example.cn&password=li-pass"
        val post = URL(page).openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        goTo(activity, post.getHeaderField("Location"))
        assertTrue(shows("li@example.cn"))
        assertEquals(false, runBlocking { activity.userPref.getLoginToken() }?.isGlobal)
    }

    @Test
    fun qqSignInShowsTheAccountOfTheOpenId() {
        val activity = fromStart()
        qqSignIn(activity, "qq-2001")
        assertTrue(shows("li@example.cn") && shows("Join Elite"))
        assertTrue(LoginService.isLogin())
    }

    @Test
    fun googleSignInShowsTheAccountOfTheGoogleId() {
        val activity = fromStart()
        // Google's sign-in service answers with the account it signed in (its id, email, name)
        val account = GoogleSignInAccount.zaa("g-1001", null, "alice@example.com", "alice", null, null, null, 0L, "g-1001", emptySet<Any>())
        signIn(activity, "https://accounts.google.com/signin", Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertTrue(shows("Reward") && shows("to Super Elite"))
        assertTrue(LoginService.isLogin())
    }

    @Test
    fun canceledFacebookSignInGoesBackToTheServiceChoice() {
        val activity = userCenter()
        signIn(activity, "https://www.facebook.com/login", Activity.RESULT_CANCELED, null)
        // the service tabs take taps again (the sign-in's loading view covered them)
        compose.onNodeWithText("China service").performClick()
        assertTrue(until { LoginService.isChinaService() })
        assertFalse(LoginService.isLogin())
    }

    @Test
    fun logoutClearsTheStoredSignIn() {
        val activity = fromStart()
        webSignIn(activity, "alice@example.com", "alice-pass")
        assertTrue(shows("Reward"))
        // the top bar's menu (its last button), then its one item
        compose.onAllNodes(hasClickAction(), true).let { it[it.fetchSemanticsNodes().withIndex().filter { n -> n.value.boundsInRoot.bottom <= 64f }.maxBy { n -> n.value.boundsInRoot.left }.index] }.performClick()
        tap("Log out")
        assertTrue(shows("Global service"))
        assertNull(runBlocking { activity.userPref.getLoginToken() })
        assertEquals("", activity.rogApi.loginToken)
    }

    @Test
    fun qqUserWithoutAccountGetsTheGdprViewAndCancelGoesBack() {
        val activity = fromStart()
        qqSignIn(activity, "qq-3001")
        assertTrue(shows("Birthday") && shows("Accept"))
        tap("Cancel")
        assertTrue(shows("Global service"))
        assertFalse(LoginService.isLogin())
    }

    @Test
    fun gdprAcceptCreatesTheAccountOnlyWithBothConsentsAndAnAdultBirthday() {
        qqSignIn(userCenter(), "qq-3002")
        assertTrue(shows("Accept"))
        // the birthday: a dropdown's one entry opens the date picker, typed in its text mode
        val year = java.time.LocalDate.now().year.toString()
        compose.onNodeWithText(year).performClick()
        assertTrue(until { compose.onAllNodesWithText(year).fetchSemanticsNodes().size > 1 })
        compose.onAllNodesWithText(year)[1].performClick()
        compose.onNodeWithContentDescription("text input mode", substring = true).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("05011990")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Accept").performClick()
        assertFalse(until(2_000) { LoginService.asusReturnData != null })
        // the two consents: the check box left of each text
        for (consent in listOf("I agree to the", "I agree that")) {
            compose.onNodeWithText(consent, substring = true).performTouchInput { click(Offset(-32.dp.toPx(), centerY)) }
        }
        compose.onNodeWithText("Accept").performClick()
        assertTrue(shows("Join Elite"))
        assertTrue(LoginService.isLogin())
    }
}
