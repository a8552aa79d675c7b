/*
 * Asks the system companion device manager to pair a Bluetooth device, either offering every
 * nearby device as a list or only devices whose name matches a pattern. Each path builds a filter,
 * wraps it in an association request and passes it to associate(), and the result reaches the
 * caller only through the constructor's callback.
 */
package com.teltario.rog.librogcore.connection.bt

import android.companion.AssociationRequest
import android.companion.BluetoothDeviceFilter
import android.companion.CompanionDeviceManager
import java.util.regex.Pattern

class CDManager(private val cdm: CompanionDeviceManager, val callback: CompanionDeviceManager.Callback) {

    fun startDiscover() {

        val deviceFilter =
                BluetoothDeviceFilter.Builder()
                .build()
        // The argument provided in setSingleDevice() determines whether a single
        // device name or a list of device names is presented to the user as
        // pairing options.
        val pairingRequest = AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .setSingleDevice(false)
                .build()

        // When the app tries to pair with a Bluetooth device, show the
        // corresponding dialog box to the user.
        cdm.associate(pairingRequest, callback, null)
    }

    fun startDiscover(bluetoothName: String) {
        // The name is compiled as a regular expression, so dots, brackets and similar characters
        // in it act as pattern syntax rather than literal text.
        val deviceFilter = BluetoothDeviceFilter.Builder()
                .setNamePattern(Pattern.compile(bluetoothName)).build()
        val pairingRequest = AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter).setSingleDevice(true).build()
        cdm.associate(pairingRequest, callback, null)
    }
}
