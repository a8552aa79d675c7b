/*
 * Shows the connected headset's firmware version and runs its over-the-air update from a settings
 * screen. onCreate hooks this activity into BeeProHelper and FirmwareHelper callbacks, asks the
 * device for its version and starts downloading a check ZIP. A DownloadManager broadcast then
 * routes by download id either to parsing the check data or to unzipping the firmware. A 5-second
 * timer settles the button state. The shared buttonState flag decides whether the main button
 * starts an update or re-runs the check. An update first passes an engagement callback and a
 * battery check, then downloads the firmware or takes a user-picked file before updateHeadset
 * configures the transfer.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.ui.device.r55.settings.VoicePromptLanguageView
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialog
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView

import java.io.File
import java.util.Locale

class SettingsActivity:  AppCompatActivity(), View.OnClickListener {

    /**
     * Built in onCreate before any download or timer starts; the receiver, timers and callbacks
     * all read it.
     */
    lateinit var fHelper: FirmwareHelper
    /**
     * Set true only by the receiver when the firmware download completes; the 5-second timeout in
     * getIsEngaged reads it to decide whether to report failure.
     */
    var isFile = false
    /**
     * Chooses in getIsEngaged between opening a file picker (true) and downloading the firmware
     * ZIP (false).
     */
    private var isTriggerByTestButton = false
    lateinit var loadingModalView: LoadingModalView
    private var selectedFileUri: Uri? = null

    /**
     * Each view getter calls findViewById on every access, so it only works after setContentView
     * in onCreate.
     */
    private val lastestVersion: TextView
        get() = findViewById<TextView>(R.id.lastestVersion)

    private val versionNum: TextView
        get() = findViewById<TextView>(R.id.versionNum)

    val updateBtn: Button
        get() = findViewById<Button>(R.id.update_btn)

    private val updateTestButton: ImageButton
        get() = findViewById<ImageButton>(R.id.settings_btn)

    val updateNote: LinearLayout
        get() = findViewById(R.id.update_note)

    var buttonState: Boolean = true // true: firmware update / false: check update
    /**
     * Both ids hold -999 until the matching download call returns an id; the receiver compares
     * incoming ids against them.
     */
    var checkFileID: Long = -999L
    var binFileID: Long = -999L

    companion object {

        const val PICK_FILE_RESULT_CODE = 1

        /**
         * Passed to registerReceiver so that only senders holding this permission can deliver the
         * completion broadcast.
         */
        private const val DOWNLOAD_COMPLETED_SENDER_PERMISSION = "android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v("UpdateActivity", "onCreate")
        super.onCreate(savedInstanceState)
        // Copies the stored TTS language into the headset settings; it is skipped when no headset
        // or settings object exists.
        DevicesActivity.headset?.settings?.ttsLanguage = BeeProHelper.getTtsLanguage()
        setContentView(R.layout.r55_activity_settings)

        findViewById<TextView>(R.id.title).text = getString(R.string.device_settings)
        // The button starts disabled with the update label until a version comparison enables it.
        updateButtonUI(updateBtn, buttonState, false)


        when (com.teltario.armourycrate.headsetlib.BuildConfig.BUILD_TYPE) {
            "release_asus", "debug" -> {
                // Show update test button
                updateTestButton.visibility = View.VISIBLE
            }

            else -> {
                // Hide update test button
                updateTestButton.visibility = View.GONE
            }
        }


        fHelper = FirmwareHelper(this)

        loadingModalView = LoadingModalView(this)

        BeeProHelper.setUpdateContext(this)
        BeeProHelper.setCurrentUpdateActivity(this)
        // The callbacks must be registered before checkVersionObtained connects, so the device's
        // version reply can reach updateVersionString.
        BeeProHelper.callbacks.setUpdateVersionNumberUI(::updateVersionString)
        BeeProHelper.callbacks.setGetIsEngaged(::getIsEngaged)
        FirmwareHelper.Callbacks.updateHeadset = ::updateHeadset
        findViewById<VoicePromptLanguageView>(R.id.voice_prompt_language_view).setLanguage = ::setLanguage

        updateBtn.setOnClickListener(this)
        updateTestButton.setOnClickListener(this)

        checkVersionObtained()

        // From API 33 a dynamically registered receiver needs an explicit export flag; it is
        // exported because DownloadManager broadcasts come from outside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadCompletedReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), DOWNLOAD_COMPLETED_SENDER_PERMISSION, null, RECEIVER_EXPORTED)
        } else {
            registerReceiver(downloadCompletedReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), DOWNLOAD_COMPLETED_SENDER_PERMISSION, null)
        }

    }

    /**
     * Called when a download started by this activity completes: the check ZIP
     * is unzipped and parsed, the firmware ZIP is unzipped.
     */
    private val downloadCompletedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context?, intent: Intent?) {
            // A null intent gives a null id, which matches neither download.
            val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId == checkFileID) {
                // Unzip check ZIP
                fHelper.unzipCheckZip()

                // Order matters: the JSON is read from the unzipped check file, then parsed for
                // the headset model (skipped if the model is unknown), and only then compared.
                fHelper.getJsonFromFile()

                DevicesActivity.headset?.model?.modelName?.let {
                    fHelper.parseJsonString(it)
                }

                checkVersion()
            }
            if (downloadId == binFileID) {
                // Unzip firmware ZIP
                isFile = true
                fHelper.unzipBinZip()
            }

        }
    }

    override fun onDestroy() {
        Log.v("UpdateActivity", "onDestroy")
        super.onDestroy()
        // Undoes the registration from onCreate and clears the activity reference held by
        // BeeProHelper.
        unregisterReceiver(downloadCompletedReceiver)
        loadingModalView.dismiss()
        BeeProHelper.setCurrentUpdateActivity(null)
    }

    /**
     * Fixes density to the stable device density and font scale to 1, so layouts ignore the user's
     * display-size and font settings; a system font scale of 1.3 becomes 1.0 here.
     */
    override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        val metrics = newBase.resources.displayMetrics

        if (metrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        }

        configuration.fontScale = 1F
        val newContext = newBase.createConfigurationContext(configuration)
        super.attachBaseContext(newContext)
    }

    private fun checkVersionObtained() {
        // Show dialog
        loadingModalView.show()
        val loadingMsg = getString(R.string.load)
        loadingModalView.setMessage(loadingMsg)

        // Clears earlier version data before requesting both the device version and the check
        // file. The timer then decides the result 5000 ms later.
        fHelper.reset()

        getDeviceVersion()

        getDownloadCheckFile()
        checkVersionStatusAfter(5000)
    }

    private fun getDownloadCheckFile() {
        checkFileID = fHelper.downloadCheckZip()
    }

    private fun getDeviceVersion() {
        // Connect to the remote device
        BeeProHelper.connectRemoteDevice()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.update_btn -> { // Firmware update / Check update
                // With buttonState false the button re-runs the version check; otherwise it starts
                // an update.
                if (!buttonState) {
                    checkVersionObtained()
                } else { // Firmware update
                    isTriggerByTestButton = false
                    BeeProHelper.showDfuProgressBar(this)
                    // The answer arrives asynchronously through the getIsEngaged callback
                    // registered in onCreate.
                    BeeProHelper.getIsEngaged()
                }
            }

            R.id.settings_btn -> {
                isTriggerByTestButton = true
                BeeProHelper.showDfuProgressBar(this)
                BeeProHelper.getIsEngaged()
            }
        }
    }

    @SuppressLint("NewApi")
    private fun getIsEngaged(isEngaged: Boolean) {
        // When the headset is not engaged, a connection dialog is shown and nothing else happens.
        if (!isEngaged) {
            BeeProHelper.showDialog(getString(R.string.check_connect_status_msg), getString(R.string.check_connect_status_title))
            return
        }

        if (checkBattery()) {
            if (isTriggerByTestButton) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                // Any MIME type is accepted; the picked file comes back in onActivityResult.
                intent.setType("*/*")

                val chooserIntent: Intent = Intent.createChooser(intent, "Choose a file")
                ActivityCompat.startActivityForResult(this, chooserIntent, PICK_FILE_RESULT_CODE, null)
            } else {
                // Triggered by Update button
                isFile = false
                // The firmware must finish downloading within 5000 ms. Otherwise, if the activity
                // is still alive, an error appears and the button switches to an enabled check
                // label.
                binFileID = fHelper.downloadBinZip()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (!isFile && !isFinishing && !isDestroyed) {
                        BeeProHelper.dismissDfuProgressBar(BeeProHelper.getCurrentUpdateActivity())
                        val dialog = ErrorDialog(this)
                        dialog.getDialog(this.getString(R.string.gtb_ota_check_update_dialog), "").show()
                        buttonState = false
                        updateButtonUI(updateBtn, buttonState, true)
                    }
                }, 5000)
            }
        }
    }

    private fun updateHeadset() {
        BeeProHelper.setMFilePath(fHelper.getUnzippedBinFilePath())
        BeeProHelper.loadImageBinInfo() // OTA
        BeeProHelper.setOtaConfig()
    }

    private fun updateVersionString(v: MutableList<Int>) {
        // Both this block and checkVersion's are posted to the UI thread in order, so the current
        // version is stored before isNeedToUpdate reads it.
        runOnUiThread {
            updateButtonUI(updateBtn, buttonState, false)
            fHelper.setCurrentVersion(v)
            // Needs at least four entries and shows the third and fourth; [0, 0, 1, 7] displays
            // "1.7". Locale.US keeps the digits ASCII.
            val versionFormat = String.format(Locale.US, "%d.%d", v[2], v[3])
            versionNum.text = versionFormat
        }

        checkVersion()
    }

    @SuppressLint("NewApi")
    fun checkVersion() {
        runOnUiThread {
            // The latest-version label is hidden first and shown again only when no update is
            // needed and both versions are known.
            lastestVersion.visibility = View.INVISIBLE

            if (fHelper.isNeedToUpdate()) {
                // Enables the button but keeps its current label.
                updateButtonUI(updateBtn, buttonState, true)
            } else {
                if (fHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE) {
                    updateNote.visibility = View.GONE
                    lastestVersion.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * state picks the label (update or check) and enable picks clickable at full opacity or
     * disabled at 0.3 alpha. Every change runs on the UI thread.
     */
    fun updateButtonUI(button: Button, state: Boolean, enable: Boolean) {
        runOnUiThread {
            if (state) {
                button.text = getString(R.string.gtb_ota_firmware_update)
            } else {
                button.text = getString(R.string.gtb_ota_check_update_button)
            }
            if (enable) {
                button.apply {
                    isEnabled = true
                    alpha = 1.0f
                }
            } else {
                button.apply {
                    isEnabled = false
                    alpha = 0.3f
                }
            }
        }
    }

    private fun checkVersionStatusAfter(finishTime: Long) {
        // The tick interval equals the total time, so only onFinish does work.
        object : CountDownTimer(finishTime, finishTime) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // Three outcomes: versions missing in update mode show the latest label; versions
                // missing in check mode show an error and re-enable the check button; both known
                // switch to update mode disabled, and checkVersion re-enables the button if newer
                // firmware exists.
                val versionStatus: FirmwareHelper.VersionStatus = fHelper.checkVersionStatus()
                if (versionStatus != FirmwareHelper.VersionStatus.BOTH_HAVE && buttonState) {
                    updateNote.visibility = View.GONE
                    lastestVersion.visibility = View.VISIBLE
                } else if (versionStatus != FirmwareHelper.VersionStatus.BOTH_HAVE && !buttonState) {
                    val dialog = ErrorDialog(this@SettingsActivity)
                    dialog.getDialog(getString(R.string.gtb_ota_check_update_dialog), "").show()
                    updateButtonUI(updateBtn, buttonState, true)
                } else {
                    buttonState = true
                    updateButtonUI(updateBtn, buttonState, false)
                    checkVersion()
                }
                // The loading modal from checkVersionObtained is closed in every branch.
                loadingModalView.dismiss()
            }
        }.start()
    }

    private fun checkBattery(): Boolean {
        val batLevel = getCurrentBatteryLevel()
        // An update needs both earbuds at 50 or more and the phone at 30 or more. Left 60, right
        // 45 fails here, and so does earbuds at 80 with the phone at 25. Both failures show the
        // same dialog.
        if (BeeProHelper.getLeftBatLevel() < 50 || BeeProHelper.getRightBatLevel() < 50) {
            BeeProHelper.dismissDfuProgressBar(BeeProHelper.getCurrentUpdateActivity())
            val handler = Handler(Looper.getMainLooper())
            // The dialog is posted to the main looper so it opens after the progress bar dismissal
            // has been handled.
            handler.postDelayed({
                val dialog = ErrorDialog(this)
                dialog.getDialog(this.getString(R.string.gtb_ota_r55_msg_2), "").show()
            }, 0)
            return false
        } else if (batLevel < 30) {
            BeeProHelper.dismissDfuProgressBar(BeeProHelper.getCurrentUpdateActivity())
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                val dialog = ErrorDialog(this)
                dialog.getDialog(this.getString(R.string.gtb_ota_r55_msg_2), "").show()
            }, 0)
            return false
        }
        return true
    }

    private fun getCurrentBatteryLevel(): Int {
        val bm = getSystemService(BATTERY_SERVICE) as BatteryManager
        // Returns the phone's own charge as a percentage, not the headset's.
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    private fun setLanguage(language: Int)  {
        // The language value is passed to the headset unchanged.
        BeeProHelper.setTtsMode(language)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or different request is ignored, so no update starts.
        if (requestCode == PICK_FILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            selectedFileUri = data?.data

            // Save the selected file to device storage
            selectedFileUri?.let { uri ->
                val destinationFile = File(
                    getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/OTA.bin"
                )
                fHelper.saveAnswerFileFromUri(uri, destinationFile, this)
            }

            updateHeadset()
        }
    }
}
