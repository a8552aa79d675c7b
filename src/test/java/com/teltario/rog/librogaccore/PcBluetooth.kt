/*
 * Places a PcStandIn behind Robolectric's Bluetooth shadows in one of two ways and returns the QR
 * code text naming that PC device's address. bonded serves the PC on a bonded device's RFCOMM
 * socket. advertising publishes a scan result carrying the AC_INFO service. When the phone then
 * connects GATT, it adds the PC's service and routes callbacks through Radio, so they arrive later
 * on another thread. Both first turn the phone's adapter on.
 */
package com.teltario.rog.librogaccore

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import androidx.test.core.app.ApplicationProvider
import com.teltario.rog.librogaccore.connection.cmds.BLEService
import com.teltario.rog.standin.pc.PcStandIn
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The PC stand-in on Robolectric's Bluetooth shadows (the host for the Bluetooth paths), with the
 * phone's Bluetooth on. Each returns the QR code the PC shows for that link.
 */
object PcBluetooth {
    /** Bonded, answering on the far end of its RFCOMM socket (Robolectric hands every RFCOMM socket of a device out as one). */
    fun bonded(pc: PcStandIn): String {
        val adapter = adapter()
        val device = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Any UUID serves. The PC reads the app's writes from the output sink and answers into the
        // input feeder.
        val link = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()))
        pc.serveLink(link.outputStreamSink, link.inputStreamFeeder)
        return qrCode(device)
    }

    /** Advertising its GATT service (BLEService.AC_INFO); it takes the link a phone opens and shows the service to discover. */
    fun advertising(pc: PcStandIn): String {
        val adapter = adapter()
        val device = adapter.getRemoteDevice("00:11:22:33:44:77")
        // Runs when the app connects GATT to this device. The PC's service becomes discoverable,
        // and the app's callback is wrapped in Radio before the connection is reported.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(pc.gattService())
            val radio = Radio(shadowOf(gatt).gattCallback)
            shadowOf(gatt).setGattCallback(radio)
            // The connected state is reported 20 ms later on Radio's thread, once connectGatt has
            // returned.
            radio.later(null) { shadowOf(gatt).notifyConnection(device.address) }
        }
        // The service UUID's 16 bytes, most significant first.
        val uuid = BLEService.AC_INFO.uuid.let { ByteBuffer.allocate(16).putLong(it.mostSignificantBits).putLong(it.leastSignificantBits).array() }
        val advertising = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)
            .invoke(null, byteArrayOf(17, 0x07) + uuid.reversedArray()) as ScanRecord
        // A scan result for the device with an RSSI of -50 and a timestamp of 0.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, advertising, -50, 0))
        return qrCode(device)
    }

    private fun adapter() = ApplicationProvider.getApplicationContext<Application>()
        .getSystemService(BluetoothManager::class.java).adapter.also { shadowOf(it).setEnabled(true) }

    private fun qrCode(pcDevice: BluetoothDevice) =
        "<ASUS_ROG_GAMING_CENTER><BT DeviceName=\"Stand-in PC\" MAC=\"${pcDevice.address}\"/><AC R=\"1\" V=\"6.5.0\"/></ASUS_ROG_GAMING_CENTER>"

    /**
     * GATT callbacks come from the phone's Bluetooth stack on its own thread once the call has
     * returned, and none but the link's state once the link is down; Robolectric's GATT shadow calls
     * back inside the call, connected or not.
     */
    private class Radio(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        /**
         * A daemon thread, so pending callbacks don't keep the JVM running after the tests.
         */
        private val stack = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
        fun later(gatt: BluetoothGatt?, callback: () -> Unit) {
            // Each callback runs 20 ms later on that thread. One tied to a gatt is dropped if the
            // gatt is no longer connected, while connection changes (passed a null gatt) always
            // run.
            stack.schedule(Runnable { if (gatt == null || shadowOf(gatt).isConnected) callback() }, 20, TimeUnit.MILLISECONDS)
        }
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = later(null) { app.onConnectionStateChange(gatt, status, newState) }
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = later(gatt) { app.onServicesDiscovered(gatt, status) }
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            later(gatt) { app.onCharacteristicRead(gatt, characteristic, value, status) }
        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) =
            later(gatt) { app.onCharacteristicWrite(gatt, characteristic, status) }
    }
}
