/*
 * Opens one data link to a remote device over Bluetooth RFCOMM or a TCP socket, falling back
 * between them, and hands the resulting streams to a CommunicationHandlerThread that carries
 * PackageClass commands out and reports received ones to the PackageListener. connect picks the
 * path by type. SOCKET tries the stored addresses. BT uses a bonded device with a matching name or
 * else starts companion-device discovery. ROG_ID first learns an address by multicast, then tries
 * Bluetooth, then the socket. All paths share connectionInfo, connectType, ipIndex and
 * isConnected, and ConnectionListeners hear of discovery, errors and disconnects. Errors and lost
 * links are kept from listeners while background retry is set, and the bonding receiver must later
 * be removed with unregisterBluetoothReceiver.
 */
package com.teltario.rog.librogcore.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.companion.CompanionDeviceManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.net.wifi.WifiManager

import com.teltario.rog.librogcore.connection.bt.CDManager
import com.teltario.rog.librogcore.connection.socket.LanListener
import com.teltario.rog.librogcore.connection.socket.MulticastHelper
import com.teltario.rog.librogcore.connection.socket.SocketManager
import com.teltario.rog.librogcore.old.PackageClass
import com.teltario.rog.librogcore.util.Const
import com.teltario.rog.libroglogger.RLog

import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

class ConnectionManager(
    private val packageListener: PackageListener,
    private val systemBtManager: BluetoothManager
) : LanListener {
    companion object {
        const val TAG = "[REMOTE]"
    }

    /**
     * Set only once a Bluetooth or socket stream is open, and cleared by release, a socket
     * disconnect and notifyConnectingLost; disconnect does nothing while it is false.
     */
    var isConnected: Boolean = false

    /**
     * Chooses what happens after a failure: BT and ROG_ID fall back from Bluetooth to the socket
     * path, while SOCKET reports the error; connect and setConnectionType set it, and retry and
     * onTimeout read it.
     */
    private var connectType: ConnectionType = ConnectionType.BT
    /**
     * Replaced on every connect and retry; onReceiveIp appends to its ipInfo list in place and
     * onSocketConnected prunes it in place.
     */
    private var connectionInfo = ConnectionInfo()

    enum class ConnectionType {
        BT,
        SOCKET,
        ROG_ID
    }

    /**
     * A new thread is created for each successful link; sendCommand and startMonitorRunnable
     * silently do nothing until the first one exists.
     */
    private lateinit var communicationHandlerThread: CommunicationHandlerThread
    /**
     * Stays null until setCompanionDeviceManager is called; until then the safe calls skip
     * companion discovery and no CDM callback can arrive.
     */
    private var btManager: CDManager? = null
    private var bluetoothSocket: BluetoothSocket? = null
    private var bluetoothDevice: BluetoothDevice? = null
    /**
     * Lazy, so the first release call builds this and multicastHelper even if no socket was ever
     * used.
     */
    private val socketManger by lazy {
        SocketManager(this)
    }
    private val multicastHelper by lazy {
        MulticastHelper(this)
    }

    private val connectionListeners = ArrayList<ConnectionListener>()

    /**
     * Index for the next connecting if the first one failed
     */
    private var ipIndex = 0

    /**
     * While true, notifyOnError and notifyConnectingLost stay silent; isInBackground sets it.
     */
    private var isRetryInBackground = false

    @Suppress("DEPRECATION")
    private val companionDeviceCallback = object : CompanionDeviceManager.Callback() {
        @Deprecated("Deprecated in Java")
        override fun onDeviceFound(intentSender: IntentSender) {
            RLog.d("$TAG CDM : [Android OS <= 9] intentSender ${intentSender.creatorUid}, listener size = ${connectionListeners.size}")
            connectionListeners.forEach {
                it.onBtDeviceFound(intentSender)
            }
        }

        override fun onAssociationPending(chooserLauncher: IntentSender) {
            RLog.d("$TAG CDM : chooserLauncher ${chooserLauncher.creatorUid}, listener size = ${connectionListeners.size}")
            connectionListeners.forEach {
                it.onBtDeviceFound(chooserLauncher)
            }
        }

        override fun onFailure(error: CharSequence?) {
            RLog.d("$TAG CDM($connectType) : Fail : $error")
            // Discovery failure falls back to LAN: every type tries the stored addresses directly,
            // which for ROG_ID already hold the address learned by multicast.
            startSocketConnection(false)
        }
    }

    /**
     * Lazy so that setBluetoothDevice registers the same instance that unregisterBluetoothReceiver
     * later removes.
     */
    private val btReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                RLog.d("$TAG Bluetooth onReceive data")
                if (intent?.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                    // A missing bond-state extra yields -1, which matches no branch and is
                    // ignored.
                    when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                        BluetoothDevice.BOND_NONE -> {
                            RLog.d("$TAG Bluetooth: onReceive bt status = BOND_NONE")
                            notifyOnError()
                        }
                        BluetoothDevice.BOND_BONDING -> RLog.d("$TAG Bluetooth onReceive bt status = BOND_BONDING")
                        BluetoothDevice.BOND_BONDED -> {
                            RLog.d("$TAG Bluetooth onReceive bt status = BOND_BONDED")
                            // onReceive runs on the main thread and startBtListening blocks in
                            // connect, so the socket is opened on a new thread.
                            Thread { startBtListening() }.start()
                        }
                    }
                }
            }
        }
    }

    fun setCompanionDeviceManager(cdm: CompanionDeviceManager) {
        btManager = CDManager(cdm, companionDeviceCallback)
    }

    fun setWifiManager(wifiManager: WifiManager) {
        multicastHelper.setWifiManager(wifiManager)
    }

    /**
     * Only records the type used by later fallbacks, onTimeout and retry; it starts nothing.
     */
    fun setConnectionType(type: ConnectionType) {
        this.connectType = type
    }

    fun connect(connectionInfo: ConnectionInfo, type: ConnectionType) {
        RLog.s("$TAG connect with connectionInfo = $connectionInfo")
        RLog.d("$TAG connect via $type")

        this.connectionInfo = connectionInfo
        connectType = type

        // Re-arms the one-time upper-case name for the first companion discovery of this attempt.
        isNeedToReTryBTConnection = true
        when (type) {
            ConnectionType.SOCKET -> {
                startSocketConnection(false)
            }
            ConnectionType.ROG_ID -> {
                startSocketConnection(true)
            }
            ConnectionType.BT -> {
                startBTConnection()
            }
        }
    }

    /**
     * Listeners get onDisconnected only when a link was up; otherwise the call does nothing, not
     * even the teardown that release performs.
     */
    fun disconnect() {
        if (isConnected.not()) return
        release()
        connectionListeners.forEach {
            it.onDisconnected()
        }
    }

    /**
     * Tears down every transport, whichever one is active; the handler thread is closed only if
     * one was ever created.
     */
    fun release() {
        isConnected = false
        bluetoothSocket?.close()
        multicastHelper.stop()
        socketManger.disconnect()
        if (::communicationHandlerThread.isInitialized) {
            communicationHandlerThread.close()
        }
    }

    fun notifyOnConnected() {
        connectionListeners.forEach {
            it.onConnected(connectionInfo)
        }
    }

    fun notifyOnError() {
        if (isRetryInBackground.not()) {
            connectionListeners.forEach {
                it.onConnectingError()
            }
        }
    }

    fun sendCommand(command: PackageClass){
        if (::communicationHandlerThread.isInitialized) {
            communicationHandlerThread.pushToEncodeQueue(command)
        }
    }

    fun startMonitorRunnable() {
        if (::communicationHandlerThread.isInitialized) {
            communicationHandlerThread.startMonitorRunnable()
        }
    }

    /**
     * Each call replaces the previous thread reference; callers set isConnected themselves.
     */
    private fun initCommunicationHandlerThread(
        inputStream: InputStream,
        outputStream: OutputStream
    ) {
        communicationHandlerThread =
            CommunicationHandlerThread(
                inputStream,
                outputStream,
                packageListener
            )
    }

    // -------------------------------
    // LAN
    // -------------------------------

    private var isNeedToReTryBTConnection = true

    /**
     * Multicast only starts a search, whose result arrives in onReceiveIp or onTimeout. Otherwise
     * the last stored address is tried first and onSocketConnectionFailed walks the list
     * backwards: with [(A, 5000), (B, 6000)] it tries B, then A, then reports the error.
     */
    private fun startSocketConnection(isMulticast: Boolean) {
        RLog.d("$TAG Start Socket connection...Multicast = $isMulticast, ipSize=$ipIndex / ${connectionInfo.ipInfo.size}")
        if (isMulticast) {
            multicastHelper.start(connectionInfo.cusId)
        } else {
            if (connectionInfo.ipInfo.isNotEmpty()) {
                ipIndex = connectionInfo.ipInfo.lastIndex
                val ip = connectionInfo.ipInfo[ipIndex].first
                val port = connectionInfo.ipInfo[ipIndex].second
                socketManger.connect(ip, port)
                RLog.s("$TAG Socket trying to connect to $ip : $port")
                RLog.d("$TAG Socket trying to connect")
            } else {
                notifyOnError()
            }
        }
    }

    /**
     * No listener callback is made here; the streams go straight to a new handler thread.
     */
    override fun onSocketConnected(
        inputStream: InputStream,
        outputStream: OutputStream,
        ip: String,
        port: Int
    ) {
        RLog.d("$TAG onSocketConnected")
        // Entries that differ from the connected address are dropped from the list.
        connectionInfo.ipInfo.removeAll { ipInfo ->
            ipInfo.first != ip && ipInfo.second != port.toString()
        }
        isConnected = true
        initCommunicationHandlerThread(inputStream, outputStream)
    }

    /**
     * Not gated by isRetryInBackground, so listeners hear this disconnect even during background
     * retries.
     */
    override fun onSocketDisConnected() {
        RLog.d("$TAG onSocketDisConnected")
        isConnected = false
        connectionListeners.forEach {
            it.onDisconnected()
        }
    }

    /**
     * The multicast answer is appended last, so a later socket fallback tries it before older
     * addresses; Bluetooth is tried first, with the name-case flag re-armed.
     */
    override fun onReceiveIp(ip: String, port: Int) {
        connectionInfo.ipInfo.add(Pair(ip, port.toString()))
        isNeedToReTryBTConnection = true
        startBTConnection()
    }

    /**
     * Every connection type ends in the same error report; no fallback follows a multicast
     * timeout.
     */
    override fun onTimeout() {
        RLog.e("$TAG Multicast timeout")
        when (connectType) {
            ConnectionType.SOCKET -> notifyOnError()
            ConnectionType.ROG_ID -> notifyOnError()
            ConnectionType.BT -> {
                notifyOnError()
            }
        }
    }

    /**
     * ipIndex counts down from the index startSocketConnection set; once index 0 has failed, the
     * list is exhausted and listeners get the error.
     */
    override fun onSocketConnectionFailed() {
        RLog.d("$TAG onSocketConnectionFailed $ipIndex / ${connectionInfo.ipInfo.size}")
        if (ipIndex - 1 >= 0 && connectionInfo.ipInfo.isNotEmpty()) {
            ipIndex--
            val ip = connectionInfo.ipInfo[ipIndex].first
            val port = connectionInfo.ipInfo[ipIndex].second
            socketManger.connect(ip, port)
            RLog.s("$TAG onSocketConnectionFailed Socket retrying to connect > $ip : $port")
            RLog.d("$TAG onSocketConnectionFailed Socket retrying to connect")
        } else {
            notifyOnError()
        }
    }

    // --------------------------------
    // BT
    // --------------------------------
    private fun startBTConnection() {
        RLog.i("$TAG startBTConnection")
        //Check bt is enable or not; a device without Bluetooth has no adapter and skips this.
        if (systemBtManager.adapter?.isEnabled == false) {
            RLog.d("$TAG Bluetooth is not enabled")
            if (connectType == ConnectionType.ROG_ID) {
                startSocketConnection(false)
            } else {
                notifyOnError()
            }
            return
        }

        // ToDo: Check bonded is ready? For Companion connection is okay?
        systemBtManager.adapter?.let { adapter ->
            adapter.bondedDevices.find {
                // A bonded device whose name equals btName is used directly without discovery; its
                // blocking connect runs on the caller's thread before the return.
                it.name == connectionInfo.btName
            }?.let { pairedDevice ->
                RLog.i("$TAG Connecting with bounded device : ${pairedDevice.name}")
                bluetoothDevice = pairedDevice
                startBtListening()
                return
            }
        }
        RLog.i("$TAG Starting bluetooth connection by CDM : ${connectionInfo.btName}")
        if (connectionInfo.btName != "") {
            // Only the first discovery after connect or onReceiveIp uses the upper-case name:
            // btName "rog-a1" is searched as "ROG-A1" and later retries as "rog-a1".
            if (isNeedToReTryBTConnection) {
                btManager?.startDiscover(connectionInfo.btName.uppercase(Locale.ROOT))
                isNeedToReTryBTConnection = false
            } else {
                btManager?.startDiscover(connectionInfo.btName)
            }
        } else {
            btManager?.startDiscover()
        }
    }

    /**
     * Called with a chosen device. If it is bonded, its name is stored and listeners hear
     * onConnected before the RFCOMM connect runs on this thread. Otherwise bonding starts and
     * btReceiver continues once the bond state changes.
     */
    fun setBluetoothDevice(btDevice: BluetoothDevice, context: Context) {
        val btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val pairedDevice = btManager.adapter

        //Check this device has been bounded
        if (pairedDevice.bondedDevices.contains(btDevice)) {
            RLog.d("$TAG Bluetooth device : bounded. ${btDevice.name}")
            connectionInfo.btName = btDevice.name
            notifyOnConnected()
            bluetoothDevice = pairedDevice.getRemoteDevice(btDevice.address)
            startBtListening()
        } else {
            bluetoothDevice = btDevice
            val result = btDevice.createBond()
            RLog.d("$TAG Bluetooth : Companion bound result $result, pairName = ${bluetoothDevice?.name}")
            val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            // Registered on the application context, which unregisterBluetoothReceiver also uses,
            // so both calls act on the same registration.
            context.applicationContext.registerReceiver(btReceiver, filter)
        }
    }

    fun unregisterBluetoothReceiver(context: Context){
        context.applicationContext.unregisterReceiver(btReceiver)
    }

    /**
     * Unlike connect, keeps connectType and the name-case flag, so a BT retry searches with the
     * name as stored; with no name and no address it does nothing.
     */
    fun retry(connectionInfo: ConnectionInfo) {
        RLog.d("$TAG Retry connection : $connectType, connectionInfo = $connectionInfo")
        this.connectionInfo = connectionInfo
        if (connectionInfo.btName.isEmpty() && connectionInfo.ipInfo.isEmpty()) {
            return
        }
        when (connectType) {
            ConnectionType.SOCKET -> {
                startSocketConnection(false)
            }
            ConnectionType.ROG_ID -> {
                startSocketConnection(true)
            }
            else -> {
                startBTConnection()
            }
        }
    }

    /**
     * Duplicates are ignored, so each listener hears each event once.
     */
    fun addConnectionListener(listener: ConnectionListener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener)
        }
    }

    fun removeConnectionListener(listener: ConnectionListener) {
        if (connectionListeners.contains(listener)) {
            connectionListeners.remove(listener)
        }
    }

    /**
     * Marks the link down without closing any transport; release does the teardown.
     */
    fun notifyConnectingLost() {
        isConnected = false
        if (isRetryInBackground.not()) {
            connectionListeners.forEach {
                it.onConnectionLost()
            }
        }
    }

    /**
     * Needs bluetoothDevice set by startBTConnection, setBluetoothDevice or the bond receiver; a
     * null device throws inside the try and takes the failure path.
     */
    @SuppressLint("MissingPermission")
    private fun startBtListening() {
        try {
            RLog.d("$TAG startBtListening Start Bluetooth listening")
            bluetoothSocket =
                bluetoothDevice!!.createRfcommSocketToServiceRecord(Const.UUID_GC_SERVICE)
            bluetoothSocket!!.connect()
        } catch (e: Exception) {
            RLog.d("$TAG startBtListening Bluetooth connect failed...(${e})")
            if (connectType == ConnectionType.BT || connectType == ConnectionType.ROG_ID) {
                RLog.d("$TAG Cannot connect by BT, starting socket ....")
                // BT and ROG_ID attempts fall back to LAN (for ROG_ID the address multicast found);
                // a SOCKET attempt has tried the LAN path already.
                startSocketConnection(false)
            } else {
                notifyOnError()
            }
            return
        }
        // Success only opens the streams; listeners are not told here.
        isConnected = true
        val inputStream = bluetoothSocket!!.inputStream
        val outputStream = bluetoothSocket!!.outputStream
        initCommunicationHandlerThread(inputStream, outputStream)
    }

    fun isInBackground(isRetryInBackground: Boolean) {
        this.isRetryInBackground = isRetryInBackground
    }
}
