/*
 * Sends outgoing data one item at a time from three priority queues, handing each item's bytes to
 * TxScheduleListener.onScheduleUpdated. scheduleData enqueues an item and calls process. process
 * picks the next queue by weight: the queue just served resets to its default, and queues left
 * waiting grow, High by 5 and Middle and Low by 1, so lower priorities still get turns. A sent
 * High or Middle item stays current and blocks further sends until one of four things happens:
 * notifyScheduleComplete is called with its locker key, a High item with the same key arrives, the
 * 20 s timer fires onScheduleTimeout, or clear is called. Low items free the slot as soon as they
 * are sent. mFlowLock guards the current item, the weights and the timer.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;

import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TxScheduler {
    private final String TAG = "LorvevelTxScheduler";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected Context mCtx;
    TxScheduleListener mTxScheduleListener;

    private ConcurrentLinkedQueue<ITxScheduledData> mTxQueueHigh = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<ITxScheduledData> mTxQueueMiddle = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<ITxScheduledData> mTxQueueLow = new ConcurrentLinkedQueue<>();
    /**
     * The item sent and waiting for completion. While it is non-null, process sends nothing.
     */
    ITxScheduledData mCurrentTxData;

    /**
     * How long notifyScheduleComplete has to arrive before TimeoutTask gives up on the current
     * item: 20000 ms.
     */
    private final int LOCKER_TIMEOUT_MS = 20 * 1000;
    Timer mLockTimer;

    final int DEFAULT_WEIGHT_HIGH = 10;
    final int DEFAULT_WEIGHT_MIDDLE = 5;
    final int DEFAULT_WEIGHT_LOW = 1;
    /**
     * Start values. clear restores them, and each queue's weight returns to its own default when
     * that queue is served.
     */
    private int mWeightTxHigh = DEFAULT_WEIGHT_HIGH;
    private int mWeightTxMiddle = DEFAULT_WEIGHT_MIDDLE;
    private int mWeightTxLow = DEFAULT_WEIGHT_LOW;

    Object mFlowLock = new Object();

    public TxScheduler(Context ctx, TxScheduleListener scheduleListener) {
        mCtx = ctx;
        mTxScheduleListener = scheduleListener;
    }

    public final void setLogger (LorvevelLogger gLogger) {
        this.gLogger = gLogger;
    }

    /**
     * The queue add happens outside mFlowLock because ConcurrentLinkedQueue is thread-safe.
     * process then sends only if no item is current.
     */
    public final void scheduleData(ITxScheduledData txData) {
        switch (txData.getPriority()) {
            case High:
                mTxQueueHigh.add(txData);
                synchronized (mFlowLock) {
                    // A new High item with the current item's locker key replaces the wait on that
                    // item. The timer is stopped and no timeout callback follows, so the new item
                    // can be sent right away.
                    if (mCurrentTxData != null && mCurrentTxData.getLockerKey().equals(txData.getLockerKey())) {
                        stopLockTimer();
                        mCurrentTxData = null;
                    }
                }
                break;
            case Middle:
                mTxQueueMiddle.add(txData);
                break;
            case Low:
                mTxQueueLow.add(txData);
                break;
            default:
                break;
        }

        process();
    }

    /**
     * A key that does not match the current item is ignored. On a match the slot is freed and the
     * next item is tried at once. Calling process here is allowed because mFlowLock is reentrant.
     */
    public final void notifyScheduleComplete(String complete_locker_key) {
        synchronized (mFlowLock) {
            if (mCurrentTxData == null) {
                gLogger.d(TAG, "state = mCurrentTxData is null");
                return ;
            }

            if (mCurrentTxData.getLockerKey().equals(complete_locker_key)) {
                stopLockTimer();
                mCurrentTxData = null;

                process();
            }

        }
    }

    /**
     * Any TimeoutTask that still runs afterwards finds its item no longer current and returns
     * without calling the listener.
     */
    public final void clear() {
        gLogger.d(TAG, "function = clear()");
        synchronized (mFlowLock) {
            try {
                stopLockTimer();
                mCurrentTxData = null;
                mTxQueueHigh.clear();
                mTxQueueMiddle.clear();
                mTxQueueLow.clear();
                mWeightTxHigh = DEFAULT_WEIGHT_HIGH;
                mWeightTxMiddle = DEFAULT_WEIGHT_MIDDLE;
                mWeightTxLow = DEFAULT_WEIGHT_LOW;
            }catch(Exception ex) {
                gLogger.e(ex);
            }
        }
    }

    private void process() {
        synchronized (mFlowLock) {
            // Only one High or Middle item is outstanding at a time.
            if (mCurrentTxData != null) {
                gLogger.d(TAG, "state = mCurrentTxData is not null");
                return ;
            }

            // High is served when its weight is at least both others. Otherwise Middle is served
            // if Low is empty or Middle's weight leads, and otherwise Low.
            if (!mTxQueueHigh.isEmpty()) {
                // Example with High and Middle both queued, starting at 10/5/1: each High send
                // resets High to 10 and adds 1 to Middle. After six High sends Middle is 11, so 10
                // >= 11 fails and the next pass sends Middle.
                if (mWeightTxHigh >= mWeightTxMiddle && mWeightTxHigh >= mWeightTxLow) {
                    mCurrentTxData = mTxQueueHigh.poll();
                    mWeightTxHigh = DEFAULT_WEIGHT_HIGH;
                    addMiddleWeight();
                    addLowWeight();
                } else if(!mTxQueueMiddle.isEmpty() && (mTxQueueLow.isEmpty() || (mWeightTxMiddle >= mWeightTxHigh && mWeightTxMiddle >= mWeightTxLow))) {
                    mCurrentTxData = mTxQueueMiddle.poll();
                    addHighWeight();
                    mWeightTxMiddle = DEFAULT_WEIGHT_MIDDLE;
                    addLowWeight();
                } else if(!mTxQueueLow.isEmpty()){
                    mCurrentTxData = mTxQueueLow.poll();
                    addHighWeight();
                    addMiddleWeight();
                    mWeightTxLow = DEFAULT_WEIGHT_LOW;
                }
            } else if (!mTxQueueMiddle.isEmpty()) {
                // High is empty. Low is served only when Middle's weight is below Low's.
                if (!mTxQueueLow.isEmpty() && mWeightTxMiddle < mWeightTxLow) {
                    mCurrentTxData = mTxQueueLow.poll();
                    addHighWeight();
                    addMiddleWeight();
                    mWeightTxLow = DEFAULT_WEIGHT_LOW;
                } else{
                    mCurrentTxData = mTxQueueMiddle.poll();
                    addHighWeight();
                    mWeightTxMiddle = DEFAULT_WEIGHT_MIDDLE;
                    addLowWeight();
                }
            } else if (!mTxQueueLow.isEmpty()) {
                mCurrentTxData = mTxQueueLow.poll();
                addHighWeight();
                addMiddleWeight();
                mWeightTxLow = DEFAULT_WEIGHT_LOW;
            }

            // An item whose getData returns null is dropped without being sent.
            if (mCurrentTxData != null) {
                byte[] txBytes = mCurrentTxData.getData();
                if (txBytes != null) {
                    mTxScheduleListener.onScheduleUpdated(txBytes);

                    // Start lock timer.
                    if (mCurrentTxData.getPriority() == TxSchedulePriority.Low) {
                        // Low items need no completion, so the slot is freed at once.
                        mCurrentTxData = null;
                    } else {
                        // High and Middle items hold the slot until completion, a same-key High
                        // item, the timeout, or clear.
                        startLockTimer(LOCKER_TIMEOUT_MS);
                    }
                } else {
                    gLogger.d(TAG, "state = txData is null");
                    mCurrentTxData = null;
                }
            }

            // When the slot is free and items remain, the next pass runs on a new thread after 1
            // ms instead of in this call. This drains consecutive Low or dropped items one thread
            // per item.
            if (mCurrentTxData == null && (!mTxQueueHigh.isEmpty() || !mTxQueueMiddle.isEmpty() || !mTxQueueLow.isEmpty())) {
                new ExecuteNextProcess().start();
            }
        }
    }

    /**
     * Each weight grows only while its own queue has items, so an empty queue never builds up a
     * claim.
     */
    final void addHighWeight() {
        if (!mTxQueueHigh.isEmpty()) {
            mWeightTxHigh += 5;
        }
    }

    final void addMiddleWeight() {
        if (!mTxQueueMiddle.isEmpty()) {
            mWeightTxMiddle += 1;
        }
    }

    final void addLowWeight() {
        if (!mTxQueueLow.isEmpty()) {
            mWeightTxLow += 1;
        }
    }

    /**
     * A cancelled Timer cannot schedule again, which is why startLockTimer always creates a new
     * one.
     */
    private void stopLockTimer() {
        if (mLockTimer != null) {
            mLockTimer.cancel();
        }
    }

    /**
     * mCurrentTxData must already be set, because TimeoutTask records the current item when it is
     * constructed here.
     */
    private void startLockTimer(int timeoutMs) {
        stopLockTimer();

        // New lock timer.
        mLockTimer = new Timer();
        mLockTimer.schedule(new TimeoutTask(), timeoutMs);
    }

    class ExecuteNextProcess extends Thread {
        public final void run () {
            try {
                sleep(1);
            } catch (Exception ex) {
                gLogger.e(ex);
            }

            process();
        }
    }

    /**
     * onScheduleUpdated is called with mFlowLock held and receives the bytes to transmit.
     * onScheduleTimeout receives the item that was not completed in time.
     */
    public interface TxScheduleListener {
        void onScheduleUpdated(byte[] updateData);
        void onScheduleTimeout(ITxScheduledData timeoutTxData);
    }

    private class TimeoutTask extends TimerTask {
        private final ITxScheduledData mTimeoutTxData = mCurrentTxData;

        /**
         * The first check skips items that were already completed or replaced. The listener is
         * called outside the lock, so the second check keeps a newer item that became current in
         * the meantime from being cleared.
         */
        public final void run() {
            gLogger.d(TAG, "state = TimeoutTask()");
            synchronized (mFlowLock) {
                if (mCurrentTxData != mTimeoutTxData) {
                    return;
                }
            }
            mTxScheduleListener.onScheduleTimeout(mTimeoutTxData);

            synchronized (mFlowLock) {
                if (mCurrentTxData == mTimeoutTxData) {
                    mCurrentTxData = null;
                }
            }

            process();
        }
    }

    /**
     * getLockerKey ties completion calls and same-key High items to the current item. It is
     * compared with equals, and an item that stays current must return a non-null key.
     */
    public interface ITxScheduledData {
        byte[] getData();
        TxSchedulePriority getPriority();
        String getLockerKey();
    }
}
