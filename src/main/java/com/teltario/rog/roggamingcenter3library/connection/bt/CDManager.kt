/*
 * Asks the Companion Device Manager to associate Bluetooth devices. Each call builds an
 * AssociationRequest and hands it to the stored manager, and results go to the shared callback.
 */
package com.teltario.rog.roggamingcenter3library.connection.bt

import android.companion.AssociationRequest
import android.companion.BluetoothDeviceFilter
import android.companion.CompanionDeviceManager
import java.util.regex.Pattern

class CDManager(
    private val cdm: CompanionDeviceManager,
    val callback: CompanionDeviceManager.Callback
) {
    fun startDiscover() {
        // A filter with no settings places no limit, so any Bluetooth device may be offered, and
        // setSingleDevice(false) lets the user pick from a list.
        val btDeviceFilter = BluetoothDeviceFilter.Builder().build()
        val pairingRequest = AssociationRequest.Builder().addDeviceFilter(btDeviceFilter)
            .setSingleDevice(false)
            .build()
        cdm.associate(pairingRequest, callback, null)
    }

    fun startDiscover(bluetoothName: String) {
        // The name is compiled as a regular expression, so metacharacters match as patterns and an
        // invalid one throws PatternSyntaxException.
        val btDeviceFilter =
            BluetoothDeviceFilter.Builder().setNamePattern(Pattern.compile(bluetoothName)).build()
        val pairingRequest = AssociationRequest.Builder().addDeviceFilter(btDeviceFilter)
            .setSingleDevice(true)
            .build()
        cdm.associate(pairingRequest, callback, null)
    }
}
