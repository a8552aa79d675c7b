/*
 * Runs the controller firmware update screen: it reads the current left, right and PD MCU
 * versions, fetches newer firmware when needed and flashes it. initUI registers mFirmwareHandler
 * with AsusDeviceManager before it requests device configs, so the version, success and failure
 * replies come back to this activity. When no firmware files are on disk, a two-stage download
 * runs through OnFinishedDownload, with firmwareUpdateStep marking the stage. The update buttons
 * set the per-MCU flags, and startUpdateFirmware flashes on a worker thread while the handler
 * callbacks clear those flags. The flags, the dialog and the USB-detach receiver are shared by the
 * UI thread, worker threads and device callbacks.
 */
package com.teltario.tessen

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.work.Data
import cc.lanlatra.librogtessen.asusController.AsusDeviceManager
import cc.lanlatra.librogtessen.asusController.AsusDeviceService
import cc.lanlatra.librogtessen.asusController.AsusUsbDevice
import cc.lanlatra.librogtessen.asusController.IAsusFirmwareHandler
import cc.lanlatra.librogtessen.asusController.helper.CommandCode
import cc.lanlatra.librogtessen.recorder.Preferences
import com.teltario.rog.libroglogger.RLog
import java.io.File
import java.io.FileInputStream
import unnamed.FirmwareHelper

/**
 * Firmware update screen: shows the current MCU firmware versions, downloads new firmware
 * and flashes it to the controller while a progress dialog is shown; failures are reported
 * in a dialog.
 */

class Firmware2Activity : ROGBaseActivity(), DownloadFileFromURLListener {
    companion object {
        /**
         * Compile-time constant read in onResume; while it is false, the application-device branch
         * there is never taken.
         */
        const val AutoUpdateTool = false

        const val TAG = "FirmwareActivity"
    }

    /**
     * Created in initUI, shown by startUpdateFirmware, and dismissed on right-MCU success, on a
     * reported failure, or in onDestroy.
     */
    var dlgLoading: UpdateFirmwareDialog? = null

    /**
     * Set only by btnFirmwareUpdateLocalOnClick and never cleared here, so every later
     * startUpdateFirmware in this activity flashes the bundled raw resources.
     */
    var useLocalFirmware = false
    /**
     * Set by the update button for each MCU whose version is older, or both set by the all-MCU
     * fallback in startUpdateFirmware; onUpdateFirmwareSuccess clears the flag for the MCU that
     * finished.
     */
    var updateRightFirmware = false
    var updateLeftFirmware = false
    /**
     * Set by onSwitchRightBootloader or the bootloader dialog, and cleared after
     * resumeUpdateRunnable restarts an update.
     */
    var switchToBootloader = false
    /**
     * 0 means the next finished download is the version info; 1 means it is the firmware archive
     * to unzip. updateFirmwareUpdateUI resets it to 0 before each fresh version download.
     */
    private var firmwareUpdateStep = 0

    /**
     * Set per MCU by onRunToApplication.
     */
    var switchToRightApplication = false
    var switchToLeftApplication = false
    /**
     * Incremented by startUpdateFirmwareTest and shown in the test toast.
     */
    var updateFirmwareTestCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware2)
        // init runs before initUI, so the base activity is set up before the handler is registered
        // and configs are requested.
        init()
        hideStatusBar()
        hideNavigationBar()
        initUI()
        // Preferences.init is called before the auto-updating flag is written on the next call.
        Preferences.init(this)


        Preferences.setAutoUpdatingFirmware(false)


        // The USB-detach receiver is registered here and again from onResume and handler
        // callbacks; it is unregistered on success, before a bootloader switch and in onDestroy.
        registerUSBDetached()
        // Keeps the screen on while this activity is visible, so the display stays awake during a
        // long flash.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        RLog.d(TAG, "onDestroy")
        // Dismissing the dialog here keeps it from outliving its activity window.
        dlgLoading?.dismiss()
        unregisterUSBDetached()
    }

    /**
     * Download start and progress are only logged; the screen shows no download progress.
     */
    override fun OnStartDownload() {
        RLog.v(TAG, "OnStartDownload")
    }

    override fun OnDownloading(vararg percent: Int?) {
        RLog.v(TAG, "OnDownloading")
    }

    /**
     * Two-stage handler; status is ignored. Example: with step 0 and a newer version known, step
     * becomes 1 and the firmware download starts; that download's completion arrives here with
     * step 1 and the archive is unzipped. Nothing happens when no newer firmware exists, and step
     * stays as it is.
     */
    override fun OnFinishedDownload(status: Int) {
        RLog.v(TAG, "OnFinishedDownload")

        if (AsusDeviceManager.asusDeviceInit()) {
            if (FirmwareHelper.loadFirmwareVersion(this) != null) {
                var newFirmware: Boolean = FirmwareHelper.isNewFirmware(
                        AsusDeviceManager.asusDevice.auraSetting.leftFirmwareVersion,
                        AsusDeviceManager.asusDevice.auraSetting.rightFirmwareVersion)

                if (newFirmware && firmwareUpdateStep == 0) {

                    firmwareUpdateStep += 1

                    // Each download uses a new DownloadFileFromURL whose listener is this
                    // activity, so its completion comes back into this method.
                    FirmwareHelper.downloadFileFromURL = DownloadFileFromURL()
                    FirmwareHelper.downloadFileFromURL.SetListener(this)
                    FirmwareHelper.downloadFirmware(this)
                } else if (newFirmware && firmwareUpdateStep == 1) {
                    if (FirmwareHelper.unzipFirmwareFile(this)) {
                        RLog.v("RogTessenActivity", "has new version firmware")
                    } else {
                        RLog.v("RogTessenActivity", "check unzip file not correct")
                    }
                }
            }
        } else {
            RLog.v("RogTessenActivity", "asus device not initial")
        }
    }


    override fun onResume() {
        super.onResume()
        setToolbar()
        hideNavigationBar()

        // Asking an application-mode device for its config again triggers onGetFirmwareVersion,
        // which refreshes the version labels after a resume.
        if (AsusDeviceManager.asusDeviceInit()) {
            if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE) {
                AsusDeviceManager.asusDevice.getConfig()
            }
        }

        // While a flash is running, resuming must not restart or reschedule it.
        if (AsusDeviceManager.isUpdatingFirmware) return

        // A right-MCU update is still pending, for example after returning from the USB permission
        // prompt. With permission granted, a background thread waits 4000 ms for the controller
        // before the update is restarted on the UI thread. Without it, the permission request is
        // shown again.
        if (updateRightFirmware) {
            if (AsusDeviceManager.hasUSBPermission(this)) {
                // Guards against several onResume calls during the 4000 ms wait each starting
                // their own thread; resumeUpdateRunnable clears it.
                if (!resumeUpdatePending) {
                    resumeUpdatePending = true
                    Thread {
                        Thread.sleep(4000)
                        runOnUiThread(resumeUpdateRunnable)
                    }.start()
                }
            } else {
                showRequestUSBPermissionDialog()
            }
        } else if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE &&
                   Firmware2Activity.AutoUpdateTool) {
            registerUSBDetached()
        } else {
            registerUSBDetached()
        }
    }

    private var resumeUpdatePending = false

    /**
     * Runs on the UI thread after the delay. It returns early if the activity was destroyed during
     * the sleep; otherwise it restarts the flash with the update flags still set.
     */
    private val resumeUpdateRunnable = Runnable {
        resumeUpdatePending = false
        if (isDestroyed) return@Runnable
        startUpdateFirmware()
        switchToBootloader = false
    }

    /**
     * Key codes that CommandCode knows return false for A and B, leaving them unconsumed, and true
     * for every other controller key, consuming it. All other codes go to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (CommandCode.KEY_CODE.byteToEnum(keyCode) != CommandCode.KEY_CODE.KEY_NONE) {
            return keyCode != CommandCode.KEY_CODE.KEY_A.keyCode && keyCode !=CommandCode.KEY_CODE.KEY_B.keyCode
        }

        return super.onKeyUp(keyCode, event)
    }

    private fun setToolbar() {
        setToolbarVisible(true)
        setToolbarTitle(getString(R.string.settings))
        setSettingVisible(false)
    }

    /**
     * Device callbacks can arrive off the UI thread. Callbacks that touch views wrap their work in
     * runOnUiThread, while those that only set flags write the fields directly.
     */
    private val mFirmwareHandler = object : IAsusFirmwareHandler {
        override fun onUpdateFirmwareProgress(currentPacket: Int, totalPacket: Int, mcu: CommandCode.FLASH_MCU) {

        }

        // Only a right-MCU success closes the dialog. Example: in an all-MCU flash both flags
        // start true; left success clears only the left flag and the dialog stays open, then right
        // success clears the right flag and closes it.
        override fun onUpdateFirmwareSuccess(mcu: CommandCode.FLASH_MCU) {
            if (mcu == CommandCode.FLASH_MCU.LEFT_MCU) {
                updateLeftFirmware = false
            } else if (mcu == CommandCode.FLASH_MCU.RIGHT_MCU) {
                updateRightFirmware = false

                if (dlgLoading!!.isShowing) dlgLoading?.dismiss()
            }

            unregisterUSBDetached()
        }

        // A message equal to that bootloader-switch text is treated as a normal step and leaves
        // the dialog open; any other message, including a missing one, closes the dialog and shows
        // the failure dialog.
        override fun onUpdateFirmwareFailure(data: Data) {
            val reason = data.getString("message")
            if (reason != "Current run in application device, switch to bootloader") {
                dlgLoading?.dismiss()
                showFirmwareUpdateFailureDialog(data)
            }
        }

        override fun onSwitchRightBootloader() {
            switchToBootloader = true
        }

        override fun onRunToApplication(mcu: CommandCode.FLASH_MCU) {
            if (mcu == CommandCode.FLASH_MCU.LEFT_MCU) {
                switchToLeftApplication = true
            } else if (mcu == CommandCode.FLASH_MCU.RIGHT_MCU) {
                switchToRightApplication = true
            }
        }

        // The layout is switched only while neither update flag is set, so version replies during
        // a flash do not replace the update layout with the latest-version one.
        override fun onGetFirmwareVersion(version: String, mcu: CommandCode.FLASH_MCU) {
            runOnUiThread {
                val newFirmware = FirmwareHelper.isNewFirmware(AsusDeviceManager.asusDevice.auraSetting.leftFirmwareVersion, AsusDeviceManager.asusDevice.auraSetting.rightFirmwareVersion)

                if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE) {
                    updateFirmwareVersionUI(version, mcu)

                    findViewById<TextView>(R.id.tvNotice).text = getString(R.string.firmware_update_note)
                } else if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE) {
                    // A device already in bootloader mode reports no usable version, so the right
                    // label shows the bootloader-mode text instead.
                    findViewById<TextView>(R.id.tvRightCurrentVersion).text = "${getString(R.string.right_handle_version)} ${getString(R.string.bootloader_mode)}"
                    findViewById<TextView>(R.id.tvNotice).text = getString(R.string.firmware_update_bootloader_note)
                }


                if (!updateLeftFirmware && !updateRightFirmware) {
                    if (newFirmware) {
                        RLog.v("FirmwareActivity", "has new version")
                        setUpdateFirmwareUI()
                    } else {
                        RLog.v("FirmwareActivity", "current latest version")
                        setLatestFirmwareUI()
                    }
                }
            }
        }

        override fun onStartUpdateFirmware(mcu: CommandCode.FLASH_MCU) {
            runOnUiThread {
                registerUSBDetached()

                // Passing the bootloader-mode string makes updateFirmwareVersionUI hide the left
                // and PD labels and show that MCU as in bootloader mode.
                updateFirmwareVersionUI(getString(R.string.bootloader_mode), mcu)
            }
        }

        override fun onStartDeviceFinish() {
            registerUSBDetached()
        }
    }

    /**
     * The first block picks label visibility: a bootloader device, or a version equal to the
     * bootloader-mode text, hides left and PD. Then only the label of the given MCU is written.
     * Example: RIGHT_MCU with that text hides left and PD, and the right label reads
     * right_handle_version then bootloader_mode. Any MCU other than these three writes no version
     * label.
     */
    private fun updateFirmwareVersionUI(version: String, mcu: CommandCode.FLASH_MCU) {
        if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.BOOTLOADER_DEVICE ||
            version == getString(R.string.bootloader_mode)) {
            findViewById<TextView>(R.id.tvRightCurrentVersion).text =
                    "${getString(R.string.current_version)} ${getString(R.string.bootloader_mode)}"
            findViewById<TextView>(R.id.tvLeftCurrentVersion).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvPDCurrentVersion).visibility = View.INVISIBLE
        }else {
            findViewById<TextView>(R.id.tvLeftCurrentVersion).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPDCurrentVersion).visibility = View.VISIBLE
        }

        if (mcu == CommandCode.FLASH_MCU.RIGHT_MCU) {
            findViewById<TextView>(R.id.tvRightCurrentVersion).text =
                    "${getString(R.string.right_handle_version)} $version"
        } else if (mcu == CommandCode.FLASH_MCU.LEFT_MCU) {
            findViewById<TextView>(R.id.tvLeftCurrentVersion).text =
                    "${getString(R.string.left_handle_version)} $version"
        } else if (mcu == CommandCode.FLASH_MCU.PD_MCU) {
            findViewById<TextView>(R.id.tvPDCurrentVersion).text =
                    "${getString(R.string.pd_handle_version)} $version"
        }
    }

    /**
     * Posted to the UI thread because failures are reported from worker threads. The message
     * includes the whole Data, and OK closes the activity.
     */
    private fun showFirmwareUpdateFailureDialog(data: Data) {
        runOnUiThread{
            AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
                    .setMessage("Firmware update failure. $data")
                    .setPositiveButton(getString(R.string.ok)) { dialog, i ->
                        finish()
                    }
                    .show()
        }
    }

    private fun initUI() {
        dlgLoading = UpdateFirmwareDialog(this)
        // The handler must be set before the getConfig calls so their version replies reach this
        // activity.
        AsusDeviceManager.asusDeviceFirmwareHandler = mFirmwareHandler
        if (AsusDeviceManager.asusDeviceInit()) {
            if (AsusDeviceManager.asusDevice.deviceType == AsusUsbDevice.ASUS_DEVICE.APPLICATION_DEVICE) {
                AsusDeviceManager.asusDevice.getConfig()
                // The call with no argument requests the default config; left and PD are then
                // requested separately.
                AsusDeviceManager.asusDevice.getConfig(CommandCode.FLASH_MCU.LEFT_MCU)
                AsusDeviceManager.asusDevice.getConfig(CommandCode.FLASH_MCU.PD_MCU)
            }
        }
        updateFirmwareUpdateUI()
    }

    /**
     * Both the bin and the checksum must exist to offer an update. Otherwise the latest-version
     * layout is shown and the two-stage download restarts from step 0.
     */
    private fun updateFirmwareUpdateUI() {
        if (FirmwareHelper.firmwareBinRealPath.length > 0 && File(FirmwareHelper.firmwareBinRealPath).exists() &&
                FirmwareHelper.firmwareChecksumRealPath.length > 0 && File(FirmwareHelper.firmwareChecksumRealPath).exists()) {
            setUpdateFirmwareUI()
        } else {
            setLatestFirmwareUI()
            firmwareUpdateStep = 0
            FirmwareHelper.downloadFileFromURL = DownloadFileFromURL()
            FirmwareHelper.downloadFileFromURL.SetListener(this)
            FirmwareHelper.downloadFirmwareVersion(this)
        }
    }

    fun btnFirmwareUpdateOnClick(view: View) {
        // Runs only when the firmware files exist. If neither MCU is newer, no flag is set and
        // startUpdateFirmware falls back to flashing all MCUs.
        if (view.isEnabled && FirmwareHelper.checkFirmwareFileExist()) {
            if (FirmwareHelper.isNewRightMcuFirmware(AsusDeviceManager.asusDevice.auraSetting.rightFirmwareVersion)) {
                updateRightFirmware = true
            }
            if(FirmwareHelper.isNewLeftMcuFirmware(AsusDeviceManager.asusDevice.auraSetting.leftFirmwareVersion)){
                updateLeftFirmware = true
            }

            startUpdateFirmware()
        }
    }

    /**
     * Skips the file check, because startUpdateFirmware then reads the bundled raw resources.
     */
    fun btnFirmwareUpdateLocalOnClick(view: View) {
        useLocalFirmware = true
        startUpdateFirmware()
    }

    private fun startDownloadFirmwareBin() {
        // Downloads only when the config is loaded, a newer version exists and the bin file is
        // missing.
        if (FirmwareHelper.rogFirmwareConfig != null && FirmwareHelper.isNewFirmware(AsusDeviceManager.asusDevice.auraSetting.leftFirmwareVersion, AsusDeviceManager.asusDevice.auraSetting.rightFirmwareVersion)) {
            if (FirmwareHelper.firmwareBinRealPath == "" || !File(FirmwareHelper.firmwareBinRealPath).exists()) {
                FirmwareHelper.downloadFileFromURL = DownloadFileFromURL()
                FirmwareHelper.downloadFileFromURL.SetListener(this)
                FirmwareHelper.downloadFirmware(this)
            }
        }
    }

    private fun startUpdateFirmware() {
        // The dialog is shown on the calling thread before the worker starts and cannot be
        // cancelled, so the user cannot dismiss it mid-flash.
        if (dlgLoading != null) {
            if (!dlgLoading!!.isShowing) {
                dlgLoading?.setCanceledOnTouchOutside(false)
                dlgLoading?.setCancelable(false)
                dlgLoading?.show()
                dlgLoading?.startGifAndProgress()
            }
        }

        if (AsusDeviceManager.asusDeviceInit()) {
            val thread = Thread {
                // The three branches below cover every flag combination, so this initial value is
                // always replaced once the file check passes.
                var mcuType = CommandCode.FLASH_MCU.UNKNOWN_ERROR
                if (FirmwareHelper.checkFirmwareFileExist() || useLocalFirmware) {
                    // Left takes priority. Example: with both flags true this run flashes LEFT_MCU
                    // only; after left success clears its flag, the next run picks RIGHT_MCU.
                    if (updateLeftFirmware) {
                        mcuType = CommandCode.FLASH_MCU.LEFT_MCU
                    }
                    else if (updateRightFirmware) {
                        mcuType = CommandCode.FLASH_MCU.RIGHT_MCU
                    }
                    else if (updateRightFirmware == false && updateLeftFirmware == false) {
                        // nothing selected: flash every MCU
                        mcuType = CommandCode.FLASH_MCU.ALL_MCU

                        updateRightFirmware = true
                        updateLeftFirmware = true
                    }

                    if (useLocalFirmware) {
                        // Both streams come from resources packaged in the app, so no download is
                        // needed.
                        AsusDeviceManager.asusDevice.startUpdateAllFirmware(resources.openRawResource(R.raw.gu200alv1_3_rv18_0_pv24),
                                resources.openRawResource(R.raw.gu200alv1_3_rv18_0_pv24_cksum), mcuType)
                    } else {
                        try {
                            // Both streams are opened only after the files are confirmed present.
                            // Any exception from opening or flashing closes the progress dialog
                            // and is shown in the failure dialog.
                            if (FirmwareHelper.checkFirmwareFileExist()) {
                                AsusDeviceManager.asusDevice.startUpdateAllFirmware(FileInputStream(FirmwareHelper.getFirmwareBinPath()),
                                        FileInputStream(FirmwareHelper.getFirmwareChecksumPath()), mcuType)
                            }
                        } catch (e: Exception) {
                            RLog.e(TAG, "startUpdateFirmware: ${e.message}")
                            mFirmwareHandler.onUpdateFirmwareFailure(
                                    Data.Builder().putString("message", e.message ?: e.toString()).build())
                        }
                    }
                }
            }
            thread.start()
        }
    }

    /**
     * Unregisters the detach receiver, then returns early without counting if the device is not
     * initialised; otherwise it counts the attempt and starts a normal update.
     */
    private fun startUpdateFirmwareTest() {
        unregisterUSBDetached()
        if (!AsusDeviceManager.asusDeviceInit()) return

        updateFirmwareTestCount += 1
        startUpdateFirmware()
    }

    /**
     * Shows the progress dialog, then on a worker thread registers and unregisters the detach
     * receiver before posting a toast with the current test count.
     */
    private fun _startUpdateFirmwareTest() {
        dlgLoading?.setCanceledOnTouchOutside(false)
        dlgLoading?.show()
        dlgLoading?.startGifAndProgress()
        val thread = Thread {
            registerUSBDetached()
            unregisterUSBDetached()
            runOnUiThread {
                Toast.makeText(this, "Firmware Auto update. count: $updateFirmwareTestCount",
                        Toast.LENGTH_LONG).show()

            }

        }
        thread.start()
    }
    /**
     * Agree sets switchToBootloader and unregisters the detach receiver before runToBootloader is
     * sent; Cancel does nothing.
     */
    private fun showSwitchBootloaderDialog() {
        AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
                .setMessage("Switch to update firmware mode. ")
                .setPositiveButton("Agree") { dialog, i ->
                    if (AsusDeviceManager.asusDeviceInit()) {
                        switchToBootloader = true
                        unregisterUSBDetached()
                        AsusDeviceManager.asusDevice.runToBootloader()
                    }
                }
                .setNegativeButton("Cancel") { dialog, i ->
                }
                .show()
    }

    /**
     * OK requests USB permission through a new AsusDeviceService. Any exception while building or
     * showing the dialog is printed and dropped.
     */
    fun showRequestUSBPermissionDialog() {
        try {
            AlertDialog.Builder(this, R.style.SingeChooseDialogStyle)
                    .setMessage("You need agree the bootloader device permission to update firmware")
                    .setPositiveButton(getString(R.string.ok)) { dialog, i ->
                        val asusDeviceService = AsusDeviceService()
                        asusDeviceService.requestUSBPermission(this)
                    }
                    .show()
        } catch (e: Exception) {
            System.out.print(e.message)
        }
    }


    /**
     * Latest-version layout: the notice and update button are set to INVISIBLE, so they keep their
     * space in the layout.
     */
    fun setLatestFirmwareUI() {
        findViewById<TextView>(R.id.tvLatestVersion).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvRightCurrentVersion).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvLeftCurrentVersion).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPDCurrentVersion).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvNotice).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnFirmwareUpdate).visibility = View.INVISIBLE
    }

    /**
     * Update layout: the latest-version label is set to GONE and gives up its space, while the
     * notice and update button appear.
     */
    fun setUpdateFirmwareUI() {
        findViewById<TextView>(R.id.tvLatestVersion).visibility = View.GONE

        findViewById<TextView>(R.id.tvRightCurrentVersion).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvLeftCurrentVersion).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvPDCurrentVersion).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvNotice).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnFirmwareUpdate).visibility = View.VISIBLE
    }

}
