/*
 * Checks the country lookup in two ways. First, a bare RogApi with no server must finish
 * requestCountry within five seconds and leave the ISO3 country empty, the China service off and
 * the restrict age at -1. Second, a full MainActivity start against a server answering "CN" must
 * finish the age check with AppService.isChina set and an age limit of 18. The start test keeps
 * one server for the whole class, started in @BeforeClass so it is up before the activity rule
 * launches MainActivity.
 */
package com.teltario.rog.librogapi

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.standin.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.teltario.rog.libroguicore.service.AppService
import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The country lookup with no server: it fails quickly and leaves the country unknown. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CountryLookupTest {
    @After
    fun clear() { System.clearProperty("rog.server") }

    @Test
    fun noServerLeavesTheCountryUnknown() {
        StandIn.down()
        val api = StandIn.rogApi()
        val start = System.currentTimeMillis()
        runBlocking { api.requestCountry() }
        // The lookup must give up within 5000 ms of wall time rather than hang on the missing
        // server.
        assertTrue(System.currentTimeMillis() - start < 5_000)
        assertEquals("", api.iSO3Country)
        assertFalse(api.isChinaService())
        // -1 is the restrict age reported while the country is unknown.
        assertEquals(-1, api.getRestrictAge())
    }
}

/** The start asks the stand-in for the country: a "CN" answer (ISO3 "CHN") switches the program to China. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class CountryLookupStartTest {
    companion object {
        private lateinit var server: StandInServer

        @JvmStatic @BeforeClass
        fun startServer() { server = StandIn.start(country = "CN") }

        @JvmStatic @AfterClass
        fun stopServer() { server.stop(); System.clearProperty("rog.server") }
    }

    /**
     * Screen.newProcess is called in the constructor, so it runs before the rule below launches
     * MainActivity.
     */
    init { Screen.newProcess() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun chinaAnswerSwitchesToChina() {
        // The country request runs during the start, so the test waits for the age check to finish
        // before reading the China values.
        assertTrue(StandIn.waitFor { AppService.isAgeCheckFinished })
        assertTrue(AppService.isChina)
        assertEquals("CHN", compose.activity.rogApi.iSO3Country)
        assertTrue(compose.activity.rogApi.isChinaService())
        assertEquals(18, compose.activity.rogApi.getRestrictAge())
    }
}
