/*
 * Holds the gatt and MTU for a SET_MTU task; createSetMtuTask has already clamped the MTU to
 * 23..517.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

class MtuParam extends GattTaskParam {
    private int TargetMTU;

    public MtuParam(BluetoothGatt InGatt, int InMTU) {
        this.TargetGatt = InGatt;
        this.TargetMTU = InMTU;
    }

    public final int getTargetMTU() {
        return TargetMTU;
    }
}
