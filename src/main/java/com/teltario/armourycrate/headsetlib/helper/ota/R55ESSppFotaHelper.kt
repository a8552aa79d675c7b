/*
 * Runs a firmware update for a headset over an SPP link through the Lorvevel SDK and reports
 * results to the listener held by OTAHelper. start connects and stores the firmware file, and the
 * connection listener calls startOTA once status 1012 arrives. startOTA registers the FOTA status
 * listener and launches RequestDfuThread, which launches StartConnectThread only if the device
 * returns a firmware version. Status and progress callbacks are then turned into OTAStatus,
 * progress and minute estimates, and stop unregisters both listeners and clears the shared state
 * so a later start can run again.
 */
package com.teltario.armourycrate.headsetlib.helper.ota

import android.annotation.SuppressLint
import android.app.Activity
import com.lorvevel.sdk.LorvevelConnector
import com.lorvevel.sdk.LorvevelSDK
import com.lorvevel.sdk.api.device.LorvevelDevice
import com.lorvevel.sdk.api.message.LorvevelBaseMsg
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl
import com.lorvevel.sdk.api.ota.FotaSettings
import com.lorvevel.sdk.api.utils.ConnectionProtocol
import com.lorvevel.sdk.api.utils.ConnectionUUID
import com.lorvevel.sdk.api.utils.FotaStatus
import com.teltario.armourycrate.headsetlib.utils.Logger
import java.io.File
import java.util.UUID

object R55ESSppFotaHelper {
    const val TAG = "R55ESSppFotaHelper"

    const val LOG_METHODS = true

    /**
     * Set by start, read by StartConnectThread and cleared by stop; if it is null when the
     * transfer thread runs, the update fails with FIRMWARE_NOT_FOUND.
     */
    private var mFirmwareFile: File? = null

    /**
     * The same value is used as the transfer's battery threshold and as the argument to
     * applyNewFirmware on reboot.
     */
    private const val mBatteryLevel = 30

    private const val SPP_UUID = "00000000-0000-0000-0099-AABBCCDDEEFF"

    /**
     * Makes sure startOTA runs only once per session: startOTA sets it and only stop clears it;
     * volatile so a write on one thread is seen by the others.
     */
    @Volatile
    private var mOtaStarted = false

    /**
     * Maps SDK FOTA states to OTAStatus, and every report carries the FotaStatus ordinal as its
     * detail string; BATTERY_LOW fails with the battery code and any unlisted state fails with
     * ERR_OTA_UPDATE.
     */
    private val mStatusListener  = object : LorvevelFOTAControl.LorvevelFOTAStatusListener {
        @SuppressLint("MissingPermission")
        override fun onFotaStatusChanged(status : FotaStatus) {
            when (status) {
                FotaStatus.STATUS_STARTED ->
                    OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_STARTED, 0, status.ordinal.toString())
                FotaStatus.STATUS_REBOOT ->
                {
                    // Applies the new firmware before the REBOOT status is passed on.
                    LorvevelSDK.getInst().lorvevelFotaControl.applyNewFirmware(mBatteryLevel)
                    OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.REBOOT, 0, status.ordinal.toString())
                }
                FotaStatus.STATUS_SUCCEED -> {
                    OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_SUCCEED, 0, status.ordinal.toString())
                }
                FotaStatus.BATTERY_LOW ->
                    OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED, OTAErrorCode.ERR_OTA_BATTERY_LOW.value, status.ordinal.toString())
                else -> OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED, OTAErrorCode.ERR_OTA_UPDATE.value, status.ordinal.toString())
            }
        }
        override fun onFotaProgressChanged(progress : Int) {
            OTAHelper.onOTAListener?.onOTAProgressChanged(progress)
            // The guard prevents dividing by zero progress.
            if(progress > 0) {
                // Estimated remaining seconds, reported in minutes
                val remaining = (OTAHelper.seconds * (100.0f / progress)).toInt() - OTAHelper.seconds
                if(remaining > 0) {
                    var minutes_result = remaining / 60
                    // Rounds up only when more than 10 seconds are left over; for example seconds
                    // 50 and progress 40 give 125 minus 50, so 75, which is 1 minute plus 15
                    // seconds and is reported as 2.
                    if (remaining % 60 > 10) minutes_result++
                    OTAHelper.onOTAListener?.onOTATimeChanged(minutes_result)
                }
            }
        }
    }

    /**
     * Builds dual-target settings that use the same firmware path for both targets, then starts
     * the transfer; any exception is reported as UPDATE_START_FAILED.
     */
    class StartConnectThread: Thread() {
        override fun run() {
            Logger.log(LOG_METHODS, TAG, "StartConnectThread start")
            try {
                if (mFirmwareFile != null) {
                    val fotaSettings = FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Dual, mFirmwareFile!!.absolutePath,mFirmwareFile!!.absolutePath )
                    fotaSettings.fotaMode = FotaSettings.FotaModeEnum.Adaptive
                    fotaSettings.batteryLevelThrd = mBatteryLevel
                    LorvevelSDK.getInst().lorvevelFotaControl.startDataTransfer(fotaSettings, null)
                } else {
                    OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED, OTAErrorCode.ERR_OTA_INIT.value, LorvevelErrorCode.FIRMWARE_NOT_FOUND.value.toString())
                }
            } catch (e : Exception) {
                OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED, OTAErrorCode.ERR_OTA_INIT.value, LorvevelErrorCode.UPDATE_START_FAILED.value.toString())
            }
        }
    }

    /**
     * Makes a DFU info request off the callback thread, and only a non-null firmware version lets
     * the data transfer go ahead.
     */
    class RequestDfuThread: Thread() {
        @SuppressLint("MissingPermission")
        override fun run() {
            Logger.log(LOG_METHODS, TAG, "RequestDfuThread start")
            val fotaInfo = LorvevelSDK.getInst().lorvevelFotaControl.requestDFUInfo(FotaSettings.FotaTargetEnum.Dual)
            synchronized(this) {
                if (fotaInfo?.fwVersion != null) {
                    Logger.log(LOG_METHODS, TAG, "RequestDfuThread start ${fotaInfo.fwVersion}")
                    val startConnectThread = StartConnectThread()
                    startConnectThread.start()
                } else {
                    Logger.log(LOG_METHODS, TAG, "RequestDfuThread start null")
                    OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED, OTAErrorCode.ERR_OTA_INIT.value, LorvevelErrorCode.CHECK_CONNECT_FAILED.value.toString())
                }
            }
        }
    }

    private val mConnectionListener = object : LorvevelConnector.LorvevelConnectionListener {
        override fun onStatusChanged(status: Int) {
            // Connection status codes reported by the Lorvevel connector
            when (status) {
                // Only this status starts the update, and both the running check and the started
                // check block a second start on repeat reports.
                1012 -> {
                    /**Request DFU info ahead
                     */
                    if (!OTAHelper.isRunning && !mOtaStarted) startOTA()
                }
                // These statuses, and 1021 and 1022 below, are ignored; any other status fails the
                // update with the raw code as detail.
                1000, 1001, 1011 -> {

                }
                1021, 1022 -> {

                }
                else -> OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED, OTAErrorCode.ERR_OTA_INIT.value, status.toString())
            }
        }

        override fun onDataReceived(data: LorvevelBaseMsg?) {
        }

    }

    /**
     * Only starts the connection; the update itself begins later, when the connection listener
     * gets status 1012.
     */
    fun start(activity : Activity, address: String, name : String, firmware : File) {
        Logger.log(LOG_METHODS, TAG, "start")
        LorvevelSDK.getInst().init(activity)
        val device = LorvevelDevice()
        device.targetAddr = address
        device.setDeviceName(name)
        device.setPreferredProtocol(ConnectionProtocol.PROTOCOL_SPP)
        LorvevelSDK.getInst().lorvevelDeviceConnector.registerConnectionListener(mConnectionListener)
        LorvevelSDK.getInst().lorvevelDeviceConnector.connect(device, ConnectionUUID(UUID.fromString(SPP_UUID)))
        mFirmwareFile = firmware
    }

    fun stop() {
        Logger.log(LOG_METHODS, TAG, "stop")
        // The reopen flag is cleared before disconnecting, then listeners are removed and the
        // connector destroyed.
        LorvevelSDK.getInst().lorvevelDeviceConnector?.setReopenFlag(false);
        LorvevelSDK.getInst().lorvevelFotaControl?.unregisterOTAStatusListener(mStatusListener)
        LorvevelSDK.getInst().lorvevelDeviceConnector?.unregisterConnectionListener(mConnectionListener)
        LorvevelSDK.getInst().lorvevelDeviceConnector?.disconnect()
        LorvevelSDK.getInst().lorvevelDeviceConnector?.destroy()
        mFirmwareFile = null
        // Resetting this lets the next session start the update again.
        mOtaStarted = false
    }

    @SuppressLint("MissingPermission")
    private fun startOTA() {
        Logger.log(LOG_METHODS, TAG, "startOTA")
        // If there is no FOTA control, the update fails with code 100 and returns before any
        // thread starts.
        if (LorvevelSDK.getInst().lorvevelFotaControl != null) {
            mOtaStarted = true
            LorvevelSDK.getInst().lorvevelFotaControl.registerOTAStatusListener(mStatusListener)
            // Sets the connector's reopen flag, which stop clears.
            LorvevelSDK.getInst().lorvevelDeviceConnector.setReopenFlag(true)
        } else {
            OTAHelper.onOTAListener?.onOTAStatus(OTAStatus.UPDATE_FAILED
                , OTAErrorCode.ERR_OTA_INIT.value, LorvevelErrorCode.LORVEVEL_FOTA_CONTROL_NULL.value.toString())
            return
        }
        val startThread = RequestDfuThread()
        startThread.start()
    }

    /**
     * Detail codes passed as strings in the third argument of onOTAStatus.
     */
    enum class LorvevelErrorCode (val value : Int) {
        LORVEVEL_FOTA_CONTROL_NULL(100),
        CHECK_CONNECT_FAILED(101),
        FIRMWARE_NOT_FOUND(102)
        , UPDATE_START_FAILED(103)
    }
}
