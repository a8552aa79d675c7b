/*
 * Holds what every link host shares: the link parameters, logger, physical layer, state machine,
 * TX scheduler and transport, plus two locked queues of byte arrays for outgoing and incoming
 * data. Subclasses supply the bus lifecycle and the actual send. The scheduler's listener passes
 * each released payload to the subclass's send() and forwards timeouts to the data listeners.
 * updateLinkParam pushes a per-address logger into the members, and changeTransport swaps the
 * packet framing. The constructor does not create mPhysical or the state machine, so subclasses
 * must set them.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import com.lorvevel.liblinker.common.CircularArrayList;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.physical.AbstractPhysical;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblinker.transport.BypassTransport;
import com.lorvevel.liblinker.transport.H4Transport;
import com.lorvevel.liblinker.transport.NmeaTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;

public abstract class AbstractHost {
    static final String TAG = "AbstractHost";
    /**
     * Capacity given to the CircularArrayList constructor for both the TX and RX queues.
     */
    static final int MAX_QUEUE_BYTES = 5000;
    protected Context mCtx;
    protected LinkParam mLinkParam;
    protected LorvevelLogger gLogger;
    /**
     * Limit on each outgoing packet that subclasses pass to the transport when splitting data;
     * this class never sets it.
     */
    protected int mMaxPacketLength;
    protected AbstractPhysical mPhysical;
    protected LorvevelStateMachine mStateMachine;
    protected TxScheduler mTxScheduler;
    /**
     * Starts as a BypassTransport; changeTransport can replace it, and leaves it null for H5 and
     * Ascii.
     */
    protected AbstractTransport mTransport;
    // TX incoming queue
    private CircularArrayList<byte[]> mTxIncome;
    // RX incoming queue
    private CircularArrayList<byte[]> mRxIncome;
    // Host Listener
    protected HostStateListenerMgr mHostStateListenerMgr;
    protected HostDataListenerMgr mHostDataListenerMgr;
    // mReopen
    private boolean mIsReOpen = true;
    /**
     * Built by a field initializer, so it exists before the constructor body hands it to the
     * TxScheduler.
     */
    protected TxScheduler.TxScheduleListener mTxScheduleListener = new TxScheduler.TxScheduleListener() {

        @Override
        public void onScheduleUpdated(byte[] data) {
            // The data goes straight through the subclass's send(), and its boolean result is
            // dropped, so a failed send is not reported back to the scheduler.
            send(data);
        }

        @Override
        public void onScheduleTimeout(TxScheduler.ITxScheduledData scheduledData) {
            gLogger.d("AbstractHost", "function = onScheduleTimeout");
            mHostDataListenerMgr.onHostScheduleTimeout(scheduledData);
        }
    };

    // Init bus
    public abstract boolean init();

    public abstract boolean openBus();

    // Release resource.
    public abstract void releaseResource();

    // Disconnect physical link.
    public abstract boolean closeBus();

    // Check physical link is available or not.
    public abstract boolean isOpened();

    // Reopen to reconnect to last device. (using setLinkParam() or updateLinkParam() function may override last address)
    public abstract boolean reopen();

    // To transmit packet through scheduler.
    public abstract void sendToScheduler(TxScheduler.ITxScheduledData scheduledData);

    // To notify the scheduler that the scheduled data with the given key is complete.
    public abstract void unlockScheduler(String key);

    // To transmit packet immediately even though scheduler is locked.
    public abstract boolean send(byte[] data);

    /**
     * gLogger starts as the global logger instance; subclasses or updateLinkParam replace it with
     * a per-address one.
     */
    public AbstractHost(Context ctx) {
        mCtx = ctx;
        gLogger = LorvevelLogger.getInstance();
        mTxIncome = new CircularArrayList<byte[]>(MAX_QUEUE_BYTES);
        mRxIncome = new CircularArrayList<byte[]>(MAX_QUEUE_BYTES);
        // The scheduler gets mTxScheduleListener, which is already set because field initializers
        // run before this body.
        mTxScheduler = new TxScheduler(mCtx, mTxScheduleListener);
        mTransport = new BypassTransport();
        mHostStateListenerMgr = new HostStateListenerMgr();
        mHostDataListenerMgr = new HostDataListenerMgr();
    }

    public final boolean addHostStateListener(String key, HostStateListener listener) {
        return mHostStateListenerMgr.addListener(key, listener);
    }

    public final boolean removeHostStateListener(String key) {
        return mHostStateListenerMgr.removeListener(key);
    }

    public final void clearAllHostStateListener() {
        mHostStateListenerMgr.clearAllListener();
    }

    /**
     * With the manager shown here, returns false for a null key or listener, or for a key that is
     * already registered, and does not replace the existing listener.
     */
    public final boolean addHostDataListener(String key, HostDataListener listener) {
        return mHostDataListenerMgr.addListener(key, listener);
    }

    public final boolean removeHostDataListener(String key) {
        return mHostDataListenerMgr.removeListener(key);
    }

    public final void clearAllHostDataListener() {
        mHostDataListenerMgr.clearAllListener();
    }

    /**
     * Stores the new parameters and looks up the logger for param's link address, so a null param
     * throws before anything else changes.
     */
    public final void updateLinkParam(LinkParam param) {
        mLinkParam = param;
        gLogger = LorvevelLoggerMgr.getInstance().getLogger(param.getLinkAddress());
        // The setters run in order; if any of them throws, the exception is swallowed and the
        // remaining setters are skipped.
        try {
            mTxScheduler.setLogger(gLogger);
            mHostStateListenerMgr.setLogger(gLogger);
            mHostDataListenerMgr.setLogger(gLogger);
            mStateMachine.setLogger(gLogger);
            mPhysical.setLogger(gLogger);
        } catch (Exception exception) {
        }
    }

    /**
     * Every queue method locks on the queue object itself, so producer and consumer threads
     * serialize on it; any exception is logged and reported as false.
     */
    protected final boolean clearTxIncome() {
        synchronized (mTxIncome) {
            try {
                mTxIncome.clear();
                return true;
            } catch (Exception exception) {
                gLogger.e(exception);
                return false;
            }
        }
    }

    protected final boolean addTxIncome(byte[] data) {
        synchronized (mTxIncome) {
            try {
                mTxIncome.add(data);
                return true;
            } catch (Exception exception) {
                gLogger.e(exception);
                return false;
            }
        }
    }

    public final int getTxIncomeQueueSize() {
        synchronized (mTxIncome) {
            return mTxIncome.size();
        }
    }

    /**
     * An exception from get(0) is logged and turned into null; callers check
     * getTxIncomeQueueSize() first.
     */
    public final byte[] getTxIncomeFront() {
        synchronized (mTxIncome) {
            try {
                return mTxIncome.get(0);
            } catch (Exception exception) {
                gLogger.e(exception);
                return null;
            }
        }
    }

    /**
     * Reading the front and popping it take the lock separately, so the pair is only consistent
     * when one thread consumes the queue.
     */
    public final void popTxIncomeFront() {
        synchronized (mTxIncome) {
            try {
                mTxIncome.remove(0);
            } catch (Exception exception) {
                gLogger.e(exception);
            }
        }
    }

    protected final boolean clearRxIncome() {
        synchronized (mRxIncome) {
            try {
                mRxIncome.clear();
                return true;
            } catch (Exception exception) {
                gLogger.e(exception);
                return false;
            }
        }
    }

    protected final boolean addRxIncome(byte[] data) {
        synchronized (mRxIncome) {
            try {
                mRxIncome.add(data);
                return true;
            } catch (Exception exception) {
                gLogger.e(exception);
                return false;
            }
        }
    }

    public final int getRxIncomeQueueSize() {
        synchronized (mRxIncome) {
            return mRxIncome.size();
        }
    }

    /**
     * Returns null instead of throwing when get(0) fails; RxParsingThread checks the size first
     * and then pops right after reading.
     */
    public final byte[] getRxIncomeFront() {
        synchronized (mRxIncome) {
            try {
                return mRxIncome.get(0);
            } catch (Exception exception) {
                gLogger.e(exception);
                return null;
            }
        }
    }

    public final void popRxIncomeFront() {
        synchronized (mRxIncome) {
            try {
                mRxIncome.remove(0);
            } catch (Exception exception) {
                gLogger.e(exception);
            }
        }
    }

    /**
     * The new transport gets no logger here; GeneralHost calls setLogger on it afterwards.
     */
    public final void changeTransport(AbstractTransport.Type type) {
        switch (type) {
            case Bypass:
                mTransport = new BypassTransport();
                break;
            case Nmea:
                mTransport = new NmeaTransport();
                break;
            case H4:
                mTransport = new H4Transport();
                break;
            // H5 has no break, so it falls through to Ascii: both log an error and leave
            // mTransport null.
            case H5:
                // TODO - implement latter
            case Ascii:
                // TODO - implement latter
                gLogger.e(TAG, "error = not implement yet!!!!!!!!!");
                mTransport = null;
                break;
            // Any other type leaves the current transport in place.
            default:
                break;
        }
    }

    /**
     * Does nothing until a subclass has created mPhysical.
     */
    public final void setReconnectParam(int periodMS, int maxLoopCount, int reconnectDelayMS) {
        if (mPhysical != null)
            mPhysical.setReconnectParam(periodMS, maxLoopCount, reconnectDelayMS);
    }

    /**
     * Defaults to true; this only stores the flag for getReopenFlag() and does not call reopen().
     */
    public final void setReopenFlag(boolean isReopen) {
        mIsReOpen = isReopen;
    }

    public final boolean getReopenFlag() {
        return mIsReOpen;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    public final AbstractPhysical getPhysical() {
        return mPhysical;
    }
}
