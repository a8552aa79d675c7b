/*
 * Searches for a Bluetooth device that advertises a customer service UUID over SDP, and reports
 * the result through BaseApplication and the UI activity. BTSDPManger loads the UUID and its
 * byte-reversed form. start then resets the run, queues the UUID receiver and fills a work list
 * with bonded classic or dual-mode devices. From then on each step is a message on mHandler: the
 * head of the list is queried, each ACTION_UUID reply removes it and schedules the next query, and
 * an empty list starts one discovery scan whose found devices refill the list. The run ends with a
 * status and stop on a match, on an empty list after the scan, or on two start timeouts.
 */
package com.teltario.rog.roggamingcenter3library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BTSDPManager {
    private BluetoothAdapter mBTAdapter;
    /**
     * Work list of devices still to query; only index 0 is ever in flight. Discovered devices are
     * checked with contains, which matches BluetoothDevice by address, so none is queued twice.
     */
    private final ArrayList<BluetoothDevice> mSDPDeviceList = new ArrayList<>();
    private LibMainActivity mMainActivity = null;
    /**
     * Static, so every instance shares the last pair loaded; both stay null if BTSDPManger ran
     * without a web customer id.
     */
    private static UUID CUS_UUID;
    private static UUID REPLACE_CUS_UUID;
    /**
     * Set on the first match; after that, further UUIDs are ignored and no further query is
     * scheduled.
     */
    private boolean mGetBTDevice = false;
    /**
     * True once the list has been filled and false after it is found empty; the UUID receiver
     * removes a device only while this holds.
     */
    private boolean mSDPDeviceStatus = false;
    /**
     * Whether an empty list should start a scan; cleared when the scan finishes or a match is
     * found, so the next empty list reports failure.
     */
    private boolean mStartDiscovery = false;
    /**
     * Armed when this class starts a scan and cleared by the DISCOVERY_STARTED broadcast; the
     * first 3 s check retries the scan only if it is still set.
     */
    private boolean mDiscoveryTimeout = false;
    /**
     * Armed by the retry and also cleared by DISCOVERY_STARTED; if still set after another 3 s,
     * the run fails.
     */
    private boolean mReTimeout = false;
    /**
     * Gates DISCOVERY_FINISHED handling, so only a scan seen starting during this run can end it.
     */
    private boolean mDiscoveryStarted = false;
    /**
     * Track which receivers are registered, so stop unregisters only those; unregisterReceiver
     * throws IllegalArgumentException for a receiver that was never registered.
     */
    private boolean mActionFoundReceiverFlag = false;
    private boolean mActionUUIDReceiverFlag = false;

    /**
     * Message codes for mHandler; the wrappers below post them with fixed delays, such as 300 ms
     * for a scan start and 3000 ms for each timeout check.
     */
    private final int CMD_START_DISCOVERY = 601;
    private final int CMD_CANCEL_DISCOVERY = 602;
    private final int CMD_DISCOVERY_TIMEOUT = 603;
    private final int CMD_REGISTER_ACTION_FOUND_RECEIVER = 604;
    private final int CMD_REGISTER_ACTION_UUID_RECEIVER = 605;
    private final int CMD_ASK_UUIDS_WITH_SDP = 606;
    private final int CMD_BT_SDP_MANGER_STOP = 607;
    private final int CMD_SEARCH_UUID_TIMEOUT = 608;

    private void StartDiscovery()
    {
        mHandler.sendEmptyMessageDelayed(CMD_START_DISCOVERY,300);
    }
    private void canceldiscovery()
    {
        mHandler.sendEmptyMessageDelayed(CMD_CANCEL_DISCOVERY,200);
    }
    private void DiscoveryTimeout()
    {
        mHandler.sendEmptyMessageDelayed(CMD_DISCOVERY_TIMEOUT,3000);
    }
    private void RegisterActionFoundReceiver()
    {
        mHandler.sendEmptyMessage(CMD_REGISTER_ACTION_FOUND_RECEIVER);
    }
    private void RegisterActionUUIDReceiver()
    {
        mHandler.sendEmptyMessage(CMD_REGISTER_ACTION_UUID_RECEIVER);
    }
    private void AskUUIDWithSDP()
    {
        mHandler.sendEmptyMessageDelayed(CMD_ASK_UUIDS_WITH_SDP,1000);
    }
    private void CallBTSDPManagerStop(int ms)
    {
        mHandler.sendEmptyMessageDelayed(CMD_BT_SDP_MANGER_STOP,ms);
    }
    private void SearchUUIDTimeout()
    {
        mHandler.sendEmptyMessageDelayed(CMD_SEARCH_UUID_TIMEOUT,3000);
    }

    /**
     * Must run before start, because start and the handlers call mMainActivity. The uppercase
     * conversion does not change matching: UUID.toString and ParcelUuid.toString both give
     * lowercase digits.
     */
    public void BTSDPManger()                 // create
    {
        mMainActivity = BaseApplication.getSingletonObject().getUIActivity();

        if(BaseApplication.getWebCUSID() != null){
            CUS_UUID = UUID.fromString(BaseApplication.getWebCUSID().toUpperCase());
            // The reversed form swaps hex-digit pairs end to end, so
            // 00112233-4455-6677-8899-AABBCCDDEEFF also matches
            // FFEEDDCC-BBAA-9988-7766-554433221100.
            REPLACE_CUS_UUID = UUID.fromString(CustomerIDReplace(BaseApplication.getWebCUSID()).toUpperCase());
            Log.d(CommonDef.TAG, "BTSDPManger CUS_UUID:" + CUS_UUID+"\r\n");
            Log.d(CommonDef.TAG, "BTSDPManger REPLACE_CUS_UUID:" + REPLACE_CUS_UUID+"\r\n");
        }
    }

    public void start()
    {
        Log.d(CommonDef.TAG, "BTSDPManger start "+"\r\n");
        BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_PROCESSING);
        mGetBTDevice = false;
        mSDPDeviceStatus =false;
        mStartDiscovery = true;
        mDiscoveryTimeout = false;
        mReTimeout = false;
        mDiscoveryStarted = false;
        mSDPDeviceList.clear();
        // Posted with no delay, so the receiver is registered before the first query, which
        // AskUUIDWithSDP posts 1000 ms later.
        RegisterActionUUIDReceiver();

        mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns with the process state still set to GET_DATA_PROCESSING.
        if (mBTAdapter == null) {
            Log.d(CommonDef.TAG, "mBTAdapter is null");
            return;
        }

        if (!mBTAdapter.isEnabled()) {
            Log.d(CommonDef.TAG, "Bluetooth not Enable. \r\n");
            // A disabled adapter fails at once; nothing is queried or scanned.
            BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FAIL);
            mMainActivity.sendBTSDPDataStatus();
        } else {
            Set<BluetoothDevice> devices = mBTAdapter.getBondedDevices();
            if (devices.size() > 0) {
                for (BluetoothDevice device : devices) {
                    // Only classic and dual-mode devices are kept, since SDP runs over BR/EDR;
                    // bonded LE-only devices are skipped.
                    if (device.getType()==BluetoothDevice.DEVICE_TYPE_CLASSIC ||
                            device.getType()==BluetoothDevice.DEVICE_TYPE_DUAL) {
                        Log.d(CommonDef.TAG, "get bonded device:" + device+"\r\n");
                        mSDPDeviceList.add(device);    // add bond device into sdp list.
                        mSDPDeviceStatus = true;
                    }
                }
            }
            Log.d(CommonDef.TAG,"mSDPDeviceStatus:"+mSDPDeviceStatus+"\r\n");
            Log.d(CommonDef.TAG,"mSDPDeviceList:"+mSDPDeviceList+"\r\n");
            // Posted even when no bonded device qualified; QueryUUID then starts the scan.
            AskUUIDWithSDP();
        }
    }

    /**
     * Runs only from CMD_ASK_UUIDS_WITH_SDP, so each query waits at least the 1000 ms delay of
     * AskUUIDWithSDP.
     */
    private void QueryUUID() {
        Log.d(CommonDef.TAG,"mSDPDeviceList:"+mSDPDeviceList+", mGetBTDevice:"+mGetBTDevice+"\r\n");
        if (mSDPDeviceList.isEmpty())
        {
            mSDPDeviceStatus = false;
            // First empty list: the found receiver is registered now and the scan starts 300 ms
            // later.
            if(mStartDiscovery) {
                RegisterActionFoundReceiver();
                StartDiscovery();
            } else {
                BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FAIL);
                canceldiscovery();
                mMainActivity.sendBTSDPDataStatus();
                CallBTSDPManagerStop(100);
            }
        } else {
            // Only the head of the list is queried. It is removed when its ACTION_UUID broadcast
            // arrives or its request fails to start, so a device that never answers stalls the
            // loop until a timeout fires.
            BluetoothDevice device = mSDPDeviceList.get(0);
            Log.d(CommonDef.TAG, "QueryUUID device:" + device.getName()+"\r\n");
            // A false result gives no ACTION_UUID broadcast for this device, so it is dropped here
            // and the next query is scheduled.
            boolean result = device.fetchUuidsWithSdp();
            if (!result) {
                Log.d(CommonDef.TAG, "SDP Failed for " + device.getName() + ", " + device.getAddress()+"\r\n");
                mSDPDeviceList.remove(device);
                AskUUIDWithSDP();
            }
        }
    }


    /**
     * Flags are left as they are; start resets them for the next run.
     */
    public void stop()
    {
        Log.d(CommonDef.TAG,"BTSDPManger stop. "+"\r\n");
        mSDPDeviceList.clear();
        // Pending queries, timeouts and registrations are dropped so none runs after stop.
        mHandler.removeCallbacksAndMessages(null);
        if (mBTAdapter != null) {
            // Posted after the queue was cleared, so this cancel still runs 200 ms later, even
            // when stop runs from a handler message.
            canceldiscovery();
        }
        // Unregister broadcast listeners
        if (mActionFoundReceiverFlag) {
            BaseApplication.getAppContext().unregisterReceiver(mActionFoundReceiver);
            mActionFoundReceiverFlag = false;
        }

        if (mActionUUIDReceiverFlag) {
            BaseApplication.getAppContext().unregisterReceiver(mUuidReceiver);
            mActionUUIDReceiverFlag = false;
        }
    }

    /**
     * Built with the Handler constructor that takes no Looper, so it uses the looper of the thread
     * that creates this object, and every command runs there in order.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage( @NonNull Message msg) {
            switch (msg.what) {
                case CMD_START_DISCOVERY:
                    // Timing from start: query at 1000 ms, scan at 1300 ms, first check at 4300
                    // ms, second check at 7300 ms. Any running scan is cancelled first so that a
                    // fresh one starts.
                    Log.d(CommonDef.TAG, "BTSDPManger CMD_START_DISCOVERY isDiscovering = "+mBTAdapter.isDiscovering()+"\r\n");
                    if(mBTAdapter.isDiscovering()) {
                        mBTAdapter.cancelDiscovery();
                        Log.d(CommonDef.TAG, "BTSDPManger CMD_START_DISCOVERY isDiscovering "+"\r\n");
                    }

                    mBTAdapter.startDiscovery();
                    mDiscoveryTimeout = true;
                    DiscoveryTimeout();
                    break;
                case CMD_CANCEL_DISCOVERY:
                    Log.d(CommonDef.TAG, "BTSDPManger CMD_CANCEL_DISCOVERY "+"\r\n");
                    mBTAdapter.cancelDiscovery();
                    break;
                case CMD_DISCOVERY_TIMEOUT:
                    // Still armed means no DISCOVERY_STARTED arrived in 3 s, so the scan is
                    // restarted once and the second-stage check is armed.
                    if(mDiscoveryTimeout) {  // first timeout
                        Log.d(CommonDef.TAG,"first timeout isDiscovering = "+mBTAdapter.isDiscovering()+"\r\n");
                        if(mBTAdapter.isDiscovering()) {
                            mBTAdapter.cancelDiscovery();
                        }
                        mBTAdapter.startDiscovery();
                        mReTimeout = true;
                        SearchUUIDTimeout();
                    } else {
                        Log.d(CommonDef.TAG,"BTSDPManger first without timeout. "+"\r\n");
                    }
                    break;
                case CMD_REGISTER_ACTION_FOUND_RECEIVER:
                    Log.d(CommonDef.TAG, "CMD_REGISTER_ACTION_FOUND_RECEIVER ++ "+"\r\n");
                    // Set before registering so that stop unregisters this receiver even if the
                    // run ends early.
                    mActionFoundReceiverFlag = true;
                    // Register for device found and discovery start/finish broadcasts
                    IntentFilter filterDevice = new IntentFilter();
                    filterDevice.addAction(BluetoothDevice.ACTION_FOUND);
                    filterDevice.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                    filterDevice.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    BaseApplication.getAppContext().registerReceiver(mActionFoundReceiver, filterDevice);
                    // Cancelling here, 300 ms before CMD_START_DISCOVERY, makes the new scan's
                    // STARTED and FINISHED broadcasts the ones this run reacts to.
                    if (mBTAdapter.isDiscovering()) {
                        Log.d(CommonDef.TAG, "CMD_REGISTER_ACTION_FOUND_RECEIVER isDiscovering "+"\r\n");
                        mBTAdapter.cancelDiscovery();
                    }

                    Log.d(CommonDef.TAG, "CMD_REGISTER_ACTION_FOUND_RECEIVER -- "+"\r\n");
                    break;
                case CMD_REGISTER_ACTION_UUID_RECEIVER:
                    Log.d(CommonDef.TAG, "CMD_REGISTER_ACTION_UUID_RECEIVER ++ "+"\r\n");
                    mActionUUIDReceiverFlag = true;
                    // Register for BluetoothDevice uuid
                    IntentFilter filterUUID = new IntentFilter(BluetoothDevice.ACTION_UUID);
                    BaseApplication.getAppContext().registerReceiver(mUuidReceiver, filterUUID);
                    break;
                case CMD_ASK_UUIDS_WITH_SDP:
                    QueryUUID();
                    break;
                case CMD_BT_SDP_MANGER_STOP:
                    // Clears all queued messages and unregisters both receivers.
                    stop();
                    break;
                case CMD_SEARCH_UUID_TIMEOUT:
                    // Still armed means the retried scan also never reported a start; the run
                    // fails and stops at once.
                    if(mReTimeout) { // second timeout
                        Log.d(CommonDef.TAG, "BTSDPManger CMD_SEARCH_UUID_TIMEOUT timeout isDiscovering = "+mBTAdapter.isDiscovering()+"\r\n");
                        canceldiscovery();
                        BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FAIL);

                        mMainActivity.sendBTSDPDataStatus();

                        stop();
                    } else {
                        Log.d(CommonDef.TAG,"BTSDPManger CMD_SEARCH_UUID_TIMEOUT without timeout "+"\r\n");
                    }
                    break;
            }
            // Returning true marks the message as handled by this callback.
            return true;
        }
    });

    private final BroadcastReceiver mActionFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.d(CommonDef.TAG, "Discovery Started...\r\n");
                // Clearing both timeout flags disarms the pending 3 s checks, which then only log.
                mDiscoveryTimeout = false;
                mReTimeout = false;
                mDiscoveryStarted = true;
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    Log.d(CommonDef.TAG, "Device:" + device.getName() + ", getAddress:" + device.getAddress() + ", getType:" + device.getType() + ", getBondState:" + device.getBondState()+"\r\n");
                    // The same classic or dual-mode filter as for bonded devices.
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)
                    {
                        if(!mSDPDeviceList.contains(device)) {
                            mSDPDeviceList.add(device);
                            mSDPDeviceStatus = true;
                        }
                    }
                }
            }
            // A finish is only used once this run's scan has started, so ending a scan that was
            // already running does not end the run.
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && mDiscoveryStarted) {
                Log.d(CommonDef.TAG, "Discovery Finished...\r\n");
                Log.d(CommonDef.TAG,"mSDPDeviceList:"+ mSDPDeviceList+"\r\n");
                // Cleared so that an empty list after this scan fails instead of scanning again;
                // the scheduled query works through whatever the scan added.
                mStartDiscovery = false;
                AskUUIDWithSDP();
            }
        }
    };

    private final BroadcastReceiver mUuidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Answers every ACTION_UUID broadcast, whether or not its device is in the work list.
            if (BluetoothDevice.ACTION_UUID.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);

                Log.d(CommonDef.TAG,"mSDPDeviceStatus:"+mSDPDeviceStatus+"\r\n");
                // A null array means no UUIDs came back; the device is still removed below, so the
                // loop moves on.
                if (uuidExtra != null) {
                    if (device != null) {
                        for (Parcelable p : uuidExtra) {
                            Log.d(CommonDef.TAG, "Filter: " + device.getName() + ", " + device.getAddress() + ", Service: " + p + ", mGetBTDevice:" + mGetBTDevice + "\r\n");
                            // match either the customer uuid or its byte-reversed form
                            if (mGetBTDevice == false) {
                                // Compares canonical lowercase text, so either stored form matches
                                // regardless of the case of the web id.
                                if (CUS_UUID.toString().equals(p.toString()) || REPLACE_CUS_UUID.toString().equals(p.toString())) {
                                    mGetBTDevice = true;
                                    mStartDiscovery = false;
                                    BaseApplication.setBTSdpAddress(device.getAddress());
                                    BaseApplication.setBTSdpName(device.getName());
                                    // Stores the matching service UUID as reported, which may be
                                    // either form.
                                    BaseApplication.setBTSdpCusId(p.toString());
                                    Log.d(CommonDef.TAG, "getBTSdpAddress: " + BaseApplication.getBTSdpAddress() + "\r\n");
                                    Log.d(CommonDef.TAG, "getBTSdpCusId: " + BaseApplication.getBTSdpCusId() + "\r\n");
                                    Log.d(CommonDef.TAG, "getBTSdpName: " + BaseApplication.getBTSdpName() + "\r\n");
                                    Log.d(CommonDef.TAG, "BT SDP get match device cancel Discovery. "+"\r\n");
                                    BaseApplication.setBTSDPProcess(BaseApplication.GET_DATA_FINISH);
                                    canceldiscovery();
                                    mMainActivity.sendBTSDPDataStatus();
                                    // Stop runs 200 ms later and, in turn, re-posts the cancel
                                    // that it clears.
                                    CallBTSDPManagerStop(200);
                                }
                            }
                        }
                    }
                }
                Log.d(CommonDef.TAG,"mSDPDeviceList:"+ mSDPDeviceList+"\r\n");
                // Removing the answered device lets the next query reach the new head of the list.
                if (device != null && mSDPDeviceList.contains(device) && mSDPDeviceStatus) {
                    Log.d(CommonDef.TAG,"device name:"+ device.getAddress()+"\r\n");
                    mSDPDeviceList.remove(device);     // search uuid then remove device from list
                }

                // After a match no query is scheduled; the pending stop ends the run.
                if(!mGetBTDevice) {
                    AskUUIDWithSDP();
                }
            }
        }
    };

    /* reverse the byte order of the uuid (first 32 hex digits) and re-insert the dashes */
    private String CustomerIDReplace(String UUID){
        // Needs at least 32 hex digits once dashes are removed, or charAt throws
        // StringIndexOutOfBoundsException; characters past 32 are ignored.
        UUID = UUID.replace("-","");
        char[] digits = new char[32];
        for (int i = 0; i < 32; i++) {
            digits[i] = UUID.charAt(i);
        }
        char[] swappedDigits = new char[32];
        // Walks pairs from the end: i=31 copies digits 30,31 to slots 0,1, and i=1 copies digits
        // 0,1 to slots 30,31, so byte order flips while each pair keeps its digit order.
        for (int i=31; i >= 0; i-= 2) {
            swappedDigits[31-i] = digits[i-1];
            swappedDigits[31-i+1] = digits[i];
        }
        StringBuilder sb = new StringBuilder();
        for (char c : swappedDigits) {
            sb.append(c);
        }
        // Inserting at 20, 16, 12 and then 8 works from the back, so earlier offsets stay valid
        // and give the 8-4-4-4-12 layout.
        sb.insert(20,"-");
        sb.insert(16,"-");
        sb.insert(12,"-");
        sb.insert(8,"-");
        return sb.toString();
    }
}
