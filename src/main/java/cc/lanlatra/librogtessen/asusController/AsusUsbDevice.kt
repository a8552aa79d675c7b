/*
 * Drives a USB game controller through two paths. Lighting, key and reset commands become
 * WorkManager requests run by CommandWorker, while firmware flashing sends control transfers
 * synchronously on the caller's thread. A background WaiterThread keeps one IN UsbRequest pending
 * through a PacketParser and routes each completed packet by report ID. Aura reports go to
 * dispatchAura, which updates auraSetting and the light and key handlers; firmware replies go to
 * dispatchFWMessage, which clears the wait flags that the flashing code polls. Setters usually
 * chain a write and then the query form of the same command, so the device's reply settles
 * auraSetting. With a Gamevice present, key remapping and ROG button calls go straight to
 * miGameviceControl instead of USB.
 */
package cc.lanlatra.librogtessen.asusController

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbRequest
import android.os.Handler
import android.os.Looper
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_BRIGHTNESS
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_MODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.AURA_SPEED
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.BaseCommand
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.Command
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.FACTOR_MODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.FLASH_COMMAND
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.FLASH_MCU
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.FLASH_RESPONSE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.KEY_CODE
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.REPORT
import cc.lanlatra.librogtessen.asusController.helper.CommandCode.ROG_SWITCH_FEATURE
import cc.lanlatra.librogtessen.asusController.helper.CommandHelper
import cc.lanlatra.librogtessen.asusController.helper.FirmwarmBinHelper
import cc.lanlatra.librogtessen.recorder.Preferences
import cc.lanlatra.librogtessen.recorder.RecorderService
import cc.lanlatra.librogtessen.recorder.RecorderState
import cc.lanlatra.librogtessen.recorder.RecorderTransparentActivity
import cc.lanlatra.librogtessen.util.ByteHelper
import com.teltario.rog.libroglogger.RLog
import java.io.BufferedInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Binds the base class to ASUS_VENDOR_ID and the given product ID, which defaults to ASUS_APP_PID.
 * isSupportGameEvent goes to the base class and also decides in dispatchAura whether a CLOSE_LED
 * report restores the last saved mode.
 */
class AsusUsbDevice(
    appContext: Context,
    connectionHandler: IUsbConnectionHandler,
    pid: Int = ASUS_APP_PID,
    isSupportGameEvent: Boolean = false
) : USBDevice(appContext, connectionHandler, ASUS_VENDOR_ID, pid, isSupportGameEvent) {
    /**
     * The address constants serve as jump and flash targets. BOOTLOADER_ADDRESS is the jump into
     * the bootloader, APPLICATION_ADDRESS is the right-MCU flash start and run target, and
     * LEFT_APPLICATION_ADDRESS plays the same role for the left MCU.
     */
    companion object {
        const val TAG = "AsusUsbDevice"
        const val ASUS_APP_PID = 0x1ae4
        const val ASUS_BOOT_PID = 0xff48
        const val ASUS_VENDOR_ID = 0xB05
        /**
         * Bytes per flash write. _startUpdateFirmware slices the image into packets of this size,
         * and totalPacket is the image size divided by it, so a 0x10000-byte image gives 2048
         * packets.
         */
        const val PACKET_SIZE = 32
        const val LEFT_APPLICATION_ADDRESS = 0x4000
        const val LEFT_APPLICATION_SIZE = 0xf000
        const val APPLICATION_ADDRESS = 0xd000
        const val APPLICATION_SIZE = 0x10000
        const val BOOTLOADER_ADDRESS = 0x0
        const val MODEL_NAME = "ROG TESSEN"
    }

    /**
     * deviceType holds one of these values. start() and _startUpdateFirmware branch on it, and
     * with NO_DEVICE start() only launches the reader thread.
     */
    enum class ASUS_DEVICE {
        NO_DEVICE,
        APPLICATION_DEVICE,
        BOOTLOADER_DEVICE
    }

    /**
     * cancelAllWork drops every unfinished WorkManager request of the app, not just requests from
     * this class, so chains left over from an earlier instance do not reach the new connection.
     */
    init {
        RLog.v(TAG, "init. Cancel all work of Workmanager")
        WorkManager.getInstance(mApplicationContext).cancelAllWork()
    }

    /**
     * Starts as NO_DEVICE and is only read in this class, so it must be set before start() for the
     * post-start queries to run.
     */
    var deviceType = ASUS_DEVICE.NO_DEVICE

    /**
     * Holds the result that waitResponse returns. resetWaitResponse sets it to NOT_RECEIVED before
     * each synchronous request, and dispatchFWMessage sets it to SUCCESS on a successful reply. A
     * non-success reply leaves it unchanged.
     */
    var lastFirmwareResponse = FLASH_RESPONSE.UNKNOWN_ERROR
    /**
     * These per-command wait flags are set true by resetWaitResponse on the flashing thread,
     * cleared by dispatchFWMessage on WaiterThread, and polled by waitResponse. SET_RANGE and any
     * other command share waitFirmwareResponse.
     */
    private var waitWriteFlashResponse = false
    private var waitReadFlashResponse = false
    private var waitReadCheckSumResponse = false
    private var waitFirmwareResponse = false

    /**
     * Reusable UsbRequest objects, each pool guarded by its own monitor. getInRequest takes from
     * the IN pool and WaiterThread returns completed IN requests to it; releaseOutRequest fills
     * the OUT pool.
     */
    private val mInRequestPool: LinkedList<UsbRequest> = LinkedList()
    private val mOutRequestPool: LinkedList<UsbRequest> = LinkedList()

    private var lightHandler: IAsusLightHandler? = null
    private var keyHandler: IAsusKeyHandler? = null
    private var firmwareHandler: IAsusFirmwareHandler? = null

    /**
     * Progress counters for one flash run. currentPacket is the zero-based index of the packet
     * being written, and dispatchFWMessage reads it when the WRITE_FLASH reply arrives.
     */
    var currentPacket = 0
    var totalPacket = 0
    val auraSetting: AuraSetting = AuraSetting()

    /**
     * Created once along with the instance; start() launches it and stop() asks it to end.
     */
    private val mWaiterThread: WaiterThread = WaiterThread()
    /**
     * Filled from the READ_CHECKSUM reply (bytes 3 to 6) and the READ_FLASH reply (bytes 8 to 11).
     */
    var readChecksum: Int = 0
    var readFlash = ByteArray(4)
    /**
     * dispatchAura clears one category of this tracker each time the matching aura reply arrives.
     */
    var waitResponse = AsusWaitResponse()

    fun setLightHandler(handler: IAsusLightHandler) {
        lightHandler = handler
    }

    fun setKeyHandler(handler: IAsusKeyHandler?) {
        keyHandler = handler
    }

    fun setFirmwareHandler(handler: IAsusFirmwareHandler) {
        firmwareHandler = handler
    }

    /**
     * Launches the reader and queues the initial queries. Nothing happens if the thread is already
     * alive or the base class has no connection or IN endpoint. The one-second sleep blocks the
     * caller and gives the thread time to queue its first IN request before any replies come back.
     */
    fun start() {
        RLog.v(TAG, "mWaitThread Start")
        if (!mWaiterThread.isAlive && usbConnection != null && usbEndpointIn != null) {
            mWaiterThread.start()
            Thread.sleep(1000)
            // An application device gets the full config read, sleep mode enabled and a
            // firmware-handler notice. A bootloader device only gets the right-MCU config query,
            // with sleep mode disabled. These calls go through AsusDeviceManager.asusDevice, and
            // any other deviceType leaves the thread running with no queries.
            if (deviceType == ASUS_DEVICE.APPLICATION_DEVICE) {

                doAuraConfigWorkRequest()

                AsusDeviceManager.asusDevice.setSleepMode(true)

                AsusDeviceManager.asusDevice.firmwareHandler?.onStartDeviceFinish()
            }
            else if (deviceType == ASUS_DEVICE.BOOTLOADER_DEVICE) {
                AsusDeviceManager.asusDevice.getConfig()
                AsusDeviceManager.asusDevice.setSleepMode(false)

                AsusDeviceManager.asusDevice.firmwareHandler?.onStartDeviceFinish()
            }
        }
    }

    /**
     * Only sets the flag. The loop checks it after requestWait returns, so the thread ends after
     * the next completed request or when requestWait gives null.
     */
    fun stop() {
        RLog.v(TAG, "mWaitThread Stop")
        synchronized(mWaiterThread) { mWaiterThread.mStop = true }
    }

    /**
     * Stores the requested mode, then chains the write (false) and the query form (true, the form
     * the getters send alone). The reply passes through dispatchAura, which overwrites auraMode
     * with what the device reports. The whole call is skipped when the inherited status is false.
     */
    fun setAuraMode(mode: AURA_MODE) {
        RLog.v(TAG, "setAuraMode")
        if (!status) return
        auraSetting.auraMode = mode
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraModeCmd(mode, false)))
            .then(getCmdRequest(CommandHelper.getAuraModeCmd(mode, true)))
            .enqueue()
    }

    /**
     * Picks a rainbow variant based on the current mode read from AsusDeviceManager.auraSetting(),
     * not this instance's auraSetting, then applies it through setAuraMode.
     */
    fun setAuraRainbowMode(iRainbow:Int)
    {
        // The current mode's offset from AURA_RAINBOW: the low bit (offset%2) is kept and iRainbow
        // picks the pair. For example, offset = 3 with iRainbow 2 gives RAINBOW+1+4.
        val offset = AsusDeviceManager.auraSetting().auraMode.ordinal - AURA_MODE.AURA_RAINBOW.ordinal
        // A mode ordered before AURA_RAINBOW gives a negative offset, so the call is only logged.
        if(offset<0)
        {
            RLog.v(TAG, "set wrong rainbow ")
            return
        }
        val mode:AURA_MODE = AURA_MODE.byteToEnum((AURA_MODE.AURA_RAINBOW.ordinal + (offset%2) + iRainbow*2).toByte())
        RLog.v(TAG, "rainbow: ${offset}, ${mode}")
        setAuraMode(mode)
    }

    /**
     * Same write-then-query pattern as setAuraMode, applied to speed.
     */
    fun setAuraSpeed(speed: AURA_SPEED) {
        RLog.v(TAG, "setAuraSpeed")
        if (!status) return
        auraSetting.auraSpeed = speed
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraSpeedCmd(speed, false)))
            .then(getCmdRequest(CommandHelper.getAuraSpeedCmd(speed, true)))
            .enqueue()
    }

    /**
     * Same write-then-query pattern, applied to brightness.
     */
    fun setAuraBrightness(brightness: AURA_BRIGHTNESS) {
        RLog.v(TAG, "setAuraBrightness")
        if (!status) return
        auraSetting.auraBrightness = brightness
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraBrightnessCmd(brightness, false)))
            .then(getCmdRequest(CommandHelper.getAuraBrightnessCmd(brightness, true)))
            .enqueue()
    }

    /**
     * Runs a three-step chain: assign the four colours, send AURA_APPLY, then send the query form
     * of the colour command so the reply refreshes auraSetting through dispatchAura. The colours
     * are not stored locally beforehand.
     */
    fun setAuraColor(
        colorLeftTop: Color, colorLeftBottom: Color,
        colorRightTop: Color, colorRightBottom: Color
    ) {
        RLog.v(TAG, "setAuraColor")
        if (!status) return
        WorkManager.getInstance(mApplicationContext)
            .beginWith(
                getCmdRequest(
                    CommandHelper.getAuraAssignColorCmd(
                        colorLeftTop,
                        colorLeftBottom, colorRightTop, colorRightBottom, false
                    )
                )
            )
            .then(getCmdRequest(BaseCommand(Command.AURA_APPLY)))
            .then(
                getCmdRequest(
                    CommandHelper.getAuraAssignColorCmd(
                        colorLeftTop,
                        colorLeftBottom, colorRightTop, colorRightBottom, true
                    )
                )
            )
            .enqueue()
    }

    /**
     * Same as setAuraColor without the final query, so auraSetting is not refreshed and no colour
     * callback follows.
     */
    fun setAuraColorWithoutResponse(
        colorLeftTop: Color, colorLeftBottom: Color,
        colorRightTop: Color, colorRightBottom: Color
    ) {
        RLog.v(TAG, "setAuraColorWithoutResponse")
        if (!status) return
        WorkManager.getInstance(mApplicationContext)
            .beginWith(
                getCmdRequest(
                    CommandHelper.getAuraAssignColorCmd(
                        colorLeftTop,
                        colorLeftBottom, colorRightTop, colorRightBottom, false
                    )
                )
            )
            .then(getCmdRequest(BaseCommand(Command.AURA_APPLY)))
            .enqueue()
    }

    /**
     * Sends the same two commands through sendCommand as unique work named
     * "setAuraColorWithoutResponse". With REPLACE, a burst of calls cancels chains that have not
     * run yet and leaves the latest colours.
     */
    fun setAuraColorWithoutResponseAndReplace(
        colorLeftTop: Color, colorLeftBottom: Color,
        colorRightTop: Color, colorRightBottom: Color
    ) {
        RLog.v(TAG, "setAuraColorWithoutResponse")
        if (!status) return
        val cmdList = arrayOf(
            CommandHelper.getAuraAssignColorCmd(
                colorLeftTop,
                colorLeftBottom, colorRightTop, colorRightBottom, false
            ),
            BaseCommand(Command.AURA_APPLY)
        )
        sendCommand(
            cmdList,
            "setAuraColorWithoutResponse",
            ExistingWorkPolicy.REPLACE
        )
    }

    /**
     * Write followed by query for the random colour flag. Unlike the aura setters, there is no
     * status check.
     */
    fun setRandomMode(isRandom: Boolean) {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getRandomColorCommand(isRandom, false)))
            .then(getCmdRequest(CommandHelper.getRandomColorCommand(isRandom, true)))
            .enqueue()
    }

    /**
     * Same write-then-query pattern for the frame sync index.
     */
    fun setFrameSync(frameIndex: Byte) {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getFrameSyncCommand(frameIndex, false)))
            .then(getCmdRequest(CommandHelper.getFrameSyncCommand(frameIndex, true)))
            .enqueue()
    }

    /**
     * Each getter enqueues only the query form. The result arrives asynchronously through
     * dispatchAura and the light handler, not as a return value.
     */
    fun getAuraMode() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraModeCmd(null, true)))
            .enqueue()
    }

    fun getAuraSpeed() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraSpeedCmd(null, true)))
            .enqueue()
    }

    fun getAuraBrightness() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraBrightnessCmd(null, true)))
            .enqueue()
    }

    fun getAuraColor() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraReadAssignColorCmd()))
            .enqueue()
    }

    /**
     * Clears the cached setting, then writes the mode and queries it back, each with a 100 ms
     * initial delay. It then queries speed, brightness, random flag and colours. These four are
     * passed to then() as a list, so WorkManager may run them in parallel once the mode query
     * finishes.
     */
    fun setAuraModeAndGetSet(mode: AURA_MODE) {
        auraSetting.clearAuraSetting()
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraModeCmd(mode, false), 100))
            .then(getCmdRequest(CommandHelper.getAuraModeCmd(mode, true), 100))
            .then(
                arrayListOf(
                    getCmdRequest(CommandHelper.getAuraSpeedCmd(null, true)),
                    getCmdRequest(CommandHelper.getAuraBrightnessCmd(null, true)),
                    getCmdRequest(CommandHelper.getRandomColorCommand(false, true)),
                    getCmdRequest(CommandHelper.getAuraReadAssignColorCmd())
                )
            )
            .enqueue()
    }
    /**
     * Writes mode, speed and colours with no query, so auraSetting is left unchanged. The colours
     * are passed as color1, color2, color1, color2, and there is no status check.
     */
    fun setAuraModeSet(mode: AURA_MODE, speed: AURA_SPEED, color1:Int, color2: Int) {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraModeCmd(mode, false)))
            .then(getCmdRequest(CommandHelper.getAuraSpeedCmd(speed, false)))
            .then(getCmdRequest(CommandHelper.getAuraAssignColorCmd(color1, color2, color1, color2, false)))
            .enqueue()
    }

    /**
     * Writes mode and speed with no query and no status check.
     */
    fun setAuraModeSpeed(mode: AURA_MODE, speed: AURA_SPEED) {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraModeCmd(mode, false)))
            .then(getCmdRequest(CommandHelper.getAuraSpeedCmd(speed, false)))
            .enqueue()
    }

    /**
     * Works like setAuraModeAndGetSet without the write: it clears the cache, queries the mode
     * after 100 ms, then runs the other four queries in parallel. dispatchAura calls it when a
     * mode reply has 0xaa in byte 2.
     */
    fun getAuraColorSet() {
        auraSetting.clearAuraSetting()
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getAuraModeCmd(null, true), 100))
            .then(
                arrayListOf(
                    getCmdRequest(CommandHelper.getAuraSpeedCmd(null, true)),
                    getCmdRequest(CommandHelper.getAuraBrightnessCmd(null, true)),
                    getCmdRequest(CommandHelper.getRandomColorCommand(false, true)),
                    getCmdRequest(CommandHelper.getAuraReadAssignColorCmd())
                )
            )
            .enqueue()
    }

    fun getRandomMode() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getRandomColorCommand(false, true)))
            .enqueue()
    }

    fun getFrameSync() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getFrameSyncCommand(0, true)))
            .enqueue()
    }

    /**
     * With a Gamevice, the remap happens synchronously through miGameviceControl. The mapping is
     * then read back, and the read value, not toKey, goes to keyMappingTable and the key handler.
     * Without one, the write goes over USB and setKey is queried, so the reply in dispatchAura
     * updates the table.
     */
    fun setKeyRemapping(setKey: KEY_CODE, toKey: KEY_CODE) {
        if(AsusDeviceManager.hasGamevice)
        {
            RLog.v(TAG, "Gamevice setKeyRemapping")
            AsusDeviceManager.miGameviceControl?.setGu200aKeyRemapping(setKey.ordinal, toKey.ordinal)

            val mapping = AsusDeviceManager.miGameviceControl?.getGu200aKeyRemapping(setKey.ordinal)

            val keySourceByte = setKey.ordinal.toByte()
            val keyMappingByte = mapping?.toByte()

            // If miGameviceControl is null while hasGamevice is true, mapping is null and the !!
            // throws NullPointerException.
            val msg = Data.Builder().putByte("sourceKey", keySourceByte).putByte("mappingKey", keyMappingByte!!).build()

            auraSetting.keyMappingTable[keySourceByte.toInt()] = keyMappingByte.toInt()

            AsusDeviceManager.asusDevice.keyHandler?.onChangeKeyComplete(msg)
        }
        else {
            WorkManager.getInstance(mApplicationContext)
                .beginWith(getCmdRequest(CommandHelper.getKeyRemappingCmd(setKey, toKey, false)))
                .then(getCmdRequest(CommandHelper.getKeyRemappingCmd(setKey, null, true)))
                .enqueue()
        }
    }

    fun getKeyRemapping(setKey: KEY_CODE) {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getKeyRemappingCmd(setKey, null, true)))
            .enqueue()
    }

    /**
     * Swaps two keys by writing setKey to toKey and toKey to setKey, each followed by its query.
     * The four commands form one unique chain named "setKeyRemapping", appended after any pending
     * chain of that name.
     */
    fun setKeyExchange(setKey: KEY_CODE, toKey: KEY_CODE) {
        val cmdList = arrayOf(
            CommandHelper.getKeyRemappingCmd(setKey, toKey, false),
            CommandHelper.getKeyRemappingCmd(setKey, null, true),
            CommandHelper.getKeyRemappingCmd(toKey, setKey, false),
            CommandHelper.getKeyRemappingCmd(toKey, null, true)
        )
        sendCommand(cmdList, "setKeyRemapping")
    }

    /**
     * On the Gamevice path the feature is written and read back, and it is stored and announced
     * only if the read value is a known feature; the requested feature is what gets stored. On the
     * USB path a write and a query run as unique work "setRogSwitchFeature", and dispatchAura
     * handles the reply.
     */
    fun setRogSwitchFeature(feature: ROG_SWITCH_FEATURE) {
        if(AsusDeviceManager.hasGamevice)
        {
            AsusDeviceManager.miGameviceControl?.setGu200aRogButton(feature.code)
            RLog.v(TAG, "${feature.name}, ${feature.code}")
            val rogMode = AsusDeviceManager.miGameviceControl?.getGu200aRogButton()
            // rogMode is null when miGameviceControl is null, and the !! then throws.
            if(ROG_SWITCH_FEATURE.byteToEnum(rogMode!!.toByte()) != ROG_SWITCH_FEATURE.UNKNOWN)
            {
                auraSetting.rogFeature = feature
                keyHandler?.onRogKeyChangeFeature()
            }
        }
        else
        {
            val cmdList = arrayOf(
                CommandHelper.getRogSwitchCmd(feature, false),
                CommandHelper.getRogSwitchCmd(feature, true)
            )
            sendCommand(cmdList, "setRogSwitchFeature")
        }
    }

    /**
     * Write then query of the sleep flag. start() enables it for application devices and disables
     * it for bootloader devices.
     */
    fun setSleepMode(enabled: Boolean) {
        RLog.v(TAG, "setSleepMode")
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getSleepCmd(enabled, false)))
            .then(getCmdRequest(CommandHelper.getSleepCmd(enabled, true)))
            .enqueue()
    }

    /**
     * The reset methods send through sendCommand, so repeated calls are appended after pending
     * chains with the same tag. resetAuraMode adds AURA_APPLY after the reset. None of them
     * queries afterwards; doResetButtonMapping and doResetAuraMode re-read the state.
     */
    fun resetBTNRemapping() {
        val cmdList =
            arrayOf(CommandHelper.getResetDefaultCmd(FACTOR_MODE.BUTTON_REMAPPING_RESET))
        sendCommand(cmdList, "resetBTNRemapping")
    }

    fun resetAuraMode() {
        val cmdList =
            arrayOf(
                CommandHelper.getResetDefaultCmd(FACTOR_MODE.AURA_RGB_RESET),
                BaseCommand(Command.AURA_APPLY)
            )
        sendCommand(cmdList, "resetAuraMode")
    }

    fun resetToDefault() {
        val cmdList =
            arrayOf(CommandHelper.getResetDefaultCmd(FACTOR_MODE.RESET_ALL))
        sendCommand(cmdList, "setResetToDefault")
    }

    /**
     * ALL_MCU and UNKNOWN_ERROR are ignored. The reply is handled in dispatchFWMessage under
     * GET_CONFIG.
     */
    fun getConfig(mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU) {
        if (mcu == FLASH_MCU.ALL_MCU || mcu == FLASH_MCU.UNKNOWN_ERROR) return
        RLog.v(TAG, "getConfig")
        // Throttles only the right MCU: once isGetAllSetting is true, a call within 3000 ms of
        // lastGetFirmwareTime is dropped. With lastGetFirmwareTime = 10000 and a current time of
        // 12500, the gap of 2500 is under 3000, so nothing is sent; at 13000 the query goes out.
        if(auraSetting.isGetAllSetting && (System.currentTimeMillis() - lastGetFirmwareTime < 3000 && mcu == FLASH_MCU.RIGHT_MCU)) return
        sendCommand(arrayOf(CommandHelper.getConfigCmd(mcu)), "getConfig")
    }

    /**
     * Clears the cached version string for the chosen MCU before sending, so the field reads empty
     * until a reply fills it. Other MCU values clear nothing.
     */
    fun getVersion(mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU) {
        RLog.v(TAG, "getVersion")
        when(mcu) {
            FLASH_MCU.RIGHT_MCU -> { auraSetting.rightFirmwareVersion = "" }
            FLASH_MCU.LEFT_MCU -> { auraSetting.leftFirmwareVersion = "" }
            FLASH_MCU.PD_MCU -> { auraSetting.pdFirmwareVersion = "" }
            else -> { }
        }
        sendCommand(arrayOf(CommandHelper.getVersionCmd(mcu)), "getVersion")
    }

    /**
     * The jump commands are queued through sendCommand, with BOOTLOADER_ADDRESS and
     * APPLICATION_ADDRESS as targets.
     */
    fun runToBootloader() {
        RLog.v(TAG, "runToBootloader")
        sendCommand(arrayOf(CommandHelper.getRunAppCmd(BOOTLOADER_ADDRESS)), "runToBootloader")
    }

    fun runToApp() {
        RLog.v(TAG, "runToApp")
        sendCommand(arrayOf(CommandHelper.getRunAppCmd(APPLICATION_ADDRESS)), "runToApp")
    }

    /**
     * Resets progress and publishes the stream through AsusDeviceManager with updatingFirmware
     * set. totalPacket is only logged here and keeps its earlier value.
     */
    private fun _setFirmwarePacket(inS: InputStream) {
        currentPacket = 0
        RLog.v(TAG, "Total size : ${inS.available()}, Packet is: $totalPacket")
        AsusDeviceManager.updatingFirmware = true
        AsusDeviceManager.firmwareStream = inS
    }

    /**
     * Sends a range-and-size check for the left or right application area as a synchronous control
     * transfer, then blocks in waitResponse for the SET_RANGE reply. Any failure, including a
     * timeout, is reported through the firmware handler and returns false. Other MCU values send
     * nothing, so the wait times out. The calling thread is blocked for up to about one second.
     */
    private fun _checkFirmwareRange(
        mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU,
        size: Int = 0
    ): Boolean {
        resetWaitResponse()
        if (mcu == FLASH_MCU.RIGHT_MCU)
            sendControlTransfer(CommandHelper.checkFirmwareCorrect(APPLICATION_ADDRESS, size))
        else if (mcu == FLASH_MCU.LEFT_MCU)
            sendControlTransfer(
                CommandHelper.checkFirmwareCorrect(
                    LEFT_APPLICATION_ADDRESS,
                    size,
                    FLASH_MCU.LEFT_MCU
                )
            )
        // SET_RANGE falls to the else branch of waitResponse, so this waits on
        // waitFirmwareResponse.
        if (waitResponse(FLASH_COMMAND.SET_RANGE) != FLASH_RESPONSE.SUCCESS) {
            firmwareHandler?.onUpdateFirmwareFailure(
                setFirmwareFailureData(
                    "check firmware range and size not success",
                    lastFirmwareResponse.code
                )
            )
            RLog.w(TAG, "Set Range: $lastFirmwareResponse")
            return false
        }
        // Pauses 500 ms after a successful check before the caller starts writing.
        Thread.sleep(500)
        return true
    }

    /**
     * Flashes size bytes from bufferIns to one MCU in 32-byte packets, blocking the caller, and
     * the stream must sit at the start of that image. Unless deviceType is BOOTLOADER_DEVICE, the
     * right MCU only gets the bootloader jump and onSwitchRightBootloader, then the method returns
     * without writing. The left MCU is jumped to its bootloader here, given 4 s, and written from
     * LEFT_APPLICATION_ADDRESS.
     */
    fun _startUpdateFirmware(
        bufferIns: BufferedInputStream,
        mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU,
        size: UInt = 0u,
        switchToApplication: Boolean = true
    ) {
        var packetAddr = APPLICATION_ADDRESS
        var packetSize = size.toInt()

        currentPacket = 0
        // Integer division, so a size of 0x10000 gives 2048 packets.
        totalPacket = packetSize / PACKET_SIZE
        var packet: Int

        // On the early return that sends the right MCU to its bootloader, the preference stays
        // true; it is cleared once writing actually begins.
        Preferences.init(mApplicationContext)
        Preferences.setUpdatingFirmware(true)
        if (deviceType != ASUS_DEVICE.BOOTLOADER_DEVICE &&
            mcu == FLASH_MCU.RIGHT_MCU
        ) {
            sendControlTransfer(CommandHelper.getRunAppCmd(BOOTLOADER_ADDRESS))
            RLog.v(TAG, "run to bootloader")
            firmwareHandler?.onSwitchRightBootloader()
            return
        } else if (mcu == FLASH_MCU.LEFT_MCU) {
            sendControlTransfer(
                CommandHelper.getRunAppCmd(
                    BOOTLOADER_ADDRESS,
                    FLASH_MCU.LEFT_MCU
                )
            )

            Thread.sleep(4000)
            packetAddr = LEFT_APPLICATION_ADDRESS
        }

        Preferences.setUpdatingFirmware(false)
        firmwareHandler?.onStartUpdateFirmware(mcu)

        // Stops when the stream is exhausted or packetSize is used up. packetSize drops by 32 per
        // packet and can go negative on the last one: a size of 70 gives packets of 32, 32 and 6
        // bytes.
        while (bufferIns.available() > 0 && packetSize > 0) {
            packet = if (packetSize < PACKET_SIZE) packetSize else PACKET_SIZE
            val buffer = ByteArray(packet)
            val readLength = bufferIns.read(buffer)
            var retry = 0
            // Each packet gets up to three attempts. The first two failures loop again; the third
            // reports "write firmware not success" and aborts the run, leaving
            // AsusDeviceManager.updatingFirmware and firmwareStream as they were. updateFirmware
            // also reports each failed attempt itself.
            while (updateFirmware(packetAddr, buffer, mcu) != FLASH_RESPONSE.SUCCESS) {
                if (++retry == 3) {
                    firmwareHandler?.onUpdateFirmwareFailure(
                        setFirmwareFailureData(
                            "write firmware not success",
                            lastFirmwareResponse.code
                        )
                    )
                    RLog.w(TAG, "update firmware failure")
                    return
                }
                if (retry < 1 || retry >= 3) break
            }
            // The address advances by the bytes read, so full packets go to 0xd000, 0xd020, 0xd040
            // and so on for the right MCU.
            packetAddr += readLength
            packetSize -= PACKET_SIZE
            currentPacket++
        }

        // Success is reported before the jump back to the application, followed by a one-second
        // pause.
        firmwareHandler?.onUpdateFirmwareSuccess(mcu)

        Thread.sleep(1000)
        // With switchToApplication set, the right MCU jumps to APPLICATION_ADDRESS unless
        // deviceType is already APPLICATION_DEVICE, and the left MCU jumps to
        // LEFT_APPLICATION_ADDRESS. The preference flag is raised only around the jump.
        if (switchToApplication) {
            Preferences.setUpdatingFirmware(true)
            if (deviceType != ASUS_DEVICE.APPLICATION_DEVICE && mcu == FLASH_MCU.RIGHT_MCU) {
                sendControlTransfer(CommandHelper.getRunAppCmd(APPLICATION_ADDRESS))
                RLog.v(TAG, "run to right application")
                firmwareHandler?.onRunToApplication(FLASH_MCU.RIGHT_MCU)
            } else if (mcu == FLASH_MCU.LEFT_MCU) {
                sendControlTransfer(CommandHelper.getRunAppCmd(LEFT_APPLICATION_ADDRESS, mcu))
                RLog.v(TAG, "run to left application")
                firmwareHandler?.onRunToApplication(FLASH_MCU.LEFT_MCU)
            }
            Preferences.setUpdatingFirmware(false)
        }

        // The manager's update state is cleared only on this completed path.
        AsusDeviceManager.updatingFirmware = false
        AsusDeviceManager.firmwareStream = null
    }

    /**
     * Checks the firmware file against the checksums parsed by FirmwarmBinHelper before any
     * flashing. It reads the left image, skips the gap and reads the right image, comparing each
     * byte sum (bytes taken unsigned, summed as UInt) with the expected value. It consumes the
     * stream, so the caller rewinds afterwards. A mismatch reports CHECK_ERROR and returns false.
     */
    private fun _checkChecksum(
        bufferIns: BufferedInputStream,
        checksumHelper: FirmwarmBinHelper
    ): Boolean {
        // Both end addresses are inclusive, so a start of 0x0 and an end of 0xff give 256 bytes.
        val leftMcuSize =
            (checksumHelper.leftMcuEndAddress - checksumHelper.leftMcuStartAddress).toInt() + 1
        val leftBuffer = ByteArray(leftMcuSize)
        bufferIns.read(leftBuffer)

        // toUByte keeps bytes positive, so 0xff and 0x01 add up to 256 rather than 0.
        var sum = 0u
        for (i in 0 until leftMcuSize)
            sum += leftBuffer[i].toUByte()
        if (sum != checksumHelper.leftMcuChecksum) {
            setFirmwareHandlerEvent(
                "Left checksum bin file failure, " +
                        "local=$sum, " +
                        "cloud=${checksumHelper.leftMcuChecksum}",
                FLASH_RESPONSE.CHECK_ERROR.code
            )
            return false
        }

        // The gap excludes both boundaries: a left end of 0xff and a right start of 0x200 skip
        // 0x100 bytes.
        val middleSize =
            (checksumHelper.rightMcuStartAddress - checksumHelper.leftMcuEndAddress).toInt() - 1
        val middleBuffer = ByteArray(middleSize)
        bufferIns.read(middleBuffer)

        val rightMcuSize =
            (checksumHelper.rightMcuEndAddress - checksumHelper.rightMcuStartAddress).toInt() + 1
        val rightBuffer = ByteArray(rightMcuSize)
        bufferIns.read(rightBuffer)
        var sumRight = 0u
        for (i in 0 until rightMcuSize)
            sumRight += rightBuffer[i].toUByte()
        if (sumRight != checksumHelper.rightMcuChecksum) {
            setFirmwareHandlerEvent(
                "Right checksum bin file failure, " +
                        "local=${sumRight}, cloud=${checksumHelper.rightMcuChecksum}",
                FLASH_RESPONSE.CHECK_ERROR.code
            )
            return false
        }
        return true
    }

    /**
     * Flashes from a firmware stream plus a checksum description. It buffers and marks the stream,
     * checks both checksums, rewinds, validates the requested ranges and then flashes. It returns
     * false on a checksum or range failure and blocks the calling thread throughout.
     */
    fun startUpdateAllFirmware(
        inS: InputStream,
        cksInS: InputStream,
        mcu: FLASH_MCU
    ): Boolean {
        var bufferInput = inS
        // Wrapping unbuffered input gives mark and reset support.
        if (inS !is BufferedInputStream) {
            bufferInput = BufferedInputStream(inS, 8192)
        }
        val bufferIns = bufferInput as BufferedInputStream
        // A mark limit of Int.MAX_VALUE lets reset rewind even after _checkChecksum has read the
        // whole file.
        bufferIns.mark(Int.MAX_VALUE)
        val checksumHelper = FirmwarmBinHelper()
        checksumHelper.parseBin(cksInS)

        if (!_checkChecksum(bufferIns, checksumHelper)) {
            RLog.v(TAG, "checksum error")
            return false
        }

        bufferIns.reset()

        // When both MCUs are requested, the left range is checked first.
        if (mcu == FLASH_MCU.LEFT_MCU || mcu == FLASH_MCU.ALL_MCU) {
            if (!_checkFirmwareRange(FLASH_MCU.LEFT_MCU, checksumHelper.getLeftMcuSize().toInt()))
                return false
        }

        if (mcu == FLASH_MCU.RIGHT_MCU || mcu == FLASH_MCU.ALL_MCU) {
            if (!_checkFirmwareRange(FLASH_MCU.RIGHT_MCU, checksumHelper.getRightMcuSize().toInt()))
                return false
        }

        // Both ranges are validated before anything is flashed
        if (mcu == FLASH_MCU.ALL_MCU || mcu == FLASH_MCU.LEFT_MCU) {
            _startUpdateFirmware(bufferIns, FLASH_MCU.LEFT_MCU, checksumHelper.getLeftMcuSize(), true)
            bufferIns.read(ByteArray((checksumHelper.rightMcuStartAddress - checksumHelper.leftMcuEndAddress).toInt()))
            return true
        }

        // Skips from the left start to the right start so the stream sits at the right image: a
        // left start of 0x0 and a right start of 0x200 skip 0x200 bytes.
        bufferIns.read(ByteArray((checksumHelper.rightMcuStartAddress - checksumHelper.leftMcuStartAddress).toInt()))
        if (mcu == FLASH_MCU.ALL_MCU || mcu == FLASH_MCU.RIGHT_MCU)
            _startUpdateFirmware(
                bufferIns,
                FLASH_MCU.RIGHT_MCU,
                checksumHelper.getRightMcuSize()
            )

        return true
    }

    /**
     * Arms every wait flag and marks the response as not received before a synchronous request, so
     * a flag cleared by an earlier reply does not end the next wait at once.
     */
    private fun resetWaitResponse() {
        waitReadFlashResponse = true
        waitWriteFlashResponse = true
        waitReadCheckSumResponse = true
        waitFirmwareResponse = true
        lastFirmwareResponse = FLASH_RESPONSE.NOT_RECEIVED
    }

    /**
     * Polls the flag for cmd every 5 ms. After 100 polls, about 500 ms, it returns TIMEOUT_ERROR
     * and leaves lastFirmwareResponse untouched; otherwise it returns lastFirmwareResponse. A
     * non-success reply clears no flag, so it shows up here as a timeout.
     */
    private fun waitResponse(cmd: FLASH_COMMAND): FLASH_RESPONSE {
        var waitTime = 0
        var wait: Boolean
        // The flag is read before the sleep, so at least one 5 ms sleep happens even if the reply
        // has already arrived.
        do {
            wait = when (cmd) {
                FLASH_COMMAND.WRITE_FLASH -> waitWriteFlashResponse
                FLASH_COMMAND.READ_FLASH -> waitReadFlashResponse
                FLASH_COMMAND.READ_CHECKSUM -> waitReadCheckSumResponse
                else -> waitFirmwareResponse
            }
            Thread.sleep(5)
            if (100 <= ++waitTime) return FLASH_RESPONSE.TIMEOUT_ERROR
        } while (wait)
        return lastFirmwareResponse
    }

    /**
     * Writes one packet with a synchronous control transfer and waits for the WRITE_FLASH reply. A
     * negative transfer result is reported as USB_NULL, and both failure paths notify the firmware
     * handler before returning.
     */
    private fun updateFirmware(
        address: Int,
        data: ByteArray,
        mcu: FLASH_MCU = FLASH_MCU.RIGHT_MCU
    ): FLASH_RESPONSE {
        var localChecksum = 0u
        data.forEach { localChecksum += it.toUByte() }
        resetWaitResponse()
        if (sendControlTransfer(CommandHelper.getWriteFlashCmd(address, data, mcu)) < 0) {
            lastFirmwareResponse = FLASH_RESPONSE.USB_NULL
            setFirmwareHandlerEvent("USB connection loss", lastFirmwareResponse.code)
            return lastFirmwareResponse
        }
        if (waitResponse(FLASH_COMMAND.WRITE_FLASH) != FLASH_RESPONSE.SUCCESS) {
            setFirmwareHandlerEvent("Write Flash Failure", lastFirmwareResponse.code)
            return lastFirmwareResponse
        }
        return lastFirmwareResponse
    }

    /**
     * Logs the message with the current lastFirmwareResponse and forwards the message and code to
     * the handler.
     */
    private fun setFirmwareHandlerEvent(message: String, code: Byte) {
        RLog.w(TAG, "$message: $lastFirmwareResponse")
        firmwareHandler?.onUpdateFirmwareFailure(setFirmwareFailureData(message, code))
    }

    /**
     * Handlers read the failure from the "message" and "code" keys.
     */
    private fun setFirmwareFailureData(message: String, code: Byte): Data {
        return Data.Builder().putString("message", message)
            .putByte("code", code).build()
    }

    /**
     * Queues the right-MCU config query and then every aura query in strict sequence. The random
     * colour flag is queried both before and after the colour read.
     */
    fun doAuraColorWorkRequest() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getConfigCmd()))
            .then(getCmdRequest(CommandHelper.getAuraModeCmd(null, true)))
            .then(getCmdRequest(CommandHelper.getAuraSpeedCmd(null, true)))
            .then(getCmdRequest(CommandHelper.getAuraBrightnessCmd(null, true)))
            .then(getCmdRequest(CommandHelper.getRandomColorCommand(false, true)))
            .then(getCmdRequest(CommandHelper.getAuraReadAssignColorCmd()))
            .then(getCmdRequest(CommandHelper.getRandomColorCommand(false, true)))
            .enqueue()
    }

    /**
     * Queries the ROG switch, then sixteen key mappings one after another: ordinals 0x1 to 0xc and
     * 0x11 to 0x14. first{} throws NoSuchElementException if KEY_CODE has no entry with one of
     * these ordinals.
     */
    fun doKeyMappingTableWorkRequest() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(
                getCmdRequest(
                    CommandHelper.getRogSwitchCmd(
                        ROG_SWITCH_FEATURE.UNKNOWN, true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x1 },
                        null, true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x2 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x3 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x4 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x5 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x6 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x7 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x8 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x9 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0xa }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0xb }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0xc }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x11 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x12 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x13 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x14 }, null,
                        true
                    )
                )
            )
            .enqueue()
    }

    /**
     * Full read used by start() for application devices, as one sequential chain. It covers config
     * for the right (default), left and PD MCUs, the ROG switch, all aura values, and the same
     * sixteen key mappings as doKeyMappingTableWorkRequest.
     */
    fun doAuraConfigWorkRequest() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(getCmdRequest(CommandHelper.getConfigCmd()))
            .then(getCmdRequest(CommandHelper.getConfigCmd(FLASH_MCU.LEFT_MCU)))
            .then(getCmdRequest(CommandHelper.getConfigCmd(FLASH_MCU.PD_MCU)))
            .then(
                getCmdRequest(
                    CommandHelper.getRogSwitchCmd(
                        ROG_SWITCH_FEATURE.UNKNOWN, true
                    )
                )
            )
            .then(getCmdRequest(CommandHelper.getAuraModeCmd(null, true)))
            .then(getCmdRequest(CommandHelper.getAuraSpeedCmd(null, true)))
            .then(getCmdRequest(CommandHelper.getAuraBrightnessCmd(null, true)))
            .then(getCmdRequest(CommandHelper.getRandomColorCommand(false, true)))
            .then(getCmdRequest(CommandHelper.getAuraReadAssignColorCmd()))
            .then(getCmdRequest(CommandHelper.getRandomColorCommand(false, true)))
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x1 },
                        null, true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x2 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x3 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x4 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x5 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x6 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x7 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x8 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x9 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0xa }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0xb }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0xc }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x11 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x12 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x13 }, null,
                        true
                    )
                )
            )
            .then(
                getCmdRequest(
                    CommandHelper.getKeyRemappingCmd(
                        KEY_CODE.values().first { it.ordinal == 0x14 }, null,
                        true
                    )
                )
            )
            .enqueue()
        // The flag is set when the chain is enqueued, not when replies arrive, so the getConfig
        // throttle applies right away.
        auraSetting.isGetAllSetting = true
    }

    /**
     * Starts at construction time; getConfig measures its 3000 ms window from this value.
     */
    var lastGetFirmwareTime = System.currentTimeMillis()

    /**
     * Gamevice counterpart of the config read, returning at once without a Gamevice. It reads the
     * ROG button feature and key mappings 1 to 20 synchronously through miGameviceControl, stores
     * them in auraSetting and notifies the key handler for each key.
     */
    fun doRogPhoneAuraConfig()
    {
        if(!AsusDeviceManager.hasGamevice) return

        var rogFeature = AsusDeviceManager.miGameviceControl?.getGu200aRogButton()
        // A device reporting CHANGE_COLOR_EFFECT is switched to ROG_CHANGE_COLOR_EFFECT.
        if(rogFeature!!.toByte() == ROG_SWITCH_FEATURE.CHANGE_COLOR_EFFECT.code)
            AsusDeviceManager.miGameviceControl?.setGu200aRogButton(ROG_SWITCH_FEATURE.ROG_CHANGE_COLOR_EFFECT.code)
        auraSetting.rogFeature = ROG_SWITCH_FEATURE.byteToEnum(rogFeature!!.toByte())
        RLog.v(TAG, "Rog button feature: ${auraSetting.rogFeature}")
        AsusDeviceManager.asusDevice.keyHandler?.onRogKeyChangeFeature()

        // For i = 3 with a mapping of 5, keyMappingTable[3] becomes 5 and the handler gets
        // sourceKey 3, mappingKey 5. The !! throws if miGameviceControl is null.
        for(i in 1..20)
        {
            val mapping = AsusDeviceManager.miGameviceControl?.getGu200aKeyRemapping(i)

            val keySourceByte = i.toByte()
            val keyMappingByte = mapping?.toByte()

            val msg = Data.Builder().putByte("sourceKey", keySourceByte).putByte("mappingKey", keyMappingByte!!).build()
            auraSetting.keyMappingTable[keySourceByte.toInt()] = keyMappingByte.toInt()
            AsusDeviceManager.asusDevice.keyHandler?.onChangeKeyComplete(msg)
        }
        auraSetting.isGetAllSetting = true
    }

    /**
     * Resets button remapping. With a Gamevice, the reset goes out directly and the state is
     * re-read after one second on the main looper. Otherwise a USB chain resets after a 500 ms
     * delay, queries the ROG switch, then re-queries in parallel the keys that
     * auraSetting.isChangeKey accepts.
     */
    fun doResetButtonMapping() {
        if(AsusDeviceManager.hasGamevice)
        {
            RLog.d(TAG, "run resetGu200a")
            AsusDeviceManager.miGameviceControl?.resetGu200a(FACTOR_MODE.BUTTON_REMAPPING_RESET.ordinal)
            // The delayed block runs on the main thread, so its twenty-one synchronous Gamevice
            // reads happen there.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    RLog.d(TAG, "run resetGu200a done")
                    auraSetting.rogFeature =
                        ROG_SWITCH_FEATURE.byteToEnum(AsusDeviceManager.miGameviceControl?.getGu200aRogButton()!!.toByte())
                    RLog.d(TAG, "get rog feature done")
                    keyHandler?.onRogKeyChangeFeature()
                    for(i in 1..20)
                    {
                        val mapping = AsusDeviceManager.miGameviceControl?.getGu200aKeyRemapping(i)
                        RLog.v(TAG, "get Key mapping")

                        val keySourceByte = i.toByte()
                        val keyMappingByte = mapping?.toByte()

                        val msg = Data.Builder().putByte("sourceKey", keySourceByte).putByte("mappingKey", keyMappingByte!!).build()

                        auraSetting.keyMappingTable[keySourceByte.toInt()] = keyMappingByte.toInt()

                        AsusDeviceManager.asusDevice.keyHandler?.onChangeKeyComplete(msg)
                    }
                }, 1000
            )
        }
        else {
            // Keys 0x1 to 0x14 are scanned, which includes 0xd to 0x10 if isChangeKey accepts
            // them.
            val keyList = ArrayList<OneTimeWorkRequest>()
            for (i in 0x1..0x14)
                if (auraSetting.isChangeKey(i)) {
                    keyList.add(
                        getCmdRequest(
                            CommandHelper.getKeyRemappingCmd(
                                KEY_CODE.values().first { it.ordinal == i }, null, true
                            )
                        )
                    )
                }
            WorkManager.getInstance(mApplicationContext)
                .beginWith(
                    getCmdRequest(
                        CommandHelper.getResetDefaultCmd(FACTOR_MODE.BUTTON_REMAPPING_RESET), 500
                    )
                )
                .then(
                    getCmdRequest(
                        CommandHelper.getRogSwitchCmd(
                            ROG_SWITCH_FEATURE.BTN_REMAPPING_ACTIVATOR, true
                        )
                    )
                )
                .then(keyList)
                .enqueue()
        }
    }

    /**
     * Resets the aura settings and reads them back. The reset runs after 500 ms, the mode query
     * after a further 200 ms initial delay, and the remaining aura queries follow in sequence. The
     * replies refresh auraSetting through dispatchAura.
     */
    fun doResetAuraMode() {
        WorkManager.getInstance(mApplicationContext)
            .beginWith(
                getCmdRequest(
                    CommandHelper.getResetDefaultCmd(FACTOR_MODE.AURA_RGB_RESET), 500
                )
            )
            .then(
                getCmdRequest(CommandHelper.getAuraModeCmd(null, true), 200)
            )
            .then(
                getCmdRequest(CommandHelper.getAuraSpeedCmd(null, true))
            )
            .then(
                getCmdRequest(CommandHelper.getAuraBrightnessCmd(null, true))
            )
            .then(
                getCmdRequest(CommandHelper.getRandomColorCommand(false, true))
            )
            .then(
                getCmdRequest(CommandHelper.getAuraReadAssignColorCmd())
            )
            .then(
                getCmdRequest(CommandHelper.getRandomColorCommand(false, true))
            )
            .enqueue()
    }

    /**
     * Turns each command into a CommandWorker request and enqueues them as one unique chain named
     * tag. commandList must not be empty, since requestList[0] is taken, and each command needs at
     * least three bytes because cmd[2] is read.
     */
    fun sendCommand(
        commandList: Array<ByteArray>,
        tag: String,
        workPolicy: ExistingWorkPolicy = ExistingWorkPolicy.APPEND_OR_REPLACE
    ) {
        RLog.v(TAG, "sendCommand")
        var request: OneTimeWorkRequest
        val requestList = ArrayList<OneTimeWorkRequest>()
        commandList.forEach { cmd ->
            val requestBuild = OneTimeWorkRequest.Builder(CommandWorker::class.java)
            // waitResponse is true when the third command byte, read unsigned, exceeds 0x80: 0x81
            // gives true, while 0x80 and 0x7f give false. Requests from getCmdRequest carry no
            // such key.
            val commandData =
                Data.Builder().putByteArray("key_cmd_array", cmd).putString("tag", "tag")
                    .putBoolean("waitResponse", cmd[2].toUByte().toInt() > 0x80).build()
            request = requestBuild.setInputData(commandData).build()
            requestList.add(request)
        }
        // Unique work under this tag: the default APPEND_OR_REPLACE chains new requests after
        // pending ones, while REPLACE cancels still-queued ones, for example superseded colour
        // updates. The commands run one after another in list order (a write before its read-back).
        requestList.drop(1).fold(WorkManager.getInstance(mApplicationContext)
            .beginUniqueWork(tag, workPolicy, requestList[0])) { chain, next -> chain.then(next) }.enqueue()
    }

    /**
     * Builds a request without a unique name. Chains started with beginWith from separate calls
     * are independent and may run alongside each other and alongside sendCommand chains.
     */
    fun getCmdRequest(command: ByteArray): OneTimeWorkRequest {
        val requestBuild = OneTimeWorkRequest.Builder(CommandWorker::class.java)
        val commandData =
            Data.Builder().putByteArray("key_cmd_array", command).build()
        return requestBuild.setInputData(commandData).build()
    }

    /**
     * Same request with an initial delay in milliseconds, used to space a command after a reset or
     * a mode write.
     */
    fun getCmdRequest(command: ByteArray, delayTime: Long): OneTimeWorkRequest {
        val requestBuild = OneTimeWorkRequest.Builder(CommandWorker::class.java)
        val commandData =
            Data.Builder().putByteArray("key_cmd_array", command).build()
        return requestBuild.setInputData(commandData).setInitialDelay(
            delayTime,
            TimeUnit.MILLISECONDS
        ).build()
    }

    /**
     * Returns a pooled IN request, or creates one bound to the current connection and IN endpoint
     * when the pool is empty. The pool lock lets WaiterThread and other callers share the pool.
     */
    fun getInRequest(): UsbRequest {
        synchronized(mInRequestPool) {
            return if (mInRequestPool.isEmpty()) {
                UsbRequest().apply { initialize(usbConnection, usbEndpointIn) }
            } else {
                mInRequestPool.removeFirst()
            }
        }
    }

    /**
     * Same as getInRequest for the OUT endpoint and its pool.
     */
    fun getOutRequest(): UsbRequest {
        synchronized(mOutRequestPool) {
            return if (mOutRequestPool.isEmpty()) {
                UsbRequest().apply { initialize(usbConnection, usbEndpointOut) }
            } else {
                mOutRequestPool.removeFirst()
            }
        }
    }

    /**
     * A null request throws NullPointerException from the !!.
     */
    fun releaseOutRequest(request: UsbRequest?) {
        synchronized(mOutRequestPool) {
            mOutRequestPool.add(request!!)
        }
    }

    /**
     * Reads the M1 and M2 mappings from one packet and updates keyMappingTable and the key handler
     * for both. They sit in bytes 3 and 4 by default, or bytes 2 and 3 when isRog is true. Only
     * the low five bits are kept, so 0xe5 becomes 0x05.
     */
    fun dispatchRogButtonRemappingMessage(data: ByteBuffer, isRog:Boolean = false) {

        var m1 = (data[3].toInt() and 0x1f).toByte()
        var m2 = (data[4].toInt() and 0x1f).toByte()
        if(isRog)
        {
            m1 = (data[2].toInt() and 0x1f).toByte()
            m2 = (data[3].toInt() and 0x1f).toByte()
        }


        val msg = Data.Builder()
            .putByte("sourceKey", KEY_CODE.KEY_M1.ordinal.toByte()).putByte("mappingKey", m1).build()
        auraSetting.keyMappingTable[KEY_CODE.KEY_M1.ordinal] = m1.toInt()
        keyHandler?.onChangeKeyComplete(msg)
        val msg2 = Data.Builder()
            .putByte("sourceKey", KEY_CODE.KEY_M2.ordinal.toByte()).putByte("mappingKey", m2).build()
        auraSetting.keyMappingTable[KEY_CODE.KEY_M2.ordinal] = m2.toInt()
        keyHandler?.onChangeKeyComplete(msg2)
    }

    /**
     * Routes a completed packet by report ID; any other report ID is only logged.
     */
    fun dispatchMessage(data: PacketParser) {
        if (data.getReportID() == REPORT.AURA.id) {
            dispatchAura(data.getMessageBuffer())
        } else if (data.getReportID() == REPORT.FW_RESPONSE.id) {
            dispatchFWMessage(data.getMessageBuffer())
        } else RLog.v(TAG, "not parse message")
    }

    /**
     * Handles an aura report on WaiterThread: byte 1 selects the command and byte 3 usually
     * carries the value. Most branches update auraSetting, notify the light or key handler and
     * clear the matching AsusWaitResponse category. The Thread.sleep calls here pause the reader
     * thread and delay the packets that follow.
     */
    fun dispatchAura(data: ByteBuffer) {
        val command = Command.byteToEnum(data[1])

        if (Command.AURA_SPEED == command) {
            auraSetting.auraSpeed = AURA_SPEED.byteToEnum(data[3])
            RLog.v(TAG, "dispatchAura:${command.name}, speed:${auraSetting.auraSpeed.name}")

            val msg = Data.Builder().putByte("value", data[3]).build()
            lightHandler?.onAuraSpeedComplete(msg)
            AsusDeviceManager.asusDevice.waitResponse.clearWaitAuraSpeed()
        } else if (Command.AURA_BRIGHTNESS == command) {
            auraSetting.auraBrightness = AURA_BRIGHTNESS.byteToEnum(data[3])
            RLog.v(TAG, "dispatchAura:${command.name}, brightness:${auraSetting.auraBrightness.name}")

            val msg = Data.Builder().putByte("value", data[3]).build()

            // An UNKNOWN brightness is not reported; instead brightness is queried again after 100
            // ms. The wait category is cleared either way.
            if(auraSetting.auraBrightness == AURA_BRIGHTNESS.UNKNOWN)
            {
                Thread.sleep(100)
                getAuraBrightness()
            }
            else
                lightHandler?.onAuraBrightnessComplete(msg)
            AsusDeviceManager.asusDevice.waitResponse.clearWaitAuraBrightness()
        } else if (Command.AURA_MODE == command) {
            auraSetting.auraMode = AURA_MODE.byteToEnum(data[3])
            RLog.v(TAG, "dispatchAura:${command.name}, mode:${auraSetting.auraMode.name}")
            val msg = Data.Builder().putByte("value", data[3]).build()

            // UNKNOWN triggers a re-query after 100 ms. CLOSE_LED without game-event support
            // restores the mode saved in Preferences through setAuraMode. Only a normal mode is
            // saved, reported, and clears the mode wait category.
            if(auraSetting.auraMode == AURA_MODE.UNKNOWN)
            {
                Thread.sleep(100)
                getAuraMode()
            }
            else if (auraSetting.auraMode == AURA_MODE.CLOSE_LED) {
                if(!isSupportGameEvent) {
                    Preferences.init(mApplicationContext)
                    setAuraMode(Preferences.getLastAuraMode())
                    Thread.sleep(100)
                }
            }else {
                Preferences.init(mApplicationContext)
                Preferences.setLastAuraMode(auraSetting.auraMode)
                lightHandler?.onAuraModeComplete(msg)
                AsusDeviceManager.asusDevice.waitResponse.clearWaitAuraMode()
            }
            // A mode report with 0xaa in byte 2 triggers getAuraColorSet, which re-reads mode,
            // speed, brightness, random flag and colours.
            if(data[2] == 0xaa.toByte()) {
                getAuraColorSet()
            }
        } else if (Command.AURA_RANDOM == command) {
            // One flag byte sets both entries of isRandomColor: 0x01 gives true and any other
            // value gives false.
            auraSetting.isRandomColor[0] = data[3] == 0x01.toByte()
            auraSetting.isRandomColor[1] = auraSetting.isRandomColor[0]
            RLog.v(TAG, "dispatchAura:${command.name}, mode:${auraSetting.isRandomColor[0]}")

            val msg = Data.Builder().putByte("value", data[3]).build()

            lightHandler?.onAuraRandom(msg)
            AsusDeviceManager.asusDevice.waitResponse.clearWaitAuraRandom()
        }
        else if(Command.ROG_SWITCH == command)
        {
            // Byte 2 plus 0x80, cut to a byte, is looked up as a feature: 0x81 (-127 as a Byte)
            // becomes 0x01, and 0x05 becomes 0x85. If no known feature results and byte 2 is 0xc0,
            // byte 3 holds the active feature instead. That feature is stored when known, and the
            // key handler is notified in that case either way.
            val fixRogBtn = (data[2] + 0x80).toByte()
            val rogMode = data[3]
            val rogKeyMode = ROG_SWITCH_FEATURE.byteToEnum(fixRogBtn)
            if(rogKeyMode != ROG_SWITCH_FEATURE.UNKNOWN)
            {
                when(rogKeyMode)
                {
                    ROG_SWITCH_FEATURE.BACK_TO_APP -> {
                        RLog.v(TAG, "Receive Rog Key: Back to app")
                        AsusDeviceManager.sendAppBroadcast(mApplicationContext)

                    }
                    ROG_SWITCH_FEATURE.SCREEN_SHOT_AND_RECORDING -> {
                        // When byte 3 is 2, recording is toggled: an ACTIVE recorder gets a STOP
                        // broadcast, otherwise the recording activity is started.
                        if(rogMode == 0x2.toByte()) {

                            if (AsusDeviceManager.recorderService?.recorderState == RecorderState.ACTIVE) {
                                RLog.v(TAG, "Receive Rog Key: stop recording")
                                val intent =
                                    Intent(RecorderService.ACTION).putExtra(
                                        "action",
                                        "STOP"
                                    )
                                mApplicationContext.sendBroadcast(intent)
                            } else {
                                RLog.v(TAG, "Receive Rog Key: start recording")
                                val intent = Intent(
                                    mApplicationContext, RecorderTransparentActivity::class.java
                                )
                                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                                // non-activity Context such as the application context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                mApplicationContext.startActivity(intent)
                            }
                        }
                    }
                    else -> {}
                }
            }
            else if(data[2] == 0xc0.toByte()) {
                val realMode = ROG_SWITCH_FEATURE.byteToEnum(data[3])
                if(realMode != ROG_SWITCH_FEATURE.UNKNOWN) {
                    auraSetting.rogFeature = realMode
                }
                keyHandler?.onRogKeyChangeFeature()
            }
        }
        else if(Command.AURA_COLOR_READ == command)
        {
            // auraSetting.setColor parses the colours from the whole message buffer. The log line
            // prints the mode, not the colours.
            auraSetting.setColor(data)
            RLog.v(TAG, "dispatchAura:${command.name}, mode:${auraSetting.auraMode.name}")

            lightHandler?.onAuraColorComplete()
            AsusDeviceManager.asusDevice.waitResponse.clearWaitAuraColor()
        } else if (Command.BTN_REMAPPING == command) {
            // With 0xaa in byte 2 the packet carries M1 and M2. Otherwise byte 2 is the source key
            // and byte 3 its mapping, each masked to five bits, so bytes 0x83 and 0x07 set
            // keyMappingTable[3] = 7.
            if (data[2] == 0xaa.toByte()) {
                dispatchRogButtonRemappingMessage(data)
            }
            else
            {
                val key = (data[2].toInt() and 0x1f).toByte()
                val mapping = (data[3].toInt() and 0x1f).toByte()
                val msg = Data.Builder().putByte("sourceKey", key).putByte("mappingKey", mapping).build()
                auraSetting.keyMappingTable[key.toInt()] = mapping.toInt()

                keyHandler?.onChangeKeyComplete(msg)
            }

            AsusDeviceManager.asusDevice.waitResponse.clearWaitBTNMapping()
        }
    }

    /**
     * Handles a firmware reply in which byte 1 holds the command with MCU bits and byte 2 holds
     * the status. Only SUCCESS replies reach the when, which clears the command's flag, then
     * waitFirmwareResponse, and sets lastFirmwareResponse to SUCCESS for waitResponse.
     * dispatchMessage does not use the return value.
     */
    private fun dispatchFWMessage(data: ByteBuffer): FLASH_RESPONSE {
        // The command drops bits 0x14 and the MCU keeps them: 0xe0, 0xf0 and 0xf4 all give command
        // 0xe0, with MCU bits 0x00, 0x10 and 0x14.
        val flashCmd = FLASH_COMMAND.byteToEnum((data[1].toInt() and 0x14.inv()).toByte())
        val response = FLASH_RESPONSE.byteToEnum(data[2])
        val mcu = FLASH_MCU.byteToEnum((data[1].toInt() and 0x14).toByte())
        if (response != FLASH_RESPONSE.SUCCESS) return response
        when (flashCmd) {
            FLASH_COMMAND.WRITE_FLASH -> {
                waitWriteFlashResponse = false
                val packetIndex = currentPacket
                // Progress is reported every twentieth packet and for the final packets. With
                // totalPacket at 100, the handler sees indexes 19, 39, 59, 79, 98 and 99.
                if (packetIndex % 20 == 19 || totalPacket - packetIndex < 3)
                    firmwareHandler?.onUpdateFirmwareProgress(packetIndex, totalPacket, mcu)
            }
            FLASH_COMMAND.READ_FLASH -> {
                waitReadFlashResponse = false
                readFlash[0] = data[8]
                readFlash[1] = data[9]
                readFlash[2] = data[10]
                readFlash[3] = data[11]
            }
            FLASH_COMMAND.READ_CHECKSUM -> {
                waitReadCheckSumResponse = false
                val buffer = byteArrayOf(data[3], data[4], data[5], data[6])
                readChecksum = ByteHelper.read4ByteFromBuffer(buffer)
            }
            FLASH_COMMAND.GET_CONFIG -> {
                val version = dispatchVersion(data)
                RLog.v(TAG, "firmware version: $version")
                // The full byte 1 decides which cached version to fill: 0xe0 right, 0xf0 left,
                // 0xf4 PD. The handler receives the version with the masked MCU bits.
                if (data[1] == 0xe0.toByte()) auraSetting.rightFirmwareVersion = version
                else if (data[1] == 0xf0.toByte()) auraSetting.leftFirmwareVersion = version
                else if (data[1] == 0xf4.toByte()) auraSetting.pdFirmwareVersion = version

                firmwareHandler?.onGetFirmwareVersion(version, mcu)
            }
            FLASH_COMMAND.SET_RANGE -> {
                waitFirmwareResponse = false
            }
            FLASH_COMMAND.GET_FIRMWARE_VERSION -> {
                val version = dispatchVersion(data)
                RLog.v(TAG, "firmware version: $version")
            }
            else -> {}
        }
        waitFirmwareResponse = false
        lastFirmwareResponse = FLASH_RESPONSE.SUCCESS
        return response
    }

    private fun dispatchVersion(data: ByteBuffer): String {
        return String.format(
            "v%d.%d.%d.%d", versionByteToInt(
                data[10]
            )
            , versionByteToInt(
                data[9]
            ), versionByteToInt(
                data[8]
            ), versionByteToInt(
                data[7]
            )
        )
    }

    // Version bytes are BCD encoded
    private fun versionByteToInt(c: Byte) = ((c) / 16 * 10 + (c) % 16)

    /**
     * Reader loop in which one PacketParser owns the pending IN request. requestWait blocks until
     * any request on the connection completes. A completion from that parser is logged; a fresh
     * parser and IN request are queued, the packet is dispatched, and the finished request returns
     * to the pool. Dispatch and every handler callback it triggers run on this thread.
     */
    private inner class WaiterThread : Thread() {
        // stop() and the loop read and write this under this thread's monitor.
        var mStop = false
        override fun run() {
            RLog.v(TAG, "WaiterThread Run")
            var request: UsbRequest?
            var parser = PacketParser()
            // readMessage queues the read, and the loop expects request.clientData to hold the
            // PacketParser that queued it.
            parser.readMessage(this@AsusUsbDevice.getInRequest())
            // The loop ends when stop() sets mStop, or when usbConnection is null or requestWait
            // returns null.
            while (!synchronized(this) { mStop }) {
                // UsbDeviceConnection#requestWait() will return newly completed request that is initialized with
                // this connection.
                request = usbConnection?.requestWait() ?: break
                // Completions that are not on the IN endpoint are skipped here.
                if (request.endpoint != usbEndpointIn || request.endpoint.direction != UsbConstants.USB_DIR_IN) continue
                val receivedParser = request.clientData as PacketParser
                request.clientData = null
                var completedParser: PacketParser? = null
                // A completion that carries a different parser is not dispatched.
                if (receivedParser == parser) {
                    RLog.v(TAG, receivedParser.toPacketString())
                    completedParser = receivedParser
                }

                if (completedParser != null) {
                    // The next read is queued before dispatch, so a packet that arrives while the
                    // handlers run already has a request waiting.
                    parser = PacketParser()
                    parser.readMessage(this@AsusUsbDevice.getInRequest())
                    this@AsusUsbDevice.dispatchMessage(completedParser)
                }

                if (request.endpoint == usbEndpointOut) {
                    this@AsusUsbDevice.releaseOutRequest(request)
                } else {
                    synchronized(mInRequestPool) { mInRequestPool.add(request) }
                }
            }
        }
    }
}
