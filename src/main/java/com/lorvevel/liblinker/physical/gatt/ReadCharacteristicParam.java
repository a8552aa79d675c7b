/*
 * Holds the gatt and characteristic for a READ_CHARACTERISTIC task; its GattTask creator ensures
 * the characteristic is non-null, while the gatt may be null.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class ReadCharacteristicParam extends GattTaskParam {
    private BluetoothGattCharacteristic TargetCharacteristic;

    public ReadCharacteristicParam(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic) {
        this.TargetGatt = InGatt;
        this.TargetCharacteristic = InCharacteristic;
    }

    public final BluetoothGattCharacteristic getTargetCharacteristic() {
        return TargetCharacteristic;
    }
}
