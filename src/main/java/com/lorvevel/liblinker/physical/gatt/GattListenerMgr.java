/*
 * Keeps one GattListener per device address and broadcasts each GATT event to all of them, not
 * only to the listener for the affected device. Registration and most broadcasts synchronize on
 * the manager, so a listener is not added or removed in the middle of those broadcasts;
 * characteristic-change delivery skips that lock. Listeners run on the thread that calls the
 * broadcast method, in the map's iteration order, which is not insertion order.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GattListenerMgr {
    private static final String TAG = "GattListenerMgr";
    /**
     * Keyed by device address. The concurrent map lets the unlocked characteristic-change
     * broadcast iterate while registration changes it, without ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, GattListener> mAddrListenerMap;
    private LorvevelLogger gLogger = LorvevelLogger.getInstance();


    GattListenerMgr() {
        mAddrListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * A null address or listener is ignored. A second listener for an address already registered
     * is dropped and the first stays, so removeListener must come first to replace one.
     */
    public final void addListener(String InDeviceAddr, GattListener InListener) {
        synchronized (this) {
            if (null == InDeviceAddr) {
                return;
            }

            if (null == InListener) {
                return;
            }

            // This check and the put are atomic together only because both run under the manager's
            // lock.
            if (mAddrListenerMap.containsKey(InDeviceAddr)) {
                return;
            }

            mAddrListenerMap.put(InDeviceAddr, InListener);

            gLogger.d(TAG, "state = Listener added: " + InDeviceAddr);
            gLogger.d(TAG, "variable = Listener count = " + mAddrListenerMap.size());
        }
    }

    /**
     * An unknown address is a no-op for the map but still logs the removal message.
     */
    public final void removeListener(String InDeviceAddr) {
        synchronized (this) {
            if (null == InDeviceAddr) {
                return;
            }

            mAddrListenerMap.remove(InDeviceAddr);

            gLogger.d(TAG, "state = Listener removed: " + InDeviceAddr);
        }
    }

    /**
     * After this, broadcasts reach no one until addListener is called again.
     */
    public final void clearListener() {
        synchronized (this) {
            mAddrListenerMap.clear();

            gLogger.d(TAG, "state = Listener cleared");
        }
    }

    /*-----------------------------------------------------------------------------------------------------------*\
     |*                                           Broadcast Gatt Events										  *|
    \*-----------------------------------------------------------------------------------------------------------*/
    public final void onGattTaskTimeout(BluetoothGatt InGatt, String TaskType, int TaskStamp) {
        // A task timeout goes to every registered listener, whichever device the task belongs to;
        // TaskType and TaskStamp pass through unchanged.
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattTaskTimeout(InGatt, TaskType, TaskStamp);
            }
        }
    }

    public final void onGattFailed(BluetoothGatt gatt, String func, int status) {
        synchronized (this) {
            // gatt must be non-null: its address is read for the log before any listener is
            // called, so a null gatt throws and no listener hears the failure.
            gLogger.d(TAG, "state = onGattFailed: " + gatt.getDevice().getAddress());

            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattFailed(gatt, func, status);
            }
        }
    }

    public final void onGattConnected(BluetoothGatt gatt) {
        synchronized (this) {
            // Same precondition as onGattFailed: gatt is dereferenced for logging before the loop.
            gLogger.d(TAG, "state = onGattConnected: " + gatt.getDevice().getAddress());

            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattConnected(gatt);
            }
        }
    }

    public final void onGattDisconnected(BluetoothGatt gatt) {
        synchronized (this) {
            gLogger.d(TAG, "state = onGattDisconnected: " + gatt.getDevice().getAddress());

            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattDisconnected(gatt);
            }
        }
    }

    public final void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        synchronized (this) {
            gLogger.d(TAG, "state = onGattMtuChanged: " + gatt.getDevice().getAddress());

            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattMtuChanged(gatt, mtu, status);
            }
        }
    }

    public final void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Unlike the other broadcasts, this runs without the manager's lock. The ConcurrentHashMap
        // iterator is weakly consistent, so a listener added or removed during delivery may or may
        // not get this event.
        Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, GattListener> entry = it.next();

            GattListener l = entry.getValue();
            l.onGattCharacteristicChanged(gatt, characteristic);
        }
    }

    public final void onGattServicesDiscovered(BluetoothGatt gatt, int aStatus) {
        // Nothing here dereferences gatt, so a null gatt reaches the listeners as is.
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattServicesDiscovered(gatt, aStatus);
            }
        }
    }

    public final void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotifyEnabled, int status) {
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattNotificationStateChanged(gatt, characteristic, isNotifyEnabled, status);
            }
        }
    }

    public final void onGattWaitingReady() {
        // Carries no gatt or address, so a listener cannot tell from the call which device it
        // concerns.
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattWaitingReady();
            }
        }
    }

    public final void onGattReadyToReconnect(String address) {
        // Every listener gets the address; one that should react only for its own device must
        // compare it with its key itself.
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattReadyToReconnect(address);
            }
        }
    }

    public final void onGattTxRxInitialized(BluetoothGatt gatt) {
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattTxRxInitialized(gatt);
            }
        }
    }

    public final void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // rssi and status are relayed as received; status is not checked before delivery.
        synchronized (this) {
            Iterator<Map.Entry<String, GattListener>> it = mAddrListenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, GattListener> entry = it.next();

                GattListener l = entry.getValue();
                l.onGattReadRemoteRssi(gatt, rssi, status);
            }
        }
    }
}
