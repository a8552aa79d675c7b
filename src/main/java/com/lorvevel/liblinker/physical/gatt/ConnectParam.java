/*
 * Carries the Bluetooth device and transport for a connect task. Unlike the other task parameters
 * it never sets the inherited gatt, so getTargetGatt returns null here.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;

class ConnectParam extends GattTaskParam {
    private BluetoothDevice TargetBtDevice;
    private int TargetTransport;

    public ConnectParam(BluetoothDevice InBtDevice) {
        this.TargetBtDevice = InBtDevice;
        // With no transport given, the LE transport is used.
        this.TargetTransport = BluetoothDevice.TRANSPORT_LE;
    }

    public ConnectParam(BluetoothDevice InBtDevice, int InTransport) {
        this.TargetBtDevice = InBtDevice;
        this.TargetTransport = InTransport;
    }

    public final BluetoothDevice getTargetBtDevice() {
        return TargetBtDevice;
    }

    public final int getTargetTransport() {
        return TargetTransport;
    }
}
