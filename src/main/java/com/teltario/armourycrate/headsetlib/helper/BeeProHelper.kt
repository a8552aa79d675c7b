/*
 * Keeps one process-wide link to one headset. Callers open the control channel and send requests;
 * answers come back through GObserver entries (connection) or the Callbacks hooks (battery,
 * version, engagement). Every manager callback is re-posted to a main-looper handler, so onAck,
 * onEvent and the fields they change run on that thread. A firmware update is a chain:
 * setMFilePath, loadImageBinInfo, then setOtaConfig, after which each successful ack sends the
 * next block until OPCODE_OTA_END. The manager is looked up again on every send, so nothing is
 * sent until a service, update context or settings activity is present.
 */
package com.teltario.armourycrate.headsetlib.helper

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.realsil.sdk.bbpro.BeeProManager
import com.realsil.sdk.bbpro.BumblebeeCallback
import com.realsil.sdk.bbpro.params.Mmi
import com.realsil.sdk.bbpro.params.StatusIndex
import com.teltario.armourycrate.headsetlib.gtbstudio.GObserver
import com.teltario.armourycrate.headsetlib.service.AsusHeadsetService
import com.teltario.armourycrate.headsetlib.ui.device.r55.activity.DevicesActivity
import com.teltario.armourycrate.headsetlib.ui.modal.ErrorDialogBuilder
import com.teltario.armourycrate.headsetlib.ui.modal.LoadingModalView
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File
import java.util.UUID

/**
 * The R55 headsets' settings, battery and firmware over the BBPro SPP channel (BeeProManager).
 * Answers arrive on the manager's thread and are handled on the main thread.
 */
object BeeProHelper {
    private const val TAG = "BeeProHelper"
    private const val LOG_METHODS = true
    /**
     * The last block is shorter when the image size is not a multiple of 256: 600 bytes go out as
     * 256, 256 and 88.
     */
    private const val OTA_CHUNK = 256

    /**
     * One optional hook per kind of answer. Setting a hook replaces the previous one, and an
     * answer that arrives with no hook set is dropped.
     */
    class Callbacks {
        private var updateBatteryUI: ((Boolean, Boolean, Int, Int) -> Unit)? = null
        private var updateVersionNumberUI: ((MutableList<Int>) -> Unit)? = null
        private var getIsEngaged: ((Boolean) -> Unit)? = null

        fun setUpdateBatteryUI(callback: (Boolean, Boolean, Int, Int) -> Unit) { updateBatteryUI = callback }
        fun setUpdateVersionNumberUI(callback: (MutableList<Int>) -> Unit) { updateVersionNumberUI = callback }
        fun setGetIsEngaged(callback: (Boolean) -> Unit) { getIsEngaged = callback }

        internal fun batteryUI(leftConnected: Boolean, rightConnected: Boolean, leftLevel: Int, rightLevel: Int) = updateBatteryUI?.invoke(leftConnected, rightConnected, leftLevel, rightLevel)
        internal fun versionNumberUI(version: MutableList<Int>) = updateVersionNumberUI?.invoke(version)
        internal fun isEngaged(engaged: Boolean) = getIsEngaged?.invoke(engaged)
    }

    val callbacks = Callbacks()

    private val observers = mutableListOf<GObserver>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var lastDevice: BluetoothDevice? = null
    private var gamingModeState = -1
    private var leftBatLevel = 0
    private var rightBatLevel = 0
    private var ttsLanguage = 1
    private var currentSettingsActivity: Activity? = null
    private var currentUpdateActivity: Activity? = null
    private var updateContext: Context? = null
    private var mFilePath: String? = null
    private var image: ByteArray? = null
    /**
     * -1 means no update is running; otherwise it is the index of the next byte to send.
     * Disconnect, failure and OTA_END all reset it, and sendNextChunk does nothing while it is
     * negative.
     */
    private var otaOffset = -1
    private var dfuProgressBar: LoadingModalView? = null

    /**
     * The manager reports on its own thread, so each override only posts to the main-thread
     * handler, where the work runs in order with the UI.
     */
    private val callback = object : BumblebeeCallback() {
        override fun onStateChanged(state: Int) {
            handler.post {
                Logger.log(LOG_METHODS, TAG, "onStateChanged", "$state")
                if (state == BeeProManager.STATE_CONNECTED) {
                    // Notifying a copy of the list lets an observer such as versionObserver remove
                    // itself during the loop. The three requests that follow are answered later
                    // through onEvent.
                    observers.toList().forEach { it.somethingDone(0, "connected") }
                    send(BeeProManager.OPCODE_GET_GAMING_MODE)
                    send(BeeProManager.OPCODE_GET_LANGUAGE)
                    getBatteryStatus()
                } else if (state == BeeProManager.STATE_DISCONNECTED) {
                    // A link lost during an update counts as a failed update. Battery is then
                    // shown as both sides disconnected at level 0.
                    if (otaOffset >= 0) otaFailed()
                    otaOffset = -1
                    callbacks.batteryUI(false, false, 0, 0)
                }
            }
        }

        override fun onAckReceived(opcode: Int, errorcode: Byte) {
            handler.post { onAck(opcode, errorcode) }
        }

        override fun onEventReported(event: Int, data: ByteArray) {
            handler.post { onEvent(event, data) }
        }
    }

    /**
     * The active service comes first, then the update context, then the settings activity. If none
     * is set, this returns null and every send reports false.
     */
    private fun manager(): BeeProManager? {
        val context = AsusHeadsetService.getActiveService() ?: updateContext ?: currentSettingsActivity
        return context?.let { BeeProManager.getInstance(it).apply { addManagerCallback(callback) } }
    }

    /**
     * Returns false when there is no manager or the manager refuses the command, so callers know
     * not to wait for an answer.
     */
    private fun send(opcode: Int, vararg params: Byte): Boolean = manager()?.sendCommand(opcode, params) ?: false

    private fun onAck(opcode: Int, status: Byte) {
        Logger.log(LOG_METHODS, TAG, "onAck", "opcode=$opcode status=$status")
        when (opcode) {
            // Any ack to a button command triggers a fresh gaming mode read, which is how
            // toggleGamingMode's result reaches the settings page.
            BeeProManager.OPCODE_MMI -> send(BeeProManager.OPCODE_GET_GAMING_MODE)
            BeeProManager.OPCODE_OTA_START, BeeProManager.OPCODE_OTA_DATA ->
                if (status == BeeProManager.ACK_SUCCESS) sendNextChunk() else otaFailed()
            BeeProManager.OPCODE_OTA_END -> {
                // The offset is cleared first, so a late data ack cannot send more blocks. On
                // success, the version is read again and the new one reaches versionNumberUI.
                otaOffset = -1
                dismissDfuProgressBar(currentUpdateActivity)
                if (status == BeeProManager.ACK_SUCCESS) send(BeeProManager.OPCODE_GET_VERSION) else otaFailed()
            }
        }
    }

    private fun onEvent(event: Int, data: ByteArray) {
        Logger.log(LOG_METHODS, TAG, "onEvent", "event=$event data=${data.joinToString(",")}")
        when (event) {
            // Four bytes: left flag, left level, right flag, right level. A side counts as
            // connected only when its flag is exactly 1.
            BeeProManager.OPCODE_GET_BATTERY -> if (data.size >= 4) {
                leftBatLevel = data[1].toInt()
                rightBatLevel = data[3].toInt()
                callbacks.batteryUI(data[0].toInt() == 1, data[2].toInt() == 1, leftBatLevel, rightBatLevel)
            }
            BeeProManager.OPCODE_GET_GAMING_MODE -> if (data.isNotEmpty()) {
                gamingModeState = data[0].toInt()
                (currentSettingsActivity as? DevicesActivity)?.updateGamingModeByHeadset()
            }
            BeeProManager.OPCODE_GET_LANGUAGE -> if (data.isNotEmpty()) {
                ttsLanguage = data[0].toInt()
                DevicesActivity.headset?.settings?.ttsLanguage = ttsLanguage
            }
            BeeProManager.OPCODE_GET_VERSION -> if (data.size >= 4) {
                // Masking with 0xFF keeps values above 127 positive (byte -1 becomes 255). All
                // bytes are passed on, not just the first four.
                callbacks.versionNumberUI(data.map { it.toInt() and 0xFF }.toMutableList())
            }
            // Only status answers for the index that getIsEngaged asks about are handled.
            BeeProManager.OPCODE_GET_STATUS -> if (data.size >= 2 && data[0] == StatusIndex.STATUS_INDEX_RWS_STATE) {
                callbacks.isEngaged(data[1].toInt() == 1)
            }
        }
    }

    fun getUuid(): UUID = GTB.R55.uuid

    fun addObserver(observer: GObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun removeObserver(observer: GObserver) {
        observers.remove(observer)
    }

    /** Opens the control channel of the headset; observers get state 0 once it is up. */
    fun connectToControl(device: BluetoothDevice) {
        lastDevice = device
        // The white model serves the same protocol under its own UUID.
        val uuid = if (device.uuids?.contains(ParcelUuid(GTB.WhiteR55.uuid)) == true) GTB.WhiteR55.uuid else getUuid()
        manager()?.connect(device, uuid)
    }

    /** Reconnects to the last headset if needed and asks for its firmware version. */
    fun connectRemoteDevice() {
        val manager = manager() ?: return
        if (manager.state == BeeProManager.STATE_CONNECTED) {
            send(BeeProManager.OPCODE_GET_VERSION)
        } else {
            // versionObserver runs on the next connected notice. With no saved device, it waits
            // for whatever connection comes next.
            lastDevice?.let { connectToControl(it) }
            addObserver(versionObserver)
        }
    }

    /**
     * It removes itself before sending, so the version is asked for once per connectRemoteDevice
     * call.
     */
    private val versionObserver = object : GObserver {
        override fun somethingDone(state: Int, msg: String) {
            removeObserver(this)
            send(BeeProManager.OPCODE_GET_VERSION)
        }
    }

    fun getBatteryStatus() {
        send(BeeProManager.OPCODE_GET_BATTERY)
    }

    fun getLeftBatLevel() = leftBatLevel

    fun getRightBatLevel() = rightBatLevel

    /** 0: off, 1: on, -1: not known yet. */
    fun getGamingModeState() = gamingModeState

    /** Asks the headset for its gaming mode; the answer updates the settings page. */
    fun getGamingModeState_2() {
        send(BeeProManager.OPCODE_GET_GAMING_MODE)
    }

    fun toggleGamingMode() {
        send(BeeProManager.OPCODE_MMI, Mmi.AU_MMI_GAMING_MODE_SWITCH)
    }

    /** Sends the ten equalizer gains, in hundredths of a dB. */
    fun saveParams(eqDbArray: DoubleArray) {
        // Each gain becomes a 16-bit value, low byte first. 3.5 dB gives 350, sent as 0x5E then
        // 0x01, and -2 dB gives -200, sent as 0x38 then 0xFF.
        val params = ByteArray(eqDbArray.size * 2)
        eqDbArray.forEachIndexed { i, db ->
            val value = Math.round(db * 100).toInt()
            params[i * 2] = value.toByte()
            params[i * 2 + 1] = (value shr 8).toByte()
        }
        send(BeeProManager.OPCODE_SET_EQ, *params)
    }

    fun getTtsLanguage() = ttsLanguage

    fun setTtsMode(language: Int) {
        // The local value changes as soon as the command is handed off, not when the headset
        // confirms it.
        if (send(BeeProManager.OPCODE_SET_LANGUAGE, language.toByte())) ttsLanguage = language
    }

    fun setCurrentSettingsActivity(activity: Activity?) {
        currentSettingsActivity = activity
    }

    fun setUpdateContext(context: Context?) {
        updateContext = context
    }

    fun getCurrentUpdateActivity() = currentUpdateActivity

    fun setCurrentUpdateActivity(activity: Activity?) {
        currentUpdateActivity = activity
    }

    /** Answers through callbacks whether both earbuds are in and linked; false when not connected. */
    fun getIsEngaged() {
        // If nothing can be sent, false is reported at once and the progress dialog is hidden, so
        // the caller is not left waiting.
        if (!send(BeeProManager.OPCODE_GET_STATUS, StatusIndex.STATUS_INDEX_RWS_STATE)) {
            dismissDfuProgressBar(currentUpdateActivity)
            callbacks.isEngaged(false)
        }
    }

    fun showDfuProgressBar(activity: Activity) {
        // Any earlier dialog is closed first, so at most one is tracked and shown.
        dfuProgressBar?.dismiss()
        dfuProgressBar = LoadingModalView(activity).also { it.show() }
    }

    fun dismissDfuProgressBar(activity: Activity?) {
        // A null activity always closes it, while any other activity than the current update
        // activity leaves it open.
        if (activity == null || activity == currentUpdateActivity) {
            dfuProgressBar?.dismiss()
            dfuProgressBar = null
        }
    }

    fun showDialog(msg: String, title: String) {
        dismissDfuProgressBar(currentUpdateActivity)
        (currentUpdateActivity ?: updateContext)?.let { ErrorDialogBuilder(it).getDialog(msg, title).show() }
    }

    fun setMFilePath(path: String?) {
        mFilePath = path
    }

    /** Reads the firmware image chosen by setMFilePath. */
    fun loadImageBinInfo() {
        // A missing path, or one that is not a regular file, leaves image null, and setOtaConfig
        // treats that as a failure.
        image = mFilePath?.let { File(it) }?.takeIf { it.isFile }?.readBytes()
        Logger.log(LOG_METHODS, TAG, "loadImageBinInfo", "path=$mFilePath size=${image?.size}")
    }

    /** Starts sending the loaded image; each acknowledged block sends the next one. */
    fun setOtaConfig() {
        // return otaFailed() works because otaFailed returns Unit, so the function ends after the
        // failure handling.
        val size = image?.size ?: return otaFailed()
        otaOffset = 0
        // The size goes out as four bytes, low first: 70000 (0x011170) becomes 0x70, 0x11, 0x01,
        // 0x00. The first data block follows only after the start ack.
        if (!send(BeeProManager.OPCODE_OTA_START, size.toByte(), (size shr 8).toByte(), (size shr 16).toByte(), (size shr 24).toByte())) {
            otaFailed()
        }
    }

    private fun sendNextChunk() {
        val data = image ?: return
        if (otaOffset < 0) return
        if (otaOffset >= data.size) {
            send(BeeProManager.OPCODE_OTA_END)
            return
        }
        val end = minOf(otaOffset + OTA_CHUNK, data.size)
        val chunk = data.copyOfRange(otaOffset, end)
        // The offset moves past this block before it is sent, so the next ack continues from the
        // following byte.
        otaOffset = end
        send(BeeProManager.OPCODE_OTA_DATA, *chunk)
    }

    private fun otaFailed() {
        // The loaded image is kept, so a later setOtaConfig restarts from byte 0.
        otaOffset = -1
        dismissDfuProgressBar(currentUpdateActivity)
        Logger.logE(LOG_METHODS, TAG, "ota", "update failed")
    }
}
