/*
 * Runs a firmware update of one Bluetooth device by joining the ABOta library to an SppManager
 * link opened at construction. The link's ready, receive and send events drive the library, whose
 * numeric statuses in onStatusChanged become OtaState updates for the listener. otaExecute must be
 * called to supply the file and start the update once the link is ready. A TimeRecordUtil times
 * the run, driven by the status handlers.
 */
package com.teltario.armourycrate.asusheadsetlibrary_core.ota.b301

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.IOtaListener
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaBtBase
import com.teltario.armourycrate.asusheadsetlibrary_core.ota.OtaState
import com.teltario.armourycrate.asusheadsetlibrary_core.util.Logger
import com.teltario.armourycrate.asusheadsetlibrary_core.util.TimeRecordUtil
import com.bluetrum.fota.abota.ABOta
import java.util.Timer
import java.util.TimerTask

class OtaB301(
    device: BluetoothDevice,
    listener: IOtaListener,
) : OtaBtBase(device, listener), ABOta.EventListener, BluetoothEventListener {
    var isConnectSuccess = false
        private set
    var isConnectTimeout = false
        private set

    private var timer: Timer? = null
    private val TAG = OtaB301::class.simpleName.toString()

    // Instance the ABOTA library
    private var abOta: ABOta = ABOta()

    private val otaTimeRecord = TimeRecordUtil()

    private var sppManager: SppManager? = null

    /**
     * 10 * 1000 = 10 000 ms, which at the 100 ms poll period is about 100 readiness checks.
     */
    private val connectTimeout = 10 * 1000

    /**
     * The SppManager must exist before abOta takes it as its send path, and this object is
     * registered for its events before open() so that events raised from opening reach it.
     */
    init {
        abOta.setEventListener(this)
        sppManager = SppManager(device)
        abOta.setSendCallback(sppManager)

        sppManager?.setEventListener(this)
        sppManager?.open()
    }


    override fun otaExecute(
        context: Context,
        binFile: String,
        batteryThresholds: Int?
    ): Int {
        // The reader is installed before polling starts, so the library has its data when startOTA
        // runs.
        val dataReader = DataReader(binFile)
        abOta.setDataReader(dataReader)

        val startTime = System.currentTimeMillis()
        // Cancels any earlier polling timer so only one loop can start the update or report a
        // timeout.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's thread every 100 ms, starting at once. Example: if the link
                // is ready at 2 350 ms, the check at 2 400 ms starts the update and cancels the
                // timer; if it never is, the first check past 10 000 ms reports CONNECT_FAILED.
                if (System.currentTimeMillis() - startTime < connectTimeout) {
                    if (sppManager?.isReady() == true) {
                        Logger.log(true, TAG, "StartOTA")
                        abOta.startOTA()
                        timer?.cancel()
                    }
                } else {
                    timer?.cancel()
                    listener.onStateChanged(OtaState.CONNECT_FAILED)
                }
            }
        }, 0, 100)

        // Returns at once; the outcome arrives later through the listener.
        return 0
    }

    override fun checkOtaResult(): Int {
        return 0
    }

    override fun otaCommit(): Int {
        return 0
    }

    override fun otaRestartDevice(): Int {
        return 0
    }

    /**
     * A status outside 0 to 7 is only logged. Statuses 5 and 6 both report SUCCESS; for 2 and 7
     * the value is passed on as progress and as error code.
     */
    override fun onStatusChanged(status: Int, value: Int) {
        Logger.log(true, TAG, "status=$status, value=$value")
        when (status) {
            0 -> {
                otaReady()
            }
            1 -> {
                otaStart()
            }
            2 -> {
                otaUpdating(value)
            }
            3 -> {
                otaPause()
            }
            4 -> {
                otaContinue()
            }
            5 -> {
                otaFinish()
            }
            6 -> {
                otaWaitFinish()
            }
            7 -> {
                otaStatusFail(value)
            }
        }
    }

    /**
     * Reads four 4-bit fields, highest first: 0x1234 is logged as 1.2.3.4.
     */
    override fun onReceiveVersion(version: Int) {
        Logger.log(
            true,
            TAG,
            "version=" + (version shr 12 and 0xf) + "." + (version shr 8 and 0xf) + "." + (version shr 4 and 0xf) + "." + (version and 0xf)
        )
    }

    override fun onReceiveTwsInfo(isTws: Boolean, isTwsConnected: Boolean) {
        Logger.log(true, TAG, "isTws=$isTws, isTwsConnected=$isTwsConnected")
    }

    override fun onReceiveChannel(isLeftChannel: Boolean) {
        Logger.log(true, TAG, "isLeftChannel=$isLeftChannel")
    }


    private fun otaReady() {
        listener.onStateChanged(OtaState.READY)
    }

    private fun otaStart() {
        listener.onStateChanged(OtaState.UPDATING)

        setKeepScreenOn(true)
        startAndShowTime()
    }

    /**
     * The listener gets UPDATING again before every progress value.
     */
    private fun otaUpdating(progress: Int) {
        Logger.log(
            true,
            TAG,
            "progress=$progress"
        )

        listener.onStateChanged(OtaState.UPDATING)
        listener.onProgressChanged(progress)
    }

    /**
     * Pause and continue stop and restart the time record, so the logged times follow statuses 1,
     * 3, 4 and the final 5, 6 or 7.
     */
    private fun otaPause() {
        Logger.log(true, TAG, "")
        otaTimeRecord.stopRecord()
    }

    private fun otaContinue() {
        Logger.log(true, TAG, "")
        otaTimeRecord.startRecord(false)
    }

    private fun otaFinish() {
        Logger.log(true, TAG, "")
        stopAndShowTime()
        setKeepScreenOn(false)

        listener.onStateChanged(OtaState.SUCCESS)
    }

    private fun otaWaitFinish() {
        Logger.log(true, TAG, "")
        stopAndShowTime()
        setKeepScreenOn(false)

        listener.onStateChanged(OtaState.SUCCESS)
    }

    /**
     * Ends the run like success but reports FAIL with the library's value as error code.
     */
    private fun otaStatusFail(errorCode: Int) {
        Logger.log(true, TAG, "")
        stopAndShowTime()
        setKeepScreenOn(false)

        listener.onStateChanged(OtaState.FAIL, errorCode)
    }

    override fun onBluetoothReady() {
        Logger.log(true, TAG, "")
        abOta.prepareToUpdate()
    }

    /**
     * Incoming bytes from the link go straight to the library for parsing.
     */
    override fun onReceive(data: ByteArray?) {
        abOta.handleData(data)
    }

    /**
     * Each finished send lets the library advance with nextRun; the sent bytes are not used.
     */
    override fun onSend(data: ByteArray?) {
        abOta.nextRun()
    }

    private fun startAndShowTime() {
        otaTimeRecord.startRecord(true)
        Logger.log(true, TAG, "startTime=" + otaTimeRecord.startTimeText)
    }

    private fun stopAndShowTime() {
        otaTimeRecord.stopRecord()
        Logger.log(true, TAG, "endTime=" + otaTimeRecord.endTimeText)
    }

    private fun setKeepScreenOn(keepScreenOn: Boolean) {
    }
}
