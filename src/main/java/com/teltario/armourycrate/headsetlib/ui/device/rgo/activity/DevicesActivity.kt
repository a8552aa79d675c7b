/*
 * Hosts the RGO device screens for one headset, chosen by the address passed in the launching
 * intent. It exposes that headset and the running activity through companion fields, which the RGO
 * views read directly. onCreate looks the headset up in PeripheralContent.ITEM_MAP and shows the
 * intent's device name as the title. onPause saves the headset settings, and onDestroy clears the
 * activity reference. attachBaseContext rebuilds the context with stable density and unit font
 * scale, so layouts keep fixed sizes.
 */
package com.teltario.armourycrate.headsetlib.ui.device.rgo.activity

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent

class DevicesActivity : AppCompatActivity() {

    companion object {
        const val LOG_METHODS: Boolean = true
        const val TAG = "DeviceActivity_RGO"

        /**
         * Every RGO view shares this field; onDestroy does not clear it, so it keeps the last
         * headset that was found.
         */
        var headset: DeviceBase? = null // set if DeviceBase was found
        var activity: DevicesActivity? = null
    }

    // All RGO fragments will find this activity and the headset persistent,
    // so they should reference and access the headset through it!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val base = PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address")]

        if (base != null) {
            headset = base
        } else {
            // finish() only queues the close, so the layout, title and activity reference below
            // are still set.
            finish()
        }
        activity = this
        setContentView(R.layout.rgo_activity_devices)

        this.findViewById<TextView>(R.id.title).text = intent.getStringExtra("device_name")
    }

    override fun onPause() {
        // Settings are persisted each time the screen leaves the foreground, before the superclass
        // pause runs.
        headset?.settings?.save()
        super.onPause()
    }

    override fun onDestroy() {
        activity = null

        super.onDestroy()
    }

        // ------ Activity Lifecycle ------------------------------------------------------------------------------------------------------------------------------------------

        override fun attachBaseContext(newBase: Context) {
            val config = newBase.resources.configuration
            val displayMetrics = newBase.resources.displayMetrics

            // Pin the density to the device's stable value and ignore the user's font scale
            var WindowDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
            val densityDpi = displayMetrics.densityDpi
            if (WindowDpi != densityDpi) {
                config.densityDpi = WindowDpi
            }
            config.fontScale = 1.0f
            val newContext = newBase.createConfigurationContext(config)
            super.attachBaseContext(newContext)
        }
    }
