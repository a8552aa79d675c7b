/*
 * Serves as a base screen for firmware update checks. On create it builds a FirmwareHelper and
 * listens for DownloadManager completion broadcasts, and it stops listening on destroy.
 * getDownloadCheckFile starts the check download and keeps its ID. When that download completes,
 * the receiver unzips and parses it for the headset's model name and then runs checkVersion.
 * Completion of the download matching binFileID sets isFile and unzips the binary. Subclasses fill
 * in getDeviceVersion and updateHeadset, report the device version through updateVersionString,
 * and flip buttonState to switch the update button's label.
 */
package com.teltario.armourycrate.headsetlib.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialogBuilder
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView

import java.util.Locale

open class UpdateActivityBase : AppCompatActivity() {
    lateinit var fHelper: FirmwareHelper
    lateinit var headset: DeviceBase
    var selectedFileUri: Uri? = null
    var isTriggerByTestButton = false
    /**
     * When true, updateButtonUI shows the firmware-update label. When false, it shows the
     * check-update label.
     */
    var buttonState = true
    var checkFileID: Long = -999
    var binFileID: Long = -999
    var isFile = false
    lateinit var loadingModalView: LoadingModalView
    val versionNum get() = findViewById<TextView>(R.id.versionNum)
    val updateBtn get() = findViewById<Button>(R.id.update_btn)
    val lastestVersion get() = findViewById<TextView>(R.id.lastestVersion)
    val updateTestButton get() = findViewById<ImageButton>(R.id.to_update_activity_btn)
    val updateNote get() = findViewById<LinearLayout>(R.id.update_note)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fHelper = FirmwareHelper(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                downloadCompletedReceiver, IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE
                ), RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(
                downloadCompletedReceiver, IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(downloadCompletedReceiver)
    }

    open fun getDownloadCheckFile() {
        checkFileID = fHelper.downloadCheckZip()
    }

    open fun getDeviceVersion() {}

    private val downloadCompletedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            // The id is null when the intent is null and -1 when the extra is missing. Broadcasts
            // for other downloads match neither stored ID and are ignored.
            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id == checkFileID) {
                fHelper.unzipCheckZip()
                fHelper.getJsonFromFile()
                // headset must be initialized before the check download completes, or this
                // lateinit access throws.
                fHelper.parseJsonString(headset.model.modelName)
                checkVersion()
            }

            if (id == binFileID) {
                isFile = true
                fHelper.unzipBinZip()
            }
        }
    }

    open fun updateHeadset() {}

    /**
     * v must be non-empty, since only v[0] is shown. The whole list is stored in fHelper.
     */
    open fun updateVersionString(v: List<Int>) {
        runOnUiThread {
            updateButtonUI(updateBtn, buttonState, false)
            fHelper.setCurrentVersion(v)
            val versionString = String.format(Locale.US, "%d", v[0])
            versionNum.text = versionString
        }
        // When called off the main thread, both blocks are posted in order, so setCurrentVersion
        // runs before checkVersion reads it. On the main thread, runOnUiThread runs the first
        // block at once.
        checkVersion()
    }

    fun checkVersion() {
        runOnUiThread {
            // The "latest" label is hidden first. It reappears only for BOTH_HAVE when no update
            // is needed. An available update enables the button, and any other status leaves both
            // the label and the button as they are.
            lastestVersion.visibility = View.INVISIBLE
            if (fHelper.isNeedToUpdate()) {
                updateButtonUI(updateBtn, buttonState, true)
            } else if (fHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE) {
                updateNote.visibility = View.GONE
                lastestVersion.visibility = View.VISIBLE
            }
        }
    }

    fun updateButtonUI(button: Button, stateName: Boolean, stateEnable: Boolean) {
        runOnUiThread {
            if (stateName) {
                button.text = this.getString(R.string.gtb_ota_firmware_update)
            } else {
                button.text = this.getString(R.string.gtb_ota_check_update_button)
            }

            if (stateEnable) {
                button.isEnabled = true
                button.alpha = 1F
            } else {
                button.isEnabled = false
                button.alpha = 0.3F
            }
        }
    }

    fun checkVersionStatusAfter(time: Long) {
        // Setting the interval equal to the duration makes this a one-shot delay: onFinish fires
        // once after time ms.
        object : CountDownTimer(time, time) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val status = fHelper.checkVersionStatus()
                // Example: a status other than BOTH_HAVE with buttonState true shows the "latest"
                // label. The same status with buttonState false shows an error dialog titled with
                // the status name and re-enables the button. BOTH_HAVE resets buttonState to true,
                // disables the button and rechecks the version.
                if (status != FirmwareHelper.VersionStatus.BOTH_HAVE && buttonState) {
                    updateNote.visibility = View.GONE
                    lastestVersion.visibility = View.VISIBLE
                } else if (status != FirmwareHelper.VersionStatus.BOTH_HAVE && !buttonState) {
                    ErrorDialogBuilder(this@UpdateActivityBase).getDialog(status.name, "")
                        .show()
                    updateButtonUI(updateBtn, buttonState, true)
                } else {
                    buttonState = true
                    updateButtonUI(updateBtn, buttonState, false)
                    checkVersion()
                }

                // The loading modal is dismissed on every branch.
                loadingModalView.dismiss()
            }
        }.start()
    }
}
