package com.teltario.rog.librogaccore

import android.app.Activity
import android.content.Intent
import android.view.View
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
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogapi.login.LoginType
import com.teltario.rog.librogapi.soap.SoapService
import com.teltario.rog.librogaccore.ui.UserCenterView
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.roggamingcenter3.Browser
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.ManifestProviders
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.roggamingcenter3.SignInAnswer
import com.teltario.rog.standin.StandIn
import com.teltario.rog.standin.StandInServer
import com.tencent.tauth.Tencent
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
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

    /** The web page on screen, as Browser (the WebView's stand-in) loads it from the server. */
    private fun page(activity: Activity): Pair<WebView, Browser.Page> {
        var web: WebView? = null
        assertTrue(until { Browser.shown(activity).also { web = it } != null })
        return web!! to Browser.open(web!!)!!
    }

    /** The account page's form sent with login and password. */
    private fun webSignIn(activity: Activity, login: String, password: String) =
        page(activity).let { (web, page) -> Browser.submit(web, page, login, password) }

    /** The account page's button (link) of a sign-in service; its sign-in activity (of action, if given) answers with answer(its request). */
    private fun signIn(activity: ROGComposeActivity, link: String, resultCode: Int, answer: (Intent) -> Intent?, action: String? = null) {
        page(activity).let { (web, page) -> Browser.follow(web, page, link) }
        val asked = shadowOf(activity)
        assertTrue(until { asked.peekNextStartedActivityForResult()?.intent?.let { action == null || it.action == action } == true })
        val login = asked.nextStartedActivityForResult.intent
        asked.receiveResult(login, resultCode, answer(login))
    }

    /** The page's QQ button; the QQ app answers the program's sign-in request with this open id. */
    private fun qqSignIn(activity: ROGComposeActivity, openId: String) =
        signIn(activity, "QQ", Activity.RESULT_OK, { SignInAnswer.qq(openId) }, Tencent.ACTION_LOGIN)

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
        webSignIn(activity, "li@example.cn", "li-pass")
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
        // Google's sign-in service answers with the account it signed in
        signIn(activity, "Google", Activity.RESULT_OK, { SignInAnswer.google("g-1001", "alice@example.com") })
        assertTrue(shows("Reward") && shows("to Super Elite"))
        assertTrue(LoginService.isLogin())
    }

    @Test
    fun canceledFacebookSignInGoesBackToTheServiceChoice() {
        val activity = fromStart()
        signIn(activity, "Facebook", Activity.RESULT_CANCELED, { null })
        // the service tabs take taps again (the sign-in's loading view covered them)
        tap("China service")
        assertTrue(until { LoginService.isChinaService() })
        assertFalse(LoginService.isLogin())
    }

    @Test
    fun eliteActivityAndRewardTabsShowTheServersPages() {
        val activity = fromStart()
        webSignIn(activity, "alice@example.com", "alice-pass")
        assertTrue(shows("to Super Elite"))
        for ((tab, text) in listOf("Activity" to "Daily check-in", "Reward" to "1200 points")) {
            tap(tab)
            val (web, page) = page(activity)
            assertTrue(page.text, page.text.contains(text))
            assertTrue(until { web.visibility == View.VISIBLE })
        }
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

    /** The birthday: a dropdown's one entry opens the date picker, typed (MMDDYYYY) in its text mode. */
    private fun pickBirthday(date: String) {
        val year = java.time.LocalDate.now().year.toString()
        compose.onNodeWithText(year).performClick()
        assertTrue(until { compose.onAllNodesWithText(year).fetchSemanticsNodes().size > 1 })
        compose.onAllNodesWithText(year)[1].performClick()
        compose.onNodeWithContentDescription("text input mode", substring = true).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(date)
        compose.onNodeWithText("OK").performClick()
    }

    @Test
    fun gdprAcceptCreatesTheAccountOnlyWithBothConsentsAndAnAdultBirthday() {
        qqSignIn(userCenter(), "qq-3002")
        assertTrue(shows("Accept"))
        pickBirthday("05011990")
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

    /** The account not created (no server when Accept is tapped): the form comes back and Accept tried again creates it. */
    @Test
    fun gdprAcceptAfterAFailedAccountCreationCreatesTheAccount() {
        qqSignIn(userCenter(), "qq-3004")
        assertTrue(shows("Accept"))
        pickBirthday("05011990")
        for (consent in listOf("I agree to the", "I agree that")) {
            compose.onNodeWithText(consent, substring = true).performTouchInput { click(Offset(-32.dp.toPx(), centerY)) }
        }
        StandIn.down()
        try {
            compose.onNodeWithText("Accept").performClick()
            assertFalse(until(2_000) { LoginService.asusReturnData != null })
        } finally {
            System.setProperty("rog.server", server.url)
        }
        compose.onNodeWithText("Accept").performClick()
        assertTrue(shows("Join Elite"))
    }

    /** West of UTC the birthday picked is the one shown and kept (the picker gives UTC midnight of the day). */
    @Test
    fun gdprBirthdayPickedWestOfUtcKeepsItsDay() {
        val zone = java.util.TimeZone.getDefault()
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"))
        try {
            qqSignIn(userCenter(), "qq-3003")
            assertTrue(shows("Accept"))
            pickBirthday("05011990")
            assertTrue(until { compose.onAllNodesWithText("1990").fetchSemanticsNodes().isNotEmpty() })
            assertTrue(compose.onAllNodesWithText("05").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("01").fetchSemanticsNodes().isNotEmpty())
        } finally {
            java.util.TimeZone.setDefault(zone)
        }
    }

    @Test
    fun userCenterOpenedAgainFromHomeShowsTheSignedInMember() {
        val activity = fromStart()
        qqSignIn(activity, "qq-2001")
        assertTrue(shows("Join Elite"))
        // back home (its Bluetooth notice again), then home's User Center: the member profile by the login state
        activity.onBackPressedDispatcher.onBackPressed()
        Screen(compose).run { goHome(); tapHomeButton("User Center") }
        assertTrue(shows("li@example.cn") && shows("Join Elite"))
    }

    @Test
    fun facebookSignInShowsTheAccountOfTheFacebookId() {
        val activity = fromStart()
        // Facebook's login activity answers with a token for the Facebook id; the SDK's Graph request reads the user
        signIn(activity, "Facebook", Activity.RESULT_OK, { com.teltario.rog.roggamingcenter3.FacebookService.answer(it, "fb-1002") })
        assertTrue(shows("sam@example.com") && shows("Join Elite"))
        assertTrue(LoginService.isLogin())
    }

    /** The account SOAP services' calls answered by answer, on a server of their own; then back to the stand-in. */
    private fun <T> onSoapServer(answer: (HttpExchange) -> Unit, calls: () -> T): T {
        val soap = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        soap.createContext("/") { ex -> ex.requestBody.readBytes(); answer(ex) }
        soap.start()
        System.setProperty("rog.server", "http://127.0.0.1:${soap.address.port}")
        try {
            return calls()
        } finally {
            soap.stop(0)
            System.setProperty("rog.server", server.url)
        }
    }

    /** A SOAP answer over several lines (the XML declaration on a line of its own) is read whole. */
    @Test
    fun soapAnswersOverSeveralLinesAreReadWhole() {
        val body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soap:Envelope><soap:Body>\n" +
            "<status>2</status>\n<cus_id>3001</cus_id>\n</soap:Body></soap:Envelope>").toByteArray()
        val (status, user) = onSoapServer({ ex -> ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) } }) {
            val api = StandIn.rogApi()
            runBlocking { api.getAsusUserData(LoginType.TENCENT_QQ, "qq-3005", "", "") }?.first to api.getUserData()?.cus_id
        }
        assertEquals(2, status)
        assertEquals("3001", user)
    }

    /** A SOAP server that hangs up without answering gives the open-id lookup no answer (null), not an exception. */
    @Test
    fun soapServerThatHangsUpGivesNoAnswer() {
        assertNull(onSoapServer({ ex -> ex.close() }) {
            SoapService().executeInfo(SoapService.ApiName.OPEN_ID_LOGIN, "QQ", "qq-3005", "", "", "TW", false)
        })
    }
}
