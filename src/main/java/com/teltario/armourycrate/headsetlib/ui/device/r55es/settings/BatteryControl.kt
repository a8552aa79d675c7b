/*
 * Draws a four-cell battery gauge with a percentage label and a state frame. The level setter
 * stores the value and redraws the cells, but only while the stored state is NORMAL and the level
 * lies in 0..100. setBatteryControlState picks the frame and text for a state, then reassigns
 * level to itself so the cells redraw under that state. The level should therefore be set before
 * the state to get a matching picture.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.utils.BatteryState
import com.teltario.armourycrate.headsetlib.utils.Logger

class BatteryControl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private lateinit var batteryCells: Array<ImageView>
    private lateinit var batteryBackground: ImageView
    private lateinit var batteryUsage: TextView
    /**
     * Label colour read after inflation, restored whenever the level is above the red threshold.
     */
    private var batteryUsageColor : Int = 0
    private var batteryState : BatteryState = BatteryState.NORMAL
    var level = 0
    set(value) {
        field = value
        // Redraws the cells only in NORMAL; in CHARGING or DISCONNECTED this call changes nothing.
        updateBatteryUsage(level)
    }
    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root: View = layoutInflater.inflate(R.layout.r55es_control_battery, this)
        batteryCells = arrayOf(
            root.findViewById(R.id.battery_cell_1),
            root.findViewById(R.id.battery_cell_2),
            root.findViewById(R.id.battery_cell_3),
            root.findViewById(R.id.battery_cell_4)
        )
        batteryBackground = root.findViewById(R.id.battery_background)
        batteryUsage = root.findViewById(R.id.battery_usage)
        batteryUsageColor = batteryUsage.currentTextColor

    }

    fun setBatteryControlState(state: BatteryState) {
        Logger.log(true, "BatteryControl", "before state = $state, text = ${batteryUsage.text}")
        // A level outside 0..100 overrides the requested state, so -1 or 101 shows the
        // disconnected frame.
        val resolvedState = when {
            level > 100 -> BatteryState.DISCONNECTED
            level < 0 -> BatteryState.DISCONNECTED
            else -> state
        }
        // Must be stored before the level = level lines below, since the setter's redraw checks
        // this state.
        batteryState = resolvedState

        when (resolvedState) {
            BatteryState.NORMAL -> {
                batteryBackground.setImageResource(R.drawable.battery_outer_frame)
                // Self-assignment runs the setter so the cells match the current level.
                level = level
                batteryUsage.text = "$level%"
                batteryUsage.setTextColor(batteryUsageColor)
                // The label turns red at 25% or less, matching the red cells.
                if(level <= 25){
                    batteryUsage.setTextColor(Color.RED)
                }
            }
            BatteryState.CHARGING -> {
                batteryBackground.setImageResource(R.drawable.battery_charging)
                for (cell in batteryCells) cell.visibility = View.INVISIBLE
                // The setter's redraw is skipped here because the state is CHARGING, so the cells
                // hidden above stay hidden.
                level = level
                batteryUsage.text = "$level% ${context.getString(R.string.gtb_charging)}"
                batteryUsage.setTextColor(batteryUsageColor)
                if(level <= 25){
                    batteryUsage.setTextColor(Color.RED)
                }
            }
            BatteryState.DISCONNECTED -> {
                batteryBackground.setImageResource(R.drawable.battery_disconnect)
                batteryUsage.text = context.getString(R.string.disconnected)
                for (cell in batteryCells) cell.visibility = View.INVISIBLE
            }
            else -> {}
        }
        Logger.log(true, "BatteryControl", "after state = $state, text = ${batteryUsage.text}")
    }

    private fun updateBatteryUsage(level: Int) {
        if (batteryState == BatteryState.NORMAL) {
            if (level in 0..100) {
                val cellDrawable = if (level <= 25) R.drawable.battery_cell_red else R.drawable.battery_cell
                // Hides every cell first so a lower level leaves none showing from before.
                for (cell in batteryCells) cell.visibility = View.INVISIBLE
                if (level > 0) {
                    // one visible cell for every started share of the charge
                    val number = (level - 1) / (100 / batteryCells.size) + 1
                    for (i in 0 until number) {
                        batteryCells[i].setImageResource(cellDrawable)
                        batteryCells[i].visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
