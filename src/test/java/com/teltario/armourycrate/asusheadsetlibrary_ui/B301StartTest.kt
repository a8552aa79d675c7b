package com.teltario.armourycrate.asusheadsetlibrary_ui

import com.teltario.rog.roggamingcenter3.MainActivity
import com.teltario.rog.roggamingcenter3.Screen
import com.teltario.rog.standin.StandIn
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** From the start: home's Device Manager lists the earbuds, and their page opens connected. */
class B301StartTest : B301PageHost() {
    init {
        StandIn.down()
        Screen.newProcess()
    }

    @Test
    fun deviceManagerListsTheEarbudsAndOpensTheirPage() {
        serve(headset::serveGaia)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        Screen(compose).goHome(pastNotice = false)
        Screen(compose).tapHomeButton("Device Manager")
        val list = shadowOf(app).nextStartedActivity
        main.pause().stop()
        openFromDeviceList(list)
    }
}
