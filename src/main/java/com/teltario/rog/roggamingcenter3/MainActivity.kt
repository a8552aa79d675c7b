/*
 * Serves as the app's entry screen. On creation it switches the logger to release mode and sets up
 * the sidebar. It then hands the whole window to the Compose Navigation graph inside
 * ArmouryCrateAndroidTheme.
 */
package com.teltario.rog.roggamingcenter3

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.teltario.rog.librogaccore.ROGComposeActivity
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.ui.theme.ArmouryCrateAndroidTheme
import com.teltario.rog.roggamingcenter3.ui.Navigation
import com.teltario.rog.roggamingcenter3.ui.initSidebar
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects this activity, with ROGComposeActivity as its base class.
 */
@AndroidEntryPoint(ROGComposeActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logger mode and sidebar are set up before setContent, so the first composition already
        // sees both.
        RLog.setReleaseMode(true)
        initSidebar()

        setContent {
            ArmouryCrateAndroidTheme {
                // The Surface fills the screen with the background of whichever scheme the theme
                // chose, dynamic or fixed.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    Navigation()
                }
            }
        }
    }
}
