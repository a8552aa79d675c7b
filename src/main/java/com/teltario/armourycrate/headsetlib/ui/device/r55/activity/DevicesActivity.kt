/*
 * A device settings screen for one headset, which it finds by the "device_address" intent extra
 * and keeps in companion fields so other code can reach the open screen and the device. onCreate
 * sets the title, wires two buttons that switch between an audio pane and a power pane, registers
 * itself with BeeProHelper and may show an auto-start permission dialog after a reboot. The
 * headset's settings are saved on each pause, and the static references are cleared on destroy.
 * The base context is rebuilt so that system density and font-size choices do not change the
 * layout.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TOK
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.TokenHelper
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.asusheadsetlibrary_ui.helper.AutoStartPermissionHelper
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.ui.controls.GtbSwitch
import com.teltario.armourycrate.headsetlib.ui.modal.AutoStartDialogFragment
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.Logger

class DevicesActivity  : AppCompatActivity() {

    companion object{
        const val LOG_METHODS = true
        const val TAG = "DeviceActivity_R55"
        /**
         * Static reference to the live screen, set in onCreate and cleared to null in onDestroy.
         */
        var activity: DevicesActivity? = null
        /**
         * Device shown by this screen. onPause saves its settings through this field, not through
         * the local variable in onCreate.
         */
        var headset: DeviceBase? = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if(LOG_METHODS) { Logger.log(LOG_METHODS, TAG, "onCreate")}
        super.onCreate(savedInstanceState)
        var headset: DeviceBase? = PeripheralContent.ITEM_MAP.get(intent.getStringExtra("device_address"))


        // let returns a non-null Unit when the device is found, so finish() runs only when no
        // device matches the address.
        headset?.let {
            Companion.headset = headset
        }?: finish()
        activity = this

        setContentView(R.layout.r55_activity_devices)

        findViewById<TextView>(R.id.title).text = intent.getStringExtra("device_name")
        showPage()
        BeeProHelper.setCurrentSettingsActivity(this@DevicesActivity)
        try {
            // Current wall time minus time since boot gives the wall-clock boot time. It counts as
            // a reboot when that is more than one second later than the stored boot date; for
            // example, now 1,000,000 and elapsed 400,000 give boot 600,000, which exceeds a stored
            // 550,000 + 1000.
            val isPhoneRebooted = System.currentTimeMillis() - SystemClock.elapsedRealtime() > TokenHelper.getLong(TokenHelper.getSysStorage(this), TOK.SYS_PHONE_BOOT_DATE, 0) + 1000

            val isAutoStartSupported = AutoStartPermissionHelper.getInstance().getAutoStartPermission(this, false)
            val isNoShowAgain = TokenHelper.getBoolean(TokenHelper.getSysStorage(this), TOK.HINT_NO_SHOW_AGAIN_BOOT, false)

            com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger.log(LOG_METHODS, TAG, "isAutoStartSupported" + isAutoStartSupported + ", isNoShowAgain:" + isNoShowAgain + ", isPhoneRebooted:" + isPhoneRebooted)

            // The dialog needs all three conditions: auto-start is supported, the user has not
            // opted out under HINT_NO_SHOW_AGAIN_BOOT, and a reboot was detected.
            if (isAutoStartSupported && !isNoShowAgain && isPhoneRebooted) {
                AutoStartDialogFragment.newInstance(
                    R.string.auto_start_title,
                    R.string.auto_start_msg,
                    TOK.HINT_NO_SHOW_AGAIN_BOOT,
                    2,
                    ::getAutoStartPermission
                ).show(supportFragmentManager, "Title")
            }
        } catch (e: Exception) {
            Log.v("SettingsActivity", "error : " + e)
        }
    }

    override fun onPause() {
        Log.v("SettingsActivity", "onPause")
        // Settings are saved on every pause, so changes survive leaving the screen.
        headset?.settings?.save()
        super.onPause()
    }

    override fun onDestroy() {
        Log.v("SettingsActivity", "onDestroy")
        activity = null
        BeeProHelper.setCurrentSettingsActivity(null)
        super.onDestroy()
    }

    /**
     * Replacing densityDpi with the stable device density and fontScale with 1 makes layouts
     * ignore the user's display-size and font-size settings.
     */
    override fun attachBaseContext(newBase: Context) {
        val config: Configuration = newBase.getResources().getConfiguration()
        val metrics: DisplayMetrics = newBase.getResources().getDisplayMetrics()
        if (metrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            config.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        }
        config.fontScale = 1f
        val context: Context = newBase.createConfigurationContext(config)
        super.attachBaseContext(context)
    }

    /**
     * Only states 0 and 1 change the switch; any other value leaves it untouched. Changes go
     * through runOnUiThread, so this can be called from a background thread.
     */
    fun updateGamingModeByHeadset() {
        if (BeeProHelper.getGamingModeState() == 0
        ) {
            runOnUiThread {
                findViewById<GtbSwitch>(R.id.gamingMode_state).isChecked = false
            }

        } else if (BeeProHelper.getGamingModeState() == 1) {
            runOnUiThread {
                findViewById<GtbSwitch>(R.id.gamingMode_state).isChecked = true
            }
        }

    }

    /**
     * The two buttons act as tabs: each shows its own icon and scroll pane and hides the other
     * pair.
     */
    private fun showPage(){
        val img_btn_audio_hint = findViewById<ImageView>(R.id.audio_img)
        val ll_audio_hint = findViewById<NestedScrollView>(R.id.audio_view)
        val img_btn_power_hint = findViewById<ImageView>(R.id.power_img)
        val ll_power_hint = findViewById<NestedScrollView>(R.id.power_view)
        findViewById<FrameLayout>(R.id.audio_btn).setOnClickListener(View.OnClickListener {

            img_btn_audio_hint.setVisibility(View.VISIBLE)
            ll_audio_hint.setVisibility(View.VISIBLE)
            img_btn_power_hint.setVisibility(View.GONE);
            ll_power_hint.setVisibility(View.GONE);

        })

        findViewById<FrameLayout>(R.id.power_btn).setOnClickListener(View.OnClickListener {

            img_btn_audio_hint.setVisibility(View.GONE)
            ll_audio_hint.setVisibility(View.GONE)
            img_btn_power_hint.setVisibility(View.VISIBLE);
            ll_power_hint.setVisibility(View.VISIBLE);


        })
    }

    /**
     * Passed by reference to the dialog, which calls it to request the auto-start permission.
     */
    private fun getAutoStartPermission() {
        AutoStartPermissionHelper.getInstance().getAutoStartPermission(this)
    }
}
