/*
 * Coordinates a single connection to the host over LAN, Bluetooth or BLE, and passes the outcome
 * on to the registered status listeners. startConnection records the transports it tries as bits
 * in connectingFlag and starts them together. The device objects, wired up in setContext, report
 * back through the ConnectionListener callbacks: the first onConnected wins, and each onException
 * clears its transport's bit until none remain. In multicast mode, discovery results arrive
 * through the MulticastListener callbacks and drive the LAN and BLE devices directly. Data pushed
 * by the devices is forwarded to DataCenter.
 */
package com.teltario.rog.librogaccore.service

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.teltario.rog.librogaccore.connection.ConnectionInfo
import com.teltario.rog.librogaccore.connection.ConnectionType
import com.teltario.rog.librogaccore.connection.LanInfo
import com.teltario.rog.librogaccore.connection.MulticastHelper
import com.teltario.rog.librogaccore.connection.cmds.Commands
import com.teltario.rog.librogaccore.connection.cmds.type.MonitorPages
import com.teltario.rog.librogaccore.connection.data.ACInfo
import com.teltario.rog.librogaccore.connection.data.ac.AppConfig
import com.teltario.rog.librogaccore.connection.data.ac.CpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.GpuInfo
import com.teltario.rog.librogaccore.connection.data.ac.OperationMode
import com.teltario.rog.librogaccore.connection.data.ac.StorageInfo
import com.teltario.rog.librogaccore.connection.data.ac.SystemConfig
import com.teltario.rog.librogaccore.connection.device.BLEDevice
import com.teltario.rog.librogaccore.connection.device.BTDevice
import com.teltario.rog.librogaccore.connection.device.LanDevice
import com.teltario.rog.librogaccore.connection.intf.ConnectionDevice
import com.teltario.rog.librogaccore.connection.intf.ConnectionListener
import com.teltario.rog.librogaccore.connection.intf.ConnectionStatusListener
import com.teltario.rog.librogaccore.connection.intf.DataCenterListener
import com.teltario.rog.librogaccore.connection.intf.MulticastListener
import com.teltario.rog.librogaccore.ui.remote.data.AppConfigObject
import com.teltario.rog.librogaccore.util.Util
import com.teltario.rog.libroglogger.RLog
import com.teltario.rog.libroguicore.service.AppService
import java.net.UnknownHostException

object ConnectionService : ConnectionListener, MulticastListener, DataCenterListener {
    const val TIMEOUT = 2000

    /**
     * Target description used by every connect call; it is replaced rather than changed in place
     * when discovery supplies a LAN or BLE address.
     */
    var connectIonInfo: ConnectionInfo = ConnectionInfo()

    private var isNetworkAvailable = false
    private var isBtPermissionGranted = false
    /**
     * Transport that won the current connection. It is UNKNOWN while idle or connecting, so
     * sendCommand drops commands and onDisconnected ignores device callbacks until onConnected
     * sets it.
     */
    private var connectionType = ConnectionType.UNKNOWN

    var isConnected = false

    private var isConnecting = false

    /**
     * Bitmask of the ConnectionType values still being attempted. For example, with the BT and LAN
     * bits set, a BT exception clears BT and the attempt goes on; a later LAN exception leaves
     * UNKNOWN and the attempt fails.
     */
    private var connectingFlag = ConnectionType.UNKNOWN.`val`

    private var multicastHelper: MulticastHelper? = null

    /**
     * Created here, unlike btDevice and bleDevice, but its listeners are only set in setContext.
     */
    private var lanDevice: ConnectionDevice? = LanDevice()
    private var btDevice: ConnectionDevice? = null
    private var bleDevice: ConnectionDevice? = null

    private val connectionStatusListeners = ArrayList<ConnectionStatusListener>()

    /**
     * Guards the iteration and changes of connectionStatusListeners; the contains checks in add
     * and remove run outside it.
     */
    val packageThreadLock = Any()

    /**
     * A null argument leaves that flag unchanged, so network and Bluetooth state can be updated
     * separately.
     */
    fun setPermissionGranted(network: Boolean? = null, bluetooth: Boolean? = null) {
        if (network != null) {
            isNetworkAvailable = network
        }
        if (bluetooth != null) {
            this.isBtPermissionGranted = bluetooth
        }
    }

    @Throws(UnknownHostException::class)
    fun setContext(context: Context) {
        btDevice = BTDevice(context)
        multicastHelper = MulticastHelper(context).also {
            bleDevice = BLEDevice(context).also { d -> d.setListeners(this, this) }
        }
        btDevice?.setListeners(this, this)
        lanDevice?.setListeners(this, this)
        multicastHelper?.setMulticastListener(this)
    }

    fun setConnectionInfo(info: ConnectionInfo) {
        connectIonInfo = info
    }

    /**
     * Routes through the transport that won the connection; while no connection exists, the
     * command is dropped without error.
     */
    fun sendCommand(cmdObj: Commands<*>) {
        RLog.d("sendCommand via " + connectionType)
        when (connectionType) {
            ConnectionType.LAN -> lanDevice?.sendCommandData(cmdObj)
            ConnectionType.BT -> btDevice?.sendCommandData(cmdObj)
            ConnectionType.BLE -> bleDevice?.sendCommandData(cmdObj)
            else -> {}
        }
    }


    /**
     * Starts one attempt over every usable transport at once. Bluetooth needs permission, a
     * non-empty btName and non-multicast mode. LAN needs network and non-empty lanInfo. Multicast
     * needs network and starts discovery instead, leaving connectingFlag empty so that the outcome
     * depends on the multicast callbacks.
     */
    fun startConnection(isMulticast: Boolean) {
        // Guards against overlapping attempts; cleared by onConnected or reset(). Each attempt
        // starts with no connecting bits of an earlier one.
        if (isConnecting) {
            return
        }
        isConnecting = true
        connectingFlag = ConnectionType.UNKNOWN.`val`

        synchronized(packageThreadLock) {
            connectionStatusListeners.forEach {
                it.onConnecting()
            }
        }

        isConnected = false

        RLog.i("startConnection check permission state: bt = $isBtPermissionGranted, lan:$isNetworkAvailable ")

        if (isBtPermissionGranted && !isMulticast) {
            if (connectIonInfo.btName.isNotEmpty()) {
                connectingFlag = connectingFlag or ConnectionType.BT.`val`
            }
        }

        if (isNetworkAvailable) {
            if (isMulticast) {
                // LoginService.cus_id must be non-null here, or the !! throws.
                multicastHelper?.start(LoginService.cus_id!!)
            } else {
                if (connectIonInfo.lanInfo.isNotEmpty()) {
                    connectingFlag = connectingFlag or ConnectionType.LAN.`val`
                }
            }
        }

        if (connectingFlag and ConnectionType.BT.`val` > 0 && !isMulticast) {
            btDevice?.connect(connectIonInfo)
            // BLE is only tried together with Bluetooth, and only when this version check on the
            // host's acv returns false.
            if (!Util.compareVersion(connectIonInfo.acv, "6.4.3")) {
                connectingFlag = connectingFlag or ConnectionType.BLE.`val`
                bleDevice?.connect(connectIonInfo)
            }
        }

        if (connectingFlag and ConnectionType.LAN.`val` > 0) {
            RLog.i("Start LAN connecting..." + connectingFlag)
            lanDevice?.connect(connectIonInfo)
        }
        RLog.i("connectingFlag = $connectingFlag")

        // With no transport tried, the attempt ends here and listeners are told it failed.
        if (!isMulticast && connectingFlag == ConnectionType.UNKNOWN.`val`) {
            RLog.e("startConnection. no transport available.")
            // reset notifies listeners with onDisconnected before they receive onException below.
            reset()
            synchronized(packageThreadLock) {
                connectionStatusListeners.forEach {
                    it.onException()
                }
            }
        }
    }

    fun disconnect() {
        reset()
    }

    /**
     * Tears down every device, returns to idle, then notifies listeners with onDisconnected.
     * connectingFlag is left as is; startConnection clears it at the next attempt.
     */
    private fun reset() {
        bleDevice?.reset()
        btDevice?.reset()
        lanDevice?.reset()
        isConnected = false
        isConnecting = false
        connectionType = ConnectionType.UNKNOWN
        synchronized(packageThreadLock) {
            connectionStatusListeners.forEach {
                it.onDisconnected()
            }
        }
    }


    /**
     * Adding a listener that is already registered has no effect, so each listener is notified
     * once per event.
     */
    fun addConnectionListener(listener: ConnectionStatusListener) {
        if (!connectionStatusListeners.contains(listener)) {
            synchronized(packageThreadLock) {
                connectionStatusListeners.add(listener)
            }
        }
    }

    fun removeConnectionListener(listener: ConnectionStatusListener) {
        if (connectionStatusListeners.contains(listener)) {
            synchronized(packageThreadLock) {
                connectionStatusListeners.remove(listener)
            }
        }
    }

    /**
     * Only the BLE device is told about the page change.
     */
    fun onMonitoringPageChanged(pageType: MonitorPages) {
        bleDevice?.onMonitoringPageChanged(pageType)
    }


    //// ConnectionListener event callbacks.
    override fun onConnected(connectionType: ConnectionType) {
        // The first transport to connect wins; later onConnected calls from the others return
        // early. Discovery is stopped and the losing transports are reset: LAN resets BT, BT
        // resets LAN, and any other type, such as BLE, resets both.
        RLog.d("[ConnectionListener] onConnected $connectionType, isConnected = $isConnected")
        if (isConnected) {
            return
        }
        multicastHelper?.stop()
        isConnected = true
        isConnecting = false
        this.connectionType = connectionType

        when (connectionType) {
            ConnectionType.LAN -> {
                btDevice?.reset()
            }

            ConnectionType.BT -> {
                lanDevice?.reset()
            }

            else -> {
                btDevice?.reset()
                lanDevice?.reset()
            }
        }


        synchronized(packageThreadLock) {
            connectionStatusListeners.forEach { listener ->
                listener.onConnected()
            }
        }
    }

    /**
     * Acts only for the transport in use, so a losing transport's disconnect cannot tear down the
     * active connection. Listeners get onDisconnected from reset and then again from the loop
     * below.
     */
    override fun onDisconnected(connectionType: ConnectionType) {
        if (this.connectionType == connectionType) {
            reset()
            synchronized(packageThreadLock) {
                connectionStatusListeners.forEach {
                    it.onDisconnected()
                }
            }
            RLog.d("onDisconnected.")
        }
    }

    /**
     * Before connecting, an exception removes its transport's bit, and the attempt fails once no
     * bit remains. LAN exceptions without network and BT exceptions without permission are
     * ignored. After connecting, only an exception from the active transport counts, and it ends
     * the connection.
     */
    override fun onException(connectionType: ConnectionType) {
        if (!isConnected) {
            if (isNetworkAvailable || connectionType != ConnectionType.LAN) {
                if (isBtPermissionGranted || connectionType != ConnectionType.BT) {
                    if (connectingFlag > 0) {
                        when (connectionType) {
                            ConnectionType.BT -> {
                                if (connectingFlag and ConnectionType.BT.`val` == ConnectionType.BT.`val`) {
                                    connectingFlag =
                                        connectingFlag xor ConnectionType.BT.`val`
                                    RLog.e("onException, BT cannot found device. $connectingFlag")
                                }
                            }

                            ConnectionType.LAN -> {
                                if (connectingFlag and ConnectionType.LAN.`val` == ConnectionType.LAN.`val`) {
                                    connectingFlag =
                                        connectingFlag xor ConnectionType.LAN.`val`
                                    RLog.e(
                                        "onException, Lan cannot found server. $connectingFlag")
                                }
                            }

                            ConnectionType.BLE -> {
                                if (connectingFlag and ConnectionType.BLE.`val` == ConnectionType.BLE.`val`) {
                                    connectingFlag =
                                        connectingFlag xor ConnectionType.BLE.`val`
                                    RLog.e("onException, BLE cannot found device. " +
                                            connectingFlag)
                                }
                            }

                            else -> {}
                        }
                    }


                    // Also reached when the flag was empty from the start, as in multicast mode,
                    // so there the first counted exception ends the attempt.
                    if (connectingFlag == ConnectionType.UNKNOWN.`val`) {
                        RLog.e("onException. cannot connect to host.")

                        reset()

                        synchronized(packageThreadLock) {
                            connectionStatusListeners.forEach {
                                it.onException()
                            }
                        }
                    }
                }
            }
        } else {
            if (this.connectionType == connectionType) {
                RLog.e("onException. Connection lost. $connectionType")
                reset()
                synchronized(packageThreadLock) {
                    connectionStatusListeners.forEach {
                        it.onException()
                    }
                }
            }
        }
    }

    //// MulticastListener event callbacks.
    override fun onServerFound(ip: String, port: Int) {
        RLog.d("[MulticastListener] onServerFound")
        // ArrayList copies the list so the earlier ConnectionInfo keeps its own lanInfo. The new
        // address is appended and LAN is tried at once, without setting a LAN bit in
        // connectingFlag.
        connectIonInfo = connectIonInfo.copy(lanInfo = ArrayList(connectIonInfo.lanInfo).apply {
            add(LanInfo(ip, port))
        })
        lanDevice?.connect(connectIonInfo)
    }

    override fun onBTDeviceFound(bluetoothDevice: BluetoothDevice) {
        RLog.d("[MulticastListener] onBTDeviceFound")
        // The cast holds because setContext only ever assigns a BTDevice.
        btDevice?.let {
            (it as BTDevice).onDeviceFound(bluetoothDevice)
        }
    }

    override fun onBLEDeviceFound(gattAddress: String) {
        RLog.d("[MulticastListener] onBLEDeviceFound")
        // The address is stored only when a BLE device exists, and it is then used for the
        // connect.
        bleDevice?.let {
            connectIonInfo = connectIonInfo.copy(address = gattAddress)
            it.connect(connectIonInfo)
        }
    }

    /**
     * connectionType is UNKNOWN while connecting, so this reaches the else branch of onException;
     * with an empty flag, as in multicast mode, it ends the attempt. If a connection is active,
     * the type matches and the connection is ended.
     */
    override fun onTimeout() {
        RLog.e("[MulticastListener] multicast timeout.")
        onException(connectionType)
    }

    //// DataCenterListener
    override fun onACInfoUpdated(acInfo: ACInfo) {
        // Besides storing the PC info, this copies the host's uwpVersion into AppService.
        DataCenter.setPCInfo(acInfo)
        AppService.uwpVersion = acInfo.uwpVersion
    }

    override fun onOperatingModeUpdated(mode: OperationMode) {
        DataCenter.update(mode)
    }

    override fun onSystemConfigUpdated(systemConfig: SystemConfig) {
        DataCenter.update(systemConfig)
    }

    override fun onAppConfigUpdated(appConfigs: Map<AppConfig.Type, AppConfigObject>) {
        // Each config type is stored separately; an empty map changes nothing.
        for ((key, value) in appConfigs) {
            DataCenter.update(key, value)
        }
    }

    override fun onCPUInfoUpdate(cpuInfo: CpuInfo) {
        DataCenter.update(cpuInfo)
    }

    override fun onGPUInfoUpdate(gpuInfo: GpuInfo) {
        DataCenter.update(gpuInfo)
    }

    override fun onStorageInfoUpdate(storageInfo: StorageInfo) {
        DataCenter.update(storageInfo)
    }
}
