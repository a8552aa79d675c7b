/*
 * Hosts the settings screen for one headset: onCreate looks up the device from the
 * "device_address" extra in PeripheralContent.ITEM_MAP, inflates the layout, makes the back row
 * close the screen and shows the "device_name" extra as the title. While it lives, the instance is
 * reachable through activeActivity. onPause saves the headset's settings, and attachBaseContext
 * fixes density and font scale before any view is inflated.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.activity

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent

class SettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null only between those two
         * callbacks.
         */
        var activeActivity: SettingsActivity? = null
    }

    lateinit var headset : DeviceBase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activeActivity = this

        // A missing or unknown address leaves headset unassigned and calls finish().
        intent.getStringExtra("device_address").let { deviceAddress ->
            PeripheralContent.ITEM_MAP[deviceAddress]
        }?.let {
            headset = it
        } ?: let {
            finish()
        }

        setContentView(R.layout.rgo_activity_settings)

        findViewById<LinearLayout>(R.id.back_layout).let { backLinearLayout ->
            backLinearLayout.visibility = View.VISIBLE
            backLinearLayout.setOnClickListener {
                finish()
            }
        }

        findViewById<TextView>(R.id.title).let { titleTextView ->
            titleTextView.setText(intent.getStringExtra("device_name"))
        }
    }

    override fun onPause() {
        headset.settings.run {
            save()
        }

        super.onPause()
    }

    override fun onDestroy() {
        activeActivity = null

        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        val res = newBase.resources
        val configuration = res.configuration
        // Building the base context from this configuration keeps layouts at the device's stable
        // density, whatever display-size setting the user has chosen.
        if (res.displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        }
        configuration.fontScale = 1f // disable font scaling
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }
}
