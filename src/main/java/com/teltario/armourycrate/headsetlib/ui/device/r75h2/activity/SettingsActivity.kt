/*
 * Shows the settings screen for a headset looked up in PeripheralContent.ITEM_MAP by the
 * "device_address" intent extra, and opens UpdateActivity for that same headset with its address
 * and name. The headset's settings are saved on every pause. The companion's activeActivity holds
 * the running instance from onCreate until onDestroy resets it to null.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75h2.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent

class SettingsActivity : AppCompatActivity() {
    val TAG = "SettingsActivity_R75H2"
    lateinit var headset : DeviceBase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.v(TAG, "onCreate")
        // Set before the device lookup, so it points at this instance even when the lookup fails
        // and finish() is called.
        activeActivity = this

        PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address")].let { device ->
            if (device != null) {
                headset = device
            } else {
                finish()
            }
        }

        setContentView(R.layout.r75h2_activity_settings)

        findViewById<ImageButton>(R.id.to_update_activity_btn).setOnClickListener {
            Intent(this, UpdateActivity::class.java).apply {
                putExtra("device_address", headset.address)
                putExtra("device_name", headset.name)
            }.also { startActivity(it) }
        }

        findViewById<TextView>(R.id.title).apply { text = intent.getStringExtra("device_name") }
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
        // Saving here writes the settings whenever the screen leaves the foreground, including
        // when UpdateActivity opens on top of it.
        headset.settings.save()
        super.onPause()
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        activeActivity = null
        super.onDestroy()
    }

    companion object {
        var activeActivity: SettingsActivity? = null
    }
}
