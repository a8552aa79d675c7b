/*
 * Runs ANC and adaptive EQ requests to a headset over a host link as a queue of stages, one stage
 * at a time. Public request methods add stage objects to the queue and call startPollStageQueue,
 * which starts the head stage only when no stage is running. The host data listener checks each
 * incoming packet against the current stage, lets it handle the response, retries or stops on
 * failure, and then starts the next stage or releases the host scheduler once the queue is empty.
 * A response timer runs on its own thread and makes the same retry-or-stop decision when no
 * matching packet arrives. Unsolicited device indications and TWS link reports are taken out
 * before stage matching and either forwarded to listeners or stored as the partner destination.
 */
package com.lorvevel.libanc;

import com.lorvevel.libNativeAnc158x.NativeAnc158x;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libanc.model.EnvironmentDetectionInfo;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqDetectionRuntimeStatus;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqDetectionStatus;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqIndex;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqIndexRelay;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqStatus;
import com.lorvevel.libanc.stage.AdvancedStageGetAdaptiveEqSuspendUpdateStatus;
import com.lorvevel.libanc.stage.AdvancedStageSetAdaptiveEqDetectionStatus;
import com.lorvevel.libanc.stage.AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus;
import com.lorvevel.libanc.stage.AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay;
import com.lorvevel.libanc.stage.AdvancedStageSetAdaptiveEqStatus;
import com.lorvevel.libanc.stage.AdvancedStageSetAdaptiveEqSuspendUpdateStatus;
import com.lorvevel.libanc.stage.AncStage;
import com.lorvevel.libanc.stage.AncStageAncOff;
import com.lorvevel.libanc.stage.AncStageAncOn;
import com.lorvevel.libanc.stage.AncStageGetAncStatus;
import com.lorvevel.libanc.stage.AncStageGetEarCompensationStatus;
import com.lorvevel.libanc.stage.AncStageGetEnvironmentDetectionInfo;
import com.lorvevel.libanc.stage.AncStageGetEnvironmentDetectionInfo1562;
import com.lorvevel.libanc.stage.AncStageGetEnvironmentDetectionStatus;
import com.lorvevel.libanc.stage.AncStageGetFullAdaptiveAncPerformanceData;
import com.lorvevel.libanc.stage.AncStageGetFullAdaptiveAncPerformanceDataRelay;
import com.lorvevel.libanc.stage.AncStageGetFullAdaptiveAncReport;
import com.lorvevel.libanc.stage.AncStageGetFullAdaptiveAncStatus;
import com.lorvevel.libanc.stage.AncStageGetWindDetectionStatus;
import com.lorvevel.libanc.stage.AncStageGetWindInfo;
import com.lorvevel.libanc.stage.AncStageSetEnvironmentDetectionStatus;
import com.lorvevel.libanc.stage.AncStageSetFullAdaptiveAncStatus;
import com.lorvevel.libanc.stage.AncStageSetWindDetectionStatus;
import com.lorvevel.libanc.stage.AncStageStartAncUserTrigger;
import com.lorvevel.libanc.stage.AncStageUpdateAncUserTriggerCoef;
import com.lorvevel.libanc.stage.AncStageUpdateAncUserTriggerCoefRelay;
import com.lorvevel.libanc.stage.ILorvevelAncStage;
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
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An instance is bound to one host; destroy() removes the host listeners that the constructors
 * registered under TAG.
 */
public class LorvevelAncMgr implements LorvevelMgrInterface {
    private static final String TAG = "LorvevelAncMgr";
    /**
     * Key under which this manager releases the host scheduler whenever its stage flow ends or
     * goes idle.
     */
    private final String MODULE_NAME = "LorvevelANC";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /** response timeout. Unit: millisecond(ms) */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;

    /**
     * Stages waiting to run, in request order. It is a concurrent queue because request methods
     * add to it without the flow lock while the packet and timer threads poll it.
     */
    protected Queue<ILorvevelAncStage> mStagesQueue = new ConcurrentLinkedQueue<>();

    /**
     * Timer and task for the pending response timeout; startRspTimer cancels the old pair before
     * creating a new one, so at most one pair is live.
     */
    private Timer mTimerForRspTimeout;
    private TimerTask mTimeoutTaskForRspTimeout;
    AbstractHost mAbstractHost;
    /**
     * Stage whose response is awaited; null means idle, which is the only state in which
     * startPollStageQueue starts a queued stage.
     */
    private ILorvevelAncStage mCurrentStage;
    /**
     * Delay used by the next startRspTimer call. A value set through setRespTimeout stays in force
     * until a timeout fires or a stage stops the flow, and both of those reset it to the default.
     */
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
    /**
     * When true, a stage that fails with no retries left stops the whole queue, even if the stage
     * itself is not marked stop-when-fail.
     */
    private boolean mIsMgrStopWhenFail = false;
    /**
     * Partner destination from the latest TWS link report; it is null when that report listed no
     * entry of type 5.
     */
    private Dst mAwsPeerDst;

    /**
     * Milliseconds a thread waits for a lock after an immediate tryLock fails; when the wait runs
     * out, the guarded work is skipped instead of blocking.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;

    /**
     * Guards mCurrentStage and the move from one stage to the next, which the packet thread, the
     * timer thread and caller threads all perform.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();

    /**
     * Only stored and exposed here through the two checkPartnerStatusBeforeAncUserTrigger methods.
     */
    private boolean mIsCheckPartnerStatusBeforeAncUserTrigger = true;

    private LinkParam mLinkParam;

    String mBdAddr;

    public LorvevelAncListenerMgr gLorvevelAncListenerMgr;

    /**
     * Receives every packet from the host; this is where matching responses finish a stage and
     * move the queue forward.
     */
    private HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData scheduledData) { }

        @Override
        public boolean onHostPacketReceived(byte[] packet) {
            try {
                boolean isGotLock = mUnfairFlowLocker.tryLock();
                if (!isGotLock) {
                    isGotLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
                }
                // If the lock stays busy past TIMEOUT_FLOW_LOCKER, the packet is dropped but still
                // reported as handled.
                if (!isGotLock) {
                    return true;
                }

                // The race ID is built from bytes 5 and 4 and the packet type is byte 1; a packet
                // shorter than six bytes throws here, and the catch reports it as handled.
                int resRaceID = Converter.bytesToU16(packet[5], packet[4]);
                byte packetType = packet[1];

                //=== Check if it should notify APP listener and return directly ===
                if (checkNotifyFromDevice(resRaceID, packet, packetType)) return true;

                // Runs for every packet that is not a notification, and its result is ignored, so
                // a link report can also be the response the current stage is waiting for.
                checkTwsLinkStatusChangeReport(resRaceID, packet, packetType);

                if (mCurrentStage != null) {
                    if (!mCurrentStage.isWaitingResp()) {
                        gLogger.d("LorvevelAncMgr", "mIsWaitingResp == false");
                    } else {
                        gLogger.d("LorvevelAncMgr", "packet: " + Converter.byte2HexStr(packet));
                        // Only the awaited response cancels the timeout; unrelated packets leave
                        // the timer running.
                        if (mCurrentStage.isExpectedResp(resRaceID, packetType, packet)) {
                            stopRspTimer();
                            mCurrentStage.handleResp(resRaceID, packet, packetType);
                            // On success, listeners get the stage name before the next stage
                            // starts.
                            if (mCurrentStage.isRespStatusSuccess()) {
                                //update app
                                gLorvevelAncListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                            } else {
                                //try again by doRetry()
                                if (mCurrentStage.doRetry()) {
                                    // A retry keeps the same stage current, so the next matching
                                    // packet or timeout is judged against it again.
                                    return true;
                                } else {
                                    // With retries used up, the flow stops only if the manager or
                                    // the stage asks for it; otherwise execution falls through and
                                    // the next queued stage still runs after the failure.
                                    if (mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail()) {
                                        gLogger.d("LorvevelAncMgr", "stop when fail");
                                        setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
                                        // The name is captured before mCurrentStage is cleared so
                                        // that onStopped can report which stage ended the flow.
                                        String stageName=mCurrentStage.getSimpleName();

                                        // Clearing the queue drops every later stage of the same
                                        // request, for example the closing ANC-on stage queued by
                                        // updateAncUserTriggerCoef.
                                        renewStageQueue();

                                        mCurrentStage.isCustomizedStage();
                                        mCurrentStage = null;
                                        mAbstractHost.unlockScheduler(MODULE_NAME);

                                        gLogger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onStopped()");
                                        gLorvevelAncListenerMgr.onStopped(stageName);
                                        return true;
                                    }
                                }
                            }

                            // Start the next queued stage, or release the scheduler when the queue
                            // is empty; either way the packet counts as handled.
                            mCurrentStage = mStagesQueue.poll();
                            if (mCurrentStage != null) {
                                gLogger.d("LorvevelAncMgr", "mCurrentStage = " + mCurrentStage.getSimpleName());
                                mCurrentStage.start();
                                return true;
                            } else {
                                gLogger.d("LorvevelAncMgr", "mCurrentStage == null");
                                mAbstractHost.unlockScheduler(MODULE_NAME);
                                return true;
                            }
                        } else {
                            gLogger.d("LorvevelAncMgr", "not the expected race ID or Type");
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown by a stage, is logged and the packet is
                // treated as handled.
                gLogger.e(e);
                return true;
            } finally{
                // Unlocks only if this thread acquired the lock, because the tryLock may have
                // failed.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }

            // Reached when no stage is current, the stage is not waiting, or the packet did not
            // match it.
            return false;
        }
    };

    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d("LorvevelAncMgr", "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());
            stopRspTimer();

            if (mAbstractHost.getReopenFlag()) {
                mAbstractHost.reopen();
            }
        }

        @Override
        public void onHostError(int value) {

        }

        @Override
        public void onHostInitialized() {
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);

            try {
                boolean isGotLock = mUnfairFlowLocker.tryLock();
                if (!isGotLock) {
                    isGotLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
                }
                if (isGotLock) {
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
        public void onHostWaitingConnectable() { }
    };

    /**
     * Recognises unsolicited device packets by type, race ID and payload bytes, forwards them with
     * a module id, and returns true so the caller skips stage matching; any other packet returns
     * false. Each branch checks the length first so the fixed offsets it reads exist.
     */
    private boolean checkNotifyFromDevice(int resRaceID, byte[] packet, int packetType) {
        if (packet.length >= 16 && packet[1] == RaceType.INDICATION
                && (resRaceID == 3605 || resRaceID == 3608)) {
            // Byte 6 selects the payload: 3 carries environment detection values and 2 a
            // three-byte parameter set; any other value falls through to return false.
            if (packet[6] == 3) {
                // Each gain is a signed 16-bit value from a byte pair, passed with the higher
                // index first, then divided by 100, so a raw 250 becomes 2.5.
                double fb_gain = Converter.bytesToShort(packet[8], packet[7]) / 100.0;
                double ff_gain = Converter.bytesToShort(packet[10], packet[9]) / 100.0;
                byte ff_gain_index = packet[11];
                short fb_index = Converter.bytesToShort(packet[13], packet[12]);
                short ff_index = Converter.bytesToShort(packet[15], packet[14]);
                EnvironmentDetectionInfo environmentDetectionInfo = new EnvironmentDetectionInfo(
                        ff_gain_index, fb_gain, ff_gain, fb_index, ff_index);
                gLogger.d("LorvevelAncMgr", "notifyUpdateDeviceData: module id = 300");
                //notify to APPs
                gLorvevelAncListenerMgr.notifyUpdateDeviceData(300, environmentDetectionInfo);
                return true;
            } else if (packet[6] == 2) {
                // Only bytes 7, 8 and 11 are forwarded; bytes 9 and 10 are skipped.
                byte[] dspParam = new byte[]{packet[7], packet[8], packet[11]};
                gLogger.d("LorvevelAncMgr", "notifyUpdateDeviceData: module id = 301");
                gLorvevelAncListenerMgr.notifyUpdateDeviceData(301, dspParam);
                return true;
            }
        } else if (packet.length >= 11 &&
                (packet[1] == RaceType.CMD_NO_RESP || packet[1] == RaceType.INDICATION) &&
                (resRaceID == 2305) &&
                packet[6] == 21 &&
                packet[8] == 0) {
            gLogger.d("LorvevelAncMgr", "Get notify for status update from device.");
            gLogger.d("LorvevelAncMgr", "notify packet = " + Converter.byte2HexStr(packet));
            // Byte 6 is known to be 21 here, so the id is byte 7 times 256 plus 21; for example,
            // byte 7 = 1 gives 277.
            int module_id = (packet[7] << 8) + packet[6];
            gLogger.d("LorvevelAncMgr", "notifyUpdateDeviceStatus: module id = " + module_id);
            // The two status bytes 9 and 10 go out through notifyUpdateDeviceData, unlike the 3607
            // branches below, which send one byte through notifyUpdateDeviceStatus.
            byte[] status = new byte[2];
            status[0] = packet[9];
            status[1] = packet[10];
            gLorvevelAncListenerMgr.notifyUpdateDeviceData(module_id, status);
            return true;
        } else if (packet.length >= 9 && packet[1] == RaceType.INDICATION && resRaceID == 3607 &&
                packet[6] == 0 && packet[7] == 3) {
            gLogger.d("LorvevelAncMgr", "Get notify for status update from device.");
            gLogger.d("LorvevelAncMgr", "notify packet = " + Converter.byte2HexStr(packet));
            byte status = packet[8];
            gLorvevelAncListenerMgr.notifyUpdateDeviceStatus(302, status);
            return true;
        } else if (packet.length >= 9 && packet[1] == RaceType.INDICATION && resRaceID == 3607 &&
                packet[6] == 0 && packet[7] == 0) {
            gLogger.d("LorvevelAncMgr", "Get notify for status update from device.");
            gLogger.d("LorvevelAncMgr", "notify packet = " + Converter.byte2HexStr(packet));
            byte status = packet[8];
            gLorvevelAncListenerMgr.notifyUpdateDeviceStatus(303, status);
            return true;
        }

        return false;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    @Override
    public final void destroy() {
        gLogger.d("LorvevelAncMgr", "destroy()");

        try {
            stopRspTimer();

            if (mAbstractHost != null) {
                mAbstractHost.unlockScheduler(MODULE_NAME);
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }

            gLorvevelAncListenerMgr.clearListener();
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Registers the app listener and both host listeners under TAG; abstractHost must be non-null
     * because it is dereferenced at once.
     */
    public LorvevelAncMgr(String bDAddr, AbstractHost abstractHost, LorvevelAncListener appLorvevelAncListener, LinkParam linkParam) {
        gLorvevelAncListenerMgr = new LorvevelAncListenerMgr();

        mBdAddr = bDAddr;
        gLorvevelAncListenerMgr.addListener(TAG, appLorvevelAncListener);

        mAbstractHost = abstractHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    /**
     * Same as the other constructor but registers no app listener; callers add listeners later
     * through addListener.
     */
    public LorvevelAncMgr(String bDAddr, AbstractHost abstractHost, LinkParam linkParam) {
        gLorvevelAncListenerMgr = new LorvevelAncListenerMgr();

        mBdAddr = bDAddr;

        mAbstractHost = abstractHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = linkParam;
    }

    public final void addListener(String key, LorvevelAncListener listener){
        gLorvevelAncListenerMgr.addListener(key, listener);
    }

    public final void removeListener(String key){
        gLorvevelAncListenerMgr.removeListener(key);
    }

    public final void setMgrStopWhenFail(boolean isStopWhenFail) {
        mIsMgrStopWhenFail = isStopWhenFail;
    }

    public final void setAwsPeerDst(Dst peerDst) {
        mAwsPeerDst = peerDst;
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerDst;
    }

    /**
     * Drops pending stages only; the running stage and its timer are left alone.
     */
    public final void renewStageQueue() {
        if(mStagesQueue != null) {
            mStagesQueue.clear();
        }
    }

    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    // starts the next queued stage if no stage is running
    public final synchronized void startPollStageQueue() {
        gLogger.d("LorvevelAncMgr", "startPollStageQueue");
        try {
            boolean isGotLock = mUnfairFlowLocker.tryLock();
            if (!isGotLock) {
                isGotLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
            }
            if (isGotLock) {
                if (mCurrentStage == null) {
                    mCurrentStage = mStagesQueue.poll();
                    mCurrentStage.start();
                } else {
                    gLogger.d("LorvevelAncMgr", "mCurrentStage is " + mCurrentStage.getSimpleName());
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

    /**
     * Takes race ID 3328 responses and indications, reads (type, id) pairs from byte 6 on, and
     * stores the first type-5 pair as the partner, or null if there is none. For example, an
     * 11-byte packet yields pairs from bytes 6-7 and 8-9, and byte 10 is left unread. Each report
     * replaces the earlier partner.
     */
    private boolean checkTwsLinkStatusChangeReport(int resRaceID, byte[] packet, int packetType) {
        //=== Only TWS link status reports are handled here ===
        if ((packetType != RaceType.RESPONSE && packetType != RaceType.INDICATION) ||
                resRaceID != 3328) {
            return false;
        }

        int remainIdx = 6;
        List<Dst> dstList = new ArrayList<>();
        while (remainIdx < packet.length - 1) { // pairs of type and id, the last byte is skipped
            Dst dst = new Dst();
            dst.Type = packet[remainIdx];
            ++remainIdx;
            dst.Id = packet[remainIdx];
            ++remainIdx;
            dstList.add(dst);
        }

        Dst peerDst = null;
        for (Dst dst: dstList) {
            if (dst.Type == 5) {
                peerDst = dst;
                break;
            }
        }
        if (peerDst == null) {
            gLogger.d(TAG, "partner not existing");
        } else {
            gLogger.d(TAG, "partner found");
        }

        setAwsPeerDst(peerDst);
        return true;
    }

    /**
     * Affects only timers started afterwards; a timer already running keeps its delay.
     */
    public final void setRespTimeout(int resonseTimeout) {
        mRspTimeout = resonseTimeout;
    }

    /**
     * Cancels and forgets both the timer and the task under the timer lock; with nothing pending
     * it does nothing. If the lock stays busy past TIMEOUT_TIMER_LOCKER, nothing is cancelled.
     */
    public final void stopRspTimer() {
        gLogger.d("LorvevelAncMgr", "stopRspTimer()");

        try {
            boolean isGotLock = mUnfairTimerLocker.tryLock();
            if (!isGotLock) {
                isGotLock = mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS);
            }
            if (isGotLock) {
                if (mTimerForRspTimeout != null) {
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

    /**
     * Replaces any pending timeout with a fresh Timer whose RspTimeoutTask fires once after
     * mRspTimeout ms. The nested stopRspTimer call takes the same ReentrantLock again, so its
     * unlock releases only the inner hold and this method's finally releases the outer one.
     */
    public final void startRspTimer() {
        gLogger.d("LorvevelAncMgr", "startRspTimer()");

        try {
            boolean isGotLock = mUnfairTimerLocker.tryLock();
            if (!isGotLock) {
                isGotLock = mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS);
            }
            if (isGotLock) {
                stopRspTimer();

                // A new Timer is created each time because a cancelled java.util.Timer cannot
                // schedule tasks again.
                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);
                gLogger.d("LorvevelAncMgr", "Rsp Timer started with timeout(ms): " + mRspTimeout);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    /**
     * Generic entry point: queues a caller-built stage behind any pending ones and starts it if
     * the manager is idle.
     */
    public final void sendCmd(AncStage newStage){
        mStagesQueue.offer(newStage);
        startPollStageQueue();
    }

    /**
     * Queues ANC off, the coefficient update, an optional relay of the same update to the partner,
     * and ANC on, in that order; because stages run strictly one after another, the update is
     * applied while ANC is off.
     */
    public final void updateAncUserTriggerCoef(boolean isWithRelay, AncUserTriggerSettings ancUserTriggerSettings){
        // ANC off
        mStagesQueue.offer(new AncStageAncOff(this));

        // update user trigger paramter
        mStagesQueue.offer(new AncStageUpdateAncUserTriggerCoef(this, 0, true, ancUserTriggerSettings));
        // sync to partner
        if (isWithRelay) {
            mStagesQueue.offer(new AncStageUpdateAncUserTriggerCoefRelay(this, 0, true, ancUserTriggerSettings));
        }

        //ANC on
        mStagesQueue.offer(new AncStageAncOn(this));
        startPollStageQueue();
    }
    /**
     * Same off, update, on sequence, but the update stages get false and no settings object
     * instead of true and the caller's settings.
     */
    public final void updateAncUserTriggerResultAsFactory(boolean isWithRelay){
        // ANC off
        mStagesQueue.offer(new AncStageAncOff(this));

        // update factory setting
        mStagesQueue.offer(new AncStageUpdateAncUserTriggerCoef(this, 0, false));
        // sync to partner
        if (isWithRelay) {
            mStagesQueue.offer(new AncStageUpdateAncUserTriggerCoefRelay(this, 0, false));
        }

        //ANC on
        mStagesQueue.offer(new AncStageAncOn(this));
        startPollStageQueue();
    }

    public final void startAncUserTrigger(boolean isWithAncStart, boolean isCalculateNrDistance){
        // start doing user trigger
        mStagesQueue.offer(new AncStageStartAncUserTrigger(this, isWithAncStart, isCalculateNrDistance));
        startPollStageQueue();
    }

    /**
     * Returns false when no stage is running or the running one is not the user trigger stage.
     * Otherwise it only sets that stage's stop flag, leaving the queue and the timer untouched.
     */
    public final boolean stopAncUserTrigger() {
        if (mCurrentStage == null) {
            return false;
        }

        if (mCurrentStage.getSimpleName() != "AncStageStartAncUserTrigger") {
            return false;
        }

        ((AncStageStartAncUserTrigger)mCurrentStage).setStopFlag();

        return true;
    }

    /**
     * Lets a caller end the current stage without a response: when the name matches, the timeout
     * is cancelled and the next stage starts, or the scheduler is released if none is queued.
     * Listeners hear no success or failure, and a name that does not match does nothing.
     */
    public final void popSpecificStageNContinue(String specifyStageName) {
        gLogger.d("LorvevelAncMgr", "onHostPacketReceived");

        try {
            if ((mCurrentStage != null) && (mCurrentStage.getSimpleName() == specifyStageName)) {
                boolean isGotLock = mUnfairFlowLocker.tryLock();
                if (!isGotLock) {
                    isGotLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
                }
                if (isGotLock) {
                    stopRspTimer();
                    mCurrentStage = mStagesQueue.poll();
                    if (mCurrentStage != null) {
                        gLogger.d("LorvevelAncMgr", "mCurrentStage = " + mCurrentStage.getSimpleName());
                        mCurrentStage.start();
                        return;
                    } else {
                        gLogger.d("LorvevelAncMgr", "mCurrentStage == null");
                        mAbstractHost.unlockScheduler(MODULE_NAME);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally{
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    public final void checkPartnerStatusBeforeAncUserTrigger(boolean isCheck) {
        mIsCheckPartnerStatusBeforeAncUserTrigger = isCheck;
    }
    public final boolean checkPartnerStatusBeforeAncUserTrigger() {
        return mIsCheckPartnerStatusBeforeAncUserTrigger;
    }


    /**
     * Delegates to the static value kept by AncUserTriggerUtils.
     */
    public final int getPointCntToSkip() {
        return AncUserTriggerUtils.getPointCntToSkip();
    }

    /**
     * With useFixedCoef set, the ANC status query runs before the ear compensation query.
     */
    public final void  getEarCanalCompensationStatus(boolean useFixedCoef) {
        // query ANC status first
        if (useFixedCoef) {
            mStagesQueue.offer(new AncStageGetAncStatus(this));
        }
        mStagesQueue.offer(new AncStageGetEarCompensationStatus(this));
        startPollStageQueue();
    }

    /**
     * Queues only an ANC-on stage carrying the filter; no ANC-off stage runs before it.
     */
    public final void setAncFilter(int filter) {
        //ANC on
        mStagesQueue.offer(new AncStageAncOn(this, filter));
        startPollStageQueue();
    }

    public final void getEnvironmentDetectionInfo(){
        mStagesQueue.offer(new AncStageGetEnvironmentDetectionInfo(this));
        startPollStageQueue();
    }

    public final void getEnvironmentDetectionInfo1562(){
        mStagesQueue.offer(new AncStageGetEnvironmentDetectionInfo1562(this));
        startPollStageQueue();
    }

    public final void getEnvironmentDetectionStatus(){
        mStagesQueue.offer(new AncStageGetEnvironmentDetectionStatus(this));
        startPollStageQueue();
    }

    public final void setEnvironmentDetectionStatus(boolean enable){
        mStagesQueue.offer(new AncStageSetEnvironmentDetectionStatus(this, enable));
        startPollStageQueue();
    }

    /**
     * Queues the general adaptive EQ status query first, then the detection status query.
     */
    public final void getAdaptiveEqDetectionStatus(){
        mStagesQueue.offer(new AdvancedStageGetAdaptiveEqStatus(this));
        mStagesQueue.offer(new AdvancedStageGetAdaptiveEqDetectionStatus(this));
        startPollStageQueue();
    }

    public final void getAdaptiveEqDetectionRuntimeStatus(){
        mStagesQueue.offer(new AdvancedStageGetAdaptiveEqDetectionRuntimeStatus(this));
        startPollStageQueue();
    }

    public final void setAdaptiveEqDetectionStatus(int status){
        // Status 2 maps to 0 for the general adaptive EQ switch and every other value maps to 1;
        // for example, 2 gives the pair (0, 2) and 1 gives (1, 1). The switch stage runs before
        // the detection stage.
        int adaptiveEqStatusParam = status == 2 ? 0 : 1;
        mStagesQueue.offer(new AdvancedStageSetAdaptiveEqStatus(this, adaptiveEqStatusParam));
        mStagesQueue.offer(new AdvancedStageSetAdaptiveEqDetectionStatus(this, status));
        startPollStageQueue();
    }

    /**
     * The relay query for the partner is queued only when isWithRelayCmd is true.
     */
    public final void getAdaptiveEqInfo(boolean isWithRelayCmd){
        mStagesQueue.offer(new AdvancedStageGetAdaptiveEqIndex(this));
        if(isWithRelayCmd){
            mStagesQueue.offer(new AdvancedStageGetAdaptiveEqIndexRelay(this));
        }
        startPollStageQueue();
    }

    public final void getAdaptiveEqOutOfEarDectectionStatus(){
        mStagesQueue.offer(new AdvancedStageGetAdaptiveEqOutOfEarDetectionStatus(this));
        startPollStageQueue();
    }

    public final void setAdaptiveEqOutOfEarDectectionStatus(boolean enable){
        mStagesQueue.offer(new AdvancedStageSetAdaptiveEqOutOfEarDetectionStatus(this, enable));
        // The relay stage is always queued, so the partner is sent the same setting.
        mStagesQueue.offer(new AdvancedStageSetAdaptiveEqOutOfEarDetectionStatusRelay(this, enable));
        startPollStageQueue();
    }

    public final void getAdaptiveEqSuspendUpdateStatus(){
        mStagesQueue.offer(new AdvancedStageGetAdaptiveEqSuspendUpdateStatus(this));
        startPollStageQueue();
    }

    public final void setAdaptiveEqSuspendUpdateStatus(boolean enable){
        mStagesQueue.offer(new AdvancedStageSetAdaptiveEqSuspendUpdateStatus(this, enable));
        startPollStageQueue();
    }

    public final void getFullAdaptiveAncStatus(){
        mStagesQueue.offer(new AncStageGetFullAdaptiveAncStatus(this));
        startPollStageQueue();
    }

    /**
     * The eight bytes are passed to the stage unchanged.
     */
    public final void setFullAdaptiveAncStatus(byte attach, byte tgdvq, byte eqwl, byte eqwf, byte eqwdr, byte epqg, byte ten, byte tran){
        mStagesQueue.offer(new AncStageSetFullAdaptiveAncStatus(this, attach, tgdvq, eqwl, eqwf, eqwdr, epqg, ten, tran));
        startPollStageQueue();
    }


    public final void getFullAdaptiveAncReport(){
        mStagesQueue.offer(new AncStageGetFullAdaptiveAncReport(this));
        startPollStageQueue();
    }


    /**
     * Runs at once on the calling thread in the native library with a fixed third argument;
     * nothing is queued, and the native result array is returned as it is.
     */
    public final Object[] calculateFullAdaptiveAncPerformance(byte[] byteReport, double[] double_csv){
        return NativeAnc158x.getParallelFFResponse(byteReport, double_csv, 1.566751070108149);
    }

    /**
     * Each side gets three requests with the byte pairs (0, 0), (1, 1) and (1, 2), local ones
     * first and then relayed ones.
     */
    public final void getFullAdaptiveAncPerformanceData(int dataSize, boolean isWithLocal, boolean isWithRelay){
        // Get data from the connected device
        if(isWithLocal){
            mStagesQueue.offer(new AncStageGetFullAdaptiveAncPerformanceData(this, (byte) 0, (byte) 0));
            mStagesQueue.offer(new AncStageGetFullAdaptiveAncPerformanceData(this, (byte) 1, (byte) 1));
            mStagesQueue.offer(new AncStageGetFullAdaptiveAncPerformanceData(this, (byte) 1, (byte) 2));
        }
        // Get data through relay
        if(isWithRelay){
            mStagesQueue.offer(new AncStageGetFullAdaptiveAncPerformanceDataRelay(this, (byte) 0, (byte) 0));
            mStagesQueue.offer(new AncStageGetFullAdaptiveAncPerformanceDataRelay(this, (byte) 1, (byte) 1));
            mStagesQueue.offer(new AncStageGetFullAdaptiveAncPerformanceDataRelay(this, (byte) 1, (byte) 2));
        }
        startPollStageQueue();
    }

    public final void getWindInfo(){
        mStagesQueue.offer(new AncStageGetWindInfo(this));
        startPollStageQueue();
    }

    public final void getWindDetectionStatus(){
        mStagesQueue.offer(new AncStageGetWindDetectionStatus(this));
        startPollStageQueue();
    }

    public final void setWindDetectionStatus(boolean enable){
        mStagesQueue.offer(new AncStageSetWindDetectionStatus(this, enable));
        startPollStageQueue();
    }

    /**
     * Runs on the Timer thread when a stage got no matching response in time. If the stage cannot
     * retry, the queue is cleared, the manager goes idle, the scheduler is released, and listeners
     * get onStopped when the stage or manager stops on failure, or onResponseTimeout otherwise.
     * Unlike a failed response, a timeout with no retry always ends the whole flow.
     */
    class RspTimeoutTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d("LorvevelAncMgr", "RspTimeoutTask()");
            // The reset comes before the retry, so the retried stage's timer uses the default
            // delay unless setRespTimeout is called again.
            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);

            try {
                boolean isGotLock = mUnfairFlowLocker.tryLock();
                if (!isGotLock) {
                    isGotLock = mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS);
                }
                if (isGotLock) {
                    // Only the Timer reference is dropped here; the task reference stays until the
                    // next stopRspTimer.
                    mTimerForRspTimeout = null;
                    if (mCurrentStage != null) {
                        String stageName=mCurrentStage.getSimpleName();

                        gLogger.d("LorvevelAncMgr", stageName + ": RspTimeoutTask");
                        if (!mCurrentStage.doRetry()) {
                            renewStageQueue();
                            // The stop flag and name are read before mCurrentStage is cleared,
                            // because both are needed for the listener callback.
                            boolean isStopWhenFail=mCurrentStage.isStopWhenFail();
                            mCurrentStage = null;
                            mAbstractHost.unlockScheduler(MODULE_NAME);

                            if (isStopWhenFail || mIsMgrStopWhenFail) {
                                gLogger.d("LorvevelAncMgr", "doRetry() return false, stop");

                                gLogger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onStopped()");
                                gLorvevelAncListenerMgr.onStopped(stageName);
                            } else {
                                gLogger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onResponseTimeout()");
                                gLorvevelAncListenerMgr.onResponseTimeout();
                            }

                            return;
                        }
                    } else {
                        // A timeout with no current stage only releases the scheduler for this
                        // module.
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler(MODULE_NAME);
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
