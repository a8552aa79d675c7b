/*
 * Declares the callbacks through which GATT events reach a client: connection changes, failures,
 * MTU, service discovery, notification state, incoming characteristic values, task timeouts,
 * reconnect readiness, tx/rx setup and RSSI reads. GattListenerMgr forwards each event to every
 * listener it holds.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattListener {

    void onGattConnected(BluetoothGatt gatt);

    void onGattDisconnected(BluetoothGatt gatt);

    /**
     * func names the operation that failed; status is passed through unchanged.
     */
    void onGattFailed(BluetoothGatt gatt, String func, int status);

    void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onGattServicesDiscovered(BluetoothGatt gatt, int aStatus);

    void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotifyEnabled, int status);

    void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onGattTaskTimeout(BluetoothGatt InGatt, String TaskType, int TaskStamp);

    void onGattReadyToReconnect(String address);

    void onGattWaitingReady();

    void onGattTxRxInitialized(BluetoothGatt gatt);

    void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);
}
