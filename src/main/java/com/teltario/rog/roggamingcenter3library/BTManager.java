package com.teltario.rog.roggamingcenter3library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

public class BTManager {
    public static UUID SERVICE_UUID;
    public static UUID GC_SERVICE = UUID.fromString("B9B2F918-4DBC-4C3B-A42A-07B865501E19");

    private final ConnectionManager mManager;
    private final LibMainActivity mMainActivity;

    private volatile BluetoothSocket mSocket = null;
    private volatile boolean mIsConnected = false;

    // The bluetooth name get from Windows broadcast
    private String mRemoteName = null;
    // The bluetooth name get from manifest
    private String mLocalName = null;

    private BluetoothAdapter mBTAdapter = null;
    private BluetoothDevice mRemoteDevice = null;

    private String mWaitBondName = null;
    private final Object mConnectedWait = new Object();
    private final Object mSocketLock = new Object();

    public BTManager(ConnectionManager mManager){
        this.mManager = mManager;
        mMainActivity = BaseApplication.getSingletonObject().getUIActivity();
    }

    // The bluetooth name will get from broadcast now.
    public void updateConnectInfo(String remoteName){
        mRemoteName = remoteName;
        Log.d(CommonDef.TAG, "mRemoteName = " + mRemoteName);
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    // The bluetooth name will get from manifest.
    public void updateConnectInfo(String remoteName, String localName){
        mRemoteName = remoteName;
        mLocalName = localName;
        Log.d(CommonDef.TAG, "mRemoteName = " + mRemoteName);
        Log.d(CommonDef.TAG, "mLocalName = " + mLocalName);
        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean connectServer(){
        // check the device has bluetooth or not
        if(mBTAdapter == null || mRemoteName == null){
            Log.d(CommonDef.TAG, "connectServer: mBTAdapter or mRemoteName is null");
            return false;
        }
        // check the device has bluetooth enabled or not
        if(!mBTAdapter.isEnabled()){
            Log.d(CommonDef.TAG, "Bluetooth is currently disabled");
            return false;
        }
        // trying to get the bonded device
        Set<BluetoothDevice> pairedDevices = mBTAdapter.getBondedDevices();
        // When several bonded devices share the name, the last one in iteration order wins.
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (mRemoteName.equals(device.getName())) {
                    Log.d(CommonDef.TAG, "get bonded device: " + mRemoteName);
                    mRemoteDevice = mBTAdapter.getRemoteDevice(device.getAddress());
                }
            }
        }

        // ask the user to get the bond with the target device if there is no bonded device for using.
        if(mRemoteDevice == null){
            // connectServer runs this block while holding mConnectedWait. The receiver's notify
            // calls use the same monitor, and wait() releases it, so they can run during the
            // 30-second wait.
            synchronized (mConnectedWait){
                // we will send the local device's name to Windows if we use APP's AndroidManifest.xml to make a connection with Windows side
                if(mLocalName != null){
                    // Setting up the status in main layout
                    String statusText = BaseApplication.getAppContext().getString(R.string.connection_status_broadcast);
                    // mMainActivity is used here before the null check below.
                    if(statusText != null){
                        mMainActivity.showConnectionStatus(statusText);
                    }

                    // check the activity is available
                    if(mMainActivity == null){
                        Log.d(CommonDef.TAG, "connectServer: mMainActivity is null");
                        return false;
                    }

                    // wait the result about canceling or not
                    mWaitBondName = mRemoteName;
                    IntentFilter mIntentFilter = new IntentFilter();
                    mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    BaseApplication.getAppContext().registerReceiver(mBluetoothReceiver, mIntentFilter);

                    // Setting the bluetooth name to the new one
                    if(!mBTAdapter.setName(mLocalName)){
                        Log.d(CommonDef.TAG, "connectServer: can not set local name");
                        // stop waiting the user's choice
                        BaseApplication.getAppContext().unregisterReceiver(mBluetoothReceiver);
                        // hide the connection status
                        mMainActivity.hideConnectionStatus();
                        return false;
                    }
                    Log.d(CommonDef.TAG, "local name is set: " + mBTAdapter.getName());

                    // start discoverable to make the Windows scan the phone
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    BaseApplication.getAppContext().startActivity(discoverableIntent);

                    // wait the connection, and it will be unlocked by receiver register at it
                    try {
                        // Returns on notify from the receiver or after 30000 ms. mRemoteDevice
                        // stays null if nothing bonded, and that is checked after the block.
                        mConnectedWait.wait(30000); //30 sec
                    } catch (InterruptedException e) {
                        Log.d(CommonDef.TAG, "InterruptedException");
                        e.printStackTrace();
                    }
                    Log.d(CommonDef.TAG, "after mConnectedWait");
                    // stop waiting the user's choice
                    BaseApplication.getAppContext().unregisterReceiver(mBluetoothReceiver);
                }
                // we will scan the Windows if we use Windows side's AndroidManifest.xml to make a connection with Windows side
                else{
                    // Setting up the status in main layout
                    String statusText = BaseApplication.getAppContext().getString(R.string.connection_status_scan);
                    if(statusText != null){
                        mMainActivity.showConnectionStatus(statusText);
                    }

                    // start scan the required device
                    IntentFilter mBroadCastFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                    mBroadCastFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    mBroadCastFilter.addAction((BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                    mBroadCastFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                    BaseApplication.getAppContext().registerReceiver(mBluetoothReceiver, mBroadCastFilter);
                    // If discovery cannot start, nothing waits and mRemoteDevice stays null.
                    if(mBTAdapter.startDiscovery()){
                        // wait the scan result, and it will be unlocked by receiver register at it
                        try {
                            mConnectedWait.wait(30000); //30 sec
                        } catch (InterruptedException e) {
                            Log.d(CommonDef.TAG, "InterruptedException");
                            e.printStackTrace();
                        }
                        Log.d(CommonDef.TAG, "after mConnectedWait");
                    }else{
                        Log.d(CommonDef.TAG, "mBTAdapter.startDiscovery() failed");
                    }
                    BaseApplication.getAppContext().unregisterReceiver(mBluetoothReceiver);
                }
            }
        }

        // check user chose right or not
        if (mRemoteDevice == null) {
            Log.d(CommonDef.TAG, "can not get remote device");
            // hide the connection status
            mMainActivity.hideConnectionStatus();
            return false;
        }else{
            // Setting up the status in main layout
            String statusText = BaseApplication.getAppContext().getString(R.string.connection_status_connect);
            if(statusText != null){
                mMainActivity.showConnectionStatus(statusText);
            }

            // try to connect the phone and Windows
            try {
                Log.d(CommonDef.TAG, "connectServer: connecting");

                // The static SERVICE_UUID is overwritten on each connect attempt and always ends
                // up as GC_SERVICE.
                SERVICE_UUID = GC_SERVICE;
                mSocket = mRemoteDevice.createRfcommSocketToServiceRecord(SERVICE_UUID);
                mSocket.connect();

            } catch (IOException e) {
                // Cleared so that the next call looks for the device again instead of reusing this
                // one.
                mRemoteDevice = null;
                Log.d(CommonDef.TAG, "connectServer: IOException");
                e.printStackTrace();
                try {
                    if (mSocket != null) {
                        mSocket.close();
                    }
                } catch (IOException ex) {
                    Log.d(CommonDef.TAG, "Socket close exception: " + ex);
                }
                // hide the connection status
                mMainActivity.hideConnectionStatus();
                return false;
            }


            // Set before startReceiving so that the receive loop's while condition is already
            // true.
            mIsConnected = true;
            startReceiving();
            // hide the connection status
            mMainActivity.hideConnectionStatus();
            // update the status of button to "Disconnect"
            mMainActivity.updateDrawerButtonText(mMainActivity.getString(R.string.drawer_disconnect));
        }
        return true;
    }

    /**
     * Each call starts a new thread. The loop reads from mSocket again on every pass, so it
     * follows the socket that tryReconnect replaced.
     */
    public void startReceiving(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (mIsConnected) {
                        InputStream mInStream = mSocket.getInputStream();

                        // Reads the 44-byte header. End of stream surfaces as EOFException, which
                        // is handled like any socket failure.
                        byte[] headerBuffer = readPayload(mInStream, 44);

                        // 44 bytes of UTF-16LE decode to 22 chars, the exact length of
                        // "ASUS_ROG_GAMING_CENTER". A header that fails to match is dropped with
                        // no resync, and the next pass reads the following 44 bytes as a new
                        // header.
                        String stringData = new String(headerBuffer, StandardCharsets.UTF_16LE);
                        if (stringData.equals(PackageClass.header)) {
                            // header is valid
                            // Fixed 12-byte block that PackageClass parses into length, dataType
                            // and extendDataSize. It is read the same way as the header.
                            byte[] byteBuffer = readPayload(mInStream, 12);

                            // convert raw data to a package
                            PackageClass recvPack = new PackageClass(byteBuffer);

                            // get the data
                            if (recvPack.length != 0) {
                                byte[] dataBuffer = readPayload(mInStream, recvPack.length);

                                recvPack.AppendSendData(dataBuffer);
                            }

                            // Only packages of dataType XMLWithData carry an extended block after
                            // the main payload, so the stream stays aligned only if this check
                            // matches the sender.
                            if (recvPack.dataType == PackageClass.ROGDataType_XMLWithData && recvPack.extendDataSize != 0) {
                                byte[] extDataBuffer = readPayload(mInStream, recvPack.extendDataSize);

                                recvPack.AppendExtendData(extDataBuffer);
                            }

                            mManager.onReceive(recvPack);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        if (mSocket != null) {
                            mSocket.close();
                        }
                    } catch (IOException ex) {
                        Log.d(CommonDef.TAG, "Socket close exception: " + ex);
                    }

                    // On success a new receive thread starts over the new socket and this one
                    // ends. On failure the manager is told through onError(CONN_ERROR_RX).
                    if (tryReconnect()) {
                        Log.d(CommonDef.TAG, "Reconnected, so just exit");
                        startReceiving();
                    }else{
                        mIsConnected = false;
                        mManager.onError(ConnectionManager.CONN_ERROR_RX); // TODO: determine the error type
                    }
                }
            }
        }).start();
    }

    /**
     * Reads exactly size bytes or throws. A negative size is rejected before any allocation, and
     * size 0 returns an empty array without touching the stream.
     */
    private static byte[] readPayload(InputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid payload size: " + size);
        }
        // The buffer is capped at 8192 bytes, so a large declared size grows the output as bytes
        // actually arrive instead of being allocated up front. For example, size 20000 is read in
        // chunks of at most 8192, 8192 and 3616.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
        byte[] chunk = new byte[Math.min(size, 8192)];
        int remaining = size;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // End of stream before size bytes surfaces as EOFException, an IOException, so the
            // receive loop treats it like any socket failure.
            if (n < 0) {
                throw new EOFException("Stream ended before payload was complete");
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Retries a second apart until a connect succeeds or disconnect() clears mIsConnected, closing
     * each socket whose connect failed. Returns false only in the second case.
     */
    private boolean tryReconnect() {
        boolean ret = false;
        while (!ret && mIsConnected){
            try {
                Log.d(CommonDef.TAG, "tryReconnect: connecting");

                SERVICE_UUID = GC_SERVICE;
                // Holding mSocketLock keeps sendData from writing to the socket while it is being
                // replaced.
                synchronized (mSocketLock) {
                    mSocket = mRemoteDevice.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    mSocket.connect();
                    Log.d(CommonDef.TAG, "tryReconnect: connected");
                    ret = true;
                }
            } catch (IOException e) {
                Log.d(CommonDef.TAG, "tryReconnect: IOException");
                e.printStackTrace();
                try {
                    mSocket.close();
                } catch (IOException ex) {
                    Log.d(CommonDef.TAG, "Socket close exception: " + ex);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Log.d(CommonDef.TAG, "tryReconnect InterruptedException: " + ex);
                }
            }
        }

        // The loop ends with mIsConnected false only when disconnect() ran during the retries.
        if(!mIsConnected){
            if(mSocket != null){
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Clearing the flag first lets the receive thread's reconnect loop stop once close() makes its
     * read fail.
     */
    public void disconnect(){
        Log.d(CommonDef.TAG, "BTManager disconnect");
        mIsConnected = false;

        BaseApplication.setWithConnectPC(mIsConnected);

        if(mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes under mSocketLock so that concurrent sends do not interleave bytes and do not race a
     * reconnect.
     */
    public boolean sendData(byte[] sendBuffer){
        if(mSocket == null){
            Log.d(CommonDef.TAG, "mSocket == null");
            return false;
        }

        synchronized (mSocketLock){
            try {
                OutputStream mOutStream = mSocket.getOutputStream();

                if (mOutStream != null) {
                    mOutStream.write(sendBuffer);
                    mOutStream.flush();
                }else{
                    Log.d(CommonDef.TAG, "outputStream == null");
                    return false;
                }
            } catch (IOException e) {
                Log.d(CommonDef.TAG, "sendData IOException");
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    // Create a BroadcastReceiver for receiving this broadcast message
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())){
                Log.d(CommonDef.TAG, "ACTION_DISCOVERY_STARTED");
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())){
                Log.d(CommonDef.TAG, "ACTION_DISCOVERY_FINISHED");
                // we can get to this point if we can't scan the phone device
                // so we should unlock the mConnected Thread
                synchronized (mConnectedWait) {
                    // This only wakes the waiter when no device was found and no bond is pending.
                    // During a pending bond, the wait continues until BOND_BONDED or the timeout.
                    if(mRemoteDevice == null && mWaitBondName == null) {
                        mConnectedWait.notify();
                    }
                }
            }else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device != null){
                    Log.d(CommonDef.TAG, "ACTION_FOUND: " + device.getName());
                }

                if(device != null && mRemoteName.equals(device.getName())){
                    // Acts only on the first match. cancelDiscovery later triggers
                    // DISCOVERY_FINISHED, which the check above ignores once a bond is pending or
                    // a device is set.
                    if(mRemoteDevice == null) {
                        // make sure to stop discovery
                        Log.d(CommonDef.TAG, "find the target device");
                        mBTAdapter.cancelDiscovery();

                        // check the device has been bonded or not
                        if(device.getBondState() == BluetoothDevice.BOND_BONDED){
                            synchronized (mConnectedWait) {
                                Log.d(CommonDef.TAG, "device is bonded");
                                mRemoteDevice = device;
                                // unlock the connect thread
                                mConnectedWait.notify();
                            }
                        }else {
                            // ask the user to bond these two device
                            Log.d(CommonDef.TAG, "start binding: " + device.getName());
                            // it will be get the result from BOND_STATE_CHANGED broadcast
                            mWaitBondName = device.getName();
                            device.createBond();
                        }
                    }
                }
            } else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(CommonDef.TAG, "ACTION_BOND_STATE_CHANGED: " + device);

                // Ignores bond events for other devices and any event that arrives when no bond is
                // awaited.
                if(mWaitBondName == null || device == null || !mWaitBondName.equals(device.getName())){
                    return;
                }
                int bond_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bond_state){
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(CommonDef.TAG, "BOND_BONDED: " + device + " " + device.getName());
                        synchronized (mConnectedWait) {
                            mRemoteDevice = device;
                            // Cleared so that later bond events for the same name do not reassign
                            // mRemoteDevice.
                            mWaitBondName = null;
                            mConnectedWait.notify();
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(CommonDef.TAG, "BOND_BONDING: " + device + " " + device.getName());
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(CommonDef.TAG, "BOND_NONE: " + device + " " + device.getName());
                        break;
                }
            }
        }
    };
}
