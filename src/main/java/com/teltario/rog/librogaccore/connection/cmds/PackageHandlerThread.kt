/*
 * Runs one client connection over a pair of streams, using two Android HandlerThreads. The output
 * thread takes ROGPackage messages from handlerOut and writes them in order. The input thread
 * repeatedly reads one framed package, then waits 500 ms before reading again. The constructor
 * queues the init package at once. When the server answers with 0x83, a monitor package is sent
 * every second from then on. Incoming packages are decoded into DataCenter updates. Read and write
 * failures share one tolerance counter, and the second consecutive failure reports an exception to
 * the listener and closes everything. Listener callbacks run under
 * ConnectionService.packageThreadLock.
 */
package com.teltario.rog.librogaccore.connection.cmds

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.teltario.rog.librogaccore.connection.ConnectionType
import com.teltario.rog.librogaccore.connection.cmds.type.NormalCommands
import com.teltario.rog.librogaccore.connection.data.ACInfo
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.MonitorData
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.connection.intf.CommunicationThread
import com.teltario.rog.librogaccore.connection.intf.ConnectionListener
import com.teltario.rog.librogaccore.connection.intf.DataCenterListener
import com.teltario.rog.librogaccore.connection.intf.PackageListener
import com.teltario.rog.librogaccore.service.ConnectionService
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.librogaccore.util.Util
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.service.AppService

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

class PackageHandlerThread(
        private val connectionType: ConnectionType,
        private val inputStream: InputStream,
        private val outputStream: OutputStream
) : CommunicationThread, PackageListener {
    /**
     * The tolerance must exceed ERROR_TOLERANCE_SOCKET (1), so one failure is tolerated and the
     * second consecutive one triggers teardown.
     */
    private companion object {
        private const val TAG = "REMOTE_CONNECTION"
        const val ERROR_TOLERANCE_SOCKET = 0x01
    }

    /**
     * Ensures the monitor loop is started only once, even if the server sends 0x83 again.
     */
    private var monitorStart = false
    /**
     * Incremented by both readPackage and encode. It is reset to 0 after a valid header is read
     * and after a teardown.
     */
    private var tolerance = 0

    /**
     * Null until setListeners is called; events that arrive before then are silently dropped by
     * the safe calls.
     */
    private var connectionListener: ConnectionListener? = null
    private var dataCenterListener: DataCenterListener? = null

    //thread
    private val THREAD_COMMUNICATION_INPUT = connectionType.ordinal.toString() + "_THREAD_COMMUNICATION_INPUT"
    /**
     * Thread names are prefixed with the connection type's ordinal, so each connection type gets
     * distinctly named threads.
     */
    private val THREAD_COMMUNICATION_OUTPUT = connectionType.ordinal.toString() + "_THREAD_COMMUNICATION_OUTPUT"

    private val threadIn = HandlerThread(THREAD_COMMUNICATION_INPUT, Thread.MAX_PRIORITY)
    private val threadOut = HandlerThread(THREAD_COMMUNICATION_OUTPUT, Thread.MAX_PRIORITY)
    private val handlerOut: Handler
    private var runnableMonitor: Runnable
    private val handlerIn: Handler
    private var runnableIn: Runnable

    init {
        //============================ Output ============================
        threadOut.start()
        // threadOut must be started before this line, because the Handler needs its looper.
        // getLooper waits until that looper exists.
        handlerOut = object : Handler(threadOut.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                encode(msg)
            }
        }
        // Step one of the handshake: the device-information package is the first thing queued for
        // output.
        pushPackageToEncodeQueue(PackageCommands().init())

        // Re-posts itself on handlerOut every 1000 ms. After the first call it runs on the output
        // thread. It stops once close quits that looper, because delayed messages are then
        // dropped.
        runnableMonitor = Runnable {
            pushPackageToEncodeQueue(PackageCommands().monitor())
            handlerOut.postDelayed(runnableMonitor, 1000)
        }
        //====================================================


        //============================ Input ============================
        threadIn.start()
        handlerIn = Handler(threadIn.looper)
        // Each pass blocks in readPackage until a whole package or an error arrives, so passes are
        // spaced by the read time plus 500 ms.
        runnableIn = Runnable {
            if (!threadIn.isAlive) {
                RLog.e("$TAG Thread is not active.")
                return@Runnable
            }

            readPackage()

            handlerIn.postDelayed(runnableIn, 500)
        }
        // All reads, including the first, run on threadIn.
        handlerIn.post(runnableIn)
        //====================================================
    }

    fun pushToEncodeQueue(cmdObj: Commands<*>) {
        // Maps each Commands subtype to a package. NormalCommandType types other than Disconnect
        // and FreeUpMemory yield null, and nothing is sent for them.
        val pack: ROGPackage? = when (cmdObj) {
            is Commands.NormalCommandType -> {
                when {
                    cmdObj.type == NormalCommands.Type.Disconnect -> {
                        PackageCommands().disconnect()
                    }
                    cmdObj.type == NormalCommands.Type.FreeUpMemory -> {
                        PackageCommands().freeUpMemory()
                    }
                    else -> null
                }
            }
            is Commands.AppConfigType -> {
                PackageCommands().appConfigEvent(cmdObj.type, cmdObj.value)
            }
            is Commands.OperatingType -> {
                PackageCommands().setOperationMode(cmdObj.type)
            }
            is Commands.SystemConfigType -> {
                // Only a value of exactly 1 enables the key; any other value disables it.
                PackageCommands().keyEvent(cmdObj.type, cmdObj.value == 1)
            }
        }
        if (pack != null) {
            pushPackageToEncodeQueue(pack)
        }
    }

    private fun pushPackageToEncodeQueue(pack: ROGPackage) {
        // When the output thread is dead, the package is dropped. A Disconnect is still reported
        // through onDisconnectSent, so the listener learns that the connection ended.
        if (threadOut.isAlive) {
            handlerOut.sendMessage(wrapCommand(pack))
        } else {
            if (pack.command == ROGPackage.ROGCommand_Disconnect) {
                RLog.d("$TAG push command to dead thread : send disconnect to server")
                onDisconnectSent()
            }
        }
    }

    /**
     * encode and send client data to server
     */
    private fun encode(msg: Message) {
        try {
            val rogp = msg.obj as ROGPackage

            outputStream.write(rogp.GetByteArray())
            outputStream.flush()

            // onDisconnectSent fires only after the disconnect bytes have been written and
            // flushed.
            if (rogp.command == ROGPackage.ROGCommand_Disconnect) {
                RLog.d("$TAG : Sent disconnect.")
                onDisconnectSent()
            }
        } catch (e: IOException) {
            RLog.e("$TAG : outputStream write data failed( $e )")
            // Write failures count against the same tolerance as read failures. Teardown is
            // reported through onReadingThreadException even though the failure happened while
            // writing.
            tolerance++
            if (tolerance > ERROR_TOLERANCE_SOCKET) {
                RLog.e("$TAG SendThread : Send thread exception, disconnecting")
                onReadingThreadException()
                close()
                tolerance = 0
            }
        }
    }

    /**
     * quitSafely lets messages that are already due finish, but drops delayed ones, which ends
     * both the read loop and the monitor loop. monitorStart is not reset here.
     */
    fun close() {
        RLog.d("$TAG stop monitoring runnable")

        outputStream.close()
        inputStream.close()

        threadIn.quitSafely()
        threadOut.quitSafely()
    }

    /**
     * receive data from server
     */
    private fun readPackage() {
        try {
            // check header
            // 0x2C is 44 bytes, the 22-character magic string in UTF-16LE at 2 bytes per
            // character.
            var header = readBytes(0x2C)
            // If the 44 bytes do not match the magic header, they are discarded and nothing more
            // is read in this pass. The tolerance is left unchanged.
            if (kotlin.text.String(header, StandardCharsets.UTF_16LE) == ROGPackage.header) {
                header = readBytes(0x0C) //12 bytes one time

                // The 12-byte fixed part is parsed by ROGPackage into fields such as command,
                // length, data type and extend-data size, which drive the reads below.
                val rogp = ROGPackage(header)

                // read command data
                if (rogp.length != 0) {
                    rogp.AppendSendData(readBytes(rogp.length))
                }

                // read extend data
                if (rogp.dataType == ROGPackage.ROGDataType_XMLWithData && rogp.extendDataSize != 0) {
                    rogp.AppendExtendData(readBytes(rogp.extendDataSize))
                }

                //if client doesn't get sendData, it uses empty ByteArray(15) to initialize
                if (rogp.dataType == ROGPackage.ROGDataType_WithoutData && rogp.sendData == null) {
                    rogp.AppendSendData(ByteBuffer.allocate(15).array())
                    onPackageReceived(rogp)
                } else if (rogp.sendData != null) {
                    onPackageReceived(rogp)
                }
                // Reset once a valid header has been parsed, whether or not the package was
                // dispatched.
                tolerance = 0
            }
        } catch (e: IOException) {
            // Covers stream errors and the end-of-stream and negative-size errors thrown by
            // readBytes.
            tolerance++
            //At least, read twice
        }
        // Checked after every pass. For example, one failed read sets tolerance to 1 and nothing
        // happens; a second failure in a row makes it 2, which is greater than 1, so the
        // connection is torn down.
        if (tolerance > ERROR_TOLERANCE_SOCKET) {
            RLog.e("$TAG Read package exception, disconnecting")
            onReadingThreadException()
            close()
            tolerance = 0
        }
    }

    /**
     * Loops because read may return fewer bytes than asked. For example, a size of 20000 is read
     * in chunks of at most 8192 bytes. A size of 0 returns an empty array without reading. A
     * negative size throws, so a corrupt length counts as a read failure.
     */
    private fun readBytes(size: Int): ByteArray {
        if (size < 0) throw IOException("Invalid data size: $size")
        val out = ByteArrayOutputStream(minOf(size, 8192))
        val chunk = ByteArray(minOf(size, 8192))
        var remaining = size
        while (remaining > 0) {
            val count = inputStream.read(chunk, 0, minOf(chunk.size, remaining))
            if (count < 0) throw IOException("End of stream")
            out.write(chunk, 0, count)
            remaining -= count
        }
        return out.toByteArray()
    }

    private fun wrapCommand(cmd: ROGPackage): Message {
        // The message is obtained from handlerOut, so it is delivered to encode, which casts obj
        // back to ROGPackage.
        val m = handlerOut.obtainMessage()
        m.obj = cmd
        return m
    }

    private fun startMonitorRunnable() {
        RLog.d("$TAG start monitoring runnable")

        if (!monitorStart) {
            monitorStart = true
            // The first run happens on the calling thread, which is the input thread when 0x83
            // arrives. It queues a monitor package and schedules every later run on handlerOut.
            runnableMonitor.run()
        }
    }

    override fun setListeners(connectionListener: ConnectionListener?, dataCenterListener: DataCenterListener?) {
        this.connectionListener = connectionListener
        this.dataCenterListener = dataCenterListener
    }

    override fun onPackageReceived(packageClass: ROGPackage) {
        // sendData is decoded as UTF-8 once, before dispatch, even for commands whose payload is
        // then read as an integer.
        val sendData = kotlin.text.String(packageClass.sendData, StandardCharsets.UTF_8)
        when (packageClass.command) {
            // 0x82 packages are replies, routed by replyCommand. The 0xFF device-information reply
            // fills the PC info, operation mode and system config from the same string, and also
            // stores the uwpVersion that the 0x06 branch reads later.
            0x82.toByte() -> {
                when (packageClass.replyCommand) {
                    0xFF.toByte() -> {
                        val pcInfo = ACInfo()
                        pcInfo.init(sendData)
                        DataCenter.setPCInfo(pcInfo)
                        AppService.uwpVersion = pcInfo.uwpVersion

                        val operationModeObject = OperationMode()
                        operationModeObject.update(sendData)
                        DataCenter.update(operationModeObject)

                        val sysConfig = SystemConfig()
                        sysConfig.update(sendData, pcInfo.subBrand)
                        DataCenter.update(sysConfig)
                    }
                    0xFE.toByte() -> {
                        ACInfo().init(sendData)

                        val data = MonitorData()
                        data.update(sendData)
                        DataCenter.update(data)
                    }
                    ROGPackage.ROGCommand_Disconnect -> {
                        RLog.d("Receive disconnect from server.")
                        // A disconnect from the server is answered by issuing a Disconnect command
                        // through ConnectionService.
                        ConnectionService.sendCommand(Commands.NormalCommandType(NormalCommands.Type.Disconnect, 0))
                    }
                }
            }
            0x83.toByte() -> {
                // init finished
                startMonitorRunnable()
                // Sent in response to the server's init-finished signal: monitoring starts first,
                // then the listener is told the connection is up.
                synchronized(ConnectionService.packageThreadLock) { connectionListener?.onConnected(connectionType) }
            }
            0x04.toByte() -> { // Amplifier
                // Each key or feature state arrives as an integer payload and is stored under its
                // SystemConfig.Type.
                DataCenter.update(SystemConfig.Type.Amplifier, ROGPackage.byteArrayToInt(packageClass.sendData))
            }
            0x03.toByte() -> { // touch pad
                DataCenter.update(SystemConfig.Type.TouchPad, ROGPackage.byteArrayToInt(packageClass.sendData))
            }
            0x02.toByte() -> { // win key
                DataCenter.update(SystemConfig.Type.WinKey, ROGPackage.byteArrayToInt(packageClass.sendData))
            }
            0x01.toByte() -> { // ac key
                DataCenter.update(SystemConfig.Type.RogKey, ROGPackage.byteArrayToInt(packageClass.sendData))
            }
            0x09.toByte() -> { // system config
                DataCenter.update(SystemConfig.Type.OdControl, ROGPackage.byteArrayToInt(packageClass.sendData))
            }
            0x08.toByte() -> { // sonic radar
                onNotifyAppConfigChangedEvent(AppConfig.Type.SonicRadar, packageClass)
            }
            0x06.toByte() -> { // game visual
                // The type chosen depends on AppService.uwpVersion. If this package arrives before
                // the 0xFF reply, the comparison uses whatever version AppService already holds.
                onNotifyAppConfigChangedEvent(
                        if (Util.compareVersion(AppService.uwpVersion, "6.3.5"))
                            AppConfig.Type.GameVisual else AppConfig.Type.GameVisualNew, packageClass)
            }
            0x07.toByte() -> { // game visual new, not handled
            }
            0x05.toByte() -> { // game first
                onNotifyAppConfigChangedEvent(AppConfig.Type.GameFirst, packageClass)
            }
            0xFD.toByte() -> { // operating mode
                val operationMode = OperationMode()
                operationMode.update(sendData)
                DataCenter.update(operationMode)
            }
            ROGPackage.ROGCommand_Disconnect -> { // disconnect
                RLog.d("Receive disconnect from server.")
                ConnectionService.sendCommand(Commands.NormalCommandType(NormalCommands.Type.Disconnect, 0))
            }
        }
    }

    override fun onReadingThreadException() {
        RLog.e("onReadingThreadException.")
        // Also called from encode, so it signals write failures as well as read failures.
        synchronized(ConnectionService.packageThreadLock) { connectionListener?.onException(connectionType) }
    }

    override fun onDisconnectSent() {
        RLog.d("onDisconnectSent.")

        synchronized(ConnectionService.packageThreadLock) { connectionListener?.onDisconnected(connectionType) }
    }

    private fun onNotifyAppConfigChangedEvent(type: AppConfig.Type, packageClass: ROGPackage) {
        // XML packages are parsed from sendData together with extendData, and the result is stored
        // only when AppConfig produces a non-null object. All other packages store the integer
        // payload as a decimal string.
        if (packageClass.dataType == ROGPackage.ROGDataType_XMLWithData) {
            val appConfigObject = AppConfig(kotlin.text.String(packageClass.sendData, StandardCharsets.UTF_8), type, packageClass.extendData).obj
            if (appConfigObject != null) {
                DataCenter.setAppConfigObject(type, appConfigObject)
            }
        } else {
            DataCenter.update(type, ROGPackage.byteArrayToInt(packageClass.sendData).toString())
        }
    }
}
