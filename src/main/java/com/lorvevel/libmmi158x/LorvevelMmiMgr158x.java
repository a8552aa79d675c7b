/*
 * Runs device commands, each wrapped in a stage object, so that at most one stage is current at a
 * time. It also routes the device's replies and unsolicited notifications to registered app
 * listeners. Request methods append stages to a concurrent queue and call startPollStageQueue,
 * which starts the head stage only when none is current. Incoming host packets are first screened
 * for share-mode, status and audio-data notifications and for TWS link reports; the rest are
 * matched against the current stage, which then retries, stops the whole flow or lets the next
 * queued stage start. A one-shot response timer, armed through startRspTimer, applies the same
 * retry-or-stop decision when no reply arrives, with one lock guarding the flow state and another
 * the timer objects.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi158x.stage.ILorvevelMmiStage;
import com.lorvevel.libmmi158x.stage.MmiStage;
import com.lorvevel.libmmi158x.stage.MmiStageGetA2dpCodecInfo;
import com.lorvevel.libmmi158x.stage.MmiStageGetAudioFeatureCapability;
import com.lorvevel.libmmi158x.stage.MmiStageGetDynamicLRStatus;
import com.lorvevel.libmmi158x.stage.MmiStageGetFwInfo;
import com.lorvevel.libmmi158x.stage.MmiStageGetFwInfoRelay;
import com.lorvevel.libmmi158x.stage.MmiStageGetKeyMap;
import com.lorvevel.libmmi158x.stage.MmiStageGetKeyMapRelay;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_3MEnabled;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_A2dpSinkLatency;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_AACEnabled;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_AACSettings;
import com.lorvevel.libmmi158x.stage.MmiStageGetNV_SBCSettings;
import com.lorvevel.libmmi158x.stage.MmiStageGetNvkeyInfo;
import com.lorvevel.libmmi158x.stage.MmiStageGetNvkeyInfoRelay;
import com.lorvevel.libmmi158x.stage.MmiStageReloadNv;
import com.lorvevel.libmmi158x.stage.MmiStageReloadNvRelay;
import com.lorvevel.libmmi158x.stage.MmiStageResumeDsp;
import com.lorvevel.libmmi158x.stage.MmiStageResumeDspRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetKeyMap;
import com.lorvevel.libmmi158x.stage.MmiStageSetKeyMapRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetNvkeyInfo;
import com.lorvevel.libmmi158x.stage.MmiStageSetNvkeyInfoRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSetPeerKeyMap;
import com.lorvevel.libmmi158x.stage.MmiStageSetPeerKeyMapRelay;
import com.lorvevel.libmmi158x.stage.MmiStageSuspendDsp;
import com.lorvevel.libmmi158x.stage.MmiStageSuspendDspRelay;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Both constructors register this manager with the host as state and data listener under the TAG
 * key; destroy removes both registrations by that same key.
 */
public class LorvevelMmiMgr158x implements LorvevelMgrInterface {
    private static final String TAG = "AirohaMmiMgr158x";
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * A concurrent queue, because request methods offer stages from caller threads while the
     * packet and timer callbacks poll or clear it. It is cleared on stop-when-fail, on a timeout
     * without retry and on host initialization.
     */
    protected Queue<ILorvevelMmiStage> mStagesQueue = new ConcurrentLinkedQueue<ILorvevelMmiStage>();
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    /**
     * Default response wait in milliseconds. It is public and not final, and mRspTimeout is reset
     * to its current value after a timeout or a stop-when-fail.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;
    /**
     * Delay used by the next startRspTimer call. A value given to setRespTimeout stays in force
     * until a timeout fires or a failed stage stops the flow; a successful reply does not reset
     * it.
     */
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;

    //Flag to stop Mgr when race command fail
    private boolean mIsMgrStopWhenFail = false;

    /**
     * Copied into the static MmiStage.gIsAgentRight by setAgentIsRight, so the last call on any
     * manager is what every stage sees.
     */
    private boolean mIsAgentRight = false;

    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    //Data
    String mBdAddr;
    AbstractHost mAbstractHost;
    private LinkParam mLinkParam;

    /**
     * The stage whose reply is awaited, or null when idle. It is read and replaced only while
     * mUnfairFlowLocker is held: in the packet handler, onHostInitialized, startPollStageQueue and
     * RspTimeoutTask.
     */
    private ILorvevelMmiStage mCurrentStage;

    /**
     * Wait limits in milliseconds. After an immediate tryLock fails, a caller waits up to this
     * long; if it still has no lock, it skips its work instead of blocking.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Both locks are non-fair. The pattern tryLock() || tryLock(timeout) first takes a free lock
     * at once, then waits a bounded time. Being reentrant, the timer lock lets stopRspTimer run
     * inside startRspTimer.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();
    private HostDataListener mHostDataListener = new HostDataListener() {
        // Returns true when the packet is consumed here. Returns false when there is no current
        // stage, the stage is not waiting, or the id or type is not the expected one. A lock
        // timeout or a thrown exception also yields true, so the packet is reported as consumed
        // even though nothing acted on it.
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            gLogger.d(TAG, "onHostPacketReceived");
            boolean rtn = false;
            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // -----------------------------------------------
                    final int raceId = Converter.bytesToU16(packet[5], packet[4]);
                    // The race id is built from bytes 5 and 4 and the message type is byte 1;
                    // every check below uses both.
                    final int type = packet[1];
                    // -----------------------------------------------
                    if (isDeviceShareModeNotify(raceId, packet, type)) {
                        return true;
                    }
                    // Notifications are consumed before any stage matching, so they can arrive
                    // while a command is in flight without touching the current stage or its
                    // timer.
                    if (checkNotifyFromDevice(raceId, packet, type)) {
                        return true;
                    }
                    // -----------------------------------------------
                    checkTwsLinkStatusChangeReport(raceId, packet, type);
                    // -----------------------------------------------
                    if (mCurrentStage != null) {
                        // The TWS link check above only updates mAwsPeerDst and does not consume
                        // the packet, so a 0x0D00 reply can still complete a waiting stage here.
                        if (!mCurrentStage.isWaitingResp()) {
                            gLogger.d(TAG, "mIsWaitingResp == false");
                            rtn = false;
                        } else {
                            gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet));

                            if (mCurrentStage.isExpectedResp(raceId, type, packet)) {
                                // The timer is stopped before handleResp, so RspTimeoutTask cannot
                                // fire on a stage whose reply is already being processed.
                                stopRspTimer();
                                // -----------------------------------------------
                                mCurrentStage.handleResp(raceId, packet, type);
                                // -----------------------------------------------
                                if (mCurrentStage.isRespStatusSuccess()) {
                                    // Listeners are told the stage's simple name; control then
                                    // falls through to start the next queued stage.
                                    gLorvevelMmiListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                                } else {
                                    // On retry the stage stays current and the queue is not
                                    // advanced, so the next matching reply is handled by the same
                                    // stage again.
                                    if (mCurrentStage.doRetry()) {
                                        rtn = true;
                                        return true;
                                    } else if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                        // Either the manager-wide flag or the stage's own flag
                                        // ends the whole flow. The name is read before the
                                        // reference is cleared, the pending queue is dropped, and
                                        // the scheduler is unlocked before listeners get
                                        // onStopped.
                                        gLogger.d(TAG, "stop when fail");

                                        //Reset rsp timeout to default
                                        setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);

                                        String stage_name = mCurrentStage.getSimpleName();
                                        renewStageQueue();
                                        mCurrentStage.isCustomizedStage();
                                        mCurrentStage = null;
                                        mAbstractHost.unlockScheduler("AirohaMMI158x");

                                        gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                        gLorvevelMmiListenerMgr.onStopped(stage_name);
                                        rtn = true;
                                        return rtn;
                                    }
                                }

                                // Reached on success, or on failure when neither stop flag is set.
                                // Example: with queue [A, B], if A fails with no retry and no stop
                                // flag, B is polled and started, and this path sends no failure
                                // callback.
                                mCurrentStage = mStagesQueue.poll();
                                if (mCurrentStage != null) {
                                    gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                                    mCurrentStage.start();
                                    // -----------------------------------------------
                                    rtn = true;
                                } else {
                                    gLogger.d(TAG, "mCurrentStage == null");
                                    // The queue is drained, so the host's TX scheduler is released
                                    // once the last stage completes.
                                    mAbstractHost.unlockScheduler("AirohaMMI158x");
                                    rtn = true;
                                }
                            } else {
                                // The current stage keeps waiting and its response timer keeps
                                // running.
                                gLogger.d(TAG, "not the expected race ID or Type");
                                rtn = false;
                            }
                        }
                    }
                } else {
                    // The flow lock could not be taken in time; the packet is still reported as
                    // consumed.
                    rtn = true;
                }
            } catch (Exception ex) {
                gLogger.e(ex);
                rtn = true;
            } finally {
                // The lock is released only if it is held, because the timeout path never acquired
                // it.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }

            return rtn;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData request) {
        }
    };

    /**
     * Consumes a reply with race id 0x0901, type CMD_NEED_RESP and module 0x0C. Byte 8 is the
     * error code; when it is 0, byte 9 holds the state passed to listeners. It returns true even
     * for a nonzero code, so such a packet never reaches the current stage.
     */
    private boolean isDeviceShareModeNotify(int raceID, byte[] packet, int type) {
        boolean rtn = false;
        if (type != RaceType.CMD_NEED_RESP)
            return rtn;
        if (raceID != 0x0901)
            return rtn;
        if (packet.length < 9) return rtn;
        // The module id comes from bytes 7 and 6 of the packet.
        int module_id = Converter.bytesToShort(packet[7], packet[6]);
        // share mode module
        if (module_id != 0x0C)
            return rtn;
        gLogger.d(TAG, "isDeviceShareModeNotify");
        if (packet[8] == 0) {// RACE_ERRCODE_SUCCESS
            byte shareModeState = packet[9];
            gLorvevelMmiListenerMgr.notifyShareModeState(shareModeState);
        }
        rtn = true;
        return rtn;
    }

    private boolean checkNotifyFromDevice(int raceID, byte[] packet, int type) {
        boolean rtn = false;
        if (packet.length >= 9 && packet[1] == RaceType.CMD_NO_RESP && raceID == 0x2C82) {
            gLogger.d(TAG, "Get app common notify for status update from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));
            // The module id is assembled from byte 7 (high) and byte 6 (low), and listeners
            // receive it offset by 200. Example: byte 6 = 0x03 and byte 7 = 0x00 give module 3,
            // reported as 203, with byte 8 as the status code.
            int moduleid = (packet[7] << 8) + packet[6];
            gLogger.d(TAG, "notifyUpdateDeviceStatus: module id = " + moduleid + ", status code = " + packet[8]);
            gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(moduleid + 200, packet[8]);
            rtn = true;
        } else if (packet[1] == RaceType.INDICATION && (raceID == 0x2200
                || raceID == 0x2201
                || raceID == 0x2202
                || raceID == 0x2203
                || raceID == 0x2209
                || raceID == 0x220A)) {
            // The six indication ids are forwarded with the whole packet, leaving all payload
            // parsing to the listeners.
            gLogger.d(TAG, "Get app le audio notify for data update from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));
            gLogger.d(TAG, "notifyUpdateDeviceStatus: raceId = " + Converter.byte2HexStr(packet[5]) + Converter.byte2HexStr(packet[4]));
            gLorvevelMmiListenerMgr.notifyUpdateDeviceData(raceID, packet);
            rtn = true;
        }
        return rtn;
    }

    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
        }
        @Override
        public void onHostWaitingConnectable() {
        }
        @Override
        public void onHostInitialized() {
            // The transport is switched to H4 first. Queued stages and the current stage are then
            // dropped, and no listener is told about them.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }
            } catch (Exception ex) {
                gLogger.e(ex);
            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }
        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            // The timer is stopped so a pending RspTimeoutTask does not act for a link that is
            // gone. The queue and current stage stay as they are until onHostInitialized clears
            // them.
            stopRspTimer();
            if (mAbstractHost.getReopenFlag())
                mAbstractHost.reopen();
        }
        @Override
        public void onHostError(int error) {
        }
    };

    // Constructor==============================================
    public LorvevelMmiMgr158x(String bdAddr, AbstractHost abstractHost, LorvevelMmiListener158x lorvevelMmiListener, LinkParam linkParam) {
        // Only this constructor registers an app listener, keyed by TAG; with the other
        // constructor, listeners must be added through addListener.
        gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();
        mBdAddr = bdAddr;
        gLorvevelMmiListenerMgr.addListener(TAG, lorvevelMmiListener);
        mAbstractHost = abstractHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        this.mLinkParam = linkParam;
    }

    public LorvevelMmiMgr158x(String bdAddr, AbstractHost abstractHost, LinkParam linkParam) {
        gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();
        mBdAddr = bdAddr;
        mAbstractHost = abstractHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        this.mLinkParam = linkParam;
    }

    // getter
    public final LinkParam getLinkParam() {
        return mLinkParam;
    }// -----------------------------------------------

    /**
     * Stops the timer, releases the scheduler, unregisters from the host and clears all app
     * listeners. The stage queue and the current stage are left untouched.
     */
    @Override
    public final void destroy() {
        gLogger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if (this.mAbstractHost != null) {
                this.mAbstractHost.unlockScheduler("AirohaMMI158x");
                this.mAbstractHost.removeHostStateListener(TAG);
                this.mAbstractHost.removeHostDataListener(TAG);
            }
            this.gLorvevelMmiListenerMgr.clearListener();
        } catch (Exception ex) {
            gLogger.e(ex);
        }
    }

    public final void addListener(String id, LorvevelMmiListener158x listener) {
        gLorvevelMmiListenerMgr.addListener(id, listener);
    }

    public final void removeListener(String id) {
        gLorvevelMmiListenerMgr.removeListener(id);
    }

    /**
     * The manager-wide stop flag. It is checked alongside each stage's isStopWhenFail, both on a
     * failed reply and on a response timeout.
     */
    public final void setMgrStopWhenFail(boolean mIsMgrStopWhenFail) {
        this.mIsMgrStopWhenFail = mIsMgrStopWhenFail;
    }

    public final void setAgentIsRight(boolean isRight) {
        mIsAgentRight = isRight;
        MmiStage.gIsAgentRight = mIsAgentRight;
    }

    /**
     * The peer from the latest 0x0D00 TWS report, or null when that report listed no entry of type
     * 5.
     */
    private Dst mAwsPeerDst;

    public final void setAwsPeerDst(Dst dst) {
        mAwsPeerDst = dst;
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerDst;
    }

    /**
     * Drops only the pending stages; the current stage, if any, stays current.
     */
    public final void renewStageQueue() {
        if (mStagesQueue != null) {
            mStagesQueue.clear();
        }
    }

    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Starts the head stage only when none is current. Otherwise new stages wait and are started
     * one at a time from the packet handler as each reply completes. The monitor serialises
     * callers of this method, while the flow lock excludes the packet and timer callbacks; if that
     * lock is not obtained, stages stay queued until a later call.
     */
    public final synchronized void startPollStageQueue() {
        gLogger.d(TAG, "startPollStageQueue");
        try {
            if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mCurrentStage == null) {
                    mCurrentStage = mStagesQueue.poll();
                    mCurrentStage.start();
                } else {
                    gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getSimpleName());
                }
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    private boolean checkTwsLinkStatusChangeReport(int raceID, byte[] packet, int type) {
        // TWS link status change report
        if ((type == RaceType.RESPONSE || type == RaceType.INDICATION) && raceID == 0x0D00) {
            List<Dst> mTwsConnectedPartners = new ArrayList<Dst>();
            // Entries are (type, id) byte pairs starting at byte 6, and the loop stops before a
            // trailing odd byte. Example: a packet of length 11 gives pairs at bytes 6–7 and 8–9,
            // and byte 10 is ignored.
            for (int i = 6; i < packet.length - 1; i += 2) {
                Dst dst = new Dst();
                dst.Type = packet[i];
                dst.Id = packet[i + 1];
                mTwsConnectedPartners.add(dst);
            }
            Dst partner = null;
            for (Dst dst : mTwsConnectedPartners) {
                // Only the first entry of this type is kept.
                if (dst.Type == 5) // TWS partner
                {
                    partner = dst;
                    break;
                }
            }

            if (partner == null) {
                gLogger.d(TAG, "partner not existing");
            } else {
                gLogger.d(TAG, "partner found");
            }

            // The peer is always overwritten, so a report with no partner clears the previous
            // destination.
            this.setAwsPeerDst(partner);

            return true;
        }
        return false;
    }
    // -----------------------------------------------

    class RspTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");
            // The timeout is reset to the default before the flow lock is taken, so it happens
            // even if the lock is not obtained.
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // The timer has already fired, so only its reference is dropped.
                    mTimerForRspTimeout = null;
                    if (mCurrentStage != null) {
                        String stage_name = mCurrentStage.getSimpleName();
                        gLogger.d(TAG, stage_name + ": RspTimeoutTask");

                        // On retry the stage stays current and the queue stays intact, and no
                        // listener callback is made.
                        if (mCurrentStage.doRetry()) {
                        } else {
                            // The stop flag is read before the reference is cleared, because it
                            // decides which callback follows.
                            renewStageQueue();

                            boolean is_stop_when_fail = mCurrentStage.isStopWhenFail();
                            mCurrentStage = null;
                            mAbstractHost.unlockScheduler("AirohaMMI158x");

                            // A stop flag produces onStopped with the stage name; otherwise
                            // listeners get onResponseTimeout. The pending queue is already
                            // dropped in both cases.
                            if (is_stop_when_fail || mIsMgrStopWhenFail) {
                                gLogger.d(TAG, "doRetry() return false, stop");
                                gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                gLorvevelMmiListenerMgr.onStopped(stage_name);
                            } else {
                                gLogger.d(TAG, "gLorvevelMmiListenerMgr.onResponseTimeout()");
                                gLorvevelMmiListenerMgr.onResponseTimeout();
                            }
                        }
                    } else {
                        // With no stage current, the task only releases the host's TX scheduler.
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler("AirohaMMI158x");
                    }
                }
            } catch (Exception ex) {
                gLogger.e(ex);
            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }
    }

    /**
     * Takes effect on the next startRspTimer; a timer already running keeps its delay.
     */
    public final void setRespTimeout(int millis) {
        mRspTimeout = millis;
    }

    /**
     * Cancels both the Timer and its task, and does nothing when no timer is armed.
     */
    public final void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mTimerForRspTimeout != null) {
                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }
                if (mTimeoutTaskForRspTimeout != null) {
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

    /**
     * Re-arms the one-shot timeout, cancelling any previous timer first so that only the newest
     * task remains scheduled.
     */
    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                // This call takes the same reentrant timer lock that is already held here.
                stopRspTimer();
                // A fresh Timer is created each time, because a cancelled java.util.Timer cannot
                // schedule tasks again.
                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                // Fires once after mRspTimeout milliseconds, which is 2000 by default.
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);
                gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeout);
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }
    /**
     * Send MmiStage
     */
    public final void sendCmd(MmiStage mmiStage) {
        // The stage is queued behind any pending ones and starts only once the current stage has
        // finished.
        mStagesQueue.offer(mmiStage);
        startPollStageQueue();
    }

    /**
     * PARTNER queues only the relay stage and AGENT only the local one; any other value queues
     * both, local first.
     */
    public final void getFwInfo(AgentPartnerEnum agentPartner) {
        if (agentPartner != AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer(new MmiStageGetFwInfo(this));
        }
        if (agentPartner != AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageGetFwInfoRelay(this));
        }
        startPollStageQueue();
    }

    /**
     * Queues five NV reads in a fixed order; they run one after another as each reply completes.
     */
    public final void getFieldTrialRelatedNV() {
        mStagesQueue.offer(new MmiStageGetNV_AACEnabled(this));
        mStagesQueue.offer(new MmiStageGetNV_AACSettings(this));
        mStagesQueue.offer(new MmiStageGetNV_SBCSettings(this));
        mStagesQueue.offer(new MmiStageGetNV_3MEnabled(this));
        mStagesQueue.offer(new MmiStageGetNV_A2dpSinkLatency(this));
        startPollStageQueue();
    }

    /**
     * If both flags are false, nothing is queued, but the queue is still polled.
     */
    public final void getKeyMap(boolean is_agent, boolean is_partner) {
        if (is_agent) mStagesQueue.offer(new MmiStageGetKeyMap(this));
        if (is_partner) mStagesQueue.offer(new MmiStageGetKeyMapRelay(this));
        startPollStageQueue();
    }

    /**
     * For each side, the order is: own key map, peer key map, then an NV reload of key 0xF2D6. The
     * agent group runs before the relay group.
     */
    public final void setKeyMap(boolean agent, boolean relay) {
        if (agent) {
            mStagesQueue.offer(new MmiStageSetKeyMap(this));
            mStagesQueue.offer(new MmiStageSetPeerKeyMap(this));
            mStagesQueue.offer(new MmiStageReloadNv(this, (short) 0xF2D6));
        }
        if (relay) {
            mStagesQueue.offer(new MmiStageSetKeyMapRelay(this));
            mStagesQueue.offer(new MmiStageSetPeerKeyMapRelay(this));
            mStagesQueue.offer(new MmiStageReloadNvRelay(this, (short) 0xF2D6));
        }
        startPollStageQueue();
    }

    public final void getDynamicLRStatus() {
        mStagesQueue.offer(new MmiStageGetDynamicLRStatus(this));
        startPollStageQueue();
    }

    public final void getAudioFeatureCapability() {
        mStagesQueue.offer(new MmiStageGetAudioFeatureCapability(this));
        startPollStageQueue();
    }

    /**
     * AGENT writes locally; any other value sends the write through the relay stage.
     */
    public final void setNvkeyInfo(AgentPartnerEnum agentPartner, short nvkeyId, byte[] value) {
        if (agentPartner == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageSetNvkeyInfo(this, nvkeyId, value));
        } else {
            mStagesQueue.offer(new MmiStageSetNvkeyInfoRelay(this, nvkeyId, value));
        }
        startPollStageQueue();
    }

    /**
     * AGENT reads locally; any other value reads through the relay stage.
     */
    public final void getNvkeyInfo(AgentPartnerEnum agentPartner, short nvkeyId) {
        if (agentPartner == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageGetNvkeyInfo(this, nvkeyId));
        } else {
            mStagesQueue.offer(new MmiStageGetNvkeyInfoRelay(this, nvkeyId));
        }
        startPollStageQueue();
    }

    /**
     * AGENT suspends the local DSP; any other value uses the relay stage.
     */
    public final void suspendDsp(AgentPartnerEnum agentPartner) {
        if (agentPartner == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageSuspendDsp(this));
        } else {
            mStagesQueue.offer(new MmiStageSuspendDspRelay(this));
        }
        startPollStageQueue();
    }

    /**
     * AGENT resumes the local DSP; any other value uses the relay stage.
     */
    public final void resumeDsp(AgentPartnerEnum agentPartnerEnum) {
        if (agentPartnerEnum == AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new MmiStageResumeDsp(this));
        } else {
            mStagesQueue.offer(new MmiStageResumeDspRelay(this));
        }
        startPollStageQueue();
    }

    /**
     * Queues a single codec-info query with no agent or partner choice.
     */
    public void getA2dpCodecInfo() {
        mStagesQueue.offer(new MmiStageGetA2dpCodecInfo(this));
        startPollStageQueue();
    }
}
