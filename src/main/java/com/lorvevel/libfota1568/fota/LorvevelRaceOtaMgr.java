/*
 * Runs firmware-over-the-air updates for one device or an agent/partner pair by working through a
 * queue of stage objects, one at a time, over a host link. The public start, query, commit and
 * cancel methods fill mStagesQueue, record which later stages each stage may skip, and start the
 * first stage through startPollStagetQueue or directly. Each packet from the host enters
 * onHostPacketReceived under mUnfairFlowLocker, which passes it to mCurrentStage and, once that
 * stage completes, prunes the queue by the stage's skip type and starts the next stage. Response
 * and long-packet timers lead to RetryTask and retryAction, which resend, give up at the stage's
 * retry limit, or send a cancel command. The host state listener resumes the flow after a role
 * switch or a commit reconnect, and results reach registered listeners through notify methods,
 * several of which are empty hooks for subclasses.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.actionEnum.SingleActionEnum;
import com.lorvevel.libfota1568.fota.fotaError.FotaErrorMsg;
import com.lorvevel.libfota1568.fota.fotaSetting.FotaDualSettings;
import com.lorvevel.libfota1568.fota.fotaSetting.FotaSingleSettings;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.FotaStage_00_Start;
import com.lorvevel.libfota1568.fota.stage.FotaStage_06_Cancel;
import com.lorvevel.libfota1568.fota.stage.FotaStage_07_TwsQueryTransmitInterval;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage.SKIP_TYPE;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_InquiryFota;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_00_QueryState;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_05_Commit;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_11_DiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_12_ProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_13_GetPartitionEraseStatusStorage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_13_GetPartitionEraseStatusStorageExt;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_14_ComparePartitionV2Storage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_14_ComparePartitionV2StorageExt;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_WriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageRoleSwitch;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsCommit;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsQueryPartition;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsWriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_CheckAgentChannel;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_01_TwsStartTranscation;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_23_TwsGetPartitionEraseStatusStorageExt;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_24_TwsComparePartitionV2Storage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_24_TwsComparePartitionV2StorageExt;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One flow runs at a time: mCurrentStage plus whatever is left in mStagesQueue. The boolean flags
 * below decide how disconnects, timeouts and incoming packets are treated while that flow runs.
 */
public class LorvevelRaceOtaMgr implements ILorvevelFotaMgr {

    private static final String TAG = "LorvevelRaceFotaMgr";
    public static final int ROM_START_ADDRESS = 0;
    /**
     * Static, so every manager instance shares the role that progress reports are tagged with.
     * setProgressRoleIndex changes it, and CancelTask resets it to AGENT.
     */
    public static AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;
    protected LorvevelLinker mLorvevelLinker;
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Null until the first renewStageQueue, then a ConcurrentLinkedQueue. The packet handler,
     * timer threads and public callers all poll or clear it.
     */
    protected Queue<ILorvevelFotaStage> mStagesQueue;
    private LinkedList<OnLorvevelFotaStatusClientAppListener> mAppLayerListeners;
    protected AbstractHost mAbstractHost;
    /**
     * The three state words start at 0xFFFF. setHistoryState and setAgentClientFotaState replace
     * them with two received bytes, read low byte first.
     */
    protected int mHistoryState = 0xFFFF;
    protected int mAgentFotaState = 0xFFFF;
    protected int mPartnerFotaState = 0xFFFF;
    protected boolean mIsTws = false;

    protected FotaSingleSettings mFotaSingleSettings = new FotaSingleSettings();
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();
    protected InputStream mFotaInputStream;
    protected InputStream mFotaInputStreamPartner;
    private long mFotaInputStreamSize;
    private int mFotaPartitionLength;
    private int mFotaPartitionLengthPartner;
    protected boolean mIsFlashOperationAllowed = true;
    /**
     * Start addresses begin at 0xFF and storage types at -1. They keep those values until
     * something calls the setters below.
     */
    private int mFotaPartitionStartAddress = 0xFF;
    private int mFotaPartitionStartAddressPartner = 0xFF;
    private byte mFotaStorageType = -1;
    private byte mFotaStorageTypePartner = -1;
    private byte mPartitionId = 0;
    private boolean mQueryAddressIsUnreasonable = false;
    private Timer mTimerActiveDisconnect;
    private Timer mTimerForRspTimeout;
    /**
     * Delay in milliseconds before RetryTask fires when a stage has sent all of its commands but
     * is not yet complete (see actionAfterStageNotCompleted).
     */
    private int TIMEOUT_FOR_RETRY = 9000;
    private Timer mTimerForRetryTask;
    private Timer mTimerSendCancelCmd;
    /**
     * Milliseconds that LongPacketTimer counts in sleep steps before it acts. The value is then
     * compared with the stage's own response timeout to choose between retryAction and a response
     * timer.
     */
    private int TIMEOUT_LONG_PACKET = 3500;
    private LongPacketTimer mTimerForLongPacket;
    private boolean mIsLongPacketMode = false;
    /**
     * Upper bound on outstanding long-packet commands. The watcher polls another command only
     * while this value minus the stage's waiting-response count is above zero.
     */
    private int mLongPacketCmdCount = 1;
    private Timer mTimerReconnect;
    private int RECONNECT_RETRY_COUNTER = 10;
    private boolean mIsReconnected = false;
    protected boolean mIsCancledDuringRoleSwitch = false;
    protected boolean mIsDoingRoleSwitch = false;
    protected boolean mIsDoingCommit = false;
    protected boolean mIsDeviceCancelled = false;
    protected boolean mIsReOpen = false;
    /**
     * Volatile because host callbacks, timer threads and the packet thread all write it.
     * startPollStagetQueue sets it; flow completion, errors, cancels and disconnects clear it.
     */
    protected volatile boolean mIsBusy = false;
    protected int mCompletedStageCount;
    protected int mTotalStageCount;
    protected DualActionEnum mActingDualAction = DualActionEnum.UNKNOWN;
    protected SingleActionEnum mActingSingleAciton = SingleActionEnum.UNKNOWN;
    protected byte[] mSmartPhoneBleAddr;
    protected byte mSmartPhoneBleAddrType;

    protected ILorvevelFotaStage mCurrentStage;

    private byte mPowerMode = 0x01;
    private boolean mIsAgentRight = false;
    private boolean mIsAgentRightBeforeRHO;
    /**
     * Counts role switches and commit attempts, and this class only ever increments it. Once it
     * exceeds 3, doRoleSwitch and RetryTask stop with RHO_FAIL or COMMIT_FAIL.
     */
    protected int mCounterForRhoOrCommit = 0;
    private boolean mIsCientExisting;
    protected int mBatteryThrd = 50;

    private ILorvevelFotaStage.SKIP_TYPE mClientSkipType;
    private String mAgentVersion;
    private String mClientVersion;
    /**
     * Wait bound for the timed tryLock on the flow lock and on the long-packet lock. It is also
     * exposed through getFlowLockerTimeout.
     */
    public final int TIMEOUT_FLOW_LOCKER = 5000;
    final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * All three locks are ReentrantLock instances created with the default constructor, which
     * makes them non-fair. The flow lock guards packet handling, the timer lock guards the
     * response and retry timers, and the third lock guards the LongPacketTimer thread.
     */
    public ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();
    ReentrantLock mUnfairLongPktTimerLocker = new ReentrantLock();

    protected boolean mIsAdaptiveBGFOTA = false;
    protected HostDataListener mHostDataListener;
    protected HostStateListener mHostStateListener;
    protected Context mCtx;

    public final int getBatteryThrd() {
        gLogger.d(TAG, "function = getBatteryThrd()");
        gLogger.d(TAG, "variable = mBatteryThrd: " + mBatteryThrd);
        return mBatteryThrd;
    }

    /**
     * Constructor: Used to create a Fota Manager instance
     * @param context the application context
     */
    public LorvevelRaceOtaMgr(Context context) {
        this.mCtx = context;
        // Both constructors end in init, which only builds the listener list and the two host
        // listeners; neither constructor hands those listeners to a host.
        init(new LorvevelLinker(context));
    }

    /**
     * Constructor: Used to create a Fota Manager instance
     * @param link an instance from library Link
     */
    public LorvevelRaceOtaMgr(LorvevelLinker link) {
        this.mCtx = link.getContext();
        init(link);
    }

    /**
     * Stores the linker and creates the listeners. The host listeners are kept in fields so that a
     * host can use them, and destroy removes the host's entries under TAG.
     */
    private void init(LorvevelLinker link) {
        mLorvevelLinker = link;
        mAppLayerListeners = new LinkedList<OnLorvevelFotaStatusClientAppListener>();

        mHostDataListener = new HostDataListener() {

            // Central packet path, with checks in a fixed order: lock, device-cancelled flag,
            // role-switch done, FOTA mode bit, device cancel request, stage match, then stage
            // handling. It returns false for packets it leaves alone: no stage, not expected, mode
            // bit absent, or the device already cancelled. It returns true once it has acted, and
            // also when the lock could not be taken.
            @Override
            public boolean onHostPacketReceived(byte[] packet) {
                try {
                    // The untimed tryLock takes a free lock at once, even ahead of threads already
                    // waiting. Otherwise the timed call waits up to 5000 ms, and if both fail the
                    // packet is dropped but reported as handled.
                    if (!(mUnfairFlowLocker.tryLock() || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))) {
                        return true;
                    }

                    // After a device cancel, every packet is refused until a method that clears
                    // mIsDeviceCancelled runs, such as the queries, commits, doRoleSwitch or
                    // startSendCancelCmd. The commit and role-switch flags are cleared so that
                    // onHostDisconnected does not treat a later disconnect as either.
                    if (mIsDeviceCancelled) {
                        mIsDoingCommit = false;
                        mIsDoingRoleSwitch = false;
                        return false;
                    }

                    // The race ID is built from bytes 4 and 5 and the type is taken from byte 1.
                    // The role-switch check comes before the mode-bit filter below, so that packet
                    // is examined even without the bit.
                    int raceID = Converter.bytesToU16(packet[5], packet[4]);
                    int raceType = packet[1];
                    if (isDeviceRhoDone(raceID, packet, raceType)) {
                        gLogger.d(TAG, "state = RHO Done");
                        stopRspRelatedTimer();
                        stopLongPacketTimer();
                        // An expected role switch continues through startThreadToQuery. That
                        // method empties the queue and calls queryAfterConnected, where a subclass
                        // rebuilds the flow.
                        if(mIsDoingRoleSwitch) {
                            mIsDoingRoleSwitch = false;
                            gLogger.d(TAG, "state = continue FOTA");
                            startThreadToQuery();
                            return true;
                        } else {
                            gLogger.e(TAG, "error = unexpected RHO; stop FOTA!");
                            mIsDoingCommit = false;
                            mIsDoingRoleSwitch = false;
                            notifyAppListenerError("unexpected RHO");
                            notifyErrorCode(LorvevelFotaErrorEnum.UNEXPECTED_RHO);
                            if (mTimerSendCancelCmd != null) {
                                mTimerSendCancelCmd.cancel();
                                mTimerSendCancelCmd = null;
                                gLogger.d(TAG, "state = cancel mTimerSendCancelCmd");
                            }
                            notifyAppListenerError("Stopped unfinished FOTA stages");
                            mAbstractHost.unlockScheduler("LorvevelFOTA");
                            if (!mIsCancledDuringRoleSwitch) {
                                cancelFota(mIsTws);
                            }
                            return false;
                        }
                    }
                    // While FOTA is marked as started, only packets with bit 0x10 set in byte 0
                    // get past this point. getSingleFwVersion, getTwsFwVersion and an unexpected
                    // disconnect clear that mark.
                    if (RacePacket.isFotaStarted()) {
                        if ((packet[0] & 0x10) != 0x10) {
                            return false;
                        }
                    }

                    // isDeviceCancelRequest has already answered the device and reported the
                    // reason. Here the flow is frozen through mIsDeviceCancelled, and both timers
                    // stop so that nothing is resent.
                    if (isDeviceCancelRequest(raceID, packet, raceType )) {
                        mIsDeviceCancelled = true;
                        mIsDoingCommit = false;
                        mIsDoingRoleSwitch = false;
                        stopRspRelatedTimer();
                        stopLongPacketTimer();
                        mAbstractHost.unlockScheduler("LorvevelFOTA");
                        return true;
                    }

                    if (mCurrentStage == null) {
                        gLogger.d(TAG, "state = mCurrentStage is null");
                        return false;
                    }

                    // A packet meant for another stage or command is refused with false, and no
                    // timer is touched.
                    if (!mCurrentStage.isExpectedResp(raceID, raceType)) {
                        return false;
                    }

                    // A false from handleResp is read as a repeated response. It is swallowed
                    // without stopping timers or advancing the flow.
                    if (!mCurrentStage.handleResp(raceID, packet, raceType)) {
                        gLogger.d(TAG, "state = may receive duplicate response; just skip it");
                        return true;
                    }

                    // A stage can mark itself stopped while handling a response. That tears down
                    // both timers and any pending delayed cancel, reports the stop, and runs
                    // cancelFota unless the cancel came during a role switch.
                    if (mCurrentStage.isStopped()) {
                        gLogger.d(TAG, "state = " + mCurrentStage.getClass().getSimpleName() + " isStopped");
                        stopRspRelatedTimer();
                        stopLongPacketTimer();
                        if (mTimerSendCancelCmd != null) {
                            mTimerSendCancelCmd.cancel();
                            mTimerSendCancelCmd = null;
                            gLogger.d(TAG, "state = cancel mTimerSendCancelCmd");
                        }
                        notifyAppListenerError("Stopped unfinished FOTA stages");
                        mAbstractHost.unlockScheduler("LorvevelFOTA");
                        if (!mIsCancledDuringRoleSwitch) {
                            cancelFota(mIsTws);
                        }
                        return true;
                    }

                    // The awaited response has arrived, so the response and retry timers are
                    // cancelled before anything else is decided. isRespStatusSuccess runs before
                    // isErrorOccurred is read, and its return value is discarded.
                    stopRspRelatedTimer();
                    mCurrentStage.isRespStatusSuccess();
                    // On a stage error the stage is stopped, both error forms are reported, the
                    // scheduler is unlocked, a cancel command with reason 0x01 is sent and the
                    // queue is emptied. mCurrentStage stays set, so later packets are still
                    // checked against the stopped stage.
                    if (mCurrentStage.isErrorOccurred()) {
                        gLogger.d(TAG, "state = mCurrentStage isErrorOccurred");
                        stopLongPacketTimer();
                        mCurrentStage.stop();
                        notifyAppListenerError(mCurrentStage.getErrorCode().toString());
                        notifyErrorCode(mCurrentStage.getErrorCode());
                        mAbstractHost.unlockScheduler("LorvevelFOTA");
                        sendCancelCmdByReason((byte) 0x01);
                        mStagesQueue.clear();
                    } else {
                        int completedTaskCount = mCurrentStage.getCompletedTaskCount();
                        int totalTaskCount = mCurrentStage.getTotalTaskCount();
                        // Progress is reported for every accepted response, tagged with the static
                        // role index.
                        notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage, completedTaskCount, totalTaskCount);
                        if (mCurrentStage.isCompleted()) {
                            gLogger.d(TAG, "state = Completed: " + mCurrentStage.getClass().getSimpleName());
                            stopLongPacketTimer();
                            // Skipped stages count as completed. In the 14-stage single Ext flow,
                            // if comparePartition (the 5th stage) completes with All_stages, the
                            // count goes from 4 to 5 and then, with 5 skipped stages, to 10. The 4
                            // stages left then bring it to 14, matching mTotalStageCount.
                            mCompletedStageCount ++;
                            String completedStageName = mCurrentStage.getClass().getSimpleName();
                            LinkedList<FotaStage> stages_for_skip = null;
                            ILorvevelFotaStage.SKIP_TYPE skiptype = mCurrentStage.getSkipType();
                            gLogger.d(TAG, "variable = skipType: " + skiptype.toString());
                            if(skiptype != ILorvevelFotaStage.SKIP_TYPE.None) {
                                stages_for_skip = mCurrentStage.getStagesForSkip(skiptype);
                                if(stages_for_skip != null) {
                                    mCompletedStageCount += stages_for_skip.size();
                                }
                            }
                            // Skip types that carry a list rebuild the queue without those stages.
                            // All_stages with no list tells listeners the flow was interrupted,
                            // leaves the queue unchanged, and polling carries on.
                            // Sinlge_StateUpdate_stages rebuilds only when a list exists, and
                            // reGenStageQueue also returns the old queue when the list is null.
                            switch (skiptype) {
                                case None:
                                    break;
                                case Erase_stages:
                                case Program_stages:
                                case CompareErase_stages:
                                case Client_Erase_stages:
                                    mStagesQueue = reGenStageQueue(skiptype);
                                    break;
                                case All_stages:
                                    if (stages_for_skip == null) {
                                        notifyAppListenerInterrupted("Interrupted: all partitions are the same, skip the other stages.");
                                    } else {
                                        mStagesQueue = reGenStageQueue(skiptype);
                                    }
                                    break;
                                case Sinlge_StateUpdate_stages:
                                    if (stages_for_skip != null) {
                                        mStagesQueue = reGenStageQueue(skiptype);
                                    }
                                    break;
                                case Compare_stages:
                                    mStagesQueue = reGenStageQueue(skiptype);
                                    break;
                                case WritePartnerStateCheckIntegrity_stages:
                                    mStagesQueue = reGenStageQueue(skiptype);
                                default:
                                    break;
                            }
                            // The next stage starts while the flow lock is still held, and the
                            // scheduler is unlocked only after it has started. An empty queue ends
                            // the flow, reports completion under the finished stage's name and
                            // clears mIsBusy.
                            mCurrentStage = mStagesQueue.poll();
                            if (mCurrentStage != null) {
                                notifyAppListnerStatus("Started: " + mCurrentStage.getClass().getSimpleName());
                                mCurrentStage.start();
                            } else {
                                notifyAppListenerCompleted("Completed:" + completedStageName);
                                mIsBusy = false;
                            }
                            mAbstractHost.unlockScheduler("LorvevelFOTA");
                        } else {
                            // The stage is not finished yet, so the next step is to decide whether
                            // to send more commands or keep waiting.
                            actionAfterStageNotCompleted(raceType);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    gLogger.e(e);
                } finally {
                    // If both tryLock calls had failed, the early return still runs this block,
                    // so the lock is released only when this thread holds it.
                    if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                        mUnfairFlowLocker.unlock();
                    }
                }
                return true;
            }

            // Called by the host scheduler. When a stage is running, it arms either the
            // long-packet watcher or the stage's response timer, so a reply that never arrives
            // becomes a retry.
            @Override
            public void onHostScheduleTimeout(TxScheduler.ITxScheduledData data) {
                if (mCurrentStage != null) {
                    if (isLongPacketMode()) {
                        startLongPacketTimer();
                    } else {
                        startRspTimer();
                    }
                }
            }
        };

        mHostStateListener = new HostStateListener() {

            // After the link comes up, the transport is switched to H4 and the host is
            // initialised. onHostInitialized then picks up the flow.
            @Override
            public void onHostConnected() {
                gLogger.d(TAG, "function = onHostConnected()");
                mAbstractHost.changeTransport(AbstractTransport.Type.H4);
                mAbstractHost.init();
            }

            @Override
            public void onHostWaitingConnectable() {

            }

            // If a cancel was requested during a role switch, the cancel command is sent now that
            // the link is back, and the flow ends. Otherwise the flow is requeried when (mIsReOpen
            // and mIsDoingCommit), mIsDoingRoleSwitch or mIsBusy holds, because && binds tighter
            // than ||. For example, a commit with mIsReOpen false and mIsBusy false resumes
            // nothing.
            @Override
            public void onHostInitialized() {
                gLogger.d(TAG, "function = onHostInitialized()");
                notifyAppListenerConnected();
                if (mIsCancledDuringRoleSwitch) {
                    startSendCancelCmd((byte) 0x00);
                    mIsCancledDuringRoleSwitch = false;
                    mIsDoingRoleSwitch = false;
                    mIsBusy = false;
                    return;
                }
                if (mIsReOpen && mIsDoingCommit || mIsDoingRoleSwitch || mIsBusy) {
                    if (mIsDoingRoleSwitch) {
                        notifyRHOComplete();
                    }
                    startThreadToQuery();
                }
                mIsDoingRoleSwitch = false;
            }

            // A connection error only clears mIsBusy and reports the error code. The stages and
            // timers are not touched here.
            @Override
            public void onHostError(int errorCode) {
                gLogger.d(TAG, "function = onHostError(" + errorCode + ")");
                mIsBusy = false;
                notifyAppListenerError("Connection Error: " + errorCode);
            }

            // Any disconnect stops every timer and drops the queue and the current stage. During a
            // commit it counts as FOTA complete and reopens the link if mIsReOpen is set. During a
            // role switch it is expected and reopens the link. Otherwise a busy flow is reported
            // as unexpectedly disconnected, and the FOTA-started mark is cleared.
            @Override
            public void onHostDisconnected() {
                gLogger.d(TAG, "function = onHostDisconnected()");
                stopPingTimerTask();
                stopRspRelatedTimer();
                stopLongPacketTimer();
                if (mStagesQueue != null) {
                    gLogger.d(TAG, "state = clear mStagesQueue");
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }
                gLogger.d(TAG, "variable = mIsDoingRoleSwitch: " + mIsDoingRoleSwitch);
                gLogger.d(TAG, "variable = mIsDoingCommit: " + mIsDoingCommit);
                if (mIsDoingCommit) {
                    notifyAppListenerFotaComplete();
                    if (mIsReOpen) {
                        mAbstractHost.reopen();
                    } else {
                        mIsBusy = false;
                    }
                    return;
                }
                if (mIsDoingRoleSwitch) {
                    notifyRHO();
                    mAbstractHost.reopen();
                    return;
                }
                if (mIsBusy) {
                    mIsBusy = false;
                    RacePacket.setIsFotaStarted(false);
                    notifyAppListenerUnexptedDisconencted();
                }
            }
        };
    }

    /**
     * Called from the packet handler while it holds the flow lock, from onHostInitialized and from
     * RetryTask. The new thread lets the caller return first, waits 100 ms, empties the queue and
     * then calls queryAfterConnected.
     */
    private void startThreadToQuery() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    gLogger.e(e);
                }
                if(mStagesQueue != null) {
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }
                queryAfterConnected();
            }
        }).start();
    }

    /**
     * Used to destroy instance.<br>
     * Stops the timers and removes the host listeners.<br>
     */
    public void destroy() {
        // Clears mIsBusy and the response and long-packet timers, then removes the host listeners
        // under TAG. The long-packet thread notices the stop at its next 2 ms check.
        gLogger.d(TAG, "function = destroy()");
        mIsBusy = false;
        stopRspRelatedTimer();
        stopLongPacketTimer();
        if (mAbstractHost != null) {
            mAbstractHost.removeHostStateListener(TAG);
            mAbstractHost.removeHostDataListener(TAG);
        }
    }

    /**
     * Called with the flow lock held, after a response that did not finish the stage. An empty
     * command queue means every command is out, so only a RetryTask after 9000 ms is armed. In
     * long-packet mode the next command is sent only when no responses are pending. Otherwise one
     * command is sent per response whose type equals the stage's response type, and a reply of
     * another type sends nothing.
     */
    private void actionAfterStageNotCompleted(int raceType) {
        gLogger.d(TAG, "function = actionAfterStageNotCompleted(" + raceType + ")");
        if (mCurrentStage.isCmdQueueEmpty()) {
            gLogger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            mTimerForRetryTask = new Timer();
            mTimerForRetryTask.schedule(new RetryTask(), TIMEOUT_FOR_RETRY);
        } else {
            if (mIsLongPacketMode) {
                gLogger.d(TAG, "state = LongPacketMode");
                if (mCurrentStage.getWaitingRespCount() == 0) {
                    stopLongPacketTimer();
                    gLogger.d(TAG, "state = send next LongPacket cmd");
                    mCurrentStage.pollCmdQueue();
                } else {
                    gLogger.d(TAG, "state = WaitingRespCount= " + mCurrentStage.getWaitingRespCount());
                }
            } else {
                if (raceType == mCurrentStage.getRespType()) {
                    gLogger.d(TAG, "state = send next cmd");
                    mCurrentStage.pollCmdQueue();
                }
            }
        }
    }

    /**
     * Used to cancel FOTA process.<br>
     */
    public void cancel() {
        // Uses the current mIsTws, so a TWS flow gets the dual cancel payload and the dual cancel
        // stage.
        cancelFota(mIsTws);
    }

    /**
     * Does nothing during a commit. Otherwise it stops the timers and the current stage, empties
     * the queue and, after 2000 ms, CancelTask queues the cancel stage with reason 0x00. During a
     * role switch it also sets mIsCancledDuringRoleSwitch, so CancelTask skips sending and
     * onHostInitialized sends the cancel after the reconnect.
     */
    private void cancelFota(boolean isTws) {
        gLogger.d(TAG, "function = cancelFota(" + isTws + ")");
        if(mIsDoingCommit) {
            gLogger.d(TAG, "variable = mIsDoingCommit: " + mIsDoingCommit);
            return;
        }
        gLogger.d("", "fota_step = cancel FOTA");
        if (mIsDoingRoleSwitch) {
            mIsCancledDuringRoleSwitch = true;
        }
        stopLongPacketTimer();
        stopRspRelatedTimer();
        if (mTimerSendCancelCmd != null) {
            mTimerSendCancelCmd.cancel();
            mTimerSendCancelCmd = null;
            gLogger.d(TAG, "state = cancel mTimerSendCancelCmd");
        }
        if (mCurrentStage != null) {
            gLogger.d(TAG, "state = stopping: " + mCurrentStage.getClass().getSimpleName());
            mCurrentStage.stop();
        }
        if(mStagesQueue != null) {
            mStagesQueue.clear();
        }
        mIsTws = isTws;
        gLogger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");
        mTimerSendCancelCmd = new Timer();
        mTimerSendCancelCmd.schedule(new CancelTask(), 2000);
    }

    final public void cancelSingleFota() {
        // Forces the single-device cancel payload whatever mIsTws held before.
        cancelFota(false);
    }

    final public boolean checkAgentIsRight() {
        return mIsAgentRight;
    }

    /**
     * Used to do role-switch.<br>
     */
    public void doRoleSwitch() {
        // Remembers which side was agent, so that setAgentIsRight can detect the swap. The attempt
        // is counted before the limit check: the fourth call makes the counter 4, reports RHO_FAIL
        // and leaves the freshly renewed queue empty.
        gLogger.d(TAG, "function = doRoleSwitch()");
        mIsDeviceCancelled = false;
        mIsDoingRoleSwitch = true;
        mIsAgentRightBeforeRHO = mIsAgentRight;
        mCounterForRhoOrCommit ++;
        renewStageQueue();
        if (mCounterForRhoOrCommit > 3) {
            notifyAppListenerError("RHO more than 3 times");
            notifyErrorCode(LorvevelFotaErrorEnum.RHO_FAIL);
            return;
        }
        // The role-switch stage runs alone. The flow resumes either through an RHO-done packet or
        // through the reconnect in onHostInitialized, both of which call startThreadToQuery.
        mStagesQueue.offer(new FotaStageRoleSwitch(this));
        startPollStagetQueue();
    }

    final public void enableLongPacketMode(boolean enable) {
        mIsLongPacketMode = enable;
    }

    final public AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Used to get dual FOTA settings which are set by set dual FOTA information APIs. <br>
     *
     * @return The FotaDualSettings Object.
     */
    final public FotaDualSettings getFotaDualSettings() {
        return mFotaDualSettings;
    }

    /**
     * Used to get single FOTA settings which are set by set single FOTA information API. <br>
     *
     * @return The FotaSingleSettings Object.
     */
    final public FotaSingleSettings getFotaSingleSettings() {
        return mFotaSingleSettings;
    }

    final public InputStream getFotaInputStream() {
        return mFotaInputStream;
    }

    final public InputStream getFotaInputStreamPartner() {
        return mFotaInputStreamPartner;
    }

    final public int getFotaInputStreamSize() {
        // The stored long is narrowed to int when returned.
        return (int)mFotaInputStreamSize;
    }

    /**
     * Used to get the start address of the partition which will be updated by FOTA.<br>
     *
     * @return The start address of the partition.
     */
    final public int getFotaPartitionStartAddress() {
        return mFotaPartitionStartAddress;
    }

    /**
     * Used to get the start address of the partition on partner side which will be updated by FOTA.<br>
     *
     * @return The start address of the partition of partner.
     */
    final public int getFotaPartitionStartAddressPartner() {
        return mFotaPartitionStartAddressPartner;
    }

    /**
     * Used to get the error message of the error enum.<br>
     * @param errorEnum the error enum
     * @return message described in human-friendly words
     */
    final public String findErrorMsg(LorvevelFotaErrorEnum errorEnum) {
        // The ordinal of a constant indexes values() back to that same constant, so the message
        // comes from FotaErrorMsg. A null argument throws NullPointerException at ordinal().
        int index = errorEnum.ordinal();
        LorvevelFotaErrorEnum[] fotaErrorEnums = LorvevelFotaErrorEnum.values();
        if (index < fotaErrorEnums.length) {
            return FotaErrorMsg.findErrorMsg(fotaErrorEnums[index]);
        }
        return "Unknown Error";
    }

    final public void setClientSkipType(ILorvevelFotaStage.SKIP_TYPE skipType) {
        mClientSkipType = skipType;
    }

    final public ILorvevelFotaStage.SKIP_TYPE getClientSkipType() {
        return mClientSkipType;
    }

    /**
     * Used to set the start address of the partition which will be updated by FOTA.
     * @param address the start address of the partition which will be updated by FOTA.
     */
    final public void setFotaPartitionStartAddress(int address) {
        mFotaPartitionStartAddress = address;
    }

    /**
     * Used to set the start address of partition on partner side which will be updated by FOTA.
     * @param address the start address of partition of partner which will be updated by FOTA.
     */
    final public void setFotaPartitionStartAddressPartner(int address) {
        mFotaPartitionStartAddressPartner = address;
    }

    /**
     * Used to get programming pre-polling data size.
     * @return the data size of the programming pre-polling data size.
     */
    final public int getFotaStagePrePollSize() {
        // The pre-poll size is static on FotaStage, so reading or setting it affects every stage
        // of every manager instance.
        return FotaStage.getPrePollSize();
    }

    /**
     * Used to set programming pre-polling data size.<br>
     * @param size the size of programming pre-polling data.
     */
    final public void setFotaStagePrePollSize(int size) {
        FotaStage.setPrePollSize(size);
    }

    final public byte getFotaStorageType() {
        return mFotaStorageType;
    }

    final public void setFotaStorageType(byte storageType) {
        mFotaStorageType = storageType;
    }

    final public int getLongPacketCmdCount() {
        return mLongPacketCmdCount;
    }

    final public void setLongPacketCmdCount(int counts) {
        mLongPacketCmdCount = counts;
    }

    final public byte getPowerMode() {
        return mPowerMode;
    }

    final public boolean isAdaptiveBGFOTA() {
        return mIsAdaptiveBGFOTA;
    }

    protected void handleQueriedStates() {
        // Hook that setHistoryState runs after the single-device state is stored. The base version
        // only logs an error, so a subclass decides what the queried state means.
        gLogger.e(TAG, "should be override");
    }

    protected void handleTwsQueriedStates() {
        // Hook that setAgentClientFotaState runs after both role states are stored. It behaves
        // like handleQueriedStates.
        gLogger.e(TAG, "should be override");
    }

    public final boolean isBusy() {
        // Reports whether stages are still queued, not mIsBusy. While the last stage runs the
        // queue is already empty, so this returns false even though mIsBusy is true.
        if ((mStagesQueue == null) || (mStagesQueue.size() == 0)) {
            return false;
        }
        return true;
    }

    private boolean isDeviceCancelRequest(int raceID, byte[] rawRspPacket, int raceType) {
        // Only a CMD_NEED_RESP packet with race ID 0x1C03 counts; that is the same ID
        // sendCancelCmdByReason uses for the manager's own cancel. Bytes 6, 7 and 8 are logged as
        // sender, recipient and reason.
        if ((raceType != RaceType.CMD_NEED_RESP) || (raceID != 0x1C03)) {
            return false;
        }
        byte sender = rawRspPacket[6];
        byte recipient = rawRspPacket[7];
        byte reason = rawRspPacket[8];
        String info = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, recipient, reason);
        gLogger.d(TAG, "notify = Device Cancel FOTA, race_id = 0x" + Converter.shortToHexStr((short)raceID) + ", race_type = 0x" + Converter.byte2HexStr((byte)raceType) + ", variable = " + info);

        notifyAppListenerError(info);
        // The device first gets a RESPONSE with status 0. The stage then stops and the queue
        // empties, and an INDICATION echoing sender, recipient and reason follows.
        RacePacket packet = new RacePacket(RaceType.RESPONSE, 0x1C03, new byte[] {0});
        mAbstractHost.send(packet.getRawFotaMode());
        if(mCurrentStage != null) {
            mCurrentStage.stop();
        }
        mStagesQueue.clear();

        RacePacket confirmPacket = new RacePacket(RaceType.INDICATION, 0x1C03,
                new byte[] {sender, recipient, reason});
        mAbstractHost.send(confirmPacket.getRawFotaMode());

        // Reasons 0x00 to 0x04 map to specific error codes, and any other byte maps to the
        // unknown-reason code. Since byte is signed, a value such as 0x85 arrives as a negative
        // number and also lands in default.
        switch (reason) {
            case 0x00:
                notifyErrorCode(LorvevelFotaErrorEnum.DEVICE_CANCELLED);
                break;
            case 0x01:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_FAIL);
                break;
            case 0x02:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_TIMEOUT);
                break;
            case 0x03:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_PartnerLoss);
                break;
            case 0x04:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_NOT_ALLOWED);
                break;
            default:
                notifyErrorCode(LorvevelFotaErrorEnum.FotaCanceled_ByDevice_UnKnownReason);
        }
        return true;
    }

    private boolean isDeviceRhoDone(int raceID, byte[] rawRspPacket, int raceType) {
        // Matches a CMD_NEED_RESP packet with race ID 0x0900 whose bytes 6 and 7 combine to 0x14
        // (20) and whose result byte 8 is zero. Byte 9 is only logged. A nonzero result returns
        // false, so the packet continues through the normal checks.
        if ((raceType != RaceType.CMD_NEED_RESP) || (raceID != 0x0900)) {
            return false;
        }
        short rhoCompleteCheck = Converter.bytesToShort(rawRspPacket[7], rawRspPacket[6]);
        if (rhoCompleteCheck != 0x14) {
            gLogger.d(TAG, "state = module is not 20");
            return false;
        }
        byte result = rawRspPacket[8];
        byte agentChannel = rawRspPacket[9];
        gLogger.d(TAG, "notify = RhoDone, race_id = 0x" + Converter.shortToHexStr((short) raceID)
                + ", race_type = 0x" + Converter.byte2HexStr((byte) raceType)
                + ", variable = result: " + Converter.byte2HexStr(result)
                + "; agentChannel: " + Converter.byte2HexStr(agentChannel));
        // notifyRHOComplete runs for every zero result, including the case where the caller then
        // treats the switch as unexpected and stops the flow.
        if (result == 0x00) {
            notifyRHOComplete();
            return true;
        }
        return false;
    }

    final public boolean isLongPacketMode() {
        return mIsLongPacketMode;
    }

    private void notifyAgentIsRight(boolean isAgent) {
        gLogger.d(TAG, "function = notifyAgentIsRight(" + isAgent + ")");
        // Like the other notify methods, this walks mAppLayerListeners in registration order and
        // skips null entries. Calling registerListener or unregisterListener from inside a
        // callback changes the LinkedList during iteration, and its iterator rejects that with
        // ConcurrentModificationException.
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onAgentChannelReceived(isAgent);
            }
        }
    }

    private void notifyAppListenerCompleted(String msg) {
        gLogger.d(TAG, "function = notifyAppListenerCompleted(" + msg + ")");
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyCompleted(msg);
            }
        }
    }

    final public void notifyAppListenerError(String errcode) {
        // The message is logged with an empty tag before listeners are told. Error paths pair this
        // string form with notifyErrorCode when they also have an enum.
        gLogger.d("", "fota_step = Error, error = " + errcode);

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyError(errcode);
            }
        }
    }

    /**
     * Notifies listeners that the FOTA flow was interrupted.<br>
     * @param msg description of what happened
     */
    protected void notifyAppListenerInterrupted(String msg) {
        gLogger.d(TAG, "function = notifyAppListenerInterrupted: " + msg);
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyInterrupted(msg);
            }
        }
    }

    /**
     * Empty here. onHostInitialized calls it on every host initialisation, so an override runs
     * after each reconnect as well as the first.
     */
    protected void notifyAppListenerConnected() {
    }

    protected void notifyAppListenerFotaComplete() {
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onFotaComplete();
            }
        }
    }

    /**
     * Empty here. Error paths call it next to notifyAppListenerError, so a subclass that overrides
     * it receives the enum form of each error.
     */
    public void notifyErrorCode(LorvevelFotaErrorEnum errcode) {}

    protected void notifyRHO() {
        gLogger.d(TAG, "function = notifyRHO");
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onRHO();
            }
        }
    }

    /**
     * Empty here. It is called from isDeviceRhoDone, from onHostInitialized after a role switch,
     * and from setAgentIsRight when the agent side changed, so one switch can trigger it more than
     * once.
     */
    protected void notifyRHOComplete() {
    }

    final public void notifyBatteryStatus(byte agentPartner, int batteryLevel) {
        gLogger.d(TAG, "function = notifyBatteryStatus(" + Converter.byte2HexStr(agentPartner)
                + "; " + batteryLevel + ")");
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onBatteryStatusReceived(agentPartner, batteryLevel);
            }
        }
    }

    /**
     * Empty hooks. onHostDisconnected calls notifyAppListenerUnexptedDisconencted when a busy flow
     * loses the link.
     */
    protected void notifyAppListenerDeviceRebooted() {}

    protected void notifyAppListenerUnexptedDisconencted() {}

    final public void notifyAppListnerStatus(String status) {
        gLogger.d(TAG, "function = notifyAppListnerStatus(" + status + ")");
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyStatus(status);
            }
        }
    }

    private void notifyClientExistence(boolean exist) {
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
        }
    }

    protected void notifyDualAction(DualActionEnum actionIndex) {
        // Records the action in mActingDualAction before telling listeners; notifySingleAction
        // does the same with mActingSingleAciton.
        mActingDualAction = actionIndex;
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onAvailableDualActionUpdated(actionIndex);
            }
        }
    }

    /**
     * Empty here. onHostPacketReceived calls it for every accepted response, with the stage's
     * completed and total task counts.
     */
    protected void notifyAppListenerProgress(AgentPartnerEnum agentPartner, ILorvevelFotaStage stage, int completed, int total) {
    }

    private void notifySingleAction(SingleActionEnum actionIndex) {
        mActingSingleAciton = actionIndex;
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onAvailableSingleActionUpdated(actionIndex);
            }
        }
    }

    private void notifyStageEnum(byte agentPartner, String stageStr, int stageEnum) {
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyStateEnum(agentPartner, stageStr, stageEnum);
            }
        }
    }

    public final void notifyTransmitInterval(byte agentPartner, short transInterval) {
        // In long-packet mode, the interval the device reports becomes the static poll delay of
        // every FotaStage, replacing the programInterval set at start. In other modes it is only
        // passed on to listeners.
        gLogger.d(TAG, String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", agentPartner, transInterval));
        if (isLongPacketMode()) {
            FotaStage.setDelayPollTime(transInterval);
        }
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onTransmitIntervalUpdated(agentPartner, transInterval);
            }
        }
    }

    /**
     * Empty here. startThreadToQuery calls it on its own thread after clearing the queue, so an
     * override is where a new stage queue is built after reconnects and role switches.
     */
    protected void queryAfterConnected() {
    }

    /**
     * Empty here. onHostDisconnected calls it first when the link drops.
     */
    protected void stopPingTimerTask() {
    }

    /**
     * Used to query dual FOTA information from device. It must be called after FOTA manager connect to device.<br>
     * Before next FOTA, this API must be called in order to update FOTA related information.<br>
     */
    public void queryDualFotaInfo() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = queryDualFotaInfo()");
        // Queues six stages in order: agent channel check, battery for agent then client, version
        // for agent then client, and the TWS state query.
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_CheckAgentChannel(this));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.CLIENT));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.CLIENT));
        mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));
        startPollStagetQueue();
    }

    /**
     * Used to query dual FOTA information from device with battery threshold. It must be called after FOTA manager connect to device.<br>
     * Before next FOTA, this API must be called in order to update FOTA related information.<br>
     * @param batteryThrd battery threshold.
     */
    final public void queryDualFotaInfo(int batteryThrd) {
        // The threshold is stored before the query starts, so getBatteryThrd returns it while the
        // queued battery stages run.
        mBatteryThrd = batteryThrd;
        queryDualFotaInfo();
    }

    public void enableFileSystemQuery(boolean enable) {
    }

    /**
     * Used to query single FOTA information from device. It must be called after FOTA manager connect to device.<br>
     * Before next FOTA, this API must be called in order to update FOTA related information.<br>
     */
    public void querySingleFotaInfo() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = querySingleFotaInfo()");
        // The single-device query queues three stages: agent battery, agent version and the single
        // state query.
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_00_QueryState(this));
        startPollStagetQueue();
    }

    /**
     * Used to query single FOTA information from device with battery threshold. It must be called after FOTA manager connect to device.<br>
     * Before next FOTA, this API must be called in order to update FOTA related information.<br>
     * @param batteryThrd battery threshold.
     */
    final public void querySingleFotaInfo(int batteryThrd) {
        mBatteryThrd = batteryThrd;
        querySingleFotaInfo();
    }

    /**
     * it returns the version of agent via the callback
     */
    final public void getSingleFwVersion() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = getSingleFwVersion()");
        renewStageQueue();
        // Clearing the FOTA-started mark lets replies without bit 0x10 through
        // onHostPacketReceived, so the version replies are not filtered out.
        RacePacket.setIsFotaStarted(false);
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        startPollStagetQueue();
    }

    /**
     * it returns the versions of both agent and client via the callback
     */
    final public void getTwsFwVersion() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = getTwsFwVersion()");
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.PARTNER.getId()));
        startPollStagetQueue();
    }

    final Queue<ILorvevelFotaStage> reGenStageQueue(ILorvevelFotaStage.SKIP_TYPE skiptype) {
        gLogger.d(TAG, "function = reGenStageQueue(" + skiptype + ")");
        // Drains mStagesQueue into a new queue in the same order, dropping each stage the current
        // stage lists for this skip type. List.contains compares with equals, so the stage objects
        // registered in the start methods must be the same objects that were queued. If there is
        // no list, the old queue is returned untouched.
        Queue<ILorvevelFotaStage> newQueue = new ConcurrentLinkedQueue<ILorvevelFotaStage>();
        LinkedList<FotaStage> stages_to_skip = mCurrentStage.getStagesForSkip(skiptype);
        if (stages_to_skip == null) return mStagesQueue;
        while (mStagesQueue.size() > 0) {
            ILorvevelFotaStage stage = mStagesQueue.poll();
            if (stages_to_skip.contains(stage)) //skip skiptype stage
                continue;
            else
                newQueue.add(stage);
        }
        return newQueue;
    }

    final public void registerListener(OnLorvevelFotaStatusClientAppListener listener) {
        // Duplicates are allowed and each copy is notified. unregisterListener removes only the
        // first matching entry.
        mAppLayerListeners.add(listener);
    }

    protected final void renewStageQueue() {
        gLogger.d(TAG, "function = renewStageQueue()");
        // Replaces the queue object, so a reference to the old queue no longer sees new stages.
        // The completed count is reset only when an old queue existed, and startPollStagetQueue
        // resets it again anyway.
        if (mStagesQueue != null) {
            mStagesQueue.clear();
            mCompletedStageCount = 0;
        }
        mStagesQueue = new ConcurrentLinkedQueue<ILorvevelFotaStage>();
    }

    private void sendCancelCmdByReason(byte reason) {
        // Sends a cancel command directly, not through a stage, so no response is awaited or
        // retried. The payload is 7, then 1 for a single device or 3 for TWS, then the reason:
        // 0x01 after a stage error, 0x02 after a retry, commit or role-switch limit. Clearing both
        // flags means a following disconnect is not taken as commit completion or a role switch.
        byte partner = 1;
        if (mIsTws) {
            partner = 3;
        }
        mIsDoingRoleSwitch = false;
        mIsDoingCommit = false;
        RacePacket cancelPacket = new RacePacket(RaceType.CMD_NEED_RESP,
                0x1C03, new byte[] {7, partner, reason});
        mAbstractHost.send(cancelPacket.getRawFotaMode());
    }

    final public void setAgentClientFotaState(byte[] agentState, byte[] clientState) {
        String status = Converter.byte2HexStr(agentState);
        gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + status);
        notifyStageEnum(AgentPartnerEnum.AGENT.getId() ,status, Converter.bytesToU16(agentState[1], agentState[0]));
        status = Converter.byte2HexStr(clientState);
        gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + status);
        notifyStageEnum(AgentPartnerEnum.PARTNER.getId(), status, Converter.bytesToU16(clientState[1], clientState[0]));
        // Each state array is read low byte first: {0x01, 0x03} gives 0x0301. Listeners get both
        // states before these fields change, and the subclass hook runs last with both fields
        // updated.
        mAgentFotaState = ((agentState[1] & 0xFF) << 8) | (agentState[0] & 0xFF);
        mPartnerFotaState = ((clientState[1] & 0xFF) << 8) | (clientState[0] & 0xFF);

        handleTwsQueriedStates();
    }

    /**
     * Lets other code take the same lock that onHostPacketReceived holds while it handles a
     * packet.
     */
    public final ReentrantLock getUnfairFlowLocker() {
        return mUnfairFlowLocker;
    }

    public final int getFlowLockerTimeout() {
        return TIMEOUT_FLOW_LOCKER;
    }

    public final void setProgressRoleIndex(AgentPartnerEnum role) {
        // Writes the static field, so the change applies to every manager instance.
        mProgressRoleIndex = role;
    }

    final public void setAgentIsRight(boolean isAgent) {
        // During a role switch, a change from the side saved by doRoleSwitch ends the switch. For
        // example, true before and false now clears mIsDoingRoleSwitch and calls
        // notifyRHOComplete, while the same side as before leaves the switch pending. Listeners
        // are told about the channel either way.
        mIsAgentRight = isAgent;
        if (mIsDoingRoleSwitch && (mIsAgentRightBeforeRHO != mIsAgentRight)) {
            mIsDoingRoleSwitch = false;
            notifyRHOComplete();
        }
        notifyAgentIsRight(isAgent);
    }

    final public void setAgentVersion(byte[] version) {
        // The bytes go through Converter.hexToAsciiString, and the result is kept and sent to
        // listeners under the agent ID; setClientVersion does the same under the partner ID.
        mAgentVersion = Converter.hexToAsciiString(version);
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onVersionReceived(AgentPartnerEnum.AGENT.getId(), mAgentVersion);
            }
        }
    }

    final public void setClientVersion(byte[] version) {
        mClientVersion = Converter.hexToAsciiString(version);
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onVersionReceived(AgentPartnerEnum.PARTNER.getId(), mClientVersion);
            }
        }
    }

    final public void setFlashOperationAllowed(boolean isAllowed) {
        mIsFlashOperationAllowed = isAllowed;
    }

    /**
     * Used to set partition length of single FOTA.
     * @param partition_length
     */
    final public void setFotaPartitionLength(int partition_length) {
        mFotaPartitionLength = partition_length;
    }
    
    final public int getFotaPartitionLength() {
        return mFotaPartitionLength;
    }

    final public void setFotaPartitionLengthPartner(int partition_length) {
        mFotaPartitionLengthPartner = partition_length;
    }

    final public int getFotaPartitionLengthPartner() {
        return mFotaPartitionLengthPartner;
    }

    final public void setHistoryState(byte[] state) {
        // Logs the bytes in reversed hex order, then stores them low byte first: {0x10, 0x02}
        // becomes 0x0210. handleQueriedStates runs after that.
        String status = Converter.byte2HerStrReverse(state);
        gLogger.d("", "fota_step = agent state: " + status);
        notifyStageEnum(AgentPartnerEnum.AGENT.getId(), status, Converter.bytesToU16(state[1], state[0]));
        mHistoryState = ((state[1] & 0xFF) << 8) | (state[0] & 0xFF);

        handleQueriedStates();
    }

    final public void setLongPacketCmdDelay(int delay) {
        // Sets the static poll delay that every FotaStage shares.
        FotaStage.setDelayPollTime(delay);
    }

    /**
     * Used to set how many pages contained in one PktCmd of FOTA Program Storage & Erase Storage.
     * @param counts the page count of each write cmd.
     */
    final public void setPageCountOfEachWriteCmd(int counts) {
        // Written into both settings objects. The start methods replace those objects with the
        // settings passed in and set gPageCountOfWriteCmd from them, so a value set here before
        // starting only survives if the new settings carry it.
        mFotaSingleSettings.pageCountOfWriteFlashCmd = counts;
        mFotaDualSettings.pageCountOfWriteFlashCmd = counts;
    }

    final public void setPartitionId(byte partition_id) {
        mPartitionId = partition_id;
    }

    /**
     * Used to set dual FOTA information and start upgrade from the specified settings.<br>
     * @param agentBytes the array of agent FOTA bin file.
     * @param twsBytes the array of tws FOTA bin file.
     * @param fotaDualSettings the FOTA dual settings.
     *                         Used to set the program interval and program sliding window, partition ID, etc.
     * @param bigSize the block size for reading partition bin file.
     * @throws IllegalArgumentException
     * @see FotaDualSettings
     */
    final public void startDualFotaExt(final byte[] agentBytes, final byte[] twsBytes, FotaDualSettings fotaDualSettings, int bigSize) throws IllegalArgumentException {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "function = startDualFotaExt(...); Ver: 3.5.5");
        mFotaDualSettings = fotaDualSettings;
        // The settings go into FotaStage's static fields before the null check, so they stay
        // applied even when IllegalArgumentException is thrown.
        FotaStage.setDelayPollTime(mFotaDualSettings.programInterval);
        FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);
        FotaStage.gPageCountOfWriteCmd = mFotaDualSettings.pageCountOfWriteFlashCmd;
        FotaStage.setExtReadPartLen(bigSize);
        if(agentBytes == null) {
            throw new IllegalArgumentException("file null");
        }
        mFotaInputStream = new ByteArrayInputStream(agentBytes);
        // Without a partner image, the partner reads its own ByteArrayInputStream over the agent
        // bytes, so each side keeps a separate read position.
        if(twsBytes != null) {
            mFotaInputStreamPartner = new ByteArrayInputStream(twsBytes);
        } else {
            mFotaInputStreamPartner = new ByteArrayInputStream(agentBytes);
        }
        startTwsResumableEraseFotaV2StorageExt();
    }

    protected final void startPollStagetQueue() {
        gLogger.d(TAG, "function = startPollStagetQueue()");
        mIsBusy = true;
        // Precondition: the queue holds at least one stage, because the polled stage is started
        // without a null check. The total is taken from the queue size here, and later skips are
        // counted as completions instead.
        mTotalStageCount = mStagesQueue.size();
        mCompletedStageCount = 0;
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    final public boolean startRspTimer() {
        // Uses the current stage's own timeout. With no stage, it arms nothing and returns false.
        if (mCurrentStage != null) {
            int timeout = mCurrentStage.getRspTimeoutMs();
            startRspTimer(timeout);
            return true;
        }
        return false;
    }

    final protected void startRspTimer(int ms) {
        try {
            // If the lock is not acquired, the finally block leaves it alone.
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
            } else {
                return;
            }
            stopRspRelatedTimer();
            gLogger.d(TAG, "timer = startRespTimer(" + ms + ")");
            mTimerForRspTimeout = new Timer();
            mTimerForRspTimeout.schedule(new RetryTask(), ms);
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    final void stopRspRelatedTimer() {
        try {
            // Cancels both the response timer and the 9000 ms retry timer. If the lock cannot be
            // taken within 3000 ms, nothing is cancelled.
            if (mUnfairTimerLocker.tryLock() || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
            } else {
                return;
            }
            if (mTimerForRetryTask != null) {
                mTimerForRetryTask.cancel();
                mTimerForRetryTask = null;
                gLogger.d(TAG, "timer = cancel mTimerForRetryTask");
            }
            if (mTimerForRspTimeout != null) {
                mTimerForRspTimeout.cancel();
                mTimerForRspTimeout = null;
                gLogger.d(TAG, "timer = cancel mTimerForRspTimeout");
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    final public void startResumableEraseProgramFotaV2Storage() {
        mIsDeviceCancelled = false;

        // Builds the single flow: inquiry, start, transmit-interval query, partition query and
        // compare, start transaction, state writes around erase and program, integrity check, and
        // the final state query. The skippable stages are kept in locals because the same objects
        // have to be both queued and registered for reGenStageQueue to find them.
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_InquiryFota(this));
        mStagesQueue.offer(new FotaStage_00_Start(this, false));
        mStagesQueue.offer(new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT));

        FotaStage queryPartition = new FotaStage_13_GetPartitionEraseStatusStorage(
                this);
        FotaStage comparePartition = new FotaStage_14_ComparePartitionV2Storage(this);
        FotaStage_WriteState writeStateStart = new FotaStage_WriteState(this,
                0x0200);
        FotaStage eraseDiff = new FotaStage_11_DiffFlashPartitionEraseStorage(this);
        FotaStage_WriteState writeStateEraseCommplete = new FotaStage_WriteState(this,
                0x0201);
        FotaStage_WriteState writeStateProgramcomplete = new FotaStage_WriteState(this,
                0x0210);
        FotaStage programDiff = new FotaStage_12_ProgramDiffFotaStorage(this);
        FotaStage_04_CheckIntegrity checkIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        FotaStage_WriteState writeStateCheckIntegrityComplete = new FotaStage_WriteState(this,
                0x0211);
        FotaStage queryState = new FotaStage_00_QueryState(this);

        // The partition query can drop the compare alone (Compare_stages), or the compare plus the
        // start write and the erase (CompareErase_stages). The compare can drop the start write
        // and the erase (Erase_stages), or everything through programming (All_stages), which
        // leaves start transaction, integrity check, its state write and the state query.
        queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, writeStateStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, writeStateStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, writeStateStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, writeStateEraseCommplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, writeStateProgramcomplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, programDiff);

        mStagesQueue.offer(queryPartition);
        mStagesQueue.offer(comparePartition);

        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));

        mStagesQueue.offer(writeStateStart);
        mStagesQueue.offer(eraseDiff);
        mStagesQueue.offer(writeStateEraseCommplete);
        mStagesQueue.offer(writeStateProgramcomplete);
        mStagesQueue.offer(programDiff);

        mStagesQueue.offer(checkIntegrity);
        mStagesQueue.offer(writeStateCheckIntegrityComplete);

        mStagesQueue.offer(queryState);
        startPollStagetQueue();
    }

    /**
     * Used to queue the single FOTA stages using the Ext partition query and compare stages.<br>
     */
    final public void startResumableEraseProgramFotaV2StorageExt() {
        // Same stage order and skip wiring as the flow above, but using the Ext query and compare
        // stages. mIsDeviceCancelled is not cleared on this path.
        gLogger.d(TAG, "function = startResumableEraseProgramFotaV2StorageExt()");
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_InquiryFota(this));
        mStagesQueue.offer(new FotaStage_00_Start(this, false));
        mStagesQueue.offer(new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT));
        FotaStage queryPartition = new FotaStage_13_GetPartitionEraseStatusStorageExt(
                this);
        FotaStage comparePartition = new FotaStage_14_ComparePartitionV2StorageExt(this);
        FotaStage_WriteState writeStateStart = new FotaStage_WriteState(this,
                0x0200);
        FotaStage eraseDiff = new FotaStage_11_DiffFlashPartitionEraseStorage(this);
        FotaStage_WriteState writeStateEraseCommplete = new FotaStage_WriteState(this,
                0x0201);
        FotaStage_WriteState writeStateProgramcomplete = new FotaStage_WriteState(this,
                0x0210);
        FotaStage programDiff = new FotaStage_12_ProgramDiffFotaStorage(this);
        FotaStage checkIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        FotaStage writeStateCheckIntegrityComplete = new FotaStage_WriteState(this,
                0x0211);
        FotaStage queryState = new FotaStage_00_QueryState(this);

        queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, writeStateStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, writeStateStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, writeStateStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, writeStateEraseCommplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, writeStateProgramcomplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, programDiff);

        mStagesQueue.offer(queryPartition);
        mStagesQueue.offer(comparePartition);

        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));

        mStagesQueue.offer(writeStateStart);
        mStagesQueue.offer(eraseDiff);
        mStagesQueue.offer(writeStateEraseCommplete);
        mStagesQueue.offer(writeStateProgramcomplete);
        mStagesQueue.offer(programDiff);

        mStagesQueue.offer(checkIntegrity);
        mStagesQueue.offer(writeStateCheckIntegrityComplete);

        mStagesQueue.offer(queryState);
        startPollStagetQueue();
    }

    final public void startSendCancelCmd(byte reason) {
        gLogger.d(TAG, "function = startSendCancelCmd()");
        mIsDeviceCancelled = false;
        // Replaces whatever was queued with the cancel stage alone. If it gets no reply,
        // retryAction recognises the cancel stage and reports USER_CANCELED.
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_06_Cancel(this, mIsTws, reason));
        startPollStagetQueue();
    }

    final public void startSingleCommit() {
        gLogger.d(TAG, "function = startSingleCommit()");
        mIsDeviceCancelled = false;
        // The commit stage is started directly, not through startPollStagetQueue, so mIsBusy keeps
        // its old value. mIsDoingCommit makes a following disconnect count as completion, and once
        // the counter exceeds 3 a timeout ends with COMMIT_FAIL.
        mIsDoingCommit = true;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_05_Commit(this));
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
        mCounterForRhoOrCommit ++;
    }

    /**
     * Used to send COMMIT cmd after checking the battery against the specified threshold.<br>
     * @param batteryThrd battery threshold.
     */
    final public void startSingleCommit(int batteryThrd) {
        gLogger.d(TAG, "function = startSingleCommit(" + batteryThrd + ")");
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;
        // The agent battery is read first. The threshold is written both into the single settings
        // and into mBatteryThrd.
        mFotaSingleSettings.batteryThreshold = batteryThrd;
        mBatteryThrd = batteryThrd;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_05_Commit(this));
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
        mCounterForRhoOrCommit ++;
    }

    /**
     * Used to upload the FOTA bin file from filePath and start upgrade from the specified FOTA settings.<br>
     * @param filePath the path of the FOTA bin file.
     * @param fotaSingleSettings the FOTA settings.
     * @param bigSize the block size for reading partition bin file.
     * @see FotaSingleSettings
     */
    final public void startSingleFotaExt(final String filePath, FotaSingleSettings fotaSingleSettings, int bigSize) {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "state = startSingleFotaExt Ver: 3.5.5");
        mFotaSingleSettings = fotaSingleSettings;
        FotaStage.setDelayPollTime(fotaSingleSettings.programInterval);
        FotaStage.setPrePollSize(fotaSingleSettings.programSlidingWindow);
        FotaStage.setExtReadPartLen(bigSize);
        FotaStage.gPageCountOfWriteCmd = fotaSingleSettings.pageCountOfWriteFlashCmd;
        // A file that cannot be opened is reported as a string and as EXCEPTION, and nothing is
        // queued.
        try {
            mFotaInputStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            gLogger.e(e);
            notifyAppListenerError(e.getMessage());
            notifyErrorCode(LorvevelFotaErrorEnum.EXCEPTION);
            return;
        }
        startResumableEraseProgramFotaV2StorageExt();
    }

    /**
     * Used to set single FOTA information and start upgrade from the specified FOTA settings.<br>
     * @param fotaBytes the FOTA bin file.
     * @param fotaSingleSettings the FOTA settings.
     * @throws IllegalArgumentException
     * @see FotaSingleSettings
     */
    final public void startSingleFota(final byte[] fotaBytes, FotaSingleSettings fotaSingleSettings) {
        // There is no setExtReadPartLen here, so the Ext read length keeps whatever an earlier
        // call set. This method runs the non-Ext flow.
        mFotaSingleSettings = fotaSingleSettings;
        FotaStage.setDelayPollTime(fotaSingleSettings.programInterval);
        FotaStage.setPrePollSize(fotaSingleSettings.programSlidingWindow);
        FotaStage.gPageCountOfWriteCmd = fotaSingleSettings.pageCountOfWriteFlashCmd;
        if(fotaBytes == null) {
            throw new IllegalArgumentException("file null");
        }
        mFotaInputStream = new ByteArrayInputStream(fotaBytes);
        startResumableEraseProgramFotaV2Storage();
    }

    /**
     * Used to set single FOTA information and start upgrade from the specified FOTA settings.<br>
     * @param fotaBytes the FOTA bin file.
     * @param fotaSingleSettings the FOTA settings.<br>
     *                           Used to set the program interval and program sliding window, partition ID, etc.
     * @param bigSize the block size for reading partition bin file.
     * @see FotaSingleSettings
     */
    final public void startSingleFotaExt(final byte[] fotaBytes, FotaSingleSettings fotaSingleSettings, int bigSize) {
        gLogger.d(TAG, "state = startSingleFotaExt Ver: 3.5.5");
        mFotaSingleSettings = fotaSingleSettings;
        FotaStage.setDelayPollTime(fotaSingleSettings.programInterval);
        FotaStage.setPrePollSize(fotaSingleSettings.programSlidingWindow);
        FotaStage.setExtReadPartLen(bigSize);
        FotaStage.gPageCountOfWriteCmd = fotaSingleSettings.pageCountOfWriteFlashCmd;
        if (fotaBytes == null) {
            throw new IllegalArgumentException("file null");
        }
        mFotaInputStream = new ByteArrayInputStream(fotaBytes);
        startResumableEraseProgramFotaV2StorageExt();
    }

    /**
     * Used to send COMMIT cmd.<br>
     */
    final public void startTwsCommit() {
        gLogger.d(TAG, "function = startTwsCommit()");
        mIsDeviceCancelled = false;
        // Same direct start and counting as startSingleCommit, using the TWS commit stage.
        mIsDoingCommit = true;
        renewStageQueue();
        mStagesQueue.offer(new FotaStageTwsCommit(this));
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
        mCounterForRhoOrCommit ++;
    }

    /**
     * Used to send COMMIT cmd after checking the batteries against the specified threshold.<br>
     * @param batteryThrd battery threshold.
     */
    public void startTwsCommit(int batteryThrd) {
        gLogger.d(TAG, "function = startTwsCommit(" + batteryThrd + ")");
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;
        mFotaDualSettings.batteryThreshold = batteryThrd;
        mBatteryThrd = batteryThrd;
        renewStageQueue();
        // Reads the agent battery, then the client battery, before the TWS commit.
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.CLIENT));
        mStagesQueue.offer(new FotaStageTwsCommit(this));
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
        mCounterForRhoOrCommit ++;
    }

    final public void startTwsResumableEraseFotaV2Storage() {
        gLogger.d(TAG, "state = startTwsResumableEraseFotaV2Storage Ver: 3.5.5");
        mIsDeviceCancelled = false;
        // Builds the dual flow. Each state write exists in an agent form (FotaStage_WriteState)
        // and a partner form (FotaStageTwsWriteState) with the same value, and the agent and
        // partner each have their own start-transaction stage. Only the agent's integrity is
        // checked in this variant.
        renewStageQueue();
        mStagesQueue.offer(new FotaStageTwsQueryPartition(this));

        mStagesQueue.offer(new FotaStage_00_Start(this, true));
        mStagesQueue.offer(new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT));

        FotaStage queryPartition = new FotaStage_23_TwsGetPartitionEraseStatusStorage(
                this);
        FotaStage comparePartition = new FotaStage_24_TwsComparePartitionV2Storage(this);
        FotaStage childStartTranscation = new FotaStage_01_StartTranscation(this);
        FotaStage rhoStartTranscation = new FotaStage_01_TwsStartTranscation(this);
        FotaStage wrireStateAgentStart = new FotaStage_WriteState(this,
                0x0300);
        FotaStage wrireStateRhoStart = new FotaStageTwsWriteState(this,
                0x0300);
        FotaStage eraseDiff = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
        FotaStage wrireStateAgentEraseComplete = new FotaStage_WriteState(this,
                0x0301);
        FotaStage wrireStateRhoEraseComplete = new FotaStageTwsWriteState(this,
                0x0301);
        FotaStage wrireStateProgramComplete = new FotaStage_WriteState(this,
                0x0310);
        FotaStage programDiff = new FotaStage_22_TwsProgramDiffFotaStorage(this);
        FotaStage agentCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        FotaStage agentWrireStateCheckIntegrityComplete = new FotaStage_WriteState(this,
                0x0311);
        FotaStage queryTwsState = new FotaStage_00_TwsQueryState(this);

            // Compare_stages drops the compare, the agent transaction start, and the agent start
            // and erase-complete writes. CompareErase_stages drops the compare and every
            // erase-side stage of both roles except the agent transaction start.
            queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, comparePartition);

            queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, childStartTranscation);

            queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, wrireStateAgentStart);
            queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, wrireStateAgentEraseComplete);

        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, rhoStartTranscation);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateAgentStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateRhoStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, eraseDiff);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateAgentEraseComplete);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateRhoEraseComplete);

                // Erase_stages and All_stages keep childStartTranscation. Client_Erase_stages
                // drops only the partner transaction and the partner state writes, and
                // Sinlge_StateUpdate_stages drops only the agent transaction and the agent state
                // writes.
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, rhoStartTranscation);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateAgentStart);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateRhoStart);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, eraseDiff);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateAgentEraseComplete);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateRhoEraseComplete);

            comparePartition.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, rhoStartTranscation);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, wrireStateRhoStart);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, wrireStateRhoEraseComplete);

            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, rhoStartTranscation);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateAgentStart);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateRhoStart);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, eraseDiff);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateAgentEraseComplete);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateRhoEraseComplete);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateProgramComplete);
            comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, programDiff);

                comparePartition.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages,
                        childStartTranscation);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages,
                        wrireStateAgentStart);
                comparePartition.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages,
                        wrireStateAgentEraseComplete);

        mStagesQueue.offer(queryPartition);
        mStagesQueue.offer(comparePartition);
        mStagesQueue.offer(childStartTranscation);
        mStagesQueue.offer(rhoStartTranscation);
        mStagesQueue.offer(wrireStateAgentStart);
        mStagesQueue.offer(wrireStateRhoStart);
        mStagesQueue.offer(eraseDiff);
        mStagesQueue.offer(wrireStateAgentEraseComplete);
        mStagesQueue.offer(wrireStateRhoEraseComplete);
        mStagesQueue.offer(wrireStateProgramComplete);
        mStagesQueue.offer(programDiff);
        mStagesQueue.offer(agentCheckIntegrity);
        mStagesQueue.offer(agentWrireStateCheckIntegrityComplete);
        mStagesQueue.offer(queryTwsState);
        startPollStagetQueue();
    }

    final public void startTwsResumableEraseFotaV2StorageExt() {
        gLogger.d(TAG, "function = startTwsResumableEraseFotaV2StorageExt()");
        renewStageQueue();
        // Ext variant of the dual flow, with 19 stages, that also checks the partner's integrity.
        // With All_stages at comparePartition, only the agent transaction start, both integrity
        // checks with their writes, and the TWS state query remain. The count then goes 5 + 8 =
        // 13, and the six remaining stages make 19.
        mStagesQueue.offer(new FotaStageTwsQueryPartition(this));
        mStagesQueue.offer(new FotaStage_00_Start(this, true));
        mStagesQueue.offer(new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT));
        FotaStage queryPartition = new FotaStage_23_TwsGetPartitionEraseStatusStorageExt(
                this);
        FotaStage comparePartition = new FotaStage_24_TwsComparePartitionV2StorageExt(this);
        FotaStage agentChildStartTranscation = new FotaStage_01_StartTranscation(
                this);
        FotaStage rhoStartTranscation = new FotaStage_01_TwsStartTranscation(this);
        FotaStage wrireStateAgentStart = new FotaStage_WriteState(this,
                0x0300);
        FotaStage wrireStateRhoStart = new FotaStageTwsWriteState(this,
                0x0300);
        FotaStage eraseDiff = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
        FotaStage wrireStateAgentEraseComplete = new FotaStage_WriteState(this,
                0x0301);
        FotaStage wrireStateRhoEraseComplete = new FotaStageTwsWriteState(this,
                0x0301);
        FotaStage wrireStateProgramComplete = new FotaStage_WriteState(this,
                0x0310);
        FotaStage programDiff = new FotaStage_22_TwsProgramDiffFotaStorage(this);
        FotaStage agentCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        FotaStage agentWrireStateCheckIntegrityComplete = new FotaStage_WriteState(this,
                0x0311);
        FotaStage rhoCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.CLIENT);
        FotaStage rhoWrireStateCheckIntegrityComplete = new FotaStageTwsWriteState(this,
                0x0311);
        FotaStage queryTwsState = new FotaStage_00_TwsQueryState(this);
        // When the agent integrity check finishes with WritePartnerStateCheckIntegrity_stages,
        // both partner integrity stages are dropped. When the partner check finishes with it, only
        // the partner's state write is dropped.
        agentCheckIntegrity.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, rhoCheckIntegrity);
        agentCheckIntegrity.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, rhoWrireStateCheckIntegrityComplete);
        rhoCheckIntegrity.addStageForPartialSkip(SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, rhoWrireStateCheckIntegrityComplete);

        queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, agentChildStartTranscation);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, wrireStateAgentStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.Compare_stages, wrireStateAgentEraseComplete);

        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, comparePartition);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, rhoStartTranscation);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateAgentStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateRhoStart);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, eraseDiff);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateAgentEraseComplete);
        queryPartition.addStageForPartialSkip(SKIP_TYPE.CompareErase_stages, wrireStateRhoEraseComplete);

        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, rhoStartTranscation);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateAgentStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateRhoStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateAgentEraseComplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Erase_stages, wrireStateRhoEraseComplete);

        comparePartition.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, rhoStartTranscation);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, wrireStateRhoStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Client_Erase_stages, wrireStateRhoEraseComplete);

        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, rhoStartTranscation);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateAgentStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateRhoStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, eraseDiff);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateAgentEraseComplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateRhoEraseComplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, wrireStateProgramComplete);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.All_stages, programDiff);

        comparePartition.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, agentChildStartTranscation);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, wrireStateAgentStart);
        comparePartition.addStageForPartialSkip(SKIP_TYPE.Sinlge_StateUpdate_stages, wrireStateAgentEraseComplete);

        mStagesQueue.offer(queryPartition);
        mStagesQueue.offer(comparePartition);
        mStagesQueue.offer(agentChildStartTranscation);
        mStagesQueue.offer(rhoStartTranscation);
        mStagesQueue.offer(wrireStateAgentStart);
        mStagesQueue.offer(wrireStateRhoStart);
        mStagesQueue.offer(eraseDiff);
        mStagesQueue.offer(wrireStateAgentEraseComplete);
        mStagesQueue.offer(wrireStateRhoEraseComplete);
        mStagesQueue.offer(wrireStateProgramComplete);
        mStagesQueue.offer(programDiff);
        mStagesQueue.offer(agentCheckIntegrity);
        mStagesQueue.offer(agentWrireStateCheckIntegrityComplete);
        mStagesQueue.offer(rhoCheckIntegrity);
        mStagesQueue.offer(rhoWrireStateCheckIntegrityComplete);
        mStagesQueue.offer(queryTwsState);
        startPollStagetQueue();
    }

    final public void unregisterListener(OnLorvevelFotaStatusClientAppListener listener) {
        mAppLayerListeners.remove(listener);
    }

    /**
     * Watches the long packet responses; polls the next commands or hands over to the retry flow on timeout.
     */
    class LongPacketTimer extends Thread {

        /**
         * Step in milliseconds. count grows by this value on each loop, so 3500 ms takes 1750
         * steps, and real time runs longer because of sleep overhead.
         */
        final static int SLEEP_TIME = 2;

        /**
         * Set by the overridden interrupt, which does not call Thread.interrupt. A sleeping loop
         * therefore notices the flag only after its current 2 ms step.
         */
        boolean mmIsInterrupted = false;

        @Override
        final public void run() {
            super.run();

            gLogger.d(TAG, "timer = LongPacketTimer: run()");

            int count = 0;
            int timeout = 0;
            while (!mmIsInterrupted) {
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (Exception e) {
                    gLogger.e(e);
                }
                if (mmIsInterrupted) {
                    gLogger.d(TAG, "timer = LongPacketTimer: return");
                    return;
                }
                // The thread ends quietly when the link closes or no stage is running, without
                // arming any retry.
                if (!mAbstractHost.isOpened()) {
                    gLogger.d(TAG, "timer = LongPacketTimer: disconnected");
                    return;
                }
                if (mCurrentStage == null) {
                    gLogger.d(TAG, "timer = LongPacketTimer: mCurrentStage is null ");
                    return;
                }

                // A stage with no positive response timeout breaks out at once with timeout 0.
                // Since 0 is then at least the stage's timeout, retryAction is posted after the
                // loop.
                int stageTimeout = mCurrentStage.getRspTimeoutMs();
                if (stageTimeout > 0) {
                    if (count >= TIMEOUT_LONG_PACKET) {
                        timeout = TIMEOUT_LONG_PACKET;
                        // For example, with mLongPacketCmdCount 4 and 1 response still awaited, 3
                        // is positive and one more command is polled before the loop ends. With 4
                        // responses awaited, nothing is sent.
                        int next_pkt_cmd_count = mLongPacketCmdCount - mCurrentStage.getWaitingRespCount();
                        if (!mCurrentStage.isCmdQueueEmpty() && next_pkt_cmd_count > 0) {
                            gLogger.d(TAG, "timer = LongPacketTimer next_pkt_cmd_count is " + next_pkt_cmd_count);
                            mCurrentStage.pollCmdQueue();
                            gLogger.d(TAG, "LongPacketTimer: return");
                        }
                        break;
                    } else {
                        count += SLEEP_TIME;
                    }
                } else {
                    break;
                }
            }

            if (!mmIsInterrupted) {
                // If 3500 ms reached the stage's timeout, for example a 3000 ms stage, retryAction
                // runs on the main looper after 1000 ms. For a longer timeout such as 5000 ms, the
                // normal response timer takes over instead.
                if (timeout >= mCurrentStage.getRspTimeoutMs()) {
                    gLogger.d(TAG, "timer = LongPacketTimer: delay 1000 ms to retryAction");
                    new Handler(mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        final public void run() {
                            retryAction();
                        }
                    }, 1000);
                } else {
                    // let the response timeout timer take care of it
                    gLogger.d(TAG, "timer = LongPacketTimer: startRspTimer to retry");
                    startRspTimer();
                }
            }
            gLogger.d(TAG, "timer = LongPacketTimer: stopped");
        }

        @Override
        final public void interrupt() {
            gLogger.d(TAG, "timer = LongPacketTimer: interrupt()");
            mmIsInterrupted = true;
        }
    }

    final public void startLongPacketTimer() {
        try {
            // Any running watcher is flagged to stop before a new one starts. The lock is
            // reentrant, so stopLongPacketTimer can take it again inside this call.
            if ((mUnfairLongPktTimerLocker.tryLock()) || (mUnfairLongPktTimerLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))) {
                stopLongPacketTimer();
                mTimerForLongPacket = new LongPacketTimer();
                mTimerForLongPacket.start();
                gLogger.d(TAG, "timer = new LongPacketTimer start()");
            } else {
                return;
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
    }

    final public void stopLongPacketTimer() {
        try {
            if ((mUnfairLongPktTimerLocker.tryLock()) || (mUnfairLongPktTimerLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS))) {
                // A watcher that has already ended is not alive, so the field keeps it until the
                // next start replaces it. A live watcher is flagged and removed from the field.
                if (mTimerForLongPacket != null && mTimerForLongPacket.isAlive()) {
                    mTimerForLongPacket.interrupt();
                    mTimerForLongPacket = null;
                    gLogger.d(TAG, "mTimerForLongPacket = null");
                }
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
    }

    private void retryAction() {
        // Reached from RetryTask and LongPacketTimer. A timed-out cancel stage ends the flow as
        // USER_CANCELED with no resend. A stage at its retry limit ends with CMD_RETRY_FAIL and a
        // cancel with reason 0x02. Otherwise the scheduler is unlocked first, and then the stage's
        // prePoolCmdQueue is called for the next attempt.
        gLogger.d(TAG, "function = retryAction()");
        if (!mAbstractHost.isOpened()) {
            gLogger.d(TAG, "state = device is disconnected");
            return;
        }
        if (mCurrentStage == null) {
            gLogger.d(TAG, "state = mCurrentStage is null");
            return;
        }
        try {
            if (mCurrentStage instanceof FotaStage_06_Cancel) {
                notifyAppListenerError("FOTA Cancelled by User");
                notifyErrorCode(LorvevelFotaErrorEnum.USER_CANCELED);
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mIsBusy = false;
                return;
            }
            if(mCurrentStage.isRetryUpToLimit()) {
                notifyAppListenerError(mCurrentStage.getClass().getSimpleName() + " retry failed");
                notifyErrorCode(LorvevelFotaErrorEnum.CMD_RETRY_FAIL);
                sendCancelCmdByReason((byte) 0x02);
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mIsBusy = false;
                return;
            } else {
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mCurrentStage.prePoolCmdQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Scheduled by startRspTimer and by actionAfterStageNotCompleted. It runs on the Timer's own
     * thread, without taking the flow lock.
     */
    class RetryTask extends TimerTask {

        @Override
        final public void run() {
            gLogger.d(TAG, "function = RetryTask: run()");
            // A stage that has completed in the meantime turns the task into a no-op.
            if (mCurrentStage != null && mCurrentStage.isCompleted()) return;
            if ((mCurrentStage == null) || (mCurrentStage.getRaceID() != 0x1C1C)) {
                // During a commit, a timeout after more than 3 commit attempts ends with
                // COMMIT_FAIL and a cancel with reason 0x02. With fewer attempts, control falls
                // through to the role-switch check and then to retryAction.
                if(mIsDoingCommit) {
                    gLogger.d(TAG, "state = mIsDoingCommit is true");
                    gLogger.d(TAG, "variable = mCounterForRhoOrCommit: " + mCounterForRhoOrCommit);
                    if (mCounterForRhoOrCommit > 3) {
                        mIsDoingCommit = false;
                        notifyAppListenerError(LorvevelFotaErrorEnum.COMMIT_FAIL.toString());
                        notifyErrorCode(LorvevelFotaErrorEnum.COMMIT_FAIL);
                        sendCancelCmdByReason((byte) 0x02);
                        return;
                    }
                }
                // During a role switch a timeout never resends. Up to the limit it requeries
                // through startThreadToQuery, and beyond it the flow fails with RHO_FAIL.
                if (mIsDoingRoleSwitch) {
                    gLogger.d(TAG, "state = mIsDoingRoleSwitch is true");
                    if (mCounterForRhoOrCommit > 3) {
                        notifyAppListenerError("RHO more than 3 times");
                        notifyErrorCode(LorvevelFotaErrorEnum.RHO_FAIL);
                        sendCancelCmdByReason((byte) 0x02);
                        return;
                    }
                    startThreadToQuery();
                    return;
                }
                retryAction();
            } else {
                // A timeout on race ID 0x1C1C is not retried: that stage is abandoned and the next
                // queued stage starts.
                gLogger.d(TAG, "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");
                stopRspRelatedTimer();
                stopLongPacketTimer();
                mCurrentStage = mStagesQueue.poll();
                if (mCurrentStage != null) {
                    notifyAppListnerStatus("Started: " + mCurrentStage.getClass().getSimpleName());
                    mCurrentStage.start();
                }
            }
        }
    }

    /**
     * Fires 2000 ms after cancelFota. It resets the static role index and, unless the cancel came
     * during a role switch, unlocks the scheduler and queues the cancel stage with reason 0x00. In
     * the role-switch case, onHostInitialized sends the cancel after the reconnect.
     */
    class CancelTask extends TimerTask {

        @Override
        final public void run() {
            gLogger.d(TAG, "function = CancelTask:run()");
            mProgressRoleIndex = AgentPartnerEnum.AGENT;
            if (!mIsCancledDuringRoleSwitch) {
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                startSendCancelCmd((byte) 0x00);
            }
            mTimerSendCancelCmd = null;
        }
    }

    /**
     * Used to upload the FOTA bin file from filePath and start upgrade from the specified FOTA settings.<br>
     * @param agentFilePath the path of agent FOTA bin file.
     * @param fwNewFilePath the path of tws FOTA bin file.
     * @param fotaDualSettings the FOTA dual settings.
     *                         Used to set the program interval and program sliding window, partition ID, etc.
     * @param bigSize the block size for reading partition bin file.
     * @throws IllegalArgumentException
     * @see FotaDualSettings
     */
    final public void startDualFotaExt(final String agentFilePath, final String fwNewFilePath, FotaDualSettings fotaDualSettings, int bigSize)
            throws IllegalArgumentException {
        gLogger.d(TAG, "function = startDualFotaExt(...); Ver:3.5.5");
        gLogger.d(TAG, "variable = agentFilePath: " + agentFilePath);
        gLogger.d(TAG, "variable = partnerFilePath: " + fwNewFilePath);
        mFotaDualSettings = fotaDualSettings;
        mIsDeviceCancelled = false;
        // As in the byte-array overload, the settings reach the FotaStage globals before the path
        // check.
        FotaStage.setDelayPollTime(fotaDualSettings.programInterval);
        FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);
        FotaStage.gPageCountOfWriteCmd = mFotaDualSettings.pageCountOfWriteFlashCmd;
        FotaStage.setExtReadPartLen(bigSize);
        if(agentFilePath == null) {
            throw new IllegalArgumentException("file path null");
        }
        // An agent file that cannot be opened is reported as a string only, and nothing is queued.
        try {
            mFotaInputStream = new FileInputStream(new File(agentFilePath));
        } catch (Exception e) {
            gLogger.e(e);
            notifyAppListenerError(e.getMessage());
            return;
        }
        // Without a partner path, the agent file is opened a second time, so the partner gets its
        // own stream and read position.
        if(fwNewFilePath != null) {
            try {
                mFotaInputStreamPartner = new FileInputStream(new File(fwNewFilePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                notifyAppListenerError(e.getMessage());
                return;
            }
        } else {
            try {
                mFotaInputStreamPartner = new FileInputStream(new File(agentFilePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                notifyAppListenerError(e.getMessage());
                return;
            }
        }
        startTwsResumableEraseFotaV2StorageExt();
    }
}
