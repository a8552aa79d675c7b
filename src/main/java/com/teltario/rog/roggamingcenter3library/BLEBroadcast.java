/*
 * Runs a Bluetooth LE peripheral that advertises one service and serves a single readable
 * characteristic holding the customer id taken from BaseApplication. When a central completes a
 * read while that value matches the id, its address and name are stored. start checks adapter and
 * LE support, registers an adapter-state receiver, then starts advertising and opens the GATT
 * server. stop undoes those steps. Progress goes into BaseApplication's BTSDP process state as
 * processing, fail or finish, and the fail paths also call the activity's sendBLEDataStatus.
 */
package com.teltario.rog.roggamingcenter3library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BLEBroadcast {
    /**
     * Advertised in the scan payload and used as the UUID of the primary GATT service built in
     * startServer.
     */
    public static UUID GC_SERVICE = UUID.fromString("96A5F0C0-2F66-445E-8913-85CEC0E7CD08");
    /**
     * UUID of the one read-only characteristic that carries the customer id.
     */
    public static UUID ASUSID_GUID = UUID.fromString("EAC7A4FF-2CDF-4641-8920-24166A770ACD");
    /**
     * Read once in the constructor. It serves as the Context for the Bluetooth system service and
     * the GATT server, and as the target of status callbacks.
     */
    private LibMainActivity mMainActivity = null;
    private BluetoothGattServer mBluetoothGattServer;
    private BluetoothManager mBluetoothManager;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    /**
     * Stays null if BaseApplication had no id at construction; the characteristic then holds an
     * empty value and no read can match.
     */
    public String mcus_id = null;
    /**
     * Monitor that onNotificationSent locks to set mNotified and wake one thread waiting on it.
     */
    private Object mNotifyWait = new Object();
    private boolean mNotified = false;
    /**
     * Keeps registration and unregistration paired, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Captures the activity and the id at construction time, so a later change to the web id is
     * not seen by this instance.
     */
    public BLEBroadcast(){
        log("BLEBroadcast ++ \r\n");
        mMainActivity = BaseApplication.getSingletonObject().getUIActivity();
        if ((BaseApplication.getWebCUSID() != null))
        {
            mcus_id = BaseApplication.getWebCUSID();
            log("BLEBroadcast cus_id:" + mcus_id + "\r\n");
        }
    }

    public void start(){
        log("BLEBroadcast.start \r\n");
        // Set before any check, so the state reads processing until a failure sets fail or a
        // matching read sets finish.
        BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_PROCESSING);
        mBluetoothManager = (BluetoothManager)mMainActivity.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter adapter = mBluetoothManager.getAdapter();

        if(!checkBluetoothSupport(adapter))
        {
            BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FAIL);
            mMainActivity.sendBLEDataStatus();
            // On this path the receiver is not registered yet and neither server nor advertiser
            // exists, so stop only logs.
            stop();
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Guarded so a repeated start does not register the same receiver twice.
        if (!mReceiverRegistered) {
            BaseApplication.getAppContext().registerReceiver(mBluetoothReceiver, filter);
            mReceiverRegistered = true;
        }

        // A disabled adapter is reported as a failure and the receiver is unregistered by stop, so
        // a later STATE_ON does not restart this instance.
        if (!adapter.isEnabled()) {
            log("Bluetooth is currently disabled...enabling");
            BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FAIL);
            mMainActivity.sendBLEDataStatus();
            stop();
        } else {
            log("Bluetooth enabled...starting services");
            // The boolean results are ignored, so a missing advertiser or server is only logged.
            startAdvertising();
            startServer();
        }
    }
    public void stop()
    {
        log("BLEBroadcast.stop \r\n");
        if (mReceiverRegistered) {
            BaseApplication.getAppContext().unregisterReceiver(mBluetoothReceiver);
            mReceiverRegistered = false;
        }
        stopServer();
        stopAdvertising();
    }
    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the extra defaults to STATE_OFF and therefore tears everything
            // down.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // Only the final ON and OFF states act; TURNING_ON and TURNING_OFF fall to default.
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    log("BluetoothAdapter.STATE_ON \r\n");
                    startAdvertising();
                    startServer();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    log("BluetoothAdapter.STATE_OFF \r\n");
                    stopServer();
                    stopAdvertising();
                    break;
                default:
                    // Do nothing
                    break;
            }
        }
    };
    /**
     * False when the device has no adapter or lacks the LE feature; start then reports failure.
     */
    private boolean checkBluetoothSupport(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            log("Bluetooth is not supported");
            return false;
        }
        else if (!BaseApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            log("Bluetooth LE is not supported");
            return false;
        }
        return true;
    }

    /**
     * The same instance must be passed to stopAdvertising, because the advertiser identifies the
     * advertisement by its callback.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            log("BLE Advertise Started.");
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            log("BLE Advertise Failed: "+errorCode + "\r\n");
        }
    };

    /**
     * getBluetoothLeAdvertiser returns null when the adapter is off or cannot advertise; this
     * method then returns false without starting anything.
     */
    private boolean startAdvertising() {
        mBluetoothLeAdvertiser = mBluetoothManager.getAdapter().getBluetoothLeAdvertiser();
        if (mBluetoothLeAdvertiser == null) {
            log("Failed to create advertiser");
            return false;
        }
        // Connectable so that centrals can open a GATT connection and read the characteristic.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setConnectable(true)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .build();

        // The payload carries only the TX power level and the service UUID, which scanners can
        // filter on.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeTxPowerLevel(true)
                .addServiceUuid(new ParcelUuid(GC_SERVICE))
                .build();

        mBluetoothLeAdvertiser
                .startAdvertising(settings, data, mAdvertiseCallback);
        return true;
    }
    private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            log("onConnectionStateChange: status = " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                log("BLE GATT CONNECTED: " + device);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log("BLE GATT DISCONNECTED: " + device);
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
            log("onServiceAdded "+status);
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            super.onMtuChanged(device, mtu);
            log("onMtuChanged " + mtu);
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device,
                                                int requestId,
                                                int offset,
                                                final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            log("Device tried to read characteristic: " + characteristic.getUuid());
            log("Value: " + Arrays.toString(characteristic.getValue()));
            log("offset: " + offset);
            log("requestId: " + requestId);
            log("Name: " + device.getName());
            log("Address: " + device.getAddress());

            // Built from the characteristic's stored value, not from anything the central sent.
            // For example, stored bytes 0x41 0x42 give "AB".
            String txString = bytetoString(characteristic.getValue());
            log("Remote Device Value: " + txString);
            // Only a read starting at offset 0 is answered; a continuation of a long read is
            // refused.
            if (offset != 0) {
                mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, /* value (optional) */ null);
                return;
            }
            // equals against a null mcus_id is false, so without an id every read is answered with
            // an error status.
            if (txString.equals(mcus_id)){
                mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
                // Recorded only after the response has been sent. The name is stored only when
                // non-null, so an earlier stored name is otherwise kept.
                BaseApplication.setBTSdpAddress(device.getAddress());
                if (device.getName() != null) {
                    BaseApplication.setBTSdpName(device.getName());
                }
                log("Success \r\n");
                BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FINISH);
            }
            else {
                // GATT_INVALID_OFFSET also serves as the rejection status when the value does not
                // match.
                mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, /* value (optional) */ null);
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device,
                                            int requestId,
                                            int offset,
                                            BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            log("onDescriptorReadRequest ++ \r\n");
            log("Device tried to read descriptor: " + descriptor.getUuid());
            log("Value: " + Arrays.toString(descriptor.getValue()));
            log("offset: " + offset);

            // Same offset rule as characteristic reads; offset 0 returns the descriptor's whole
            // stored value.
            if (offset != 0) {
                mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, /* value (optional) */ null);
                return;
            }
            mBluetoothGattServer.sendResponse(device, requestId,
                    BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue());
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            // Setting the flag under the lock lets a waiter check mNotified before waiting, so a
            // notification sent before the wait starts is not lost.
            synchronized (mNotifyWait) {
                log("onNotificationSent "+status);
                mNotified = true;
                mNotifyWait.notify();
            }
        }
    };
    /**
     * Opens the server, then registers one primary service containing the read-only
     * characteristic. addService completes asynchronously and reports through onServiceAdded.
     */
    private boolean startServer() {
        log("BLE startServer ++");
        mBluetoothGattServer = mBluetoothManager.openGattServer(mMainActivity, mGattServerCallback);
        if (mBluetoothGattServer == null) {
            log("Unable to create GATT server");
            return false;
        }

        BluetoothGattService service = new BluetoothGattService(GC_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        BluetoothGattCharacteristic characteristic =
                new BluetoothGattCharacteristic(ASUSID_GUID,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ);

        // setValue(String) stores the string's bytes; an empty string is used when no id was
        // available.
        characteristic.setValue(mcus_id != null ? mcus_id : "");
        service.addCharacteristic(characteristic);

        mBluetoothGattServer.addService(service);
        log("BLE startServer -- ");
        return true;
    }

    /**
     * Returns early when no server was ever opened. Otherwise it cancels each GATT-connected
     * device before closing the server.
     */
    private void stopServer() {
        if (mBluetoothGattServer == null) return;

        // Lists every device the manager reports as connected over GATT, and each one is cancelled
        // on this server.
        List<BluetoothDevice> devices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice device : devices) {
            log("Devices: " + device.getAddress() + " " + device.getName());
            mBluetoothGattServer.cancelConnection(device);
        }

        mBluetoothGattServer.close();
    }
    /**
     * Returns early if advertising never obtained an advertiser. Otherwise it stops the
     * advertisement tied to mAdvertiseCallback.
     */
    private void stopAdvertising() {
        if (mBluetoothLeAdvertiser == null) return;

        mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
    }
    /**
     * Maps each byte to one char by sign-extending cast, so only ASCII bytes round-trip. An empty
     * array gives "".
     */
    public static String bytetoString(byte[] code)
    {
        String result = "";
        for(byte b : code) result += (char)b;
        return result;
    }
    /**
     * Writes at debug level under the shared CommonDef tag.
     */
    private static void log(String msg){
        Log.d(CommonDef.TAG, msg);
    }
}
