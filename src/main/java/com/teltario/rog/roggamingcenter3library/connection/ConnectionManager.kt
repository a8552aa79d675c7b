/*
 * Connects to a peer over Bluetooth RFCOMM, a direct TCP socket, or a multicast lookup (ROG_ID),
 * then hands the connected streams to a CommunicationHandlerThread. connect stores the
 * ConnectionInfo and type and starts one transport; socket and multicast results return through
 * the LanListener callbacks, and Bluetooth results through the companion-device callback and the
 * bond receiver. Several Bluetooth failure paths fall back to a direct socket connection using
 * connectionInfo's ip and port. connectType, connectionInfo, isConnected and the listener list are
 * shared by all these callbacks. Outcomes reach callers through ConnectionListener, and incoming
 * packages through PackageListener.
 */
package com.teltario.rog.roggamingcenter3library.connection

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.companion.CompanionDeviceManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Build
import com.teltario.rog.roggamingcenter3library.connection.bt.CDManager
import com.teltario.rog.roggamingcenter3library.connection.socket.LanListener
import com.teltario.rog.roggamingcenter3library.connection.socket.MulticastHelper
import com.teltario.rog.roggamingcenter3library.connection.socket.SocketManager
import com.teltario.rog.roggamingcenter3library.old.PackageClass
import com.teltario.rog.roggamingcenter3library.util.Const
import timber.log.Timber
import java.io.InputStream
import java.io.OutputStream

class ConnectionManager(private val packageListener: PackageListener, private val systemBtManager: BluetoothManager) : LanListener {

    // Wifi
    private val socketManger: SocketManager by lazy {
        // Lazy, so the helper is built on first use; release() touches both helpers, so it creates
        // them even when only Bluetooth was used.
        SocketManager(this)
    }

    private val multicastHelper: MulticastHelper by lazy {
        MulticastHelper(this)
    }

    // BT or CDM
    private var btManager: CDManager? = null

    /**
     * Null below Android O; setCompanionDeviceManager applies the same version check before using
     * !!, so it never reads the null.
     */
    private val companionDeviceCallback: CompanionDeviceManager.Callback? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            object : CompanionDeviceManager.Callback() {
                override fun onDeviceFound(chooserLauncher: IntentSender) {
                    // Each listener receives the chooser IntentSender; nothing in this class
                    // launches it.
                    Timber.d("CDM : chooserLauncher ${chooserLauncher.creatorUid}, listener size = ${connectionListeners.size}")
                    for (listener in connectionListeners)
                        listener.onBtDeviceFound(chooserLauncher)
                }

                /**
                 * Called if there was an error looking for device(s).
                 *
                 * param error Error message that returned from [android.companion.CompanionDeviceManager]
                 */
                override fun onFailure(error: CharSequence?) {
                    Timber.d("CDM($connectType) : Fail : $error")
                    // Only ROG_ID falls back to a direct socket here; in BT or SOCKET mode a
                    // discovery failure is logged and no listener is told.
                    if (connectType == ConnectionType.ROG_ID) {
                        startSocketConnection(false)
                    }
                }
            }
        } else
            null
    }


    private var bluetoothSocket: BluetoothSocket? = null
    private var bluetoothDevice: BluetoothDevice? = null

    /**
     * Set true after a socket or RFCOMM connect; cleared by release, onSocketDisConnected and
     * notifyConnectingLost.
     */
    var isConnected = false
    private var connectionInfo: ConnectionInfo = ConnectionInfo()
    /**
     * Defaults to BT; onFailure, onTimeout, retry and startBtListening read it to choose the
     * fallback.
     */
    internal var connectType: ConnectionType = ConnectionType.BT

    private var communicationHandlerThread: CommunicationHandlerThread? = null
    /**
     * Listeners are notified in insertion order; addConnectionListener keeps out duplicates.
     */
    internal val connectionListeners = arrayListOf<ConnectionListener>()

    enum class ConnectionType { BT, SOCKET, ROG_ID }

    /**
     * Without this call btManager stays null, so the ?. calls in startBTConnection do nothing and
     * the btManager!! in startBtListening throws into its fallback handler.
     */
    fun setCompanionDeviceManager(cdm: CompanionDeviceManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            btManager = CDManager(cdm, companionDeviceCallback!!)
        }
    }

    /**
     * Start of connection
     */
    fun connect(connectionInfo: ConnectionInfo, type: ConnectionType) {

        Timber.d("connect : connectionInfo = $connectionInfo, type= $type")
        // Replaces the whole info object; onReceiveIp later writes its ip and port into this same
        // object.
        this.connectionInfo = connectionInfo
        connectType = type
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

    fun disconnect() {
        // Nothing happens, and no listener is told, when no connection was made.
        if (!isConnected) return
        release()
        for (listener in connectionListeners)
            listener.onDisconnected()
    }

    /**
     * Closes every transport whatever type was used, and does not notify listeners; disconnect
     * adds that notification.
     */
    fun release() {
        isConnected = false
        bluetoothSocket?.close()
        multicastHelper.stop()
        socketManger.disconnect()
        communicationHandlerThread?.close()
    }

    fun notifyOnConnected() {
        for (listener in connectionListeners)
            listener.onConnected()
    }

    fun sendCommand(command: PackageClass) {
        // Does nothing until a connection has created the handler thread.
        communicationHandlerThread?.pushToEncodeQueue(command)
    }

    fun startMonitorRunnable() {
        communicationHandlerThread?.startMonitorRunnable()
    }

    private fun initCommunicationHandlerThread(inputStream: InputStream, outputStream: OutputStream) {
        communicationHandlerThread = CommunicationHandlerThread(inputStream, outputStream, packageListener)
        // The init command is queued first, so it precedes any command passed to sendCommand on
        // this thread.
        communicationHandlerThread!!.pushToEncodeQueue(Commands().init())
    }

    /**
     * Internal implementation
     */
    // Start socket connection.
    internal fun startSocketConnection(isMulticast: Boolean) {
        Timber.d("Start Socket connection...Multicast = $isMulticast")
        // Multicast needs only cusId; a direct connection needs both ip and port non-empty, so an
        // ip with an empty port reports onConnectingError at once.
        if (isMulticast)
            multicastHelper.start(connectionInfo.cusId)
        else if (connectionInfo.ip.isNotEmpty() && connectionInfo.port.isNotEmpty())
            socketManger.connect(connectionInfo.ip, connectionInfo.port)
        else
            for (listener in connectionListeners)
                listener.onConnectingError()
    }

    /**
     * LanListener implement
     */
    override fun onSocketConnected(inputStream: InputStream, outputStream: OutputStream) {
        Timber.d("onSocketConnected")
        // Listeners are not told here; notifyOnConnected is a separate public call.
        isConnected = true
        initCommunicationHandlerThread(inputStream, outputStream)
    }

    override fun onSocketDisConnected() {
        Timber.d("onSocketDisConnected")
        isConnected = false
        for (listener in connectionListeners)
            listener.onDisconnected()
    }

    override fun onReceiveIp(ip: String, port: Int) {
        connectionInfo.ip = ip
        // Port becomes a string, e.g. 5000 becomes "5000". Bluetooth is then tried, and the stored
        // ip and port become the target of any later socket fallback.
        connectionInfo.port = "$port"
        startBTConnection()
    }

    override fun onTimeout() {
        Timber.e("Multicast timeout")
        // Every connection type reports the same onConnectingError.
        when (connectType) {
            ConnectionType.SOCKET -> {
                for (listener in connectionListeners)
                    listener.onConnectingError()
            }
            ConnectionType.ROG_ID -> {
                for (listener in connectionListeners)
                    listener.onConnectingError()
            }
            ConnectionType.BT -> {
                for (listener in connectionListeners)
                    listener.onConnectingError()
            }
        }
    }

    override fun onSocketConnectionFailed() {
        for (listener in connectionListeners)
            listener.onConnectingError()
    }

    private fun startBTConnection() {
        // Connect with bonded device first.
        Timber.i("startBTConnection")
        // A device without Bluetooth has no adapter, so it skips this check and the bonded
        // search below.
        if (systemBtManager.adapter?.isEnabled == false) {
            Timber.d("Bluetooth is not enabled")
            // With Bluetooth off, ROG_ID falls back to a direct socket using the ip and port found
            // by multicast; other types report an error.
            if (connectType == ConnectionType.ROG_ID) {
                startSocketConnection(false)
            } else {
                for (listener in connectionListeners)
                    listener.onConnectingError()
            }
            return
        }
        if (systemBtManager.adapter != null) {
            val btSet = systemBtManager.adapter.bondedDevices
            for (bt in btSet) {
                // Bonded devices are matched by exact name against bTName; the first match in set
                // order is used.
                if (bt.name == connectionInfo.bTName) {
                    Timber.i("Connecting with bounded device.")
                    bluetoothDevice = bt
                    startBtListening()
                    return
                }
            }
        }
        // Start CDM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.i("Starting bluetooth connection by CDM : " + connectionInfo.bTName)
            // An empty bTName starts discovery without a name filter.
            if (connectionInfo.bTName != "")
                btManager?.startDiscover(connectionInfo.bTName)
            else
                btManager?.startDiscover()
        } else {
            Timber.e("Cannot start bluetooth connection...")
            // Below Android O there is no companion discovery, so every connection type falls back
            // to a direct socket.
            startSocketConnection(false)
        }
    }

    /**
     * Already bonded: listeners get onConnected before the RFCOMM socket is opened, and the
     * blocking connect runs on the caller's thread. Not bonded: the device is stored, bonding is
     * requested and the flow resumes in btReceiver.
     */
    fun setBluetoothDevice(btDevice: BluetoothDevice, context: Context) {
        val btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = btManager.adapter
        // Uses the context's BluetoothManager, not systemBtManager.
        if (bluetoothAdapter.bondedDevices.contains(btDevice)) {
            //Already bounded
            Timber.d("Bluetooth device : bounded.")
            for (listener in connectionListeners)
                listener.onConnected()
            // Re-reads the device from the adapter by its address.
            this.bluetoothDevice = bluetoothAdapter.getRemoteDevice(btDevice.address)
            startBtListening()
        } else {
            this.bluetoothDevice = btDevice
            // Request bound
            val res = btDevice.createBond()
            Timber.d("Bluetooth : Companion bound result $res, pairName = ${this@ConnectionManager.bluetoothDevice?.name}")
            // Register Receiver
            val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            // Registered on the application context, so unregisterBluetoothReceiver must use the
            // application context too, as it does.
            context.applicationContext.registerReceiver(btReceiver, filter)
        }
    }

    /**
     * Lazy, so the same receiver instance is both registered and unregistered.
     */
    private val btReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Timber.d("Bluetooth onReceive data")
                intent?.apply {
                    if (action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                        // A missing extra yields -1, which matches no branch and is ignored.
                        when (getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                            BluetoothDevice.BOND_BONDING -> {
                                Timber.d("Bluetooth onReceive bt status = BOND_BONDING")
                            }
                            BluetoothDevice.BOND_BONDED -> {
                                // Connect remoteDevice socket
                                Timber.d("Bluetooth onReceive bt status = BOND_BONDED")
                                // This relies on bluetoothDevice having been set in
                                // setBluetoothDevice before createBond. The blocking RFCOMM
                                // connect runs off the main thread.
                                Thread { startBtListening() }.start()
                            }
                            BluetoothDevice.BOND_NONE -> {
                                Timber.d("Bluetooth: onReceive bt status = BOND_NONE")
                                // Bonding was refused or failed, so the connection attempt ends
                                // with an error.
                                for (listener in connectionListeners)
                                    listener.onConnectingError()
                            }
                        }
                    }
                }
            }
        }
    }

    fun unregisterBluetoothReceiver(context: Context) {
        // Android throws if this receiver is not registered, so call it only after
        // setBluetoothDevice took the unbonded branch.
        context.applicationContext.unregisterReceiver(btReceiver)
    }


    fun retry() {
        Timber.d("Retry connection : $connectType")
        // Repeats connect's dispatch with the stored info, so an ip and port found earlier by
        // multicast are kept.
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
     * Unlike disconnect, this does not release sockets or the handler thread.
     */
    fun notifyConnectingLost() {
        isConnected = false
        for (listener in connectionListeners)
            listener.onConnectionLost()
    }

    /**
     * Blocks in connect(); needs bluetoothDevice set beforehand. A null device throws inside the
     * try and is handled as a failed connect.
     */
    internal fun startBtListening() {
        try {
            Timber.d("startBtListening Start Bluetooth listening")
            bluetoothSocket = bluetoothDevice!!.createRfcommSocketToServiceRecord(Const.UUID_GC_SERVICE)
            bluetoothSocket!!.connect()
        } catch (e: Exception) {
            Timber.d("startBtListening Bluetooth connect failed...")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // A successful restart of discovery tells no listener now; the flow resumes
                    // through onDeviceFound. If it throws, as when btManager is null, BT mode
                    // falls back to a direct socket and ROG_ID and SOCKET report an error.
                    btManager!!.startDiscover()
                } catch (e: Exception) {
                    if (connectType == ConnectionType.BT) {
                        Timber.d("Cannot connect by BT, starting socket ....")
                        startSocketConnection(false)
                    } else {
                        for (listener in connectionListeners)
                            listener.onConnectingError()
                    }
                }
            } else {
                for (listener in connectionListeners)
                    listener.onConnectingError()
            }
            return
        }
        // Reached only after connect() returns without throwing; listeners are not told of the
        // connection here.
        isConnected = true
        val inputStream = bluetoothSocket!!.inputStream
        val outputStream = bluetoothSocket!!.outputStream
        initCommunicationHandlerThread(inputStream, outputStream)
    }
}
