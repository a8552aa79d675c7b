/*
 * Describes one GATT operation: its kind, the gatt it targets, an operation-specific parameter and
 * a timeout and retry budget. Static creators build each kind with its matching parameter type,
 * and the typed getters cast Param back, so a getter must match the task's type. Creators return
 * null when a required device, characteristic or link parameter is null.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvevel.liblinker.model.GattLinkParam;

import java.util.UUID;

class GattTask<T> {
    /**
     * Each kind pairs with one parameter type, e.g. CONNECT with ConnectParam and INITIALIZE_TXRX
     * with GattLinkParam. DISCONNECT, DISCOVER_SERVICES and READ_REMOTE_RSSI carry none.
     */
    enum TaskType {
        CONNECT,
        DISCONNECT,
        DISCOVER_SERVICES,
        INITIALIZE_TXRX,
        WRITE_CHARACTERISTIC,
        READ_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        SET_NOTIFICATION,
        SET_MTU,
        SET_CONNECTION_PRIORITY,
        READ_REMOTE_RSSI
    }

    /**
     * Null for CONNECT tasks, where the target device is held in ConnectParam instead.
     */
    private BluetoothGatt Gatt;
    private TaskType Type;
    /**
     * The creators use the raw type, so T is not enforced; the task type alone decides which
     * getter is valid.
     */
    private T Param;

    private int TimeoutMs;
    private int MaxRetryCount;
    /**
     * Starts at zero and changes only through setRetryCount; nothing here compares it with
     * MaxRetryCount.
     */
    private int RetryCount;

    public GattTask(TaskType InType, BluetoothGatt InGatt, T InParam) {
        this.Type = InType;
        this.Gatt = InGatt;
        this.Param = InParam;

        // Defaults are a 5000 ms timeout and at most 2 retries; both can be changed after
        // creation.
        this.TimeoutMs = 5000;
        this.MaxRetryCount = 2;
        this.RetryCount = 0;
    }

    public final BluetoothGatt getGatt() {
        return Gatt;
    }

    public final TaskType getType() {
        return Type;
    }

    public final int getTimeoutMs() {
        return TimeoutMs;
    }

    public final void setTimeoutMs(int timeoutMs) {
        this.TimeoutMs = timeoutMs;
    }

    public final int getMaxRetryCount() {
        return MaxRetryCount;
    }

    public final void setMaxRetryCount(int maxRetryCount) {
        this.MaxRetryCount = maxRetryCount;
    }

    public final int getRetryCount() {
        return RetryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.RetryCount = retryCount;
    }


    /**
     * Each typed getter is an unchecked cast. One that does not match the task type throws
     * ClassCastException, and a task with no parameter returns null.
     */
    public final ConnectParam getConnectParam() {
        return (ConnectParam) Param;
    }

    public final MtuParam getMtuParam() {
        return (MtuParam) Param;
    }

    public final ConnectionPriorityParam getConnectionPriorityParam() {
        return (ConnectionPriorityParam) Param;
    }

    public final NotificationParam getNotificationParam() {
        return (NotificationParam) Param;
    }

    public final WriteCharacteristicParam getWriteCharacteristicParam() {
        return (WriteCharacteristicParam) Param;
    }

    public final ReadCharacteristicParam getReadCharacteristicParam() {
        return (ReadCharacteristicParam) Param;
    }

    public final WriteDescriptorParam getWriteDescriptorParam() {
        return (WriteDescriptorParam) Param;
    }

    /**
     * INITIALIZE_TXRX stores the caller's GattLinkParam itself, not a GattTaskParam subclass, so
     * only this getter fits that type.
     */
    public final GattLinkParam getGattLinkParam() {
        return ((GattLinkParam) Param);
    }

    /*-----------------------------------------------------------------------------------------------------------*\
	 |*                                                Task Creator											  *|
	\*-----------------------------------------------------------------------------------------------------------*/
    public static GattTask createConnectTask(BluetoothDevice InBtDevice, int InTransport) {
        // A null device yields no task, so callers must check for null before using the result.
        if (InBtDevice != null) {
            return new GattTask(TaskType.CONNECT, null, new ConnectParam(InBtDevice, InTransport));
        } else {
            return null;
        }
    }

    /**
     * Disconnect, service discovery and RSSI tasks take no parameter and do not check InGatt for
     * null.
     */
    public static GattTask createDisconnectTask(BluetoothGatt InGatt) {
        return new GattTask(TaskType.DISCONNECT, InGatt, null);
    }

    public static GattTask createDiscoverServiceTask(BluetoothGatt InGatt) {
        return new GattTask(TaskType.DISCOVER_SERVICES, InGatt, null);
    }

    public static GattTask createSetMtuTask(BluetoothGatt InGatt, int InMTU) {
        // clamp the requested MTU to the range 23..517
        int MTU = (InMTU < 23) ? 23 : (InMTU > 517) ? 517 : InMTU;
        // For example, a request of 10 becomes 23, 600 becomes 517, and 247 is kept.
        return new GattTask(TaskType.SET_MTU, InGatt, new MtuParam(InGatt, MTU));
    }

    public static GattTask createSetConnectionPriorityTask(BluetoothGatt InGatt, int InConnectionPriority) {
        return new GattTask(TaskType.SET_CONNECTION_PRIORITY, InGatt, new ConnectionPriorityParam(InGatt, InConnectionPriority));
    }

    public static GattTask createSetNotificationTask(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic, boolean IsNotifyEnabled) {
        // Only the characteristic is required; the gatt is not checked.
        if (InCharacteristic != null) {
            return new GattTask(TaskType.SET_NOTIFICATION, InGatt, new NotificationParam(InGatt, InCharacteristic, IsNotifyEnabled));
        } else {
            return null;
        }
    }


    public static GattTask createWriteCharacteristicTask(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic, byte[] InData) {
        if (InCharacteristic != null) {
            // InData is stored by reference, with no null or length check.
            return new GattTask(TaskType.WRITE_CHARACTERISTIC, InGatt, new WriteCharacteristicParam(InGatt, InCharacteristic, InData));
        } else {
            return null;
        }
    }

    public static GattTask createReadCharacteristicTask(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic) {
        if (InCharacteristic != null) {
            return new GattTask(TaskType.READ_CHARACTERISTIC, InGatt, new ReadCharacteristicParam(InGatt, InCharacteristic));
        } else {
            return null;
        }
    }


    public static GattTask createWriteDescriptorTask(BluetoothGatt InGatt, BluetoothGattCharacteristic InCharacteristic,
                                                     UUID InDescriptorUuid, byte[] InData) {
        // Neither the descriptor UUID nor the data is checked; only a null characteristic stops
        // creation.
        if (InCharacteristic != null) {
            return new GattTask(TaskType.WRITE_DESCRIPTOR, InGatt, new WriteDescriptorParam(InGatt, InCharacteristic, InDescriptorUuid, InData));
        } else {
            return null;
        }
    }

    public static GattTask createInitTxRxTask(BluetoothGatt InGatt, GattLinkParam InGattLinkParam) {
        if (InGattLinkParam != null) {
            return new GattTask(TaskType.INITIALIZE_TXRX, InGatt, InGattLinkParam);
        } else {
            return null;
        }
    }

    public static GattTask createReadRemoteRssiTask(BluetoothGatt InGatt) {
        return new GattTask(TaskType.READ_REMOTE_RSSI, InGatt, null);
    }
}
