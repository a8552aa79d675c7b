/*
 * Shows the battery levels of a left and a right unit. On attach it registers updateBatteryUI as
 * the battery callback in BeeProHelper, resets both levels to 0, hides both panels and requests a
 * reading. Each callback posts its work to the UI thread, sets both levels and shows only the
 * sides reported as connected.
 */
package com.teltario.armourycrate.headsetlib.strixtws.settings

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.ui.controls.BatteryControl
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase

class BatteryView(context: Context, attrs: AttributeSet?) : SettingsViewBase(context, attrs) {

    /**
     * These lookups run during construction, so the layout named by getResourceId must already be
     * inflated when the initializers execute.
     */
    private val batteryViewLeft: LinearLayout = findViewById(R.id.batteryView_left)
    private val batteryViewRight: LinearLayout = findViewById(R.id.batteryView_right)
    private val batteryLeft: BatteryControl = findViewById(R.id.battery_left)
    private val batteryRight: BatteryControl = findViewById(R.id.battery_right)

    override fun getResourceId(): Int = R.layout.st_view_battery

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on every attach points the helper's battery callback at this instance.
        BeeProHelper.callbacks.setUpdateBatteryUI(::updateBatteryUI)
        batteryLeft.level = 0
        batteryRight.level = 0
        // Both panels stay hidden until the first reading arrives.
        batteryViewLeft.visibility = View.GONE
        batteryViewRight.visibility = View.GONE
        BeeProHelper.getBatteryStatus()
    }

    private fun updateBatteryUI(
            is_leftconnected: Boolean,
            is_rightconnected: Boolean,
            left_battery_data: Int,
            right_battery_data: Int
    ) {
        (getContext() as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                Log.v("strixtws.BatteryView", "updateBatteryUI")
                // Shows both panels first, then hides each disconnected side. For example, left
                // connected and right not leaves only the left panel visible, though both levels
                // are still set.
                batteryViewLeft.visibility = View.VISIBLE
                batteryViewRight.visibility = View.VISIBLE
                batteryLeft.level = left_battery_data
                batteryRight.level = right_battery_data
                if (!is_leftconnected) {
                    batteryViewLeft.visibility = View.GONE
                }
                if (!is_rightconnected) {
                    batteryViewRight.visibility = View.GONE
                }
            }
        })
    }
}
