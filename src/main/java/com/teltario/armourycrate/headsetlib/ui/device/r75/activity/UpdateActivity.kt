/*
 * Runs a firmware upgrade for a pair of earbuds over the GAIA client and shows the firmware
 * version the earbuds report. Requests go out through GaiaClientService's request manager, and the
 * replies come back through mGtbDeviceSettingsSubscriber rather than as return values. A value
 * reply stores both battery levels and the version. After an update click, a state reply leads to
 * onEngagedStateGot, which checks connection and battery and then either opens a file picker or
 * downloads a file. A StartUpgradeRequest is then sent from updateHeadset. A broadcast receiver
 * watches for the headset's ACL disconnect and either closes at once or, during an upgrade, waits
 * for reconnection before aborting.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75.activity

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TableLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaUpgradeHelper
import com.teltario.armourycrate.headsetlib.ui.UpdateActivityBase
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialogBuilder
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.ui.settings.VoicePromptLanguageView
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.teltario.armourycrate.headsetlib.utils.OtaBatteryStatus
import com.qualcomm.qti.gaiaclient.core.GaiaClientService
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerLidStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.ChargerStatus
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudState
import com.qualcomm.qti.gaiaclient.core.data.gtb.EarbudValue
import com.qualcomm.qti.gaiaclient.core.data.gtb.FeatureStatus
import com.qualcomm.qti.gaiaclient.core.publications.gtb.subscribers.GtbDeviceSettingsSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetEarbudStateRequest
import com.qualcomm.qti.gaiaclient.core.requests.gtb.GetEarbudValueRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.AbortUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StartUpgradeRequest
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpdateOptions
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeErrorStatus

import java.util.Locale

/**
 * Handles clicks for both the update button and the test button, and branches on the view id.
 */
class UpdateActivity : UpdateActivityBase(), View.OnClickListener {

    /**
     * Holds the primary and secondary battery percentages from the latest earbud value reply,
     * which onEngagedStateGot passes to FHelper.checkBattery. Both stay 0 until the first reply
     * arrives.
     */
    var firstBudLevel = 0
    var secondBudLevel = 0

    /**
     * Each getter calls findViewById on every access, so it yields null before setContentView or
     * when the layout lacks the id; callers use safe calls for that reason.
     */
    private val hotkeyLeftGaaOnGridLayout: TableLayout?
        get() = findViewById(R.id.r75_hotkey_left_gaa_on)
    private val hotkeyRightGaaOnGridLayout: TableLayout?
        get() = findViewById(R.id.r75_hotkey_right_gaa_on)
    private val hotkeyLeftGaaOffGridLayout: TableLayout?
        get() = findViewById(R.id.r75_hotkey_left_gaa_off)
    private val hotkeyRightGaaOffGridLayout: TableLayout?
        get() = findViewById(R.id.r75_hotkey_right_gaa_off)
    /**
     * Set by onUpdateButtonClicked; earbud state replies reach onEngagedStateGot only while this
     * is true, so a state reply alone does not start the upgrade flow.
     */
    var isButtonClicked = false

    companion object {
        const val TAG = "UpdateActivity"
        const val PICK_FILE_RESULT_CODE = 1
        val LOG_METHODS_UPGRADE = DEBUG.GaiaUpgrade.UPGRADING
        val LOG_METHODS = DEBUG.Bluetooth.BROADCAST_RECEIVER
        /**
         * Static handle to the live instance, set in onCreate and cleared in onDestroy, so the
         * delayed disconnect callback can abort and finish whichever instance is current.
         */
        var activeActivity: UpdateActivity? = null
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        activeActivity = this

        // Looks up the headset by the "device_address" extra and calls finish when the map has no
        // entry; the !! throws if the extra is missing entirely.
        PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address")!!]?.let {
            headset = it
        } ?: finish()

        setContentView(R.layout.r75_activity_update)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("device_name")

        updateButtonUI(updateBtn, buttonState, false)
        updateTestButton.visibility = View.GONE

        val ctx = this
        loadingModalView = LoadingModalView(ctx)
        // Paired with GtbGaiaUpgradeHelper.release in onDestroy.
        GtbGaiaUpgradeHelper.prepare(ctx, this)

        // Stores updateHeadset as the helper's callback, so it can be started from outside this
        // class once a file is ready.
        FirmwareHelper.Callbacks.updateHeadset = this::updateHeadset

        findViewById<VoicePromptLanguageView>(R.id.voice_prompt_language_view).setLanguage = this::setLanguage
        // Subscribes before checkVersionObtained sends its first request, so that request's reply
        // has a listener; unsubscribed in onDestroy.
        GaiaClientService.getPublicationManager()?.subscribe(mGtbDeviceSettingsSubscriber)
        updateBtn.setOnClickListener(this)
        updateTestButton.setOnClickListener(this)
        checkVersionObtained()
    }

    public override fun onResume() {
        Log.v(TAG, "onResume")
        super.onResume()
        switchHotkeyHint(false)
        // The same receiver is registered for four actions, but onReceive acts only on
        // ACL_DISCONNECTED.
        registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"))
        registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"))
        registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"))
        registerReceiver(bluetoothReceiver, IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"))
    }

    public override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        super.onDestroy()
        loadingModalView!!.dismiss()
        activeActivity = null
        GtbGaiaUpgradeHelper.release()
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if the activity is destroyed before onResume ran.
            unregisterReceiver(bluetoothReceiver)
        } catch (e: IllegalArgumentException) {
            Log.v(TAG, "bluetoothReceiver was not registered")
        }
        GaiaClientService.getPublicationManager()?.unsubscribe(mGtbDeviceSettingsSubscriber)
    }

    /**
     * Shows the loading modal, clears FHelper state, asks the earbuds for their version, fetches
     * the download check file and schedules a status check 5000 ms later.
     */
    private fun checkVersionObtained() {
        loadingModalView!!.show()
        loadingModalView!!.setMessage(getString(R.string.load))

        FHelper.reset()
        getDeviceVersion()
        getDownloadCheckFile()
        checkVersionStatusAfter(5000L)
    }

    override fun getDeviceVersion() {
        // The reply to this request arrives in onGetEarbudValueResponse, which updates the battery
        // levels and version text.
        GaiaClientService.getRequestManager()?.execute(this, GetEarbudValueRequest(null))
    }

    override fun onClick(view: View) {
        if (view.id == R.id.update_btn) {
            // A false buttonState means no update is ready, so a click repeats the version check;
            // otherwise the click starts the download-based upgrade.
            if (!buttonState) {
                checkVersionObtained()
            } else {
                isTriggerByTestButton = false
                onUpdateButtonClicked()
            }
        } else if (view.id == R.id.to_update_activity_btn) {
            // The test button takes the file-picker path in onEngagedStateGot instead of
            // downloading.
            isTriggerByTestButton = true
            onUpdateButtonClicked()
        }
    }

    private fun onUpdateButtonClicked() {
        Logger.log(LOG_METHODS_UPGRADE, TAG, "onUpdateButtonClicked")
        loadingModalView!!.show()
        loadingModalView!!.setMessage(getString(R.string.load))

        isButtonClicked = true
        // The state reply is delayed by 1000 ms before reaching onEngagedStateGot, giving the
        // value reply to the request sent just after it time to refresh firstBudLevel and
        // secondBudLevel before checkBattery reads them.
        GaiaClientService.getRequestManager()?.execute(this, GetEarbudStateRequest(null))
        GaiaClientService.getRequestManager()?.execute(this, GetEarbudValueRequest(null))
    }

    /**
     * engaged is true when the state reply's isSync equals 1. If it is false, an error dialog
     * closes the activity; a low battery on either side does the same; only GOOD_BATTERY
     * continues.
     */
    fun onEngagedStateGot(engaged: Boolean) {
        Logger.log(LOG_METHODS_UPGRADE, TAG, "onEngagedS tateGot")
        runOnUiThread {
            if (!engaged) {
                loadingModalView!!.dismiss()
                ErrorDialogBuilder(this@UpdateActivity)
                        .getDialog(getString(R.string.check_connect_status_msg), getString(R.string.check_connect_status_title)) {
                            finish()
                        }.show()
                return@runOnUiThread
            }

            when (FHelper.checkBattery(firstBudLevel, secondBudLevel)) {
                OtaBatteryStatus.LOW_BT_BATTERY, OtaBatteryStatus.LOW_PHONE_BATTERY -> {
                    loadingModalView!!.dismiss()
                    ErrorDialogBuilder(this@UpdateActivity)
                            .getDialog(getString(R.string.ota_msg_2), getString(R.string.check_connect_status_title)) {
                                finish()
                            }.show()
                }

                // For the test path, the system chooser accepts any MIME type, and the chosen file
                // comes back in onActivityResult with PICK_FILE_RESULT_CODE.
                OtaBatteryStatus.GOOD_BATTERY -> if (isTriggerByTestButton) {
                    val chooseFile = Intent(Intent.ACTION_GET_CONTENT).apply {
                        type = "*/*"
                    }
                    val intent = Intent.createChooser(chooseFile, "Choose a file")
                    ActivityCompat.startActivityForResult(this@UpdateActivity, intent, PICK_FILE_RESULT_CODE, null)
                } else {
                    loadingModalView!!.setMessage(getString(R.string.downloading))
                    // Cleared before the download starts; if isFile is still false after 5000 ms,
                    // the download is treated as failed, an error is shown and the button returns
                    // to its not-ready state.
                    isFile = false
                    binFileID = FHelper.downloadBinZip()

                    android.os.Handler(Looper.getMainLooper()).postDelayed( {
                        if (!isFile) {
                            loadingModalView!!.dismiss()
                            val builderError = ErrorDialogBuilder(this)
                            val messageException = getString(R.string.check_update_dialog)
                            builderError.getDialog(messageException, "").show()
                            buttonState = false
                            updateButtonUI(updateBtn, buttonState, true)
                        }
                    }, 5000L)
                }
                else -> {}
            }
        }
    }

    override fun updateHeadset() {
        Logger.log(LOG_METHODS_UPGRADE, TAG, "updateHeadset")
        loadingModalView!!.setMessage(getString(R.string.r75_update_prepare))

        // The test path already set selectedFileUri in onActivityResult, so only the download path
        // replaces it with the unzipped file.
        if (!isTriggerByTestButton)
            selectedFileUri = Uri.fromFile(FHelper.unzippedBinFile)

        val options = UpdateOptions.getDefaultOptions(selectedFileUri,3)

        val startUpgradeRequest = StartUpgradeRequest(
            options,
            GtbGaiaUpgradeHelper.buildUpgradeProgressListener(UpgradeErrorStatus.GAIA_INITIALISATION_ERROR)
        )
        // Marked as upgrading before the request is sent, so a disconnect during the upgrade takes
        // the 2 min wait path in bluetoothReceiver instead of closing at once.
        GtbGaiaUpgradeHelper.setUpgrading(true)
        GaiaClientService.getRequestManager()?.execute(this, startUpgradeRequest)
    }

    /**
     * Only the first two numbers are shown, so [1, 4, 0] is displayed as "1.4"; v needs at least
     * two elements, or indexing throws. checkVersion runs outside the UI-thread block and may
     * start before the text changes.
     */
    override fun updateVersionString(v: List<Int>) {
        runOnUiThread {
            updateButtonUI(updateBtn, buttonState, false)
            FHelper.setCurrentVersion(v)
            versionNum.text = String.format(Locale.US, "%d.%d", v[0], v[1])
        }
        checkVersion()
    }

    /**
     * Asks for the earbud value again so that the new firmware version replaces the displayed one.
     */
    fun onUpgradeCompleted() {
        GaiaClientService.getRequestManager()?.execute(this, GetEarbudValueRequest(null))
        updateButtonUI(updateBtn, buttonState, false)
    }

    fun setLanguage(mode: Int) {
    }

    fun switchHotkeyHint(gaa: Boolean) {
        // true shows the two GAA-on tables and hides the GAA-off ones, and false does the reverse;
        // onResume always passes false.
        if (gaa) {
            hotkeyLeftGaaOnGridLayout?.visibility = View.VISIBLE
            hotkeyRightGaaOnGridLayout?.visibility = View.VISIBLE
            hotkeyLeftGaaOffGridLayout?.visibility = View.GONE
            hotkeyRightGaaOffGridLayout?.visibility = View.GONE
        } else {
            hotkeyLeftGaaOnGridLayout?.visibility = View.GONE
            hotkeyRightGaaOnGridLayout?.visibility = View.GONE
            hotkeyLeftGaaOffGridLayout?.visibility = View.VISIBLE
            hotkeyRightGaaOffGridLayout?.visibility = View.VISIBLE
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_FILE_RESULT_CODE)
             // On success the picked URI goes straight to updateHeadset; cancelling or failure
             // only shows the result code and dismisses the modal after 2.
             if (resultCode == RESULT_OK) {
                 selectedFileUri = data?.data
                 updateHeadset()
            } else {
                loadingModalView!!.setMessage("Select file error: resultCode=$resultCode")
                loadingModalView!!.dismissAfter(2)
            }
        else {
            loadingModalView!!.setMessage("Wrong file: requestCode=$requestCode")
            loadingModalView!!.dismissAfter(2)
        }
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action){
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // Reacts only when the disconnected device has the current headset's address;
                    // the !! throws if the intent carries no device.
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)!!
                    if (device.address == headset.address) {
                        Logger.log(LOG_METHODS, TAG, "BroadcastReceiver:onReceive", "device=${device.address} is disconnected, isUpgrading=${GtbGaiaUpgradeHelper.isUpgrading()}")
                        if (GtbGaiaUpgradeHelper.isUpgrading()) {
                            // Waits 120000 ms; if the headset's connectState is not 12 by then and
                            // the upgrade is still marked running, it shows a timeout, aborts the
                            // upgrade and closes this screen and SettingsActivity.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if ((headset.connectState != 12 && GtbGaiaUpgradeHelper.isUpgrading())) {
                                    loadingModalView!!.setMessage(getString(R.string.r75_update_timeout))
                                    loadingModalView!!.dismissAfter(2) {
                                        Logger.log(LOG_METHODS_UPGRADE, TAG, "BT disconnect timeout checker", "abort upgrade")
                                        GaiaClientService.getRequestManager()?.execute(activeActivity, AbortUpgradeRequest())
                                        activeActivity?.finish()
                                        SettingsActivity.activeActivity?.finish()
                                    }
                                }
                            }, 120000L) // 2min
                        } else {
                            // When no upgrade is running, a disconnect closes both screens at
                            // once.
                            loadingModalView!!.dismiss()
                            activeActivity?.finish()
                            SettingsActivity.activeActivity?.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the earbud state and earbud value replies are handled; the other callbacks are empty.
     */
    private val mGtbDeviceSettingsSubscriber: GtbDeviceSettingsSubscriber = object : GtbDeviceSettingsSubscriber {
        override fun onGetEarbudStateResponse(data: EarbudState) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetEarbudStateResponse", "primary=${data.getPrimaryBud()} isSync=${data.isSync} isBleAndEdr=${data.isBleAndEdr}")
            // State replies that arrive before any update click are only logged.
            if (isButtonClicked) {
                android.os.Handler(Looper.getMainLooper()).postDelayed( {
                    onEngagedStateGot(data.isSync == 1)
                }, 1000)
            }
        }

        override fun onGetEarbudValueResponse(data: EarbudValue) {
            Logger.log(LOG_METHODS, TAG, "DeviceSettingsSubscriber:onGetEarbudValueResponse", "primary=${data.getPrimaryBatteryPercentage()} secondary=${data.getSecondaryBatteryPercentage()} firmwareVersion=${data.getFirmwareVersion().joinToString(".")}")
            firstBudLevel = data.getPrimaryBatteryPercentage()
            secondBudLevel = data.getSecondaryBatteryPercentage()
            // The version array is joined with dots and then split and parsed, so [1, 4, 0]
            // becomes "1.4.0" and then [1, 4, 0] again. A part that is not numeric makes toInt
            // throw NumberFormatException.
            updateVersionString(data.getFirmwareVersion().joinToString(".").split(".").map { it.toInt() })
        }

        override fun onGetAutoPowerOffTimeResponse(data: Int) {}
        override fun onGetChargerCaseLidStatusResponse(data: ChargerLidStatus) {}
        override fun onGetChargerCaseStatusResponse(data: ChargerStatus) {}
        override fun onGetGoogleAssistantResponse(data: FeatureStatus) {}
        override fun onSetAutoPowerOffTimeResponse() {}
        override fun onSetGoogleAssistantResponse() {}
        override fun onFactoryResetResponse() {}
    }
}
