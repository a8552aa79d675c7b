package com.teltario.rog.librogapi

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.standin.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The start's country lookup: the stand-in's answer decides the country, ISO3 code and China service. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class CountryLookupTest {
    @After
    fun clear() { System.clearProperty("rog.server") }

    @Test
    fun chinaAnswerSwitchesToChina() {
        val server = StandIn.start(country = "CN")
        val api = StandIn.rogApi()
        runBlocking { api.requestCountry() }
        server.stop()
        assertEquals("CN", api.country)
        assertEquals("CHN", api.iSO3Country)
        assertTrue(api.isChinaService())
        assertEquals(18, api.getRestrictAge())
    }

    @Test
    fun noServerLeavesTheCountryUnknown() {
        StandIn.down()
        val api = StandIn.rogApi()
        val start = System.currentTimeMillis()
        runBlocking { api.requestCountry() }
        assertTrue(System.currentTimeMillis() - start < 5_000)
        assertEquals("", api.iSO3Country)
        assertFalse(api.isChinaService())
        assertEquals(-1, api.getRestrictAge())
    }
}
