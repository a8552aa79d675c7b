/*
 * Shows left and right battery levels and asks `BeeProHelper` for a new battery status while the
 * view is attached. Attaching registers the view as an observer, sets `updateBatteryUI` as the
 * helper's battery callback and starts a polling timer. Detaching removes the observer and stops
 * the timer. Each observer notification also triggers a status request.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.ui.controls.BatteryControl
import com.teltario.armourycrate.headsetlib.utils.BatteryState

import java.util.Timer
import java.util.TimerTask

class BatteryView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), GObserver {

    private val batteryLeft: BatteryControl
    private val batteryRight: BatteryControl
    /**
     * Non-null only while polling runs. `startTimer` uses it to avoid starting a second timer.
     */
    private var timer: Timer? = null

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = layoutInflater.inflate(R.layout.r55_view_battery, this)

        batteryLeft = root.findViewById(R.id.battery_left)
        batteryRight = root.findViewById(R.id.battery_right)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BeeProHelper.addObserver(this)
        BeeProHelper.callbacks.setUpdateBatteryUI(this::updateBatteryUI)
        startTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        BeeProHelper.removeObserver(this)
        stopTimer()
    }

    override fun somethingDone(state: Int, msg: String) {
        // Ignores `state` and `msg`: every notification just starts a new status request.
        BeeProHelper.getBatteryStatus()
    }

    private fun startTimer() {
        // Repeated attaches therefore do not stack timers.
        if (timer === null) {
            val timer = Timer()
            // Poll the battery status periodically on the main thread
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // `Timer` runs its task on its own background thread, so the request is posted
                    // to the main thread.
                    Handler(Looper.getMainLooper()).post {
                        BeeProHelper.getBatteryStatus()
                    }
                }
            }, 500, 30 * 1000.toLong())
            this.timer = timer
        }
    }

    private fun stopTimer() {
        timer?.cancel()
        // Clearing the field lets the next attach create a new timer, because a cancelled `Timer`
        // cannot be scheduled again.
        timer = null
    }

    internal fun updateBatteryUI(leftConnected: Boolean, rightConnected: Boolean, leftLevel: Int, rightLevel: Int) {
        batteryLeft.level = leftLevel
        batteryRight.level = rightLevel
        // Both sides are reset to NORMAL first, so a side that reconnects leaves the DISCONNECTED
        // state. Levels are set even for a disconnected side.
        batteryLeft.setBatteryControlState(BatteryState.NORMAL)
        batteryRight.setBatteryControlState(BatteryState.NORMAL)
        if (!leftConnected) {
            batteryLeft.setBatteryControlState(BatteryState.DISCONNECTED)
        }
        if (!rightConnected) {
            batteryRight.setBatteryControlState(BatteryState.DISCONNECTED)
        }
    }
}
