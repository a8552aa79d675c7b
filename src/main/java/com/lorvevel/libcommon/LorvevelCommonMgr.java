/*
 * Runs a queue of request stages against a connected device one at a time: each stage sends a
 * command and waits for a matching response that arrives through the host. Public request methods
 * offer a stage to mStagesQueue and call startPollStageQueue, which starts it only when no stage
 * is current. Incoming packets reach the host data listener, which hands a matching response to
 * the current stage, reports success or stop to the app listeners, and then starts the next stage
 * or releases the host scheduler. A response timer, guarded by its own lock, fires RspTimeoutTask
 * to retry or abandon the current stage. The packet, timeout, initialize and start paths all take
 * mUnfairFlowLocker before touching mCurrentStage or the queue.
 */
package com.lorvevel.libcommon;

import com.lorvevel.libcommon.constant.CommonLockerKey;
import com.lorvevel.libcommon.stage.CommonStageGetAvaDst;
import com.lorvevel.libcommon.stage.CommonStageGetDeviceRole;
import com.lorvevel.libcommon.stage.CommonStageGetDeviceType;
import com.lorvevel.libcommon.stage.CommonStageGetNvdmVersion;
import com.lorvevel.libcommon.stage.CommonStageReadChipName;
import com.lorvevel.libcommon.stage.ILorvevelCommonStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelCommonMgr {

    private static final String TAG = "LorvevelCommonMgr";
    LorvevelLogger gLogger;
    /**
     * Pending stages in FIFO order. A ConcurrentLinkedQueue lets the request methods offer without
     * the flow lock while the packet and timer threads poll and clear it.
     */
    protected Queue<ILorvevelCommonStage> mStagesQueue;
    /**
     * Stage whose command is in flight. Null means idle, and only then does startPollStageQueue
     * start the head of the queue.
     */
    private ILorvevelCommonStage mCurrentStage;
    /**
     * Milliseconds the response timer waits before RspTimeoutTask runs; 1000 unless setRespTimeout
     * changes it.
     */
    private int TIMEOUT_RACE_CMD_NOT_RSP;
    /**
     * When true, any stage that runs out of retries ends the whole flow, as if the stage itself
     * reported isStopWhenFail().
     */
    private boolean mIsMgrStopWhenFail;
    private String mChipType;
    // timer, timer task for response timeout
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    /**
     * Longest wait in ms for the flow lock after an immediate tryLock fails: 5000.
     */
    private final int TIMEOUT_FLOW_LOCKER;
    /**
     * Longest wait in ms for the timer lock: 3000.
     */
    private final int TIMEOUT_TIMER_LOCKER;
    /**
     * Each user calls tryLock() first and then a timed tryLock, and unlocks in finally only if
     * isHeldByCurrentThread, so a failed acquire never unlocks.
     */
    ReentrantLock mUnfairFlowLocker;
    ReentrantLock mUnfairTimerLocker;
    private HostDataListener mHostDataListener;
    private HostStateListener mHostStateListener;
    public LorvevelCommonListenerMgr gLorvevelCommonListenerMgr;
    private String mBdAddr;
    AbstractHost mAbstractHost;
    private LinkParam mLinkParam;

    /**
     * The host is assigned before both listeners are registered because their callbacks call
     * mAbstractHost. The app listener is registered under TAG.
     */
    public LorvevelCommonMgr(String bdAddr, AbstractHost host, LorvevelCommonListener listener, LinkParam linkParam) {

        gLogger = LorvevelLogger.getInstance();
        mStagesQueue = new ConcurrentLinkedQueue<>();
        TIMEOUT_RACE_CMD_NOT_RSP = 1000;
        mIsMgrStopWhenFail = false;

        TIMEOUT_FLOW_LOCKER = 5000;
        TIMEOUT_TIMER_LOCKER = 3000;
        mUnfairFlowLocker = new ReentrantLock();
        mUnfairTimerLocker = new ReentrantLock();
        mHostDataListener = new HostDataListener() {

            @Override
            public void onHostScheduleTimeout(TxScheduler.ITxScheduledData txData) {

            }

            @Override
            public boolean onHostPacketReceived(byte[] packet) {

                  try {
                     // A free lock is taken at once; otherwise the handler waits up to 5000 ms. If
                     // both attempts fail, the packet is reported as handled (true) without being
                     // looked at.
                     if(!mUnfairFlowLocker.tryLock() && !mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                         return true;
                     }

                     // A packet shorter than six bytes throws here, and the catch logs it and
                     // returns true. The id is built from bytes 4 and 5, passed to bytesToU16 with
                     // byte 5 first, and the type is byte 1.
                     int raceId = Converter.bytesToU16(packet[5], packet[4]);
                     byte type = packet[1];

                     // With no stage in flight the packet is left unclaimed (false).
                     if(mCurrentStage == null) {

                         return false;
                     }

                     // A current stage that has not sent its command yet also leaves the packet
                     // unclaimed.
                     if(!mCurrentStage.isWaitingResp()) {

                         gLogger.d(TAG, "mIsWaitingResp == false");
                         return false;
                     }

                     gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet));

                     // check if this is the expected response
                     if(!mCurrentStage.isExpectedResp(raceId, type, packet)) {

                         gLogger.d(TAG,"not the expected race ID or Type");
                         return false;
                     } else {

                         // this is the expected response
                         stopRspTimer();

                         // The timer was stopped just above so RspTimeoutTask cannot retry the
                         // stage while this response is being handled. isRespStatusSuccess is read
                         // only after handleResp has run.
                         mCurrentStage.handleResp(raceId, packet, type);
                         // If the current stage succeeds, notify listener.
                         // Otherwise, check if the stage should retry/stop.
                         if(mCurrentStage.isRespStatusSuccess()) {

                             gLorvevelCommonListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                         } else {

                             // try to retry the current stage
                             if(mCurrentStage.doRetry()) {

                                 // doRetry() returning true keeps this stage current and leaves
                                 // the queue untouched, so the next stage is not polled.
                                 return true;
                             }
                             // If no retry is left and stop-when-fail is set,
                             // inform the user that the flow has stopped.
                             else if(mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {

                                 gLogger.d(TAG, "stop when fail");

                                 // The name is captured before mCurrentStage is cleared so
                                 // onStopped can report which stage ended the flow. Every queued
                                 // stage behind it is discarded.
                                 String stopStageName = mCurrentStage.getSimpleName();
                                 mCurrentStage = null;
                                 renewStageQueue();
                                 gLorvevelCommonListenerMgr.onStopped(stopStageName);
                                 // The scheduler is always released with CommonLockerKey.Key,
                                 // the same key used in every other release, whenever the flow
                                 // ends.
                                 mAbstractHost.unlockScheduler(CommonLockerKey.Key);
                                 return true;
                             }
                         }

                         // poll a stage and start it
                         mCurrentStage = mStagesQueue.poll();
                         // This point is reached on success, and also on a failure with no retries
                         // left when neither stop flag is set. So a failed stage with another
                         // stage queued behind it simply hands over to that next stage.
                         if (mCurrentStage != null) {
                            gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                            mCurrentStage.start();
                         } else {
                            gLogger.d(TAG, "mCurrentStage == null");
                            // The queue is drained, so the scheduler is released.
                            mAbstractHost.unlockScheduler(CommonLockerKey.Key);
                         }
                         return true;
                     }

                 } catch(Exception ex) {

                     // Any exception, including one thrown by a stage's start(), is logged and the
                     // packet is reported as handled.
                     gLogger.e(ex);
                     return true;
                 } finally {

                     // Without this check, unlocking after both tryLock attempts failed would
                     // throw IllegalMonitorStateException.
                     if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                         mUnfairFlowLocker.unlock();
                     }
                 }
            }
        };

        mHostStateListener = new HostStateListener() {
            @Override
            public void onHostDisconnected() {

                gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
                // No response can arrive after a disconnect, so the pending timer is cancelled.
                // The current stage and the queue are left as they are.
                stopRspTimer();
                if (mAbstractHost.getReopenFlag()) {

                    mAbstractHost.reopen();
                }
            }

            @Override
            public void onHostError(int errorCode) {

            }

            @Override
            public void onHostInitialized() {

                // Switches the host to the H4 transport before the flow state is reset.
                mAbstractHost.changeTransport(AbstractTransport.Type.H4);
                try {
                    // Drops the current stage and every queued one so the next request starts from
                    // idle. If the lock is not taken within 5000 ms, the reset is skipped without
                    // notice.
                    if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                        mStagesQueue.clear();
                        mCurrentStage = null;
                    }
                } catch (Exception e) {
                } finally {
                    if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                        mUnfairFlowLocker.unlock();
                    }
                }
            }

            @Override
            public void onHostConnected() {

            }

            @Override
            public void onHostWaitingConnectable() {

            }
        };

        gLorvevelCommonListenerMgr = new LorvevelCommonListenerMgr();
        gLorvevelCommonListenerMgr.addListener(TAG, listener);
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    /**
     * Same wiring as the other constructor, but no app listener is registered; callers add one
     * through addListener.
     */
    public LorvevelCommonMgr(String bdAddr, AbstractHost host, LinkParam linkParam) {

        gLogger = LorvevelLogger.getInstance();
        mStagesQueue = new ConcurrentLinkedQueue<>();
        TIMEOUT_RACE_CMD_NOT_RSP = 1000;
        mIsMgrStopWhenFail = false;

        TIMEOUT_FLOW_LOCKER = 5000;
        TIMEOUT_TIMER_LOCKER = 3000;
        mUnfairFlowLocker = new ReentrantLock();
        mUnfairTimerLocker = new ReentrantLock();
        mHostDataListener = new HostDataListener() {

            @Override
            public void onHostScheduleTimeout(TxScheduler.ITxScheduledData txData) {

            }

            @Override
            public boolean onHostPacketReceived(byte[] packet) {

                  try {
                     // Same lock handling as the first constructor's handler: a failed acquire
                     // returns true and the packet is dropped.
                     if(!mUnfairFlowLocker.tryLock() && !mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                         return true;
                     }

                     int raceId = Converter.bytesToU16(packet[5], packet[4]);
                     byte type = packet[1];

                     if(mCurrentStage == null) {

                         return false;
                     }

                     if(!mCurrentStage.isWaitingResp()) {

                         gLogger.d(TAG, "mIsWaitingResp == false");
                         return false;
                     }

                     gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet));

                     // check if this is the expected response
                     if(!mCurrentStage.isExpectedResp(raceId, type, packet)) {

                         gLogger.d(TAG, "not the expected race ID or Type");
                         return false;
                     } else {

                         // this is the expected response
                         stopRspTimer();

                         // As in the first handler, the timer is already stopped before the stage
                         // consumes the response.
                         mCurrentStage.handleResp(raceId, packet, type);
                         // If the current stage succeeds, notify listener.
                         // Otherwise, check if the stage should retry/stop.
                         if (mCurrentStage.isRespStatusSuccess()) {

                             gLorvevelCommonListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                         } else {

                             // try to retry the current stage
                             if (mCurrentStage.doRetry()) {

                                 return true;
                             }
                             // If no retry is left and stop-when-fail is set,
                             // inform the user that the flow has stopped.
                             else if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {

                                 gLogger.d(TAG, "stop when fail");

                                 String stopStageName = mCurrentStage.getSimpleName();
                                 mCurrentStage = null;
                                 renewStageQueue();
                                 gLorvevelCommonListenerMgr.onStopped(stopStageName);
                                 // Stop path: the queue is already cleared and the app notified
                                 // before the scheduler is released.
                                 mAbstractHost.unlockScheduler(CommonLockerKey.Key);
                                 return true;
                             }
                         }

                         // poll a stage and start it
                         mCurrentStage = mStagesQueue.poll();
                         if (mCurrentStage != null) {

                             gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                             mCurrentStage.start();
                         } else {

                             gLogger.d(TAG, "mCurrentStage == null");
                             // Nothing left to run, so the scheduler is released for other users
                             // of the host.
                             mAbstractHost.unlockScheduler(CommonLockerKey.Key);
                         }
                         return true;
                     }

                 } catch(Exception ex) {

                     gLogger.e(ex);
                     return true;
                 } finally {

                     if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                         mUnfairFlowLocker.unlock();
                     }
                 }
            }
        };

        mHostStateListener = new HostStateListener() {
            @Override
            public void onHostDisconnected() {

                gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
                stopRspTimer();
                if (mAbstractHost.getReopenFlag()) {

                    mAbstractHost.reopen();
                }
            }

            @Override
            public void onHostError(int errorCode) {

            }

            @Override
            public void onHostInitialized() {

                mAbstractHost.changeTransport(AbstractTransport.Type.H4);
                try {
                    if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                        mStagesQueue.clear();
                        mCurrentStage = null;
                    }
                } catch (Exception e) {
                } finally {
                    if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                        mUnfairFlowLocker.unlock();
                    }
                }
            }

            @Override
            public void onHostConnected() {

            }

            @Override
            public void onHostWaitingConnectable() {

            }
        };

        gLorvevelCommonListenerMgr = new LorvevelCommonListenerMgr();
        mBdAddr = bdAddr;
        mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    public final void setChipType(String chipType) {
        mChipType = chipType;
    }

    /**
     * Cancels the timer and releases the scheduler before detaching from the host, so the release
     * happens even if a stage was in flight. The host listeners are removed by TAG.
     */
    public final void destroy() {

        gLogger.d(TAG, "destroy()");
        stopRspTimer();
        if(mAbstractHost != null) {

            mAbstractHost.unlockScheduler(CommonLockerKey.Key);
            mAbstractHost.removeHostStateListener(TAG);
            mAbstractHost.removeHostDataListener(TAG);
        }
        gLorvevelCommonListenerMgr.clearListener();
    }

    public final void addListener(String listenerTag, LorvevelCommonListener listener) {

        gLorvevelCommonListenerMgr.addListener(listenerTag, listener);
    }

    public final void removeListener(String listenerTag) {
        gLorvevelCommonListenerMgr.removeListener(listenerTag);
    }

    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Applies to the decisions made from now on, in both the response path and the timeout path.
     */
    public final void setMgrStopWhenFail(boolean stop_when_fail) {
        mIsMgrStopWhenFail = stop_when_fail;
    }

    /**
     * Each request method queues one stage and tries to start it. If another stage is current, the
     * new one waits until the response handler polls it, and it is discarded if the flow stops
     * first.
     */
    public final void readChipName() {

        gLogger.d(TAG, "readChipName()");
        mStagesQueue.offer(new CommonStageReadChipName(this));
        startPollStageQueue();
    }

    /**
     * setChipType must be called first. Names compare case-insensitively, so "ab157x" matches
     * AB157x and the stage gets 0x183D; any type outside the list gets 0xF2B0.
     */
    public final void getDeviceType() {

        gLogger.d(TAG, "getDeviceType()");
        if(mChipType.equalsIgnoreCase("AB158x") || mChipType.equalsIgnoreCase("AB1568_V3") || mChipType.equalsIgnoreCase("AB1565_DUAL_V3") ||
                mChipType.equalsIgnoreCase("AB1568_DUAL_V3") || mChipType.equalsIgnoreCase("AB158x_DUAL") || mChipType.equalsIgnoreCase("AB157x") ||
                mChipType.equalsIgnoreCase("AB157x_DUAL") || mChipType.equalsIgnoreCase("AB159x"))
            mStagesQueue.offer(new CommonStageGetDeviceType(this, (short) 0x183D));
        else
            mStagesQueue.offer(new CommonStageGetDeviceType(this, (short) 0xF2B0));
        startPollStageQueue();
    }

    public final void getNvdmVersion() {

        gLogger.d(TAG, "getNvdmVersion()");
        mStagesQueue.offer(new CommonStageGetNvdmVersion(this));
        startPollStageQueue();
    }

    public final void getDeviceRole() {

        gLogger.d(TAG, "getDeviceRole()");
        mStagesQueue.offer(new CommonStageGetDeviceRole(this));
        startPollStageQueue();
    }

    public final void getAvailableDstID() {

        gLogger.d(TAG, "getAvailableDstID()");
        mStagesQueue.offer(new CommonStageGetAvaDst(this));
        startPollStageQueue();
    }

    /**
     * Discards pending stages only. mCurrentStage is left alone, and each stop path clears it
     * itself.
     */
    public final void renewStageQueue() {

        if(mStagesQueue != null) {

            mStagesQueue.clear();
        }
    }

    /**
     * synchronized serializes callers of this method, and the flow lock keeps it apart from the
     * packet and timeout handlers. If the lock is not taken within 5000 ms, nothing starts and the
     * offered stage stays queued.
     */
    public final synchronized void startPollStageQueue() {

        gLogger.d(TAG, "startPollStageQueue");
        try {

            if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                if(mCurrentStage == null) {

                    mCurrentStage = mStagesQueue.poll();
                    mCurrentStage.start();
                } else {

                    gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getSimpleName());
                }
            }
        } catch(Exception ex) {

            gLogger.e(ex);
        } finally {

            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Takes effect on the next startRspTimer call; a timer already scheduled keeps its old delay.
     */
    public final void setRespTimeout(int timeout) {

        TIMEOUT_RACE_CMD_NOT_RSP =  timeout;
    }

    /**
     * Cancels both the Timer, which ends its background thread, and the task. Nulling them lets a
     * later call see that nothing is pending.
     */
    public final void stopRspTimer() {

        try {

            if(mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {

                if(mTimerForRspTimeout != null) {

                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }

                if(mTimeoutTaskForRspTimeout != null) {

                    mTimeoutTaskForRspTimeout.cancel();
                    mTimeoutTaskForRspTimeout = null;
                }
            }
        } catch (Exception ex) {

            gLogger.e(ex);
        } finally {

            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    public final void startRspTimer() {

        try {

            if(mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {

                // The timer lock is reentrant, so this nested call takes it again on the same
                // thread and cancels any earlier timer before the new one is made.
                stopRspTimer();
                // A new Timer is created every time because a cancelled java.util.Timer cannot
                // schedule again.
                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                // One-shot: the task runs once after TIMEOUT_RACE_CMD_NOT_RSP ms, 1000 by default.
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, TIMEOUT_RACE_CMD_NOT_RSP);
            }
        } catch (Exception ex) {

            gLogger.e(ex);
        } finally {

            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    // Fires when a command gets no response in time: retries or stops the current stage
    class RspTimeoutTask extends TimerTask {

        /**
         * Runs on the Timer's own thread, so it takes the flow lock, as the packet handler does,
         * before reading mCurrentStage.
         */
        @Override
        public final void run() {

            gLogger.d(TAG, "RspTimeoutTask()");
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
            try {

                if(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                    // The timer has fired, so its reference is dropped.
                    mTimerForRspTimeout = null;
                    if(mCurrentStage != null) {

                        String stageName = mCurrentStage.getSimpleName();
                        gLogger.d(TAG, stageName + ": RspTimeoutTask");
                        // If retries are left, doRetry() returns true and nothing more happens
                        // here. Otherwise the queue is emptied and the scheduler released whatever
                        // the stop flags say; unlike the packet path, no next stage is started,
                        // and the flags only choose the callback.
                        if(!mCurrentStage.doRetry()) {

                            renewStageQueue();
                            boolean isStopWhenFail = mCurrentStage.isStopWhenFail();
                            mCurrentStage = null;
                            mAbstractHost.unlockScheduler(CommonLockerKey.Key);
                            // For example, a stage whose isStopWhenFail() is false, with the
                            // manager flag also false, produces onResponseTimeout; if either flag
                            // is true, onStopped is called with the stage name.
                            if(isStopWhenFail || mIsMgrStopWhenFail) {

                                gLogger.d(TAG, "doRetry() return false, stop");
                                gLogger.d(TAG, "gLorvevelCommonListenerMgr.onStopped()");
                                gLorvevelCommonListenerMgr.onStopped(stageName);
                            } else {

                                gLogger.d(TAG, "gLorvevelCommonListenerMgr.onResponseTimeout()");
                                gLorvevelCommonListenerMgr.onResponseTimeout();
                            }
                        }
                    } else {

                        // When no stage is current at the moment the timer fires, the scheduler is
                        // still released.
                        mAbstractHost.unlockScheduler(CommonLockerKey.Key);
                    }
                }
            } catch(Exception ex) {

                gLogger.e(ex);
            } finally {

                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }
    }

}
