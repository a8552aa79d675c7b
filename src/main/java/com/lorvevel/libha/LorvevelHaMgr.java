/*
 * Drives a queue of hearing-aid command stages over a host link, one stage at a time, and offers
 * helpers that turn audiogram and gain data into tables through the NativeHa library. sendCmd
 * enqueues a stage and startPollStageQueue starts it when nothing is in flight. Incoming packets
 * reach onHostPacketReceived, which hands an expected response to the current stage and then
 * retries, stops, or starts the next queued stage, unlocking the host scheduler when the queue
 * runs dry. A per-response Timer runs RspTimeoutTask, which either lets the stage retry or
 * abandons the queue and reports a timeout or stop. Stage state is guarded by a flow lock and the
 * timer fields by a separate timer lock, while each gain conversion initialises native context 0
 * with the current frequency tables and chip-dependent settings.
 */
package com.lorvevel.libha;

import com.lorvevel.libNativeHa.NativeHa;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.interfaceMgr.LorvevelMgrInterface;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libha.model.HaLevelGainCalculator;
import com.lorvevel.libha.stage.HaStage;
import com.lorvevel.libha.stage.ILorvevelHaStage;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * At most one stage is current at a time, held in mCurrentStage, while further stages wait in
 * mStagesQueue.
 */
@SuppressWarnings("WeakerAccess")
public class LorvevelHaMgr implements LorvevelMgrInterface{

    /**
     * Key used for logging and for registering this manager's listeners on the host and the
     * listener manager, and later for removing them in destroy.
     */
    private static final String TAG = "LorvevelHaMgr";

    LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Default response wait in milliseconds; it is public static and non-final, so changing it
     * affects every manager, and mRspTimeout falls back to it after a timeout or a stop-on-fail.
     */
    public static int TIMEOUT_RACE_CMD_NOT_RSP = 2000;

    /**
     * Pending stages in submission order; a concurrent queue, so sendCmd can offer from any thread
     * while the flow-locked code polls it.
     */
    protected Queue<ILorvevelHaStage> mStagesQueue = new ConcurrentLinkedQueue<>();



    /**
     * Reference to Lorvevel HA listener manager
     */
    public LorvevelHaListenerMgr gLorvevelHaListenerMgr;


    /**
     * The stage whose response is awaited, null when idle; written only while mUnfairFlowLocker is
     * held.
     */
    private ILorvevelHaStage mCurrentStage;

    /**
     * Delay used by the next startRspTimer; setRespTimeout changes it, and both the timeout path
     * and the stop-on-fail path reset it to TIMEOUT_RACE_CMD_NOT_RSP.
     */
    private int mRspTimeout = TIMEOUT_RACE_CMD_NOT_RSP;
    /**
     * Manager-wide flag ORed with each stage's isStopWhenFail(): when either is set, a stage with
     * no retries left ends the run with onStopped instead of a timeout report or moving on.
     */
    private boolean mIsMgrStopWhenFail = false;

    // RespTimeoutTask related
    private Timer mTimerForRspTimeout;
    /**
     * Both timer fields are replaced by each startRspTimer, since a cancelled java.util.Timer or
     * TimerTask cannot be scheduled again, and stopRspTimer clears them under mUnfairTimerLocker.
     */
    private TimerTask mTimeoutTaskForRspTimeout;

    /**
     * Wait limits in milliseconds for the second tryLock attempt; when a lock is still busy after
     * this, the guarded block is skipped rather than blocking forever.
     */
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Every user first tries an immediate tryLock, then a timed one. Both locks are reentrant,
     * which startRspTimer relies on when it calls stopRspTimer while already holding the timer
     * lock.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();

    AbstractHost mAbstractHost;
    private LinkParam mLinkParam;
    /**
     * Last AWS partner reported by a link-status packet, or null when the latest report listed
     * none.
     */
    private Dst mAwsPeerDst;

    String mBdAddr;

    /**
     * inner class: RspTimeoutTask
     */
    class RspTimeoutTask extends TimerTask {
        /**
         * Runs on the Timer thread once mRspTimeout passes without stopRspTimer. The timeout value
         * is reset first, so a retry gets the default wait. When doRetry() returns true the stage
         * stays current and nothing else happens here; otherwise the queue is emptied, the
         * scheduler unlocked, and listeners told onResponseTimeout or onStopped depending on the
         * two stop flags.
         */
        public final void run() {
            gLogger.d(TAG, "RspTimeoutTask()");

            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);
            try {
                if ( mUnfairFlowLocker.tryLock() ||
                        mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // The Timer that fired this task has done its work, so its reference is
                    // dropped; startRspTimer creates a new one.
                    mTimerForRspTimeout = null;

                    if (mCurrentStage != null) {
                        String stageSimpleName = mCurrentStage.getSimpleName();
                        gLogger.d(TAG, stageSimpleName + ": RspTimeoutTask");

                        if ( !mCurrentStage.doRetry() ) {
                            // Pending stages are discarded, so a later sendCmd starts from an
                            // empty queue.
                            renewStageQueue();

                            // Read before mCurrentStage is cleared, because the flag and the name
                            // both come from the stage.
                            boolean isStopWhenFail = mCurrentStage.isStopWhenFail();
                            mCurrentStage = null;
                            mAbstractHost.unlockScheduler("LorvevelHA");

                            // report a timeout unless configured to stop on failure
                            if (!isStopWhenFail && !mIsMgrStopWhenFail) {
                                gLogger.d(TAG, "gLorvevelHaListenerMgr.onResponseTimeout()");
                                gLorvevelHaListenerMgr.onResponseTimeout();
                            } else{
                                gLogger.d(TAG, "doRetry() return false, stop");
                                gLogger.d(TAG, "gLorvevelHaListenerMgr.onStopped()");
                                gLorvevelHaListenerMgr.onStopped(stageSimpleName);
                            }
                        }
                    } else {
                        // No stage is current, so only the scheduler is unlocked, under the same
                        // name used everywhere else in this class.
                        mCurrentStage = null;
                        mAbstractHost.unlockScheduler("LorvevelHA");
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
            } finally {
                // Unlock only if a tryLock succeeded; calling unlock without holding the lock
                // would throw IllegalMonitorStateException.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Registers aListener under TAG, then attaches this manager's host listeners. The listener
     * fields are already set here, because Java runs field initialisers before the constructor
     * body.
     */
    public LorvevelHaMgr(String aBdaddr,
                          AbstractHost aHost,
                          LorvevelHaListener aListener,
                          LinkParam aLinkParam) {
        gLorvevelHaListenerMgr = new LorvevelHaListenerMgr();
        mBdAddr = aBdaddr;

        // add listener
        gLorvevelHaListenerMgr.addListener(TAG, aListener);

        // init
        mAbstractHost = aHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);

        mLinkParam = aLinkParam;
    }

    /**
     * Same as the other constructor but with no initial app listener; listeners are added later
     * through addListener.
     */
    public LorvevelHaMgr(String aBdaddr, AbstractHost aHost, LinkParam aLinkParam) {
        gLorvevelHaListenerMgr = new LorvevelHaListenerMgr();
        mBdAddr = aBdaddr;

        mAbstractHost = aHost;
        mAbstractHost.addHostStateListener(TAG, mHostStateListener);
        mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        mLinkParam = aLinkParam;
    }

    /**
     * Handles device notifications: an INDICATION with race ID 0x2C87 and at least 9 bytes. The
     * 16-bit value built from bytes 6 and 7, plus 700, is passed first, together with every byte
     * from index 8 on; a 12-byte packet yields bytes 8 to 11, four bytes. Returns true when
     * consumed, so the caller skips stage handling.
     */
    private boolean checkNotifyFromDevice(int aRaceID, byte[] aPacket, int aRaceTypeInInt){
        if(aPacket.length >= 9 &&
                (aRaceTypeInInt == RaceType.INDICATION) &&  //notify type
                (aRaceID == 0x2C87 ) ) {
            int lData = Converter.bytesToU16(aPacket[7], aPacket[6]);
            final byte[] lEventData2App = new byte[aPacket.length - 8];
            System.arraycopy(aPacket, 8, lEventData2App, 0, aPacket.length - 8);
            gLorvevelHaListenerMgr.notifyUpdateDeviceData(lData + 700, lEventData2App);
            return true;
        } else {
            return false;
        }

    }

    public final LinkParam getLinkParam(){
        return mLinkParam;
    }

    /**
     * Host Data Listener
     */
    private HostDataListener mHostDataListener = new HostDataListener() {
        // Called for each packet from the host; byte 1 is read as the race type and bytes 4 and 5
        // give the race ID. A matching device notification ends processing, while a link-status
        // report only updates the AWS peer and processing continues. Returns true when the current
        // stage consumed the packet, when the flow lock could not be obtained, or when an
        // exception occurred.
        @SuppressWarnings("RedundantThrows")
        public final boolean onHostPacketReceived(final byte[] aPacket) {
            boolean lIsProcessed = false;  // default: return false

            try {
                if ( mUnfairFlowLocker.tryLock() ||
                        mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    int lRaceID = Converter.bytesToU16(aPacket[5], aPacket[4]);
                    byte lRaceTypeInInt = aPacket[1];


                    if(checkNotifyFromDevice(lRaceID, aPacket, lRaceTypeInInt)){
                        return true;
                    }

                    checkTwsLinkStatusChangeReport(lRaceID,aPacket, lRaceTypeInInt);

                    if (mCurrentStage != null) {
                        // A packet arriving while the stage is not waiting is only logged and left
                        // unprocessed.
                        if(!mCurrentStage.isWaitingResp()){
                            gLogger.d(TAG, "mIsWaitingResp == false");
                        } else {
                            gLogger.d(TAG, "packet: " + Converter.byte2HexStr(aPacket));

                            if (mCurrentStage.isExpectedResp(lRaceID, lRaceTypeInInt, aPacket)) {
                                lIsProcessed = true;

                                // Stopped first so a pending RspTimeoutTask, which would wait on
                                // the flow lock held here, does not later act on whichever stage
                                // is current by then.
                                stopRspTimer();
                                mCurrentStage.handleResp(lRaceID, aPacket, lRaceTypeInInt);

                                // check if we need to notify the app or auto start next stage
                                if (mCurrentStage.isRespStatusSuccess()) {
                                    // if response succeeded, notify app layer
                                    gLorvevelHaListenerMgr.notifyAppListenersSuccess(mCurrentStage.getSimpleName());
                                } else {
                                    // doRetry() true keeps this stage current, so the queue is not
                                    // advanced.
                                    if ( mCurrentStage.doRetry() ){
                                        return true;
                                    } else {
                                        // A failed stage with no retries left ends the run only if
                                        // a stop flag is set; otherwise control falls through and
                                        // the next queued stage starts, with no success notice for
                                        // the failed one.
                                        if ( mIsMgrStopWhenFail || mCurrentStage.isStopWhenFail() ){

                                            // halt transaction when no more retry
                                            gLogger.d(TAG, "stop when fail");

                                            setRespTimeout(TIMEOUT_RACE_CMD_NOT_RSP);    // reset response timeout value

                                            // The name is captured now, since mCurrentStage is
                                            // cleared below and onStopped still needs it.
                                            String stageSimpleName = mCurrentStage.getSimpleName();
                                            renewStageQueue();      // reset mStagesQueue

                                            // check if the current stage is customized stage
                                            mCurrentStage.isCustomizedStage();

                                            mCurrentStage = null;
                                            mAbstractHost.unlockScheduler("LorvevelHA");

                                            gLogger.d(TAG, "gLorvevelHaListenerMgr.onStopped()");
                                            gLorvevelHaListenerMgr.onStopped(stageSimpleName);
                                            return true;
                                        }
                                    }
                                }

                                // Advances the run: the next stage is started, or, when the queue
                                // is empty, the host scheduler is unlocked to end it.
                                mCurrentStage = mStagesQueue.poll();
                                if (mCurrentStage != null) {
                                    gLogger.d(TAG, "mCurrentStage = " + mCurrentStage.getSimpleName());
                                    mCurrentStage.start();
                                } else {
                                    gLogger.d(TAG, "mCurrentStage == null");
                                    mAbstractHost.unlockScheduler("LorvevelHA");
                                }
                            } else {
                                gLogger.d(TAG, "not the expected race ID or Type");
                            }
                        }
                    }
                } else {
                    // The flow lock was still busy after the wait, so the packet is reported as
                    // processed without being examined.
                    lIsProcessed = true;
                }

            } catch (Exception e) {
                gLogger.e(e);
                // Any exception, including one from a stage callback, marks the packet as
                // processed.
                lIsProcessed = true;

            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) mUnfairFlowLocker.unlock();
            }

            return lIsProcessed;
        }

        // Scheduler timeouts are not acted on here; response timeouts come from RspTimeoutTask
        // instead.
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData aFailedData) { }
    };

    /**
     * This value and the flag below select the native library type and band count in
     * getHaLibDelicateType and getHaLibBandNum, so set them before any gain conversion.
     */
    public final void setChipType(String type){
        mChipType = type;
    }

    public final void setIsSidetoneWithBfSupport(boolean isSupport){
        mIsSidetoneWithBfSupport = isSupport;
    }

    // host status listener
    private HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostConnected() {

        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected reopen flag: " + mAbstractHost.getReopenFlag());

            // A pending response timer is cancelled so no timeout fires for the lost link; queued
            // stages remain until onHostInitialized clears them.
            stopRspTimer();

            if(mAbstractHost.getReopenFlag()) {
                mAbstractHost.reopen();
            }
        }

        @Override
        public void onHostInitialized() {
            // After initialisation the transport is switched to H4, then stages left from the
            // previous session are dropped and the current one forgotten, so the next sendCmd
            // starts fresh.
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);

            // in case that remaining queue items
            try {
                if (mUnfairFlowLocker.tryLock() ||
                        mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }

            } catch (Exception e) {
                gLogger.e(e);
            } finally {
                if (mUnfairFlowLocker.isHeldByCurrentThread()) mUnfairFlowLocker.unlock();
            }

        }

        @Override
        public void onHostError(int error) {

        }
    };

    /**
     * Stops the response timer, unlocks the scheduler and detaches from the host and from all app
     * listeners; failures are logged, not thrown. The queue and the current stage are left as they
     * are.
     */
    public final void destroy(){
        gLogger.d(TAG, "destroy()");

        try {
            stopRspTimer();

            if(mAbstractHost != null) {
                mAbstractHost.unlockScheduler("LorvevelHA");
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }

            gLorvevelHaListenerMgr.clearListener();

        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    public final void addListener(String aTag, LorvevelHaListener aListener){
        gLorvevelHaListenerMgr.addListener(aTag, aListener);
    }

    public final void removeListener(String aTag){
        gLorvevelHaListenerMgr.removeListener(aTag);
    }

    public final void setMgrStopWhenFail(boolean isTrue){
        mIsMgrStopWhenFail = isTrue;
    }

    public final void setAwsPeerDst(Dst awsPeer){
        mAwsPeerDst = awsPeer;
    }

    public final Dst getAwsPeerDst(){
        return mAwsPeerDst;
    }

    /**
     * Only pending stages are removed; mCurrentStage is untouched, which is why the failure paths
     * clear it separately.
     */
    public final void renewStageQueue(){
        if(mStagesQueue != null ){
            mStagesQueue.clear();
        }
    }

    /**
     * Used to get the AbstractHost object
     * @return abstract host object
     */
    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Starts the head of the queue only when no stage is current; otherwise the new stage waits
     * until the packet handler finishes the current one and polls it. The method is synchronized
     * and also takes the flow lock, because the packet handler and the timeout task change
     * mCurrentStage under that lock alone.
     */
    public final synchronized void startPollStageQueue() {

        final String stageSimpleName;
        gLogger.d(TAG, "startPollStageQueue");

        try {
            if ( mUnfairFlowLocker.tryLock() ||
                    mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mCurrentStage == null) {
                    mCurrentStage = mStagesQueue.poll();
                    mCurrentStage.start();
                } else {
                    stageSimpleName = mCurrentStage.getSimpleName();
                    gLogger.d(TAG, "mCurrentStage is " + stageSimpleName);
                }
            }

        } catch (Exception e){
            gLogger.e(e);

        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) mUnfairFlowLocker.unlock();
        }
    }

    /**
     * Parses a link-status report, a RESPONSE or INDICATION with race ID 0x0D00. From byte 6 each
     * byte pair forms a Dst of type then id while the pair starts before the last byte: a 10-byte
     * packet gives two Dsts from bytes 6–7 and 8–9, and an 11-byte packet also gives two, leaving
     * byte 10 unread. Every matching report sets the peer, to null when no partner is listed.
     */
    private boolean checkTwsLinkStatusChangeReport(int aRaceID, byte[] aPacket, int aRaceTypeInInt){
        if ( ((aRaceTypeInInt == RaceType.RESPONSE ) || (aRaceTypeInInt == RaceType.INDICATION)) && (aRaceID == 0x0D00) ) {

            boolean lPartnerExisting = false;
            List<Dst> dstList = new ArrayList<>();
            for (int i = 6; i < (aPacket.length - 1); i += 2) {
                Dst dst = new Dst();
                dst.Type = aPacket[i];
                dst.Id = aPacket[i + 1];
                dstList.add(dst);
            }

            // type 5 marks the AWS partner
            Dst connectedDst = null;
            for(Dst lDst: dstList){

                if(lDst.Type == 5){
                    lPartnerExisting = true;
                    connectedDst = lDst;
                    break;
                }
            }

            if(!lPartnerExisting) {
                gLogger.d(TAG, "partner not existing");
            } else {
                gLogger.d(TAG, "partner found");
            }

            setAwsPeerDst(connectedDst);
            return true;
        } else {
            return false;
        }
    }
    /**
     * Applies to the next startRspTimer only; a timer already running keeps its delay.
     */
    public final void setRespTimeout(int aMS) {
        mRspTimeout = aMS;
    }

    /**
     * Cancels and forgets both the Timer and its task, doing nothing beyond logging when none
     * exists. If the timer lock stays busy past TIMEOUT_TIMER_LOCKER, the timer is left running.
     */
    public final void stopRspTimer() {
        gLogger.d(TAG, "stopRspTimer()");

        try {
            if ( mUnfairTimerLocker.tryLock() ||
                    mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {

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
            if (mUnfairTimerLocker.isHeldByCurrentThread()) mUnfairTimerLocker.unlock();
        }
    }

    /**
     * Replaces any running timer with a new one that fires RspTimeoutTask after mRspTimeout
     * milliseconds, 2000 by default. The nested stopRspTimer call re-enters mUnfairTimerLocker,
     * which works because ReentrantLock counts repeated holds by the same thread.
     */
    public final void startRspTimer() {
        gLogger.d(TAG, "startRspTimer()");

        try {
            if ( mUnfairTimerLocker.tryLock() ||
                    mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopRspTimer();         // stop the timer counting before

                mTimerForRspTimeout = new Timer();
                mTimeoutTaskForRspTimeout = new RspTimeoutTask();
                mTimerForRspTimeout.schedule(mTimeoutTaskForRspTimeout, mRspTimeout);
                gLogger.d(TAG, "Rsp Timer started with timeout(ms): " + mRspTimeout);
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) mUnfairTimerLocker.unlock();
        }
    }

    /**
     * Queues the stage and tries to start it; if another stage is current, it runs after the
     * stages queued ahead of it.
     */
    public final void sendCmd(HaStage aStage){
        mStagesQueue.offer(aStage);
        startPollStageQueue();
    }

    /**
     * Returns a two-element array: index 0 holds the level and index 1 the gains, both computed by
     * HaLevelGainCalculator from the audiogram and gain arrays.
     */
    public final Object[] calHaCompensationInfo(int[] audiogram , int[] gain){
        Object[] dataTuple = new Object[2];
        HaLevelGainCalculator calculator = new HaLevelGainCalculator(audiogram, gain);
        dataTuple[0] = calculator.getLevel();
        dataTuple[1] = calculator.getGains();
        return dataTuple;
    }

    /**
     * Default hearing-test and coarse EQ frequency tables; setHaEQUtilsFreqs replaces them. The
     * gain conversions pass fixed counts of 7 and 16 with these arrays.
     */
    private int[] mHearingtestFreqs = new int[] {125, 250, 500, 1000, 2000, 3000, 8000}; //the freqs of hearing testing
    private int[] mCoarseFreqs = new int[] {0, 250, 500, 750, 1000, 1250, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 8000, 12000}; //the freqs of coarse EQ
    private String mChipType = "";
    private boolean mIsSidetoneWithBfSupport = false;

    /**
     * Replaces both frequency tables with new arrays, truncating each double toward zero, so
     * 1000.7 becomes 1000; the caller's arrays are not kept.
     */
    public final void setHaEQUtilsFreqs(double[] aHLCFreqs, double[] aCoarseFreqs){
        int i=0;
        mHearingtestFreqs = new int[aHLCFreqs.length];
        for(i=0; i<mHearingtestFreqs.length; i++){
            mHearingtestFreqs[i] = (int)aHLCFreqs[i];
        }
        mCoarseFreqs = new int[aCoarseFreqs.length];
        for(i=0; i<mCoarseFreqs.length; i++){
            mCoarseFreqs[i] = (int)aCoarseFreqs[i];
        }
    }

    // call the native functions to get the final mHLC and mHLCx tables
    public final int[][] calculateHlcWithFakePrescription(int[] aOrderSetting, double[] aFilterSetting){
        // The first native call reports the table sizes through these one-element arrays used as
        // out-parameters; the tables are then allocated at exactly those sizes and filled by
        // getHearingTestHLCTable. Returns {mHLC, HLCX}, or null if either native step fails.
        int lHearingTestMHLCSize[] = new int[1];
        int lHearingTestHLCXSize[] = new int[1];
        boolean lSetHearingTestHLC = NativeHa.setHearingTestAudiogram(aOrderSetting, aOrderSetting.length, aFilterSetting, lHearingTestMHLCSize, lHearingTestHLCXSize);

        if(lSetHearingTestHLC){
            int[] lHearingTestMHLC = new int[lHearingTestMHLCSize[0]];
            int[] lHearingTestHLCX = new int[lHearingTestHLCXSize[0]];
            boolean lHearingTestHLC = NativeHa.getHearingTestHLCTable(lHearingTestMHLC, lHearingTestMHLC.length, lHearingTestHLCX, lHearingTestHLCX.length);
            if(lHearingTestHLC) {
                return new int[][] {lHearingTestMHLC, lHearingTestHLCX};
            } else {
                gLogger.e(TAG, "!!! getHearingTestHLCTable return null !!!, success="+lHearingTestHLC);
            }
        } else {
            gLogger.e(TAG, "!!! setHearingTestAudiogram return null !!!, success="+lSetHearingTestHLC);
        }
        return null;
    }

    // transform hlcTable and hearingtestHLCTable to NVKey data.
    public final int[] transformHlcToNvKeyData(int[] hlcTable, int[] hearingTestHLCTable){
        // Fixed 560-entry output buffer filled by the native converter; returned as is on success,
        // null otherwise.
        int[] lNVKeyData = new int[560];
        boolean lIsSuccess = NativeHa.convertToSettingHLCTable(hlcTable, hlcTable.length, hearingTestHLCTable, lNVKeyData);

        if(lIsSuccess){
            return lNVKeyData;
        } else {
            gLogger.e(TAG, "!!! transformHlcToNvKeyData return null !!!");
            return null;
        }

    }

    /**
     * Converts up to seven hearing-test gains into one gain per library band. The TreeMap orders
     * entries by key, so values fill hearingtestGain in ascending key order: given keys 125 and
     * 250, index 0 takes the value for 125; fewer than seven entries leave the rest at 0. Output
     * keys are band index times 250, so with 50 bands they run 0, 250, … 12250.
     */
    public final HashMap<Integer, Integer> convertGain7to50(HashMap<Integer, Integer> aBandToFreqMap){
        TreeMap<Integer, Integer> TreeMapOrdered = new TreeMap<>();
        TreeMapOrdered.putAll(aBandToFreqMap);

        boolean lIsSuccess = NativeHa.initialWithType(0, mCoarseFreqs, 16, mHearingtestFreqs,
                7, -32, 32, getHaLibDelicateType());
        if(!lIsSuccess){
            gLogger.d(TAG,"NativeHa.initialWithType fail");
            return null;
        }

        double[] hearingtestGain = new double[7];
        int i=0;
        for(Map.Entry<Integer, Integer> entry: TreeMapOrdered.entrySet()) {
            hearingtestGain[i] = entry.getValue();
            i++;
        }

        int[] calGainMap = new int[getHaLibBandNum()];
        int lStatus = NativeHa.convertGain7to50(0, hearingtestGain, hearingtestGain.length,
                calGainMap, calGainMap.length);
        if(lStatus!=0){
            gLogger.d(TAG,"NativeHa.convertGain7to50 fail");
            return null;
        }

        NativeHa.destroy(0);
        HashMap<Integer, Integer> r = new HashMap<>();
        for(i=0; i< getHaLibBandNum(); i++){
            r.put(i*250, calGainMap[i]);
        }

        return r;
    }

    /**
     * Same flow as convertGain7to50 but starting from sixteen coarse EQ gains, again taken in
     * ascending key order; with 48 bands the result keys run from 0 to 11750.
     */
    public final HashMap<Integer, Integer> convertGain16to50(HashMap<Integer, Integer> aBandToFreqMap){
        TreeMap<Integer, Integer> TreeMapOrdered = new TreeMap<>();
        TreeMapOrdered.putAll(aBandToFreqMap);

        boolean lIsSuccess = NativeHa.initialWithType(0, mCoarseFreqs, 16, mHearingtestFreqs,
                7, -32, 32, getHaLibDelicateType());
        if(!lIsSuccess){
            gLogger.d(TAG,"NativeHa.initialWithType fail");
            return null;
        }

        double[] coarseGain = new double[16];
        int i=0;
        for(Map.Entry<Integer, Integer> entry: TreeMapOrdered.entrySet()) {
            coarseGain[i] = entry.getValue();
            i++;
        }

        int[] calGainMap = new int[getHaLibBandNum()];
        int lStatus = NativeHa.convertGain16to50(0, coarseGain, coarseGain.length,
                calGainMap, calGainMap.length);
        if(lStatus!=0){
            gLogger.d(TAG,"NativeHa.convertGain16to50 fail");
            return null;
        }

        NativeHa.destroy(0);
        HashMap<Integer, Integer> r = new HashMap<>();
        for(i=0; i< getHaLibBandNum(); i++){
            r.put(i*250, calGainMap[i]);
        }

        return r;
    }

    /**
     * Reverse direction: gains ordered by key fill a 50-slot array, of which getHaLibBandNum()
     * entries are passed to the library, and the sixteen results are keyed by mCoarseFreqs. The
     * native doubles are cast to int, truncating toward zero, so 3.9 becomes 3 and -3.9 becomes
     * -3.
     */
    public final HashMap<Integer, Integer> convertGain50to16(HashMap<Integer, Integer> aFreqToBandMap){
        TreeMap<Integer, Integer> TreeMapOrdered = new TreeMap<>();
        TreeMapOrdered.putAll(aFreqToBandMap);

        boolean lIsSuccess = NativeHa.initialWithType(0, mCoarseFreqs, 16, mHearingtestFreqs,
                7, -32, 32, getHaLibDelicateType());
        if(!lIsSuccess){
            gLogger.d(TAG,"NativeHa.initialWithType fail");
            return null;
        }

        int i=0;
        int[] multiBandGain = new int[50];
        for(Map.Entry<Integer, Integer> entry: TreeMapOrdered.entrySet()) {
            multiBandGain[i] = entry.getValue();
            i++;
        }

        double[] calGainMap = new double[16];
        int lStatus = NativeHa.convertGain50to16(0, multiBandGain, getHaLibBandNum(),
                calGainMap, calGainMap.length);
        if(lStatus!=0){
            gLogger.d(TAG,"NativeHa.convertGain50to16 fail");
            return null;
        }

        NativeHa.destroy(0);
        HashMap<Integer, Integer> r = new HashMap<>();
        for(i=0; i< 16; i++){
            r.put(mCoarseFreqs[i], (int)calGainMap[i]);
        }

        return r;
    }

    /**
     * Library type from the chip type, compared ignoring case: 0 for any other chip, otherwise 2
     * when mIsSidetoneWithBfSupport is false and 3 when it is true.
     */
    private int getHaLibDelicateType(){
        int haLib_delicate_hd = 0;
        if(!mChipType.equalsIgnoreCase("AB159x")){
            haLib_delicate_hd = 0;
        } else {
            if(!mIsSidetoneWithBfSupport){
                haLib_delicate_hd = 2;
            } else {
                haLib_delicate_hd = 3;
            }
        }

        return haLib_delicate_hd;
    }

    /**
     * Band count for the same cases: 50 for any other chip, otherwise 48 or 32 depending on
     * mIsSidetoneWithBfSupport. It sizes the conversion outputs and sets how many 250-step keys
     * they get.
     */
    private int getHaLibBandNum(){
        int haLib_band_num = 50;
        if(!mChipType.equalsIgnoreCase("AB159x")){
            haLib_band_num = 50;
        } else {
            if(!mIsSidetoneWithBfSupport){
                haLib_band_num = 48;
            } else {
                haLib_band_num = 32;
            }
        }

        return haLib_band_num;
    }
}
