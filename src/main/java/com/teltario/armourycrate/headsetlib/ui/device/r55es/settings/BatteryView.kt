/*
 * Shows the left, right and case battery levels and charging states of the connected headset, fed
 * by GtbGaiaInterface callbacks. When the view is attached to a window, it registers its
 * setPowerInfo and setChargingStatus under its hashCode, requests both values at once and starts
 * polling. On detach it stops polling and unregisters. Answers arrive through setPowerInfo, which
 * also updates OTAHelper.checkBatteryLevel, and through setChargingStatus.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.ui.controls.BatteryControl
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.BaseActivity
import com.teltario.armourycrate.headsetlib.utils.BatteryState
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingCaseStatus
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ChargingStatus
import java.util.Timer
import java.util.TimerTask

/**
 * Display Battery level in this View
 * Use.r55es_view_battery in xml
 */
class BatteryView : LinearLayout {

    private val batteryLeft: BatteryControl
    private val batteryRight: BatteryControl
    private val batteryCharger: BatteryControl
    /**
     * Holds the sleep value from the last power report; it is only stored here.
     */
    private var mSleep: Int? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.r55es_view_battery, this)
        batteryLeft = view.findViewById(R.id.battery_left)
        batteryRight = view.findViewById(R.id.battery_right)
        batteryCharger = view.findViewById(R.id.battery_charger)
        (context as BaseActivity).addView(javaClass.name)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keying by hashCode lets several views register at once and lets onDetachedFromWindow
        // remove exactly this view's entries.
        GtbGaiaInterface.setPowerInfo[hashCode()] = ::setPowerInfo
        GtbGaiaInterface.setChargingStatus[hashCode()] = ::setChargingStatus
        GtbGaiaInterface.getPowerInfoRequest(context)
        GtbGaiaInterface.getChargingRequest(context)
        startTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTimer()
        GtbGaiaInterface.setPowerInfo.remove(hashCode())
        GtbGaiaInterface.setChargingStatus.remove(hashCode())
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
    }

    private var timer: Timer? = null
    private fun startTimer() {
        // This guard stops a repeated attach from starting a second poller while one is already
        // running.
        if (timer == null) {
            timer = Timer()
            // The first poll runs 500 ms after start, then every 5000 ms.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // A TimerTask runs on the Timer's own background thread, so the requests are
                    // posted to the main looper.
                    Handler(Looper.getMainLooper()).post(Runnable {
                        // skip polling while a firmware update is in progress
                        if (!OTAHelper.isRunning) {
                            GtbGaiaInterface.getPowerInfoRequest(context)
                            GtbGaiaInterface.getChargingRequest(context)
                        }
                    })
                }
            }, 500L, 5000L)
        }
    }
    private fun stopTimer(){
        timer?.cancel()
        // A cancelled Timer cannot be scheduled again, so clearing it lets startTimer build a
        // fresh one on the next attach.
        timer = null
    }
    ////////// Register Data in Device ////////////////////
    internal fun setPowerInfo(sleep: Int?, leftPower: Int, rightPower: Int, casePower: Int) {
        mSleep = sleep
        batteryLeft.level = leftPower
        batteryRight.level = rightPower
        batteryCharger.level = casePower
        // This is true only if all three levels are at least 30; for example, levels of 30, 45 and
        // 29 give false.
        OTAHelper.checkBatteryLevel = leftPower >= 30
                && rightPower >= 30
                && casePower >= 30
    }

    internal fun setChargingStatus(earbud_status: ChargingStatus, case_status: ChargingCaseStatus) {
        // Both earbuds are reset to NORMAL first, so a side the status below does not name cannot
        // keep an earlier CHARGING or DISCONNECTED state.
        batteryLeft.setBatteryControlState(BatteryState.NORMAL)
        batteryRight.setBatteryControlState(BatteryState.NORMAL)
        when (earbud_status) {
            ChargingStatus.NOT_CHARGED -> {}
            ChargingStatus.LEFT_CHARGED -> batteryLeft.setBatteryControlState(BatteryState.CHARGING)
            ChargingStatus.RIGHT_CHARGED -> batteryRight.setBatteryControlState(BatteryState.CHARGING)
            ChargingStatus.ALL_CHARGED -> {
                batteryLeft.setBatteryControlState(BatteryState.CHARGING)
                batteryRight.setBatteryControlState(BatteryState.CHARGING)
            }
            // NONE marks both earbuds as disconnected.
            ChargingStatus.NONE -> {
                batteryLeft.setBatteryControlState(BatteryState.DISCONNECTED)
                batteryRight.setBatteryControlState(BatteryState.DISCONNECTED)
            }
        }
        when (case_status) {
            ChargingCaseStatus.NOT_CHARGED -> batteryCharger.setBatteryControlState(BatteryState.NORMAL)
            ChargingCaseStatus.CHARGED -> batteryCharger.setBatteryControlState(BatteryState.CHARGING)
            ChargingCaseStatus.NONE -> batteryCharger.setBatteryControlState(BatteryState.DISCONNECTED)
        }
        (context as BaseActivity).initView(javaClass.name)
    }
}
