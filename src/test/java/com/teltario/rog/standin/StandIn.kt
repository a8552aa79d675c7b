package com.teltario.rog.standin

import android.os.Looper
import java.io.File
import java.net.ServerSocket
import org.robolectric.Shadows.shadowOf

/**
 * Points the program (system property rog.server) at a started stand-in, or at a port where
 * nothing answers; set before the application starts, since the Retrofit hosts are built then.
 */
object StandIn {
    fun start(country: String? = null): StandInServer {
        val data = listOf("stubs/standin/standin.json", "../stubs/standin/standin.json").map(::File).first { it.isFile }
        return StandInServer(data, country = country).start().also { System.setProperty("rog.server", it.url) }
    }

    fun down() {
        System.setProperty("rog.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
