/*
 * Draws a headset battery gauge from a background image, four cell images and a text label, all
 * inflated in the constructor. Callers assign level and then call setBatteryControlState. The
 * state call picks the background, the label text and its colour. The level setter only redraws
 * the cells, and only while the stored state is NORMAL. A level outside 0..100 forces the
 * disconnected look, whatever state is requested.
 */
package com.teltario.armourycrate.headsetlib.ui.controls

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.utils.BatteryState
import com.teltario.armourycrate.headsetlib.utils.Logger

class BatteryControl(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {

    private val batteryCells: Array<ImageView>
    private val batteryBackground: ImageView
    private val batteryUsage: TextView
    private var batteryState: BatteryState = BatteryState.NORMAL
    /**
     * The label colour read from the layout at inflation, used to undo red once the level is above
     * 25.
     */
    private var batteryUsageColor: Int = 0

    /**
     * Setting this never changes the label text, which keeps the old level until
     * setBatteryControlState runs again.
     */
    var level: Int = 0
        set(level) {
            field = level
            updateBatteryUsage(level)
        }

    init {
        (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.r55es_control_battery, this
        ).apply {
            val batteryCell1: ImageView = this.findViewById(R.id.battery_cell_1)
            val batteryCell2: ImageView = this.findViewById(R.id.battery_cell_2)
            val batteryCell3: ImageView = this.findViewById(R.id.battery_cell_3)
            val batteryCell4: ImageView = this.findViewById(R.id.battery_cell_4)
            batteryCells = arrayOf(batteryCell1, batteryCell2, batteryCell3, batteryCell4)
            batteryBackground = this.findViewById(R.id.battery_background)
            batteryUsage = this.findViewById(R.id.battery_usage)
            batteryUsageColor = batteryUsage.currentTextColor
        }
    }

    fun setBatteryControlState(state: BatteryState) {
        val previousState = "$state ${batteryUsage.text}"
        // Stored before the branches run, because updateBatteryUsage in the NORMAL branch draws
        // cells only when batteryState is already NORMAL. Example: level 150 with CHARGING gives
        // DISCONNECTED.
        batteryState = if (this.level in 0..100) state else BatteryState.DISCONNECTED

        when (batteryState) {
            BatteryState.DISCONNECTED -> {
                batteryBackground.setImageResource(R.drawable.battery_disconnect)
                batteryUsage.text = context.getString(R.string.disconnected)
                batteryCells.forEach { it.visibility = INVISIBLE }
            }
            BatteryState.CHARGING -> {
                batteryBackground.setImageResource(R.drawable.battery_charging)
                batteryCells.forEach { it.visibility = INVISIBLE }
                batteryUsage.text = "${this.level}% " + context.getString(R.string.gtb_charging)
                // The saved colour is restored first, so the label is red only while the level is
                // 25 or below.
                batteryUsage.setTextColor(batteryUsageColor)
                if (this.level <= 25) {
                    batteryUsage.setTextColor(Color.RED)
                }
            }
            BatteryState.NORMAL -> {
                batteryBackground.setImageResource(R.drawable.battery_outer_frame)
                updateBatteryUsage(this.level)
                batteryUsage.text = "${this.level}%"
                batteryUsage.setTextColor(batteryUsageColor)
                if (this.level <= 25) {
                    batteryUsage.setTextColor(Color.RED)
                }
            }
        }

        // The requested state appears on both sides of the log, paired with the label text before
        // and after the change.
        Logger.log(
            true, "BatteryControl", "setBatteryState",
            "($previousState) -> ($state ${batteryUsage.text})"
        )
    }

    /**
     * Hides every cell, then shows as many as the level calls for, red at 25% or below; in any
     * other state, or with an out-of-range level, the cells are left as they were.
     */
    private fun updateBatteryUsage(level: Int) {
        if (batteryState == BatteryState.NORMAL && level in 0..100) {
            val src =
                if (level <= 25) R.drawable.battery_cell_red else R.drawable.battery_cell
            batteryCells.forEach {
                it.visibility = INVISIBLE
            }
            if (level > 0) {
                // Each cell stands for an equal share of 100%
                val index = (level - 1) / (100 / batteryCells.size) + 1
                // With four cells the step is 25. Level 25 gives 24/25 + 1 = 1 cell, 26 gives 2,
                // and 100 gives 4; level 0 shows none.
                for (i in 0 until index) {
                    batteryCells[i].setImageResource(src)
                    batteryCells[i].visibility = VISIBLE
                }
            }
        }
    }
}
