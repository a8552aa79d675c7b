/*
 * Manages one Bluetooth RFCOMM serial link and reports its events to registered SppListener
 * objects. As a client, open() connects the socket and a later init() takes its streams and starts
 * a ConnectedThread that reads chunks and passes them to listeners. As a server, listen() does
 * both steps in one call. close() stops the reader and tears down the streams and socket. A
 * separate reconnect path, startCheckConnectable(), polls on a Timer until the peer's A2DP profile
 * reports connected, then signals onSppReadyToReconnect and arms a timer that clears the retry
 * counter.
 */
package com.lorvevel.liblinker.physical.spp;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblogger.LorvevelLoggerMgr;
import com.lorvevel.libutils.Converter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SppController extends AbstractPhysical {
    private final static String TAG = "LorvevelSPP";

    private ConnectedThread mConnectedThread;
    /**
     * Static, so one listener and one A2DP proxy are shared by every SppController instance. A
     * null proxy makes the next CheckProfileTask tick request a new one.
     */
    static MyProfileServiceListener gMyProfileServiceListener ;
    static BluetoothA2dp gBluetoothProfileA2DP = null;
    /**
     * Volatile because connect, listen and disconnect write it on different threads and isOpened()
     * may read it from any thread.
     */
    volatile boolean mIsConnected;
    Context mCtx;
    // Member fields
    SppLinkParam mSppLinkParam;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothSocket mbsSocket = null;
    private InputStream mInStream = null;
    private OutputStream mOutStream = null;
    /**
     * Connect, init and disconnect callbacks, and each A2DP state check, are posted to the main
     * looper through this handler.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards the socket, streams and timers against concurrent connect, write, disconnect and
     * timer work.
     */
    private Object mFlowLock = new Object();
    private Timer mTimerForCheckProfile;
    private TimerTask mTimerTaskForCheckProfile;
    // period: to check A2DP profile & connectable status
    private int PERIOD_MS_TO_CHECK_PROFILE = 6000;
    // maximum count: for error counter
    private int MAX_COUNT_OF_PROFILE_CHECK = 40;
    // delay: after A2DP profile & connectable is done
    private int DELAY_MS_TO_NOTIFY_CONNECTABLE = 2000;
    private Timer mTimerForConnectionError;
    private TimerTask mTimerTaskForConnectionError;
    /**
     * Counts polling ticks, plus restarts of checking while the stable-connection timer runs. It
     * is reset to 0 when the limit is hit or when that timer fires.
     */
    private int mConnectionErrorCounter = 0;

    // Listener
    private SppListenerMgr mSppListenerMgr = new SppListenerMgr();

    public final void addSppStateListener(String clsName, SppListener cls) {
        mSppListenerMgr.addListener(clsName, cls);
    }

    public final void removeSppStateListener(String clsName) {
        mSppListenerMgr.removeListener(clsName);
    }

    /**
     * Runs for A2DP connection-state broadcasts. It acts only when the device matches the current
     * link address and the state is STATE_CONNECTED.
     */
    public BroadcastReceiver mPhoneStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing extra defaults to 0, which matches neither branch below, so nothing
                // happens.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                gLogger.d(TAG, "variable = mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                gLogger.d(TAG, "variable = state: " + state);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Before open() has set mSppLinkParam there is no address to compare against, so
                // the broadcast is ignored.
                if( device == null || mSppLinkParam == null ) {
                    return;
                }
                gLogger.d(TAG, "variable = BDA: " + device.getAddress());
                // The match ignores case, so addresses stored in lower case still match.
                if(device.getAddress().equalsIgnoreCase(mSppLinkParam.getLinkAddress())) {
                    if (state == BluetoothProfile.STATE_CONNECTING) {
                        gLogger.d(TAG, "state = BluetoothA2dp STATE_CONNECTING");
                    } else if (state == BluetoothProfile.STATE_CONNECTED) {
                        gLogger.d(TAG, "state = BluetoothA2dp STATE_CONNECTED");
                        doPostActionOfA2dpConnected();
                    }
                }
            }
        }
    };
    
    private BluetoothServerSocket mServerSocket = null;
    /**
     * Receives the proxy requested by CheckProfileTask. Checking the state straight away means the
     * tick that had to request a proxy still gets its check.
     */
    class MyProfileServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            gLogger.d(TAG, "function = onServiceConnected, variable = profile is " +
                    profile);
            if (profile == BluetoothProfile.A2DP) {
                gBluetoothProfileA2DP = (BluetoothA2dp) proxy;
                // Relies on open() having already set mSppLinkParam.
                checkA2dpState(mSppLinkParam.getLinkAddress());
            }

        }

        @Override
        public final void onServiceDisconnected(int profile) {
            gLogger.d(TAG, "function = onServiceDisconnected, variable = profile is " +
                    profile);
            if (profile == BluetoothProfile.A2DP) {
                gBluetoothProfileA2DP = null;
            }
        }
    }

    /**
     * The receiver registered here stays active until destroy() unregisters it. A registration
     * failure is only logged.
     */
    public SppController(Context context) {

        mCtx = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            mCtx.registerReceiver(mPhoneStateListener, filter);
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Connect device
     */
    @Override
    public final synchronized int open(LinkParam param) {
        gLogger.d(TAG, "function = open: " + (param == null ? null : param.getLinkAddress()));
        // A null parameter fails before the logger is switched or any state changes.
        if ((param == null)) {
            gLogger.e(TAG, "error = address is invalid");
            return SppErrorCode.SPP_CONNECTION_ERROR;
        }
        // From here on, log output goes to a logger keyed by the link address.
        gLogger = LorvevelLoggerMgr.getInstance().getLogger(param.getLinkAddress());

        // The cast requires an SppLinkParam; any other LinkParam subtype throws
        // ClassCastException, which this method does not catch.
        mSppLinkParam = (SppLinkParam)param;
        // Get the BluetoothAdapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get the BLuetoothDevice object
        if ((mBluetoothAdapter == null) || (param.getLinkAddress() == null)) {
            gLogger.e(TAG, "error = BluetoothAdapter not initialized or invalid parameter.");
            return SppErrorCode.SPP_CONNECTION_ERROR;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            gLogger.e(TAG, "error = mBluetoothAdapter is not enable.");
            return SppErrorCode.SPP_CONNECTION_ERROR;
        }
        // The address must be in valid Bluetooth format, since getRemoteDevice throws
        // IllegalArgumentException for a malformed one.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(param.getLinkAddress());

        if (device == null) {
            gLogger.e(TAG, "error = Device not found.");
            return SppErrorCode.SPP_CONNECTION_ERROR;
        }

        // Only the socket is connected here. A caller must still call init() after SUCCESS to get
        // the streams and start the reader.
        return doConnect(device);
    }

    @Override
    public final int init() {
        // Depends on open() having set mBluetoothAdapter and mSppLinkParam; calling init() first
        // dereferences nulls.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mSppLinkParam.getLinkAddress());
        if(device == null) {
            gLogger.e(TAG, "error = Device not found.");
            return SppErrorCode.SPP_NOT_CONNECTED;
        }
        if(!isOpened()) {
            gLogger.e(TAG, "error = device not connected.");
            return SppErrorCode.SPP_NOT_CONNECTED;
        }

        return doInit(device);
    }
    /**
     * Disconnect device
     */
    @Override
    public final synchronized int close() {
        gLogger.d(TAG, "function = close()");
        // The instance lock is taken before mFlowLock, the same order the reader thread uses on
        // its error path, so the two paths cannot deadlock each other.
        synchronized (mFlowLock) {
            // cancel() only clears a flag. The reader leaves its blocking read() once
            // doDisconnect() closes the stream, and since it is no longer the current reader it
            // does not call close() itself.
            stopConnectedThread();
            return doDisconnect();
        }
    }

    @Override
    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");
        try {
            mCtx.unregisterReceiver(mPhoneStateListener);
        } catch (Exception e) {
            gLogger.e(e);
        }
        // Releases the shared static A2DP proxy if one is still held.
        if ((mBluetoothAdapter != null) && (gBluetoothProfileA2DP != null)) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, gBluetoothProfileA2DP);
        }
        // Listeners are cleared before close(), so the onSppDisconnected that close() posts is
        // sent only after they are removed.
        mSppListenerMgr.clearListener();
        close();
    }

    @Override
    public final boolean isOpened() {
        return mIsConnected;
    }

    /**
     * Write data to device
     */
    @Override
    public final int write(byte[] data) {
        // Holding mFlowLock keeps doDisconnect() from closing the stream in the middle of a write.
        synchronized (mFlowLock) {
            try {
                gLogger.d(TAG, "write = " + Converter.byte2HexStr(data));

                // Before init() or after close() the stream is null. The resulting exception is
                // caught, and the method returns 1 rather than an SppErrorCode constant.
                mOutStream.write(data);
            } catch (Exception e) {
                gLogger.e(e);
                return 1;
            }
            return SppErrorCode.SUCCESS;
        }
    }

    /**
     * Check connectable to start reconnect
     */
    @Override
    public final void startCheckConnectable() {
        gLogger.d(TAG, "function = startCheckConnectable");
        synchronized (mFlowLock) {
            // cancel timer
            if (mTimerForCheckProfile != null) {
                mTimerForCheckProfile.cancel();
                mTimerForCheckProfile = null;
            }
            if (mTimerTaskForCheckProfile != null) {
                mTimerTaskForCheckProfile.cancel();
                mTimerTaskForCheckProfile = null;
            }

            // if error timer is existed, count this attempt
            if (mTimerForConnectionError != null) {
                gLogger.d(TAG, "variable = mConnectionErrorCounter: " + mConnectionErrorCounter);
                mConnectionErrorCounter += 1;
            }

            // Below the limit, onSppWaitingReady fires and the first tick runs after one full
            // period, then every period after that. Otherwise onSppError is reported and the
            // counter starts over.
            if (mConnectionErrorCounter < MAX_COUNT_OF_PROFILE_CHECK) {
                mSppListenerMgr.onSppWaitingReady();
                // start timer for check A2DP
                mTimerTaskForCheckProfile = new CheckProfileTask();
                mTimerForCheckProfile = new Timer();
                mTimerForCheckProfile.schedule(mTimerTaskForCheckProfile,
                        PERIOD_MS_TO_CHECK_PROFILE, PERIOD_MS_TO_CHECK_PROFILE);
            } else {
                mSppListenerMgr.onSppError(SppErrorCode.SPP_CONNECTION_ERROR);
                mConnectionErrorCounter = 0;
            }
        }
    }

    /**
     * Runs on the Timer thread once per period. Each tick either requests the A2DP proxy or checks
     * the peer's state through the proxy it already holds.
     */
    class CheckProfileTask extends TimerTask {

        @Override
        public final void run() {

            // While the adapter is off, ticks return before counting, so that time does not use up
            // retries.
            if ((mBluetoothAdapter == null) || !mBluetoothAdapter.isEnabled()){
                return;
            }

            gLogger.d(TAG, "variable = PERIOD_MS_TO_CHECK_PROFILE: " +
                    PERIOD_MS_TO_CHECK_PROFILE);
            gLogger.d(TAG, "variable = MAX_COUNT_OF_PROFILE_CHECK: " +
                    MAX_COUNT_OF_PROFILE_CHECK);
            gLogger.d(TAG, "variable = mConnectionErrorCounter: " + mConnectionErrorCounter);

            // Once the count reaches the limit, polling stops, onSppError is reported and the
            // count resets for the next attempt.
            if (mConnectionErrorCounter >= MAX_COUNT_OF_PROFILE_CHECK) {
                gLogger.d(TAG, "state = Check Connectable Timeout!!");
                stopCheckConnectable();
                mSppListenerMgr.onSppError(SppErrorCode.SPP_CONNECTION_ERROR);
                mConnectionErrorCounter = 0;
            } else {
                // The scan mode is only logged. A value outside the three cases logs an empty
                // name.
                int scanMode = mBluetoothAdapter.getScanMode();
                String scanModeName = "";
                switch (scanMode) {
                    case BluetoothAdapter.SCAN_MODE_NONE:
                        scanModeName = "SCAN_MODE_NONE";
                        break;
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                        scanModeName = "SCAN_MODE_CONNECTABLE";
                        break;
                    case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                        scanModeName = "SCAN_MODE_CONNECTABLE_DISCOVERABLE";
                        break;
                }
                gLogger.d(TAG, "variable = BluetoothAdapter scanMode: " + scanModeName);
                mConnectionErrorCounter += 1;


                // Without a proxy, this tick only requests one; the state check happens later in
                // MyProfileServiceListener.onServiceConnected.
                if (gBluetoothProfileA2DP == null) {
                    gLogger.d(TAG, "state = getProfileProxy: A2DP");
                     gMyProfileServiceListener = new MyProfileServiceListener();
                    mBluetoothAdapter.getProfileProxy(mCtx, gMyProfileServiceListener, BluetoothProfile.A2DP);
                    return;
                }
                checkA2dpState(mSppLinkParam.getLinkAddress());
            }

        }
    }

    /**
     * Stop check connectable
     */
    @Override
    public final void stopCheckConnectable() {
        gLogger.d(TAG, "function = stopCheckConnectable()");
        synchronized (mFlowLock) {
            // Setting mTimerForCheckProfile to null is what tells doPostActionOfA2dpConnected that
            // no reconnect wait is active.
            if (mTimerForCheckProfile != null) {
                mTimerForCheckProfile.cancel();
                mTimerForCheckProfile = null;
            }
            if (mTimerTaskForCheckProfile != null) {
                mTimerTaskForCheckProfile.cancel();
                mTimerTaskForCheckProfile = null;
            }
        }
    }
    /**
     * Reconnect Parameter Setting
     */
    @Override
    public final  void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS) {
        gLogger.d(TAG, "function = setReconnectParam, variable = periodMS: " + periodMS +
                "; maxLoopCount: " + maxLoopCount + "; reconnectDelayMS: " + reconnectDelayMS);
        // New values apply only at the next schedule; a running timer keeps its old period. The
        // period must be positive, or Timer.schedule throws IllegalArgumentException.
        PERIOD_MS_TO_CHECK_PROFILE = periodMS;
        MAX_COUNT_OF_PROFILE_CHECK = maxLoopCount;
        DELAY_MS_TO_NOTIFY_CONNECTABLE = reconnectDelayMS;
    }

    /**
     * Connect device
     */
    private int doConnect(final BluetoothDevice aDevice) {
        gLogger.d(TAG, "function = doConnect, variable = " +
                aDevice.getAddress());

        synchronized (mFlowLock) {
            try {
                // createRfcomm returns null on failure, so connect() then throws
                // NullPointerException, which the generic catch turns into SPP_EXCEPTION.
                mbsSocket = createRfcomm(aDevice);
                // connect() blocks while this thread holds both the instance lock and mFlowLock,
                // so close(), write() and the timer methods wait until it returns.
                mbsSocket.connect();
                // Set before posting, so listeners see isOpened() return true when onSppConnected
                // runs.
                mIsConnected = true;
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        mSppListenerMgr.onSppConnected();
                    }
                },1);
            } catch (IOException e) {
                gLogger.e(e);
                mIsConnected = false;
                return SppErrorCode.SPP_EXCEPTION;
            } catch (Exception e) {
                gLogger.e(e);
                mIsConnected = false;
                return SppErrorCode.SPP_EXCEPTION;
            }
            return SppErrorCode.SUCCESS;
        }
    }


    /**
     * Connected device init
     */
    private int doInit(final BluetoothDevice device) {
        gLogger.d(TAG, "function = doInit()");

        synchronized (mFlowLock) {
            try {
                mOutStream = mbsSocket.getOutputStream();
                mInStream = mbsSocket.getInputStream();
                // The reader starts before onSppInitialized is posted, so bytes that arrive right
                // after init are not missed.
                startConnectedThread(device.getAddress());
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        mSppListenerMgr.onSppInitialized();
                    }
                },1);
            } catch (IOException e) {
                gLogger.e(e);
                mIsConnected = false;
                return SppErrorCode.SPP_EXCEPTION;
            } catch (Exception e) {
                gLogger.e(e);
                mIsConnected = false;
                return SppErrorCode.SPP_EXCEPTION;
            }
            return SppErrorCode.SUCCESS;
        }

    }

    /**
     * Disconnect device
     */
    private int doDisconnect() {
        gLogger.d(TAG, "function = doDisconnect()");

        boolean isOk = false;
        synchronized (mFlowLock) {
            try {
                gLogger.d(TAG, "state = Trying to disconnect: " +
                        mSppLinkParam.getLinkAddress());
                // clean device
                if (mInStream != null) {
                    mInStream.close();
                    mInStream = null;
                }
                if (mOutStream != null) {
                    mOutStream.close();
                    mOutStream = null;
                }

                if (mbsSocket != null) {
                    gLogger.d(TAG, "state = BluetoothSocket closing");

                    mbsSocket.close();

                    // poll the socket state a few times until it reports closed
                    final int MAX_LOOP_TIMES = 3;
                    final int WAIT_FOR_MS = 500;
                    // Waits at most 3 × 500 ms = 1.5 s for the socket to report closed; the
                    // reference is cleared whether or not it did.
                    for (int loopTimes = 0; loopTimes < MAX_LOOP_TIMES; loopTimes++) {
                        if (!mbsSocket.isConnected()) {
                            gLogger.d(TAG, "state = BluetoothSocket closed");
                            break;
                        } else {
                            try {
                                Thread.sleep(WAIT_FOR_MS);
                            } catch (Exception e) {
                                gLogger.e(e);
                            }
                        }
                    }

                    mbsSocket = null;
                    // isOk becomes true only when a socket existed. A second close() therefore
                    // returns SPP_EXCEPTION and posts no onSppDisconnected.
                    isOk = true;
                }
            } catch (Exception e) {
                // Any failure still drops all three references, so the next connect starts from a
                // clean state.
                mInStream = null;
                mOutStream = null;
                mbsSocket = null;
                gLogger.e(e);
                isOk = false;
            }

            // The link is marked closed on every path, successful or not.
            mIsConnected = false;
            gLogger.d(TAG, "variable = isOk: " + isOk);
            if (isOk) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    gLogger.e(e);
                }

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run () {
                        mSppListenerMgr.onSppDisconnected();
                    }
                });
            }
            if (!isOk) {
                return SppErrorCode.SPP_EXCEPTION;
            } else {
                return SppErrorCode.SUCCESS;
            }
        }
    }

    /**
     * Create a BluetoothSocket for a outgoing connection.
     */
    private BluetoothSocket createRfcomm(BluetoothDevice device) {
        gLogger.d(TAG, "function = createRfcomm: " + mSppLinkParam.getSppUUID().toString());

        try {
            // Creates a secure RFCOMM socket whose channel comes from an SDP lookup of the link's
            // UUID.
            return device.createRfcommSocketToServiceRecord(mSppLinkParam.getSppUUID());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A thread for reading stream from kernel driver or device.
     */
    private class ConnectedThread extends Thread {
        /**
         * The flag is checked only between reads. A read that is already blocked ends only when
         * doDisconnect() closes the stream.
         */
        private boolean mmIsRunning = true;
        /**
         * Holds the peer address given at init(); it is null for links accepted by listen().
         */
        public String bdAddr;

        public ConnectedThread() {
        }

        @Override
        public final void run() {
            gLogger.d(TAG, "state = ConnectedThread running");
            while (mmIsRunning) {
                try {
                    if (mbsSocket != null) {
                        handleInputStream();
                    }

                } catch (IOException e) {
                    // A cleared flag means cancel() came first, so the failure was caused by a
                    // requested close.
                    if (!mmIsRunning) {
                        gLogger.d(TAG, "state = Connected thread IO exec: " +
                                e.getMessage() + "--by user");
                    } else {
                        gLogger.d(TAG, "state = Connected thread IO exec: " +
                                e.getMessage());
                    }
                    // An IOException ends the thread and, if it is still the current reader,
                    // closes the link. Other exceptions are logged and the loop reads again.
                    synchronized (SppController.this) {
                        synchronized (mFlowLock) {
                            // Only the current reader closes the link. A reader replaced or
                            // cancelled by close() skips this step, which prevents a second close.
                            if (mConnectedThread == this) {
                                close();
                            }
                        }
                    }
                    // Any IOException ends the thread.
                    return;
                } catch (IndexOutOfBoundsException e) {
                    gLogger.e(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    gLogger.e(e);
                    e.printStackTrace();
                }

            }
            gLogger.d(TAG, "state = ConnectedThread closed");
        }

        public final void cancel() {
            mmIsRunning = false;
            gLogger.d(TAG, "state = ConnectedThread cancel");
        }
    }

    /**
     * Handle stream from driver or device.
     *
     */
    private void handleInputStream() throws IOException {
        // Each read delivers at most 2000 bytes. A result of 0 or -1 delivers nothing.
        byte[] buffer = new byte[2000];

        int bytes = mInStream.read(buffer);
        if (bytes > 0) {
            // The data is copied to an array of exactly the bytes read, so a 7-byte read gives
            // listeners a 7-byte array. Delivery happens on the reader thread.
            byte[] received = new byte[bytes];
            System.arraycopy(buffer, 0, received, 0, bytes);
            gLogger.d(TAG, "recv = " + Converter.byte2HexStr(received));
            mSppListenerMgr.onSppDataReceived(received);
        }

    }

    final void doPostActionOfA2dpConnected() {
        gLogger.d(TAG, "function = doPostActionOfA2dpConnected()");
        // Acts only while a polling timer is running, so A2DP connections outside a reconnect wait
        // are ignored.
        if ( mTimerForCheckProfile != null ) {
            // cancel retry timer
            stopCheckConnectable();

            // delay~
            gLogger.d(TAG, "variable = DELAY_MS_TO_NOTIFY_CONNECTABLE: " +
                    DELAY_MS_TO_NOTIFY_CONNECTABLE);
            try {
                // Blocks the calling thread for the delay (2000 ms by default) before
                // onSppReadyToReconnect is sent.
                Thread.sleep(DELAY_MS_TO_NOTIFY_CONNECTABLE);
            } catch (Exception e) {
                gLogger.e(e);
            }

            mSppListenerMgr.onSppReadyToReconnect();
            // If checking is not restarted within two periods after this, the stable-connection
            // timer resets the retry counter.
            startStableConnectionTimer();
        }
    }

    private void checkA2dpState(final String bdAddr) {
        gLogger.d(TAG, "function = checkA2dpState(" + bdAddr +")");

        // Runs on the main thread. If the static proxy is null by then, the resulting exception is
        // caught and only logged.
        mMainHandler.post(new Runnable() {
            @Override
            public void run () {
                try {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bdAddr);

                    int state = gBluetoothProfileA2DP.getConnectionState(device);
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        gLogger.d(TAG, "state = A2DP profile of " + bdAddr + ": CONNECTED");
                        doPostActionOfA2dpConnected();
                    } else {
                        gLogger.d(TAG, "state = A2DP profile of " + bdAddr + ": " + state);
                    }

                    // release the A2DP profile proxy after the check
                    Thread.sleep(100);
                    gLogger.d(TAG, "state = closeProfileProxy");
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, gBluetoothProfileA2DP);
                    gBluetoothProfileA2DP = null;
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }
        });
    }

    /**
     * Fires once. It clears the retry counter and nulls the timer, which stops
     * startCheckConnectable from counting restarts.
     */
    class TimerTaskForConnectionError extends TimerTask {

        @Override
        public final void run() {
            synchronized (mFlowLock) {
                mConnectionErrorCounter = 0;
                mTimerForConnectionError.cancel();
                mTimerForConnectionError = null;
            }
        }
    }

    final void startStableConnectionTimer() {
        gLogger.d(TAG, "function = startStableConnectionTimer");
        synchronized (mFlowLock) {
            stopStableConnectionTimer();
            // start timer for clean counter
            mTimerForConnectionError = new Timer(true);
            mTimerTaskForConnectionError = new TimerTaskForConnectionError();
            // The 2L makes the multiplication long, so a large period cannot overflow int; 6000 ms
            // gives a 12000 ms delay.
            mTimerForConnectionError.schedule(mTimerTaskForConnectionError, PERIOD_MS_TO_CHECK_PROFILE * 2L);
        }
    }

    final void stopStableConnectionTimer() {
        gLogger.d(TAG, "function = stopStableConnectionTimer");
        synchronized (mFlowLock) {
            if (mTimerForConnectionError != null) {
                mTimerForConnectionError.cancel();
                mTimerForConnectionError = null;
            }
            if (mTimerTaskForConnectionError != null) {
                mTimerTaskForConnectionError.cancel();
                mTimerTaskForConnectionError = null;
            }
        }
    }

    public final void startConnectedThread(String bdAddr) {
        // Cancelling the earlier reader first leaves at most one thread marked as the current
        // reader.
        stopConnectedThread();

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread();
        mConnectedThread.bdAddr = bdAddr;
        mConnectedThread.start();
    }

    public final void stopConnectedThread() {
        if (mConnectedThread != null) {
            // cancel() only clears a flag; the old thread exits when its blocked read fails.
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Blocks in accept() until a client connects and does not hold mFlowLock. On success it takes
     * the streams and starts the reader itself, so no init() is needed, and onSppInitialized is
     * never posted.
     */
    public final boolean listen(UUID uuid) {
        gLogger.d(TAG,"state = start socket server listen...");
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }
        try {
            mServerSocket = listenRfcomm("SPP_Server", uuid);
            // If listenRfcomm returned null, this throws NullPointerException, which the generic
            // catch turns into false without calling close().
            mbsSocket = mServerSocket.accept();
            mOutStream = mbsSocket.getOutputStream();
            mInStream = mbsSocket.getInputStream();
            mIsConnected = true;
            gLogger.d(TAG,"variable = mIsConnectOK true");
            startConnectedThread(null);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSppListenerMgr.onSppConnected();
                }
            });
        } catch (IOException e) {
            gLogger.e(e);
            // An IOException from accept or the streams closes whatever part of the link was set
            // up.
            close();
            return false;
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }

        return true;
    }

    public final void stopListen() {
        try {
            // Closes any accepted link first, then the server socket, which makes a blocked
            // accept() throw.
            close();
            mServerSocket.close();
            Thread.sleep(10);
        } catch (Exception e) {
            gLogger.e(e);
        }
        // Posted even when no link was open, in addition to any onSppDisconnected that close()
        // posted.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSppListenerMgr.onSppDisconnected();
            }
        });
    }

    private BluetoothServerSocket listenRfcomm(String name, UUID uuid) {
        try {
            // An IOException gives null, which listen() handles through its generic catch.
            return mBluetoothAdapter.listenUsingRfcommWithServiceRecord(name, uuid);
        } catch (IOException e) {
        }
        return null;
    }


}
