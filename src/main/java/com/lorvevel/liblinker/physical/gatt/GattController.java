/*
 * Drives a single Bluetooth LE GATT link to the device named by a GattLinkParam: connecting,
 * service discovery, MTU and priority setup, Tx/Rx characteristic setup, reads, writes and
 * disconnection. Public calls never touch BluetoothGatt directly; they queue GattTask objects, and
 * one task at a time is executed, guarded by a per-task timeout timer. mGattCallback completes the
 * running task by posting runNextTask to the main looper, retries a failed one through
 * runTaskRetry, or tears the link down with closeGatt, and results reach callers through
 * GattListenerMgr. A separate scan path (startCheckConnectable) looks for the device by address
 * and, on API 33 and above, also polls the LE Audio profile for connected devices; either way it
 * ends in an onGattReadyToReconnect notification. The task queue, the running task and the timers
 * are shared between caller threads, Timer threads, binder callback threads and the main looper,
 * all coordinated through one reentrant lock.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothLeAudio;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.lorvevel.liblinker.constant.UuidTable;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every method that reads or replaces mRunningTask, mTaskQueue or one of the timers takes
 * mUnfairFlowLocker first. Because the lock is reentrant, nested calls such as addTask to
 * runNextTask to execTask, or a callback to runTaskRetry to closeGatt, take it again on the same
 * thread without blocking.
 */
public class GattController extends AbstractPhysical {
    /**
     * This is not final: open() replaces it with a tag that carries the link address, so each
     * controller's log lines can be told apart.
     */
    private String TAG = "LorvevelGATT";
    /**
     * This is the wait, in milliseconds, for the second timed tryLock in each locked method. When
     * it runs out, the method skips its work rather than blocking any longer.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    /**
     * A single lock covers the task queue, the running task, the task timeout timer, the
     * scan-state calls and the profile-check timer. It is built without a fairness argument, so
     * waiting threads are not served in arrival order.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    /**
     * Callbacks post runNextTask here instead of calling it inline. The next task then starts on
     * the main thread after the current binder callback has returned.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /*==============================================================================================*/
    //Handle GATT Listener
    private GattListenerMgr mGattListenerMgr = new GattListenerMgr();

    /*==============================================================================================*/
    //Handle GATT Task
    private ConcurrentLinkedQueue<GattTask> mTaskQueue = new ConcurrentLinkedQueue<>();
    /**
     * This holds the task now in flight; null means the controller is idle. The callbacks compare
     * its type with the event they receive to decide whether that event completes the task, and
     * addTask starts a new task at once only while this is null.
     */
    private GattTask mRunningTask = null;
    /**
     * This timer limits the running task. execTask creates a fresh one for every attempt, and
     * runNextTask, an exhausted retry or closeGatt cancels it.
     */
    private Timer mTaskTimer = null;
    private TimerTask mTaskTimerTask = null;

    //Normal
    BluetoothGatt mGatt;
    /**
     * The constructors resolve this from the context. The second constructor and CheckProfileTask
     * use it to ask for GATT connection states.
     */
    BluetoothManager mBluetoothManager;
    /**
     * This is assigned inside the delayed start runnable of scanLE and used by the stop branch to
     * stop that same scan.
     */
    BluetoothLeScanner mLeScanner;
    /**
     * open() fetches the default adapter again before each connection attempt.
     */
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    Context mContext;

    //Connect/Disconnect/InitTxRx
    BluetoothGattCharacteristic mTxCharacteristic;
    /**
     * GattInitThread fills this field and mTxCharacteristic from the discovered services. write()
     * sends through Tx, and notifications are enabled on Rx.
     */
    BluetoothGattCharacteristic mRxCharacteristic;
    /**
     * Nearly every path, including each GATT callback's address filter, reads this field. It must
     * therefore be set, through open() or setGattLinkParam, before any callback or scan result
     * arrives.
     */
    GattLinkParam mGattLinkParam;
    /**
     * This is written from binder callback threads and read by isOpened() on caller threads, so
     * volatile keeps every thread on the latest value. Only a STATE_CONNECTED callback or the
     * adopting constructor sets it to true.
     */
    volatile boolean mIsConnected = false;

    //Device Scan
    private Timer mScanTimer = null;
    /**
     * The LE Audio polling timer runs only on API 33 and above, alongside the address-filtered
     * scan.
     */
    private Timer mScanLeaTimer = null;
    private TimerTask mScanTimerTask = null;
    private TimerTask mScanLeaTimerTask = null;
    /**
     * This is the whole scan window in milliseconds, after which ScanTimeoutTask gives up. It also
     * caps the LE Audio polls: 240000 / 3000 allows 80 polls.
     */
    private int TIMEOUT_MS_OF_BLE_SCAN = 240000;
    private int DELAY_MS_OF_LEA_SCAN = 10000; //10 seconds
    private int PERIOD_MS_OF_LEA_SCAN = 3000; //3 seconds
    /**
     * LEAScanTimeoutTask increments this on each poll. scanLE resets it to 0 on start and raises
     * it to the cap on stop, so any poll still in flight stops the scan instead of querying again.
     */
    private int mCountLeaScan = 0;
    /**
     * This is the pause in milliseconds between finding the device and telling listeners it is
     * ready to reconnect. setReconnectParam can replace it.
     */
    private int DELAY_MS_TO_NOTIFY_CONNECTABLE = 2000; //2 seconds

    /**
     * scanLE sets this flag before its delayed start runs, so a second start request made within
     * that delay is ignored.
     */
    volatile boolean mIsScaning = false;
    BluetoothLeScanner mBluetoothLeScanner;

    //Check Profile Status
    private Timer mTimerForCheckProfile;
    /**
     * The timer and its task drive CheckProfileTask. startCheckLeaConnectedDevices starts them,
     * and both startCheckConnectable and stopCheckLeaConnectedDevices cancel them.
     */
    private TimerTask mTimerTaskForCheckProfile;
    /**
     * The first check waits 6000 ms, and later checks repeat every 6000 ms.
     */
    private int PERIOD_MS_TO_CHECK_PROFILE = 6000;
    /**
     * A value of -1 means no baseline has been taken. The first CheckProfileTask run records the
     * current count without reporting anything.
     */
    private int GATT_DEVICE_CNT = -1;
    BluetoothLeAudio mBluetoothProfileLEA = null;
    /**
     * Each LE Audio poll builds a new listener and asks the adapter for a fresh profile proxy.
     */
    LEAProfileServiceListener mLeaProfileServiceListener;
    /**
     * The parity of this count picks the direction in which the LE Audio device list is searched.
     * It goes up once for each match.
     */
    private int mLeaReconnectCnt = 0;

    public final void addGattStateListener(String id, GattListener listener) {
        this.mGattListenerMgr.addListener(id, listener);
    }

    public final void removeGattStateListener(String id) {
        this.mGattListenerMgr.removeListener(id);
    }

    /**
     * This only replaces the parameters. It does not touch a GATT link that is already open, and a
     * later open() overwrites them with its own argument.
     */
    public final void setGattLinkParam(GattLinkParam gattLinkParam) {
        this.mGattLinkParam = gattLinkParam;
    }

    @Override
    public final int open(LinkParam parameter) {

        gLogger.d(TAG, "function = open()");
        if (parameter == null) {
            gLogger.e(TAG, "error = linkParam is invalid");
            return GattErrorCode.GATT_CONNECTION_ERROR;
        }
        // The argument must be a GattLinkParam. Any other LinkParam type makes the cast throw, and
        // nothing here catches that.
        this.mGattLinkParam = (GattLinkParam) parameter;
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final String bdAddress = this.mGattLinkParam.getLinkAddress();
        // The tag is renamed before the address check, so a null address produces the tag suffix
        // "null".
        TAG = "LorvevelGATT_" + bdAddress;
        gLogger.d(TAG, "rename TAG");

        if (this.mBluetoothAdapter == null || bdAddress == null) {
            gLogger.e(TAG, "error = BluetoothAdapter not initialized or invalid parameter.");
            return GattErrorCode.GATT_CONNECTION_ERROR;
        }

        // A leftover mGatt that is not connected is fully torn down by closeGatt, which also
        // empties the task queue, before the new CONNECT task is queued.
        if (this.mGatt != null) {
            if (isOpened()) {
                gLogger.d(TAG, "state = " + bdAddress + " is already connected!");
                return GattErrorCode.GATT_ALREADY_CONNECTED;
            } else {
                closeGatt();
            }
        }

        final BluetoothDevice device = this.mBluetoothAdapter.getRemoteDevice(bdAddress);

        if (device == null) {
            gLogger.e(TAG, "error = Device not found.");
            return GattErrorCode.GATT_CONNECTION_ERROR;
        }

        // The transport value taken from the link parameters is handed unchanged to connectGatt in
        // doConnect.
        GattTask connectTask = GattTask.createConnectTask(device, this.mGattLinkParam.getTargetTransport().getValue());
        // If no STATE_CONNECTED arrives within 10000 ms, GattTimeoutTask reports CONNECTION_ERROR
        // and closes the link instead of moving on.
        connectTask.setTimeoutMs(10000);
        addTask(connectTask);

        return 0;
    }

    @Override
    public final int init() {
        gLogger.d(TAG, "function = init()");
        int ret = 0;

        //Check if connect is success
        if (!isOpened()) {
            gLogger.d(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = GattErrorCode.GATT_NOT_CONNECTED;
        } else {
            discoverServices();
            // A priority of 0 or less means no priority request is queued.
            if (this.mGattLinkParam.getConnPriority() > 0) {
                setConnectionPriority(this.mGattLinkParam.getConnPriority());
            }
            if (this.mGattLinkParam.getTargetTransport() == GattLinkParam.TransportEnum.LE) {
                setMtu(this.mGattLinkParam.getMtu());
            }
            // The task captures mGatt as it is now. doInitializeTxRx still reads its services from
            // the field at run time.
            GattTask initialTxRxTask = GattTask.createInitTxRxTask(this.mGatt, this.mGattLinkParam);
            addTask(initialTxRxTask);
        }

        return ret;
    }

    @Override
    public final int close() {
        gLogger.d(TAG, "function = close()");
        int ret = 0;

        if (!isOpened()) {
            gLogger.d(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = GattErrorCode.GATT_NOT_CONNECTED;
        } else {
            GattTask disconnectTask = GattTask.createDisconnectTask(this.mGatt);
            addTask(disconnectTask);
        }

        return ret;
    }

    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");
        this.mGattListenerMgr.clearListener();
        stopCheckConnectable();
        this.close();
    }

    @Override
    public final boolean isOpened() {
        return mIsConnected;
    }

    @Override
    public final int write(byte[] data) {
        return writeCharacteristic(this.mTxCharacteristic, data);
    }

    @Override
    public final void startCheckConnectable() {
        gLogger.d(TAG, "function = startCheckConnectable");
        try {
            // The second tryLock is reached only when the immediate attempt fails. If both fail,
            // the finally block leaves the lock alone, as it does in every locked method.
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (this.mTimerForCheckProfile != null) {
                    this.mTimerForCheckProfile.cancel();
                    this.mTimerForCheckProfile = null;
                }

                if (this.mTimerTaskForCheckProfile != null) {
                    this.mTimerTaskForCheckProfile.cancel();
                    this.mTimerTaskForCheckProfile = null;
                }

                if (!this.mIsScaning) {
                    scanLE(true);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    @Override
    public final void stopCheckConnectable() {
        try {
            if ((this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))) {
                if (this.mIsScaning) {
                    scanLE(false);
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    @Override
    public final void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS) {
        gLogger.d(TAG, "function = setReconnectParam: periodMS: " + periodMS + "; maxLoopCount: " + maxLoopCount + "; reconnectDelayMS: " + reconnectDelayMS);
        TIMEOUT_MS_OF_BLE_SCAN = periodMS * maxLoopCount;
        DELAY_MS_TO_NOTIFY_CONNECTABLE = reconnectDelayMS;
    }

    /**
     * A true result means the task was queued. Completion comes later through onDescriptorWrite,
     * which reports onGattNotificationStateChanged with the characteristic and the requested
     * state.
     */
    public final synchronized boolean setNotification(BluetoothGattCharacteristic gattCharacteristic, boolean enable) {
        gLogger.d(TAG, "function = setNotification(): charUUID: " + gattCharacteristic.getUuid().toString() + "; isEnabled: " + enable);
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = false;
        } else if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            gLogger.e(TAG, "error = Cannot find PROPERTY_NOTIFY");
            ret = false;
        } else {
            GattTask setNotificationTask = GattTask.createSetNotificationTask(this.mGatt,
                    gattCharacteristic, enable);
            addTask(setNotificationTask);
        }

        return ret;
    }

    /**
     * The SET_MTU task ends only on a successful onMtuChanged callback, or when its timeout
     * expires.
     */
    public final synchronized boolean setMtu(int mtu) {
        gLogger.d(TAG, "function = setMtu(): mtu: " + mtu);
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = false;
        } else {
            GattTask setMtuTask = GattTask.createSetMtuTask(this.mGatt, mtu);
            addTask(setMtuTask);
        }

        return ret;
    }

    /**
     * Android gives no callback for a priority request, so doSetConnectionPriority moves the queue
     * on by itself.
     */
    public final synchronized boolean setConnectionPriority(int connectionPriority) {
        gLogger.d(TAG, "function = setConnectionPriority(): priority: " + connectionPriority);
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = false;
        } else {
            GattTask setConnectionPriorityTask = GattTask.createSetConnectionPriorityTask(this.mGatt, connectionPriority);
            addTask(setConnectionPriorityTask);
        }

        return ret;
    }

    /**
     * The DISCOVER_SERVICES task ends on a successful onServicesDiscovered, which also notifies
     * listeners.
     */
    public final synchronized boolean discoverServices() {
        gLogger.d(TAG, "function = discoverServices()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = false;
        } else {
            GattTask discoverTask = GattTask.createDiscoverServiceTask(this.mGatt);
            addTask(discoverTask);
        }

        return ret;
    }

    /**
     * The value read reaches listeners through onGattCharacteristicChanged, the same route that
     * notifications take.
     */
    public final synchronized boolean readCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        gLogger.d(TAG, "function = readCharacteristic()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = false;
        } else {
            GattTask readCharacteristicTask = GattTask.createReadCharacteristicTask(this.mGatt, bluetoothGattCharacteristic);
            addTask(readCharacteristicTask);
        }

        return ret;
    }

    /**
     * Unlike its boolean siblings, this returns an int code: 0 when queued, GATT_NOT_CONNECTED
     * otherwise. write() passes that code straight back.
     */
    public final synchronized int writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] writeValue) {
        gLogger.d(TAG, "function = writeCharacteristic()");
        int ret = 0;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = GattErrorCode.GATT_NOT_CONNECTED;
        } else {
            GattTask writeCharacteristicTask = GattTask.createWriteCharacteristicTask(mGatt, bluetoothGattCharacteristic, writeValue);
            addTask(writeCharacteristicTask);
        }

        return ret;
    }

    /**
     * The list comes straight from BluetoothGatt without a task, so it holds only what discovery
     * has found so far. The result is null when the link is not open.
     */
    public final synchronized List<BluetoothGattService> getSupportedGattServices() {
        gLogger.d(TAG, "function = getSupportedGattServices()");
        List<BluetoothGattService> list = null;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
        } else {
            list = mGatt.getServices();
        }

        return list;
    }

    /**
     * Service UUIDs are compared as strings, ignoring case. The loop does not break, so if two
     * services share a UUID the later one wins. UUID.fromString throws for a malformed
     * characteristic string, and the result is null when the link is not open or no service
     * matches.
     */
    public final synchronized BluetoothGattCharacteristic getCharacteristic(String serviceUUString, String charUUString) {
        gLogger.d(TAG, "function = getCharacteristic: serviceUUID: " + serviceUUString + "; charUUID: " + charUUString);
        BluetoothGattCharacteristic characteristic = null;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
        } else {
            BluetoothGattService targetService = null;
            List<BluetoothGattService> serviceList = mGatt.getServices();
            for (BluetoothGattService service : serviceList) {
                if (service != null && service.getUuid() != null && serviceUUString.equalsIgnoreCase(service.getUuid().toString())) {
                    targetService = service;
                }
            }

            if (targetService == null) {
                gLogger.e(TAG, "error = targetService is null");
            } else {
                UUID charUUID = UUID.fromString(charUUString);
                characteristic = targetService.getCharacteristic(charUUID);
            }
        }

        return characteristic;
    }

    /**
     * The value arrives through onGattReadRemoteRssi when the READ_REMOTE_RSSI task completes.
     */
    public final synchronized boolean readRemoteRssi() {
        gLogger.d(TAG, "function = readRemoteRssi()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = " + this.mGattLinkParam.getLinkAddress() + " is not connected!");
            ret = false;
        } else {
            GattTask readRemoteRssiTask = GattTask.createReadRemoteRssiTask(this.mGatt);
            addTask(readRemoteRssiTask);
        }

        return ret;
    }
    /*==============================================================================================*/
    // GATT Task
    /*==============================================================================================*/
    private void addTask(GattTask task) {
        // The task is started at once only when nothing is running. Otherwise it waits until a
        // completion callback, a timeout or a failure calls runNextTask. If the lock cannot be
        // taken within the wait, the task is never queued and the caller is not told.
        try {
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                this.mTaskQueue.offer(task);

                if (this.mRunningTask == null) {
                    runNextTask();
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    private void runNextTask() {
        // The previous task's timeout is cancelled before the next task is polled. A task whose
        // request cannot be issued is reported and skipped, and the recursion continues until one
        // task starts or the queue is empty, all under the one reentrant lock.
        gLogger.d(TAG, "function = runNextTask()");

        try {
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (this.mTaskTimer != null) {
                    this.mTaskTimer.cancel();
                    this.mTaskTimer = null;
                }

                if (this.mTaskTimerTask != null) {
                    this.mTaskTimerTask.cancel();
                    this.mTaskTimerTask = null;
                }

                // poll() returns null on an empty queue. That leaves mRunningTask null, which
                // marks the controller idle so the next addTask starts at once.
                mRunningTask = this.mTaskQueue.poll();

                if (this.mRunningTask == null) {
                    gLogger.d(TAG, "state = TaskQueue is empty!");
                } else if (!execTask(mRunningTask)) {
                    gLogger.e(TAG, "error = Failed in execTask: " + this.mRunningTask.getType().name());
                    // The -1 sets an immediate failure apart from a real timeout, which
                    // GattTimeoutTask reports with the task's timeout in milliseconds.
                    this.mGattListenerMgr.onGattTaskTimeout(this.mGatt, this.mRunningTask.getType().toString(), -1);
                    runNextTask();
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    private boolean runTaskRetry() {
        // Retries continue while the retry count has not reached the maximum. For example, with a
        // maximum of 2 the count goes 0 to 1 and 1 to 2, and the third failure then returns false.
        // When no retry is left, the timeout timer is cancelled and false tells the caller to
        // report failure and close the link.
        boolean ret = false;

        try {
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                // The test uses != rather than <, so a task whose count already equals its
                // maximum, including a maximum of 0, is never retried.
                if (mRunningTask != null && mRunningTask.getRetryCount() != mRunningTask.getMaxRetryCount()) {
                    this.mRunningTask.setRetryCount(mRunningTask.getRetryCount() + 1);

                    gLogger.d(TAG, "state = " + this.mRunningTask.getType().name() + " retry count= " + mRunningTask.getRetryCount());
                    // execTask builds a new timeout timer, so each retry gets the task's full
                    // timeout again.
                    ret = execTask(this.mRunningTask);
                } else {
                    if (this.mTaskTimer != null) {
                        this.mTaskTimer.cancel();
                        this.mTaskTimer = null;
                    }

                    if (this.mTaskTimerTask != null) {
                        this.mTaskTimerTask.cancel();
                        this.mTaskTimerTask = null;
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }

        return ret;
    }

    private boolean execTask(GattTask task) {
        // Callers hold the lock. The timeout timer is armed before the request goes out, so a
        // callback that never arrives still frees the queue through GattTimeoutTask. A true result
        // means only that the request was issued; completion comes through mGattCallback. Any
        // exception reports GATT_TASK_EXCEPTION and closes the link.
        boolean ret = false;

        try {
            gLogger.d(TAG, "state = execTask: " + task.getType().name());

            if (this.mTaskTimer != null) {
                this.mTaskTimer.cancel();
                this.mTaskTimer = null;
            }

            if (this.mTaskTimerTask != null) {
                this.mTaskTimerTask.cancel();
                this.mTaskTimerTask = null;
            }

            this.mTaskTimer = new Timer();
            this.mTaskTimerTask = new GattTimeoutTask();
            this.mTaskTimer.schedule(this.mTaskTimerTask, task.getTimeoutMs());

            switch (task.getType()) {
                case INITIALIZE_TXRX:
                    // The int-returning do* methods signal success with 0, so each result is
                    // turned into a boolean by comparing it with 0.
                    ret = doInitializeTxRx(task.getGatt(), task.getGattLinkParam()) == 0;
                    break;
                case DISCONNECT:
                    ret = doDisconnect(task.getGatt()) == 0;
                    break;
                case CONNECT:
                    ret = doConnect(task.getConnectParam()) == 0;
                    break;
                case DISCOVER_SERVICES:
                    ret = doDiscoverServices() == 0;
                    break;
                case SET_MTU:
                    ret = doSetMTU(task.getMtuParam());
                    break;
                case SET_NOTIFICATION:
                    ret = doSetNotification(task.getNotificationParam());
                    break;
                case SET_CONNECTION_PRIORITY:
                    ret = doSetConnectionPriority(task.getConnectionPriorityParam());
                    break;
                case READ_CHARACTERISTIC:
                    ret = doReadCharacteristic(task.getReadCharacteristicParam());
                    break;
                case WRITE_CHARACTERISTIC:
                    ret = doWriteCharacteristic(task.getWriteCharacteristicParam());
                    break;
                case WRITE_DESCRIPTOR:
                    ret = doWriteDescriptor(task.getWriteDescriptorParam());
                    break;
                case READ_REMOTE_RSSI:
                    ret = doReadRemoteRssi();
                    break;
                // An unhandled task type leaves the result false, so runNextTask reports it with
                // -1 and moves on.
                default:
                    break;
            }
        } catch (Exception e) {
            gLogger.e(e);
            this.mGattListenerMgr.onGattFailed(this.mGatt, task.getType().name(), GattErrorCode.GATT_TASK_EXCEPTION);
            closeGatt();
        }

        return ret;
    }

    /*==============================================================================================*/
    //Gatt Tasks
    /*==============================================================================================*/
    private int doConnect(ConnectParam param) {
        // Any running scan is stopped first. Any previous BluetoothGatt is closed before
        // connectGatt replaces it, with autoConnect set to false, so the attempt is a direct one.
        // The connection result comes later through onConnectionStateChange on mGattCallback.
        gLogger.d(TAG, "function = doConnect: " + param.getTargetBtDevice().getAddress());
        gLogger.d(TAG, "Transport: " + param.getTargetTransport());
        stopCheckConnectable();
        int ret = 0;

        if (this.mGatt != null) {
            this.mGatt.close();
        }
        // connectGatt hands back its BluetoothGatt right away, so mGatt is set before any
        // connection callback can arrive.
        this.mGatt = param.getTargetBtDevice().connectGatt(this.mContext, false, mGattCallback, param.getTargetTransport());

        if (this.mGatt == null) {
            gLogger.e(TAG, "error = connectGatt return null");
            ret = GattErrorCode.GATT_CONNECTION_ERROR;
        }

        return ret;
    }

    /**
     * This always returns 0, so the task counts as started and keeps its timeout running. The gatt
     * argument is only checked for null; the services are read from mGatt. The task ends either in
     * onDescriptorWrite or, on failure, by the thread posting runNextTask.
     */
    private int doInitializeTxRx(BluetoothGatt gatt, GattLinkParam gattLinkParam) {
        gLogger.d(TAG, "function = doInitializeTxRx()");
        int ret = 0;

        if (gatt != null) {
            gLogger.d(TAG, "variable = BDA: " + gatt.getDevice().getAddress());
            GattInitThread gattInitThread = new GattInitThread(this.mGatt.getServices());
            gattInitThread.start();
        }

        return ret;
    }

    /**
     * The Tx/Rx search and notification setup run on their own thread, so execTask returns without
     * waiting for them.
     */
    class GattInitThread extends Thread {
        final List<BluetoothGattService> mGattServices;

        public GattInitThread(List<BluetoothGattService> gattServices) {
            this.mGattServices = gattServices;
        }

        public final void run() {
            gLogger.d(TAG, "state = GattInitThread is running");
            //Find out Tx & Rx Characteristic in Gatt Service
            boolean bFound = isTxRxCharcFound(this.mGattServices);

            if (bFound) {
                // Rx must support notifications. Without that, the failure is reported but the
                // link is left open, unlike the not-found branch below.
                if ((mRxCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                    gLogger.e(TAG, "error = Cannot find PROPERTY_NOTIFY");
                    bFound = false;
                } else {
                    // doSetNotification is called directly, not queued, because the
                    // INITIALIZE_TXRX task is itself the running task. Its descriptor-write
                    // callback is what completes that task.
                    doSetNotification(new NotificationParam(mGatt, mRxCharacteristic, true));
                }

                if (!bFound) {
                    gLogger.e(TAG, "error = failed in setNotification");
                    mGattListenerMgr.onGattFailed(mGatt, null, GattErrorCode.GATT_INITIALIZE_FAIL);
                }
            } else {
                gLogger.e(TAG, "error = failed in isTxRxCharcFound");
                mGattListenerMgr.onGattFailed(mGatt, null, GattErrorCode.GATT_INITIALIZE_FAIL);
                // closeGatt also empties the queue, so the runNextTask posted below finds nothing
                // left and leaves the controller idle.
                closeGatt();
            }

            // On failure no descriptor write happens, so no callback would ever advance the queue.
            // Posting runNextTask stops the INITIALIZE_TXRX task from sitting until it times out.
            if (!bFound) {
                mMainHandler.post(new Runnable() {
                    public void run() {
                        runNextTask();
                    }
                });
            }
        }

        /**
         * Only services whose UUID equals the configured service UUID are searched. Both Tx and Rx
         * must be found; for example, Tx found without Rx returns false. A later match overwrites
         * an earlier one in the fields.
         */
        private boolean isTxRxCharcFound(List<BluetoothGattService> gattServices) {
            boolean txFound = false;
            boolean rxFound = false;

            for (BluetoothGattService gattService : gattServices) {
                if (!gattService.getUuid().equals(mGattLinkParam.getServiceUUID())) {
                    continue;
                }

                List<BluetoothGattCharacteristic> gattCharacteristicList = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristicList) {
                    UUID targetUUID = gattCharacteristic.getUuid();
                    if (targetUUID.equals(mGattLinkParam.getTxUUID())) {
                        gLogger.d(TAG, "state = Tx Characteristic found");
                        mTxCharacteristic = gattCharacteristic;
                        txFound = true;
                    } else if (targetUUID.equals(mGattLinkParam.getRxUUID())) {
                        gLogger.d(TAG, "state = Rx Characteristic found");
                        mRxCharacteristic = gattCharacteristic;
                        rxFound = true;
                    }
                }
            }

            return txFound && rxFound;
        }
    }

    private int doDisconnect(BluetoothGatt gatt) {
        // Only disconnect() is called here. close() and the queue reset happen in closeGatt when
        // the STATE_DISCONNECTED callback arrives. If it never arrives, the task times out and the
        // queue moves on.
        if (gatt != null) {
            gLogger.d(TAG, "state = Trying to disconnect gatt: " + gatt.getDevice().getAddress());
            gatt.disconnect();
        }

        return 0;
    }

    private void closeGatt() {
        // The teardown drops every queued task without notifying anyone and clears the running
        // task and its timer. It does not change mIsConnected; the callers that need it cleared
        // set it themselves.
        gLogger.d(TAG, "function = closeGatt()");
        try {
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (this.mTaskTimer != null) {
                    this.mTaskTimer.cancel();
                    this.mTaskTimer = null;
                }

                if (this.mTaskTimerTask != null) {
                    this.mTaskTimerTask.cancel();
                    this.mTaskTimerTask = null;
                }

                if (this.mGatt != null) {
                    this.mGatt.disconnect();
                    this.mGatt.close();
                    this.mGatt = null;
                }

                this.mRunningTask = null;

                this.mTaskQueue.clear();
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    private int doDiscoverServices() {
        gLogger.d(TAG, "function = doDiscoverServices()");
        int ret = 0;

        // A null mGatt and a dropped connection both return GATT_NOT_CONNECTED, so execTask treats
        // either one as a task that failed to start.
        if (this.mGatt == null) {
            gLogger.e(TAG, "error = gatt is null");
            ret = GattErrorCode.GATT_NOT_CONNECTED;
        } else if (!isOpened()) {
            gLogger.e(TAG, "error = gatt is not connected");
            ret = GattErrorCode.GATT_NOT_CONNECTED;
        } else {
            gLogger.d(TAG, "state = discoverServices: " + this.mGatt.getDevice().getAddress());

            if (!this.mGatt.discoverServices()) {
                ret = GattErrorCode.GATT_DISCOVER_SERVICES_FAIL;
            }
        }

        return ret;
    }

    private boolean doSetMTU(MtuParam param) {
        // requestMtu's boolean result is not checked, so this returns true whenever the link is
        // open. The task then waits for onMtuChanged or its timeout.
        gLogger.d(TAG, "function = doSetMTU()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            this.mGatt.requestMtu(param.getTargetMTU());
        }

        return ret;
    }

    private boolean doSetConnectionPriority(ConnectionPriorityParam param) {
        // Android has no completion callback for connection priority, so this posts runNextTask
        // itself. The post runs after execTask returns and the lock is released.
        gLogger.d(TAG, "function = doSetConnectionPriority()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            this.mGatt.requestConnectionPriority(param.getTargetConnectionPriority());

            this.mMainHandler.post(new Runnable() {
                public void run() {
                    runNextTask();
                }
            });
        }

        return ret;
    }

    private boolean doSetNotification(NotificationParam param) {
        // Notifications are switched on locally first, then the matching enable or disable value
        // is written to the descriptor found by UuidTable.SPEC_GATT_DESCRIPTOR_UUID. The
        // descriptor write's callback completes the task.
        gLogger.d(TAG, "function = doSetNotification()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            if (!this.mGatt.setCharacteristicNotification(param.getTargetCharacteristic(), param.getTargetState())) {
                gLogger.e(TAG, "error = setCharacteristicNotification return false");
                ret = false;
            } else {
                BluetoothGattDescriptor descriptor = param.getTargetCharacteristic().getDescriptor(UuidTable.SPEC_GATT_DESCRIPTOR_UUID);

                if (descriptor == null) {
                    gLogger.e(TAG, "error = getDescriptor return null");
                    ret = false;
                } else {
                    byte[] notifyVal;
                    if (param.getTargetState()) {
                        notifyVal = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    } else {
                        notifyVal = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    }

                    descriptor.setValue(notifyVal);
                    BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                    int iType = characteristic.getWriteType();
                    // The characteristic's write type is forced to the default for the descriptor
                    // write and restored afterwards. It is restored only when writeDescriptor
                    // accepts the request.
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    if (!this.mGatt.writeDescriptor(descriptor)) {
                        gLogger.e(TAG, "error = writeDescriptor return false");
                        ret = false;
                    } else {
                        characteristic.setWriteType(iType);
                    }
                }
            }

        }

        return ret;
    }

    private boolean doWriteCharacteristic(WriteCharacteristicParam param) {
        // The payload is loaded into the characteristic before it is written, and the write keeps
        // whatever write type the characteristic already has. A true result completes only on
        // onCharacteristicWrite with the WRITE_CHARACTERISTIC type running.
        gLogger.d(TAG, "function = doWriteCharacteristic()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            BluetoothGattCharacteristic characteristic = param.getTargetCharacteristic();

            if (!characteristic.setValue(param.getTargetData())) {
                gLogger.e(TAG, "error = characteristic.setValue return false");
                ret = false;
            } else {
                gLogger.d(TAG, "write = " + Converter.byte2HexStr(param.getTargetData()));
                ret = this.mGatt.writeCharacteristic(characteristic);
            }
        }

        return ret;
    }

    private boolean doReadCharacteristic(ReadCharacteristicParam param) {
        // The read is completed by onCharacteristicRead, which forwards the value only while a
        // READ_CHARACTERISTIC task is running.
        gLogger.d(TAG, "function = doReadCharacteristic()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            BluetoothGattCharacteristic characteristic = param.getTargetCharacteristic();
            ret = this.mGatt.readCharacteristic(characteristic);
        }

        return ret;
    }

    private boolean doWriteDescriptor(WriteDescriptorParam param) {
        // After the descriptor write is accepted, the characteristic is also written with its
        // current value. Both writes produce callbacks: onDescriptorWrite and
        // onCharacteristicWrite.
        gLogger.d(TAG, "function = doWriteDescriptor()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            BluetoothGattDescriptor descriptor = param.getTargetCharacteristic().getDescriptor(param.getTargetUuid());

            if (descriptor == null) {
                gLogger.e(TAG, "error = getDescriptor return null");
                ret = false;
            } else {
                descriptor.setValue(param.getTargetValue());
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                int iType = characteristic.getWriteType();
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                if (!this.mGatt.writeDescriptor(descriptor)) {
                    gLogger.e(TAG, "error = writeDescriptor return false");
                    ret = false;
                } else {
                    characteristic.setWriteType(iType);

                    ret = this.mGatt.writeCharacteristic(param.getTargetCharacteristic());
                }
            }
        }

        return ret;
    }

    private boolean doReadRemoteRssi() {
        // readRemoteRssi's boolean result is not checked. The task ends on onReadRemoteRssi or its
        // timeout.
        gLogger.d(TAG, "function = doReadRemoteRssi()");
        boolean ret = true;

        if (!isOpened()) {
            gLogger.e(TAG, "error = GATT is not connected");
            ret = false;
        } else {
            this.mGatt.readRemoteRssi();
        }

        return ret;
    }

    /*==================================================================================*/
    //BLE Callback Function
    /*==================================================================================*/
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // This is the last state seen, used to drop repeated reports of the same state. It starts
        // as DISCONNECTED, so a successful DISCONNECTED report before any connection is ignored.
        private int currentState = BluetoothProfile.STATE_DISCONNECTED;

        // Events from any other address are dropped. This method and the other synchronized
        // callbacks lock on this callback object, not on the controller.
        public synchronized void onConnectionStateChange(BluetoothGatt gatt, int nStatus, int newState) {
            super.onConnectionStateChange(gatt, nStatus, newState);
            String device_address = gatt.getDevice().getAddress();

            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                gLogger.d(TAG, "state = skip! target BDA: " + mGattLinkParam.getLinkAddress());
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onConnectionStateChange: status: " + nStatus + "; newState: " + newState);

                // A status of 21 is handled the same way as GATT_SUCCESS here. Any other
                // non-success status marks the link down and takes the retry path.
                if (nStatus != BluetoothGatt.GATT_SUCCESS && nStatus != 21) {
                    gLogger.d(TAG, "state = status is not GATT_SUCCESS");
                    this.currentState = newState;
                    mIsConnected = false;

                    // Retrying a CONNECT task runs doConnect again, which closes the current gatt
                    // and calls connectGatt anew.
                    if (!runTaskRetry()) {
                        gLogger.d(TAG, "state = failed to retry");
                        // The failure is reported before closeGatt clears mRunningTask, so
                        // listeners still learn which task failed.
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), nStatus);
                        }
                        closeGatt();

                        // onGattDisconnected is sent only when the failure also left the link
                        // disconnected.
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            mGattListenerMgr.onGattDisconnected(gatt);
                        }
                    } else {
                        gLogger.d(TAG, "state = retry");
                    }
                } else if (this.currentState == newState) {
                    gLogger.d(TAG, "state = currentState is newState");
                } else {
                    this.currentState = newState;

                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gLogger.d(TAG, "state = new State is STATE_DISCONNECTED");
                        mIsConnected = false;
                        // The link is torn down before listeners hear onGattDisconnected, so any
                        // task they queue in reaction meets an empty queue and the not-connected
                        // check.
                        closeGatt();

                        mGattListenerMgr.onGattDisconnected(gatt);
                    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gLogger.d(TAG, "state = new State is STATE_CONNECTED");
                        mIsConnected = true;
                        mGattListenerMgr.onGattConnected(gatt);

                        // Reaching the connected state completes the running CONNECT task, so the
                        // queue moves on to whatever was queued after it.
                        if (mRunningTask != null) {
                            mMainHandler.post(new Runnable() {
                                public void run() {
                                    runNextTask();
                                }
                            });
                        }
                    }

                }
            }
        }

        // Services from other addresses are ignored without logging.
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            String device_address = gatt.getDevice().getAddress();

            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onServicesDiscovered: status: " + status);

                if (BluetoothGatt.GATT_SUCCESS == status) {
                    mGattListenerMgr.onGattServicesDiscovered(gatt, status);

                    // Only a running DISCOVER_SERVICES task is completed here. A discovery result
                    // at any other time is only passed on to listeners.
                    if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.DISCOVER_SERVICES) {
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                } else {
                    //Try again
                    if (!runTaskRetry()) {
                        // As in onConnectionStateChange, failure is reported before closeGatt
                        // nulls mRunningTask. The same order
                        // appears in the other callbacks.
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), status);
                        }
                        closeGatt();
                    }
                }
            }
        }

        // Incoming notifications go straight to listeners and do not touch the task queue.
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
            super.onCharacteristicChanged(gatt, gattCharacteristic);
            String device_address = gatt.getDevice().getAddress();
            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onCharacteristicChanged: characteristic UUID: " + gattCharacteristic.getUuid().toString());
                String readStr = Converter.byte2HexStr(gattCharacteristic.getValue());
                gLogger.d(TAG, "recv = " + readStr);

                mGattListenerMgr.onGattCharacteristicChanged(gatt, gattCharacteristic);
            }
        }

        // A successful MTU change is always passed on to listeners, but it moves the queue only
        // when SET_MTU is the running task.
        public synchronized void onMtuChanged(BluetoothGatt gatt, int mtu, int nStatus) {
            super.onMtuChanged(gatt, mtu, nStatus);
            String device_address = gatt.getDevice().getAddress();
            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onMtuChanged: status: " + nStatus + "; mtu: " + mtu);

                if (nStatus == BluetoothGatt.GATT_SUCCESS) {
                    mGattListenerMgr.onGattMtuChanged(gatt, mtu, nStatus);

                    if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.SET_MTU) {
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                } else {
                    //Try again
                    if (!runTaskRetry()) {
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), nStatus);
                        }
                        closeGatt();
                    }
                }
            }
        }

        // A successful read is forwarded only while a READ_CHARACTERISTIC task is running. A read
        // result at any other time is only logged.
        public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int nStatus) {
            super.onCharacteristicRead(gatt, characteristic, nStatus);
            String device_address = gatt.getDevice().getAddress();
            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onCharacteristicRead: status: " + nStatus + "; characteristic UUID: " + characteristic.getUuid().toString());

                if (nStatus == BluetoothGatt.GATT_SUCCESS) {
                    if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.READ_CHARACTERISTIC) {
                        mGattListenerMgr.onGattCharacteristicChanged(gatt, characteristic);
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                } else {
                    //Try again
                    if (!runTaskRetry()) {
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), nStatus);
                        }
                        closeGatt();
                    }
                }
            }
        }

        // Only a running WRITE_CHARACTERISTIC task is completed here. A successful write during
        // any other task is only logged.
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int nStatus) {
            super.onCharacteristicWrite(gatt, characteristic, nStatus);
            String device_address = gatt.getDevice().getAddress();
            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onCharacteristicWrite: status: " + nStatus + "; characteristic UUID: " + characteristic.getUuid().toString());

                if (nStatus == BluetoothGatt.GATT_SUCCESS) {
                    if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.WRITE_CHARACTERISTIC) {
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                } else {
                    //Try again
                    if (!runTaskRetry()) {
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), nStatus);
                        }
                        closeGatt();
                    }
                }
            }
        }

        // GATT_INVALID_ATTRIBUTE_LENGTH is accepted as success along with GATT_SUCCESS. A running
        // INITIALIZE_TXRX task reports that Tx/Rx is ready. Any other task type is treated as a
        // notification change, with the state taken from the running task's notification
        // parameter. The queue then moves on whatever the task type.
        public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int nStatus) {
            super.onDescriptorWrite(gatt, descriptor, nStatus);
            String device_address = gatt.getDevice().getAddress();

            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onDescriptorWrite: status: " + nStatus + "; descriptor UUID: " + descriptor.getUuid().toString());

                if (nStatus == BluetoothGatt.GATT_SUCCESS || nStatus == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
                    if (mRunningTask != null) {
                        if (mRunningTask.getType() == GattTask.TaskType.INITIALIZE_TXRX) {
                            mGattListenerMgr.onGattTxRxInitialized(gatt);
                        } else {
                            mGattListenerMgr.onGattNotificationStateChanged(gatt, mRunningTask.getNotificationParam().getTargetCharacteristic(), mRunningTask.getNotificationParam().getTargetState(), nStatus);
                        }

                        mMainHandler.post(new Runnable() {
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                } else {
                    //Try again
                    if (!runTaskRetry()) {
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), nStatus);
                        }
                        closeGatt();
                    }
                }
            }
        }

        // This callback is not synchronized. When retries run out it reports the failure but does
        // not call closeGatt, so the link stays open.
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            String device_address = gatt.getDevice().getAddress();

            if (!device_address.equalsIgnoreCase(mGattLinkParam.getLinkAddress())) {
                gLogger.d(TAG, "state = skip! target BDA: " + mGattLinkParam.getLinkAddress());
            } else {
                String deviceName = gatt.getDevice().getName();
                gLogger.d(TAG, "function = " + deviceName + "(" + device_address + "): onReadRemoteRssi: status: " + status + "; rssi: " + rssi);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mGattListenerMgr.onGattReadRemoteRssi(gatt, rssi, status);

                    if (mRunningTask != null && mRunningTask.getType() == GattTask.TaskType.READ_REMOTE_RSSI) {
                        mMainHandler.post(new Runnable() {
                            public void run() {
                                runNextTask();
                            }
                        });
                    }
                } else {
                    //Try again
                    if (!runTaskRetry()) {
                        if (mRunningTask != null) {
                            mGattListenerMgr.onGattFailed(gatt, mRunningTask.getType().toString(), status);
                        }
                    }
                }
            }
        }
    };

    /*==================================================================================*/
    //For Scan
    /*==================================================================================*/
    private void scanLE(boolean enable) {
        // The start branch sets mIsScaning at once and then posts the actual start to the main
        // looper with a 100 ms delay. The stop branch cancels both scan timers, caps the LE Audio
        // poll count and stops the scan. When enable already matches the current state, nothing
        // happens.
        if (enable && !this.mIsScaning) {
            this.mIsScaning = true;

            gLogger.d(TAG, "variable = TIMEOUT_MS_OF_BLE_SCAN: " + TIMEOUT_MS_OF_BLE_SCAN);

            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    try {
                        // On API 33 and above, LE Audio polling also starts: the first poll after
                        // 10000 ms, then one every 3000 ms.
                        if (Build.VERSION.SDK_INT >= 33) {
                            gLogger.d(TAG, "state = getLEAProfile amd " + "startLeScan");
                            mCountLeaScan = 0;
                            mScanLeaTimer = new Timer();
                            mScanLeaTimerTask = new LEAScanTimeoutTask();
                            mScanLeaTimer.schedule(mScanLeaTimerTask, DELAY_MS_OF_LEA_SCAN, PERIOD_MS_OF_LEA_SCAN);
                        }

                        gLogger.d(TAG, "state = " + "startLeScan");
                        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

                        //Initial Scan Parameter
                        ScanFilter.Builder builder = new ScanFilter.Builder();
                        // The filter passes only the configured address, so scanCallback should
                        // see only the target device.
                        builder.setDeviceAddress(mGattLinkParam.getLinkAddress());

                        gLogger.d(TAG, "getLinkAddress = " + mGattLinkParam.getLinkAddress());

                        List<ScanFilter> filterList = new ArrayList<>();
                        filterList.add(builder.build());
                        ScanSettings.Builder scanBuilder = new ScanSettings.Builder();
                        scanBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                        ScanSettings scanSettings = scanBuilder.build();

                        mLeScanner.startScan(filterList, scanSettings, scanCallback);
                        mScanTimer = new Timer();
                        mScanTimerTask = new ScanTimeoutTask();
                        // If the device is not found within the scan window, ScanTimeoutTask stops
                        // the scan and reports CONNECTION_ERROR.
                        mScanTimer.schedule(mScanTimerTask, TIMEOUT_MS_OF_BLE_SCAN);

                        // Listeners are told the controller is waiting only once scanning has
                        // actually started. If startup throws, they are not told.
                        mGattListenerMgr.onGattWaitingReady();
                    } catch (Exception e) {
                        gLogger.e(e);
                    }

                }
            }, 100L);
        } else if (!enable && this.mIsScaning) {
            // The flag is cleared first, so a new start request is accepted even though the
            // scanner is only stopped at the end of this branch.
            this.mIsScaning = false;

            if (this.mScanTimer != null) {
                this.mScanTimer.cancel();
                this.mScanTimer = null;
            }

            if (this.mScanTimerTask != null) {
                this.mScanTimerTask.cancel();
                this.mScanTimerTask = null;
            }

            if (this.mScanLeaTimer != null) {
                this.mScanLeaTimer.cancel();
                this.mScanLeaTimer = null;
            }

            if (this.mScanLeaTimerTask != null) {
                this.mScanLeaTimerTask.cancel();
                this.mScanLeaTimerTask = null;
            }

            if (Build.VERSION.SDK_INT >= 33) {
                gLogger.d(TAG, "state = " + "stopLEAScan");
                // The count is forced to the cap, for example 240000 / 3000 = 80, so a poll task
                // that has already begun calls stopCheckConnectable instead of querying again.
                this.mCountLeaScan = this.TIMEOUT_MS_OF_BLE_SCAN / this.PERIOD_MS_OF_LEA_SCAN;
            }

            gLogger.d(TAG, "state = " + "stopLeScan");
            this.mLeScanner.stopScan(this.scanCallback);
        }

    }

    class GattTimeoutTask extends TimerTask {
        /**
         * This runs on the Timer thread. A timed-out CONNECT is treated as a failed connection: it
         * is reported and the link is closed, with no advance. Any other task is reported with its
         * timeout in milliseconds and then skipped. With no running task, the queue simply moves
         * on.
         */
        public final void run() {
            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    if (mRunningTask != null) {
                        if (mRunningTask.getType() == GattTask.TaskType.CONNECT) {
                            mGattListenerMgr.onGattFailed(mRunningTask.getGatt(), mRunningTask.getType().toString(), GattErrorCode.GATT_CONNECTION_ERROR);
                            closeGatt();
                            return;
                        }
                        mGattListenerMgr.onGattTaskTimeout(mRunningTask.getGatt(), mRunningTask.getType().toString(), mRunningTask.getTimeoutMs());
                    }
                    runNextTask();
                }
            } catch (Exception e) {
                gLogger.e(e);
            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }
    }

    class ScanTimeoutTask extends TimerTask {
        /**
         * When the scan window ends with no match, scanning stops and failure is reported under
         * the name "SCAN", with no gatt.
         */
        public final void run() {
            stopCheckConnectable();
            mGattListenerMgr.onGattFailed(null, "SCAN", GattErrorCode.GATT_CONNECTION_ERROR);
        }
    }

    class LEAScanTimeoutTask extends TimerTask {
        /**
         * Each run either asks for an LE Audio proxy or, once the cap is reached, stops scanning.
         * For example, at the 240000 ms default the 81st run stops the scan. The proxy's answer
         * arrives later in LEAProfileServiceListener.
         */
        public final void run() {
            if (mCountLeaScan < TIMEOUT_MS_OF_BLE_SCAN / PERIOD_MS_OF_LEA_SCAN) {
                mCountLeaScan++;
                mLeaProfileServiceListener = new LEAProfileServiceListener();
                mBluetoothAdapter.getProfileProxy(mContext, mLeaProfileServiceListener, BluetoothProfile.LE_AUDIO);
            } else {
                stopCheckConnectable();
            }
        }
    }

    final void doDeviceFoundAction(BluetoothDevice device) {
        // Scanning is stopped first so the same device is not reported twice. After the delay,
        // listeners get the address through onGattReadyToReconnect; connecting is left to them.
        stopCheckConnectable();
        gLogger.d(TAG, "varibale = target bdAddr: " + device.getAddress());
        gLogger.d(TAG, "varibale = DELAY_MS_TO_NOTIFY_CONNECTABLE: " + DELAY_MS_TO_NOTIFY_CONNECTABLE);

        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                mGattListenerMgr.onGattReadyToReconnect(device.getAddress());
            }
        }, DELAY_MS_TO_NOTIFY_CONNECTABLE);
    }

    /*==================================================================================*/
    //BLE Scan Callback
    /*==================================================================================*/
    private final ScanCallback scanCallback = new ScanCallback() {
        // Results are ignored unless BLUETOOTH_CONNECT is granted, since the device name is read
        // below. The address must equal the configured one exactly, case included, before the
        // found action runs.
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Check permissions before using the result
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                gLogger.d(TAG, "onScanResult checkSelfPermission fail");
                return;
            }

            // Handle the scanned device result
            gLogger.d(TAG, "Device found: " + result.getDevice().getName() + " - " + result.getDevice().getAddress());

            if (result.getDevice().getName() == null) {
                gLogger.d(TAG, "state = Scanned LE Device: Unknown device: " + result.getDevice().getAddress());
            } else {
                gLogger.d(TAG, "state = Scanned LE Device: " + result.getDevice().getName() + "; " + result.getDevice().getAddress());
            }

            if (result.getDevice().getAddress().equals(mGattLinkParam.getLinkAddress())) {
                gLogger.d(TAG, "onScanResult get");
                doDeviceFoundAction(result.getDevice());
            }
        }

        // Batch results are only logged; none of them starts the found action.
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Handle batch scan results
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                gLogger.d(TAG, "onBatchScanResults checkSelfPermission fail");
                return;
            }
            for (ScanResult result : results) {
                // Process each scan result
                gLogger.d(TAG, "Batch device found: " + result.getDevice().getName() + " - " + result.getDevice().getAddress());
            }
        }

        // A failed scan is only logged. mIsScaning stays true, and the scan timeout still fires
        // later.
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Handle scan failures
            gLogger.e(TAG, "Scan failed with error: " + errorCode);
        }
    };

    /**
     * A device counts as found when its address equals the link address exactly or its raw scan
     * record is byte-for-byte equal to the configured one.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() == null) {
                gLogger.d(TAG, "state = Scanned LE Device: Unknown device: " + device.getAddress());
            } else {
                gLogger.d(TAG, "state = Scanned LE Device: " + device.getName() + "; " + device.getAddress());
            }

            // Match either by address or by scan record
            if (device.getAddress().equals(mGattLinkParam.getLinkAddress())
                    || Arrays.equals(scanRecord, mGattLinkParam.getScanRecord())) {
                doDeviceFoundAction(device);
            }
        }
    };

    /**
     * MATCH_LOST results are skipped, and any other callback type with a matching address counts
     * as found. A scan failure here clears mIsScaning, so the next start request is accepted.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            gLogger.d(TAG, "function = onScanResult(): callbackType: " + callbackType);

            if (callbackType != ScanSettings.CALLBACK_TYPE_MATCH_LOST) {
                BluetoothDevice device = result.getDevice();
                if (device.getAddress().equals(mGattLinkParam.getLinkAddress())) {
                    doDeviceFoundAction(device);
                }
            }
        }

        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            gLogger.e(TAG, "function = onScanFailed(): errorCode: " + errorCode);
            mIsScaning = false;
        }
    };

    /*==================================================================================*/
    //GattController Functions
    /*==================================================================================*/
    public GattController(Context context) {
        // Only the context and the Bluetooth manager are set here. The link parameters come later
        // through open() or setGattLinkParam.
        this.mContext = context;
        this.mBluetoothManager = (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * This adopts an existing BluetoothGatt and marks it connected if the manager reports the GATT
     * profile connected. Its events go to the callback it was created with, not to mGattCallback,
     * and mGattLinkParam must still be set before the failure paths read the link address.
     */
    public GattController(Context context, BluetoothGatt bleGatt) {
        this.mContext = context;
        this.mBluetoothManager = (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mGatt = bleGatt;
        if (this.mBluetoothManager.getConnectionState(bleGatt.getDevice(), BluetoothGatt.GATT) == BluetoothProfile.STATE_CONNECTED) {
            this.mIsConnected = true;
        }
    }

    public final BluetoothGatt getBluetoothGatt() {
        return mGatt;
    }

    public final BluetoothGattCharacteristic getTxCharacteristic() {
        return mTxCharacteristic;
    }

    public final BluetoothGattCharacteristic getRxCharacteristic() {
        return mRxCharacteristic;
    }

    /*==================================================================================*/
    //LEA Related Function
    /*==================================================================================*/
    public final void startCheckLeaConnectedDevices() {
        // The profile check restarts with a 6000 ms delay and then repeats every 6000 ms.
        // GATT_DEVICE_CNT is not reset here, so a baseline taken by an earlier run carries over.
        gLogger.d(TAG, "function = startCheckLeaConnectedDevices");
        try {
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (this.mTimerForCheckProfile != null) {
                    this.mTimerForCheckProfile.cancel();
                    this.mTimerForCheckProfile = null;
                }

                if (this.mTimerTaskForCheckProfile != null) {
                    this.mTimerTaskForCheckProfile.cancel();
                    this.mTimerTaskForCheckProfile = null;
                }

                this.mTimerTaskForCheckProfile = new CheckProfileTask();
                this.mTimerForCheckProfile = new Timer();
                this.mTimerForCheckProfile.schedule(this.mTimerTaskForCheckProfile, this.PERIOD_MS_TO_CHECK_PROFILE, this.PERIOD_MS_TO_CHECK_PROFILE);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    public final void stopCheckLeaConnectedDevices() {
        // Only the periodic profile check is cancelled; the task queue and any scan are left as
        // they are.
        try {
            if (this.mUnfairFlowLocker.tryLock() || this.mUnfairFlowLocker.tryLock(this.TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (this.mTimerForCheckProfile != null) {
                    this.mTimerForCheckProfile.cancel();
                    this.mTimerForCheckProfile = null;
                }

                if (this.mTimerTaskForCheckProfile != null) {
                    this.mTimerTaskForCheckProfile.cancel();
                    this.mTimerTaskForCheckProfile = null;
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (this.mUnfairFlowLocker.isHeldByCurrentThread()) {
                this.mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * This handles the proxy answer to each LE Audio poll. It looks for the link address, or for a
     * related address, among the LE Audio devices now connected, and triggers the found action for
     * the first one it matches.
     */
    private class LEAProfileServiceListener implements BluetoothProfile.ServiceListener {
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Other profiles, and calls made without BLUETOOTH_CONNECT, are ignored.
            if (profile == BluetoothProfile.LE_AUDIO && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                mBluetoothProfileLEA = (BluetoothLeAudio) proxy;
                List<BluetoothDevice> leaDevices = mBluetoothProfileLEA.getConnectedDevices();
                int leaDevicesCount = leaDevices.size();
                gLogger.d(TAG, "variable = mBluetoothProfileLEA.getConnectedDevices(): " + leaDevicesCount);
                gLogger.d(TAG, "variable = mLeaReconnectCnt: " + mLeaReconnectCnt);

                // An even count searches the list from the first entry, an odd count from the
                // last. For example, count 0 searches in ascending order, and after a match the
                // count becomes 1, so the next poll searches in descending order.
                if (mLeaReconnectCnt % 2 == 0) {
                    //CHECK BY ASC device index order
                    for (int i = 0; i < leaDevicesCount; i++) {
                        gLogger.d(TAG, "LEA_device = " + leaDevices.get(i).getName() + ", LEA_address=" + leaDevices.get(i).getAddress());
                        // The link address must match exactly, case included, while the optional
                        // related address is matched ignoring case. Either match triggers the
                        // found action once and ends the search.
                        if (leaDevices.get(i).getAddress().equals(mGattLinkParam.getLinkAddress())) {
                            // get connected LEA device
                            doDeviceFoundAction(leaDevices.get(i));
                            mLeaReconnectCnt++;
                            return;
                        } else if (mGattLinkParam.getRelatedAddress() != null && leaDevices.get(i).getAddress().equalsIgnoreCase(mGattLinkParam.getRelatedAddress())) {
                            doDeviceFoundAction(leaDevices.get(i));
                            mLeaReconnectCnt++;
                            return;
                        }
                    }
                } else {
                    //CHECK BY DESC device index order
                    for (int i = leaDevicesCount - 1; i >= 0; i--) {
                        gLogger.d(TAG, "LEA_device = " + leaDevices.get(i).getName() + ", LEA_address=" + leaDevices.get(i).getAddress());
                        if (leaDevices.get(i).getAddress().equals(mGattLinkParam.getLinkAddress())) {
                            // get connected LEA device
                            doDeviceFoundAction(leaDevices.get(i));
                            mLeaReconnectCnt++;
                            return;
                        } else if (mGattLinkParam.getRelatedAddress() != null && leaDevices.get(i).getAddress().equalsIgnoreCase(mGattLinkParam.getRelatedAddress())) {
                            doDeviceFoundAction(leaDevices.get(i));
                            mLeaReconnectCnt++;
                            return;
                        }
                    }
                }
            }
        }

        public final void onServiceDisconnected(int profile) {
            // The stored proxy is dropped when the LE Audio service goes away.
            if (profile == BluetoothProfile.LE_AUDIO) mBluetoothProfileLEA = null;
        }
    }

    class CheckProfileTask extends TimerTask {
        /**
         * Each run compares the number of connected GATT devices with the stored baseline. The
         * first run only records the count.
         */
        public final void run() {
            if (mBluetoothManager != null) {
                List<BluetoothDevice> devices = null;

                gLogger.d(TAG, "variable = PERIOD_MS_TO_CHECK_PROFILE: " + PERIOD_MS_TO_CHECK_PROFILE);

                //Check connected Gatt devices
                devices = mBluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
                int gattDevices = devices.size();
                if (GATT_DEVICE_CNT == -1) {
                    gLogger.d(TAG, "variable = INITIAL_GATT_CONNECTED_DEVICE_CNT: " + gattDevices);
                    GATT_DEVICE_CNT = gattDevices;

                    for (int i = 0; i < gattDevices; i++) {
                        gLogger.d(TAG, "GATT_device = " + devices.get(i).getName() + ", GATT_address=" + devices.get(i).getAddress());
                    }
                } else {
                    // A change in either direction is reported and becomes the new baseline. For
                    // example, a baseline of 2 followed by a count of 3 sends one report and
                    // stores 3, and a later count of 3 stays quiet.
                    if (GATT_DEVICE_CNT != gattDevices) {
                        gLogger.d(TAG, "variable = GATT_CONNECTED_DEVICE_CNT_CHANGED: " + gattDevices);
                        GATT_DEVICE_CNT = gattDevices;

                        for (int i = 0; i < gattDevices; i++) {
                            gLogger.d(TAG, "GATT_device = " + devices.get(i).getName() + ", GATT_address=" + devices.get(i).getAddress());
                        }

                        //Notify app that device status is changed
                        mGattListenerMgr.onGattFailed(mGatt, null, GattErrorCode.GATT_CONNECTED_DEVICE_COUNT_CHANGED);
                    }
                }
            }
        }
    }
}
