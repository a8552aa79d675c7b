/*
 * Drives a single BLE link to a monitored device. connect starts an unfiltered LE scan and a retry
 * watchdog; the scan callback matches the configured address or name and opens a GATT connection.
 * Service discovery then writes the phone model and starts polling. Reads are chained through
 * cmdQueue: each completed read hands its bytes to the BLEHandlerThread decode queue and issues
 * the next queued read, while a one-second runnable keeps re-reading the queue head. The queue is
 * rebuilt whenever the monitoring page changes. Outgoing commands are written to the AC_INFO
 * service as little-endian ints or as string bytes.
 */
package com.teltario.rog.librogaccore.connection.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.connection.ConnectionType
import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic
import com.teltario.rog.librogaccore.connection.cmds.BLEHandlerThread
import com.teltario.rog.librogaccore.connection.cmds.BLEHandlerThread.Stage
import com.teltario.rog.librogaccore.connection.cmds.BLEService
import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.intf.ConnectionDevice
import com.teltario.rog.librogaccore.connection.intf.ConnectionListener
import com.teltario.rog.librogaccore.connection.intf.DataCenterListener
import com.teltario.rog.librogaccore.service.DataCenter
import com.teltario.rog.libroglogger.RLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.text.Charsets

@SuppressLint("MissingPermission")
class BLEDevice(private val context: Context): ConnectionDevice {
    /**
     * Set by connect and read with !! in the scan callback, so connect must run before any scan
     * result arrives.
     */
    private var connectionInfo: ConnectionInfo? = null

    private val handleThread: BLEHandlerThread by lazy { BLEHandlerThread() }
    private var connectionListener: ConnectionListener? = null

    /* BLE devices */
    private var isStartingReading = false
    /**
     * Set once service discovery starts the polling loop; the watchdog stops retrying when it sees
     * this, and disconnect clears it.
     */
    private var monitorStart = false

    private var btManager: BluetoothManager? = null
    private var adapter: BluetoothAdapter? = null
    private var bluetoothGatt: BluetoothGatt? = null

    /** operation : BLE command handling */
    private val cmdQueue: MutableList<Pair<UUID,UUID>> = mutableListOf()
    /**
     * Stage currently being polled; when the queue drains, onDataRead refills it from this stage,
     * except INITIAL, which runs only once.
     */
    private var dataGroup: Stage = Stage.INITIAL
    /**
     * Looper for the polling handler and also for the watchdog handler created in
     * startConnectingThread.
     */
    private val threadBLE = HandlerThread(THREAD_BLE_COMMAND, Process.THREAD_PRIORITY_BACKGROUND)
    /**
     * Extra characteristic UUIDs reported by the device's APP_CONFIG value; they make up the whole
     * queue for the APP_CONFIG stage.
     */
    private val appConfigCharacteristics = ArrayList<UUID>()

    /**
     * Builds the seven-read INITIAL queue and starts threadBLE; the thread must be running before
     * handlerBLE, declared further down, asks for its looper.
     */
    init {
        btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        adapter = btManager?.adapter
        fillCommandQueue(Stage.INITIAL)
        threadBLE.start()
    }

    /**
     * Scanning and the watchdog run together; any exception reports a BLE failure to the listener
     * instead of propagating.
     */
    override fun connect(info: ConnectionInfo) {
        try {
            this.connectionInfo = info
            adapter?.also { adapter ->
                val scanner = adapter.bluetoothLeScanner
                // The scan has no filters, so every advertiser reaches leScanCallback, which does
                // the matching.
                scanner?.startScan(leScanCallback)
            }
            startConnectingThread()
        }
        catch(e: Exception) {
            RLog.e("connect exception : $e")
            connectionListener?.onException(ConnectionType.BLE)
            scanningCount = 0
        }
    }

    override fun onMonitoringPageChanged(pageType: MonitorPages) {
        RLog.d("onMonitoringPageChanged :" + pageType.name)
        // Each page polls one characteristic, except AppConfig, which polls every discovered
        // app-config UUID.
        dataGroup = when(pageType) {
            MonitorPages.OperatingMode -> Stage.OPERATING
            MonitorPages.CPU -> Stage.CPU
            MonitorPages.GPU -> Stage.GPU
            MonitorPages.Storage -> Stage.STORAGE
            MonitorPages.SystemConfig -> Stage.SYSTEM_CONFIG
            MonitorPages.AppConfig -> Stage.APP_CONFIG
        }
        // Replaces the queue contents; the next completed read or polling tick picks up the new
        // head.
        fillCommandQueue(dataGroup)
    }

    /**
     * Does nothing until a GATT connection exists.
     */
    override fun sendCommandData(cmdObj: Commands<*>) {
        bluetoothGatt?.also { gatt ->
            val cmd = when(cmdObj) {
                is Commands.AppConfigType -> {
                    // The UUID comes from DataCenter's app-config entry; a missing entry or an
                    // empty uuid string yields null, so nothing is written.
                    DataCenter.appConfigs[cmdObj.type]?.run {
                        if(this.uuid.isNotEmpty())
                            UUID.fromString(this.uuid)
                        else null
                    }
                }
                is Commands.NormalCommandType -> cmdObj.type.bleCharacteristic.uuid
                is Commands.OperatingType -> cmdObj.type.bleCharacteristic.uuid
                is Commands.SystemConfigType -> cmdObj.type.bleCharacteristic.uuid
            }
            cmd?.also { uuid ->
                RLog.d("[SendBLECommand] ${cmdObj.type} to ${cmdObj.value}")
                // System-config writes send two ints, the feature ordinal and then the value; for
                // example, ordinal 2 and value 5 become eight bytes: 02 00 00 00 05 00 00 00.
                when(cmdObj) {
                    is Commands.SystemConfigType -> write(gatt, BLEService.AC_INFO.uuid, uuid, intArrayOf(cmdObj.type.sFeatureType.ordinal, cmdObj.value))
                    else -> write(gatt, BLEService.AC_INFO.uuid, uuid, cmdObj.value)
                }
                // The free-memory command is followed by a read of the same characteristic;
                // onReadValue then logs the device's result.
                if(uuid == BLECharacteristic.CMD_FREE_MEMORY.uuid) {
                    read(BLEService.AC_INFO.uuid, BLECharacteristic.CMD_FREE_MEMORY.uuid)
                }
            }
        }
    }

    override fun disconnect() {
        bluetoothGatt?.discoverServices()
        bluetoothGatt?.disconnect()
        // Clearing these flags lets the next connection run service-discovery handling again and
        // re-parse the app-config list.
        hasFoundAppConfig = false
        isStartingReading = false
        btDeviceFound = false
        // Forgetting seen addresses lets the same device match again on the next scan.
        scanResults.clear()
        monitorStart = false
        // Stops the one-second polling loop.
        handlerBLE.removeCallbacks(runnableBLE)
        handleThread.close()
        dataGroup = Stage.INITIAL
    }

    /**
     * Writes the integer 0 to CMD_DISCONNECT as four zero bytes, then performs the normal local
     * teardown.
     */
    override fun reset() {
        bluetoothGatt?.also { gatt ->
            write(gatt, BLEService.AC_INFO.uuid, BLECharacteristic.CMD_DISCONNECT.uuid, 0)
        }
        disconnect()
    }

    override fun setListeners(connectionListener: ConnectionListener, dataCenterListener: DataCenterListener) {
        this.connectionListener = connectionListener
        handleThread.setListeners(connectionListener, dataCenterListener)
    }

    /**
     * Accepts at most one device per connection attempt and connects to it over LE with
     * autoConnect enabled.
     */
    private val leScanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // Each address is examined only once, and nothing is examined after a match.
            if(btDeviceFound || scanResults.contains(result.device.address)) return
            scanResults.add(result.device.address)
            // The address is recorded even when the advertisement carries no service UUIDs, so
            // such a device is not examined again until disconnect clears the list.
            result.scanRecord?.serviceUuids?.also { uuids ->
                uuids.forEach { uuid ->
                    RLog.i("Found ble device - (${result.device.name}) ${result.device.address} -> uuid :$uuid")
                }
                // A match on either the address or the Bluetooth name is enough; the result is
                // skipped only when both differ.
                if (result.device.address != connectionInfo!!.address &&
                    result.device.name != connectionInfo!!.btName
                )
                    return@also

                RLog.i("Trying to connect ble.")
                // Set before connectGatt so that later scan results are ignored while the
                // connection forms.
                btDeviceFound = true
                result.device?.createBond()
                bluetoothGatt = result.device?.connectGatt(
                        context,
                        true,
                        bluetoothGattCallback,
                        BluetoothDevice.TRANSPORT_LE
                )
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            RLog.e("onScanFailed : $errorCode")
        }
    }

    private val bluetoothGattCallback = object : BluetoothGattCallback() {

        // State changes are ignored once reading has started; a new connection only triggers
        // service discovery.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if(isStartingReading) return
            when (newState) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    RLog.i("newState == BluetoothProfile.STATE_DISCONNECTED")
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    RLog.i("newState == BluetoothProfile.STATE_CONNECTED")
                    gatt.discoverServices()
                    return
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            // Only the first successful discovery proceeds; isStartingReading blocks repeats,
            // including state callbacks from autoConnect reconnections.
            if(status != BluetoothGatt.GATT_SUCCESS || isStartingReading) return
            isStartingReading = true
            bluetoothGatt?.also { gatt ->
                write(gatt,
                    BLEService.AC_INFO.uuid,
                    BLECharacteristic.CMD_SET_PHONE_NAME.uuid,
                    Build.MODEL)
            }
            // Reads the device characteristic directly; its completion drives onDataRead, which
            // starts draining cmdQueue.
            read(BLEService.AC_INFO.uuid,BLECharacteristic.DEVICE.uuid)

            // The polling loop is started only once per connection, and setting monitorStart also
            // ends the watchdog.
            if(!monitorStart) {
                monitorStart = true
                runnableBLE.run()
            }
            // Scanning ends only here or when the watchdog gives up.
            adapter?.bluetoothLeScanner?.stopScan(leScanCallback)
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            super.onCharacteristicChanged(gatt, characteristic, value)
            RLog.i("onCharacteristicChanged : " + characteristic.uuid + ",  " + String(value))
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            RLog.i("onCharacteristicWrite : ${characteristic?.uuid.toString()}, status = $status")
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, value, status)
            onReadValue(characteristic, value)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            // On newer APIs the value-carrying overload above calls into this one through super,
            // so the SDK check stops each read from being handled twice; older APIs reach only
            // this overload.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                onReadValue(characteristic, characteristic.value ?: return)
        }

        // Handles every completed read: it does the special cases, hands the raw bytes to the
        // decoder keyed by UUID, then issues the next queued read.
        private fun onReadValue(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            if(characteristic.uuid == null) return
            if(characteristic.uuid == BLECharacteristic.APP_CONFIG.uuid) {
                onFoundAppConfigSupport(value.toString(Charsets.UTF_8))
            } else if(characteristic.uuid == BLECharacteristic.CMD_FREE_MEMORY.uuid) {
                // The free-memory value is expected as decimal text; non-numeric bytes would throw
                // from toInt.
                RLog.d("Free up memory result : " + String(value).toInt())
            }
            // The bytes are queued for decoding before the next read is issued, so decoding keeps
            // the order in which reads complete.
            handleThread.pushToDecodeQueue(Pair(characteristic.uuid, value))
            onDataRead()
        }
    }

    /**
     * Issues one read only when both the service and the characteristic exist on the connected
     * GATT; otherwise it does nothing beyond logging a missing connection.
     */
    private fun read(serviceUuid: UUID, charUuid: UUID) {
        if(bluetoothGatt == null)
            RLog.e("bluetoothGatt is null [read]")
        bluetoothGatt?.also { gatt ->
            val services = gatt.services
            if(services.any { it.uuid == serviceUuid }) {
                val service = services.filter { it.uuid == serviceUuid }[0]
                if(service.characteristics.any { it.uuid == charUuid }) {
                    gatt.getService(serviceUuid).getCharacteristic(charUuid)?.also { characteristic ->
                        gatt.readCharacteristic(characteristic)
                    }
                }
            }
        }
    }

    /**
     * Encodes the int as four little-endian bytes; for example, 1 becomes 01 00 00 00. Any
     * exception from the service or characteristic lookup, or from the write, is caught and
     * ignored.
     */
    private fun write(gatt: BluetoothGatt, serviceUuid: UUID, charUuid: UUID, value: Int) {
        val byteBuffer = ByteBuffer.allocate(4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        byteBuffer.putInt(value)
        bluetoothGatt?.also { currentGatt ->
            val service = currentGatt.getService(serviceUuid)
            try {
                val characteristic = service.getCharacteristic(charUuid)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeCharacteristic(
                        characteristic,
                        byteBuffer.array(),
                        BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    )
                } else {
                    characteristic.value = byteBuffer.array()
                    gatt.writeCharacteristic(characteristic)
                }
            } catch (_: Exception) {

            }

        }
    }
    /**
     * Packs every int in order, four little-endian bytes each, so the payload length is value.size
     * * 4.
     */
    private fun write(gatt: BluetoothGatt, serviceUuid: UUID, charUuid: UUID, value: IntArray) {
        val byteBuffer = ByteBuffer.allocate(value.size*4)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
        value.forEach { byteBuffer.putInt(it) }
        gatt.getService(serviceUuid).getCharacteristic(charUuid).also { characteristic ->
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(characteristic, byteBuffer.array(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            } else {
                characteristic.value = byteBuffer.array()
                gatt.writeCharacteristic(characteristic)
            }
        }
    }

    /**
     * Sends the string's bytes as-is, with no length prefix or terminator.
     */
    private fun write(gatt: BluetoothGatt, serviceUuid: UUID, charUuid: UUID, value: String) {
        gatt.getService(serviceUuid).getCharacteristic(charUuid).also { characteristic ->
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                gatt.writeCharacteristic(characteristic, value.toByteArray(), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
            } else {
                characteristic.value = value.toByteArray()
                gatt.writeCharacteristic(characteristic)
            }
        }
    }

    /* BLE operation */
    private val handlerBLE: Handler = object : Handler(threadBLE.looper) {}
    /**
     * Peeks at the head under the object lock without removing it, reads it, and reschedules
     * itself every second until disconnect removes the callback.
     */
    private val runnableBLE: Runnable = Runnable {
        synchronized(this@BLEDevice) { cmdQueue.firstOrNull() }?.also { read(it.first, it.second) }
        handlerBLE.postDelayed(runnableBLE, 1000)
    }

    /**
     * Synchronized with onDataRead and the app-config parser, since read callbacks and page
     * changes arrive on different threads. In the APP_CONFIG stage, if no app-config UUIDs have
     * been found yet, the queue stays empty.
     */
    @Synchronized
    private fun fillCommandQueue(dataGroup: Stage) {
        cmdQueue.clear()
        when(dataGroup) {
            Stage.INITIAL -> {
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.DEVICE.uuid))
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.OPERATING.uuid))
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.CPU.uuid))
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.GPU.uuid))
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.STORAGE.uuid))
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.APP_CONFIG.uuid))
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.SYSTEM_CONFIG.uuid))
            }
            Stage.OPERATING -> cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.OPERATING.uuid))
            Stage.CPU -> cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.CPU.uuid))
            Stage.GPU -> cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.GPU.uuid))
            Stage.STORAGE -> cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.STORAGE.uuid))
            Stage.SYSTEM_CONFIG -> cmdQueue.add(Pair(BLEService.AC_INFO.uuid, BLECharacteristic.SYSTEM_CONFIG.uuid))
            Stage.APP_CONFIG -> appConfigCharacteristics.forEach {
                cmdQueue.add(Pair(BLEService.AC_INFO.uuid, it))
            }
        }
    }

    /**
     * Issues a read of the head and then drops it, so each completed read advances the queue by
     * one. For example, the seven INITIAL entries are consumed by seven completions; the next
     * completion finds the queue empty, and because the stage is INITIAL the queue is not refilled
     * and the stage is only reported.
     */
    @Synchronized
    private fun onDataRead() {
        if(cmdQueue.isNotEmpty()) {
            read(cmdQueue[0].first, cmdQueue[0].second)
            cmdQueue.removeFirstOrNull()
        } else {
            if(dataGroup != Stage.INITIAL)
                fillCommandQueue(dataGroup)
            handleThread.notifyCommandStage(dataGroup)
        }
    }

    // set once the supported app-config characteristics have been collected
    private var hasFoundAppConfig: Boolean = false
    /**
     * Parses an '@'-separated list of UUIDs only once per connection; for example, "A@B@" yields
     * two UUIDs, A and B, which are stored and appended to the current queue. An empty value adds
     * nothing and leaves the flag false, so a later read is parsed again.
     */
    @Synchronized
    private fun onFoundAppConfigSupport(value: String) {
        if(!hasFoundAppConfig)
            value.split("@").forEach {
                if (it.isNotEmpty()) {
                    RLog.d("on appService found = $it")
                    appConfigCharacteristics.add(UUID.fromString(it))
                    cmdQueue.add(Pair(BLEService.AC_INFO.uuid, UUID.fromString(it)))
                    hasFoundAppConfig = true
                }
            }
    }

    /**
     * Set when a scan result matches; it blocks further matches until disconnect.
     */
    private var btDeviceFound = false

    private val threadBLEScanning = HandlerThread(THREAD_BLE_SCANNING, Process.THREAD_PRIORITY_BACKGROUND)
    /**
     * Counts watchdog checks made while monitoring has not yet started; it is reset on failure.
     */
    private var scanningCount = 0
    /**
     * Addresses already examined during the current attempt.
     */
    private val scanResults = ArrayList<String>()
    private lateinit var handlerBLEScanning: Handler
    private lateinit var runnableBLEScanning: Runnable

    init {
        threadBLEScanning.start()
    }

    /**
     * Runs the first check immediately on the caller's thread, then every five seconds. The count
     * goes from 0 to 4 across the checks at 0, 5, 10 and 15 seconds, so if monitoring has still
     * not started by the check at about 20 seconds, the watchdog stops the scan and reports a BLE
     * failure.
     */
    private fun startConnectingThread() {
        handlerBLEScanning = object : Handler(threadBLE.looper) {}
        runnableBLEScanning = Runnable {
            RLog.d("startConnectingThread scanningCount = $scanningCount")
            if(scanningCount > 3) {
                handlerBLEScanning.removeCallbacks(runnableBLEScanning)
                adapter?.bluetoothLeScanner?.stopScan(leScanCallback)
                threadBLEScanning.quitSafely()
                connectionListener?.onException(ConnectionType.BLE)
                scanningCount = 0
                return@Runnable
            }

            if(!monitorStart) {
                scanningCount++
                handlerBLEScanning.postDelayed(runnableBLEScanning, 5000)
            } else {
                threadBLEScanning.quitSafely()
                handlerBLEScanning.removeCallbacks(runnableBLEScanning)
            }
        }
        runnableBLEScanning.run()
    }

    /**
     * Names given to the two background HandlerThreads.
     */
    private companion object {
        const val THREAD_BLE_SCANNING : String = "THREAD_BLE_SCANNING"
        const val THREAD_BLE_COMMAND: String = "THREAD_BLE_COMMAND"
    }
}
