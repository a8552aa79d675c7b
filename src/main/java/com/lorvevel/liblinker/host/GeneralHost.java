/*
 * Runs one Bluetooth link, SPP or GATT LE depending on LinkParam, through LorvevelStateMachine,
 * with H4 framing. State-machine callbacks are passed on to the host state listeners. Received
 * bytes go into the RX queue, where RxParsingThread turns them into packets through the transport
 * and delivers them to the data listeners. The thread starts on onInitialized and stops on
 * onDisconnected. send() frames data into packets no longer than mMaxPacketLength and writes them
 * one by one through the state machine. A broadcast receiver closes the bus when the tracked
 * device's A2DP or LE audio profile disconnects, or when the adapter turns off; releaseResource
 * unregisters it.
 */
package com.lorvevel.liblinker.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.spp.SppController;
import com.lorvevel.liblinker.physical.spp.SppErrorCode;
import com.lorvevel.liblinker.statemachine.LorvevelStateListener;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

/**
 * Host for an SPP or GATT link, driven by LorvevelStateMachine. It also watches phone Bluetooth
 * broadcasts so the bus closes when the tracked device or the adapter goes away.
 */
public class GeneralHost extends AbstractHost {
    /**
     * Gains an address suffix partway through the constructor, so the first debug line there still
     * uses the plain tag.
     */
    String TAG = "GeneralHost";
    RxParsingThread mRxParsingThread;
    LorvevelStateMachine mStateMachine;
    /**
     * True only between reopen() and the next init() or closeBus(); while it is set, an LE audio
     * disconnect broadcast does not close the bus.
     */
    boolean mIsWaitingConnectable;
    private LorvevelStateListener mLorvevelStateListener = new LorvevelStateListener() {

        @Override
        public void onMtuChanged(int mtu) {
            // The packet limit is three bytes below the reported MTU.
            int maxPacketLength = mtu - 3;

            // The limit can only shrink. Example: a LinkParam MTU of 512 starts it at 512;
            // onMtuChanged(247) lowers it to 244; a later onMtuChanged(517) gives 514, which is
            // not smaller, so it stays 244.
            if (maxPacketLength < mMaxPacketLength) {
                mMaxPacketLength = maxPacketLength;
            }
        }

        @Override
        public void onDataReceived(byte[] data) {
            // Runs on the state machine's callback thread and only queues the bytes; parsing
            // happens on RxParsingThread.
            addRxIncome(data);
        }

        @Override
        public void onConnected() {
            mHostStateListenerMgr.onHostConnected();
        }

        @Override
        public void onInitialized() {
            // The thread is started first, and its queue and transport resets run before listeners
            // learn the link is ready, so data they send in response is not wiped.
            startRxThread();
            mHostStateListenerMgr.onHostInitialized();
        }

        @Override
        public void onDisconnected() {
            // Pending scheduled data is dropped before listeners are told, and the RX thread is
            // stopped last.
            mTxScheduler.clear();
            mHostStateListenerMgr.onHostDisconnected();
            stopRxThread();
        }

        @Override
        public void onFailed(int errCode) {
            mHostStateListenerMgr.onHostError(errCode);
        }

        @Override
        public void onWaitingConnectable() {
            mHostStateListenerMgr.onHostWaitingConnectable();
        }

    };

    // Phone current state listener to control host
    public BroadcastReceiver mPhoneStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice bluetoothDevice;

            // Each branch acts only when the broadcast's device address matches mLinkParam,
            // compared without regard to case.
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, 0);
                gLogger.d(TAG, "variable = mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                gLogger.d(TAG, "variable = state: " + state);
                bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (null != bluetoothDevice && null != mLinkParam) {
                    gLogger.d(TAG, "variable = BDA: " + bluetoothDevice.getAddress());

                    if (bluetoothDevice.getAddress().equalsIgnoreCase(mLinkParam.getLinkAddress())) {
                        if (state == BluetoothA2dp.STATE_DISCONNECTED) {
                            gLogger.d(TAG, "state = BluetoothA2dp STATE_DISCONNECTED");
                            closeBus();
                        }
                    }
                }
            } else if (action.equals("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED")) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                gLogger.d(TAG, "variable = mLeaListener: ACTION_LE_AUDIO_CONNECTION_STATE_CHANGED");
                gLogger.d(TAG, "variable = state: " + state);
                bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (null != bluetoothDevice && null != mLinkParam) {
                    gLogger.d(TAG, "variable = BDA: " + bluetoothDevice.getAddress());

                    if (bluetoothDevice.getAddress().equalsIgnoreCase(mLinkParam.getLinkAddress())) {
                        // After reopen() the LE audio drop is expected, so it is ignored while
                        // mIsWaitingConnectable is set.
                        if (state == BluetoothProfile.STATE_DISCONNECTED && !mIsWaitingConnectable) {
                            gLogger.d(TAG, "state = BluetoothLeAudio STATE_DISCONNECTED");
                            closeBus();
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra counts as STATE_OFF and closes the bus.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_OFF");
                        closeBus();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_TURNING_OFF");
                        closeBus();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        gLogger.d(TAG, "state = BluetoothAdapter STATE_TURNING_ON");
                        break;
                }
            }
        }
    };

    /**
     * Sets up the logger and tag first, then the physical controller, the H4 transport and the
     * state machine, and finally registers the phone-state receiver. Only SPP and GATT_LE create a
     * physical layer; any other link type leaves mPhysical null, and isOpened() then always
     * returns false.
     */
    public GeneralHost(Context ctx, LinkParam param) {
        super(ctx);
        mLinkParam = param;
        // Seeds the packet limit from the configured MTU; onMtuChanged can only lower it.
        mMaxPacketLength = mLinkParam.getMtu();
        gLogger = LorvevelLoggerMgr.getInstance().getLogger(mLinkParam.getLinkAddress());
        mHostStateListenerMgr.setLogger(gLogger);
        mHostDataListenerMgr.setLogger(gLogger);
        mTxScheduler.setLogger(gLogger);
        gLogger.d(TAG, "variable = bdAddr: " + mLinkParam.getLinkAddress() + "; linkType: " + param.getLinkType());
        // The tag now includes the link address, so logs from different hosts can be told apart.
        TAG = "GeneralHost_" + mLinkParam.getLinkAddress();
        gLogger.d(TAG, "rename TAG");

        // Initial physical
        switch (param.getLinkType()) {
            case SPP:
                mPhysical = new SppController(mCtx);
                break;
            case GATT_LE:
                mPhysical = new GattController(mCtx);
                break;
            default:
                break;
        }

        // H4 always produces a non-null transport, so setLogger on the next line has a target.
        changeTransport(AbstractTransport.Type.H4);
        mTransport.setLogger(gLogger);
        mStateMachine = new LorvevelStateMachine(mLinkParam.getLinkAddress(), mPhysical, mLorvevelStateListener);
        mStateMachine.setLogger(gLogger);
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        phoneStateFilter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        phoneStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered for every instance, so each GeneralHost needs releaseResource() to unregister
        // it.
        mCtx.registerReceiver(mPhoneStateListener, phoneStateFilter);
    }

    public final boolean openBus() {
        gLogger.d(TAG, "function = openBus()");
        return connect();
    }

    /**
     * Clears the waiting flag so that LE audio disconnects close the bus again.
     */
    public final boolean init() {
        gLogger.d(TAG, "function = init()");
        mIsWaitingConnectable = false;
        return mStateMachine.init();
    }

    public final boolean closeBus() {
        gLogger.d(TAG, "function = closeBus()");
        mIsWaitingConnectable = false;
        return mStateMachine.disconnect();
    }

    /**
     * Sets the waiting flag before reconnecting, so the LE audio disconnect that comes with the
     * reconnect does not close the bus.
     */
    public final boolean reopen() {
        gLogger.d(TAG, "function = reopen()");
        mIsWaitingConnectable = true;
        return mStateMachine.reconnect();
    }

    /**
     * Returns true only when both members exist and the state machine reports connected; otherwise
     * it logs the link type and the current state name.
     */
    public final boolean isOpened() {

        if (mStateMachine == null || mPhysical == null) {
            gLogger.d(TAG, "state = mStateMachine or mPhysical is null");
            return false;
        }

        if (mStateMachine.isConnected()) {
            return true;
        }

        // getLinkParam() and getCurrentState() are called only for logging.
        String currentState = mStateMachine.getCurrentState().getName();
        gLogger.d(TAG, "variable = currentState getLinkType: " + mStateMachine.getLinkParam().getLinkType());
        gLogger.d(TAG, "variable = currentState is " + currentState);
        return false;

    }

    /**
     * Sends right away without going through the scheduler, so it can run while a scheduled item
     * is still waiting for unlockScheduler.
     */
    public final boolean send(byte[] data) {
        if (!isOpened()) {
            gLogger.e(TAG, "error = bus is not opened");
            return false;
        }

        // The transport splits and frames the data into its TX queue, with each packet capped at
        // mMaxPacketLength.
        if (!mTransport.parseTxDataToPacket(data, mMaxPacketLength)) {
            gLogger.e(TAG, "error = failed in parseTxDataToPacket");
            return false;
        }

        // Writes every queued packet in order; the state machine's send result is not checked.
        while (mTransport.getTxPacketQueueSize() > 0) {
            byte[] packet = mTransport.getTxPacketFront();
            mStateMachine.send(packet);
            mTransport.popTxPacketFront();
        }

        return true;
    }

    public final void sendToScheduler(TxScheduler.ITxScheduledData scheduledData) {
        mTxScheduler.scheduleData(scheduledData);
    }

    public final void unlockScheduler(String key) {
        mTxScheduler.notifyScheduleComplete(key);
    }

    /**
     * Steps run in order inside one try block: if one throws, the rest, including unregistering
     * the receiver, are skipped without any log.
     */
    public final void releaseResource() {
        try {
            stopRxThread();
            mTxScheduler.clear();
            mStateMachine.destroy();
            mCtx.unregisterReceiver(mPhoneStateListener);
        } catch (Exception exception) {
        }
    }

    /**
     * Unlike updateLinkParam, this keeps the current logger and mMaxPacketLength and only updates
     * the parameters here and in the state machine.
     */
    public final void setLinkParam(LinkParam param) {
        gLogger.d(TAG, "function = setLinkParam()");
        mLinkParam = param;
        mStateMachine.setLinkParam(param);
    }

    /**
     * Returns true once connect() is issued without throwing; the result of the connection arrives
     * later through the state listener.
     */
    final boolean connect() {
        gLogger.d(TAG, "function = connect()");

        try {
            mStateMachine.connect(mLinkParam);
            return true;
        } catch (Exception exception) {
            gLogger.e(exception);
            // This error code is reported for GATT links as well.
            mHostStateListenerMgr.onHostError(SppErrorCode.SPP_CONNECTION_ERROR);
            return false;
        }
    }

    /**
     * Tells the thread to stop and waits up to one second for it to end.
     */
    final void stopRxThread() {
        try {
            if (mRxParsingThread != null) {
                synchronized (mRxParsingThread) {
                    if (mRxParsingThread != null) {
                        gLogger.d(TAG, "state = stopRxThread");
                        mRxParsingThread.interrupt();
                        // interrupt() is overridden to clear the run flag, so the thread stops at
                        // its next loop check and join waits for that.
                        mRxParsingThread.join(1000);
                    }
                }
            }
        } catch (Exception exception) {
            gLogger.e(exception);
        }

        // Cleared even if join timed out, so the next startRxThread creates a new thread without
        // waiting for the old one.
        mRxParsingThread = null;
    }

    /**
     * Stops any earlier thread, then empties both queues and the transport's RX buffer and packet
     * queue, so bytes left over from a previous connection are never parsed.
     */
    final void startRxThread() {
        // just in case
        stopRxThread();
        clearTxIncome();
        clearRxIncome();
        mTransport.clearRxBuffer();
        mTransport.clearRxPacketQueue();
        gLogger.d(TAG, "state = startRxThread()");
        mRxParsingThread = new RxParsingThread();
        mRxParsingThread.start();
    }

    /**
     * Moves received bytes from the RX queue into the transport, then delivers each completed
     * packet to the data listeners.
     */
    class RxParsingThread extends Thread {
        private boolean isRunning = true;

        public RxParsingThread() {
        }

        // Basic rule is using transport buffer as the first priority
        // 1. Move data from RX income queue to transport buffer
        // 2. Do parsing
        // 3. Move packets to receiver
        @Override
        public final void run() {
            gLogger.d(TAG, "state = RxParsingThread is running");

            // While the RX queue is empty, it polls every millisecond.
            while (isRunning) {
                if (getRxIncomeQueueSize() == 0) {
                    try {
                        Thread.sleep(1);
                    } catch (Exception exception) {
                        gLogger.e(exception);
                    }

                    continue;
                }

                // Drains the queue chunk by chunk until it is empty, parsing needs more data, or
                // the thread is told to stop.
                while (isRunning) {
                    try {
                        if (getRxIncomeQueueSize() == 0) {
                            break;
                        }

                        // The chunk is removed before parsing, so a failed parse does not retry
                        // it.
                        byte[] data = getRxIncomeFront();
                        popRxIncomeFront();

                        // A false result ends the inner loop, and control returns to the outer
                        // poll to wait for more bytes.
                        if (!mTransport.parseRxDataToPacket(data)) {
                            // need more data
                            break;
                        }

                        // Delivers every finished packet in arrival order; an exception here or in
                        // parsing is swallowed and the loop goes on.
                        while (mTransport.getRxPacketQueueSize() > 0) {
                            byte[] readyPacket = mTransport.getRxPacketFront();
                            mHostDataListenerMgr.onHostPacketReceived(readyPacket);
                            mTransport.popRxPacketFront();
                        }
                    } catch (Exception unused) {
                    }
                }
            }

            gLogger.d(TAG, "state = RxParsingThread is stopped");
        }

        @Override
        public final void interrupt() {
            gLogger.d(TAG, "state = RxParsingThread: interrupt");
            isRunning = false;
        }
    }

}
