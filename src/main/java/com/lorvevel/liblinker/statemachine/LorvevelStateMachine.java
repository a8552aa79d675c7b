/*
 * Drives one SPP or GATT physical link through disconnected, connecting, connected, initializing,
 * check-ready and disconnecting states by turning public calls and physical-layer callbacks into
 * queued messages. Public methods such as connect, init, disconnect, reconnect and send only post
 * a command, and the current state decides what it means; a command with no case in that state is
 * ignored. A state that wants to move on records a follow-up message id, requests the transition
 * and defers anything that arrives before it leaves. BaseState.exit then posts that id so the next
 * state starts its work; for example, MSG_CONNECT in DisconnectedState makes ConnectingState
 * receive MSG_CONNECTING and call open. Physical callbacks post MSG_CONNECTED, MSG_INITIALIZED and
 * MSG_DISCONNECTED into the same queue, while data, MTU changes, failures and waiting notices go
 * straight to the LorvevelStateListener.
 */
package com.lorvevel.liblinker.statemachine;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Message;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.gatt.GattErrorCode;
import com.lorvevel.liblinker.physical.gatt.GattListener;
import com.lorvevel.liblinker.physical.spp.SppController;
import com.lorvevel.liblinker.physical.spp.SppListener;

public class LorvevelStateMachine extends StateMachine {

    /**
     * Not final because for GATT links the constructor appends the machine name, giving each
     * machine its own log tag and listener key.
     */
    private String TAG = "LorvevelStateMachine";

    /**
     * Command ids posted by the public methods. Ids 11 and up are follow-ups posted by
     * BaseState.exit or by physical callbacks. Every follow-up id is above zero, which the
     * pending-transition checks in processMessage rely on.
     */
    private static final int MSG_RESET = 0;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;
    private static final int MSG_INITIALIZE = 3;
    private static final int MSG_SEND_DATA = 4;
    private static final int MSG_CHECK_READY = 5;


    private static final int MSG_CONNECTING = 11;
    private static final int MSG_CONNECTED = 12;
    private static final int MSG_DISCONNECTING = 21;
    private static final int MSG_DISCONNECTED = 22;
    private static final int MSG_INITIALIZING = 31;
    private static final int MSG_INITIALIZED = 32;
    private static final int MSG_CHECKING_READY = 51;

    /**
     * Field initializers create one instance of each state before the constructor body adds them.
     */
    private State mDisconnectedState = new DisconnectedState();
    private State mConnectingState = new ConnectingState();
    private State mConnectedState = new ConnectedState();
    private State mInitializingState = new InitializingState();
    private State mCheckReadyState = new CheckReadyState();
    private State mDisconnectingState = new DisconnectingState();

    private AbstractPhysical mPhysical;
    private LorvevelStateListener mListener;
    private LinkParam mLinkParam;

    /**
     * Retry limit shared by ConnectingState and DisconnectingState. With 2, open is tried up to
     * four times and close up to three times before giving up.
     */
    private int mMaxRetryCount = 2;
    /**
     * Set true when ConnectedState handles MSG_CONNECTED and false when a disconnect is reported.
     * It is volatile so isConnected sees the latest value from any thread.
     */
    private volatile boolean mIsConnected = false;

    public LorvevelStateMachine(String name, AbstractPhysical physical, LorvevelStateListener listener) {
        super(name);
        mPhysical = physical;
        mListener = listener;

        // Every state is added with a null parent, so the hierarchy is flat and each state handles
        // all of its own messages.
        addState(mDisconnectedState, null);
        addState(mConnectingState, null);
        addState(mConnectedState, null);
        addState(mInitializingState, null);
        addState(mDisconnectingState, null);
        addState(mCheckReadyState, null);

        setInitialState(mDisconnectedState);

        // mSppListener and mGattListener are field initializers, so they already exist when
        // registered here. A physical that is neither type gets no listener and never posts
        // callback messages.
        if (SppController.class.isInstance(physical)) {
            ((SppController) physical).addSppStateListener(TAG, mSppListener);
        } else if (GattController.class.isInstance(physical)) {
            // The rename happens before registration, so the GATT listener is stored under the
            // per-machine tag.
            TAG = this.TAG + "_" + name;
            gLogger.d(TAG, "rename TAG");
            ((GattController) physical).addGattStateListener(TAG, mGattListener);
        }
        // Started last, after every state is added and the listeners are registered.
        start();
    }


    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    @Override
    protected final void onHalting() {
        gLogger.d(TAG, "function = halting");

        synchronized (this) {
            // Wakes any thread waiting on this machine's monitor once it halts.
            this.notifyAll();
        }
    }

    /* control points */
    public final boolean connect(LinkParam param) {
        gLogger.d(TAG, "function = connect()");
        // Stored before the message is posted because ConnectingState reads mLinkParam when
        // MSG_CONNECTING arrives.
        mLinkParam = param;
        sendMessage(MSG_CONNECT);
        // Always true; the real outcome comes later through LorvevelStateListener.
        return true;
    }

    public final boolean init() {
        gLogger.d(TAG, "function = init()");
        // Only ConnectedState acts on MSG_INITIALIZE; every other state ignores it.
        sendMessage(MSG_INITIALIZE);
        return true;
    }

    public final boolean disconnect() {
        gLogger.d(TAG, "function = disconnect()");
        sendMessage(obtainMessage(MSG_DISCONNECT));
        return true;
    }

    public final boolean reconnect() {
        gLogger.d(TAG, "function = reconnect()");
        // Only DisconnectedState handles MSG_CHECK_READY. It moves to CheckReadyState, which
        // starts watching for the device to become connectable.
        sendMessage(MSG_CHECK_READY);
        return true;
    }

    public final void setLinkParam(LinkParam param) {
        gLogger.d(TAG, "function = setLinkParam()");
        mLinkParam = param;
    }

    public final boolean send(byte[] data) {
        Message m = new Message();
        m.what = MSG_SEND_DATA;
        // The array goes by reference and is written only if the machine is in ConnectedState when
        // the message is processed; other states have no case for it.
        m.obj = data;
        sendMessage(m);
        return true;
    }

    public final boolean isConnected() {
        return mIsConnected;
    }

    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");

        // Releases only the physical link, and skips it when none was given.
        if (mPhysical != null) {
            mPhysical.destroy();
        }
        gLogger.d(TAG, "state = destroy() done");
    }

    abstract class BaseState extends State {
        protected volatile String _stateName = "BaseState";
        protected volatile int _retry = 0;
        /**
         * A value of -1 means no transition is pending; a positive value is the message id to post
         * when this state exits.
         */
        protected volatile int _exitMsgID = -1;

        @Override
        public final void enter() {
            // Reset on every entry, so the retry count and pending flag start fresh each visit.
            // Messages a state sends to itself do not re-enter it, so _retry keeps counting across
            // them.
            _exitMsgID = -1;
            _retry = 0;
        }

        @Override
        public final void exit() {
            // Posting here, after the transition, makes the follow-up arrive in the new state. A
            // state left without setting an id, such as the failure path of InitializingState or
            // MSG_RESET in CheckReadyState, sends nothing on.
            if (_exitMsgID >= 0) {
                sendMessage(obtainMessage(_exitMsgID));
            }
        }

        @Override
        public abstract boolean processMessage(Message msg);
    }

    class DisconnectedState extends BaseState {

        public DisconnectedState() {
            _stateName = "DisconnectedState";
        }

        @Override
        public final boolean processMessage(Message msg) {
            // A positive id means transitionTo was already requested. Deferring keeps later
            // messages for the next state instead of acting on them here.
            if (_exitMsgID > 0) {
                deferMessage(msg);
                return HANDLED;
            }

            int message = msg.what;
            switch (message) {
                case MSG_CHECK_READY:
                    _exitMsgID = MSG_CHECKING_READY;
                    transitionTo(mCheckReadyState);
                    break;
                case MSG_CONNECT:
                    _exitMsgID = MSG_CONNECTING;
                    transitionTo(mConnectingState);
                    break;
                case MSG_DISCONNECTED:
                    mIsConnected = false;
                    // Stops any running connectable check, then reports the disconnect.
                    mPhysical.stopCheckConnectable();
                    mListener.onDisconnected();
                    break;
            }

            return HANDLED;
        }
    }

    class ConnectingState extends BaseState {
        public ConnectingState() {
            _stateName = "ConnectingState";
        }

        @Override
        public final boolean processMessage(Message msg) {
            if (_exitMsgID > 0) {
                deferMessage(msg);
                return HANDLED;
            }

            int message = msg.what;

            switch (message) {
                case MSG_CONNECTING:
                    gLogger.d(TAG, "state = mPhysical.open() type: " + mLinkParam.getLinkType().toString());
                    // A return of 0 means success, and nothing more happens here; the state waits
                    // for MSG_CONNECTED from a physical callback.
                    int failReason = mPhysical.open(mLinkParam);
                    gLogger.d(TAG, "state = ret: " + failReason);


                    // Every branch ends in break, so the body runs at most once per message, and a
                    // retry means reposting MSG_CONNECTING. With mMaxRetryCount 2, failures with
                    // _retry 0, 1 and 2 each sleep and repost, and the fourth failure, with _retry
                    // 3, moves to DisconnectedState.
                    while (failReason != 0) {
                        // 3003: GATT already connected
                        if (failReason == GattErrorCode.GATT_ALREADY_CONNECTED) {
                            gLogger.d(TAG, "state = GATT_ALREADY_CONNECTED");
                            // Treated as success: the MSG_CONNECTED posted here leads to
                            // ConnectedState as below.
                            sendMessage(obtainMessage(MSG_CONNECTED));
                            break;
                        }

                        if (_retry > mMaxRetryCount) {
                            gLogger.d(TAG, "error = out of retry limit");
                            _exitMsgID = MSG_DISCONNECTED;
                            transitionTo(mDisconnectedState);
                            break;
                        }


                        gLogger.d(TAG, "state = retry connect");
                        _retry++;

                        try {
                            // The sleep blocks the machine's thread, so no other message is
                            // processed during the 500 ms wait.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            gLogger.e(e);
                        }

                        sendMessage(obtainMessage(MSG_CONNECTING));
                        break;
                    }
                    break;

                case MSG_CONNECTED:
                    // MSG_CONNECTED is handled twice: here it triggers the transition, and the
                    // copy posted on exit makes ConnectedState set mIsConnected and call
                    // onConnected.
                    _exitMsgID = MSG_CONNECTED;
                    transitionTo(mConnectedState);
                    break;

                case MSG_DISCONNECT:
                    _exitMsgID = MSG_DISCONNECTING;
                    transitionTo(mDisconnectingState);
                    break;

                case MSG_DISCONNECTED:
                    // A drop while connecting returns to DisconnectedState, which reports
                    // onDisconnected.
                    _exitMsgID = MSG_DISCONNECTED;
                    transitionTo(mDisconnectedState);
                    break;
            }

            return HANDLED;
        }
    }

    class ConnectedState extends BaseState {
        public ConnectedState() {
            _stateName = "ConnectedState";
        }

        @Override
        public final boolean processMessage(Message msg) {
            if (_exitMsgID > 0) {
                deferMessage(msg);
                return HANDLED;
            }

            int message = msg.what;
            byte[] data = null;
            switch (message) {
                case MSG_INITIALIZE:
                    _exitMsgID = MSG_INITIALIZING;
                    // The command is deferred along with the transition, and the actual work
                    // starts from the MSG_INITIALIZING posted on exit.
                    deferMessage(msg);
                    transitionTo(mInitializingState);
                    break;

                case MSG_INITIALIZED:
                    // Reached through the MSG_INITIALIZED posted when InitializingState exits, or
                    // one arriving while already connected.
                    mListener.onInitialized();
                    break;

                case MSG_DISCONNECT:
                    _exitMsgID = MSG_DISCONNECTING;
                    transitionTo(mDisconnectingState);
                    break;

                case MSG_SEND_DATA:
                    data = (byte[]) msg.obj;
                    mPhysical.write(data);
                    break;

                case MSG_CONNECTED:
                    mIsConnected = true;
                    mListener.onConnected();
                    break;

                case MSG_DISCONNECTED:
                    _exitMsgID = MSG_DISCONNECTED;
                    transitionTo(mDisconnectedState);
                    break;
            }


            return HANDLED;
        }
    }

    class InitializingState extends BaseState {
        public InitializingState() {
            _stateName = "InitializingState";
        }

        @Override
        public final boolean processMessage(Message msg) {
            if (_exitMsgID > 0) {
                deferMessage(msg);
                return HANDLED;
            }

            int message = msg.what;
            switch (message) {
                case MSG_INITIALIZING:
                    // A non-zero result is reported and the machine returns to ConnectedState
                    // without a follow-up id, so onConnected is not called again and mIsConnected
                    // stays as it was. A zero result waits for MSG_INITIALIZED from the physical
                    // layer.
                    int failReason = mPhysical.init();
                    if (failReason != 0) {
                        mListener.onFailed(failReason);
                        transitionTo(mConnectedState);
                    }
                    break;

                case MSG_INITIALIZED:
                    // MSG_INITIALIZED comes from onSppInitialized or onGattTxRxInitialized.
                    _exitMsgID = MSG_INITIALIZED;
                    transitionTo(mConnectedState);
                    break;

                case MSG_DISCONNECT:
                    _exitMsgID = MSG_DISCONNECTING;
                    transitionTo(mDisconnectingState);
                    break;

                case MSG_DISCONNECTED:
                    _exitMsgID = MSG_DISCONNECTED;
                    // A drop during init goes to CheckReadyState with MSG_DISCONNECTED.
                    // CheckReadyState reports the disconnect and starts the connectable check.
                    transitionTo(mCheckReadyState);
                    break;
            }


            return HANDLED;
        }
    }

    class CheckReadyState extends BaseState {
        public CheckReadyState() {
            _stateName = "CheckReadyState";
        }

        @Override
        public final boolean processMessage(Message msg) {
            if (_exitMsgID > 0) {
                deferMessage(msg);
                return HANDLED;
            }

            int message = msg.what;
            switch (message) {
                case MSG_CHECKING_READY:
                    // The physical layer answers through onSppReadyToReconnect or
                    // onGattReadyToReconnect, which post MSG_CONNECT.
                    mPhysical.startCheckConnectable();
                    break;

                case MSG_DISCONNECTED:
                    // Unlike DisconnectedState, this state starts the connectable check after
                    // reporting, so a reconnect can follow.
                    mIsConnected = false;
                    mListener.onDisconnected();
                    mPhysical.startCheckConnectable();
                    break;

                case MSG_DISCONNECT:
                    // Every case that leaves this state stops the connectable check first.
                    mPhysical.stopCheckConnectable();
                    _exitMsgID = MSG_DISCONNECTED;
                    transitionTo(mDisconnectedState);
                    break;

                case MSG_RESET:
                    // Posted by the error callbacks. No follow-up id is set, so DisconnectedState
                    // receives nothing and onDisconnected is not called.
                    mPhysical.stopCheckConnectable();
                    transitionTo(mDisconnectedState);
                    break;

                case MSG_CONNECT:
                    mPhysical.stopCheckConnectable();
                    _exitMsgID = MSG_CONNECTING;
                    transitionTo(mConnectingState);
                    break;
            }


            return HANDLED;
        }
    }


    class DisconnectingState extends BaseState {
        public DisconnectingState() {
            _stateName = "DisconnectingState";
        }

        @Override
        public final boolean processMessage(Message msg) {
            if (_exitMsgID > 0) {
                deferMessage(msg);
                return HANDLED;
            }

            int message = msg.what;
            switch (message) {
                case MSG_DISCONNECTING:
                    // The limit is checked before close, so close runs at most three times with
                    // mMaxRetryCount 2: attempts with _retry 0, 1 and 2, then the repost with
                    // _retry 3 gives up and moves to DisconnectedState.
                    if (_retry > mMaxRetryCount) {
                        _exitMsgID = MSG_DISCONNECTED;
                        transitionTo(mDisconnectedState);
                        break;
                    }

                    // A zero result waits here for MSG_DISCONNECTED from the physical callback.
                    int failReason = mPhysical.close();
                    if (failReason != 0) {

                        gLogger.d(TAG, "state = retry disconnect");
                        _retry++;

                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            gLogger.e(e);
                        }

                        sendMessage(obtainMessage(MSG_DISCONNECTING));
                    }


                    break;

                case MSG_DISCONNECTED:
                    _exitMsgID = MSG_DISCONNECTED;
                    transitionTo(mDisconnectedState);
                    break;
            }


            return HANDLED;
        }
    }


    /**
     * Connection events become queued messages, while data, errors and waiting notices reach
     * mListener directly, whatever the current state.
     */
    public SppListener mSppListener = new SppListener() {

        @Override
        public void onSppDataReceived(byte[] data) {
            mListener.onDataReceived(data);
        }

        @Override
        public void onSppConnected() {
            gLogger.d(TAG, "function = onSppConnected");
            sendMessage(obtainMessage(MSG_CONNECTED));
        }

        @Override
        public void onSppInitialized() {
            gLogger.d(TAG, "function = onSppInitialized");
            sendMessage(obtainMessage(MSG_INITIALIZED));
        }

        @Override
        public void onSppDisconnected() {
            gLogger.d(TAG, "function = onSppDisconnected");
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }


        @Override
        public void onSppError(int failureCode) {
            gLogger.d(TAG, "function = onSppError: " + failureCode);

            // The check compares against the literal name, so it must match the name
            // CheckReadyState reports. In other states only the failure is reported.
            if (getCurrentState().getName().equals("CheckReadyState")) {
                sendMessage(obtainMessage(MSG_RESET));
            }

            mListener.onFailed(failureCode);
        }

        @Override
        public void onSppWaitingReady() {
            gLogger.d(TAG, "function = onSppWaitingReady");
            mListener.onWaitingConnectable();
        }

        @Override
        public void onSppReadyToReconnect() {
            gLogger.d(TAG, "function = onSppReadyToReconnect");
            sendMessage(obtainMessage(MSG_CONNECT));
        }
    };

    public GattListener mGattListener = new GattListener() {

        @Override
        public void onGattCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            gLogger.d(TAG, "function = onGattCharacteristicChanged");

            // Notification data skips the queue and reaches mListener in any state.
            mListener.onDataReceived(characteristic.getValue());
        }

        @Override
        public void onGattConnected(BluetoothGatt gatt) {
            gLogger.d(TAG, "function = onGattConnected");

            sendMessage(obtainMessage(MSG_CONNECTED));
        }

        @Override
        public void onGattDisconnected(BluetoothGatt gatt) {
            gLogger.d(TAG, "function = onGattDisconnected");
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }

        @Override
        public void onGattFailed(BluetoothGatt gatt, String taskname, int failureCode) {
            gLogger.d(TAG, "function = onGattFailed: " + failureCode);

            if (getCurrentState().getName().equals("CheckReadyState")) {
                sendMessage(obtainMessage(MSG_RESET));
            }

            mListener.onFailed(failureCode);
        }

        @Override
        public void onGattNotificationStateChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable, int failureCode) {
        }

        @Override
        public void onGattServicesDiscovered(BluetoothGatt gatt, int failureCode) {
            gLogger.d(TAG, "function = onGattServicesDiscovered");
        }

        @Override
        public void onGattTaskTimeout(BluetoothGatt gatt, String taskname, int failureCode) {
            gLogger.d(TAG, "function = onGattTaskTimeout: " + taskname);
            // Reports the fixed timeout code instead of the failureCode passed in.
            mListener.onFailed(GattErrorCode.GATT_TASK_TIMEOUT);
        }

        @Override
        public void onGattWaitingReady() {
            gLogger.d(TAG, "function = onGattWaitingReady");
            mListener.onWaitingConnectable();
        }

        @Override
        public void onGattReadyToReconnect(String address) {
            gLogger.d(TAG, "function = onGattReadyToReconnect");
            gLogger.d(TAG, "variable = mLinkParam.getLinkAddress(): " + mLinkParam.getLinkAddress());
            gLogger.d(TAG, "variable = bdAddr: " + address);

            // When the reported address differs, ignoring case, the old one is kept as the related
            // address before switching. In both cases the link address becomes the reported one
            // before MSG_CONNECT is posted, so ConnectingState opens it.
            if (!mLinkParam.getLinkAddress().equalsIgnoreCase(address)) {
                mLinkParam.setRelatedAddress(mLinkParam.getLinkAddress());
                mLinkParam.updateLinkAddress(address);
            } else {
                mLinkParam.updateLinkAddress(address);
            }

            sendMessage(obtainMessage(MSG_CONNECT));
        }

        @Override
        public void onGattMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            gLogger.d(TAG, "function = onGattMtuChanged: " + mtu);
            mListener.onMtuChanged(mtu);
        }

        @Override
        public void onGattTxRxInitialized(BluetoothGatt gatt) {
            gLogger.d(TAG, "function = onGattTxRxInitialized");

            // Lets InitializingState finish, or is reported directly if ConnectedState is current.
            sendMessage(MSG_INITIALIZED);
        }

        @Override
        public void onGattReadRemoteRssi(BluetoothGatt gatt, int rssi, int failureCode) {
        }

    };
}
