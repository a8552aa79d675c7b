/*
 * Runs queued MMI stages one at a time against a host and matches each incoming RACE packet to the
 * stage in flight. Each public get/set method offers a new stage and calls startPollStageQueue,
 * which starts the head stage only when no stage is current. The host data listener holds the flow
 * lock while it handles a packet. It first screens out device notifications, then hands the packet
 * to the current stage, and on success or spent retries it starts the next queued stage or unlocks
 * the host scheduler. A one-shot Timer, guarded by a separate lock, runs RspTimeoutTask, which
 * retries the stage or clears the queue and reports a timeout or stop to listeners.
 */
package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi1568.stage.ILorvevelMmiStage;
import com.lorvevel.libmmi1568.stage.MmiStage;
import com.lorvevel.libmmi1568.stage.MmiStageGetAdvancedPassthroughStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetAutoPowerOffStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetGameChatMixRatio;
import com.lorvevel.libmmi1568.stage.MmiStageGetGameMicVolume;
import com.lorvevel.libmmi1568.stage.MmiStageGetInearEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetLeAudioState;
import com.lorvevel.libmmi1568.stage.MmiStageGetShareMode;
import com.lorvevel.libmmi1568.stage.MmiStageGetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageGetSidetoneState;
import com.lorvevel.libmmi1568.stage.MmiStageGetTouchEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageReadAncNv;
import com.lorvevel.libmmi1568.stage.MmiStageSetAdvancedPassthroughStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetAutoPowerOffStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetGameChatMixRatio;
import com.lorvevel.libmmi1568.stage.MmiStageSetGameMicVolume;
import com.lorvevel.libmmi1568.stage.MmiStageSetInearEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetLeAudioState;
import com.lorvevel.libmmi1568.stage.MmiStageSetShareMode;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneState;
import com.lorvevel.libmmi1568.stage.MmiStageSetTouchEnableStatus;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelMmiMgr1568 implements LorvevelMgrInterface {

    private static final String TAG = "AirohaMmiMgr1568";
    /**
     * Default response timeout in ms; the stop-on-failure path and RspTimeoutTask both reset
     * mRspTimeout back to this value.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;
    LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Stages waiting to run; the concurrent queue lets callers offer without the flow lock, while
     * mCurrentStage holds the one stage in flight.
     */
    protected Queue<ILorvevelMmiStage> mStagesQueue;
    private int mRspTimeout;
    /**
     * When true, any stage that fails with no retry left stops the whole queue, whatever the
     * stage's own isStopWhenFail says.
     */
    private boolean mIsMgrStopWhenFail = false;
    /**
     * Milliseconds to wait for a lock after an immediate tryLock fails; if the wait also fails,
     * the guarded work is skipped.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Guards mCurrentStage and the move to the next stage across the packet handler,
     * startPollStageQueue, onHostInitialized and RspTimeoutTask.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    /**
     * Guards the Timer and TimerTask fields; it is reentrant, so stopRspTimer can run inside
     * startRspTimer while startRspTimer holds it.
     */
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();
    /**
     * The boolean result tells the host whether this manager consumed the packet.
     */
    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                // Fast path without waiting, then up to 5000 ms; if the lock is still busy the
                // packet is dropped yet reported as consumed.
                if (!mUnfairFlowLocker.tryLock()) {
                    if (!mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                // The RACE id comes from bytes 4-5 and the type from byte 1; a packet shorter than
                // 6 bytes throws here and ends in the catch below.
                int raceId = Converter.bytesToU16(packet[5], packet[4]);
                byte type = packet[1];
                // Notifications are checked before the current stage so they never reach
                // handleResp; the TWS report check's result is ignored, so that packet still goes
                // on to the stage.
                if (isDeviceShareModeNotify(raceId, packet, type))
                    return true;
                if (checkNotifyFromDevice(raceId, packet, type))
                    return true;
                checkTwsLinkStatusChangeReport(raceId, packet, type);
                if (mCurrentStage != null) {
                    // A packet that arrives while the stage is not waiting falls through and is
                    // reported as not consumed.
                    if (mCurrentStage.isWaitingResp() == false) {
                        gLogger.d(TAG, "mIsWaitingResp == false");
                    } else {
                        gLogger.d(TAG, "packet: " + Converter.byte2HexStr(packet));
                        if (mCurrentStage.isExpectedResp(raceId, type, packet)) {
                            // The timer is stopped before handling so RspTimeoutTask cannot also
                            // act on a stage that has been answered.
                            stopRspTimer();
                            mCurrentStage.handleResp(raceId, packet, type);
                            // A failed stage with no retry left and no stop flag falls through to
                            // the next stage, as on success, but without a success notice.
                            if (!mCurrentStage.isRespStatusSuccess()) {
                                if (!mCurrentStage.doRetry()) {
                                    if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                        gLogger.d(TAG, "stop when fail");
                                        //do not retry and trigger app to do something when stopped
                                        setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                                        final String stageName = mCurrentStage.getSimpleName();
                                        renewStageQueue();
                                        mCurrentStage.isCustomizedStage();
                                        mCurrentStage = null;
                                        // Nothing more will run, so the host scheduler is released
                                        // for other users.
                                        mAbstractHost.unlockScheduler("AirohaMMI1568");
                                        gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                        gLorvevelMmiListenerMgr.onStopped(stageName);
                                        return true;
                                    }
                                } else {//doRetry, to be continued...
                                    // While the stage retries, it stays current and the manager
                                    // waits for its next response.
                                    return true;
                                }
                                //continue...
                            } else {
                                gLorvevelMmiListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                                //continue...
                            }
                            // The next stage starts here while the flow lock is still held; an
                            // empty queue leaves no current stage and releases the scheduler.
                            mCurrentStage = mStagesQueue.poll();
                            if (mCurrentStage != null) {
                                gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                                mCurrentStage.start();
                            } else {
                                gLogger.d(TAG, "mCurrentStage == null");
                                mAbstractHost.unlockScheduler("AirohaMMI1568");
                            }
                            return true;//packet consumed.
                        } else {
                            // not the expected race id or type
                            gLogger.d(TAG, "not the expected race ID or Type");
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception is logged, and the packet counts as consumed so it is not passed
                // on.
                gLogger.e(e);
                return true;
            } finally {
                // The lock may never have been acquired when tryLock timed out, so it is released
                // only if this thread holds it.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
            return false;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData sentData) {

        }
    };
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            stopRspTimer();
            if (mAbstractHost.getReopenFlag()) {
                mAbstractHost.reopen();
            }
        }

        @Override
        public void onHostConnected() {

        }

        @Override
        public void onHostInitialized() {
            // After switching to the H4 transport, pending and current stages are dropped without
            // any listener callback.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);

            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }
            } catch (Exception e) {
                gLogger.e(e);
            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostError(int error) {

        }
    };
    /**
     * App listeners registered by tag; every result, notification, timeout and stop goes out
     * through this.
     */
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    String mBdAddr;
    AbstractHost mAbstractHost;
    /**
     * Peer device found in the last TWS link report; null when that report held no device of type
     * 5.
     */
    private Dst mAwsPeerDst;
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    private LinkParam mLinkParam;
    private ILorvevelMmiStage mCurrentStage;

    /**
     * Registers both host listeners under TAG; with this constructor, app listeners must be added
     * later via addListener.
     */
    public LorvevelMmiMgr1568(String bdAddr, AbstractHost host, LinkParam linkParam) {
        this.mStagesQueue = new ConcurrentLinkedQueue<>();
        this.mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
        this.mIsMgrStopWhenFail = false;
        this.gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();
        this.mBdAddr = bdAddr;
        this.mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    public LorvevelMmiMgr1568(String bdAddr, AbstractHost host,
                        LorvevelMmiListener1568 listener, LinkParam linkParam) {
        this.mStagesQueue = new ConcurrentLinkedQueue<>();
        this.mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
        this.mIsMgrStopWhenFail = false;
        this.mBdAddr = bdAddr;
        this.gLorvevelMmiListenerMgr = new LorvevelMmiListenerMgr();
        gLorvevelMmiListenerMgr.addListener(TAG, listener);
        this.mAbstractHost = host;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    /**
     * Handles the share-mode notification: type CMD_NEED_RESP, RACE id 2305, status 12 in bytes 6-7. When
     * byte 8 is 0, byte 9 carries the state. A match returns true even when byte 8 is nonzero, so
     * the packet is consumed without notifying.
     */
    private boolean isDeviceShareModeNotify(int raceId, byte[] packet, int type) {
        if (type != RaceType.CMD_NEED_RESP) {
            return false;
        }

        if (raceId != 2305) {
            return false;
        }

        if (packet.length < 9) {
            return false;
        }

        int responseStatus = Converter.bytesToShort(packet[7], packet[6]);
        if (responseStatus != 12) {
            return false;
        }

        gLogger.d(TAG, "isDeviceShareModeNotify");
        boolean isSucc = packet[8] == 0;
        if (isSucc) {
            byte ShareModeState = packet[9];
            gLorvevelMmiListenerMgr.notifyShareModeState(ShareModeState);
        }
        return true;
    }

    private boolean checkNotifyFromDevice(int raceId, byte[] packet, int type) {
        // Common status notify, type CMD_NO_RESP, id 11394: bytes 6-7 give the module id and byte
        // 8 the status.
        if((packet.length >= 9) && packet[1] == RaceType.CMD_NO_RESP && raceId == 11394) {
            gLogger.d(TAG, "Get app common notify for status update from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));
            byte status = packet[8];
            // Example: packet[6]=6, packet[7]=0 gives 256*0+6 = 6, the sidetone branch.
            int moduleId = ( 256 * packet[7] ) + packet[6];
            // module id 6 carries the sidetone level
            if(moduleId == 6) {
                // The sidetone level is read from bytes 9-10, so this branch needs an 11-byte
                // packet.
                short value = Converter.bytesToShort(packet[10], packet[9]);
                gLorvevelMmiListenerMgr.notifySidetoneLevel(value);
            } else {
                gLogger.d(TAG, "notifyUpdateDeviceStatus: module id = " + moduleId + ", status code = " + status);
                // Other modules are reported offset by 200, so module 3 with status 1 becomes
                // notifyUpdateDeviceStatus(203, 1).
                gLorvevelMmiListenerMgr.notifyUpdateDeviceStatus(moduleId + 200, status);
            }
            return true;
        }

        // LE audio indications for ids 0x2200-0x2203, 0x2209 and 0x220A forward the whole packet
        // to listeners.
        if((packet[1] == RaceType.INDICATION) &&      //LE notify
                (
                raceId == 8704 ||
                raceId == 8705 ||
                raceId == 8706 ||
                raceId == 8707 ||
                raceId == 8713 ||
                raceId == 8714
                ))
        {
            gLogger.d(TAG, "Get app le audio notify for data update from device.");
            gLogger.d(TAG, "notify packet = " + Converter.byte2HexStr(packet));
            gLogger.d(TAG, "notifyUpdateDeviceStatus: raceId = " + Converter.byte2HexStr(packet[5]) + Converter.byte2HexStr(packet[4]));
            gLorvevelMmiListenerMgr.notifyUpdateDeviceData(raceId, packet);

            return true;
        }

        return false;
    }

    public final LinkParam getLinkParam() {
        return this.mLinkParam;
    }

    @Override
    public final void destroy() {
        gLogger.d(TAG, "destroy()");
        try {
            stopRspTimer();
            if (mAbstractHost != null) {
                mAbstractHost.unlockScheduler("AirohaMMI1568");
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }
            gLorvevelMmiListenerMgr.clearListener();

        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    public final void addListener(String TAG, LorvevelMmiListener1568 listener) {
        gLorvevelMmiListenerMgr.addListener(TAG, listener);
    }

    public final void removeListener(String TAG) {
        gLorvevelMmiListenerMgr.removeListener(TAG);
    }

    /**
     * Applies to both the failed-response path in the packet handler and the timeout path in
     * RspTimeoutTask.
     */
    public final void setMgrStopWhenFail(boolean isStopWhenFail) {
        mIsMgrStopWhenFail = isStopWhenFail;
    }

    public final void setAwsPeerDst(Dst dst) {
        mAwsPeerDst = dst;
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerDst;
    }

    /**
     * Clears only pending stages; a stage already current keeps running.
     */
    public final void renewStageQueue() {
        if (mStagesQueue != null)
            mStagesQueue.clear();
    }

    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Synchronized and under the flow lock, so only one caller can start a stage. A busy manager
     * leaves the new stage queued for the packet handler to pick up. With an empty queue and no
     * current stage, poll returns null, start() throws, and the exception is logged.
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
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    private boolean checkTwsLinkStatusChangeReport(int raceId, byte[] packet, int type) {
        // Handles only id 3328 of type RESPONSE or INDICATION; the true result means the report
        // was parsed.
        if (!((type == RaceType.RESPONSE) || (type == RaceType.INDICATION)) || (!(raceId == 3328)))
            return false;

        // payload from byte 6 on is a list of (type, id) pairs; last byte is excluded
        List<Dst> devices = new ArrayList<>();
        // Bytes from 6 on are (type, id) pairs, and the bound keeps i+1 in range: length 10 or 11
        // both read pairs at 6 and 8, and for 11 byte 10 is unused.
        for (int i = 6; i < packet.length - 1; i += 2) {
            Dst dst = new Dst();
            dst.Type = packet[i];
            dst.Id = packet[i + 1];
            devices.add(dst);
        }

        // find partner
        Dst dst = null;
        for (Dst g : devices) {
            // The first device of type 5 is taken as the peer; the search stops there.
            if (g.Type == 5) {
                dst = g;
                break;
            }
        }

        if (dst == null) {
            gLogger.d(TAG, "partner not existing");
        } else {
            gLogger.d(TAG, "partner found");
        }
        // Set even when null, so a report without a partner clears any earlier peer.
        setAwsPeerDst(dst);
        return true;
    }

    /**
     * Takes effect at the next startRspTimer; a timer already running keeps its delay.
     */
    public final void setRespTimeout(int timeout) {
        mRspTimeout = timeout;
    }

    public final void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mTimerForRspTimeout != null) {
                    // Both the Timer and its task are cancelled and nulled, so a later start
                    // builds fresh ones.
                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }
                if (mTimeoutTaskForRspTimeout != null) {
                    mTimeoutTaskForRspTimeout.cancel();
                    mTimeoutTaskForRspTimeout = null;
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");
        try {
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                // Any pending timer is cancelled first, so at most one timeout is scheduled.
                stopRspTimer();
                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                // One-shot: RspTimeoutTask runs once on the Timer's thread after mRspTimeout ms.
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);
                gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeout);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    public final void sendCmd(MmiStage stage) {
        // Takes a stage built by the caller; it joins the same queue as the stages the methods
        // below create.
        mStagesQueue.offer(stage);
        startPollStageQueue();
    }

    public final void setShareMode(byte shareMode) {
        mStagesQueue.offer(new MmiStageSetShareMode(this, shareMode));
        startPollStageQueue();
    }

    public final void getShareModeState() {
        mStagesQueue.offer(new MmiStageGetShareMode(this));
        startPollStageQueue();
    }

    public final void getAutoPlayPauseStatus() {
        // The auto play/pause calls are served by the in-ear enable stages.
        mStagesQueue.offer(new MmiStageGetInearEnableStatus(this));
        startPollStageQueue();
    }

    public final void setAutoPlayPauseStatus(boolean enable) {
        mStagesQueue.offer(new MmiStageSetInearEnableStatus(this, enable));
        startPollStageQueue();
    }

    public final void getAutoPowerOffStatus() {
        mStagesQueue.offer(new MmiStageGetAutoPowerOffStatus(this));
        startPollStageQueue();
    }

    public final void setAutoPowerOffStatus(boolean enable, int timeout) {
        mStagesQueue.offer(new MmiStageSetAutoPowerOffStatus(this, enable, timeout));
        startPollStageQueue();
    }

    public final void getTouchStatus() {
        mStagesQueue.offer(new MmiStageGetTouchEnableStatus(this));
        startPollStageQueue();
    }

    public final void setTouchStatus(boolean enable) {
        mStagesQueue.offer(new MmiStageSetTouchEnableStatus(this, enable));
        startPollStageQueue();
    }

    public final void getLeAudioState() {
        mStagesQueue.offer(new MmiStageGetLeAudioState(this));
        startPollStageQueue();
    }

    public final void setLeAudioState(boolean enable) {
        mStagesQueue.offer(new MmiStageSetLeAudioState(this, enable));
        startPollStageQueue();
    }

    public final void getAncData() {
        mStagesQueue.offer(new MmiStageReadAncNv(this));
        startPollStageQueue();
    }

    public final void getSidetoneLevel() {
        mStagesQueue.offer(new MmiStageGetSidetoneLevel(this));
        startPollStageQueue();
    }

    public final void setSidetoneLevel(short value) {
        mStagesQueue.offer(new MmiStageSetSidetoneLevel(this, value));
        startPollStageQueue();
    }

    public final void getSidetoneState() {
        mStagesQueue.offer(new MmiStageGetSidetoneState(this));
        startPollStageQueue();
    }

    public final void setSidetoneState(boolean enable) {
        mStagesQueue.offer(new MmiStageSetSidetoneState(this, enable));
        startPollStageQueue();
    }

    public final void getAdvancedPassthroughStatus() {
        mStagesQueue.offer(new MmiStageGetAdvancedPassthroughStatus(this));
        startPollStageQueue();
    }

    public final void setAdvancedPassthroughStatus(boolean enable) {
        mStagesQueue.offer(new MmiStageSetAdvancedPassthroughStatus(this, enable));
        startPollStageQueue();
    }

    public void getGameChatMixRatio() {
        mStagesQueue.offer(new MmiStageGetGameChatMixRatio(this));
        startPollStageQueue();
    }

    public void setGameChatMixRatio(int ratio) {
        mStagesQueue.offer(new MmiStageSetGameChatMixRatio(this, ratio));
        startPollStageQueue();
    }

    public void getGameMicVolume() {
        mStagesQueue.offer(new MmiStageGetGameMicVolume(this));
        startPollStageQueue();
    }

    public void setGameMicVolume(int volume) {
        mStagesQueue.offer(new MmiStageSetGameMicVolume(this, volume));
        startPollStageQueue();
    }

    /**
     * Runs on the Timer thread and takes the flow lock, so it cannot interleave with packet
     * handling.
     */
    class RspTimeoutTask extends TimerTask {

        @Override
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");
            // The default is restored before locking, so the next timer uses 2000 ms even if this
            // run skips its work.
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
            try {
                if (mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // Only the Timer field is nulled here; the task field keeps this finished task
                    // until the next stop.
                    mTimerForRspTimeout = null;
                    if (mCurrentStage != null) {
                        String stageName = "";
                        stageName = mCurrentStage.getSimpleName();
                        gLogger.d(TAG, stageName + ": RspTimeoutTask");

                        // No retry left: unlike the failed-response path, a timeout always clears
                        // the queue rather than moving on to the next stage.
                        if (!mCurrentStage.doRetry()) {
                            renewStageQueue();
                            boolean isStoppedWhenFail = mCurrentStage.isStopWhenFail();
                            mCurrentStage = null;
                            mAbstractHost.unlockScheduler("AirohaMMI1568");

                            // With no stop flag from either the stage or the manager, listeners
                            // get onResponseTimeout; otherwise they get onStopped with the stage
                            // name.
                            if (!isStoppedWhenFail && !mIsMgrStopWhenFail) {
                                gLogger.d(TAG, "gLorvevelMmiListenerMgr.onResponseTimeout()");
                                gLorvevelMmiListenerMgr.onResponseTimeout();
                            } else {
                                gLogger.d(TAG, "doRetry() return false, stop");
                                gLogger.d(TAG, "gLorvevelMmiListenerMgr.onStopped()");
                                gLorvevelMmiListenerMgr.onStopped(stageName);
                            }
                        } else {//doRetry; to be continued...
                        }
                    } else {
                        // A timeout with no current stage only releases the scheduler.
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler("AirohaMMI1568");
                    }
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
}
