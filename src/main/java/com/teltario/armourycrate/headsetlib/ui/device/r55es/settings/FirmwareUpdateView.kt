/*
 * Shows the headset's firmware versions, checks a downloaded version package against them, and
 * runs an over-the-air update when one is needed. Attaching the view registers a device-info
 * callback and a download-complete receiver, then asks the headset for its versions and queues the
 * check package download. Five seconds later the result is shown. Pressing the button queues the
 * firmware package download, guarded by a five-second timeout. When that download completes it is
 * unzipped, and FirmwareHelper can start the update through `updateHeadset`, which it holds as a
 * callback. OTAHelper reports progress back through a listener that drives the loading modal, a
 * ten-minute watchdog and the error dialogs.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r55es.settings

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.headsetlib.Config
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.helper.gaia.GtbGaiaInterface
import com.teltario.armourycrate.headsetlib.helper.ota.OTAErrorCode
import com.teltario.armourycrate.headsetlib.helper.ota.OTAHelper
import com.teltario.armourycrate.headsetlib.helper.ota.OTAStatus
import com.teltario.armourycrate.headsetlib.helper.ota.OnOTAListener
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.BaseActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.device.r55es.activity.SettingsActivity
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialog
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.DeviceProviderLegacy
import com.teltario.armourycrate.headsetlib.utils.Logger

import java.io.File

/**
 * The hosting context must be both a BaseActivity and a SettingsActivity, because the constructor
 * and several methods cast it to each. Any other host throws ClassCastException.
 */
class FirmwareUpdateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val title: TextView
    private val version: TextView
    private val dongleTitle: TextView
    private val dongleVersion: TextView
    private val lastestVersion: TextView
    private val updateNote: LinearLayout
    private val updateButton: Button
    private val loadingModalView: LoadingModalView
    private val fHelper: FirmwareHelper
    /**
     * When true, `updateHeadset` flashes whatever `selectedFile` already holds instead of the
     * freshly unzipped file. A finished firmware download resets it to false.
     */
    var isTriggerByTestButton: Boolean = false
    /**
     * Set by the download receiver when the firmware package arrives. The five-second download
     * timeout reads it to decide whether to report a failure.
     */
    private var isFile: Boolean = false
    var selectedFile: File? = null
    /**
     * Selects the button label: true shows the firmware-update label and starts a download on
     * click. False shows the check-update label and reruns the version check on click.
     */
    private var buttonState = true
    /**
     * Hold -999 until the matching download is queued. The receiver compares incoming download ids
     * against them to tell the check package from the firmware package.
     */
    private var checkFileID: Long = -999
    private var binFileID: Long = -999
    private var downloadCompletedReceiver: BroadcastReceiver? = null
    /**
     * Carries only the ten-minute OTA watchdog, so the OTA callbacks can clear it with
     * `removeCallbacksAndMessages(null)` without dropping the download timeout kept on
     * `downloadHandler`.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val downloadHandler = Handler(Looper.getMainLooper())

    init {
        val layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.r55es_view_firmware_update, this)

        title = view.findViewById(R.id.versionTitle)
        version = view.findViewById(R.id.versionNum)
        dongleTitle = view.findViewById(R.id.dongleVersionTitle)
        dongleVersion = view.findViewById(R.id.dongleVersionNum)
        lastestVersion = view.findViewById(R.id.lastestVersion)
        updateNote = view.findViewById(R.id.update_note)
        updateButton = view.findViewById(R.id.update_btn)

        loadingModalView = (context as BaseActivity).loadingModalView
        fHelper = FirmwareHelper((context as SettingsActivity))

        val headset = DevicesActivity.headset
        // Only the dongle model relabels the first row as the device version and reveals the
        // second version row.
        if(headset?.model == DeviceModel.R55ES_DONGLE){
            title.text=context.getString(R.string.gtb_ota_device_version)
            dongleTitle.text=context.getString(R.string.gtb_ota_dongle_version)
            dongleTitle.visibility=VISIBLE
            dongleVersion.visibility=VISIBLE
        }
        version.text = ""
        dongleVersion.text = ""
        lastestVersion.visibility = GONE
        updateNote.visibility = GONE
        // Starts as a disabled firmware-update button until a version check enables it.
        updateButtonUI(updateButton, buttonState, false)

        // Exposes this view's `updateHeadset` to FirmwareHelper through a shared callback slot, so
        // a later-constructed view replaces it.
        FirmwareHelper.Callbacks.updateHeadset = ::updateHeadset

        updateButton.setOnClickListener {
            if(!buttonState){
                checkVersionObtained()
                return@setOnClickListener
            }
            // A failed battery check has already queued its own error dialog, so the click just
            // stops here.
            if(!checkBattery()){
                return@setOnClickListener
            }
            loadingModalView.show()
            loadingModalView.setMessage(context.getString(R.string.load))
            isFile = false
            binFileID = fHelper.downloadBinZip()
            // Report a download error if the firmware file has not arrived within 5 seconds
            downloadHandler.postDelayed({
                if(!isFile){
                    // The message is "E" plus the download error code, a newline and the retry
                    // text. If DownloadManager still has a row for the id, its reason column is
                    // appended in parentheses, for example "(1006)".
                    var msg = "E" + OTAErrorCode.ERR_OTA_DOWNLOAD_FW.value + "\n" + context.getString(R.string.gtb_ota_check_update_dialog)
                    val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val query = DownloadManager.Query()
                    query.setFilterById(binFileID)
                    val cursor = manager.query(query)
                    if(cursor.moveToFirst()){
                        val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                        msg = "${msg}(${reason})"
                    }
                    ErrorDialog(context).getDialog(msg, "").show()
                    // After a failed download the button falls back to the check-update label but
                    // stays enabled, so the next press reruns the version check.
                    buttonState = false
                    updateButtonUI(updateButton, buttonState, true)
                    loadingModalView.dismiss()
                }
            }, 5000)

        }

        // Assigning a single static listener means only the most recently constructed view
        // receives OTA events.
        OTAHelper.onOTAListener = object : OnOTAListener {
            override fun onOTAStatus(status: OTAStatus, code: Int, msg: String) {
                Logger.log(true, "OTAHelper", "onOTAStatus $status $code $msg")
                loadingModalView.setMessage(status.name)
                when (status) {
                    OTAStatus.UPDATE_STARTED -> {
                        // Arms a 600000 ms (10 minute) watchdog. Any later status that reaches one
                        // of the branches below clears it; if `isRunning` is still set when it
                        // fires, the update is stopped and a timeout dialog is shown.
                        OTAHelper.isRunning = true
                        handler.postDelayed(
                            {
                                if (OTAHelper.isRunning) {
                                    handler.removeCallbacksAndMessages(null)
                                    OTAHelper.stop()
                                    loadingModalView.dismiss()
                                    ErrorDialog(context).getDialog(
                                        context.getString(R.string.gtb_ota_timeout_msg),
                                        context.getString(R.string.gtb_ota_timeout_title)
                                    )?.show()
                                }
                            },
                            10 * 60 * 1000
                        )
                    }
                    OTAStatus.UPDATE_FAILED -> {
                        OTAHelper.stop()
                        handler.removeCallbacksAndMessages(null)
                        // Posting with zero delay runs the dialog after the current callback
                        // returns. The try/catch logs any exception from building or showing it
                        // instead of letting it escape the listener.
                        Handler(Looper.getMainLooper()).postDelayed({
                            try {
                                ErrorDialog(context).getDialog(
                                    "E" + code + "\n" + "Please try again(" + msg + ")",
                                    ""
                                ).show()
                            } catch (e: Exception) {
                                Logger.logE(true, "onOTAListener", e.toString())
                            }
                        }, 0)
                        loadingModalView.dismiss()
                    }
                    OTAStatus.UPDATE_SUCCEED -> {
                        OTAHelper.stop()
                        handler.removeCallbacksAndMessages(null)
                        (context as SettingsActivity).runOnUiThread {
                            // After a successful flash the versions are fetched again, so the
                            // labels and button reflect the new firmware.
                            checkVersionObtained()
                        }
                    }
                    OTAStatus.REBOOT_FAILED -> {
                        OTAHelper.stop()
                        handler.removeCallbacksAndMessages(null)
                        loadingModalView.setMessage(context.getString(R.string.gtb_ota_update_timeout))
                        // The timeout message stays for `dismissAfter(2)` before the user is sent
                        // back to the device list.
                        loadingModalView.dismissAfter(2) {
                            DeviceProviderLegacy.backToDeviceListActivity(context)
                        }
                    }
                    else -> {
                        // Every other status only cancels the pending watchdog, so any such
                        // intermediate status also ends the ten-minute guard.
                        handler.removeCallbacksAndMessages(null)
                    }
                }
            }

            override fun onOTAProgressChanged(progress: Int) {
            }

            override fun onOTATimeChanged(minutes: Int) {
                // Fills the "[0]" placeholder in the remaining-time string, so 3 minutes turns
                // "[0] min" into "3 min".
                loadingModalView.setMessage(
                    context.getString(R.string.gtb_ota_update_remaining).replace("[0]", "$minutes")
                )
            }

        }

        downloadCompletedReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, intent: Intent?) {
                // A missing intent yields a null id, which matches neither stored id, so the
                // broadcast is ignored.
                val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                Logger.log(true, "OTAHelper", "onReceive : download id=$id")

                // Both checks run independently and each also requires DownloadManager to report
                // success, so a failed or foreign download is dropped.
                if (id == checkFileID && isDownloadSuccessful(checkFileID)) {
                    fHelper.unzipCheckZip()
                    fHelper.getJsonFromFile()
                    // If the device dropped before the check download finished, parsing is
                    // skipped.
                    DevicesActivity.headset?.let { fHelper.parseJsonString(it.model.modelName) }
                    // Compares the parsed latest version with whatever current version
                    // `setDeviceInfo` has stored so far.
                    checkVersion()
                }

                if (id == binFileID && isDownloadSuccessful(binFileID)) {
                    isFile = true
                    isTriggerByTestButton = false
                    // Cancels the five-second download-failure report, because the package arrived
                    // in time.
                    downloadHandler.removeCallbacksAndMessages(null)
                    fHelper.unzipBinZip()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Keyed by this view's hash code so `onDetachedFromWindow` removes exactly this entry.
        GtbGaiaInterface.setDeviceInfo[this.hashCode()] = ::setDeviceInfo
        // API 33 added the flags overload. The exported flag lets the download-complete broadcast,
        // which is sent by the system download provider, reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(
                downloadCompletedReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED
            )
        } else {
            context.registerReceiver(
                downloadCompletedReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
        // Every attach starts a fresh version check.
        checkVersionObtained()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GtbGaiaInterface.setDeviceInfo.remove(this.hashCode())
        // Must stay paired with the registration in `onAttachedToWindow`. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        context.unregisterReceiver(downloadCompletedReceiver)
        loadingModalView.dismiss()
    }

    /**
     * Starts the OTA flash only when both a connected headset and a firmware file are available.
     * Otherwise it logs the failure and shows an error: "E" plus the check-download code, then
     * sub-code 3 when the headset is missing or 4 when only the file is.
     */
    fun updateHeadset() {
        loadingModalView.show()
        loadingModalView.setMessage(context.getString(R.string.gtb_ota_update_prepare))
        if (!isTriggerByTestButton) {
            selectedFile = fHelper.getUnzippedBinFile()
        }
        if (DevicesActivity.headset != null && selectedFile != null) {
            OTAHelper.start(
                (context as SettingsActivity), DevicesActivity.headset!!, selectedFile!!
            )
        } else {
            Logger.logE(
                true, "OTAHelper",
                "updateHeadset Failed : device=${DevicesActivity.headset?.name}" +
                    " file=${selectedFile?.hashCode()}"
            )
            var msg = "E" + OTAErrorCode.ERR_OTA_DOWNLOAD_CHECK.value + "\n" + "Please try again"
            msg += if(DevicesActivity.headset == null) {
                "(${OTAMsg.NO_DEVICE.value})"
            } else {
                "(${OTAMsg.NO_FILE.value})"
            }
            ErrorDialog(context).getDialog(
                msg,
                ""
            ).show()
        }
    }

    /**
     * Announces this view to the activity and starts the activity's timer, then clears helper
     * state and requests device versions over GAIA. The reply arrives later through
     * `setDeviceInfo`. It then queues the check package and schedules the five-second status
     * check. Its counterpart `initView` runs when that check finishes.
     */
    private fun checkVersionObtained() {
        (context as BaseActivity).addView(javaClass.name)
        (context as BaseActivity).timer.start()

        loadingModalView.show()
        loadingModalView.setMessage(getContext().getString(R.string.load))
        fHelper.reset()
        GtbGaiaInterface.getDeviceRequest(context)
        checkFileID = fHelper.downloadCheckZip()
        checkVersionStatusAfter()
    }

    /**
     * Returns true only when a row exists for the id and its status column equals
     * STATUS_SUCCESSFUL. A missing row or missing column gives false, and `use` closes the cursor
     * either way.
     */
    private fun isDownloadSuccessful(downloadId: Long): Boolean {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.query(DownloadManager.Query().setFilterById(downloadId)).use { cursor ->
            if (cursor == null || !cursor.moveToFirst()) return false
            val index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            return index >= 0 && cursor.getInt(index) == DownloadManager.STATUS_SUCCESSFUL
        }
    }

    /**
     * Rejects the update when the phone's battery capacity is below 30 percent or OTAHelper
     * reports the headset battery as insufficient. The sub-code names the cause: 0 for both, 1 for
     * the phone only, 2 for the headset only. For example, a phone at 25% with a healthy headset
     * yields "(1)".
     */
    private fun checkBattery():Boolean{
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        var errorMsg: String? = null
        if(batLevel < 30 && !OTAHelper.checkBatteryLevel){
            errorMsg = "E" + OTAErrorCode.ERR_OTA_BATTERY_LOW.value +
                    "\n" + context.getString(R.string.gtb_ota_r55es_msg_2) +
                    "(${OTAMsg.ALL_BATTERY_LOW.value})"
        }else if(batLevel < 30){
            errorMsg = "E" + OTAErrorCode.ERR_OTA_BATTERY_LOW.value +
                    "\n" + context.getString(R.string.gtb_ota_r55es_msg_2) +
                    "(${OTAMsg.PHONE_BATTERY_LOW.value})"
        }else if(!OTAHelper.checkBatteryLevel){
            errorMsg = "E" + OTAErrorCode.ERR_OTA_BATTERY_LOW.value +
                    "\n" + context.getString(R.string.gtb_ota_r55es_msg_2) +
                    "(${OTAMsg.HEADSET_BATTERY_LOW.value})"
        }

        if (errorMsg != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                ErrorDialog(context).getDialog(errorMsg, "").show()
            }, 0)

            return false
        }
        return true
    }

    /**
     * Invoked by GtbGaiaInterface through the registered map entry. Each byte is printed as two
     * lowercase hex digits, so bytes 0x01, 0x0A and 0xFF become "v01.0a.ff".
     */
    internal fun setDeviceInfo(earbudsVersion: ByteArray, caseVersion: ByteArray) {
        val earbudVersionString = "v${earbudsVersion.joinToString(separator = ".") {
            String.format("%02x", it)
        }}"
        val caseVersionString = "v${caseVersion.joinToString(separator = ".") {
            String.format("%02x", it)
        }}"
        version.text = earbudVersionString
        dongleVersion.text = caseVersionString
        // Masking with 0xff stores unsigned values, so byte -1 becomes 255 rather than -1.
        fHelper.setCurrentVersion(earbudsVersion.map { it.toInt() and 0xff })
        checkVersion()
    }

    private fun checkVersionStatusAfter() {
        // With both the interval and the total at 5000 ms, the tick is irrelevant and `onFinish`
        // runs once after five seconds. That gives the GAIA reply and the check download time to
        // arrive.
        val timer = object: CountDownTimer(5000, 5000) {
            override fun onTick(millisUntilFinished: Long) { }

            override fun onFinish() {
                val versionStatus = fHelper.checkVersionStatus()
                Logger.log(true,"OTAHelper", "checkVersionStatusAfter : versionStatus=$versionStatus")
                // Outside test mode this only reveals the latest-version label for the dongle
                // model. The BOTH_HAVE comparison, its error dialog and the button reset run only
                // in test mode.
                if(!Config.IsTestMode){
                    if(DevicesActivity.headset?.model == DeviceModel.R55ES_DONGLE){
                        updateNote.visibility = GONE
                        lastestVersion.visibility = VISIBLE
                    }
                }else{
                    if (versionStatus != FirmwareHelper.VersionStatus.BOTH_HAVE) {
                        // Built like the firmware-download message, but with the info-download
                        // code and the reason recorded for the check package.
                        var msg = "E" + OTAErrorCode.ERR_OTA_DOWNLOAD_INFO.value + "\n" +
                                context.getString(R.string.gtb_ota_check_update_dialog)
                        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        val query = DownloadManager.Query()
                        query. setFilterById(checkFileID)
                        val cursor = manager.query(query)
                        if(cursor.moveToFirst()){
                            val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                            msg = "${msg}(${reason})"
                        }
                        ErrorDialog(context).getDialog(msg, "").show()

                        buttonState = false
                        lastestVersion.visibility = GONE
                        updateNote.visibility = VISIBLE
                        updateButtonUI(updateButton, buttonState, true)
                    } else {
                        buttonState = true
                        updateButtonUI(updateButton, buttonState, false)
                        checkVersion()
                    }
                }

                (context as BaseActivity).initView(this@FirmwareUpdateView.javaClass.name)
            }
        }
        timer.start()
    }

    /**
     * Shows the update note and enables the button when an update is needed. Its label still
     * follows `buttonState`. Otherwise the latest-version label appears only when the status is
     * BOTH_HAVE; for any other status the visibilities are left as they were.
     */
    private fun checkVersion() {
        if (fHelper.isNeedToUpdate()) {
            lastestVersion.visibility = GONE
            updateNote.visibility = VISIBLE
            updateButtonUI(updateButton, buttonState, true)
        } else {
            if (fHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE) {
                lastestVersion.visibility = VISIBLE
                updateNote.visibility = GONE
            }
        }
    }

    /**
     * `isFirmware` picks the label and `isEnabled` sets both the enabled flag and the alpha: 1
     * when enabled, 0.3 when disabled.
     */
    private fun updateButtonUI(button: Button, isFirmware: Boolean, isEnabled: Boolean) {
        if (isFirmware) {
            button.text = context.getString(R.string.gtb_ota_firmware_update)
        } else {
            button.text = context.getString(R.string.gtb_ota_check_update_button)
        }

        if (isEnabled) {
            button.isEnabled = true
            button.alpha = 1f
        } else {
            button.isEnabled = false
            button.alpha = 0.3f
        }
    }

    /**
     * Sub-codes appended in parentheses after the retry text in the battery and missing-device or
     * missing-file error messages.
     */
    enum class OTAMsg(val value: Int) {
        ALL_BATTERY_LOW(0),
        PHONE_BATTERY_LOW(1),
        HEADSET_BATTERY_LOW(2),
        NO_DEVICE(3),
        NO_FILE(4)
    }
}
