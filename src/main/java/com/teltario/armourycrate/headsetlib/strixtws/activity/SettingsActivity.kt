/*
 * Settings screen for one headset, found through the "device_address" extra in
 * PeripheralContent.ITEM_MAP; the screen closes itself if no entry matches. A gaming-mode switch
 * forwards changes to BeeProHelper. The activity registers as an observer and as BeeProHelper's
 * current settings activity. It saves headset settings on pause and undoes both registrations on
 * destroy. The companion holds the live instance so other code can reach it.
 */
package com.teltario.armourycrate.headsetlib.strixtws.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.device.HeadsetBase
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.UpdateActivity
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent

class SettingsActivity : AppCompatActivity(), GObserver{
    lateinit var headset: HeadsetBase
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v("SettingsActivity", "onCreate")
        super.onCreate(savedInstanceState)
        activeActivity = this
        // With no matching entry, the activity finishes and returns before any layout or listener
        // is set up.
        PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address")].let {
            if (it != null)
                this.headset = it as HeadsetBase
            else {
                this.finish()
                return
            }

        }

        setContentView(R.layout.st_activity_settings)

        findViewById<ImageButton>(R.id.to_update_activity_btn).setOnClickListener {
            val intent = Intent(this@SettingsActivity, UpdateActivity::class.java)
            intent.putExtra("device_address", headset.address)
            intent.putExtra("device_name", headset.name)
            startActivity(intent)
        }

        // 0 = gaming mode off, 1 = gaming mode on
        val gamingModeState = findViewById<Switch>(R.id.gamingMode_state)
        // The helper is toggled only when the switch and headset state differ. For example,
        // checked with state 0 toggles, while checked with state 1 does nothing. So when
        // updateGamingModeByHeadset sets the switch, the listener does not toggle the headset
        // back.
        gamingModeState.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && BeeProHelper.getGamingModeState() == 0) {
                BeeProHelper.toggleGamingMode()
            } else if (!isChecked && BeeProHelper.getGamingModeState() == 1) {
                BeeProHelper.toggleGamingMode()
            }
        }

        val content = findViewById<TextView>(R.id.title)
        content.setText(intent.getStringExtra("device_name"))

        BeeProHelper.addObserver(this)
        // The helper only gets this activity as its settings screen when the headset has a device.
        if (headset.device != null)
            BeeProHelper.setCurrentSettingsActivity(activeActivity)
    }

    override fun onPause() {
        Log.v("SettingsActivity", "onPause")
        headset.settings.save()
        super.onPause()
    }

    override fun onDestroy() {
        Log.v("SettingsActivity", "onDestroy")
        activeActivity = null
        BeeProHelper.setCurrentSettingsActivity(null)
        BeeProHelper.removeObserver(this)
        super.onDestroy()
    }

    /**
     * Switch changes are posted with runOnUiThread, so this may be called off the UI thread.
     * States other than 0 or 1 leave the switch as it is.
     */
    fun updateGamingModeByHeadset() {
        if (BeeProHelper.getGamingModeState() == 0)
            runOnUiThread {
                val gamingModeState = findViewById<Switch>(R.id.gamingMode_state)
                gamingModeState.isChecked=false
            }
        else if (BeeProHelper.getGamingModeState() == 1)
            runOnUiThread {
                val gamingModeState = findViewById<Switch>(R.id.gamingMode_state)
                gamingModeState.isChecked=true
            }
    }

    /**
     * Every observer notification, whatever its state or message, leads to a battery status
     * request.
     */
    override fun somethingDone(state: Int, msg: String) {
        BeeProHelper.getBatteryStatus()
    }

    companion object {
        var activeActivity: SettingsActivity? = null
    }
}
