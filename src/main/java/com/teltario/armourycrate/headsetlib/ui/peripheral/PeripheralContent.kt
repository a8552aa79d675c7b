/*
 * Keeps one shared registry of supported headsets drawn from bonded Bluetooth devices, attached
 * USB dongles and third-party entries. listDevices rescans every source and refreshes the state of
 * entries it already knows. It creates entries for new devices and drops entries whose flag stays
 * set, keeping ITEMS and ITEM_MAP in step. The connected subset of each pass is cached and
 * returned by getDevices. isAnyRogDeviceConnected rescans and then asks each device for its live
 * state, and every caller reads whatever the last pass left in this object's state.
 */
package com.teltario.armourycrate.headsetlib.ui.peripheral

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.ParcelUuid
import com.teltario.armourycrate.asusheadsetlibrary_core.config.DeviceModel
import com.teltario.armourycrate.asusheadsetlibrary_core.util.helper.BluetoothAudioHelper
import com.teltario.armourycrate.headsetlib.device.DeviceBase
import com.teltario.armourycrate.headsetlib.device.HeadsetBase
import com.teltario.armourycrate.headsetlib.device.HeadsetR55
import com.teltario.armourycrate.headsetlib.device.HeadsetR55ES
import com.teltario.armourycrate.headsetlib.device.HeadsetRGO
import com.teltario.armourycrate.headsetlib.device.UsbBase
import com.teltario.armourycrate.headsetlib.device.UsbR55ES
import com.teltario.armourycrate.headsetlib.helper.connection.UsbHelper
import com.teltario.armourycrate.headsetlib.utils.GTB
import com.teltario.armourycrate.headsetlib.utils.Logger
import com.realsil.sdk.core.bluetooth.utils.BluetoothHelper

object PeripheralContent {
    
    private val TAG = PeripheralContent::class.simpleName.toString()
    /**
     * Snapshot of the ITEMS whose connectState was 12 at the end of the last listDevices pass. It
     * is replaced on each pass, not updated in place.
     */
    private var ConnectedItems: MutableList<DeviceBase> = mutableListOf()

    /**
     * Every tracked entry in insertion order. Each entry is also in ITEM_MAP under its address, so
     * both must be changed together.
     */
    val ITEMS: MutableList<DeviceBase> = ArrayList()
    /**
     * Keyed by Bluetooth address for headsets, and by vendorId followed by productId for USB
     * dongles. For example, vendorId 2821 and productId 6 give the key "28216".
     */
    val ITEM_MAP: MutableMap<String, DeviceBase> = HashMap()
    /**
     * Nothing in this object adds to this list. listDevices reads it on each pass, forces each
     * entry's connectState to 12 and registers new entries under their address.
     */
    val ITEMS_3Party: MutableList<DeviceBase> = ArrayList() 

    fun listDevices(context: Context) {
        // Without permission nothing is rescanned, and ITEMS, ITEM_MAP and the connected snapshot
        // keep their previous contents.
        if (!BluetoothAudioHelper.checkPermission(context)) return

        // Collect the matching devices for each supported model
        val rgoDevices = getDevicesRGO(context)
        val r55Devices = getDevicesR55(context)
        val r55WhiteDevices = getDevicesR55WHITE(context)
        val r55esDevices = getDevicesR55ES(context)
        val r55esUsbDevices = UsbHelper.getDevicesR55ES(context)

        // check flag for removing
        ITEMS.forEach { it.flag = true }

        // List RGO device and check Bond Connection state
        for (device in rgoDevices) {
            // The address lookup decides between refreshing and creating. The loops run in the
            // order RGO, R55, R55-WHITE, R55ES, so a device found by two scans (say both R55
            // lists) keeps the model of the first loop that added it, and the later loop only
            // refreshes its state.
            val item = ITEM_MAP[device.address]
            if (item != null) {
                item.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
                item.flag = false
            } else {
                addRGO(device, context)
            }
        }

        // List R55 device and check Bond Connection state
        for (device in r55Devices) {
            val item = ITEM_MAP[device.address]
            if (item != null) {
                item.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
                item.flag = false
            } else {
                addR55(device, context)
            }
        }

        // List R55-WHITE device and check Bond Connection state
        for (device in r55WhiteDevices) {
            val item = ITEM_MAP[device.address]
            if (item != null) {
                item.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
                item.flag = false
            } else {
                addR55WHITE(device, context)
            }
        }

        // List R55ES device and check Bond Connection state
        for (device in r55esDevices) {
            val item = ITEM_MAP[device.address]
            if (item != null) {
                item.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
                item.flag = false
            } else {
                addR55ES(device, context)
            }
        }

        // List R55ES device (Usb version) and check Connection state
        for (device in r55esUsbDevices) {
            // USB dongles have no Bluetooth address, so the key is built from vendorId and
            // productId, the same key addR55ES(UsbDevice) stores.
            val item = ITEM_MAP["${device.vendorId}${device.productId}"]
            if (item != null) {
                item.connectState = UsbHelper.isUsbDeviceConnected(device, context)
                item.flag = false
            } else {
                // Overload resolution picks the UsbDevice version of addR55ES here, because device
                // is a UsbDevice.
                addR55ES(device, context)
            }
        }

        // check flag for adding new 3Party RDC device
        ITEMS_3Party.forEach { item ->
            // 3rd party devices are always treated as connected
            item.connectState = 12
            // A third-party entry is looked up by its own address. The stored object is the same
            // one held in ITEMS_3Party, so the forced state of 12 is already on it.
            val mappedItem = ITEM_MAP[item.address]
            if (mappedItem != null) {
                mappedItem.flag = false
            } else {
                addRDC(item)
            }
        }

        // remove missing tag device
        val removeList = mutableListOf<String>()
        // Keys are gathered first and removed afterwards, because removing from ITEM_MAP while
        // iterating it would throw ConcurrentModificationException.
        for ((key, item) in ITEM_MAP) {
            if (item.flag) {
                // The dropped object gets connectState 10, so any holder of a reference to it no
                // longer sees the value the code counts as connected.
                item.connectState = 10
                removeList.add(key)
            }
        }

        // The entry is read before its key is deleted, so the same object can also be taken out of
        // ITEMS.
        removeList.forEach { key ->
            ITEM_MAP[key]?.let { item -> ITEMS.remove(item) }
            ITEM_MAP.remove(key)
        }

        // filter builds a new list, so lists returned earlier by getDevices keep the contents of
        // their own pass.
        ConnectedItems = ITEMS.filter { it.connectState == 12 } as MutableList<DeviceBase>
    }

    /**
     * Check if there are any ROG peripheral devices connected (include Bond, Usb and 3rd Party)
     * */
    fun isAnyRogDeviceConnected(context: Context): Boolean {
        // Rescanning first means ITEMS reflects current bonds and dongles before live states are
        // queried.
        listDevices(context)
        var returnValue: Boolean = false
        // The stored connectState is not used for Bluetooth and USB entries. Each device is asked
        // again, and the result is true if any one answers 12. All three sources are walked even
        // after a match is found.
        val btDevices = getBtDevices()
        val usbDevices = getUsbDevices()
        
        btDevices.forEach{ device ->
            when( BluetoothAudioHelper.isBtDeviceConnected(device, context)) {
                12 -> {
                    returnValue = true
                }
                else -> {
                }
            }
        }
        usbDevices.forEach{ device ->
            when(UsbHelper.isUsbDeviceConnected(device, context)) {
                12 -> {
                    returnValue = true
                }
                else -> {
                }
            }
        }
        // Third-party entries have no live query, so their stored state is used, and only entries
        // with model RDC count.
        ITEMS_3Party.forEach{ device ->
            if((device.model == DeviceModel.RDC) && (device.connectState == 12)){
                returnValue = true
            }
        }

        return returnValue
    }

    /**
     * Returns the snapshot from the most recent listDevices pass. It is empty until a pass has run
     * with permission.
     */
    fun getDevices(): MutableList<DeviceBase>{
        return ConnectedItems
    }

    /**
     * Stores the given object itself, so later changes made through ITEMS_3Party show up in ITEMS
     * as well.
     */
    private fun addRDC(device: DeviceBase){
        ITEMS.add(device)
        ITEM_MAP[device.address] = device
    }

    /**
     * Collects the Bluetooth handles of HeadsetBase entries, skipping any entry whose device is
     * null.
     */
    private fun getBtDevices(): List<BluetoothDevice>{
        val deviceList = ArrayList<BluetoothDevice>()
        ITEMS.forEach { item ->
            if(item is HeadsetBase){
                val tmpDevice = item.device
                tmpDevice?.let { deviceList.add(tmpDevice) }
            }
        }
        return deviceList
    }

    /**
     * Collects the USB handles of UsbBase entries, skipping any entry whose device is null.
     */
    private fun getUsbDevices(): List<UsbDevice>{
        val deviceList = ArrayList<UsbDevice>()
        ITEMS.forEach { item ->
            if(item is UsbBase){
                val tmpDevice = item.device
                tmpDevice?.let { deviceList.add(tmpDevice) }
            }
        }
        return deviceList
    }

    /**
     * A match needs three things: a class code among the seven audio/video classes below, the
     * bonded state, and a name containing any target name as a substring. For example, a target
     * "AB" matches a device named "AB 2".
     */
    private fun getDevicesRGO(context: Context): List<BluetoothDevice>{
        val targetNames = GTB.RGO.targetNames
        val deviceList = ArrayList<BluetoothDevice>()
        // Only this scan is wrapped in try. If any device throws, the scan stops and returns the
        // matches collected up to that point.
        try {
            if (!BluetoothAudioHelper.checkPermission(context)) {
                return deviceList
            }

            val bluetoothMgr = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            val devices = bluetoothMgr.adapter.bondedDevices
            for (item in devices) {
                val ROG_RED = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                val ROG_BLUE = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                val ROGWEAR1 = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO
                val ROGWEAR2 = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                val ROG_DAMERU = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
                val ROG_DAMERU_V2 = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                val ROG_DAMERU_RED = item.bluetoothClass.deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                if (ROG_RED || ROG_BLUE || ROGWEAR1 || ROGWEAR2 || ROG_DAMERU || ROG_DAMERU_V2 || ROG_DAMERU_RED) {
                    val isBonded = item.bondState == BluetoothDevice.BOND_BONDED
                    if (isBonded) {
                        for (targetName in targetNames) {
                            // A device whose name is null never matches, because the safe call
                            // yields null rather than true.
                            if (item.name?.contains(targetName) == true) {
                                deviceList.add(item)
                                // break stops at the first matching target, so a device is added
                                // once even if its name contains several targets.
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logE(true, TAG, "getDevicesRGO", e.toString())
        }
        return deviceList
    }

    /**
     * Requires the UUID array to include GTB.R55.uuid and the name to equal one of the target
     * names exactly. Devices whose UUIDs are not known (null) are skipped.
     */
    private fun getDevicesR55(context: Context): List<BluetoothDevice>{
        val targetNames = GTB.R55.targetNames
        val uuid = GTB.R55.uuid
        val deviceList = ArrayList<BluetoothDevice>()
        if (!BluetoothAudioHelper.checkPermission(context)){
            return deviceList
        }

        val bluetoothDevices = BluetoothHelper.getBondedBluetoothDevices()
        for (device in bluetoothDevices) {
            val uuids = device.uuids
            if (uuids != null && uuids.contains(ParcelUuid(uuid)) && targetNames.contains(device.name)) {
                deviceList.add(device)
            }
        }
        return deviceList
    }

    /**
     * Same test as getDevicesR55, but against the WhiteR55 names and UUID.
     */
    private fun getDevicesR55WHITE(context: Context): List<BluetoothDevice>{
        val targetNames = GTB.WhiteR55.targetNames
        val uuid = GTB.WhiteR55.uuid
        val deviceList = ArrayList<BluetoothDevice>()
        if (!BluetoothAudioHelper.checkPermission(context)){
            return deviceList
        }

        val bluetoothDevices = BluetoothHelper.getBondedBluetoothDevices()
        for (device in bluetoothDevices) {
            val uuids = device.uuids
            if (uuids != null && uuids.contains(ParcelUuid(uuid)) && targetNames.contains(device.name)) {
                deviceList.add(device)
            }
        }
        return deviceList
    }

    /**
     * Unlike the two R55 scans, no particular UUID is required, only that the UUID array is
     * present and the name equals a target name.
     */
    private fun getDevicesR55ES(context: Context): List<BluetoothDevice>{
        val targetNames = GTB.R55ES.targetNames
        val deviceList = ArrayList<BluetoothDevice>()
        if (!BluetoothAudioHelper.checkPermission(context)){
            return deviceList
        }

        val bluetoothMgr = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val devices = bluetoothMgr.adapter.bondedDevices
        for (item in devices) {
            // bonded device with UUIDs whose name is an R55ES target name
            if (item.uuids!= null && targetNames.contains(item.name)){
                deviceList.add(item)
            }
        }
        return deviceList
    }

    /**
     * Creates an RGO entry, registers it in both collections and takes its state from a live
     * connection query. Without permission, nothing is added.
     */
    private fun addRGO(device: BluetoothDevice, context: Context){
        if (!BluetoothAudioHelper.checkPermission(context)) {
            return
        }
        val item: DeviceBase = HeadsetRGO(device.address,device.name, DeviceModel.RGO, BluetoothAudioHelper.getDeviceAlias(device, context),device)
        ITEMS.add(item)
        ITEM_MAP[item.address] = item

        ITEM_MAP[item.address]?.connectState = BluetoothProfile.STATE_DISCONNECTED
        // The final connectState comes from the live query, so a new entry starts with its current
        // state.
        ITEM_MAP[item.address]?.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
    }

    /**
     * Same steps as addRGO, but builds a HeadsetR55 with model R55.
     */
    private fun addR55(device: BluetoothDevice, context: Context) {
        if (!BluetoothAudioHelper.checkPermission(context)) {
            return
        }
        val item: DeviceBase = HeadsetR55(device.address,device.name, DeviceModel.R55, BluetoothAudioHelper.getDeviceAlias(device, context),device)
        ITEMS.add(item)
        ITEM_MAP[item.address] = item

        ITEM_MAP[item.address]?.connectState = BluetoothProfile.STATE_DISCONNECTED
        ITEM_MAP[item.address]?.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
    }

    private fun addR55WHITE(device: BluetoothDevice, context: Context) {
        if (!BluetoothAudioHelper.checkPermission(context)) {
            return
        }
        // Reuses the HeadsetR55 class with only the DeviceModel changed, so both variants share
        // behaviour but stay distinguishable by model.
        val item: DeviceBase = HeadsetR55(device.address,device.name, DeviceModel.R55_WHITE, BluetoothAudioHelper.getDeviceAlias(device, context),device)
        ITEMS.add(item)
        ITEM_MAP[item.address] = item

        ITEM_MAP[item.address]?.connectState = BluetoothProfile.STATE_DISCONNECTED
        ITEM_MAP[item.address]?.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
    }

    /**
     * Same steps as addRGO, building a HeadsetR55ES for a bonded Bluetooth device.
     */
    private fun addR55ES(device: BluetoothDevice, context: Context) {
        if (!BluetoothAudioHelper.checkPermission(context)) {
            return
        }
        val item: DeviceBase = HeadsetR55ES(device.address, device.name, DeviceModel.R55ES, BluetoothAudioHelper.getDeviceAlias(device, context),device)
        ITEMS.add(item)
        ITEM_MAP[item.address] = item

        ITEM_MAP[item.address]?.connectState = BluetoothProfile.STATE_DISCONNECTED
        ITEM_MAP[item.address]?.connectState = BluetoothAudioHelper.isBtDeviceConnected(device, context)
    }

    private fun addR55ES(device: UsbDevice, context: Context) {
        // Unlike the Bluetooth variants, there is no permission check and no alias is passed. The
        // name falls back to "R55ES" when the dongle reports no product name.
        val name = device.productName ?: "R55ES"
        // The address is the vendorId+productId key, matching the lookup used in listDevices, so
        // later passes find and refresh this entry.
        val item: DeviceBase = UsbR55ES("${device.vendorId}${device.productId}", name, DeviceModel.R55ES_DONGLE,device)
        ITEMS.add(item)
        ITEM_MAP[item.address] = item

        ITEM_MAP[item.address]?.connectState = BluetoothProfile.STATE_DISCONNECTED
        ITEM_MAP[item.address]?.connectState = UsbHelper.isUsbDeviceConnected(device, context)
    }
}
