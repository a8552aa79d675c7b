/*
 * Holds the gatt, characteristic and bytes for a WRITE_CHARACTERISTIC task.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class WriteCharacteristicParam extends GattTaskParam {
    private BluetoothGattCharacteristic TargetCharacteristic;
    /**
     * This is the caller's own array, not a copy, so later changes to it show through
     * getTargetData.
     */
    private byte[] TargetData;

    public WriteCharacteristicParam(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic, byte[] InData) {
        this.TargetGatt = InGatt;
        this.TargetCharacteristic = InCharacteristic;
        this.TargetData = InData;
    }

    public final BluetoothGattCharacteristic getTargetCharacteristic() {
        return TargetCharacteristic;
    }

    public final byte[] getTargetData() {
        return TargetData;
    }
}
