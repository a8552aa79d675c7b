/*
 * Runs the firmware update screen for one headset with two firmware parts, each tracked by its own
 * FirmwareHelper. On open it reads both current versions from the device, downloads a check
 * archive and, after a fixed 5 s wait, decides which parts need updating. The update button
 * downloads the needed bin archives; the download-complete receiver sets flags and unzips them,
 * and the headset is flashed through EssCommand. When both parts need updating, the first part is
 * flashed first and the second is unzipped and flashed only after the first reports success.
 * triggerButton, buttonState and the download IDs are the shared state that ties these stages
 * together.
 */
package com.teltario.armourycrate.headsetlib.ui.device.r75h2.activity

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.teltario.armourycrate.headsetlib.R
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.helper.FirmwareHelper
import com.teltario.armourycrate.headsetlib.helper.hid.EssCommand
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialogBuilder
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.ui.peripheral.PeripheralContent
import com.teltario.armourycrate.headsetlib.utils.DEBUG
import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File
import java.io.FileInputStream
import java.util.Locale

class UpdateActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null only while a created, not
         * yet destroyed screen exists.
         */
        var activeActivity: UpdateActivity? = null
        const val PICK_FILE_RESULT_CODE = 1

        const val TAG = "UpdateActivity_R75H2"

        /**
         * Passed as the first argument of every Logger.log call here.
         */
        val LOG_METHODS_UPGRADE = DEBUG.GaiaUpgrade.UPGRADING
    }

    /**
     * Records which part or parts the next flash targets. It stays INIT until checkVersion or a
     * file button picks a value, and BOTH_UPDATE is switched to IG_UPDATE partway through a
     * combined update.
     */
    enum class TriggerButton {
        INIT,
        ESS_UPDATE,
        IG_UPDATE,
        BOTH_UPDATE,
        ESS_LOCAL_FILE,
        IG_LOCAL_FILE
    }

    lateinit var headset: DeviceBase
    lateinit var loadingModalView: LoadingModalView
    private var selectedFileByteArray: ByteArray? = null
    private lateinit var essFHelper: FirmwareHelper
    private lateinit var igFHelper: FirmwareHelper
    private var selectedFileUri: Uri? = null
    /**
     * True makes the update button start downloads; false turns it into a "check again" button
     * that reruns checkVersionObtained. It becomes false only when the 5 s download check fails.
     */
    private var buttonState = true
    /**
     * -999 marks an ID as not yet assigned. The receiver's -1 default for a missing extra then
     * matches none of these three IDs.
     */
    var checkFileID: Long = -999
    var essBinFileID: Long = -999
    var igBinFileID: Long = -999
    /**
     * Set by the download receiver and read by the 5 s check in onClick. Both flags are cleared at
     * the start of each click.
     */
    private var isEssFile: Boolean = false
    private var isIgFile: Boolean = false
    private var triggerButton: TriggerButton = TriggerButton.INIT
    /**
     * Holds the first part's share of a combined update's progress, half of its reported percent.
     * It is reset to 0 once an update finishes.
     */
    private var totalPercent: Int = 0
    private var versionTimer: CountDownTimer? = null
    private val updateHandler = Handler(Looper.getMainLooper())

    private fun getUpdateTestButton() : ImageButton {
        return findViewById(R.id.to_update_activity_btn)
    }
    private fun getUpdateEssFileButton() : ImageButton {
        return findViewById(R.id.update_ess_file_btn)
    }
    private fun getUpdateIgFileButton() : ImageButton {
        return findViewById(R.id.update_ig_file_btn)
    }
    private fun getEssVersionTitle() : TextView {
        return findViewById(R.id.essVersionTitle)
    }
    private fun getEssVersionNum() : TextView {
        return findViewById(R.id.essVersionNum)
    }
    private fun getEssLastestVersion() : TextView {
        return findViewById(R.id.essLastestVersion)
    }
    private fun getIgVersionTitle() : TextView {
        return findViewById(R.id.igVersionTitle)
    }
    private fun getIgVersionNum() : TextView {
        return findViewById(R.id.igVersionNum)
    }
    private fun getIgLastestVersion() : TextView {
        return findViewById(R.id.igLastestVersion)
    }
    private fun getUpdateBtn() : Button {
        return findViewById(R.id.update_btn)
    }
    private fun getUpdateNote() : LinearLayout {
        return findViewById(R.id.update_note)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        activeActivity = this
        PeripheralContent.ITEM_MAP[intent.getStringExtra("device_address") as String]?.let {
            headset = it
        } ?: finish()
        setContentView(R.layout.r75h2_activity_update)

        findViewById<TextView>(R.id.title).text = intent.getStringExtra("device_name")
        val audioString =
            "Audio " + "${getString(R.string.ota_current_version)}"
        val igString =
            "Microphone " + "${getString(R.string.ota_current_version)}"
        getEssVersionTitle().text = audioString
        getIgVersionTitle().text = igString
        getUpdateTestButton().visibility = View.GONE

        updateButtonUI(getUpdateBtn(), buttonState, enable = false)

        getUpdateEssFileButton().visibility = View.GONE
        getUpdateIgFileButton().visibility = View.GONE

        getUpdateBtn().setOnClickListener(this)
        getUpdateEssFileButton().setOnClickListener(this)
        getUpdateIgFileButton().setOnClickListener(this)

        // initialize helper and check version file
        essFHelper = FirmwareHelper(this)
        igFHelper = FirmwareHelper(this)
        // Stores a reference to updateHeadset in FirmwareHelper.Callbacks. Apart from the
        // file-pick path in onActivityResult, this class never calls updateHeadset directly, so
        // the download path reaches it only through this reference.
        FirmwareHelper.Callbacks.updateHeadset = ::updateHeadset
        // Registered here and unregistered in onDestroy. Download IDs are matched against
        // checkFileID, essBinFileID and igBinFileID.
        registerReceiver(downloadCompletedReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        loadingModalView = LoadingModalView(this)

        // Must run after loadingModalView is created, because checkVersionObtained shows it
        // straight away.
        checkVersionObtained()
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        super.onDestroy()
        // Cancels the pending 5 s timer and any delayed download check, so neither touches views
        // after the screen is destroyed.
        versionTimer?.cancel()
        updateHandler.removeCallbacksAndMessages(null)
        loadingModalView.dismiss()
        activeActivity = null
        unregisterReceiver(downloadCompletedReceiver)
    }

    /**
     * Resets both helpers before asking the device for versions and starting the check download.
     * checkVersionStatusAfter then gives these replies 5 s before it judges the status.
     */
    private fun checkVersionObtained() {
        loadingModalView.show()
        loadingModalView.setMessage(getString(R.string.load))
        essFHelper.reset()
        igFHelper.reset()
        getDeviceVersion()
        getDownloadCheckFile()
        checkVersionStatusAfter()

    }

    private fun getDeviceVersion() {
        // check current version
        EssCommand.getEssFwVersion(::onEssFwVersionGot)
        EssCommand.getIgFwVersion(::onIgFwVersionGot)
    }

    private fun getDownloadCheckFile() {
        checkFileID = essFHelper.downloadCheckZip()
    }

    private fun checkVersionStatusAfter() {
        // Uses a single 5000 ms tick purely as a delay, which is why onTick is empty.
        versionTimer = object : CountDownTimer(5000, 5000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val statusEss = essFHelper.checkVersionStatus()
                val statusIg = igFHelper.checkVersionStatus()
                // Both statuses BOTH_HAVE: the button is reset to its download mode and
                // checkVersion compares versions. buttonState false without both: an error dialog
                // shows the first part's status name and the button stays enabled for another
                // check. buttonState true without both: the else branch shows both "latest"
                // labels. The loading modal is dismissed in every case.
                if((statusEss == FirmwareHelper.VersionStatus.BOTH_HAVE && statusIg == FirmwareHelper.VersionStatus.BOTH_HAVE) || !buttonState) {
                    if ( statusEss == FirmwareHelper.VersionStatus.BOTH_HAVE && statusIg == FirmwareHelper.VersionStatus.BOTH_HAVE || buttonState ) {
                        buttonState = true
                        updateButtonUI(getUpdateBtn(), buttonState, enable = false)
                        checkVersion() // compare the version to see if there need to update
                    } else {
                        ErrorDialogBuilder(this@UpdateActivity).getDialog(statusEss.name, "").show()
                        updateButtonUI(getUpdateBtn(), buttonState, enable = true)
                    }
                } else {
                    getUpdateNote().visibility = View.GONE
                    getEssLastestVersion().visibility = View.VISIBLE
                    getIgLastestVersion().visibility = View.VISIBLE
                }
                loadingModalView.dismiss()
            }
        }.start()
    }

    private fun onEssFwVersionGot(version: String) {
        // Parses a dotted version such as "1.2.3" into [1, 2, 3]. At least three numeric parts are
        // needed for the format below.
        val versionArr = version.split(".").map { it.toInt() }
        this@UpdateActivity.runOnUiThread {
            updateButtonUI(getUpdateBtn(), buttonState, enable = false)
            essFHelper.setCurrentVersion(versionArr)
            val builder = String.format(
                Locale.US,
                "%d.%d.%d",
                versionArr[0],
                versionArr[1],
                versionArr[2]
            )
            getEssVersionNum().text = builder
        }
        // Called outside the runOnUiThread block but posts its own UI block. Off the main thread
        // both blocks are queued in order, and on the main thread the first runs at once, so
        // setCurrentVersion always happens before isNeedToUpdate is read.
        checkVersion() // compare the version to see if there need to update
    }

    private fun onIgFwVersionGot(version: String) {
        // The literal "ffffffff" is swapped for "-1" so that toInt() can parse it, and the label
        // then shows -1.
        val versions = if (version == "ffffffff") "-1" else version // "ffffffff" -> "-1"
        // Only the first dot-separated number is used for this part; for example "7" gives [7] and
        // is shown as "7".
        val versionArr = versions.split(".").map { it.toInt() }
        this@UpdateActivity.runOnUiThread {
            updateButtonUI(getUpdateBtn(), buttonState, enable = false)
            igFHelper.setCurrentVersion(versionArr)
            val builder = String.format(
                Locale.US,
                "%d",
                versionArr[0]
            )
            getIgVersionNum().text = builder
        }
        checkVersion() // compare the version to see if there need to update
    }

    /**
     * Hides both "latest" labels first, then shows the label of each part that does not need an
     * update. The first matching branch decides triggerButton and enables the button.
     */
    private fun checkVersion() {
        this@UpdateActivity.runOnUiThread {
            getEssLastestVersion().visibility = View.INVISIBLE
            getIgLastestVersion().visibility = View.INVISIBLE

            if(essFHelper.isNeedToUpdate() && igFHelper.isNeedToUpdate()) {
                triggerButton = TriggerButton.BOTH_UPDATE
                updateButtonUI(getUpdateBtn(), buttonState, enable = true)
            } else if (essFHelper.isNeedToUpdate()) {
                getIgLastestVersion().visibility = View.VISIBLE
                triggerButton = TriggerButton.ESS_UPDATE
                updateButtonUI(getUpdateBtn(), buttonState, enable = true)
            } else if (igFHelper.isNeedToUpdate()) {
                getEssLastestVersion().visibility = View.VISIBLE
                triggerButton = TriggerButton.IG_UPDATE
                updateButtonUI(getUpdateBtn(), buttonState, enable = true)
            } else { // nothing to update
                // If neither helper reports BOTH_HAVE, the check ends here with both labels hidden
                // and the button left as it is.
                if(essFHelper.checkVersionStatus() != FirmwareHelper.VersionStatus.BOTH_HAVE && igFHelper.checkVersionStatus() != FirmwareHelper.VersionStatus.BOTH_HAVE) return@runOnUiThread
                if(essFHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE && igFHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE) {
                    // The update note is hidden only when both parts are current.
                    getUpdateNote().visibility = View.GONE
                    getEssLastestVersion().visibility = View.VISIBLE
                    getIgLastestVersion().visibility = View.VISIBLE
                }
                if(essFHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE) {
                    getEssLastestVersion().visibility = View.VISIBLE
                }
                if(igFHelper.checkVersionStatus() == FirmwareHelper.VersionStatus.BOTH_HAVE) {
                    getIgLastestVersion().visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * state picks the label: true shows the firmware update text, false the check-for-update text.
     * enable switches between enabled at full opacity and disabled at 0.3 alpha. The work is
     * posted to the UI thread, so callbacks on other threads can call this.
     */
    private fun updateButtonUI(button: Button, state: Boolean, enable: Boolean) {
        runOnUiThread {
            if (state) {
                button.text = getString(R.string.ota_firmware_update)
            } else {
                button.text = getString(R.string.ota_check_firmware_update)
            }

            if (enable) {
                button.isEnabled = true
                button.alpha = 1f
            } else {
                button.isEnabled = false
                button.alpha = 0.3f
            }
        }
    }

    /**
     * Clears both download flags before any branch, so the 5 s check below sees only downloads
     * that finish after this click.
     */
    override fun onClick(view: View) {
        isEssFile = false
        isIgFile = false
        loadingModalView.show()
        loadingModalView.setMessage(getString(R.string.load))
        when (view.id) {
            R.id.update_btn -> {
                if (!buttonState) {
                    checkVersionObtained()
                } else {
                    loadingModalView.setMessage(getString(R.string.downloading))
                    if (triggerButton == TriggerButton.ESS_UPDATE|| triggerButton == TriggerButton.BOTH_UPDATE ) {
                        Logger.log(LOG_METHODS_UPGRADE, TAG, "ESS_UPDATE : $buttonState")
                        // Keeps the returned ID so the receiver can tell this archive's completion
                        // apart from the others.
                        essBinFileID = essFHelper.downloadBinZip()
                    }
                    if (triggerButton == TriggerButton.IG_UPDATE || triggerButton == TriggerButton.BOTH_UPDATE ) {
                        Logger.log(LOG_METHODS_UPGRADE, TAG, "IG_UPDATE : $buttonState")
                        igBinFileID = igFHelper.downloadBinZip()
                    }
                    // Gives the downloads 5 s. Example: with BOTH_UPDATE, if only the first
                    // archive finishes, isIgFile stays false, so an error is shown and buttonState
                    // turns false. The next press then reruns the version check instead of
                    // downloading. On success nothing happens here, and the loading modal stays up
                    // for the flashing stage.
                    updateHandler.postDelayed({
                        if ( (triggerButton == TriggerButton.BOTH_UPDATE && (!isEssFile || !isIgFile))|| (triggerButton == TriggerButton.ESS_UPDATE && !isEssFile)|| (triggerButton == TriggerButton.IG_UPDATE && !isIgFile) ) {
                            loadingModalView.dismiss()
                            ErrorDialogBuilder(this).getDialog(getString(R.string.check_update_dialog), "").show()
                            buttonState = false
                            updateButtonUI(getUpdateBtn(), buttonState, enable = true)
                        }
                    }, 5000)
                }
            }
            // Sets triggerButton before opening the chooser, so onActivityResult knows which
            // helper should take the picked file. Both file buttons are set to GONE in onCreate.
            R.id.update_ess_file_btn, R.id.update_ig_file_btn -> {
                if(view.id == R.id.update_ess_file_btn) {
                    Logger.log(LOG_METHODS_UPGRADE, TAG, "ESS_LOCAL_FILE")
                    triggerButton = TriggerButton.ESS_LOCAL_FILE
                }
                if(view.id == R.id.update_ig_file_btn) {
                    Logger.log(LOG_METHODS_UPGRADE, TAG, "IG_LOCAL_FILE")
                    triggerButton = TriggerButton.IG_LOCAL_FILE
                }
                val intent =
                    Intent(Intent.ACTION_GET_CONTENT).apply {
                        type = "*/*" // allow all files
                    }
                val chooseFile =
                    Intent.createChooser(intent, "Choose a file")
                ActivityCompat.startActivityForResult(this, chooseFile, PICK_FILE_RESULT_CODE, null)
            }
        }
    }

    /**
     * Reads the unzipped bin into a buffer sized to the file length and passes it to EssCommand.
     * BOTH_UPDATE enters only the first branch. The second part is flashed on a later call, after
     * onResultGot has switched triggerButton to IG_UPDATE.
     */
    private fun updateHeadset() {
        Logger.log(LOG_METHODS_UPGRADE, TAG, "updateHeadset")
        loadingModalView.setMessage(getString(R.string.r75_update_prepare))
        if (triggerButton == TriggerButton.ESS_UPDATE || triggerButton == TriggerButton.ESS_LOCAL_FILE ||triggerButton == TriggerButton.BOTH_UPDATE) {
            selectedFileUri = Uri.parse(essFHelper.getUnzippedBinFilePath())
            if (null == selectedFileUri) return
            // If the parsed URI has no path, this returns without flashing and leaves the loading
            // modal as it is.
            val path = selectedFileUri?.path ?: return
            val file = File(path)
            selectedFileByteArray = ByteArray(file.length().toInt())
            val inputStream = FileInputStream(file)
            inputStream.read(selectedFileByteArray)
            inputStream.close()

            EssCommand.updateESSFW(selectedFileByteArray, ::onProgressGot, ::onResultGot)
        }
        if (triggerButton == TriggerButton.IG_UPDATE || triggerButton == TriggerButton.IG_LOCAL_FILE) {
            selectedFileUri = Uri.parse(igFHelper.getUnzippedBinFilePath())
            if (null == selectedFileUri) return
            val path = selectedFileUri?.path ?: return
            val file = File(path)
            selectedFileByteArray = ByteArray(file.length().toInt())
            val inputStream = FileInputStream(file)
            inputStream.read(selectedFileByteArray)
            inputStream.close()

            EssCommand.updateIGFW(selectedFileByteArray, ::onProgressGot, ::onResultGot)
        }
    }

    /**
     * BOTH_UPDATE shows half the first part's percent; for example 100 becomes 50. During the
     * second stage, a nonzero totalPercent adds half of the new percent: 50 + 60/2 = 80. A
     * standalone update shows the raw percent because totalPercent is 0.
     */
    private fun onProgressGot(percent: Int) {
        this@UpdateActivity.runOnUiThread {
            if (triggerButton == TriggerButton.BOTH_UPDATE) {
                totalPercent = percent.div(2)
                loadingModalView.setMessage("$totalPercent %")
            } else if (triggerButton == TriggerButton.IG_UPDATE && totalPercent != 0 ) {
                val sumPercent = totalPercent + percent.div(2)
                loadingModalView.setMessage("$sumPercent%")
            } else {
               loadingModalView.setMessage("$percent %")
            }
        }
    }

    /**
     * Only rst == 1 is acted on; any other value leaves the screen and the loading modal
     * unchanged.
     */
    private fun onResultGot(
        rst: Int
    ) {
        Logger.log(LOG_METHODS_UPGRADE, TAG, "onResultGot", "rst=${rst}")
        if (rst == 1) {
            // Re-reads the version of the part just flashed for a single-part update. BOTH_UPDATE
            // matches neither case, so the first part's version is not refreshed here.
            when (triggerButton) {
                TriggerButton.ESS_UPDATE,TriggerButton.ESS_LOCAL_FILE -> {
                    EssCommand.getEssFwVersion(::onEssFwVersionGot)
                }
                TriggerButton.IG_UPDATE, TriggerButton.IG_LOCAL_FILE -> {
                    EssCommand.getIgFwVersion(::onIgFwVersionGot)
                }
                else -> {}
            }
            // Starts the second half of a combined update: switching to IG_UPDATE sends the next
            // updateHeadset call to the second part and keeps the progress offset.
            if(triggerButton == TriggerButton.BOTH_UPDATE) {
                triggerButton = TriggerButton.IG_UPDATE
                igFHelper.unzipBinZip()
            } else {
                this@UpdateActivity.runOnUiThread {
                    loadingModalView.dismiss()
                    // Resetting totalPercent stops a later single IG_UPDATE from being shown as
                    // the second half of a combined run.
                    totalPercent = 0
                    ErrorDialogBuilder(
                        this
                    ).getDialog(
                        "Reconnect is required for the firmware update to take effect", ""
                    ).show()
                }
            }
        }
    }

    private val downloadCompletedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // When the check archive completes, both helpers unzip it and parse the JSON under
            // their own key before checkVersion compares versions.
            if (downloadId == checkFileID) {
                essFHelper.unzipCheckZip()
                essFHelper.getJsonFromFile()
                essFHelper.parseJsonString("ROG_CETRA_TRUE_WIRELESS_PRO_ESS")
                igFHelper.unzipCheckZip()
                igFHelper.getJsonFromFile()
                igFHelper.parseJsonString("ROG_CETRA_TRUE_WIRELESS_PRO_IG")
                checkVersion()
            } // 當下載的bin檔案下載完成後，觸發事件把東西取出來

            if(downloadId == essBinFileID) {
                isEssFile = true
                essFHelper.unzipBinZip()
            }
            // In BOTH_UPDATE, completing the second archive only sets its flag. Its unzip is left
            // to onResultGot, after the first part has been flashed. In every other mode it is
            // unzipped at once.
            if( !(triggerButton == TriggerButton.BOTH_UPDATE && downloadId == igBinFileID) ) {
                if(downloadId == igBinFileID) {
                    isIgFile = true
                    igFHelper.unzipBinZip()
                }
            } else {
                isIgFile = true
            }
        }
    }

    /**
     * The request code filters out unrelated results. A cancelled pick or a different request
     * dismisses the loading modal shown by onClick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_FILE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the uri to the file that's selected from the file manager
                selectedFileUri = data?.data
                when (triggerButton) {
                    // Copies the picked file into the app's external Downloads folder under a
                    // fixed name for each part, ESS.rom or IG.bin.
                    TriggerButton.ESS_LOCAL_FILE -> selectedFileUri?.let { essFHelper.saveAnswerFileFromUri(it, File("${getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS)}/ESS.rom"), this) }
                    TriggerButton.IG_LOCAL_FILE -> selectedFileUri?.let { igFHelper.saveAnswerFileFromUri(it, File("${getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS)}/IG.bin"), this) }
                    else -> {}
                }
                // Called directly, whatever the trigger. It then reads whatever path
                // getUnzippedBinFilePath returns for the chosen part.
                updateHeadset()
            } else {
                loadingModalView.dismiss()
            }
        } else {
            loadingModalView.dismiss()
        }
    }
}
