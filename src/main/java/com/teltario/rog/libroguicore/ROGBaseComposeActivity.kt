/*
 * Compose activity base whose onResume keeps the application's shared state in step with the
 * activity now in front.
 */
package com.teltario.rog.libroguicore

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Base of the Compose activities: like the view-based ROGCompatActivity, it hands its fragment
 * manager to the application and applies the chosen theme on every resume.
 */
@AndroidEntryPoint(AppCompatActivity::class)
open class ROGBaseComposeActivity : Hilt_ROGBaseComposeActivity() {
    override fun onResume() {
        super.onResume()
        (application as ROGBaseApplication).apply {
            setFragmentManager(this@ROGBaseComposeActivity.supportFragmentManager)
            // Runs on each resume, so a theme chosen on another screen applies on return.
            refreshUIMode()
        }
    }
}
