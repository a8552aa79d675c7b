/*
 * Finds the server for the given customer id in two ways at once: it listens for UDP announcements
 * on a HandlerThread, and it runs a BLE scan that reads a device characteristic over GATT. start()
 * must come first, because it opens the socket, creates the thread and handler, posts the receive
 * loop and starts the scan; stop() undoes all of this and is also called from the loop itself. The
 * loop posts itself again until a matching datagram arrives or the pass count runs out, and all
 * results go out through the MulticastListener. gattClients holds the open GATT connections and is
 * shared by the scan callback, the GATT callback and start/stop.
 */
package com.teltario.rog.librogaccore.connection

import android.Manifest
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
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.HandlerThread
import android.os.ParcelUuid
import android.util.Xml
import androidx.core.app.ActivityCompat
import com.teltario.rog.librogaccore.connection.cmds.BLECharacteristic
import com.teltario.rog.librogaccore.connection.cmds.BLEService
import com.teltario.rog.librogaccore.connection.intf.MulticastListener
import com.teltario.rog.librogaccore.service.LoginService
import com.teltario.rog.librogaccore.util.Const
import com.teltario.rog.librogaccore.util.ext.readAttribute
import com.teltario.rog.libroglogger.RLog
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.io.StringReader
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket

/**
 * Results go only to the listener set at the time they arrive, so setMulticastListener should be
 * called before start().
 */
class MulticastHelper (context: Context) {
    companion object {
        /**
         * Socket read timeout in ms. With TIMEOUT_COUNT, a discovery that hears nothing makes five
         * receives of up to 2000 ms each, about 10 s, before it gives up.
         */
        private const val TIMEOUT = 2000
        private const val TIMEOUT_COUNT = 3
        /**
         * A datagram longer than 128 bytes is cut to fit, which can drop the closing tag, and then
         * findCusID returns an empty id.
         */
        private const val DATAGRAM_LENGTH = 128
    }

    /**
     * Counts finished receive passes that did not find the server; start() resets it to 0, and so
     * does passing the limit.
     */
    private var timeoutCount = 0
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    private var multicastSocket: MulticastSocket? = null
    // Settings rog.multicast.address and rog.multicast.port point discovery elsewhere, such as at
    // this machine (127.0.0.1), where a plain address is listened on without joining a group.
    private val multicastAddress: InetAddress = InetAddress.getByName(System.getProperty("rog.multicast.address", Const.IP_MULTICAST))
    private val multicastPort: Int = Integer.getInteger("rog.multicast.port", Const.PORT_MULTICAST)
    private var cusId = ""
    private var wifiManager: WifiManager? = null
    private var btManager: BluetoothManager? = null
    private var adapter: BluetoothAdapter? = null
    private var listener: MulticastListener? = null

    // check server address by BT/WiFi or not
    private var btDeviceFound = false
    private var bLEDeviceFound = false
    private var hasFoundServerAddress = false
    /**
     * Holds one GATT connection per device address, so repeated advertisements from the same
     * device open no further links; it is guarded by its own monitor because scan callbacks, GATT
     * callbacks and start/stop all touch it.
     */
    private val gattClients = HashMap<String, BluetoothGatt>()

    init {
        cusId = ""
        wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        adapter = btManager?.adapter

    }


    @SuppressLint("MissingPermission")
    fun start(cusId: String) {
        RLog.s("CUS ID = ${cusId}")
        RLog.d("Auto connect start")
        this.cusId = cusId
        hasFoundServerAddress = false
        timeoutCount = 0
        // The socket from an earlier run is left and closed first, so it does not stay open next
        // to the new one.
        if(multicastSocket != null){
            if (multicastAddress.isMulticastAddress) multicastSocket?.leaveGroup(multicastAddress)
            multicastSocket?.close()
            multicastSocket = null
        }
        multicastSocket = MulticastSocket(multicastPort)
        if (multicastAddress.isMulticastAddress) multicastSocket?.joinGroup(multicastAddress)
        // After 2000 ms of silence receive() throws, and broadcast() counts that as one pass.
        multicastSocket?.soTimeout = TIMEOUT
        multicastSocket?.receiveBufferSize = DATAGRAM_LENGTH
        // The thread and handler are kept between start() calls unless stop() cleared them; the
        // runnable is built anew each time.
        if (thread == null) {
            thread = HandlerThread(Const.THREAD_MULTICAST)
            thread?.start()
        }
        if (handler == null) {
            handler = Handler(thread!!.looper)
        }
        runnable = Runnable {
            broadcast()
        }
        handler?.post(runnable!!)

        // Start BLE scanning
        btDeviceFound = false
        bLEDeviceFound = false
        // Drops the connections from an earlier scan, so each device can be connected to again.
        closeGattClients()
        adapter?.bluetoothLeScanner?.startScan(leScanCallback)

    }

    fun stop() {
        RLog.d("Stop auto connect")
        if(handler != null) {
            // runnable is set whenever handler is, since start() sets both; removing it cancels
            // any pass still queued.
            handler?.removeCallbacks(runnable!!)
        }
        try {
            adapter?.bluetoothLeScanner?.stopScan(leScanCallback)
            closeGattClients()
            if (multicastAddress.isMulticastAddress) multicastSocket?.leaveGroup(multicastAddress)
            multicastSocket?.close()
            multicastSocket = null
            // quitSafely lets a pass that is already running finish; handler and thread are
            // cleared so that the next start() builds new ones.
            thread?.quitSafely()
            handler = null
            thread = null
        } catch (e: Exception) {
            RLog.e("Socket exception : $e")
        }
    }

    fun setMulticastListener(listener: MulticastListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    private fun closeGattClients() {
        synchronized(gattClients) {
            gattClients.values.forEach { it.close() }
            gattClients.clear()
        }
    }

    /**
     * Runs one receive pass on the handler thread: it waits for a single datagram, reports the
     * sender's address and the announced port if the CusID matches, and then decides whether to
     * post itself again.
     */
    private fun broadcast() {
        // The multicast lock lets the Wi-Fi stack deliver group packets while it is held. It
        // is not reference counted, so one release() is enough.
        val wifiLock = wifiManager!!.createMulticastLock(Const.THREAD_MULTICAST)
        wifiLock.setReferenceCounted(false)
        wifiLock.acquire()
        try {
            val buffer = ByteArray(DATAGRAM_LENGTH)
            val datagramPacket = DatagramPacket(buffer, buffer.size)
            // Blocks for up to TIMEOUT; a timeout or a socket error lands in the catch below and
            // still counts as a pass.
            multicastSocket?.receive(datagramPacket)
            RLog.d("datagramPacket = ${String(datagramPacket.data).trim()}")

            val cusID = findCusID(String(datagramPacket.data).trim())
            if(cusID == cusId) {
                RLog.s("Receive CusId= ${findCusID(String(datagramPacket.data).trim())}, Port= ${findPort(String(datagramPacket.data).trim())}")
                RLog.s("hostAddress = ${datagramPacket.address.hostAddress}, port= ${datagramPacket.port}" )
                // The host comes from the sender of the packet, not from the IP attribute inside
                // the payload.
                if(datagramPacket.address.hostAddress != null) {
                    RLog.d("Found host, remove runnable.")
                    val hostAddress = datagramPacket.address.hostAddress
                    val port = try {
                        Integer.parseInt(findPort(String(datagramPacket.data).trim()))
                    } catch (e: Exception) {
                        RLog.e("Paring port failed.")
                        // A missing or non-numeric Port falls back to the Const default, not to
                        // the configured multicastPort.
                        Const.PORT_MULTICAST
                    }
                    listener?.onServerFound(hostAddress, port)
                    handler?.removeCallbacks(runnable!!)
                    hasFoundServerAddress = true
                }
            } else {
                RLog.e("Got different cus ID")
            }
        } catch (e: Exception) {
            RLog.e("{$timeoutCount} RogLoginManager broadcast exception :$e")
        } finally {
            wifiLock.release()
        }
        // Trace: start() sets the count to 0, and passes at counts 0 to 3 post again and increment
        // it; the fifth pass sees 4 > 3, reports a timeout only if no Bluetooth device matched,
        // and calls stop(). This check also runs on a pass that found the server.
        if (timeoutCount > TIMEOUT_COUNT) {
            if(bLEDeviceFound==false && btDeviceFound==false) {
                listener?.onTimeout()
            }
            timeoutCount = 0
            stop()
        } else {
            // After a server is found, the runnable is not reposted, which ends the loop. start()
            // clears the flag and the count for the next discovery.
            if(hasFoundServerAddress != true ) {
                runnable?.let {
                    handler?.removeCallbacks(it)
                    handler?.post(it)
                }
                timeoutCount++
            }
        }
    }

    //  <ASUS_ARMOURY_CRATE>
    //     <LAN IP="..." Port="..." CusID="..."/></ASUS_ARMOURY_CRATE>
    private fun findCusID(input: String): String {
        // Returns the CusID of the first element inside the wrapper whose name starts with LAN, or
        // an empty string if a marker is missing or no such element exists; XML errors propagate
        // to the catch in broadcast().
        if(input.contains("<ASUS_ARMOURY_CRATE>") && input.contains("</ASUS_ARMOURY_CRATE>") && input.contains("<LAN")){
            // Splitting on the closing tag and then on the opening tag keeps only the inner
            // markup, so buffer bytes after the closing tag never reach the parser.
            val content = input.split("</ASUS_ARMOURY_CRATE>").get(0).split("<ASUS_ARMOURY_CRATE>").get(1)
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(content))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().startsWith("LAN")) {
                        return parser.readAttribute("CusID")
                    }
                }
                parser.next()
            }
        }
        return ""
    }
    private fun findPort(input: String): String {
        // Uses the same extraction as findCusID but returns the Port attribute, which broadcast()
        // parses to an int.
        if(input.contains("<ASUS_ARMOURY_CRATE>") && input.contains("</ASUS_ARMOURY_CRATE>") && input.contains("<LAN")){
            val content = input.split("</ASUS_ARMOURY_CRATE>").get(0).split("<ASUS_ARMOURY_CRATE>").get(1)
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(content))
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().startsWith("LAN")) {
                        return parser.readAttribute("Port")
                    }
                }
                parser.next()
            }
        }
        return ""
    }

    /**
     * Opens a GATT connection to each device that advertises the AC_INFO service; the id itself is
     * checked later in bluetoothGattCallback.
     */
    private val leScanCallback: ScanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // Once a device has been matched, later advertisements are ignored. Until then, each
            // device that advertises AC_INFO gets one GATT connection.
            if(bLEDeviceFound == false) {
                val serviceUuids = result.scanRecord?.serviceUuids
                if (serviceUuids?.contains(ParcelUuid(BLEService.AC_INFO.uuid)) ?: false) {
                    synchronized(gattClients) {
                        val address = result.device.address
                        if (!gattClients.containsKey(address)) {
                            // A null result is not stored, so a later advertisement from the same
                            // device tries again.
                            result.device.connectGatt(context, true, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE)?.let { gattClients[address] = it }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes each connection through its steps: connect, discover services, read the DEVICE
     * characteristic and compare it with the login id.
     */
    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                RLog.i("newState == BluetoothProfile.STATE_CONNECTED")
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Forgetting the address lets a later advertisement from the same device open a
                // new connection.
                synchronized(gattClients) { gattClients.remove(gatt.device.address) }
                gatt.close()
            }
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (bLEDeviceFound == false && gatt != null) {
                // getService() returns null if the peer lacks AC_INFO, and then no read is made.
                val characteristic = gatt.getService(BLEService.AC_INFO.uuid)?.getCharacteristic(BLECharacteristic.DEVICE.uuid)
                characteristic?.let {
                    gatt.readCharacteristic(characteristic) // Read
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            super.onCharacteristicRead(gatt, characteristic, value, status)
            characteristic.uuid?.let {
                RLog.i("onCharacteristicRead : device information  ${String(value)}, size = ${value.size}")
                if (characteristic.uuid == BLECharacteristic.DEVICE.uuid) {
                    // A match means the characteristic text contains LoginService.cus_id, which is
                    // used here instead of the cusId passed to start().
                    if (String(value).contains(LoginService.cus_id.toString()) == true) {
                        if (bLEDeviceFound == false) {
                            // stopScan needs BLUETOOTH_SCAN on newer Android, so without that
                            // permission the call is skipped and the scan keeps running.
                            if (ActivityCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.BLUETOOTH_SCAN
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                adapter?.bluetoothLeScanner?.stopScan(leScanCallback)
                            }
                            // The connection is only needed to read the id. Disconnecting after a
                            // match releases the link. Unmatched devices stay connected until
                            // discovery stops.
                            gatt.disconnect()
                            // Set before the listener is told, so the scan callback and
                            // onServicesDiscovered stop acting on other devices.
                            bLEDeviceFound = true
                            listener?.onBLEDeviceFound(gatt.getDevice().getAddress())
                        }
                    }

                }
            }
        }
    }


}
