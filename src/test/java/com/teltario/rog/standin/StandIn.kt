/*
 * Sets where the program's network calls go in tests. start runs a local server from standin.json,
 * and down names a port with no listener, both through the rog.server property. waitFor drives the
 * main looper until a condition holds, and rogApi builds RogApiImpl from RetrofitModule's
 * providers.
 */
package com.teltario.rog.standin

import android.os.Looper
import com.teltario.rog.librogapi.RogApiImpl
import com.teltario.rog.librogapi.api.account.AccountApiRepo
import com.teltario.rog.librogapi.api.account.ChinaAccountApiRepo
import com.teltario.rog.librogapi.api.banner.BannerApiRepo
import com.teltario.rog.librogapi.api.elite.EliteApiRepo
import com.teltario.rog.librogapi.api.event.EventApiRepo
import com.teltario.rog.librogapi.api.feedback.FeedbackApiRepo
import com.teltario.rog.librogapi.api.feedback.FeedbackCheckApiRepo
import com.teltario.rog.librogapi.api.geo.GeoApiRepo
import com.teltario.rog.librogapi.api.token.ChinaTokenApiRepo
import com.teltario.rog.librogapi.api.token.TitanAuthRepo
import com.teltario.rog.librogapi.api.token.TokenApiRepo
import com.teltario.rog.librogapi.api.yt.YoutubeApiRepo
import com.teltario.rog.librogapi.di.RetrofitModule as m
import java.io.File
import java.net.ServerSocket
import org.robolectric.Shadows.shadowOf

/**
 * Points the program (system property rog.server) at a started stand-in, or at a port where
 * nothing answers; set before the application starts, since the Retrofit hosts are built then.
 */
object StandIn {
    fun start(country: String? = null): StandInServer {
        // The data file is looked for relative to the working directory, then its parent; first
        // throws when neither exists.
        val data = listOf("stubs/standin/standin.json", "../stubs/standin/standin.json").map(::File).first { it.isFile }
        return StandInServer(data, country = country).start().also { System.setProperty("rog.server", it.url) }
    }

    fun down() {
        // ServerSocket(0) takes a free port and closes it at once, so nothing listens on the port
        // just named unless something else takes it.
        System.setProperty("rog.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main looper's ready tasks, checks the condition, then sleeps 20
            // ms of real time so other threads can progress.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** RogApiImpl joined from RetrofitModule's providers, as the program's Hilt component joins it. */
    fun rogApi(): RogApiImpl {
        // One OkHttp client and one Moshi instance are shared by every Retrofit instance below.
        val c = m.provideOKHttpClient()
        val j = m.provideMoshi()
        return RogApiImpl(AccountApiRepo(m.wwAccountService(m.retrofitWwAccount(c, j))),
            ChinaAccountApiRepo(m.chinaAccountService(m.retrofitChinaAccount(c, j))),
            GeoApiRepo(m.geoApiService(m.retrofitGeo(c, j))), EliteApiRepo(m.eliteService(m.retrofitElite(c, j))),
            TokenApiRepo(m.tokenService(m.retrofitEliteToken(c, j))),
            ChinaTokenApiRepo(m.chinaTokenService(m.retrofitChinaLoginToken(c, j))),
            m.provideFeedbackHubApiRepo(m.feedbackHubService(m.retrofitFeedbackHub(c, j))),
            m.provideFeedbackHubChinaApiRepo(m.feedbackHubChinaService(m.retrofitFeedbackHubChina(c, j))),
            FeedbackApiRepo(m.feedbackService(m.retrofitFeedback(c, j))),
            FeedbackCheckApiRepo(m.feedbackCheckService(m.retrofitFeedbackCheck(c, j))),
            BannerApiRepo(m.newsBannerService(m.retrofitNewsBanner(c, j))), TitanAuthRepo(m.titanAuthService(m.retrofitTitanAuth(c, j))),
            EventApiRepo(m.newEventService(m.retrofitNewsEvent(c, j))), YoutubeApiRepo(m.youtubeService(m.retrofitYoutube(c, j))))
    }
}
