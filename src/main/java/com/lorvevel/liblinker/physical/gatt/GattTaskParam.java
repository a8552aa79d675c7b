/*
 * Holds the target gatt; subclasses assign it directly, ConnectParam excepted.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

class GattTaskParam {

    protected BluetoothGatt TargetGatt;

    public final BluetoothGatt getTargetGatt() {
        return TargetGatt;
    }
}
