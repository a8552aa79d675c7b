/*
 * Runs the firmware update screen for a headset found in PeripheralContent.ITEM_MAP by the
 * "device_address" extra. onCreate registers this activity with BeeProHelper and FirmwareHelper,
 * then shows a loading modal and starts a version check. BeeProHelper later reports the device
 * version through updateVersionString and the headset's engaged state through getIsEngaged. Once
 * engaged and past the battery check, the update button downloads the bin zip, while the test path
 * lets the user pick a local file that onActivityResult saves as OTA.bin. The static
 * activeActivity and BeeProHelper's current activity are set in onCreate and cleared in onDestroy.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.BatteryManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.BeeProHelper
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.ui.UpdateActivityBase
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialogBuilder
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.ui.settings.VoicePromptLanguageView
import java.io.File
import java.util.Locale

class UpdateActivity : UpdateActivityBase(), View.OnClickListener {

    companion object {
        const val PICK_FILE_RESULT_CODE = 1
        /**
         * Static handle to the live instance; it is null before onCreate and after onDestroy.
         */
        var activeActivity: UpdateActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v("UpdateActivity", "onCreate")
        super.onCreate(savedInstanceState)
        activeActivity = this
        val itemMap = PeripheralContent.ITEM_MAP
        // The `!!` throws if the starting intent carries no "device_address" extra.
        val deviceAddress = intent.getStringExtra("device_address")!!
        val self = itemMap[deviceAddress]
        if (self != null) {
            this.headset = self
        }
        if (null == self) {
            finish()
        }
        this.headset.settings.ttsLanguage = BeeProHelper.getTtsLanguage()
        setContentView(R.layout.r55_activity_update)

        val title = findViewById<TextView>(R.id.title)
        title.text = intent.getStringExtra("device_name")

        this.updateButtonUI(updateBtn,this.buttonState,false)
        updateTestButton.visibility = View.GONE

        loadingModalView = LoadingModalView(this)
        BeeProHelper.setUpdateContext(this)
        BeeProHelper.setCurrentUpdateActivity(this)


        // Method references let BeeProHelper call back into this activity with the version list
        // and the engaged flag, since those answers arrive after the requests return.
        BeeProHelper.apply {
            callbacks.setUpdateVersionNumberUI(this@UpdateActivity::updateVersionString)
            callbacks.setGetIsEngaged(this@UpdateActivity::getIsEngaged)
        }
        // FirmwareHelper invokes this to hand the unzipped image to BeeProHelper.
        FirmwareHelper.Callbacks.updateHeadset = this::updateHeadset

        val voicePromptLanguageView = findViewById<VoicePromptLanguageView>(R.id.voice_prompt_language_view)
        voicePromptLanguageView.setLanguage     = ::setLanguage

        updateBtn.setOnClickListener(this)
        updateTestButton.setOnClickListener(this)
        checkVersionObtained()
    }

    override fun onDestroy() {
        Log.v("UpdateActivity", "onDestroy")
        super.onDestroy()
        // Clearing both static references here keeps later callbacks from reaching a destroyed
        // activity.
        loadingModalView.dismiss()
        activeActivity = null
        BeeProHelper.setCurrentUpdateActivity(null)
    }

    /**
     * Fix different on screen presenting after changing OS font size in setting.
     */
    override fun attachBaseContext(newBase: Context) {
        // Pins density to the stable device density and font scale to 1.0, so layouts ignore the
        // user's display-size and font-size settings.
        val override: Configuration = newBase.resources.configuration
        val metrics = newBase.resources.displayMetrics
        if (metrics.densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            override.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        }
        override.fontScale = 1.0f
        super.attachBaseContext(newBase.createConfigurationContext(override))
    }

    private fun checkVersionObtained() {
        loadingModalView.show()
        loadingModalView.setMessage(this.getString(R.string.load))
        // fHelper is reset before both requests are sent, so their answers are not mixed with
        // results from an earlier check.
        fHelper.reset()
        this.getDeviceVersion()
        this.getDownloadCheckFile()
        this.checkVersionStatusAfter(5000L)
    }

    override fun getDeviceVersion() {
        // Only starts the connection; the version comes back later through the updateVersionString
        // callback.
        BeeProHelper.connectRemoteDevice()
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.update_btn -> {
                // A false buttonState means the version is not yet usable, so the press repeats
                // the check instead of starting an update.
                if(!buttonState) {
                    this.checkVersionObtained()
                } else {
                    // This flag tells getIsEngaged whether to open the file picker or download the
                    // firmware.
                    isTriggerByTestButton = false
                    BeeProHelper.showDfuProgressBar(this)
                    BeeProHelper.getIsEngaged()
                }
            }
            R.id.to_update_activity_btn -> {
                isTriggerByTestButton = true
                BeeProHelper.showDfuProgressBar(this)
                BeeProHelper.getIsEngaged()
            }
        }
    }

    internal fun getIsEngaged(isEngaged: Boolean) {
        // A disengaged headset stops the flow with a dialog, and the progress bar shown in onClick
        // is left to BeeProHelper.
        if (!isEngaged) {
            BeeProHelper.showDialog(
                getString(R.string.check_connect_status_msg),
                getString(R.string.check_connect_status_title)
            )
            return
        }
        if (checkBattery()) {
            if (isTriggerByTestButton) {
                // go file manager to select file
                val intent = Intent(
                    Intent.ACTION_GET_CONTENT
                ).apply {   // Create an Intent for opening any file
                    type = "*/*"  // Can limit the file type(e.g., "image/*")
                }
                val chooserIntent = Intent.createChooser(intent, "Choose a file")

                // The picked file comes back through onActivityResult under PICK_FILE_RESULT_CODE.
                ActivityCompat.startActivityForResult(
                    this,
                    chooserIntent,
                    PICK_FILE_RESULT_CODE,
                    null
                )
            }
            else {
                // isFile is cleared first; if nothing sets it within 5000 ms, the progress bar is
                // dismissed, an error dialog is shown and the button reverts so the next press
                // re-checks the version.
                isFile = false
                binFileID = fHelper.downloadBinZip()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    {
                        if (!isFile){
                            BeeProHelper.dismissDfuProgressBar(BeeProHelper.getCurrentUpdateActivity())
                            ErrorDialogBuilder(this)
                                .getDialog(this.getString(R.string.gtb_ota_check_update_dialog),"")
                                .show()
                            this.buttonState = false
                            this.updateButtonUI(updateBtn,buttonState,true)
                        }
                    }, 5000L)
            }
        }
    }

    override fun updateHeadset() {
        BeeProHelper.setMFilePath(fHelper.getUnzippedBinFilePath())
        BeeProHelper.loadImageBinInfo()
        BeeProHelper.setOtaConfig()
    }

    override fun updateVersionString(v: List<Int>) {
        runOnUiThread {
            this.updateButtonUI(updateBtn,this.buttonState,false)
            fHelper.setCurrentVersion(v)
            // Only elements 2 and 3 are shown, so v needs at least four entries; for example, [0,
            // 0, 1, 7] displays "1.7", with Locale.US keeping ASCII digits.
            versionNum.text = String.format(Locale.US, "%d.%d", v[2], v[3])
        }
        this.checkVersion()
    }

    private fun checkBattery() : Boolean{
        val phoneRemainBattery = this.getCurrentBatteryLevel()
        // Both earbuds need at least 50 and the phone at least 30: for example, left 60, right 55
        // and phone 25 fails, and left 49 fails whatever the phone's level.
        if (BeeProHelper.getLeftBatLevel() >= 50 && BeeProHelper.getRightBatLevel() >= 50){
          if (phoneRemainBattery < 30){
              BeeProHelper.dismissDfuProgressBar(BeeProHelper.getCurrentUpdateActivity())
              // The dialog is posted rather than shown directly, so it runs on a later pass of the
              // main loop, after the dismissal.
              Handler(Looper.getMainLooper()).postDelayed(
                  {
                      ErrorDialogBuilder(this)
                          .getDialog(this.getString(R.string.gtb_ota_r55_msg_2),"")
                          .show()
                  }, 0)
              return false
          }
        }
        else {
            BeeProHelper.dismissDfuProgressBar(BeeProHelper.getCurrentUpdateActivity())
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    ErrorDialogBuilder(this)
                        .getDialog(this.getString(R.string.gtb_ota_r55_msg_2),"")
                        .show()
                }, 0)
            return false
        }
        return true
    }

    private fun getCurrentBatteryLevel(): Int {
        val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager
        //return the percentage of battery capacity
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }

    /**
     * Wired in onCreate as the voice prompt view's setLanguage, so a language choice there goes
     * straight to BeeProHelper.
     */
    internal fun setLanguage(mode: Int) {
        BeeProHelper.setTtsMode(mode)
    }

    /**
     * Saves the picked file as the OTA image and starts the update.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, and cancelled picks, are ignored.
        if (requestCode == PICK_FILE_RESULT_CODE && resultCode == RESULT_OK) {
            selectedFileUri = data?.data
            if (selectedFileUri != null){
                val savedFile = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/OTA" + ".bin")
                fHelper.saveAnswerFileFromUri(selectedFileUri!!, savedFile, this)
            }

            // The update starts for any OK result from the picker.
            this.updateHeadset()
        }
    }

}
