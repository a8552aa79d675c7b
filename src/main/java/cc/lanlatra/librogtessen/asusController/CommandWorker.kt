/*
 * Runs one command send as a background job. It reads the byte array under the input key, checks
 * that the device is initialized, and sends the array as a control transfer. Success needs the
 * transfer to report exactly the command's length, and each failure returns output data holding
 * the command and a code.
 */
package cc.lanlatra.librogtessen.asusController

import android.content.Context

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.teltario.rog.libroglogger.RLog

class CommandWorker(
    ctx: Context,
    params: WorkerParameters
) : Worker(ctx, params) {
    private val TAG = "CommandWorker"
    private val KEY_CMD_ARRAY = "key_cmd_array"

    override fun doWork(): Result {
        var sendResult = 0
        val sendCmd = inputData.getByteArray(KEY_CMD_ARRAY)

        return try {
            when (true) {
                (!AsusDeviceManager.asusDeviceInit()) -> return Result.failure(
                    createOutputData(
                        ReturnCode.ERR_DEVICE_NOT_INITIAL.ordinal,
                        sendCmd!!
                    )
                )
                else -> {}
            }

            sendResult = AsusDeviceManager.asusDevice.sendControlTransfer(sendCmd!!)

            if (sendResult != sendCmd.size)
                return Result.failure(createOutputData(ReturnCode.ERR_SEND_RESULT.ordinal, sendCmd))
            if (sendResult < 0)
                return Result.failure(createOutputData(sendResult, sendCmd))
            Result.success()
        } catch (e: Exception) {
            RLog.v(TAG, "Error occurred" + sendCmd)
            Result.failure(createOutputData(ReturnCode.ERR_UNKNOWN.ordinal, sendCmd!!))
        }
    }

    /**
     * The output keys are sendCmd and code; receivers read the failure reason from code.
     */
    private fun createOutputData(errorCode: Int, retArray: ByteArray): Data{
       return Data.Builder()
            .putByteArray("sendCmd", retArray)
            .putInt("code", errorCode)
            .build()
    }

    /**
     * Codes are reported as ordinals, so reordering these entries changes the numbers receivers
     * see; for example, ERR_SEND_RESULT is 2.
     */
    enum class ReturnCode{
        ERR_DEVICE_NOT_INITIAL,
        ERR_SEND_TIMEOUT,
        ERR_SEND_RESULT,
        ERR_UNKNOWN,
        ERR_NO
    }
}
