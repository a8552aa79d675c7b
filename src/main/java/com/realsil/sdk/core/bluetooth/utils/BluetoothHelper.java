/*
 * Returns the bonded devices of the default adapter as a new ArrayList, so callers may change it
 * freely.
 */
package com.realsil.sdk.core.bluetooth.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothHelper {
    /**
     * The devices bonded to this phone; empty when the phone has no Bluetooth adapter.
     */
    @SuppressLint("MissingPermission")
    public static List<BluetoothDevice> getBondedBluetoothDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null bonded set is treated like a missing adapter and gives an empty list.
        if (adapter == null || adapter.getBondedDevices() == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(adapter.getBondedDevices());
    }
}
