/*
 * Connects to a Bluetooth Classic device over RFCOMM and hands the open socket's streams to a
 * shared PackageHandlerThread for sending and receiving commands. connect() first scans bonded
 * devices and, if none matches, registers btReceiver and starts discovery; the receiver bonds with
 * or picks a matching device. Each path ends in onDeviceFound, which starts a ConnectThread whose
 * blocking socket connect reports success or failure to the ConnectionListener. reset() undoes
 * this state: it cancels the thread and discovery, unregisters the receiver, closes the socket and
 * drops the handler thread.
 */
package com.teltario.rog.librogaccore.connection.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid
import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.connection.ConnectionType.BT
import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.PackageHandlerThread
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.intf.ConnectionDevice
import com.teltario.rog.librogaccore.connection.intf.ConnectionListener
import com.teltario.rog.librogaccore.connection.intf.DataCenterListener
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.libroglogger.RLog
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

@SuppressLint("MissingPermission")
class BTDevice(private val context: Context): ConnectionDevice {

    companion object {
        /**
         * Lives in the companion object, so it is shared by every BTDevice instance;
         * sendCommandData on any instance feeds the thread built by whichever connection created
         * it.
         */
        private var packageHandlerThread: PackageHandlerThread? = null
    }

    /**
     * Assigned at the start of connect(); btReceiver reads it, and the receiver is only registered
     * later in that same call.
     */
    private lateinit var connectionInfo: ConnectionInfo
    private var connectionListener: ConnectionListener? = null
    private var dataCenterListener: DataCenterListener? = null
    private var connectThread: ConnectThread? = null
    private var btManager: BluetoothManager? = null
    private var adapter: BluetoothAdapter? = null
    private var btDevice: BluetoothDevice? = null
    private var btSocket: BluetoothSocket? = null
    /**
     * Set when discovery reports a matching device, even one that still has to bond; read when
     * discovery finishes to decide whether to report failure.
     */
    private var hasFoundDevice = false
    /**
     * Set by reset() just before it cancels discovery, so the DISCOVERY_FINISHED that follows is
     * not reported as "device not found".
     */
    private var manualStopDiscovery = false
    private var receiverRegistered = false
    /**
     * Matched against the service UUIDs of bonded devices in connect() and used as the RFCOMM
     * service record in ConnectThread.
     */
    private val UUID_GC_SERVICE = UUID.fromString("B9B2F918-4DBC-4C3B-A42A-07B865501E19")
    private val uuidList = arrayListOf(UUID.fromString("31B6EB0C-C521-4416-85CF-760AA55D210E"), UUID_GC_SERVICE,
        UUID.fromString("9eda8c5f-fcb2-4141-ada7-32d59e5d30a4"))


    /**
     * Every failure reaches the listener as onException(BT), except a null adapter, which returns
     * with no callback.
     */
    override fun connect(info: ConnectionInfo) {
        connectionInfo = info
        adapter?.let {
            if(!it.isEnabled) {
                connectionListener?.onException(BT)
                return
            }
            RLog.w("adapter ${it.name}, info = $info")
            // Ends any scan still running from an earlier attempt before the bonded list is
            // searched.
            if (it.isDiscovering) {
                it.cancelDiscovery()
            }
            hasFoundDevice = false
            manualStopDiscovery = false
            // The return inside this inline forEach leaves connect() itself, so a bonded match
            // skips discovery entirely.
            adapter?.bondedDevices?.forEach { device ->
                RLog.d("bondedDevices = ${device.name}: ${device.address}")
                // For each device, the UUID match is tried before the address match. For example,
                // a bonded device that advertises UUID_GC_SERVICE is chosen even if its address
                // differs from connectionInfo.address. UUID.fromString throws if cus_id is not in
                // UUID form.
                if(LoginService.cus_id != null) {
                    if((device.uuids != null && device.uuids.contains(ParcelUuid(UUID.fromString(LoginService.cus_id!!)))) ||
                       (device.uuids != null && device.uuids.contains(ParcelUuid(UUID_GC_SERVICE)))) {
                        RLog.i("[Receiver] Trying connect via ROG ID")
                        onDeviceFound(device)
                        return
                    }
                }
                if (device.address == connectionInfo.address) {
                    RLog.i("Found device in bounded list.")
                    onDeviceFound(device)
                    return
                }
            }
            // The !! throws NullPointerException when btName is null; an empty name reports an
            // exception instead of starting discovery.
            if (connectionInfo.btName!!.isNotEmpty()) {
                RLog.d("startDiscovery")
                val filter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
                filter.addAction(BluetoothDevice.ACTION_FOUND)
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                // The receiver is registered once when a connect reaches discovery and is
                // unregistered in reset().
                if (!receiverRegistered) {
                    context.registerReceiver(btReceiver, filter)
                    receiverRegistered = true
                }
                it.startDiscovery()
            } else connectionListener?.onException(BT)

        }

    }
    /**
     * Handles only the actions added to the filter in connect() while it stays registered.
     */
    private val btReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            when(intent?.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
                        RLog.i("[Receiver] Found : ${device.name}, ${device.address}, TYPE:${device.type}, UUID-size = ${device.uuids?.size.toString()}")
                        // A device qualifies by either name or address, so a device with the same
                        // name but a different address is accepted.
                        if (device.name == connectionInfo.btName || device.address == connectionInfo.address) {
                            adapter?.let {
                                hasFoundDevice = true
                                // Bonding is judged by name only. An unbonded match starts
                                // bonding, and ACTION_BOND_STATE_CHANGED later leads to the
                                // connection.
                                if (it.bondedDevices.any { bonded ->
                                        bonded.name == device.name
                                    }) {
                                    if(device.uuids == null) {
                                        RLog.d("[Receiver] Found UUIDS: ${device.name}'s uuid is empty")
                                    } else {
                                        device.uuids!!.forEach { deviceUUID ->
                                            RLog.d("[Receiver] Found UUIDS: ${device.name}, device UUID = $deviceUUID")
                                        }
                                    }

                                    onDeviceFound(device)
                                } else {
                                    RLog.d("[Receiver] Found Device, create bound.")
                                    device.createBond()
                                }
                            }
                        }
                    }
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    RLog.d("[Receiver] ACTION_BOND_STATE_CHANGED")
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
                        if (device.name == connectionInfo.btName || device.address == connectionInfo.address) {
                            // Only a completed bond starts the connect thread; a failed bond
                            // reports the failure.
                            when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)) {
                                // BOND_BONDING and other states fall through, so the attempt waits
                                // for the final state.
                                BluetoothDevice.BOND_BONDED -> onDeviceFound(device)
                                BluetoothDevice.BOND_NONE -> connectionListener?.onException(BT)
                            }
                        }
                    }
                }
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    RLog.d("Bluetooth onReceive data ACTION_DISCOVERY_STARTED")
                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    RLog.d("Bluetooth onReceive data ACTION_DISCOVERY_FINISHED")
                    // Example: discovery ends with no match and no reset() call, so hasFoundDevice
                    // is false and manualStopDiscovery is false, and the listener gets
                    // onException(BT).
                    if(!hasFoundDevice && !manualStopDiscovery) {
                        RLog.d("Bluetooth Cannot found target device.")
                        connectionListener?.onException(BT)
                    }
                }
                BluetoothDevice.ACTION_UUID -> {
                    RLog.d("[Receiver] onReceive data ACTION_UUID")

                }
                else -> {
                    RLog.d("[Receiver] action = ${intent?.action}")
                }
            }
        }
    }
    override fun sendCommandData(cmdObj: Commands<*>) {
        // When no connection has built the handler thread, the safe call drops the command
        // silently.
        packageHandlerThread?.pushToEncodeQueue(cmdObj)
    }

    override fun disconnect() {
        reset()
    }

    /**
     * The connect thread is cancelled before the socket is closed. The handler thread is nulled so
     * the next successful connection builds a new one with fresh streams.
     */
    override fun reset() {
        hasFoundDevice = false
        connectThread?.cancel()
        adapter?.let {
            if(it.isDiscovering) {
                manualStopDiscovery = true
                it.cancelDiscovery()
            }
        }
        if (receiverRegistered) {
            context.unregisterReceiver(btReceiver)
            receiverRegistered = false
        }
        // A socket that never connected is not closed here; ConnectThread.cancel closes its own
        // socket.
        btSocket?.let {
            if(it.isConnected) {
                it.close()
            }
        }
        btSocket = null
        packageHandlerThread?.close()
        packageHandlerThread = null
    }

    override fun setListeners(
        connectionListener: ConnectionListener,
        dataCenterListener: DataCenterListener
    ) {
        this.connectionListener = connectionListener
        this.dataCenterListener = dataCenterListener
    }

    override fun onMonitoringPageChanged(pageType: MonitorPages) {

    }

    init {
        // The adapter stays null on hardware without Bluetooth, which turns connect() into a
        // no-op.
        btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        adapter = btManager?.adapter
    }

    /**
     * The receiver can call this more than once for one device, for example for ACTION_FOUND and
     * then BOND_BONDED; each call replaces the running attempt.
     */
    fun onDeviceFound(btDevice: BluetoothDevice) {
        this.btDevice = btDevice
        // Cancels any previous thread before replacing it, so only one connect attempt runs.
        connectThread?.cancel()
        connectThread = ConnectThread(btDevice, adapter)
        connectThread?.start()
    }

    //BT Socket run on thread
    @SuppressLint("MissingPermission")
    private inner class ConnectThread(private val mmDevice: BluetoothDevice, adapter: BluetoothAdapter?) : Thread() {

        /**
         * The socket is created on first access, which happens in run() or in cancel(). It calls
         * createBond first, then asks for an RFCOMM socket to the UUID_GC_SERVICE record.
         */
        private val mmSocket: BluetoothSocket? by lazy(LazyThreadSafetyMode.NONE) {
            mmDevice.createBond()
            mmDevice.createRfcommSocketToServiceRecord(UUID_GC_SERVICE)
        }

        public override fun run() {
            // Discovery is stopped before connecting, because a running scan would slow the socket
            // connect.
            adapter?.cancelDiscovery()

            mmSocket?.let {
                if(!it.isConnected) {
                    try {
                        // Connect to the remote device through the socket. This call blocks
                        // until it succeeds or throws an exception.
                        it.connect()

                        RLog.d("socket.isConnected = ${it.isConnected}")

                        // On success the socket is published to btSocket so reset() can close it,
                        // and its streams go to the shared handler thread before onConnected is
                        // reported.
                        when(it.isConnected) {
                            true -> {
                                btSocket = it
                                initPackageHandlerThread(btSocket!!.inputStream, btSocket!!.outputStream)
                                connectionListener?.onConnected(BT)
                            }
                            false -> {
                                btSocket = null
                                connectionListener?.onException(BT)
                            }
                        }

                    } catch (e: Exception) {
                        RLog.e("Cannot start bt socket : $e")
                        // A thread replaced by onDeviceFound was cancelled there; only the
                        // current attempt reports failure.
                        if (connectThread === this@ConnectThread) connectionListener?.onException(BT)
                    }
                }
            }
        }

        // Closes the client socket and causes the thread to finish.
        fun cancel() {
            // Closing the socket makes a blocking connect() in run() throw, which ends the thread
            // through its catch block.
            try {
                mmSocket?.close()
            } catch (e: IOException) {
                RLog.e("Could not close the client socket {$e}")
            }
        }
    }

    /**
     * An existing handler thread is kept with its original streams; only reset() clears it so that
     * a new one is created here.
     */
    private fun initPackageHandlerThread(inputStream: InputStream, outputStream: OutputStream) {
        if(packageHandlerThread == null) {
            RLog.d("Creating [BT] reading thread.")
            packageHandlerThread = PackageHandlerThread(BT, inputStream, outputStream)
            packageHandlerThread?.setListeners(connectionListener, dataCenterListener)
        }
    }
}
