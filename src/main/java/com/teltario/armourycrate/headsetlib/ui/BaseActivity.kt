/*
 * Provides a base activity that gates its loading modal on child views becoming ready, routes
 * connection callbacks from the headset helpers into the current screen, and pins display density
 * and font scale. Views register with addView and report readiness with initView, and the
 * 60-second timer polls that map. onResume installs the loading and close hooks and stores this
 * activity's connection-status handler keyed by its hashCode, and onStop and onDestroy take them
 * down again. Subclasses must supply loadingModalView before any of these paths run.
 */
package com.teltario.armourycrate.headsetlib.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.teltario.armourycrate.headsetlib.PeripheralActivity
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaSdkHelper
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.fragment.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.DeviceModel
import com.qualcomm.qti.gaiaclient.core.data.qtil.ConnectionStatus
import com.qualcomm.qti.gaiaclient.core.utils.Logger

/**
 * A base class that implements fundamental function.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Maps each key passed to addView to false until initView sets it true. An empty map counts as
     * all ready.
     */
    private val viewMap = mutableMapOf<String, Boolean>()
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: AlertDialog? = null
    abstract var loadingModalView: LoadingModalView
    lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ticks once a second for up to 60 s. It is built here but not started, so a subclass must
        // call timer.start() after registering its views.
        timer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                Logger.log(true, "onTick", viewMap.toString())
                // Example: with A=true and B=false the tick keeps waiting. Once initView(B) runs,
                // the next tick, at most 1 s later, dismisses the modal and cancels, so onFinish
                // never runs.
                if (!viewMap.values.contains(false)) {
                    loadingModalView.dismiss()
                    this.cancel()
                }
            }

            override fun onFinish() {
                loadingModalView.dismiss()
                // If any view is still not ready at timeout, it returns to PeripheralActivity.
                // CLEAR_TOP with SINGLE_TOP pops the activities above an existing
                // PeripheralActivity instead of stacking a new one.
                if (viewMap.values.contains(false)) {
                    val intent = Intent(this@BaseActivity, PeripheralActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onResume() {
        GtbGaiaSdkHelper.showLoading = ::showLoading
        GtbGaiaSdkHelper.closeActivity = ::closeActivity
        // Keying by hashCode lets several live activities each receive connection status, and
        // onDestroy removes only this activity's entry.
        GtbGaiaInterface.setConnectionStatus[hashCode()] = ::setConnectionStatus
        super.onResume()
    }

    override fun onStop() {
        // Bound function references compare equal only for the same receiver and function. So if a
        // newer activity installed its own hook in onResume, which runs before this onStop, that
        // hook is left in place.
        if (GtbGaiaSdkHelper.showLoading == ::showLoading) GtbGaiaSdkHelper.showLoading = null
        super.onStop()
    }

    override fun onDestroy() {
        timer.cancel()
        loadingModalView.dismiss()
        GtbGaiaInterface.setConnectionStatus.remove(hashCode())
        super.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        val displayMetrics = newBase.resources.displayMetrics
        // Forcing the stable density and a 1.0 font scale makes layouts ignore the user's
        // display-size and font-size settings.
        if (displayMetrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        }
        configuration.fontScale = 1.0f
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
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
        if (isShow) {
            Logger.log(true, "showLoading", "disconnect")
            loadingModalView.show()
        } else {
            Logger.log(true, "dismissLoading", "connect")
            loadingModalView.dismiss()
        }
    }

    private fun showSingleTipDialog() {
        try {
            val activity = this
            // The 1 s delay lets a one-sided connection settle. An ALL_CONNECTION arriving in that
            // second clears the pending post, so no dialog appears. The isShowing check keeps
            // dialogs from stacking.
            handler.postDelayed({
                if (dialog?.isShowing != true) {
                    dialog = AlertDialog.Builder(
                        activity, R.style.Theme_ASUS_Headset_Dialog_Alert
                    ).setMessage(
                        activity.getString(R.string.single_tip_dialog)
                    ).setPositiveButton(activity.getString(R.string.ok)) { _, _ ->
                        closeActivity()
                    }.setCancelable(false).show()
                }
            }, 1000)
        } catch (e: Exception) {
            com.teltario.armourycrate.headsetlib.utils.Logger.logE(true, "showSingleTipDialog", e.toString())
        }
    }

    internal fun closeActivity() {
        loadingModalView.dismiss()
        val intent = Intent(this, PeripheralActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    internal fun setConnectionStatus(status: ConnectionStatus) {
        // The status is applied once per R55ES or R55ES_USB entry. The one-sided and disconnected
        // cases act only when that entry is the headset currently open in DevicesActivity and no
        // OTA is running.
        for (item in PeripheralContent.ITEM_MAP.values.filter {
            it.model == DeviceModel.R55ES_USB || it.model == DeviceModel.R55ES
        }) {
            when (status) {
                ConnectionStatus.ALL_CONNECTION -> {
                    handler.removeCallbacksAndMessages(null)
                    dialog?.dismiss()
                }

                ConnectionStatus.LEFT_CONNECTION, ConnectionStatus.RIGHT_CONNECTION -> {
                    if (DevicesActivity.headset == item && !OTAHelper.isRunning()) showSingleTipDialog()
                }

                ConnectionStatus.DISCONNECTED -> {
                    // A disconnect closes the screen only for the USB model. Other models keep the
                    // screen open.
                    if (DevicesActivity.headset == item && DevicesActivity.headset?.model == DeviceModel.R55ES_USB && !OTAHelper.isRunning()) {
                        closeActivity()
                    }
                }

                else -> {}
            }
        }
    }
}
