/*
 * Checks the start path to the B301 page. The init block runs for each test instance before its
 * test, and GAIA is served before openFromStart, so the earbuds are answering by the time the page
 * opens.
 */
package com.teltario.armourycrate.asusheadsetlibrary_ui

import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import org.junit.Test

/** From the start: home's Device Manager lists the earbuds, and their page opens connected. */
class B301StartTest : B301PageHost() {
    init {
        StandIn.down()
        Screen.newProcess()
    }

    @Test
    fun deviceManagerListsTheEarbudsAndOpensTheirPage() {
        serve(headset::serveGaia)
        openFromStart()
    }
}
