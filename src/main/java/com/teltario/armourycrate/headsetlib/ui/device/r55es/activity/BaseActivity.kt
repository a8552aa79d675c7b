/*
 * Base for R55ES device screens that coordinates a loading modal, view sync and link status. Child
 * views register with addView as pending and report with initView as ready; a 60-second timer
 * ticking every second dismisses the modal once nothing is pending, or on expiry returns to the
 * device list if something still is. On resume the activity installs its showLoading and
 * closeActivity in GtbGaiaSdkHelper and registers setConnectionStatus under its hashCode in
 * GtbGaiaInterface. It removes showLoading on stop and the status entry on destroy.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.activity

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaSdkHelper
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.ConnectionStatusB301
import com.qualcomm.qti.gaiaclient.core.utils.Logger

abstract class BaseActivity : AppCompatActivity() {
    private var TAG: String = BaseActivity::class.simpleName.toString()
    /**
     * Supplied by the subclass; the timer, showLoading, closeActivity and onDestroy all dismiss or
     * show it.
     */
    abstract var loadingModalView: LoadingModalView
    lateinit var timer: CountDownTimer
    /**
     * Keys are strings passed in by views: false means pending, true means ready. An empty map
     * counts as all ready, so the first tick dismisses the modal.
     */
    private val viewMap = mutableMapOf<String, Boolean>()
    /**
     * Holds the tip dialog, so repeated status events do not stack dialogs and ALL_CONNECTION can
     * close it.
     */
    private var dialog: AlertDialog? = null
    private val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Up to 60 ticks. With {a=true, b=false} ticks keep going; after initView("b"), the next
        // tick dismisses the modal and cancels the timer.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.log(true, "TAG", "onTick", viewMap.toString())
                if (! viewMap.values.contains(false)) {
                    loadingModalView.dismiss()
                    // Cancelling stops later ticks and suppresses onFinish, so the device-list
                    // fallback cannot fire after a successful sync.
                    cancel()
                }
            }
            // The modal is dismissed even on success; the screen is left only if some view is
            // still pending.
            override fun onFinish() {
                loadingModalView.dismiss()
                if (viewMap.values.contains(false)) {
                    Logger.log(true, "TAG", "onFinish", "Failed to sync. ${viewMap.toString()}")
                    DeviceProviderLegacy.backToDeviceListActivity(this@BaseActivity)
                }
            }
        }

    }

    override fun onResume() {
        // The helper holds one slot per callback, so the most recently resumed activity receives
        // them.
        GtbGaiaSdkHelper.showLoading = ::showLoading
        GtbGaiaSdkHelper.closeActivity = ::closeActivity
        // Keyed by this instance's hashCode, so several activities can stay registered at once
        // until each is destroyed.
        GtbGaiaInterface.setConnectionStatus[hashCode()] = ::setConnectionStatus
        super.onResume()
    }

    override fun onStop() {
        // Bound references to the same function on the same receiver are equal, so the slot is
        // cleared only if no other activity has replaced it since.
        if (GtbGaiaSdkHelper.showLoading == ::showLoading) GtbGaiaSdkHelper.showLoading = null
        super.onStop()
    }

    override fun onDestroy() {
        timer.cancel()
        loadingModalView.dismiss()
        GtbGaiaInterface.setConnectionStatus.remove(hashCode())
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context?) {
        val configuration = newBase?.resources?.configuration
        // Pins density to the device's stable value, so a user display-size change does not
        // rescale layouts.
        if (newBase?.resources?.displayMetrics?.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            configuration?.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        }
        // Ignore the system font scale.
        configuration?.fontScale = 1.0f
        // Throws if newBase is null, because the configuration read from it is then null.
        super.attachBaseContext(newBase?.createConfigurationContext(configuration!!))
    }

    fun addView(hashCode: String) {
        Logger.log(true, hashCode, "addView")
        viewMap[hashCode] = false
    }

    fun initView(hashCode: String) {
        Logger.log(true, hashCode, "initView")
        viewMap[hashCode] = true
    }

    internal fun showLoading(isShow: Boolean) {
        if (isShow){
            Logger.log(true, "showLoading", "disconnect")
            loadingModalView.show()
        }else {
            Logger.log(true, "dismissLoading", "connect")
            loadingModalView.dismiss()
        }
    }

    private fun showSingleTipDialog() {
        try {
            // Delayed by one second; the showing/finishing/destroyed checks run when the post
            // fires, and ALL_CONNECTION can cancel it before then.
            handler.postDelayed({
                try {
                    Logger.log(
                        true,
                        TAG,
                        "showSingleTipDialog",
                        "isShowing=${dialog?.isShowing}, isFinishing=${isFinishing}, isDestroyed=${isDestroyed}"
                    )
                    if (dialog?.isShowing != true && !isFinishing && !isDestroyed) {
                        dialog = AlertDialog.Builder(
                            this, R.style.Theme_ASUS_Headset_Dialog_Alert
                        )
                            .setMessage(getString(R.string.single_tip_dialog))
                            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                                closeActivity()
                            }
                            .setCancelable(false)
                            .show()
                    }
                } catch (e: Exception) {
                    com.teltario.armourycrate.headsetlib.utils.Logger.logE(true, "showSingleTipDialog", e.toString())
                }
            }, 1000)
        }catch (e: Exception) {
            com.teltario.armourycrate.headsetlib.utils.Logger.logE(true, TAG, "showSingleTipDialog", e.toString())
        }
    }

    internal fun closeActivity() {
        loadingModalView.dismiss()
        DeviceProviderLegacy.backToDeviceListActivity(this)
    }

    internal fun setConnectionStatus(connectionStatusB301: ConnectionStatusB301) {
        // The body runs once for each R55ES or R55ES dongle item; with none registered, no status,
        // ALL_CONNECTION included, has any effect.
        val r55es = PeripheralContent.ITEM_MAP.values.filter { it.model == DeviceModel.R55ES_DONGLE || it.model == DeviceModel.R55ES }
        for (device in r55es) {
            when(connectionStatusB301) {
                ConnectionStatusB301.DISCONNECTED -> {
                    // The screen closes on disconnect only for the dongle model that is the
                    // current headset, and never while an OTA update runs.
                    if (DevicesActivity.headset == device &&
                        DevicesActivity.headset?.model == DeviceModel.R55ES_DONGLE && !OTAHelper.isRunning) {
                        closeActivity()
                    }
                }

                ConnectionStatusB301.LEFT_CONNECTION,
                ConnectionStatusB301.RIGHT_CONNECTION -> {
                    if (DevicesActivity.headset == device && !OTAHelper.isRunning) {
                        showSingleTipDialog()
                    }
                }

                ConnectionStatusB301.ALL_CONNECTION ->{
                    // Drops pending delayed tip posts on this handler, then closes any tip already
                    // shown.
                    handler.removeCallbacksAndMessages(null)
                    dialog?.dismiss()
                }
            }
        }
    }
}
