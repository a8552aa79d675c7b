/*
 * Shows battery levels for the left earbud, right earbud and charging case by polling a
 * GAIA-connected headset. While the view is attached it subscribes to device-settings
 * publications. On attach, and every 3 seconds while visible, it sends four requests: earbud
 * state, earbud value, case status and case lid status. Each response is cached in nullable
 * fields, and a UI update runs only once every field its group needs has arrived. Earbud state and
 * value together map the primary and secondary levels onto left and right, while case status and
 * lid status drive the charger control.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.settings

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.service.isAsusHeadsetServiceRunning
import com.teltario.armourycrate.headsetlib.ui.controls.BatteryControl
import com.teltario.armourycrate.headsetlib.ui.settings.SettingsViewBase
import com.teltario.armourycrate.headsetlib.utils.BatteryState
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.BudSide
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerLidStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudState
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudValue
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbDeviceSettingsSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetChargerCaseLidStatusRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetChargerCaseStatusRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetEarbudStateRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetEarbudValueRequest
import java.util.Timer
import java.util.TimerTask

class BatteryView: SettingsViewBase {
    var LOG_METHODS = DEBUG.Communication.r75
    val TAG = "R75 BatteryView"

    private var timer: Timer? = null

    /**
     * The three controls are looked up from the inflated layout at construction, so the layout
     * from getResourceId must contain these ids.
     */
    private val batteryLeft : BatteryControl = findViewById(R.id.battery_left)
    private val batteryRight : BatteryControl = findViewById(R.id.battery_right)
    private val batteryCharger : BatteryControl = findViewById(R.id.battery_charger)
    /**
     * Cached response values start null so the update methods can tell when a full set has not yet
     * arrived. They are never reset to null, so a later update can combine a fresh response with
     * older cached values.
     */
    private var priLevel: Int? = null
    private var secLevel: Int? = null
    private var priBud: BudSide? = null
    private var isSync: Int? = null
    private var caseLevel: Int? = null
    private var isCaseCharging: Int? = null
    private var isCaseConnected: Int? = null
    /**
     * Readable from outside, but only the lid-status response sets it.
     */
    var caseLidStatus: ChargerLidStatus? = null
        private set

    override fun getResourceId(): Int {
        return R.layout.r75_view_battery
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.log(LOG_METHODS, TAG, "onAttachedToWindow", "Subscribe " + GaiaClientService.getPublicationManager())
        // Subscribing before the first requests go out lets their responses reach the subscriber.
        GaiaClientService.getPublicationManager()?.subscribe(mGtbDeviceSettingsSubscriber)
        getHeadsetBatteryStatus()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.log(LOG_METHODS, TAG, "onAttachedToWindow")

        // Polling stops on detach as well as on visibility loss, so a detached view issues no
        // further requests.
        stopTimer()
        GaiaClientService.getPublicationManager()?.unsubscribe(mGtbDeviceSettingsSubscriber)
    }

    /**
     * Only the earbud and case callbacks change state; the others either do nothing or only log.
     */
    private val mGtbDeviceSettingsSubscriber: GtbDeviceSettingsSubscriber = object: GtbDeviceSettingsSubscriber {
        override fun onFactoryResetResponse() {

        }

        // Both earbud callbacks call whichSideIsPrimaryBud. It draws nothing until state and value
        // have each arrived at least once, in either order.
        override fun onGetEarbudStateResponse(state: EarbudState) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetEarbudStateResponse", "primary=" + state.primaryBud + " isSync=" + state.isSync + " isBleAndEdr=" + state.isBleAndEdr)
            priBud = state.primaryBud
            isSync = state.isSync
            whichSideIsPrimaryBud()
        }

        override fun onGetEarbudValueResponse(value: EarbudValue) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetEarbudValueResponse", "primary=" + value.primaryBatteryPercentage + " secondary=" + value.secondaryBatteryPercentage + " firmwareVersion=" + value.firmwareVersion.joinToString( "."))
            priLevel = value.primaryBatteryPercentage
            secLevel = value.secondaryBatteryPercentage
            whichSideIsPrimaryBud()
        }

        override fun onSetAutoPowerOffTimeResponse() {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onSetAutoPowerOffTimerResponse")
        }

        override fun onGetAutoPowerOffTimeResponse(mins: Int) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetAutoPowerOffTimerResponse", "mins=$mins")

        }

        // Case status and lid status both feed updateCaseBatteryUI, which draws only after both
        // have arrived.
        override fun onGetChargerCaseStatusResponse(status: ChargerStatus) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetChargerCaseStatusResponse", "charger="+status.batteryPercentage + " isCharging=" + status.isCharging + " isConnect=" + status.isConnect)
            caseLevel = status.batteryPercentage
            isCaseCharging = status.isCharging
            isCaseConnected = status.isConnect
            updateCaseBatteryUI()
        }

        override fun onGetChargerCaseLidStatusResponse(status: ChargerLidStatus) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetChargerCaseLidStatusResponse", "chargerLidCase="+status.name)
            caseLidStatus = status
            updateCaseBatteryUI()
        }

        override fun onGetGoogleAssistantResponse(mode: FeatureStatus) {

        }

        override fun onSetGoogleAssistantResponse() {

        }
    }

    /**
     * Requests are fire-and-forget: results come back asynchronously through
     * mGtbDeviceSettingsSubscriber, not as return values.
     */
    fun getHeadsetBatteryStatus() {
        Logger.log(LOG_METHODS, TAG, "getHeadsetBatteryStatus")

        // Only this view's own visibility flag is checked here, so a timer tick or attach does
        // nothing while the view is INVISIBLE or GONE.
        if (visibility == VISIBLE) {
            GaiaClientService.getRequestManager()?.execute(context, GetEarbudStateRequest(null))
            GaiaClientService.getRequestManager()?.execute(context, GetEarbudValueRequest(null))
            GaiaClientService.getRequestManager()?.execute(context, GetChargerCaseStatusRequest(null))
            GaiaClientService.getRequestManager()?.execute(context, GetChargerCaseLidStatusRequest(null))

            Logger.log(LOG_METHODS, TAG, GaiaClientService.getRequestManager().toString())
        }
    }

    // Polls the battery status on the main thread while the view is visible
    private fun startTimer() {

        // The null check keeps repeated visible notifications from starting a second timer.
        if (timer == null) {
            timer = Timer()

            // The first tick comes after 500 ms, then one every 3000 ms. Each tick runs on the
            // timer's background thread, so it posts to the main looper, where visibility is read
            // and requests are sent. The poll is skipped when isAsusHeadsetServiceRunning returns
            // false.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    Handler(Looper.getMainLooper()).post {
                        if (isAsusHeadsetServiceRunning()) {
                            getHeadsetBatteryStatus()
                        }
                    }
                }
            }, 500, 3000)
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is nulled to let startTimer
     * create a new one.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Polling follows aggregated visibility, which reflects ancestor and window visibility as well
     * as this view's own flag.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)

        if (isVisible)
            startTimer()
        else
            stopTimer()
    }

    /**
     * Both sides are reset to NORMAL before the disconnected check, so a bud that reconnects
     * leaves DISCONNECTED on the next update. The update runs on the UI thread through the hosting
     * Activity, so the context must be an Activity.
     */
    private fun updateEarbudBatteryUI(isLeftConnected: Boolean, isRightConnected: Boolean, leftPercentage: Int, rightPercentage: Int) {
        (context as Activity).runOnUiThread {
            // Update State
            batteryLeft.batteryControlState = BatteryState.NORMAL
            batteryRight.batteryControlState = BatteryState.NORMAL

            // Update Percentage
            batteryLeft.level = leftPercentage
            batteryRight.level = rightPercentage

            // Update Connection Status
            if (!isLeftConnected) {
                // A disconnected side still has its level set, which is 0 when that side was not
                // reported.
                batteryLeft.batteryControlState = BatteryState.DISCONNECTED
            }
            if (!isRightConnected) {
                batteryRight.batteryControlState = BatteryState.DISCONNECTED
            }
        }
    }

    /**
     * Example: level 101 with isCharging 0 shows DISCONNECTED at level 101. Level 40 with
     * isCharging 1 shows CHARGING, because the charging check runs last and overrides either
     * earlier state.
     */
    private fun updateCaseBatteryUI() {

        // Lid status must have arrived too, although it does not change what is drawn here.
        if(caseLidStatus == null || caseLevel==null || isCaseConnected==null || isCaseCharging==null)
            return

        // 電量大於100視為未連接
        if(caseLevel!! > 100) {
            batteryCharger.batteryControlState = BatteryState.DISCONNECTED
        } else {
            batteryCharger.batteryControlState = BatteryState.NORMAL
        }

        batteryCharger.level = caseLevel!!

        if(isCaseCharging != null && isCaseCharging == 1) {
            batteryCharger.batteryControlState = BatteryState.CHARGING
        }
    }

    /**
     * Maps primary and secondary levels onto left and right. Example: primary Left, isSync 1,
     * priLevel 80, secLevel 0 gives left 80 and right 1, both connected. Primary Right, isSync 0,
     * priLevel 60 gives right 60, with left at 0 shown as DISCONNECTED. The zero-to-one change is
     * written back to the cached fields and stays until the next value response.
     */
    private fun whichSideIsPrimaryBud() {
        if(priBud == null || isSync == null || priLevel == null || secLevel == null )
            return

        // 電量值為0時改為1
        if(priLevel == 0) priLevel = 1
        if(secLevel == 0) secLevel = 1

        // pri代表master, sec代表slave, isSync判定是否有配對

        var lpercent = 0
        // A side not assigned below keeps level 0 and is reported as disconnected.
        var rpercent = 0
        var left = false
        var right = false
        // Any priBud other than BudSide.Left is handled as the right bud being primary.
        when(priBud){
            BudSide.Left -> {
                // Only isSync equal to 1 shows both buds; any other value shows just the primary
                // side.
                if(isSync == 1) {
                    lpercent = priLevel!!
                    rpercent = secLevel!!
                    right = true
                }else{
                    lpercent = priLevel!!
                }
                left = true
            }
            else ->{
                if(isSync == 1) {
                    lpercent = secLevel!!
                    rpercent = priLevel!!
                    left = true
                }else{
                    rpercent = priLevel!!
                }
                right = true
            }
        }
        updateEarbudBatteryUI(left, right, lpercent, rpercent)
    }

}
