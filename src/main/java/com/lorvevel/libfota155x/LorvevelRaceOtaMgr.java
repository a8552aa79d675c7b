/*
 * Runs firmware-over-the-air updates for one device or for an agent/partner pair by working
 * through a queue of stage objects over a host link. Each public start, query, commit or
 * role-switch method first stops pinging, which also stops the running stage. It then replaces
 * mStagesQueue, sometimes wiring skip lists between stages, and calls startPollStagetQueue or
 * polls the first stage itself. Each packet from the host goes through mHostDataListener, which
 * passes it to mCurrentStage; when that stage completes, the listener trims the queue by the
 * stage's skip type and starts the next stage. A one-shot response timer and a long-packet pacing
 * thread resend commands, or cancel, when replies stall, and a ping timer with a wake lock runs
 * while a commit is pending. Host state callbacks clear the queue on disconnect, and during a role
 * switch or commit they reopen the link and resume through queryAfterConnected.
 */
package com.lorvevel.libfota155x;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libfota155x.constant.FotaDualActionEnum;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaSingleActionEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.model.FotaDualSettings;
import com.lorvevel.libfota155x.model.FotaSingleSettings;
import com.lorvevel.libfota155x.stage.FotaStage;
import com.lorvevel.libfota155x.stage.ILorvevelFotaStage;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_Cancel;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_CheckIntegrity;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_GetModelName;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_Start;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_TwsPing;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_WriteState;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_10_InquiryFota;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_10_QueryState;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_11_StartTranscation;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_12_GetEraseStatus;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_13_ComparePartition;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_14_ErasePartition;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_15_WriteFlash;
import com.lorvevel.libfota155x.stage.forSingle.FotaStage_19_Commit;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_CheckAgentChannel;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_TwsQueryPartition;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_TwsQueryState;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_TwsStartTranscation;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_TwsWriteState;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_22_TwsGetEraseStatus;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_23_TwsComparePartition;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_24_TwsErasePartition;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_25_TwsWriteFlash;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_29_RoleSwitch;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_29_TwsCommit;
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
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one flow at a time: mStagesQueue and mCurrentStage are replaced by each start or query
 * method, so starting a flow drops whatever the previous one still had queued.
 */
public class LorvevelRaceOtaMgr {
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    public LorvevelFotaListenerMgr gLorvevelFotaListenerMgr;

    public static final int ROM_START_ADDRESS = 0x00000000;
    private static final String TAG = "LorvevelRaceFotaMgr";
    /**
     * Last single-device state, built little-endian from a two-byte reply by setHistoryState; the
     * 0xFFFF start value is one of the states handleQueriedStates maps to a fresh start.
     */
    protected volatile int mHistoryState = 0xFFFF;
    /**
     * Agent and partner states filled by setAgentClientFotaState; both start at 0xFFFF, which
     * matches none of the specific pairs tested in handleTwsQueriedStates, so that method would
     * fall to its last branch.
     */
    protected volatile int mAgentFotaState = 0xFFFF;
    protected volatile int mPartnerFotaState = 0xFFFF;
    /**
     * Picks the device type byte of the cancel command (3 when true, 1 when false) and is passed
     * to the cancel stage; set by startDualFota, startSingleFota(String) and cancelFota.
     */
    protected boolean mIsTws = false;
    protected int mBatteryThrd;

    protected FotaSingleSettings mFotaSingleSettings = new FotaSingleSettings();
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();
    /**
     * When false, handleQueriedStates and the last branch of handleTwsQueriedStates hold back the
     * StartFota and RestartFota suggestions, while commit, role-switch and NV key suggestions
     * still go out.
     */
    protected boolean mIsFlashOperationAllowed = true;
    /**
     * Single-image source; startDualFota fills it only when no partner image is given, otherwise
     * it is set to null and the agent and partner streams below are filled instead.
     */
    private InputStream mFotaInputStream;
    private InputStream mFotaInputStream_Agent;
    private InputStream mFotaInputStream_Partner;
    private long mFotaInputStreamSize;
    private int mFotaAgentPartitionStartAddress = 0xFF;
    private int mFotaPartnerPartitionStartAddress = 0xFF;
    private int mFotaAgentPartitionLength = 0;
    private int mFotaPartnerPartitionLength = 0;
    private byte mFotaStorageType = ((byte) (0xFF));
    private byte mPartitionId = ((byte) (0x00));
    private Dst mAwsPeerdst;
    /**
     * Response timeout in ms used by startRspTimer() and as the total budget of LongPacketTimer;
     * TIMEOUT_LONG_PACKET is the slice length after which that thread checks whether it may send
     * more.
     */
    private int TIMEOUT_RACE_CMD_NOT_RSP = 9000;
    private int TIMEOUT_LONG_PACKET = 350;
    private boolean mIsLongPacketMode = false;
    /**
     * Commands LongPacketTimer allows in flight; it sends more only while this value minus the
     * stage's waiting-response count is above zero.
     */
    private int mLongPacketCmdCount = 1;
    private boolean mIsReconnected = false;
    /**
     * Set when a cancel arrives during a role switch; the cancel command is then held back and
     * sent from onHostInitialized after the link comes back, instead of from cancelFota.
     */
    protected boolean mIsCancledDuringRoleSwitch = false;
    protected boolean mIsDoingRoleSwitch = false;
    protected boolean mIsDoingCommit = false;
    /**
     * Set when the device sends its own cancel request; later packets are dropped in
     * onHostPacketReceived until a start, query, commit or role-switch method clears it.
     */
    private boolean mIsDeviceCancelled = false;
    protected boolean mIsRoleSwitchComplete = false;
    private PowerManager.WakeLock mWakeLock;
    private byte mPowerMode = (byte) 1;
    private String mAgentVersion;
    private String mClientVersion;
    private Timer mFotaPingTimer;
    private TimerTask mFotaPingTimerTask;
    /**
     * Ping interval in ms and the counter limit: a ping counter above 3 stops the timer and
     * reports PING_FAIL.
     */
    private static final long PING_PERIOD = 9000;
    private static final long MAX_PING_COUNT = 3;
    private boolean mIsEnableSingleActiveFotaPreparation;
    private boolean mIsEnableTwsActiveFotaPreparation;
    private boolean mIsAgentRight;
    //Lock of the packet handling flow
    private final int TIMEOUT_FLOW_LOCKER = 5000;
    /**
     * Taken first without waiting and then with a TIMEOUT_FLOW_LOCKER wait of 5000 ms; if both
     * fail, the caller skips its body. It serializes packet handling with stopPingTimerTask, so
     * stopping the stage waits for a packet being processed.
     */
    ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    /**
     * Make the status of flow (handling command, waiting resp. or others)
     * match with the count of waiting resp. timer
     */
    private final int TIMEOUT_TIMER_LOCKER = 3000;
    /**
     * Also taken by startPingTimerTask; startRspTimer holds it while calling stopRspRelatedTimer,
     * which locks it again, and this works because a ReentrantLock lets its owning thread
     * re-acquire it.
     */
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();
    /**
     * Make the status of flow (handling command, waiting resp. or others)
     * match with the count of long packet timer
     */
    ReentrantLock mUnfairLongPktTimerLocker = new ReentrantLock();
    /**
     * Counts role-switch attempts; doRoleSwitch refuses and reports RHO_FAIL once the count passes
     * 3.
     */
    protected int mCounterForRHO = 0;
    //Role whose progress is reported to the APP
    public AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;
    /**
     * Set by startPollStagetQueue, startPingTimerTask and the role-switch suggestions; cleared on
     * a disconnect that is not reopened, host error, destroy, retry exhaustion, a cancel timeout
     * and when queried states are handled.
     */
    protected volatile boolean mIsBusy = false;
    String mBdAddr;
    byte[] mSmartPhoneBleAddr;
    byte mSmartPhoneBleAddrType;
    protected LorvevelLinker mLorvevelLinker;

    /**
     * Stage counts behind notifyAppListenerProgress; mCompletedStageCount also grows by the size
     * of each skip list, so skipped stages count as done.
     */
    protected  int mTotalStageCount;
    protected  int mCompletedStageCount;
    /**
     * receive Packet from mAbstractHost
     */
    protected AbstractHost mAbstractHost;
    /**
     * Stages still to run, in order; replaced wholesale by renewStageQueue and reGenStageQueue,
     * and taken one at a time by poll as each stage completes.
     */
    protected Queue<ILorvevelFotaStage> mStagesQueue;
    protected ILorvevelFotaStage mCurrentStage;
    protected Context mCtx;
    private Timer mTimerForRspTimeout;
    private TimerTask mTimerTaskForRspTimeout;
    private LongPacketTimer mTimerForLongPacket;
    /**
     * Receives every raw packet from the host and is the only place where a stage advances on a
     * response.
     */
    protected HostDataListener mHostDataListener = new HostDataListener() {

        @Override
        public boolean onHostPacketReceived(byte[] bytes) {
            // Returned when no early exit applies, and also after an exception, which is only
            // logged.
            boolean ret = true;
            try {
                // If neither tryLock succeeds the packet is ignored and true is still returned.
                if (mUnfairFlowLocker.tryLock()
                        || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                    // After a device cancel, packets are dropped and the commit and role-switch
                    // flags cleared, so a following disconnect ends the flow instead of reopening
                    // the link.
                    if (mIsDeviceCancelled) {
                        mIsDoingCommit = false;
                        mIsDoingRoleSwitch = false;
                        mIsRoleSwitchComplete = false;
                        return false;
                    }
                    // Layout as read here: type in byte 1, a little-endian 16-bit id in bytes 4
                    // and 5, parameters from byte 6; e.g. bytes 4 and 5 of 0x03 and 0x1C give id
                    // 0x1C03 = 7171.
                    int respId = Converter.bytesToU16(bytes[5], bytes[4]);
                    byte respType = bytes[1];
                    // A device cancel request is answered and reported inside
                    // isDeviceCancelRequest; both timers are then stopped so no retry or
                    // long-packet send follows it.
                    if (isDeviceCancelRequest(respId, bytes, respType)) {
                        mIsDeviceCancelled = true;
                        mIsDoingCommit = false;
                        mIsDoingRoleSwitch = false;
                        mIsRoleSwitchComplete = false;
                        stopLongPacketTimer();
                        stopRspRelatedTimer();
                        return false;
                    }

                    // This check runs before the stage filters below, so a matching indication
                    // reaches the listener manager even when no stage is waiting for it.
                    checkRspForNotifyApp(bytes, respType, respId, 6);

                    //Check current stage
                    if (mCurrentStage == null) {
                        return false;
                    }
                    //Check if the current stage is waiting the packet
                    if (!mCurrentStage.isWaitingResp()) {
                        gLogger.d(TAG, "mIsWaitingResp == false");
                        return false;
                    }
                    gLogger.d(TAG, "[received] raceId: " + String.format("%04X", respId) + ", raceType: " + String.format("%02X", respType));
                    gLogger.d(TAG, "mCurrentStage is " + mCurrentStage.getFotaStageIndex());
                    //Check if it is the expected response packet
                    if (!mCurrentStage.isExpectedResp(respId, respType, bytes)) {
                        gLogger.d(TAG, "not the expected race ID or Type");
                        return false;
                    }
                    //Check if Cancel
                    if (mCurrentStage.isStopped()) {
                        // A stopped stage turns a matching response into a cancel command, except
                        // during a role switch, where the cancel waits for onHostInitialized.
                        if (!mIsCancledDuringRoleSwitch) {
                            startSendCancelCmd((byte) 0);
                        }
                    } else {
                        //To do Action and check the received status
                        mCurrentStage.handleResp(respId, bytes, respType);

                        // handleResp lets the stage parse the payload and record success, error
                        // and completion, which the checks below read. A status other than success
                        // stops nothing here, so a response timer already armed still fires and
                        // retries the stage.
                        if (mCurrentStage.isRespStatusSuccess()) {
                            //Prepare for the moving to next stage
                            if (!mIsDoingRoleSwitch) {
                                // During a role switch the response timer is left running, so
                                // RetryTask still fires if the switch stalls.
                                stopRspRelatedTimer();
                            }
                            if (!mCurrentStage.isErrorOccurred()) {
                                int completedTaskCount = mCurrentStage.getCompletedTaskCount();
                                int totalTaskCount = mCurrentStage.getTotalTaskCount();
                                // A completed stage ends here: counts and progress are updated,
                                // the queue is trimmed by the stage's skip type, the next stage is
                                // started and the scheduler is unlocked.
                                if (mCurrentStage.isCompleted()) {
                                    gLogger.d(TAG, "Completed: " + mCurrentStage.getClass().getSimpleName());
                                    mCompletedStageCount++;
                                    notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage, completedTaskCount, totalTaskCount);

                                    //Update mStagesQueue by Skip Type
                                    String mCompletedStageClassName = mCurrentStage.getClass().getSimpleName();
                                    ILorvevelFotaStage.SKIP_TYPE skipType = mCurrentStage.getSkipType();
                                    LinkedList<FotaStage> listOfstagesForSkip = null;
                                    // Skip lists are read from the completed stage before
                                    // mCurrentStage moves on, because reGenStageQueue also reads
                                    // them from mCurrentStage.
                                    if (skipType != ILorvevelFotaStage.SKIP_TYPE.None) {
                                        listOfstagesForSkip = mCurrentStage.getStagesForSkip(mCurrentStage.getSkipType());
                                        if (listOfstagesForSkip != null) {
                                            // Skipped stages count as completed; e.g. 3 stages
                                            // done plus a 5-stage skip list gives 8 toward the
                                            // total used for progress.
                                            mCompletedStageCount += listOfstagesForSkip.size();
                                        }

                                        // Checked only when the agent's own skip type is not None;
                                        // a partner needing no stages at all lets the app know the
                                        // partner transfer is complete.
                                        if (mCurrentStage.getPartnerSkipType() == ILorvevelFotaStage.SKIP_TYPE.All_stages) {
                                            // To notify partner that transfer stage is completed
                                            gLorvevelFotaListenerMgr.notifyPartnerTransferComplete();
                                        }
                                    }

                                    switch (skipType) {
                                        case None:
                                            break;

                                        case All_stages:
                                            // An All_stages skip without a list reports an
                                            // interruption to the app and leaves the queue as it
                                            // was.
                                            if (listOfstagesForSkip == null) {
                                                gLorvevelFotaListenerMgr.notifyAppListenerInterrupted("Interrupted: all partitions are the same, skip the other stages.");
                                                break;
                                            }

                                            mStagesQueue = reGenStageQueue(skipType);
                                            break;

                                        case Compare_stages:
                                        case Erase_stages:
                                        case Program_stages:
                                        case CompareErase_stages:
                                        case Partner_Erase_stages:
                                            mStagesQueue = reGenStageQueue(skipType);
                                            break;

                                        // Trims the queue like the partial skips, but only when a
                                        // list exists; without one the queue stays as it was.
                                        case Single_StateUpdate_stages:
                                            if (listOfstagesForSkip == null) {
                                                break;
                                            }

                                            mStagesQueue = reGenStageQueue(skipType);
                                            break;
                                    }

                                    //go to next Stage
                                    mCurrentStage = mStagesQueue.poll();
                                    // An empty queue here means the flow has finished, which the
                                    // app hears as completed, named after the last stage.
                                    if (mCurrentStage != null) {
                                        gLorvevelFotaListenerMgr.notifyAppListenerStatus("Started: " + mCurrentStage.getClass().getSimpleName());
                                        mCurrentStage.start();
                                    } else {
                                        gLorvevelFotaListenerMgr.notifyAppListenerCompleted("Completed:" + mCompletedStageClassName);
                                    }
                                    // Releases the host's TX scheduler under the key
                                    // "LorvevelFOTA", the same key retryAction and cancelFota
                                    // unlock with.
                                    mAbstractHost.unlockScheduler("LorvevelFOTA");
                                    return true;
                                } else {
                                    // The stage still has tasks: partial progress is reported,
                                    // then actionAfterStageNotCompleted either sends more commands
                                    // or arms the response timer.
                                    notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage, completedTaskCount, totalTaskCount);
                                    actionAfterStageNotCompleted(respType);
                                    return true;
                                }
                            } else {
                                // A stage-level error stops the stage, reports its index and code,
                                // and sends a cancel command with reason byte 1.
                                mCurrentStage.stop();
                                gLorvevelFotaListenerMgr.notifyAppListenerError(mCurrentStage.getFotaStageIndex(), mCurrentStage.getErrorCode(), mCurrentStage.getErrorMsg());
                                sendCancelCmdByReason((byte) 1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);
                return ret;
            } finally {
                // Unlocks only if this thread won the lock; when both tryLock calls failed,
                // calling unlock would throw IllegalMonitorStateException.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }
            return ret;
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData iTxScheduledData) {

        }
    };
    /**
     * Reacts to link events: connect switches the transport to H4 and initializes the host, and
     * initialization resumes or finishes any flow the link drop interrupted.
     */
    protected HostStateListener mHostStateListener = new HostStateListener() {

        @Override
        public void onHostConnected() {
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            mAbstractHost.init();
        }

        @Override
        public void onHostInitialized() {
            // Stages queued before the link dropped are discarded here rather than resumed.
            if (mStagesQueue != null) {
                mStagesQueue.clear();
            }

            // A cancel deferred by cancelFota during a role switch is sent now that the link is
            // back, and the role-switch flags are reset.
            if (mIsCancledDuringRoleSwitch) {
                startSendCancelCmd((byte) 0);
                mIsCancledDuringRoleSwitch = false;
                mIsDoingRoleSwitch = false;
                mIsRoleSwitchComplete = false;
            } else if (mStagesQueue != null && !mStagesQueue.isEmpty()) {
                gLogger.d(TAG, "mStagesQueue is not empty");
                startRspTimer(2000);
            } else if (mIsDoingRoleSwitch || mIsDoingCommit || mIsBusy) {
                // After a reconnect in a role switch, commit or busy flow, the switch is marked
                // complete, which makes queryDualFotaInfo leave out the battery stages, and
                // queryAfterConnected decides how to go on.
                if (mIsDoingRoleSwitch) {
                    mIsRoleSwitchComplete = true;
                }
                queryAfterConnected();
                mIsDoingRoleSwitch = false;
            }
        }

        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected");
            stopPingTimerTask();
            stopLongPacketTimer();
            stopRspRelatedTimer();
            // Static setter, so the flag is shared by every RacePacket user, not only by this
            // manager.
            RacePacket.setIsFotaStarted(false);

            // Dropping the queue and the current stage makes late packets return early in
            // onHostPacketReceived.
            if (mStagesQueue != null) {
                gLogger.d(TAG, "clear mStagesQueue");
                mStagesQueue.clear();
                mCurrentStage = null;
            }

            // Reconnect if RoleSwitch is not done or APP requested a commit operation
            if (mIsDoingRoleSwitch || mIsDoingCommit) {
                mAbstractHost.reopen();
            } else {
                // Any other disconnect ends the flow: busy is cleared and the app is told the link
                // dropped unexpectedly, without a cancel command.
                mIsBusy = false;
                gLorvevelFotaListenerMgr.notifyAppListenerUnexpectedlyDisconnected();
            }
        }

        @Override
        public void onHostWaitingConnectable() {

        }

        @Override
        public void onHostError(int errCode) {
            gLogger.d(TAG, "onHostError: " + errCode);
            // Host errors end the flow without sending a cancel: busy is cleared and
            // CONNECTION_ERROR is reported with no stage.
            mIsBusy = false;
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.CONNECTION_ERROR);
        }
    };

    /**
     * Only stores the context; the host, linker, listener manager and listeners stay unset in this
     * constructor.
     */
    protected LorvevelRaceOtaMgr(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Binds to the linker's host for bdAddr and registers both listeners under TAG, the same tag
     * destroy removes them with; a failed registration is only logged.
     */
    LorvevelRaceOtaMgr(String bdAddr, LorvevelLinker linker) {
        gLorvevelFotaListenerMgr = new LorvevelFotaListenerMgr();
        mBdAddr = bdAddr;
        mLorvevelLinker = linker;
        mAbstractHost = mLorvevelLinker.getHost(bdAddr);
        mCtx = mLorvevelLinker.getContext();

        if (!mAbstractHost.addHostStateListener(TAG, mHostStateListener)) {
            gLogger.e(TAG, "failed to addHostStateListener");
        }
        if (!mAbstractHost.addHostDataListener(TAG, mHostDataListener)) {
            gLogger.e(TAG, "failed to addHostDataListener");
        }
    }

    /**
     * Stops the response timer, the pacing thread and the ping timer with its wake lock, then
     * unregisters both listeners; exceptions are only logged.
     */
    public void destroy() {
        gLogger.e(TAG, "destroy()");
        try {
            mIsBusy = false;
            stopRspRelatedTimer();
            stopLongPacketTimer();
            stopPingTimerTask();
            if (mAbstractHost != null) {
                mAbstractHost.removeHostStateListener(TAG);
                mAbstractHost.removeHostDataListener(TAG);
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    protected void checkRspForNotifyApp(byte[] bytes, int respType, int respId, int paramStart) {
        // An indication with id 3287 carries a result byte at paramStart, which is forwarded to
        // the listener manager.
        if (respType == RaceType.INDICATION && respId == 3287) {
            gLogger.d(TAG, "RHO resp: " + Converter.byte2HexStr(bytes));
            byte rhoResult = bytes[paramStart];
            gLorvevelFotaListenerMgr.notifyRho(rhoResult);
        }
    }

    /**
     * Get FW Version of Agent only.
     */
    public final void getSingleFwVersion() {
        gLogger.d(TAG, "getSingleFwVersion");
        mIsDeviceCancelled = false;
        // Each query method clears the device-cancel flag, renews the queue, queues its stages and
        // then starts them through startPollStagetQueue.
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        startPollStagetQueue();
    }

    /**
     * Get FW Version of Agent and Partner
     */
    public final void getTwsFwVersion() {
        gLogger.d(TAG, "getFwVersion");
        mIsDeviceCancelled = false;
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.PARTNER.getId()));
        startPollStagetQueue();
    }

    /**
     * Query Agent and Partner Status
     */
    public final void queryDualFotaInfo() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "queryDualFotaInfo");
        // Stopping the ping timer also stops the current stage and releases the wake lock before
        // the new queue replaces the old one.
        stopPingTimerTask();
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);
        mStagesQueue.offer(new FotaStage_20_CheckAgentChannel(this));
        mStagesQueue.offer(new FotaStage_20_TwsQueryPartition(this));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.PARTNER.getId()));
        // After a completed role switch the two battery stages are left out, so mTotalStageCount
        // drops from 8 to 6.
        if (!mIsRoleSwitchComplete) {
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentPartnerEnum.AGENT.getId()));
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentPartnerEnum.PARTNER.getId()));
        } else {
            gLogger.d(TAG, "skip TwsGetBatery!");
        }
        mStagesQueue.offer(new FotaStage_00_GetModelName(this));
        mStagesQueue.offer(new FotaStage_20_TwsQueryState(this));
        startPollStagetQueue();
    }

    /**
     * Query FOTA info for single.
     */
    public final void querySingleFotaInfo() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "querySingleFotaInfo");
        stopPingTimerTask();
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);
        mStagesQueue.offer(new FotaStage_10_InquiryFota(this));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_GetModelName(this));
        mStagesQueue.offer(new FotaStage_10_QueryState(this));
        startPollStagetQueue();
    }

    /**
     * Start FOTA.
     *
     * @param agentBinFile   Agent Bin File Location
     * @param partnerBinFile Partner Bin File Location, may be null
     * @param fotaSettings   User Custom Settings
     */
    public final void startDualFota(String agentBinFile, String partnerBinFile, FotaDualSettings fotaSettings) throws IllegalArgumentException {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startDualFota Ver:5.5.0.4");
        gLogger.d(TAG, "agentFilePath:" + agentBinFile);
        stopPingTimerTask();
        mIsTws = true;
        // Settings, including the static poll delay and pre-poll size shared by every FotaStage,
        // are applied before the null check below, so a call rejected with
        // IllegalArgumentException has already changed them.
        mFotaDualSettings = fotaSettings;
        mBatteryThrd = fotaSettings.batteryThreshold;
        FotaStage.setDelayPollTime(mFotaDualSettings.programInterval);
        FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);
        if (agentBinFile == null) {
            throw new IllegalArgumentException("file path null");
        }
        gLogger.d(TAG, "fota bin: " + agentBinFile);

        try {
            mFotaInputStream = null;
            mFotaInputStream_Agent = null;
            mFotaInputStream_Partner = null;

            // Without a partner image both sides are fed from mFotaInputStream; with one, each
            // side gets its own stream and mFotaInputStream stays null.
            if (partnerBinFile == null) {
                mFotaInputStream = new FileInputStream(new File(agentBinFile));
            } else {
                gLogger.d(TAG, "partnerFilePath:" + partnerBinFile);
                mFotaInputStream_Agent = new FileInputStream(new File(agentBinFile));
                mFotaInputStream_Partner = new FileInputStream((new File(partnerBinFile)));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file is reported as FOTA_BIN_FILE_NOT_FOUND with no stage, and no stage
            // queue is built.
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
            return;
        }
        startTwsResumableEraseFotaV2Storage();
    }

    /**
     * Start FOTA.
     *
     * @param agentBinFile   Agent Bin File Data
     * @param partnerBinFile Partner Bin File Data
     * @param fotaSettings   User Custom Settings
     */
    public final void startDualFota(byte[] agentBinFile, byte[] partnerBinFile, FotaDualSettings fotaSettings) throws IllegalArgumentException {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startDualFota Ver:5.5.0.4");
        stopPingTimerTask();
        mIsTws = true;
        mFotaDualSettings = fotaSettings;
        mBatteryThrd = fotaSettings.batteryThreshold;
        FotaStage.setDelayPollTime(mFotaDualSettings.programInterval);
        FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);

        if (agentBinFile == null) {
            throw new IllegalArgumentException("file null");
        }
        mFotaInputStream = null;
        mFotaInputStream_Agent = null;
        mFotaInputStream_Partner = null;
        // Chooses streams as the path overload does, but over the given arrays, so no file lookup
        // takes place and no not-found error is reported.
        if (partnerBinFile == null) {
            mFotaInputStream = new ByteArrayInputStream(agentBinFile);
        } else {
            mFotaInputStream_Agent = new ByteArrayInputStream(agentBinFile);
            mFotaInputStream_Partner = new ByteArrayInputStream(partnerBinFile);
        }
        startTwsResumableEraseFotaV2Storage();
    }

    /**
     * Cancel Dual FOTA.
     */
    public final void cancelDualFota() {
        cancelFota(true);
    }

    /**
     * Cancel Single FOTA.
     */
    public final void cancelSingleFota() {
        cancelFota(false);
    }

    /**
     * Queues a single role-switch stage and swaps which side progress is reported for.
     */
    public final void doRoleSwitch() {
        mIsDeviceCancelled = false;
        mIsRoleSwitchComplete = false;
        mIsDoingRoleSwitch = true;
        stopPingTimerTask();
        renewStageQueue();
        // The counter is checked after it is incremented, so calls 1 to 3 go ahead and the fourth
        // reports RHO_FAIL, unless something else resets the counter in between.
        mCounterForRHO++;

        if (mCounterForRHO > 3) {
            gLogger.e(TAG, "RHO more than 3 times");
            mIsDoingRoleSwitch = false;
            mIsBusy = false;
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.RHO_FAIL);
            return;
        }

        mStagesQueue.offer(new FotaStage_29_RoleSwitch(this));
        startPollStagetQueue();

        // The side is swapped after the stage has started; progress reported from here on uses the
        // new side, and cancelFota sets it back to AGENT.
        if (mProgressRoleIndex == AgentPartnerEnum.AGENT) {
            //For currentStage is AGENT
            mProgressRoleIndex = AgentPartnerEnum.PARTNER;
        } else {
            mProgressRoleIndex = AgentPartnerEnum.AGENT;
        }
    }

    /**
     * Start FOTA.
     *
     * @param binFile      Bin File Location
     * @param fotaSettings User Custom Settings
     */
    public final void startSingleFota(String binFile, FotaSingleSettings fotaSettings) {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startSingleFota Ver:5.5.0.4");
        gLogger.d(TAG, "filePath:" + binFile);
        stopPingTimerTask();
        mIsTws = false;
        mFotaSingleSettings = fotaSettings;
        mBatteryThrd = fotaSettings.batteryThreshold;
        FotaStage.setDelayPollTime(mFotaSingleSettings.programInterval);
        // The single flow sizes the pre-poll window from eraseSlidingWindow, while startDualFota
        // uses programSlidingWindow.
        FotaStage.setPrePollSize(mFotaSingleSettings.eraseSlidingWindow);

        try {
            mFotaInputStream = new FileInputStream(new File(binFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.FOTA_BIN_FILE_NOT_FOUND);
            return;
        }
        startResumableEraseProgramFotaV2Storage();
    }

    /**
     * Start FOTA.
     *
     * @param binFile      Bin File Data
     * @param fotaSettings User Custom Settings
     */
    public final void startSingleFota(byte[] binFile, FotaSingleSettings fotaSettings) {
        // Unlike the path overload, this one leaves mIsTws unchanged and rejects a null array with
        // IllegalArgumentException after applying the settings.
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startSingleFota Ver:5.5.0.4");
        stopPingTimerTask();
        mFotaSingleSettings = fotaSettings;
        mBatteryThrd = fotaSettings.batteryThreshold;
        FotaStage.setDelayPollTime(mFotaSingleSettings.programInterval);
        FotaStage.setPrePollSize(mFotaSingleSettings.eraseSlidingWindow);

        if (binFile == null) {
            throw new IllegalArgumentException("file null");
        }
        mFotaInputStream = new ByteArrayInputStream(binFile);
        startResumableEraseProgramFotaV2Storage();
    }

    /**
     * Start Single Commit
     *
     * @param batteryThrd battery threshold
     */
    public final void startSingleCommit(int batteryThrd) {
        // Stores the threshold that getBatteryThrd returns, then runs the commit queue.
        mBatteryThrd = batteryThrd;
        startSingleCommit();
    }

    /**
     * Start Single Commit
     */
    public final void startSingleCommit() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startSingleCommit");
        stopPingTimerTask();
        // With mIsDoingCommit set, cancelFota returns at once and a disconnect reopens the link
        // instead of ending the flow.
        mIsDoingCommit = true;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_19_Commit(this));
        // The first stage is started here directly rather than through startPollStagetQueue, so
        // mIsBusy is not set, and mCompletedStageCount is reset only through renewStageQueue.
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    /**
     * Start Tws Commit
     *
     * @param batteryThrd battery threshold
     */
    public final void startTwsCommit(int batteryThrd) {
        mBatteryThrd = batteryThrd;
        startTwsCommit();
    }

    /**
     * Start Tws Commit
     */
    public final void startTwsCommit() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startTwsCommit");
        stopPingTimerTask();
        mIsDoingCommit = true;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentPartnerEnum.PARTNER.getId()));
        mStagesQueue.offer(new FotaStage_29_TwsCommit(this));
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    /**
     * Set Long Packet Command Transfer Mode.
     *
     * @param enable true: enable, false: disable
     */
    public final void enableLongPacketMode(boolean enable) {
        // Switches actionAfterStageNotCompleted between waiting for every outstanding response and
        // matching the response type before it sends the next command.
        mIsLongPacketMode = enable;
    }

    /**
     * Enable active FOTA preparation for single device.
     *
     * @param enable true: enable, false: disable
     */
    public final void enableSingleActiveFotaPreparation(boolean enable) {
        mIsEnableSingleActiveFotaPreparation = enable;
    }

    /**
     * Enable active FOTA preparation for TWS devices.
     *
     * @param enable true: enable, false: disable
     */
    public final void enableTwsActiveFotaPreparation(boolean enable) {
        mIsEnableTwsActiveFotaPreparation = enable;
    }

    /**
     * Get Host instance.
     */
    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    /**
     * Get Linker instance.
     */
    public final LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }

    /**
     * Get Dst Peer Dst.
     *
     * @return The peer dst
     */
    public final Dst getAwsPeerDst() {
        return mAwsPeerdst;
    }

    /**
     * Set Dst Peer Dst.
     *
     * @param dst The peer dst
     */
    public final void setAwsPeerDst(Dst dst) {
        this.mAwsPeerdst = dst;
    }

    private FotaDualSettings getFotaDualSettings() {
        return mFotaDualSettings;
    }

    public final int getBatteryThrd() {
        gLogger.d(TAG, "battery thrd: " + mBatteryThrd);
        return mBatteryThrd;
    }

    public final InputStream getFotaInputStream() {
        return mFotaInputStream;
    }

    public final InputStream getFotaInputStreamAgent() {
        return mFotaInputStream_Agent;
    }

    public final InputStream getmFotaInputStream_Partner() {
        return mFotaInputStream_Partner;
    }

    public final int getFotaInputStreamSize() {
        return ((int) (mFotaInputStreamSize));
    }

    /**
     * region start address of inactive partition
     */
    public final int getFotaAgentPartitionStartAddress() {
        return mFotaAgentPartitionStartAddress;
    }

    /**
     * region start address of inactive partition
     */
    public final int getFotaPartnerPartitionStartAddress() {
        return mFotaPartnerPartitionStartAddress;
    }

    /**
     * region start address of inactive partition
     */
    public final void setFotaAgentPartitionStartAddress(int mFotaAgentPartitionStartAddress) {
        this.mFotaAgentPartitionStartAddress = mFotaAgentPartitionStartAddress;
    }

    /**
     * region start address of inactive partition
     */
    public final void setFotaPartnerPartitionStartAddress(int mFotaPartnerPartitionStartAddress) {
        this.mFotaPartnerPartitionStartAddress = mFotaPartnerPartitionStartAddress;
    }

    /**
     * Get pre-poll size.
     */
    public final int getFotaStagePrePollSize() {
        // Reads the static value on FotaStage, so the value is shared by every stage and manager.
        return FotaStage.getPrePollSize();
    }

    /**
     * Set pre-poll size.
     */
    public final void setFotaStagePrePollSize(int size) {
        FotaStage.setPrePollSize(size);
    }

    /**
     * Get storage type of Fota.
     */
    public final byte getFotaStorageType() {
        return mFotaStorageType;
    }

    /**
     * Set storage type of Fota
     */
    public final void setFotaStorageType(byte mFotaStorageType) {
        this.mFotaStorageType = mFotaStorageType;
    }

    /**
     * Long Packet Command Count
     */
    public final int getLongPacketCmdCount() {
        return mLongPacketCmdCount;
    }

    /**
     * Long Packet Command Count
     */
    public final void setLongPacketCmdCount(int mLongPacketCmdCount) {
        this.mLongPacketCmdCount = mLongPacketCmdCount;
    }

    final byte getPowerMode() {
        return mPowerMode;
    }

    /**
     * To resume last step if having queried status of previous FOTA transcation.
     */
    protected void handleQueriedStates() {
        gLogger.d(TAG, "handleQueriedStates");
        gLogger.d(TAG, "mHistoryState= " + mHistoryState);

        // Busy is cleared first because the query flow ends here; only the 0x0211 branch sets it
        // again, through startPingTimerTask.
        mIsBusy = false;

        // Listed states that share a case share one outcome; e.g. 0x0220 gives RestartFota when
        // flash operations are allowed, while 0x0230 gives RestartNvKeyUpdate even when they are
        // not.
        switch (mHistoryState) {
            case 0x0100:
            case 0x0101:
            case 0x0102:
            case 0x0103:
            case 0x0104:
            case 0x0200:
            case 0x0201:
            case 0x0210:
            case 0x0240:
            case 0x0310:
            case 0xFFFF:
                //To start new one
                if (mIsFlashOperationAllowed) {
                    gLorvevelFotaListenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                }
                break;
            case 0x0220:
                //Restart fota procedure
                if (mIsFlashOperationAllowed) {
                    gLorvevelFotaListenerMgr.notifySingleAction(FotaSingleActionEnum.RestartFota);
                }
                break;
            case 0x0230:
                gLorvevelFotaListenerMgr.notifySingleAction(FotaSingleActionEnum.RestartNvKeyUpdate);
                break;
            // Starts the ping timer and wake lock before asking the app to commit, so pings run
            // while the app decides.
            case 0x0211:
                //To invoke APP
                startPingTimerTask();
                gLorvevelFotaListenerMgr.notifySingleAction(FotaSingleActionEnum.Commit);
                break;
            // Unlisted states are handled like the listed start group.
            default:
                if (mIsFlashOperationAllowed) {
                    gLorvevelFotaListenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                }
        }
    }

    protected void handleTwsQueriedStates() {
        gLogger.d(TAG, "handleTwsQueriedStates");
        gLogger.d(TAG, "mAgentFotaState= " + mAgentFotaState);
        gLogger.d(TAG, "mPartnerFotaState= " + mPartnerFotaState);

        mIsBusy = false;

        // Branches are tried in order and the first match wins; e.g. agent 0x0301 with partner
        // 0x0310 misses the first test but hits the second, and agent 0x0311 with partner 0x0301
        // falls through to the role-switch branch.
        if (mAgentFotaState == 0x0301 && (mPartnerFotaState == 0x0301 || mPartnerFotaState == 0x0311)) {
            //To start new one
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
        } else if (mAgentFotaState == 0x0310 || mPartnerFotaState == 0x0310) {
            //To start new one
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
        } else if (mAgentFotaState == 0x0340 && (mPartnerFotaState == 0x0101 || mPartnerFotaState == 0x0330)) {
            //Resume RHO
            mIsBusy = true;
            // The role-switch suggestions set busy back to true after it was cleared above, so
            // isBusy reports the flow as still running.
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.RoleSwitch);
        } else if (mAgentFotaState == 0x0101 && (mPartnerFotaState == 0x0101 || mPartnerFotaState == 0x0330 || mPartnerFotaState == 0x0340)) {
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartNvKeyUpdate);
        } else if (mAgentFotaState == 0x0330 && (mPartnerFotaState == 0x0101 || mPartnerFotaState == 0x0330 || mPartnerFotaState == 0x0340)) {
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartNvKeyUpdate);
        } else if (mAgentFotaState == 0x0311 && mPartnerFotaState == 0x0311) {
            //To invoke APP
            startPingTimerTask();
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.TwsCommit);
        } else if (mAgentFotaState == 0x0311) {
            mIsBusy = true;
            gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.RoleSwitch);
        }
        else {
            // Any state pair not matched above suggests a new FOTA, but only when flash operations
            // are allowed.
            if (mIsFlashOperationAllowed) {
                gLorvevelFotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
            }
        }
    }

    /**
     * Check if currently is busy.
     *
     * @return true if busy,false if not.
     */
    public final boolean isBusy() {
        return mIsBusy;
    }

    /**
     * Check if Device Cancel Request
     */
    private boolean isDeviceCancelRequest(int respId, byte[] bytes, int respType) {
        // Matches only type CMD_NEED_RESP with id 7171. The device gets a RESPONSE with a single 0
        // byte and an INDICATION echoing request bytes 6 to 8, and the current stage is stopped
        // before the queue is cleared.
        if (respType == RaceType.CMD_NEED_RESP && respId == 7171) {
            gLogger.d(TAG, "is Device Cancel Request");
            gLogger.d(TAG, String.format("isDeviceCancelRequest: %02X, %02X, %02X", bytes[6], bytes[7], bytes[8]));
            sendCommand(new RacePacket(RaceType.RESPONSE, 7171, new byte[]{0}));
            if (mCurrentStage != null) {
                mCurrentStage.stop();
            }
            // Clearing the queue leaves no next stage to start once the caller returns.
            mStagesQueue.clear();
            sendCommand(new RacePacket(RaceType.INDICATION, 7171, new byte[]{bytes[6], bytes[7], bytes[8]}));

            //Notify APP
            if (bytes[8] == 1) {
                gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_FAIL);
            } else if (bytes[8] == 2) {
                gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_TIMEOUT);
            } else if (bytes[8] == 3) {
                gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_PARTNER_LOSS);
            } else {
                gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED);
            }

            // Byte 8 is the reason, compared as a signed byte, so case -12 matches a raw 0xF4;
            // reasons outside the listed cases map to an unknown-reason error.
            switch (bytes[8]) {
                case 0:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED);
                    break;
                case 1:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_FAIL);
                    break;
                case 2:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_TIMEOUT);
                    break;
                case 3:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_PARTNER_LOSS);
                    break;
                case 4:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_NOT_ALLOWED);
                    break;
                case -12:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE);
                    break;
                case -13:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING);
                    break;
                case -14:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_BT_OFF);
                    break;
                case -15:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_AGENT_LOST);
                    break;
                case -16:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_SP_LOST);
                    break;
                default:
                    gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.DEVICE_CANCELLED_FOTA_UNKNOWN_REASON);
            }
            return true;
        }
        return false;
    }

    public final boolean isLongPacketMode() {
        return mIsLongPacketMode;
    }

    protected void notifyAppListenerProgress(AgentPartnerEnum side, ILorvevelFotaStage currentStage, int completedTaskCountOfStage, int totalTaskCountOfStage) {
        // Progress is (fraction of the current stage + completed stages) * 100 / total stages;
        // e.g. 3 of 10 tasks with 2 of 5 stages done gives (0.3 + 2) * 100 / 5 = 46, truncated to
        // an int.
        int totalProgress = (int) ((((float) completedTaskCountOfStage) / totalTaskCountOfStage + mCompletedStageCount) * 100.0F / mTotalStageCount);

        gLorvevelFotaListenerMgr.onProgressUpdated(currentStage.getClass().getSimpleName(), mCompletedStageCount, mTotalStageCount, completedTaskCountOfStage, totalTaskCountOfStage, totalProgress);
    }

    final Queue<ILorvevelFotaStage> reGenStageQueue(ILorvevelFotaStage.SKIP_TYPE skipType) {
        // Drains mStagesQueue completely, leaving it empty, and keeps in their old order only the
        // stages missing from the current stage's skip list for skipType.
        Queue<ILorvevelFotaStage> skippingQueue = new ConcurrentLinkedQueue<>();
        // Must run while mCurrentStage is still the stage that chose the skip, as
        // onHostPacketReceived does before it polls the next stage.
        LinkedList<FotaStage> skipStages = mCurrentStage.getStagesForSkip(skipType);
        while (mStagesQueue.size() > 0) {
            ILorvevelFotaStage skipStage;
            skipStage = mStagesQueue.poll();
            // Membership uses contains, i.e. equals; queryState_2 is queued twice in both start
            // flows and both copies stay unless it is on the list.
            if (skipStages.contains(skipStage)) {
                continue;
            } else {
                skippingQueue.add(skipStage);
            }
        }

        return skippingQueue;
    }

    /**
     * Add listener to assign a significant tag.
     *
     * @param tag      Identifier of listener
     * @param listener {@link LorvevelFotaListener}
     */
    public final void addListener(String tag, LorvevelFotaListener listener) {
        gLorvevelFotaListenerMgr.addListener(tag, listener);
    }

    /**
     * Remove existed listener from the manager.
     *
     * @param tag Identifier of listener
     */
    public final void removeListener(String tag) {
        gLorvevelFotaListenerMgr.removeListener(tag);
    }

    protected final void renewStageQueue() {
        // The completed count is reset only when a queue existed before; a new queue instance
        // replaces the old one even though it was just cleared.
        if (mStagesQueue != null) {
            mStagesQueue.clear();
            mCompletedStageCount = 0;
        }
        this.mStagesQueue = new ConcurrentLinkedQueue<>();
    }

    private void sendCancelCmdByReason(byte reason) {
        // The payload is three bytes: 7, the device type (3 for TWS, 1 for single) and the reason;
        // this class sends reason 1 after a stage error and 2 after retries run out.
        int deviceType = mIsTws ? 3 : 1;
        sendCommand(new RacePacket(RaceType.CMD_NEED_RESP, 7171, new byte[]{
                7, (byte) deviceType, reason
        }));
    }

    /**
     * [INTERNAL] Set Agent and Partner Client Fota State
     */
    public final void setAgentClientFotaState(byte[] agentBa, byte[] partnerBa) {
        String showText = "";
        showText = Converter.byte2HexStr(agentBa);
        gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + showText);
        gLorvevelFotaListenerMgr.notifyStageEnum(AgentPartnerEnum.AGENT.getId(), showText, Converter.bytesToU16(agentBa[1], agentBa[0]));

        showText = Converter.byte2HexStr(partnerBa);
        gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + showText);
        gLorvevelFotaListenerMgr.notifyStageEnum(AgentPartnerEnum.PARTNER.getId(), showText, Converter.bytesToU16(partnerBa[1], partnerBa[0]));
        // Each state is two little-endian bytes; e.g. agentBa {0x11, 0x03} gives 0x0311, and both
        // states are stored before handleTwsQueriedStates reads them.
        mAgentFotaState = (((int) agentBa[1] & 0xFF) << 8) | ((int) agentBa[0]) & 0xFF;
        mPartnerFotaState = (((int) partnerBa[1] & 0xFF) << 8) | ((int) partnerBa[0]) & 0xFF;
        handleTwsQueriedStates();
    }

    /**
     * [INTERNAL] Set Agent side device is right side or not.
     */
    public final void setAgentIsRight(boolean isRight) {
        mIsAgentRight = isRight;
        gLorvevelFotaListenerMgr.notifyAgentIsRight(isRight);
    }

    /**
     * [INTERNAL] Set Agent FW Version
     */
    public final void setAgentVersion(byte[] version) {
        mAgentVersion = Converter.hexToAsciiString(version);
        gLorvevelFotaListenerMgr.notifyVersion(AgentPartnerEnum.AGENT.getId(), mAgentVersion);
    }

    /**
     * [INTERNAL] Set Client FW Version
     */
    public final void setClientVersion(byte[] version) {
        mClientVersion = Converter.hexToAsciiString(version);
        gLorvevelFotaListenerMgr.notifyVersion(AgentPartnerEnum.PARTNER.getId(), mClientVersion);
    }

    /**
     * Set whether flash operations are allowed.
     * This flag will determine to start FOTA or not.
     *
     * @param isAllowed true if allowed
     */
    public final void setFlashOperationAllowed(boolean isAllowed) {
        this.mIsFlashOperationAllowed = isAllowed;
    }

    /**
     * Partition Length of Agent
     *
     * @param len partition length
     */
    public final void setFotaAgentPartitionLength(int len) {
        this.mFotaAgentPartitionLength = len;
    }

    /**
     * Partition Length of Partner
     *
     * @param len partition length
     */
    public final void setFotaPartnerPartitionLength(int len) {
        this.mFotaPartnerPartitionLength = len;
    }

    /**
     * Partition Length of Agent
     */
    public final int getFotaAgentPartitionLength() {
        return mFotaAgentPartitionLength;
    }

    /**
     * Partition Length of Partner
     */
    public final int getFotaPartnerPartitionLength() {
        return mFotaPartnerPartitionLength;
    }

    /**
     * [INTERNAL] set history state
     * if set history state, it must be single platform
     */
    public final void setHistoryState(byte[] ba) {
        gLogger.d(TAG, "setHistoryState");
        String showText = Converter.byte2HexStr(ba);
        gLogger.d(TAG, "RACE_FOTA_QUERY_STATE resp state: " + showText);
        gLorvevelFotaListenerMgr.notifyStageEnum(AgentPartnerEnum.AGENT.getId(), showText, Converter.bytesToU16(ba[1], ba[0]));
        // For example, ba {0x11, 0x02} gives 0x0211, which handleQueriedStates answers by starting
        // pings and asking for a commit.
        mHistoryState = (((int) ba[1] & 0xFF) << 8) | ((int) ba[0]) & 0xFF;
        handleQueriedStates();
    }

    /**
     * Set the delay of polling long packet commands.
     */
    public final void setLongPacketCmdDelay(int second) {
        FotaStage.setDelayPollTime(second);
    }

    /**
     * Partition ID
     *
     * @param id partition id
     */
    public final void setPartitionId(byte id) {
        this.mPartitionId = id;
    }

    protected final void startPollStagetQueue() {
        try {
            // Sets busy, takes the queue size as the progress total and starts the first stage; an
            // empty queue, or an exception thrown by start, is reported as EXCEPTION.
            mIsBusy = true;
            mTotalStageCount = mStagesQueue.size();
            mCompletedStageCount = 0;
            mCurrentStage = mStagesQueue.poll();
            if (mCurrentStage != null) {
                mCurrentStage.start();
            } else {
                gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION);
            }
        } catch (Exception ex) {
            gLogger.e(ex);
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION);
        }
    }

    public final void startRspTimer() {
        startRspTimer(TIMEOUT_RACE_CMD_NOT_RSP);
    }

    public final void startRspTimer(int milliSeconds) {
        gLogger.d(TAG, "startRspTimer");
        try {
            // Each call replaces any pending response timer with a one-shot RetryTask after
            // milliSeconds.
            if (mUnfairTimerLocker.tryLock()
                    || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopRspRelatedTimer();

                // A new Timer is needed each time because stopRspRelatedTimer cancels the old one,
                // and a cancelled Timer cannot schedule again.
                mTimerForRspTimeout = new Timer();
                mTimerTaskForRspTimeout = new RetryTask();
                mTimerForRspTimeout.schedule(mTimerTaskForRspTimeout, milliSeconds);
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
     * Send race commands
     *
     * @param cmd {@link RacePacket}
     */
    public final boolean sendCommand(RacePacket cmd) {
        return mAbstractHost.send(cmd.getRawFotaMode());
    }

    /**
     * Send race commands
     *
     * @param rawData raw data in race protocol
     */
    public final boolean sendCommand(byte[] rawData) {
        return mAbstractHost.send(rawData);
    }

    public final void startResumableEraseProgramFotaV2Storage() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startResumableEraseProgramFotaV2Storage Ver:5.5.0.4");
        renewStageQueue();
        // Queue order for one device: start, state query, start transaction, erase status,
        // compare, erase-state write, erase, two program-state writes, write flash, integrity
        // check, commit-state write, then the same query object again.
        mStagesQueue.offer(new FotaStage_00_Start(this, false));
        FotaStage_10_QueryState queryState_2 = new FotaStage_10_QueryState(this);
        mStagesQueue.offer(queryState_2);
        mStagesQueue.offer(new FotaStage_11_StartTranscation(this));

        FotaStage stage_3 = new FotaStage_12_GetEraseStatus(this);
        FotaStage stage_4 = new FotaStage_13_ComparePartition(this);

        FotaStage_00_WriteState writeEraseState = new FotaStage_00_WriteState(this, 0x0200);
        FotaStage_14_ErasePartition erasePartition = new FotaStage_14_ErasePartition(this);
        FotaStage_00_WriteState writeProgramState = new FotaStage_00_WriteState(this, 0x0201);
        FotaStage_00_WriteState writeRightProgramState = new FotaStage_00_WriteState(this, 0x0210);
        FotaStage_15_WriteFlash writePartition = new FotaStage_15_WriteFlash(this);
        FotaStage_00_CheckIntegrity checkIntegrity = new FotaStage_00_CheckIntegrity(this);
        FotaStage_00_WriteState writeCommitedState = new FotaStage_00_WriteState(this, 0x0211);

        // Update mStagesQueue by Skip Type
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stage_4);
        // Erase status can skip compare alone, or compare plus the erase-state write and erase;
        // compare can skip erase, or everything from the erase-state write through write flash.
        // For example, All_stages from compare leaves the integrity check, the commit-state write
        // and the final query.
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_4);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, writeEraseState);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, erasePartition);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, writeEraseState);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, erasePartition);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeEraseState);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, erasePartition);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeProgramState);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, writeRightProgramState);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, writePartition);

        mStagesQueue.offer(stage_3);
        mStagesQueue.offer(stage_4);
        mStagesQueue.offer(writeEraseState);
        mStagesQueue.offer(erasePartition);
        mStagesQueue.offer(writeProgramState);
        mStagesQueue.offer(writeRightProgramState);
        mStagesQueue.offer(writePartition);
        mStagesQueue.offer(checkIntegrity);
        mStagesQueue.offer(writeCommitedState);
        // Reuses queryState_2, so the same object runs at the start and at the end, and it is on
        // no skip list.
        mStagesQueue.offer(queryState_2);
        startPollStagetQueue();
    }

    /**
     * Send cancel command
     *
     * @param cmdId Command ID
     */
    public final void startSendCancelCmd(byte cmdId) {
        // Replaces whatever is queued with one cancel stage; if the cancel gets no reply,
        // retryAction reports USER_CANCELLED instead of retrying.
        mIsDeviceCancelled = false;
        renewStageQueue();
        mStagesQueue.offer(new FotaStage_00_Cancel(this, mIsTws, cmdId));
        startPollStagetQueue();
    }

    public final void startTwsResumableEraseFotaV2Storage() {
        mIsDeviceCancelled = false;
        gLogger.d(TAG, "startTwsResumableEraseFotaV2Storage Ver:5.5.0.4");
        renewStageQueue();
        // Dual queue order: start, TWS state query, erase status, compare, agent and TWS
        // transactions, agent and partner state writes, erase, second state writes, agent-only
        // write, write flash, integrity check, final write, then the query again.
        mStagesQueue.offer(new FotaStage_00_Start(this, true));

        FotaStage_20_TwsQueryState queryState_2 = new FotaStage_20_TwsQueryState(this);
        mStagesQueue.offer(queryState_2);

        FotaStage stage_3 = new FotaStage_22_TwsGetEraseStatus(this);
        FotaStage stage_4 = new FotaStage_23_TwsComparePartition(this);

        FotaStage_11_StartTranscation startTranscation = new FotaStage_11_StartTranscation(this);
        FotaStage_20_TwsStartTranscation twsStartTranscation = new FotaStage_20_TwsStartTranscation(this);
        FotaStage_00_WriteState stage_7_agent = new FotaStage_00_WriteState(this, 0x0300);
        FotaStage_20_TwsWriteState stage_7_partner = new FotaStage_20_TwsWriteState(this, 0x0300);
        FotaStage_24_TwsErasePartition stage_8 = new FotaStage_24_TwsErasePartition(this);
        FotaStage_00_WriteState stage_9_agent = new FotaStage_00_WriteState(this, 0x0301);
        FotaStage_20_TwsWriteState stage_9_partner = new FotaStage_20_TwsWriteState(this, 0x0301);
        FotaStage_00_WriteState stage_10 = new FotaStage_00_WriteState(this, 0x0310);
        FotaStage_25_TwsWriteFlash stage_11 = new FotaStage_25_TwsWriteFlash(this);
        FotaStage_00_CheckIntegrity checkIntegrity_12 = new FotaStage_00_CheckIntegrity(this);
        FotaStage_00_WriteState stage_13 = new FotaStage_00_WriteState(this, 0x0311);

        // Update mStagesQueue by Skip Type
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stage_4);
        // Compare_stages from erase status drops compare plus the agent transaction and agent
        // writes. For example, Partner_Erase_stages from compare removes only the TWS transaction
        // and the partner writes, leaving agent transaction, agent writes, erase and write flash.
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, startTranscation);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stage_7_agent);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stage_9_agent);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_4);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, twsStartTranscation);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_7_agent);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_7_partner);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_8);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_9_agent);
        stage_3.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stage_9_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, twsStartTranscation);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stage_7_agent);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stage_7_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stage_8);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stage_9_agent);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stage_9_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages, twsStartTranscation);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages, stage_7_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Partner_Erase_stages, stage_9_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, twsStartTranscation);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_7_agent);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_7_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_8);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_9_agent);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_9_partner);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_10);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stage_11);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages, startTranscation);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages, stage_7_agent);
        stage_4.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Single_StateUpdate_stages, stage_9_agent);

        mStagesQueue.offer(stage_3);
        mStagesQueue.offer(stage_4);
        // Both transaction stages are queued; the skip type chosen at erase status or compare
        // decides which of them survive.
        mStagesQueue.offer(startTranscation);
        mStagesQueue.offer(twsStartTranscation);
        mStagesQueue.offer(stage_7_agent);
        mStagesQueue.offer(stage_7_partner);
        mStagesQueue.offer(stage_8);
        mStagesQueue.offer(stage_9_agent);
        mStagesQueue.offer(stage_9_partner);
        mStagesQueue.offer(stage_10);
        mStagesQueue.offer(stage_11);
        mStagesQueue.offer(checkIntegrity_12);
        mStagesQueue.offer(stage_13);
        mStagesQueue.offer(queryState_2);
        startPollStagetQueue();
    }

    /**
     * Thru AWS, check agent is right or not.
     *
     * @return true Agent is right
     */
    public final boolean checkAgentIsRight() {
        return mIsAgentRight;
    }

    private void cancelFota(boolean isTws) {
        // A cancel is ignored during a commit; during a role switch it is only recorded, and
        // onHostInitialized sends it after the reconnect.
        if (mIsDoingCommit) {
            gLogger.d(TAG, "cancelFota: mIsDoingCommit = " + mIsDoingCommit);
            return;
        }
        else if (mIsDoingRoleSwitch) {
            mIsCancledDuringRoleSwitch = true;
        }

        // Timers and the stage are stopped before the queue is cleared, so no retry or long-packet
        // send starts the flow again.
        stopPingTimerTask();
        stopLongPacketTimer();
        stopRspRelatedTimer();

        if (mCurrentStage != null) {
            gLogger.d(TAG, "stopping: " + mCurrentStage.getClass().getSimpleName());
            mCurrentStage.stop();
        }

        if (mStagesQueue != null) {
            mStagesQueue.clear();
        }

        mIsTws = isTws;
        gLogger.d(TAG, "SendCancelCmd");
        // call handler to force to send cancel cmd
        new Handler(mCtx.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs later on the main thread, after cancelFota returns; the role-switch
                    // flag is read again at that point, and progress reporting is set back to the
                    // agent side.
                    mProgressRoleIndex = AgentPartnerEnum.AGENT;
                    if (!mIsCancledDuringRoleSwitch) {
                        mAbstractHost.unlockScheduler("LorvevelFOTA");
                        startSendCancelCmd((byte) 0);
                    }
                } catch (Exception ex) {
                    gLogger.e(ex);
                }
            }
        });
    }

    /**
     * Cancel the ongoing FOTA.
     */
    public void cancel() {
        gLogger.d(TAG, "Cancel()");
        // Uses whatever mIsTws the last start or cancel left.
        cancelFota(mIsTws);
    }

    public final void startLongPacketTimer() {
        gLogger.d(TAG, "startLongPacketTimer()");
        try {
            // Restarts the pacing thread under its own lock; stopLongPacketTimer takes the same
            // lock again from inside, which the reentrant lock allows.
            if (mUnfairLongPktTimerLocker.tryLock()
                    || mUnfairLongPktTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopLongPacketTimer();

                mTimerForLongPacket = new LongPacketTimer();
                mTimerForLongPacket.start();
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
    }

    public final void stopLongPacketTimer() {
        gLogger.d(TAG, "stopLongPacketTimer()");

        try {
            if (mUnfairLongPktTimerLocker.tryLock()
                    || mUnfairLongPktTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                // Only a live thread is interrupted and dropped; a thread that has already
                // finished stays referenced until the next start replaces it.
                if (mTimerForLongPacket != null && mTimerForLongPacket.isAlive()) {
                    mTimerForLongPacket.interrupt();
                    mTimerForLongPacket = null;
                }
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
    }

    public final void setSmartPhoneBleInfo(byte[] addr, byte type) {
        mSmartPhoneBleAddr = addr;
        mSmartPhoneBleAddrType = type;
    }

    final void stopRspRelatedTimer() {
        gLogger.d(TAG, "stopRspRelatedTimer");

        try {
            if (mUnfairTimerLocker.tryLock()
                    || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                // The Timer and its task are both cancelled, so no retry that has not begun yet
                // will run.
                if (mTimerForRspTimeout != null) {
                    mTimerForRspTimeout.cancel();
                    mTimerForRspTimeout = null;
                }

                if (mTimerTaskForRspTimeout != null) {
                    mTimerTaskForRspTimeout.cancel();
                    mTimerTaskForRspTimeout = null;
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
    
    private void actionAfterStageNotCompleted(int respType) {
        // With no commands left to send, the stage is only waiting for replies, so the response
        // timer guards that wait.
        if (mCurrentStage.isCmdQueueEmpty()) {
            gLogger.d(TAG, "mCurrentStage.isCmdQueueEmpty()");
            startRspTimer();
        } else {
            // Long-packet mode sends the next command only when no reply is outstanding, and stops
            // the pacing thread at that point; until then LongPacketTimer may send sooner.
            if (mIsLongPacketMode) {
                if (mCurrentStage.getWaitingRespCount() == 0) {
                    stopLongPacketTimer();
                    gLogger.d(TAG, mCurrentStage.getClass().getSimpleName() + ": send next cmd");
                    mCurrentStage.pollCmdQueue();
                }
            }
            else {
                // Without long packets, each response of the stage's expected type releases one
                // more command.
                if (respType == mCurrentStage.getRespType()) {
                    gLogger.d(TAG, mCurrentStage.getClass().getSimpleName() + ": send next cmd");
                    mCurrentStage.pollCmdQueue();
                }
            }
        }
    }

    private void retryAction() {
        gLogger.d(TAG, "retryAction()");

        // Runs on a Timer thread from RetryTask or on the main thread from LongPacketTimer; it
        // does nothing while the link is closed or no stage is running.
        if (!mAbstractHost.isOpened()) {
            gLogger.d(TAG, "disconnected");
            return;
        } else if (mCurrentStage == null) {
            gLogger.d(TAG, "mCurrentStage is null");
            return;
        }

        try {
            if (mCurrentStage instanceof FotaStage_00_Cancel) {
                gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.USER_CANCELLED);
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mIsBusy = false;
                return;
            }

            // At the retry limit the stage's error is reported, a cancel with reason 2 is sent and
            // the flow ends; otherwise the scheduler is unlocked and prePoolCmdQueue sends the
            // commands again.
            if (mCurrentStage.isRetryUpToLimit()) {
                gLorvevelFotaListenerMgr.notifyAppListenerError(mCurrentStage.getFotaStageIndex(), mCurrentStage.getErrorCode());
                sendCancelCmdByReason((byte) 2);
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mIsBusy = false;
            } else {
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mCurrentStage.prePoolCmdQueue();
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        }
    }

    protected final void startPingTimerTask() {
        gLogger.d(TAG, "startPingTimerTask");
        try {
            // Holds the timer lock while calling stopPingTimerTask, which takes the flow lock, so
            // starting pings waits for any packet being handled.
            if (mUnfairTimerLocker.tryLock()
                    || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();
                mIsBusy = true;
                // The counter is reset before scheduling, so each ping session counts from zero.
                FotaStage_00_TwsPing.resetCounter();
                mFotaPingTimer = new Timer();
                mFotaPingTimerTask = new PingTask();
                PowerManager powerManager = (PowerManager) mCtx.getSystemService(Context.POWER_SERVICE);
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "MyApp::MyWakelockTag");
                // Partial wake lock with a 10-minute timeout, released in stopPingTimerTask; the
                // first ping goes out after 9 s, then every 9 s.
                mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                gLogger.d(TAG, "acquire WakeLock");
                mFotaPingTimer.scheduleAtFixedRate(mFotaPingTimerTask, PING_PERIOD, PING_PERIOD);
            }
        } catch (Exception ex) {
            gLogger.e(ex);
        } finally {
            if (mUnfairTimerLocker.isHeldByCurrentThread()) {
                mUnfairTimerLocker.unlock();
            }
        }
    }

    protected final void stopPingTimerTask() {
        gLogger.d(TAG, "stopPingTimerTask");
        try {
            if (mUnfairFlowLocker.tryLock()
                    || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                // Also stops the current stage, so each start or query method that calls this
                // first halts whatever stage is running.
                if (mCurrentStage != null) {
                    mCurrentStage.stop();
                }
                if (mFotaPingTimer != null) {
                    mFotaPingTimer.cancel();
                    mFotaPingTimer = null;
                }

                if (mFotaPingTimerTask != null) {
                    mFotaPingTimerTask.cancel();
                    mFotaPingTimerTask = null;
                }

                if (mWakeLock != null) {
                    gLogger.d(TAG, "release WakeLock");
                    mWakeLock.release();
                    mWakeLock = null;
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

    private void sendPingReq() {
        // stop ping timer if host is disconnected
        if (!mAbstractHost.isOpened()) {
            // A closed link stops the timer without reporting an error to the app.
            gLogger.d(TAG, "Device is disconnected, so stop the ping task");
            stopPingTimerTask();
            return;
        }
        // Send ping command
        long counter = FotaStage_00_TwsPing.updateCounter();
        // For example, counter 4 exceeds MAX_PING_COUNT 3, so pinging stops and PING_FAIL is
        // reported, and the log shows a no-response count of 3.
        if (counter > MAX_PING_COUNT) {
            gLogger.d(TAG, "Error, the No Resp Count of Ping = " + (counter - 1) + " is out of expectation");
            stopPingTimerTask();
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.Ping, FotaErrorEnum.PING_FAIL);
            return;
        } else {
            if (mCurrentStage != null) {
                mCurrentStage.stop();
            }
            // Each ping replaces the queue with a single ping stage and resets the progress
            // counts.
            renewStageQueue();
            mStagesQueue.offer(new FotaStage_00_TwsPing(this, AgentPartnerEnum.AGENT.getId()));
            startPollStagetQueue();
        }
    }

    /**
     * Called after the host is initialized again during role switch, commit or a busy flow.
     */
    protected void queryAfterConnected() {
    }

    /**
     * One-shot task scheduled by startRspTimer; it runs retryAction on the Timer's own thread.
     */
    class RetryTask extends TimerTask {
        @Override
        public final void run() {
            gLogger.d(TAG, "RetryTask()");
            retryAction();
        }
    }

    /**
     * Fixed-rate task from startPingTimerTask; each run either queues one ping stage or ends
     * pinging.
     */
    class PingTask extends TimerTask {
        @Override
        public final void run() {
            sendPingReq();
        }
    }

    /**
     * Pacing thread for long-packet mode: it sleeps in 5 ms steps, checks about every 355 ms
     * whether more commands may be sent, and after roughly 9 s without sending it posts
     * retryAction.
     */
    class LongPacketTimer extends Thread {
        /**
         * Set by interrupt(); checked in the loop condition and after each sleep, so the thread
         * returns at the next check.
         */
        boolean mmIsInterrupted = false;
        final static int SLEEP_TIME = 5;

        @Override
        public final void run() {
            super.run();
            gLogger.d(TAG, "LongPacketTimer run()");
            int mmCount = 0;
            int totalCount = 0;

            try {
                while (!mmIsInterrupted && totalCount < TIMEOUT_RACE_CMD_NOT_RSP) {
                    sleep(SLEEP_TIME);

                    if (mmIsInterrupted) {
                        gLogger.d(TAG, "LongPacketTimer return");
                        return;
                    } else if (!mAbstractHost.isOpened()) {
                        gLogger.d(TAG, "LongPacketTimer: disconnected");
                        return;
                    }

                    // mmCount rises by 5 per sleep until it reaches 350 after 70 sleeps; the next
                    // wake adds 350 to totalCount and checks the stage, so each window lasts about
                    // 355 ms.
                    if (mmCount < TIMEOUT_LONG_PACKET) {
                        mmCount += SLEEP_TIME;
                    } else {
                        totalCount += mmCount;
                        mmCount = 0;
                        if (mCurrentStage == null) {
                            gLogger.d(TAG, "LongPacketTimer: mCurrentStage is null ");
                            return;
                        } else {
                            // For example, mLongPacketCmdCount 3 with 1 reply outstanding gives 2,
                            // so pollCmdQueue is called once and the thread ends.
                            int cmdCount = mLongPacketCmdCount - mCurrentStage.getWaitingRespCount();
                            if (!mCurrentStage.isCmdQueueEmpty() && cmdCount > 0) {
                                mCurrentStage.pollCmdQueue();
                                gLogger.d(TAG, "LongPacketTimer: return");
                                return;
                            }
                        }
                    }
                }

                // The loop exits after 26 windows, when totalCount reaches 9100, which is at least
                // 9000; after one more second retryAction is posted to the main looper.
                if (!mmIsInterrupted && totalCount >= TIMEOUT_RACE_CMD_NOT_RSP) {
                    sleep(1000);

                    gLogger.d(TAG, "LongPacketTimer: retryAction");

                    new Handler(mCtx.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            retryAction();
                        }
                    });
                }

            } catch (Exception ex) {
                gLogger.e(ex);
            }
            gLogger.d(TAG, "LongPacketTimer: return");
        }

        @Override
        public final void interrupt() {
            // The flag is set before Thread.interrupt, so a sleep woken by the interrupt ends in
            // the logged exception and any later loop check sees the flag.
            gLogger.d(TAG, "LongPacketTimer: interrupt");
            mmIsInterrupted = true;
            super.interrupt();
        }
    }
}
