/*
 * Holds the gatt and requested connection priority for a SET_CONNECTION_PRIORITY task; the
 * priority is stored as given, with no range check.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

class ConnectionPriorityParam extends GattTaskParam {
    private int TargetConnectionPriority;

    public ConnectionPriorityParam(BluetoothGatt InGatt, int InConnectionPriority) {
        this.TargetGatt = InGatt;
        this.TargetConnectionPriority = InConnectionPriority;
    }

    public final int getTargetConnectionPriority() {
        return TargetConnectionPriority;
    }
}
