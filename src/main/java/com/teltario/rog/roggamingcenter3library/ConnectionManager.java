/*
 * Picks a transport, LAN or Bluetooth, and sends command packets over it one at a time, blocking
 * until the PC acknowledges each one. connectServer tries the last-used transport first, falls
 * back to the other, and records whichever one connects. writePackage then routes each packet by
 * mConnectionType. Replies arrive through onReceive, which wakes the waiting writer through the
 * shared mResponseWait lock and mLastCommand, and errors pass through onError to the device
 * manager. The constructor reads the UI activity from the BaseApplication singleton, so
 * setUIActivity must have been called on it first.
 */
package com.teltario.rog.roggamingcenter3library;

import android.util.Log;

import java.util.ArrayList;

public class ConnectionManager {
    public static final int CONN_ERROR_RX = 0;

    public static final int TYPE_LAN = 0;
    public static final int TYPE_BLE = 1;
    public static final int TYPE_NONE = 2;

    private boolean mConnected = false;

    /**
     * Selects the transport in writePackage. It stays TYPE_NONE until connectServer succeeds and
     * returns to TYPE_NONE on disconnect.
     */
    private int mConnectionType = TYPE_NONE;

    private final LANManager mLANManager;
    private final BTManager mBTManager;

    private final DeviceManager mDeviceManager;
    private final LibMainActivity mUIInstance;

    private static final int WAIT_TIME = 5000; // 5 seconds
    private static final int RETRY_LIMIT = 10;
    private static final int FREE_MEMORY_WAIT_TIME = 20000;

    private final Object mResponseWait = new Object();
    /**
     * Command of the packet now awaiting a reply. 0 means nothing is pending, and onReceive sets
     * it to 0 to signal success.
     */
    private int mLastCommand = 0;

    private boolean mGotDisconnect = false;

    public ConnectionManager(DeviceManager deviceManager) {
        mDeviceManager = deviceManager;

        mLANManager = new LANManager(this);
        mBTManager = new BTManager(this);
        // Cached once here. connectServer calls it without a null check, so the activity must be
        // set before this object is built.
        mUIInstance = BaseApplication.getSingletonObject().getUIActivity();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void onError(int msg) {
        // Clears only the connected flag. mConnectionType is kept, so writePackage still uses the
        // old transport until disconnect or a new connectServer.
        Log.d(CommonDef.TAG, "ConnectionManager.onError " + msg);
        mConnected = false;
        mDeviceManager.onError(msg);
    }

    /**
     * An Ack reply that matches the pending command, or a Disconnect packet, wakes the waiting
     * writePackage. Clearing mLastCommand is the success signal that writePackage checks after
     * waking. Every packet is still passed on to the device manager.
     */
    public void onReceive(PackageClass responseData) {
        if ((responseData.command == PackageClass.ROGCommand_Ack && responseData.replyCommand == mLastCommand) || responseData.command == PackageClass.ROGCommand_Disconnect) {
            synchronized (mResponseWait) {
                if (responseData.command == PackageClass.ROGCommand_Disconnect) {
                    // Once set, this stays set until the next connectServer, so writePackage
                    // returns true without sending anything until then.
                    mGotDisconnect = true;
                }
                mLastCommand = 0;
                mResponseWait.notify();
            }
        }
        mDeviceManager.onReceivePackage(responseData);
    }

    public void updateConnectInfo(final ArrayList<String> intent_readCusID, final ArrayList<String> intent_readIP) {
        mLANManager.updateConnectInfo(intent_readCusID, intent_readIP);
    }

    public void updateConnectInfo(final String intent_readSDPAdress) {
        mBTManager.updateConnectInfo(intent_readSDPAdress);
    }

    public void updateConnectInfo(final String intent_readSDPCUSID, final String intent_readSDPAddress) {
        mBTManager.updateConnectInfo(intent_readSDPCUSID, intent_readSDPAddress);
    }

    public int getConnectedType() {
        return mConnectionType;
    }

    public boolean connectServer() {
        // Clears a disconnect seen in an earlier session so that writePackage sends again.
        mGotDisconnect = false;
        final int lastConnectType = mUIInstance.GetLastConnectionType();
        Log.d(CommonDef.TAG, "LastConnectionType = " + lastConnectType);

        // For example, if Bluetooth was last used, it is tried first and LAN is tried only if that
        // fails; any other stored value, including TYPE_NONE, starts with LAN. Whichever transport
        // succeeds is saved back as the last type and marks the app as connected to a PC.
        if (lastConnectType == TYPE_BLE) {
            Log.d(CommonDef.TAG, "Connecting through BT");
            mConnected = mBTManager.connectServer();
            if (mConnected) {
                mConnectionType = TYPE_BLE;
                BaseApplication.setWithConnectPC(true);
                mUIInstance.SetLastConnectionType(TYPE_BLE);
                return mConnected;
            } else {
                Log.d(CommonDef.TAG, "Connecting through LAN");
                mConnected = mLANManager.connectServer();
                if (mConnected) {
                    mConnectionType = TYPE_LAN;
                    BaseApplication.setWithConnectPC(true);
                    mUIInstance.SetLastConnectionType(TYPE_LAN);
                    return mConnected;
                }
            }
        } else {
            Log.d(CommonDef.TAG, "Connecting through LAN");
            mConnected = mLANManager.connectServer();
            if (mConnected) {
                mConnectionType = TYPE_LAN;
                BaseApplication.setWithConnectPC(true);
                mUIInstance.SetLastConnectionType(TYPE_LAN);
                return mConnected;
            } else {
                Log.d(CommonDef.TAG, "Connecting through BT");
                mConnected = mBTManager.connectServer();
                if (mConnected) {
                    mConnectionType = TYPE_BLE;
                    BaseApplication.setWithConnectPC(true);
                    mUIInstance.SetLastConnectionType(TYPE_BLE);
                    return mConnected;
                }
            }
        }
        // Both transports failed, so mConnected is false and false is returned.
        BaseApplication.setWithConnectPC(false);
        return mConnected;
    }

    public void disconnect() {
        mConnected = false;
        // Both managers are asked to disconnect, whatever the current type.
        mLANManager.disconnect();
        mBTManager.disconnect();
        mConnectionType = TYPE_NONE;
    }

    public boolean sendCommandPackage(byte command) {
        Log.d(CommonDef.TAG, "sendCommandPackage command = " + command);
        PackageClass packageClass = new PackageClass();
        packageClass.command = command;
        return writePackage(packageClass);
    }

    public boolean sendCommandPackage(PackageClass packageClass) {
        Log.d(CommonDef.TAG, "sendCommandPackage command = " + packageClass.command);
        return writePackage(packageClass);
    }

    /**
     * Sends up to RETRY_LIMIT (10) times, 200 ms apart on a send failure. After a send succeeds it
     * waits up to 5 s for the matching reply, or 20 s for FreeMemory. In the worst case that is
     * about 10 × 5 s = 50 s of blocking, so this must not run on the UI thread.
     */
    public boolean writePackage(PackageClass data) {
        if (mGotDisconnect) {
            return true;
        }
        boolean success = false;
        // Set before sending so that an Ack arriving quickly still finds the command to match.
        mLastCommand = data.command;
        for (int i = 0; i < RETRY_LIMIT; i++) {
            // With TYPE_NONE neither branch runs, so success stays false and the loop only sleeps:
            // 10 × 200 ms, about 2 s, before returning false.
            if (mConnectionType == TYPE_LAN) {
                success = mLANManager.sendData(data.GetByteArray());
            } else if (mConnectionType == TYPE_BLE) {
                success = mBTManager.sendData(data.GetByteArray());
            }
            if (!success) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.d(CommonDef.TAG, "send fail InterruptedException: " + e);
                }
                Log.d(CommonDef.TAG, "send fail");
            } else {
                // Ack and Disconnect get no reply, so they count as done once sent.
                if (data.command == PackageClass.ROGCommand_Ack || data.command == PackageClass.ROGCommand_Disconnect || mGotDisconnect) {
                    return true;
                }
                synchronized (mResponseWait) {
                    try {
                        if (data.command == PackageClass.ROGCommand_FreeMemory) {
                            mResponseWait.wait(FREE_MEMORY_WAIT_TIME);
                        } else {
                            mResponseWait.wait(WAIT_TIME);
                        }
                    } catch (InterruptedException e) {
                        // ignore
                    }

                    // If mLastCommand is still set after the wait, the wait timed out or woke
                    // without a reply, and the packet is sent again on the next pass.
                    if (mLastCommand == 0) {
                        Log.d(CommonDef.TAG, "writePackage: got response " + data.command);
                        return true;
                    } else {
                        Log.d(CommonDef.TAG, "timeout");
                    }
                }
            }
        }
        Log.d(CommonDef.TAG, "writePackage: can not send " + mLastCommand);
        return false;
    }
}
