/*
 * Shows the battery level of deviceAddress as a percentage and as up to four cell icons. The level
 * is read once at construction through BluetoothHelper, and the text and cells turn red at 25
 * percent or less.
 */
package com.teltario.armourycrate.headsetlib.ui.settings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.BluetoothHelper

class BatteryView(context: Context, attrs: AttributeSet) : SettingsViewBase(context, attrs) {
    override fun getResourceId(): Int {
        return R.layout.view_battery
    }

    private val batteryUsage: TextView = findViewById(R.id.battery_usage)
    private val batteryCells = arrayOf(
        findViewById<ImageView>(R.id.battery_cell_1),
        findViewById(R.id.battery_cell_2),
        findViewById(R.id.battery_cell_3),
        findViewById(R.id.battery_cell_4)
    )
    /**
     * Read from the text view's layout color before updateBatteryUsage recolors it.
     */
    private var batterCellNormalColor = batteryUsage.currentTextColor

    init {
        updateBatteryUsage()
    }

    private fun updateBatteryUsage() {
        with(BluetoothHelper.getBatteryLevel(deviceAddress)) {
            // update texts
            val cellCount = this / (100 / batteryCells.size)
            var cellDrawable = R.drawable.battery_cell
            var cellColor = batterCellNormalColor

            if (this <= 25) {
                cellDrawable = R.drawable.battery_cell_red
                cellColor = Color.RED
            }

            batteryUsage.setTextColor(cellColor)
            batteryUsage.text = "$this %"

            // update cells
            for (i in 0 until cellCount) {
                batteryCells[i].setImageResource(cellDrawable)
                batteryCells[i].visibility = VISIBLE
            }

            // Cells past the count are hidden with GONE, so none keeps showing an old drawable.
            for (i in cellCount until batteryCells.size) {
                batteryCells[i].visibility = GONE
            }
        }
    }
}
