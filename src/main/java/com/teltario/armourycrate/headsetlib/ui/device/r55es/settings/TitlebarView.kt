/*
 * Builds the title bar for the headset screens. It has a back button that finishes the hosting
 * activity, a settings button that opens SettingsActivity and shows only inside DevicesActivity,
 * and a codec label. While attached, it listens for finished downloads and registers callbacks
 * with GtbGaiaInterface for device info and A2DP status. Each time it becomes visible, it resets
 * FirmwareHelper, asks the headset for its version and downloads a check file. The device version
 * and the parsed check file both end in checkVersion, which picks the plain or notify settings
 * icon.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.BaseActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.SettingsActivity
import com.qualcomm.qti.gaiaclient.core.gaia.protocol.A2DPInformationStatus

class TitlebarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val sbcBtn : Button
    private val backButton : Button
    private val settingsButton : ImageButton
    private val fHelper: FirmwareHelper
    /**
     * Holds the id that downloadCheckZip returned for the check file in flight. The receiver
     * ignores completions for any other id, and a null intent gives a null id that never matches.
     */
    private var checkFileID: Long = -999

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.r55es_view_titlebar, this).apply {
            sbcBtn = findViewById(R.id.sbc_btn)
            backButton = findViewById(R.id.back_btn)
            settingsButton = findViewById(R.id.settings_btn)
        }
        // The cast throws ClassCastException unless the view sits in a BaseActivity.
        fHelper = FirmwareHelper(context as BaseActivity)
        backButton.setOnClickListener { (context as Activity).finish() }
        settingsButton.setOnClickListener {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }

        when(context) {
            is DevicesActivity -> {
                settingsButton.visibility = View.VISIBLE
                when (DevicesActivity.headset?.model) {
                    else -> {
                    }
                }
            }
            else -> settingsButton.visibility = View.GONE
        }
    }

    // Once the version file download finishes, parse it and refresh the update badge
    private var downloadCompletedReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id == checkFileID) {
                // Order matters: unzip, read the JSON, parse it for the connected model, then
                // compare. With no headset connected the parse is skipped, and checkVersion uses
                // whatever FirmwareHelper already holds.
                fHelper.unzipCheckZip()
                fHelper.getJsonFromFile()
                DevicesActivity.headset?.let { fHelper.parseJsonString(it.model.modelName) }
                checkVersion()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a receiver registered at runtime needs an export flag. Exported
            // lets the system download-complete broadcast reach it.
            context.registerReceiver(downloadCompletedReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            context.registerReceiver(downloadCompletedReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        }
        // Callbacks are keyed by this view's hashCode so onDetachedFromWindow removes exactly
        // these entries. They are registered before the A2DP request so that its reply finds a
        // handler.
        GtbGaiaInterface.setDeviceInfo[hashCode()] = ::setDeviceInfo
        GtbGaiaInterface.setA2DPInformation[hashCode()] = ::setA2DPInformation
        GtbGaiaInterface.getA2DPInformationRequest(context)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        context.unregisterReceiver(downloadCompletedReceiver)
        GtbGaiaInterface.setDeviceInfo.remove(hashCode())
        GtbGaiaInterface.setA2DPInformation.remove(hashCode())
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if(isVisible) {
            // Runs on every show, so each time the helper is reset and a fresh check file is
            // downloaded, replacing the id the receiver waits for.
            fHelper.reset()
            GtbGaiaInterface.getDeviceRequest(context)
            checkFileID = fHelper.downloadCheckZip()
        }
    }

    private fun setA2DPInformation(status: A2DPInformationStatus) {
        // The enum constant's name becomes the label. The button is made visible for any status
        // except one named NO, and this method never hides it again.
        sbcBtn.text = status.name
        if (sbcBtn.text != "NO") {
            sbcBtn.visibility = View.VISIBLE
        }
    }

    private fun checkVersion() {
        if (fHelper.isNeedToUpdate()) settingsButton.setImageResource(R.drawable.basic_setting_notify_icon)
        else settingsButton.setImageResource(R.drawable.basic_settings_normal_icon)
    }

    private fun setDeviceInfo(earbudsVersion: ByteArray, caseVersion: ByteArray) {
        // Bytes are signed, so masking with 255 maps them to 0..255; for example, byte -1 becomes
        // 255 and 5 stays 5.
        val currentVersion = earbudsVersion.map{ it.toInt() and 255 }
        fHelper.setCurrentVersion(currentVersion)
        checkVersion()
    }
}
