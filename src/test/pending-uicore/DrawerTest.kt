package com.teltario.rog.roggamingcenter3

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltario.rog.standin.StandIn
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class DrawerTest {
    init {
        StandIn.down()
        Screen.newProcess()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun drawerOfTheNewsPageOpensSettings() {
        val screen = Screen(compose)
        screen.openDrawerFromNews()
        screen.tap("Settings")
        screen.waitFor("Customize theme")
        screen.waitFor("About")
    }
}
