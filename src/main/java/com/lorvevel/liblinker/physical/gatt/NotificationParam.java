/*
 * Holds the gatt, characteristic and wanted notification state for a SET_NOTIFICATION task.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class NotificationParam extends GattTaskParam {
    private BluetoothGattCharacteristic TargetCharacteristic;
    /**
     * True asks for notifications enabled, false for disabled, as passed to
     * createSetNotificationTask.
     */
    private boolean TargetState;

    public NotificationParam(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic, boolean InTargetState) {
        this.TargetGatt = InGatt;
        this.TargetCharacteristic = InCharacteristic;
        this.TargetState = InTargetState;
    }

    public final BluetoothGattCharacteristic getTargetCharacteristic() {
        return TargetCharacteristic;
    }

    public final boolean getTargetState() {
        return TargetState;
    }
}
