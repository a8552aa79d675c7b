/*
 * Holds what a WRITE_DESCRIPTOR task needs: the gatt, the characteristic owning the descriptor,
 * the descriptor's UUID and the value.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

class WriteDescriptorParam extends GattTaskParam {
    private BluetoothGattCharacteristic TargetCharacteristic;
    /**
     * Picks the descriptor within TargetCharacteristic; it may be null, since the creator does not
     * check it.
     */
    private UUID TargetUuid;
    /**
     * The caller's array as passed, not a copy.
     */
    private byte[] TargetValue;

    public WriteDescriptorParam(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic, UUID InTargetUuid, byte[] InTargetValue) {
        this.TargetGatt = InGatt;
        this.TargetCharacteristic = InCharacteristic;
        this.TargetUuid = InTargetUuid;
        this.TargetValue = InTargetValue;
    }

    public final BluetoothGattCharacteristic getTargetCharacteristic() {
        return TargetCharacteristic;
    }

    public final UUID getTargetUuid() {
        return TargetUuid;
    }

    public final byte[] getTargetValue() {
        return TargetValue;
    }
}
