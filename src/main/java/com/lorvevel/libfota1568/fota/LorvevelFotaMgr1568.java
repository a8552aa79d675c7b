/*
 * Runs a firmware update (FOTA) for one device or for an agent/partner pair by executing a queue
 * of stage objects one at a time over a host link. Entry points such as start, startCommitProcess,
 * doRoleSwitch and cancel fill mStagesQueue and start its head stage. Each packet the host
 * delivers reaches mHostDataListener, which first screens for device cancel and role-handover
 * indications, then lets mCurrentStage consume its response, prunes the queue through skip lists
 * and starts the next stage. A response timer, a retry timer, a long-packet polling thread, a
 * delayed cancel timer and a periodic ping re-drive or end the flow when responses stop arriving.
 * Host state callbacks re-query the device after reconnects, and the queried state values decide
 * whether to start a transfer, commit, switch roles or report the outcome. State flags are shared
 * by the listener thread, timer threads and main-looper runnables, and mUnfairFlowLocker
 * serialises packet handling against ping and commit changes.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.lorvevel.libbase.RaceCommand.constant.FotaModeId;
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
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsPing;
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
import com.lorvevel.liblinker.constant.LinkTypeEnum;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.GattLinkParam;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.model.SppLinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LorvevelFotaMgr1568 implements ILorvevelFotaMgr {
    /**
     * Serves both as the log tag and as the key under which mHostStateListener and
     * mHostDataListener are added to the host; destroy removes the listeners by this same key.
     */
    protected static String TAG = "AirohaFotaMgr1568";
    /**
     * Static, so every instance shares it. The default is 512 * 1024 = 524288 bytes, and each
     * start call overwrites it with mtkBlockSizeKB * 1024. handleQueriedStates and
     * notifyDualAction later pass it as the read-part length to the Ext start methods.
     */
    protected static int DEFAULT_EXT_FLASH_READ_SIZE = 512 * 1024;

    //check which device should prevail when exchanging data, only for TWS mode
    public static AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;
    /**
     * Milliseconds to wait in the timed tryLock on mUnfairFlowLocker and
     * mUnfairLongPktTimerLocker. When the lock is still not free after 5000 ms, the guarded block
     * is skipped and no error is raised.
     */
    public final int TIMEOUT_FLOW_LOCKER = 5000; // 5s
    /**
     * Same wait bound for mUnfairTimerLocker: if startRspTimer or stopRspRelatedTimer cannot lock
     * within 3000 ms, no timer is started or cancelled.
     */
    final int TIMEOUT_TIMER_LOCKER = 3 * 1000; // 3s
    /**
     * Period of the ping timer: the first ping comes 9000 ms after it starts, then one every 9000
     * ms. It is also the delay of the retry timer armed when a stage has no commands left but is
     * not complete.
     */
    private final static long PING_PERIOD = 9 * 1000;
    /**
     * sendPingReq stops pinging and reports PING_FAIL once the count returned by
     * FotaStageTwsPing.updateCounter is greater than this value, so a count of 4 ends the ping
     * loop.
     */
    private final static long MAX_PING_COUNT = 3;
    /**
     * The no-argument ReentrantLock constructor gives a non-fair lock. It serialises packet
     * handling with ping start/stop and commit start. Reentrancy matters because
     * startPingTimerTask calls stopPingTimerTask while already holding it. Stages can reach the
     * lock through getUnfairFlowLocker.
     */
    public ReentrantLock mUnfairFlowLocker = new ReentrantLock();
    /**
     * Guards the two timers that end in RetryTask: mTimerForRspTimeout and mTimerForRetryTask.
     */
    ReentrantLock mUnfairTimerLocker = new ReentrantLock();
    /**
     * Guards replacing and stopping the LongPacketTimer thread held in mTimerForLongPacket.
     */
    ReentrantLock mUnfairLongPktTimerLocker = new ReentrantLock();
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * for app layer status listener and action listener
     */
    protected List<LorvevelFotaListener> mAiroharaceOtaListeners = Collections.synchronizedList(new ArrayList<LorvevelFotaListener>());
    /**
     * Pending stages in run order, not counting the current stage. It is null until the first
     * renewStageQueue and a ConcurrentLinkedQueue afterwards. reGenStageQueue may swap it for a
     * pruned copy while a flow runs.
     */
    protected Queue<ILorvevelFotaStage> mStagesQueue;
    /**
     * The stage whose responses are accepted; it has already been polled off mStagesQueue. It is
     * cleared on disconnect and before each re-query, and is left null when the queue runs dry.
     */
    protected ILorvevelFotaStage mCurrentStage;
    /**
     * Set by setBdAdress, or by start when it connects. Most methods use it without a null check,
     * so a host must exist before any flow starts.
     */
    protected AbstractHost mAbstractHost;
    /**
     * Agent state from the single-device query, assembled in setHistoryState from two
     * little-endian bytes; it is 0xFFFF until the first query. handleQueriedStates compares it
     * with 529, the value the single queue writes after its integrity check, and with 257.
     */
    protected int mHistoryState = 0xFFFF;
    /**
     * Built by setAgentClientFotaState from bytes 0 and 1 of the agent state array.
     * handleTwsQueriedStates compares it with 785, the value the dual queues write after the agent
     * integrity check, and notifyDualAction compares it with 257.
     */
    protected int mAgentFotaState = 0xFFFF;//lower 2 bytes
    /**
     * Partner counterpart of mAgentFotaState, built the same way from the second state array.
     */
    protected int mPartnerFotaState = 0xFFFF;
    /**
     * Queue size at the moment the first stage of a flow is polled.
     */
    protected int mTotalStageCount;
    /**
     * Reset to zero when a flow starts or the queue is renewed. The packet listener adds one per
     * completed stage plus the size of that stage's skip list.
     */
    protected int mCompletedStageCount;
    /**
     * Chooses between dual and single queries in queryAfterConnected. It also sets the recipient
     * byte in sendCancelCmdByReason, the mode of the cancel stage, the ping stage argument and
     * which commit runs.
     */
    protected boolean mIsTws = false;
    /**
     * Replaced by the settings object passed to the single start methods; start(...) edits its
     * mode, page count and interval in place.
     */
    protected FotaSingleSettings mFotaSingleSettings = new FotaSingleSettings();
    /**
     * Dual counterpart of mFotaSingleSettings, replaced by the startDualFotaExt argument.
     */
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();
    /**
     * sub class using this var. to check if Agent partner switch done
     */
    protected boolean mIsDoingRoleSwitch;
    /**
     * sub class use this var. to check if is doing Commit
     */
    protected boolean mIsDoingCommit;
    /**
     * is the stopping reason caused by device cancel
     */
    protected boolean mIsDeviceCancelled;
    /**
     * set when the commit is started with reopen
     */
    protected boolean mIsReOpen;
    /**
     * Written from host callbacks, timer threads and main-looper runnables. onHostInitialized
     * re-queries when it is set. onHostDisconnected treats a drop while it is set, with no commit
     * or role switch running, as an abnormal disconnect.
     */
    protected volatile boolean mIsBusy;
    /**
     * Set by cancelFota when a cancel arrives during a role switch. While it is set, CancelTask
     * does not send the cancel and the packet listener does not call cancelFota again.
     * onHostInitialized sends the cancel with cause 0 once the link is back, then clears the flag.
     */
    protected boolean mIsCancledDuringRoleSwitch = false;
    /**
     * Last dual action chosen from the queried states. It blocks a second StartFota, marks the
     * post-commit check in notifyDualAction and gates progress reports.
     */
    protected DualActionEnum mActingDualAction = DualActionEnum.UNKNOWN;
    /**
     * Single-device counterpart of mActingDualAction, set in handleQueriedStates and
     * startCommitProcess.
     */
    protected SingleActionEnum mActingSingleAction = SingleActionEnum.UNKNOWN;
    /**
     * Incremented by doRoleSwitch and by each commit start; a value above 3 ends the flow with
     * RHO_FAIL or COMMIT_FAIL. start and startCommitProcess reset it to 0, so the commit they
     * launch makes it 1, and the fourth role switch after start with no commit in between is
     * refused.
     */
    protected int mCounterForRhoOrCommit = 0;
    /**
     * Battery threshold. A negative value leaves the battery query stages out of the query and
     * commit queues, and start replaces it with its argument.
     */
    protected int mBatteryThrd = 50;
    protected LorvevelLinker mLorvevelLinker;
    /**
     * for app layer's params, and value setter
     */
    protected String mBdAddress;
    /**
     * File used when a query result calls for a transfer. It takes precedence over mBinayFile and
     * is cleared once the post-commit check is handled.
     */
    protected String mFilePath;
    /**
     * Agent image stream opened by the start methods and read by the stages through
     * getFotaInputStream.
     */
    protected InputStream mFotaInputStream;
    /**
     * Partner image stream. When no partner image is given, the dual starts open a second,
     * independent stream on the agent image.
     */
    protected InputStream mFotaInputStreamPartner;
    private long mFotaInputStreamSize;
    private String mAgentVersion;
    private String mClientVersion;
    /**
     * Starts at 0xFF and is overwritten by the stages through setFotaPartitionStartAddress.
     */
    private int mFotaPartitionStartAddress = 0xFF;
    private int mFotaPartitionStartAddressPartner = 0xFF;
    private int mFotaPartitionLength;
    private int mFotaPartitionLengthPartner;
    /**
     * Status listeners for the app layer, kept in a plain LinkedList. registerListener adds
     * without a duplicate check, unlike registerLorvevelOtaListener.
     */
    private LinkedList<OnLorvevelFotaStatusClientAppListener> mAppLayerListeners;
    /**
     * Skip type recorded by stages through setClientSkipType and read back by them; the manager
     * itself only stores it.
     */
    private ILorvevelFotaStage.SKIP_TYPE mClientSkipType;
    /**
     * Agent channel reported by the device through setAgentIsRight.
     */
    private boolean mIsAgentRight = false;
    /**
     * Snapshot of mIsAgentRight taken by doRoleSwitch. During a role switch, setAgentIsRight
     * treats a change from this value as the switch being finished.
     */
    private boolean mIsAgentRightBeforeRHO;
    /**
     * When false, handleQueriedStates and notifyDualAction still record the chosen action, but
     * they start no transfer and run no delayed action.
     */
    protected boolean mIsFlashOperationAllowed = true;
    protected Context mCtx;
    protected LinkParam mLinkParam;
    /**
     * Partial wake lock held while the ping timer runs; stopPingTimerTask releases it.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * -1 until a stage calls setFotaStorageType.
     */
    private byte mFotaStorageType = -1;
    private byte mFotaStorageTypePartner = -1;
    private byte mPartitionId = 0;
    private boolean mQueryAddressIsUnreasonable = false;
    private int mLongPacketCmdCount = 1;
    private byte mPowerMode = 1;
    /**
     * True from start until notifyError or the post-commit check. The packet listener reports an
     * unexpected role handover only while it is set.
     */
    private boolean is_fota_running = false;

    /**
     * delay before retrying when the command queue of the current stage is empty
     */
    private int TIMEOUT_FOR_RETRY = (int) PING_PERIOD;

    /**
     * Budget of LongPacketTimer. Its counter grows by 2 per 2 ms sleep, so the limit is reached
     * after about 1750 sleeps, roughly 3.5 s plus scheduling delays.
     */
    private int TIMEOUT_LONG_PACKET = 3500;

    /**
     * start turns it on for background mode and off for active mode. It decides whether a timeout
     * starts LongPacketTimer or the plain response timer, and how actionAfterStageNotCompleted
     * sends the next command.
     */
    private boolean mIsLongPacketMode = false;

    private Timer mTimerActiveDisconnect;
    /**
     * Pending CancelTask scheduled by cancelFota. Stop and unexpected-handover handling cancel it,
     * and cancelFota cancels it before scheduling a new one.
     */
    private Timer mTimerSendCancelCmd;
    private Timer mTimerForRetryTask;
    /**
     * Fires RetryTask after the current stage's response timeout; each startRspTimer call replaces
     * it.
     */
    private Timer mTimerForRspTimeout;
    /**
     * Polling thread used instead of mTimerForRspTimeout while long-packet mode is on.
     */
    private LongPacketTimer mTimerForLongPacket;
    /**
     * Runs PingTask at a fixed rate once the queried state shows the transfer stages are finished.
     */
    private Timer mFotaPingTimer;
    private TimerTask mFotaPingTimerTask;

    private boolean mIsReconnected = false;

    /**
     * Pages per write command, applied to both settings objects when start runs in background
     * mode; the default is 1.
     */
    protected int mBackgroundModeCmdCount = 1;

    /**
     * Set to true only by start in adaptive background mode; stages read it through
     * isAdaptiveBGFOTA.
     */
    protected boolean mIsAdaptiveBGFOTA = false;
    /**
     * the interface listener of Host(Host already process data handling from RACE layer)
     */
    protected HostDataListener mHostDataListener = new HostDataListener() {
        // Central dispatcher for every packet the host delivers. Under the flow lock it checks, in
        // this order: a device cancel already seen, a role-handover-done indication, the
        // FOTA-started flag filter, a device cancel request, a missing current stage, and whether
        // the current stage expects this id and type. Only then does the stage handle the packet,
        // after which the listener reports progress and advances the queue or takes the error or
        // stop path. False comes only from the explicit early exits; true is returned otherwise,
        // including when the lock was not obtained or an exception was caught.
        @Override
        public boolean onHostPacketReceived(byte[] data) {

            try {
                // Tries an immediate lock first, then waits up to 5000 ms. If both fail, the
                // packet is skipped and true is still returned.
                if (mUnfairFlowLocker.tryLock()
                    || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {

                    // Once the device has cancelled, every later packet is ignored until a query
                    // or start method clears mIsDeviceCancelled.
                    if (mIsDeviceCancelled) {
                        mIsDoingCommit = false;
                        mIsDoingRoleSwitch = false;
                        return false;
                    }

                    // The id sits little-endian in bytes 4 and 5, and the type in byte 1. For
                    // example, data[4] = 0x03 and data[5] = 0x1C give raceId 0x1C03, the id
                    // isDeviceCancelRequest looks for.
                    int raceId = (data[5] & 0x00FF) << 8 | (data[4] & 0x00FF);
                    byte raceType = data[1];

                    // This test comes before the 0x10-flag filter below, so a handover indication
                    // is handled even without that flag. isDeviceRhoDone also notifies the FOTA
                    // listeners of the completion.
                    if (isDeviceRhoDone(raceId, data, (int) raceType)) {
                        gLogger.d(TAG, "state = RHO Done");
                        // Both timers stop here so that a pending RetryTask or LongPacketTimer
                        // does not re-drive a stage from before the handover.
                        stopRspRelatedTimer();
                        stopLongPacketTimer();

                        //RHO was requested by this side: continue FOTA
                        if (mIsDoingRoleSwitch) {
                            mIsDoingRoleSwitch = false;
                            gLogger.d(TAG, "state = continue FOTA");
                            // The handover was requested by doRoleSwitch, so the queue is cleared
                            // and the device state is queried again on a new thread.
                            startThreadToQuery();

                        } else {
                            gLogger.e(TAG, "error = unexpected RHO; stop FOTA!");
                            mIsDoingCommit = false;
                            mIsDoingRoleSwitch = false;

                            // An unexpected handover is reported and cancelled only while a
                            // transfer started by start() is running; otherwise the packet is just
                            // dropped.
                            if (is_fota_running) {
                                notifyAppListenerError("unexpected RHO");
                                notifyErrorCode(LorvevelFotaErrorEnum.UNEXPECTED_RHO);

                                if (mTimerSendCancelCmd != null) {
                                    mTimerSendCancelCmd.cancel();
                                    mTimerSendCancelCmd = null;
                                    gLogger.d(TAG, "state = cancel mTimerSendCancelCmd");
                                }

                                notifyAppListenerError("Stopped unfinished FOTA stages");
                                mAbstractHost.unlockScheduler("LorvevelFOTA");

                                // If the cancel was requested during a role switch,
                                // onHostInitialized sends it after reconnection instead of
                                // cancelFota.
                                if (!mIsCancledDuringRoleSwitch) {
                                    cancelFota(mIsTws);
                                }
                            }
                            return false;
                        }
                    } else if (RacePacket.isFotaStarted() && (data[0] & 0x10) != 0x10) {
                        //FOTA started: ignore packets without the 0x10 flag
                        return false;

                    } else if (isDeviceCancelRequest(raceId, data, (int) raceType)) {

                        // isDeviceCancelRequest has already acknowledged the device, stopped the
                        // stage, cleared the queue and reported the cause. These flags make later
                        // packets be ignored and keep a later disconnect from being treated as a
                        // commit or a handover.
                        mIsDeviceCancelled = true;
                        mIsDoingCommit = false;
                        mIsDoingRoleSwitch = false;

                        stopRspRelatedTimer();
                        stopLongPacketTimer();
                        mAbstractHost.unlockScheduler("LorvevelFOTA");

                    } else if (mCurrentStage == null) {
                        gLogger.d(TAG, "state = mCurrentStage is null");
                        return false;

                    } else if (!mCurrentStage.isExpectedResp(raceId, raceType)) {
                        return false;

                    } else {
                        // A false result means the stage did not take the packet, which the log
                        // treats as a duplicate response; nothing else happens for it.
                        if (!mCurrentStage.handleResp(raceId, data, raceType)) {
                            gLogger.d(TAG, "state = may receive duplicate response; just skip it");
                        } else if (mCurrentStage.isStopped()) {
                            // A stage that was stopped while its response was in flight ends the
                            // flow. Timers and any pending CancelTask are cleared and listeners
                            // are told. cancelFota then schedules a fresh cancel, unless one is
                            // already deferred for a role switch.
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
                        } else {
                            // A handled response ends the wait, so the response and retry timers
                            // are cancelled before deciding what comes next.
                            stopRspRelatedTimer();

                            // Its boolean result is discarded; the branch below is decided by
                            // isErrorOccurred.
                            mCurrentStage.isRespStatusSuccess();

                            if (!mCurrentStage.isErrorOccurred()) {
                                int completedTaskCount = mCurrentStage.getCompletedTaskCount();
                                int totalTaskCount = mCurrentStage.getTotalTaskCount();

                                // Progress comes from the stage's own task counts;
                                // notifyAppListenerProgress maps each stage onto the overall 0–100
                                // range.
                                notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage, completedTaskCount, totalTaskCount);

                                //if the requested stage is completed, poll the next stage
                                if (mCurrentStage.isCompleted()) {
                                    gLogger.d(TAG, "state = Completed: " + mCurrentStage.getClass().getSimpleName());
                                    stopLongPacketTimer();

                                    // Skipped stages are added to this count below, so it tracks
                                    // stages done or dropped, not stages actually run.
                                    mCompletedStageCount++;
                                    String respType = mCurrentStage.getClass().getSimpleName();

                                    ILorvevelFotaStage.SKIP_TYPE skipType = mCurrentStage.getSkipType();
                                    LinkedList<FotaStage> listForSkip = null;

                                    gLogger.d(TAG, "variable = skipType: " + skipType.toString());

                                    // The skip list is read here only to adjust the count;
                                    // reGenStageQueue reads it again to rebuild the queue.
                                    if (skipType != ILorvevelFotaStage.SKIP_TYPE.None) {
                                        listForSkip = mCurrentStage.getStagesForSkip(skipType);
                                        if (listForSkip != null) {
                                            mCompletedStageCount += listForSkip.size();
                                        }
                                    }
                                    switch (skipType) {
                                        // All_stages with no list means nothing was configured to
                                        // skip: FOTA listeners get INTERRUPTED through onFailed
                                        // and the queue is left as it is. With a list, the listed
                                        // erase and program stages are dropped.
                                        case All_stages:
                                            if (listForSkip == null) {
                                                notifyAppListenerInterrupted(
                                                    "Interrupted: all partitions are the same, skip the other stages.");
                                            } else {
                                                mStagesQueue = reGenStageQueue(skipType);
                                            }
                                            break;
                                        case Erase_stages:
                                        case CompareErase_stages:
                                        case Compare_stages:
                                        case Program_stages:
                                        case WritePartnerStateCheckIntegrity_stages:
                                        case Client_Erase_stages:
                                            // reGenStageQueue returns the same queue when the
                                            // stage has no list for this type, so no null check is
                                            // needed here.
                                            mStagesQueue = reGenStageQueue(skipType);
                                            break;
                                        case Sinlge_StateUpdate_stages:
                                            // The null check gives the same result as the cases
                                            // above, since a null list leaves the queue untouched
                                            // either way.
                                            if (listForSkip != null) {
                                                mStagesQueue = reGenStageQueue(skipType);
                                            }
                                            break;
                                        case None:
                                        default:
                                            break;
                                    }

                                    // Polls from the queue, which may have been rebuilt. Skipped
                                    // stages are gone, so the next stage started is the first one
                                    // not on the skip list.
                                    mCurrentStage = mStagesQueue.poll();

                                    if (mCurrentStage != null) {
                                        notifyAppListnerStatus("Started: " + mCurrentStage.getClass().getSimpleName());
                                        mCurrentStage.start();

                                    } else {
                                        // An empty queue ends the flow: the completion message
                                        // names the class of the last completed stage, and mIsBusy
                                        // clears.
                                        notifyAppListenerCompleted("Completed:" + respType);
                                        mIsBusy = false;
                                    }
                                    // Called after every stage transition, whether a new stage was
                                    // started or the flow ended.
                                    mAbstractHost.unlockScheduler("LorvevelFOTA");

                                } else {
                                    // The stage is not done yet: decide whether to send its next
                                    // command, wait, or arm the retry timer.
                                    actionAfterStageNotCompleted(raceType);
                                }
                            } else {
                                // The stage reported an error. It is stopped, and its error code
                                // goes to both kinds of listener. A cancel with cause code 1 is
                                // sent straight to the device and the remaining stages are
                                // dropped. mCurrentStage stays set to the failed stage.
                                gLogger.d(TAG, "state = mCurrentStage isErrorOccurred");
                                stopLongPacketTimer();
                                mCurrentStage.stop();

                                notifyAppListenerError(mCurrentStage.getErrorCode().toString());
                                notifyErrorCode(mCurrentStage.getErrorCode());
                                mAbstractHost.unlockScheduler("LorvevelFOTA");

                                sendCancelCmdByReason((byte) 1);
                                mStagesQueue.clear();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                gLogger.e(e);

            } finally {
                // Unlocks only when this thread holds the lock, because ReentrantLock.unlock
                // throws IllegalMonitorStateException otherwise, as on the path where tryLock
                // timed out.
                if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                    mUnfairFlowLocker.unlock();
                }
            }

            return true/*isProcessed*/;
        }

        // When the host's transmit scheduler reports a timed-out command, the current stage's wait
        // restarts with the timer that matches the mode. With no current stage, nothing is armed.
        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData timeoutCmdData) {


            // checkRspTimeout
            if (mCurrentStage != null) {
                if (isLongPacketMode()) {
                    startLongPacketTimer();
                } else {
                    startRspTimer();
                }
            }
        }
    };
    /**
     * Link lifecycle callbacks. Connect switches the transport and initialises the host;
     * initialisation resumes or cancels the flow; the flags decide whether a disconnect is
     * expected (commit or role switch) or abnormal.
     */
    protected HostStateListener mHostStateListener = new HostStateListener() {

        @Override
        public void onHostConnected() {
            // The transport is switched to H4 before init; commands can only start from
            // onHostInitialized.
            gLogger.d(TAG, "function = onHostConnected()");
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            mAbstractHost.init();
        }

        //Can start send cmd
        @Override
        public void onHostInitialized() {

            // After the hook notifyAppListenerConnected, a cancel deferred during a role switch is
            // sent now and the flow ends. Otherwise the device is re-queried when a reopened
            // commit is running, a role switch is running, or the manager is busy. Because &&
            // binds tighter than ||, mIsReOpen matters only together with mIsDoingCommit.
            gLogger.d(TAG, "function = onHostInitialized()");
            notifyAppListenerConnected();

            if (mIsCancledDuringRoleSwitch) {
                startSendCancelCmd((byte) 0);
                mIsCancledDuringRoleSwitch = false;
                mIsDoingRoleSwitch = false;
                mIsBusy = false;

            } else if (mIsReOpen && mIsDoingCommit || mIsDoingRoleSwitch || mIsBusy) {
                if (mIsDoingRoleSwitch) {
                    notifyRHOComplete();
                }
                startThreadToQuery();

            }
            // Cleared on every initialisation, after onRhoCompleted has been sent in the branch
            // above.
            mIsDoingRoleSwitch = false;
        }

        @Override
        public void onHostError(int errCode) {
            // Every error code takes the default branch: busy clears and the code is passed to the
            // status listeners as text.
            switch (errCode) {
                default:
                    gLogger.d(TAG, "function = onHostError(" + errCode + ")");
                    mIsBusy = false;
                    notifyAppListenerError("Connection Error: " + errCode);
                    break;
            }
        }

        @Override
        public void onHostDisconnected() {
            // Every disconnect stops the ping, the timers and the stage queue; the flags then
            // decide what the disconnect means.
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

            // During a commit the disconnect is expected, so the FOTA listeners get onCompleted.
            // With mIsReOpen the link is reopened so that the post-commit query can check the
            // device state; otherwise the flow ends here.
            if (mIsDoingCommit) {
                notifyAppListenerFotaComplete();

                if (mIsReOpen) {
                    mAbstractHost.reopen();
                } else {
                    mIsBusy = false;
                }
            } else if (mIsDoingRoleSwitch) {
                notifyRHO();
                mAbstractHost.reopen();
            } else if (mIsBusy) {
                mIsBusy = false;
                RacePacket.setIsFotaStarted(false);
                notifyAppListenerUnexptedDisconencted();
            }
        }

        @Override
        public void onHostWaitingConnectable() {

        }
    };

    /**
     * Re-queries on a separate thread after a 100 ms pause, so the calling listener or timer can
     * return and release the flow lock first. The queue and current stage are cleared first
     * because queryAfterConnected returns early when the queue is not empty.
     */
    private void startThreadToQuery() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    gLogger.e(e);
                }

                if (mStagesQueue != null) {
                    mStagesQueue.clear();
                    mCurrentStage = null;
                }

                queryAfterConnected();
            }
        }).start();
    }

    /**
     * Instantiates a new Lorvevel fota mgr.
     *
     * @param ctx the ctx
     */
    public LorvevelFotaMgr1568(Context ctx) {
        // Stores the context and a new linker. No host or link parameters are set, so setLinkParam
        // and setBdAdress are needed before start.
        mCtx = ctx;
        init(new LorvevelLinker(ctx));
    }

    /**
     * Instantiates a new Lorvevel fota mgr.
     *
     * @param lorvevelLinkConnector the lorvevel link connector
     */
    public LorvevelFotaMgr1568(LorvevelLinker lorvevelLinkConnector) {
        // Takes the context from the given linker; like the Context constructor, it leaves the
        // host and link parameters unset.
        mCtx = lorvevelLinkConnector.getContext();
        init(lorvevelLinkConnector);
    }

    /**
     * Instantiates a new Lorvevel fota mgr.
     *
     * @param lorvevelLinkConnector the lorvevel link connector
     * @param linkParam           the link param
     */
    public LorvevelFotaMgr1568(LorvevelLinker lorvevelLinkConnector, LinkParam linkParam) {
        // Also stores the link parameters and calls setBdAdress with their address, which attaches
        // both listeners when the linker already has a host for it.
        mCtx = lorvevelLinkConnector.getContext();
        init(lorvevelLinkConnector);
        mLorvevelLinker = lorvevelLinkConnector;
        mLinkParam = linkParam;
        this.setBdAdress(mLinkParam.getLinkAddress());
    }

    @Override
    public final int getBatteryThrd() {
        gLogger.d(TAG, "function = getBatteryThrd()");
        gLogger.d(TAG, "variable = mBatteryThrd: " + mBatteryThrd);
        return mBatteryThrd;
    }

    /**
     * Only stores the value; start and the commit variants that take a threshold overwrite it.
     */
    public void setBatteryThrd(int thrd) {
        gLogger.d(TAG, "set battery thrd: " + thrd);
        this.mBatteryThrd = thrd;
    }

    private void init(LorvevelLinker lorvevelLinkConnector) {
        mLorvevelLinker = lorvevelLinkConnector;
        this.mAppLayerListeners = new LinkedList<OnLorvevelFotaStatusClientAppListener>();
    }

    /**
     * Stops the ping (which also stops the current stage), the timers and the long-packet thread,
     * then detaches both listeners from the host. Only close releases the link itself.
     */
    public final void destroy() {
        gLogger.d(TAG, "function = destroy()");
        stopPingTimerTask();
        mIsBusy = false;
        stopRspRelatedTimer();
        stopLongPacketTimer();

        if (mAbstractHost != null) {
            mAbstractHost.removeHostStateListener(TAG);
            mAbstractHost.removeHostDataListener(TAG);
        }
    }

    /**
     * Decides how to continue a stage that handled a response but is not complete. With no
     * commands left, it waits on a 9000 ms retry timer whose RetryTask checks completion again. In
     * long-packet mode the next command goes out only when no responses are pending. Otherwise the
     * next command is sent only when the packet's type equals the stage's response type, so other
     * packet types do not advance the stage.
     */
    private void actionAfterStageNotCompleted(int raceType) {
        gLogger.d(TAG, "function = actionAfterStageNotCompleted(" + raceType + ")");

        if (mCurrentStage.isCmdQueueEmpty()) {
            gLogger.d(TAG, "state = mCurrentStage isCmdQueueEmpty");
            // A new Timer is created each time; stopRspRelatedTimer cancels it when the next
            // response arrives.
            mTimerForRetryTask = new Timer();
            mTimerForRetryTask.schedule(new RetryTask(), TIMEOUT_FOR_RETRY);

        } else {
            //send next Long-Packet cmd
            if (mIsLongPacketMode) {
                gLogger.d(TAG, "state = LongPacketMode");
                // the next command is sent only when no response is pending
                if (mCurrentStage.getWaitingRespCount() == 0) {
                    // The long-packet thread is stopped before the next command is sent, so its
                    // countdown does not run against the new command.
                    stopLongPacketTimer();
                    gLogger.d(TAG, "state = send next LongPacket cmd");
                    mCurrentStage.pollCmdQueue();
                } else {
                    gLogger.d(TAG, "state = WaitingRespCount= " + mCurrentStage.getWaitingRespCount());
                }
                return;

            } else {
                //has cmd && this is a resp race
                if (raceType == mCurrentStage.getRespType()) {
                    gLogger.d(TAG, "state = send next cmd");
                    mCurrentStage.pollCmdQueue();
                }
            }
        }
    }

    /**
     * Cancel.
     */
    public final void cancel() {
        // Public cancel: the ping is stopped first, then cancelFota cancels in the current mode.
        gLogger.d(TAG, "function = cancel()");
        stopPingTimerTask();
        cancelFota(mIsTws);
    }

    /**
     * Cancel fota.
     *
     * @param isTws the is tws
     */
    private void cancelFota(boolean isTws) {
        // Cancels a running flow unless a commit is in progress, which is left to finish. It stops
        // the timers and the current stage and empties the queue. After 2000 ms, CancelTask sends
        // the cancel command as a new stage; a newer call replaces any pending CancelTask, so only
        // the latest timer fires.
        gLogger.d(TAG, "function = cancelFota(" + isTws + ")");

        if (mIsDoingCommit) {
            gLogger.d(TAG, "variable = mIsDoingCommit: " + mIsDoingCommit);
            //don't break Commit step
            return;
        }

        gLogger.d("", "fota_step = cancel FOTA");

        // Marks the cancel as deferred: CancelTask will not send it, and onHostInitialized sends
        // it once the handover reconnect finishes.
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

        if (mStagesQueue != null) {
            mStagesQueue.clear();
        }

        // cancelSingleFota passes false here, which switches later flows on this instance to
        // single mode.
        mIsTws = isTws;

        gLogger.d(TAG, "state = mTimerSendCancelCmd delay 2000ms");
        mTimerSendCancelCmd = new Timer();
        mTimerSendCancelCmd.schedule(new CancelTask(), 2000L);
    }

    public final void cancelSingleFota() {
        cancelFota(false);
    }

    @Override
    public final boolean checkAgentIsRight() {
        return mIsAgentRight;
    }

    /**
     * Requests a role handover: the current channel is saved, the counter grows and the queue is
     * replaced by one role-switch stage. The queue is renewed before the limit check, so on the
     * fourth call after start (counter 4 > 3) it is left empty, RHO_FAIL is reported and nothing
     * is sent. Clearing mIsDeviceCancelled lets the packet listener accept the handover replies.
     */
    public final void doRoleSwitch() {
        gLogger.d(TAG, "function = doRoleSwitch()");
        mIsDeviceCancelled = false;
        mIsDoingRoleSwitch = true;

        mIsAgentRightBeforeRHO = mIsAgentRight;

        mCounterForRhoOrCommit++;
        renewStageQueue();

        if (mCounterForRhoOrCommit > 3) {
            notifyAppListenerError("RHO more than 3 times");
            notifyErrorCode(LorvevelFotaErrorEnum.RHO_FAIL);
            return;
        }

        FotaStage stage = new FotaStageRoleSwitch(this);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    @Override
    public final void enableLongPacketMode(boolean isEnabled) {
        mIsLongPacketMode = isEnabled;
    }

    @Override
    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    @Override
    public final void setFotaStorageType(byte storageType) {
        this.mFotaStorageType = storageType;
    }

    @Override
    public final FotaDualSettings getFotaDualSettings() {
        return mFotaDualSettings;
    }

    @Override
    public final FotaSingleSettings getFotaSingleSettings() {
        return mFotaSingleSettings;
    }

    @Override
    public final InputStream getFotaInputStream() {
        return mFotaInputStream;
    }

    @Override
    public final InputStream getFotaInputStreamPartner() {
        return mFotaInputStreamPartner;
    }

    /**
     * Gets fota input stream size.
     *
     * @return the fota input stream size
     */
    public final int getFotaInputStreamSize() {
        return (int) mFotaInputStreamSize;
    }

    /**
     * Gets fota partition start address.
     *
     * @return the fota partition start address
     */
    @Override
    public final int getFotaPartitionStartAddress() {
        return mFotaPartitionStartAddress;
    }

    @Override
    public final int getFotaPartitionStartAddressPartner() {
        return mFotaPartitionStartAddressPartner;
    }

    /**
     * Maps the constant through its ordinal back to the enum value and asks FotaErrorMsg for its
     * text.
     */
    public final String findErrorMsg(LorvevelFotaErrorEnum afErrorEnum) {
        LorvevelFotaErrorEnum[] afeEnum = LorvevelFotaErrorEnum.values();
        if (afErrorEnum.ordinal() < afeEnum.length) {
            return FotaErrorMsg.findErrorMsg(afeEnum[afErrorEnum.ordinal()]);
        } else {
            return "Unknown Error";
        }
    }

    @Override
    public final void setClientSkipType(ILorvevelFotaStage.SKIP_TYPE skipType) {
        mClientSkipType = skipType;
    }

    @Override
    public final ILorvevelFotaStage.SKIP_TYPE getClientSkipType() {
        return mClientSkipType;
    }

    @Override
    public final ReentrantLock getUnfairFlowLocker() {
        return mUnfairFlowLocker;
    }

    @Override
    public final void setFotaPartitionStartAddress(int fotaPartitionStartAddress) {
        mFotaPartitionStartAddress = fotaPartitionStartAddress;
    }

    @Override
    public final void setFotaPartitionStartAddressPartner(int fotaPartitionStartAddress) {
        mFotaPartitionStartAddressPartner = fotaPartitionStartAddress;
    }

    /**
     * Get fota stage prepoll size int.
     *
     * @return the int
     */
    public final int getFotaStagePrePollSize() {
        // The prepoll size is static in FotaStage, so it applies to every stage of every manager;
        // the start methods overwrite it with the settings' sliding window.
        return FotaStage.getPrePollSize();
    }

    /**
     * Set fota stage prepoll size.
     *
     * @param size the size
     */
    public final void setFotaStagePrePollSize(int size) {
        FotaStage.setPrePollSize(size);
    }

    /**
     * Gets fota storage type.
     *
     * @return the fota storage type
     */
    @Override
    public final byte getFotaStorageType() {
        return mFotaStorageType;
    }

    @Override
    public final int getLongPacketCmdCount() {
        return mLongPacketCmdCount;
    }

    /**
     * Set long packet cmd count.
     *
     * @param longPacketCmdCount the long packet cmd count
     */
    public final void setLongPacketCmdCount(int longPacketCmdCount) {
        mLongPacketCmdCount = longPacketCmdCount;
    }

    public final byte getPowerMode() {
        return mPowerMode;
    }

    @Override
    public final boolean isAdaptiveBGFOTA() {
        return mIsAdaptiveBGFOTA;
    }

    /**
     * Handle the queried single-device state, delayed by one second.
     */
    protected final void handleQueriedStates() {
        // Called from setHistoryState after a single-device query. It clears busy and reopen at
        // once, then acts 1000 ms later on the main looper, using a copy of the state taken now.
        // State 529, written after the integrity check, starts the ping and reports
        // onTransferCompleted. After a commit, 257 is reported as a reboot and any other value as
        // COMMIT_FAIL. Otherwise a transfer starts, unless one is already marked as started.
        gLogger.d(TAG, "function = handleQueriedStates()");
        gLogger.d(TAG, "state = historyState: " + mHistoryState);

        mIsBusy = false;
        mIsReOpen = false;
        // Copied to a final local so the delayed runnable sees the value from this query, even if
        // another query changes mHistoryState within that second.
        final int historyState = mHistoryState;
        new Handler(mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (historyState == 529) {
                    startPingTimerTask();
                    for (LorvevelFotaListener listener : LorvevelFotaMgr1568.this.mAiroharaceOtaListeners) {
                        if (listener != null) {
                            listener.onTransferCompleted();
                        }
                    }
                } else {
                    gLogger.d(TAG, "state = mActingSingleAction: " + mActingSingleAction);
                    gLogger.d(TAG, "state = mIsDoingCommit: " + mIsDoingCommit);

                    // A transfer is already marked as started, so this query result is ignored
                    // rather than starting it twice.
                    if (SingleActionEnum.StartFota == mActingSingleAction) {
                        //Avoid repeatedly sending startFota, refuse to respond to the query
                    } else {
                        if (mIsDoingCommit) {
                            mIsBusy = false;
                            mIsDoingCommit = false;
                            mFilePath = null;
                            mBinayFile = null;

                            mActingSingleAction = SingleActionEnum.UNKNOWN;
                            gLogger.d(TAG, "state = mActingSingleAction: " + mActingSingleAction);
                            is_fota_running = false;

                            // Example: a post-commit query returning the bytes {0x01, 0x01} yields
                            // 0x0101 = 257 and is reported through onDeviceRebooted.
                            if (historyState == 257) {
                                notifyAppListenerDeviceRebooted();
                            } else {
                                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
                            }

                        } else {
                            mActingSingleAction = SingleActionEnum.StartFota;

                            // The action is already recorded as StartFota, so when flash
                            // operations are refused nothing starts now, and a later query also
                            // takes the ignore branch above.
                            if (mIsFlashOperationAllowed == false) {
                                gLogger.d(TAG, "state = mIsFlashOperationAllowed: " + mIsFlashOperationAllowed);
                                return;
                            }

                            // mFilePath is tried before mBinayFile; both go through the Ext starts
                            // with DEFAULT_EXT_FLASH_READ_SIZE.
                            if (mFilePath != null) {
                                startSingleFotaExt(
                                    mFilePath,
                                    mFotaSingleSettings,
                                    DEFAULT_EXT_FLASH_READ_SIZE
                                );
                            } else if (mBinayFile != null) {
                                startSingleFotaExt(
                                    mBinayFile,
                                    mFotaSingleSettings,
                                    DEFAULT_EXT_FLASH_READ_SIZE
                                );
                            } else {
                                gLogger.d(TAG, "state = Both mFilePath and mBinayFile are null");
                            }
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Handle queried states.
     *
     */
    protected final void handleTwsQueriedStates() {
        // Chooses the next dual action from both queried states. If agent and partner are both at
        // 785, the result is TwsCommit when a transfer was already running, StartFota otherwise.
        // If only the agent is at 785, the result is a role switch during a transfer, with mIsBusy
        // set so the reconnect re-queries, and StartFota otherwise. Any other agent state gives
        // StartFota. notifyDualAction then filters repeats and handles the commit check.
        gLogger.d(TAG, "function = handleTwsQueriedStates()");
        gLogger.d(TAG, "state = mAgentFotaState: " + mAgentFotaState);
        gLogger.d(TAG, "state = mPartnerFotaState: " + mPartnerFotaState);

        mIsBusy = false;
        mIsReOpen = false;

        if (mAgentFotaState == 785) {
            if (mPartnerFotaState == 785) {
                if (mActingDualAction == DualActionEnum.StartFota) {
                    notifyDualAction(DualActionEnum.TwsCommit);
                } else {
                    notifyDualAction(DualActionEnum.StartFota);
                }
            } else {
                if (mActingDualAction == DualActionEnum.StartFota) {
                    mIsBusy = true;
                    notifyDualAction(DualActionEnum.RoleSwitch);
                } else {
                    notifyDualAction(DualActionEnum.StartFota);
                }
            }
        } else {
            notifyDualAction(DualActionEnum.StartFota);
        }
    }

    /**
     * Is busy boolean.
     *
     * @return the boolean
     */
    public final boolean isBusy() {
        // Reports whether stages are still waiting in the queue, not the mIsBusy flag. The current
        // stage has already been polled off, so a flow on its last stage reads as not busy.
        return (mStagesQueue != null && mStagesQueue.size() != 0);
    }

    /**
     * Is device cancel request boolean.
     *
     * @param raceID   the race id
     * @param data     the data
     * @param raceType the race type
     * @return the boolean
     */
    private boolean isDeviceCancelRequest(int raceID, byte[] data, int raceType) {
        // Matches only a need-response packet with id 0x1C03; bytes 6, 7 and 8 carry sender,
        // recipient and cause, which are reported as text. The device is answered with a response
        // carrying 0x00 and an indication echoing the three bytes. The current stage is stopped
        // and the queue cleared. The cause maps to an error code: 0 DEVICE_CANCELLED, 1 FOTA_FAIL,
        // 2 FOTA_TIMEOUT, 3 PartnerLoss, 4 FOTA_NOT_ALLOWED, and any other value the
        // unknown-reason code. mStagesQueue must already exist when this runs.
        if ((raceType != RaceType.CMD_NEED_RESP) || (raceID != 0x1C03)) {
            return false;
        }

        byte sender = data[6];
        byte recipient = data[7];
        byte causeCode = data[8];
        String errorMsg = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, recipient, causeCode);
        gLogger.d(TAG, "notify = Device Cancel FOTA, "
            + "race_id = 0x" + Converter.shortToHexStr((short) raceID)
            + ", race_type = 0x" + Converter.byte2HexStr((byte) raceType)
            + ", variable = " + errorMsg);
        notifyAppListenerError(errorMsg);

        // Send back cmd: "it has received the cancellation request"
        RacePacket ack = new RacePacket(RaceType.RESPONSE, 0x1C03, new byte[]{0x00});
        // Both replies go out through the host directly rather than through a stage, so neither is
        // retried or timed.
        mAbstractHost.send(ack.getRawFotaMode());

        if (mCurrentStage != null) {
            mCurrentStage.stop();
        }

        mStagesQueue.clear();

        //Send Resp to Device Side
        RacePacket response = new RacePacket(RaceType.INDICATION, 0x1C03, new byte[]{sender, recipient, causeCode});
        mAbstractHost.send(response.getRawFotaMode());
        switch (causeCode) {
            case 0:
                notifyErrorCode(LorvevelFotaErrorEnum.DEVICE_CANCELLED);
                break;
            case 1:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_FAIL);
                break;
            case 2:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_TIMEOUT);
                break;
            case 3:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_PartnerLoss);//partnerLoss
                break;
            case 4:
                notifyErrorCode(LorvevelFotaErrorEnum.Device_Cancelled_FOTA_NOT_ALLOWED);
                break;
            default:
                notifyErrorCode(LorvevelFotaErrorEnum.FotaCanceled_ByDevice_UnKnownReason);
        }

        return true;
    }

    /**
     * Is device rho done boolean.
     *
     * @param raceID   the race id
     * @param data     the data
     * @param raceType the race type
     * @return the boolean
     */
    private boolean isDeviceRhoDone(int raceID, byte[] data, int raceType) {
        // Matches only a need-response packet with id 0x0900 whose module word, little-endian in
        // bytes 6 and 7, equals 0x14 (data[6] = 0x14, data[7] = 0x00). Byte 8 is the result; byte
        // 9, the agent channel, is only logged. A zero result notifies the FOTA listeners and
        // returns true. Any other result returns false, so the packet falls through to the
        // remaining checks in the listener.
        if ((raceType != RaceType.CMD_NEED_RESP) || (raceID != 0x0900)) {
            return false;
        }

        int module = ((data[7] & 0xff) << 8) | (data[6] & 0xff);
        if (module != 0x14) {
            gLogger.d(TAG, "state = module is not 20");
            return false;
        }

        byte result = data[8];
        byte agentChannel = data[9];
        gLogger.d(TAG, "notify = RhoDone, "
            + "race_id = 0x" + Converter.shortToHexStr((short) raceID)
            + ", race_type = 0x" + Converter.byte2HexStr((byte) raceType)
            + ", variable = "
            + "result: " + Converter.byte2HexStr(result)
            + "; agentChannel: " + Converter.byte2HexStr(agentChannel));

        //result 0 means RHO succeeded
        if (result == 0x00) {
            notifyRHOComplete();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isLongPacketMode() {
        return mIsLongPacketMode;
    }

    /**
     * Notify agent is right.
     *
     * @param isRight the is right
     */
    private void notifyAgentIsRight(boolean isRight) {
        gLogger.d(TAG, "function = notifyAgentIsRight(" + isRight + ")");

        // Status listeners get the channel through onAgentChannelReceived; null entries are
        // skipped.
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onAgentChannelReceived(isRight);
            }
        }
    }

    /**
     * Notify app listener completed.
     *
     * @param msg the msg
     */
    private void notifyAppListenerCompleted(String msg) {
        // Status listeners get notifyCompleted with the message, which the packet listener builds
        // from the class name of the last stage of a finished queue.
        gLogger.d(TAG, "function = notifyAppListenerCompleted(" + msg + ")");

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyCompleted(msg);
            }
        }
    }

    /**
     * Notify app listener error.
     *
     * @param msg the msg
     */
    @Override
    public final void notifyAppListenerError(String msg) {
        // The error text goes to status listeners only; error codes reach the FOTA listeners
        // through notifyErrorCode.
        gLogger.d("", "fota_step = Error, error = " + msg);

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyError(msg);
            }
        }
    }

    /**
     * Notify listeners that the remaining stages were skipped.
     */
    protected final void notifyAppListenerInterrupted(String msg) {
        gLogger.d(TAG, "function = notifyAppListenerInterrupted, variable = " + msg);
        // INTERRUPTED is delivered through onFailed directly rather than through notifyError, so
        // is_fota_running stays as it was.
        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            if (listener != null) {
                listener.onFailed(LorvevelFotaErrorEnum.INTERRUPTED);
            }
        }
    }

    /**
     * Maps a stage's task counts onto an overall 0–100 value using getStartPortion. For the erase
     * and program stages, the stage total may cover only the remaining commands, so the commands
     * finished earlier are added back. With 30 erase and 70 write commands, the program span
     * starts at 30 and is 69 wide. A program stage resumed with 40 commands left and 20 of those
     * done gives 30 + (30 + 20) / 70 × 69 ≈ 79.
     */
    protected final void notifyAppListenerProgress(AgentPartnerEnum role, ILorvevelFotaStage stage, int curProgress, int totalProgress) {
        int overAllProgress;
        StartPortion startPortion = getStartPortion(stage);

        // A negative start marks stages that do not move the bar: erase stages with 20 or fewer
        // commands, and every stage other than erase, program and the integrity check.
        if (startPortion.Start < 0) {
            return;
        }

        //weight calculate for each Stages
        if (stage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage) {
            int hasCompleted = FotaStage.gRealEraseCmdCount - totalProgress;
            overAllProgress = (int) (startPortion.Start + ((hasCompleted + curProgress) / ((float) FotaStage.gRealEraseCmdCount) * startPortion.TotalProgress));
        } else if (stage instanceof FotaStage_22_TwsProgramDiffFotaStorage) {
            int hasCompleted = FotaStage.gTotalWriteCmdCount - totalProgress;
            overAllProgress = (int) (startPortion.Start + ((hasCompleted + curProgress) / ((float) FotaStage.gTotalWriteCmdCount) * startPortion.TotalProgress));
        } else if (stage instanceof FotaStage_11_DiffFlashPartitionEraseStorage) {
            int hasCompleted = FotaStage.gRealEraseCmdCount - totalProgress;
            overAllProgress = (int) (startPortion.Start + ((hasCompleted + curProgress) / ((float) FotaStage.gRealEraseCmdCount) * startPortion.TotalProgress));
        } else if (stage instanceof FotaStage_12_ProgramDiffFotaStorage) {
            int hasCompleted = FotaStage.gTotalWriteCmdCount - totalProgress;
            overAllProgress = (int) (startPortion.Start + ((hasCompleted + curProgress) / ((float) FotaStage.gTotalWriteCmdCount) * startPortion.TotalProgress));
        } else {
            // The other reported stage, the integrity check, uses start + cur / total × span, e.g.
            // 99 + 1/1 × 1 = 100.
            overAllProgress = (int) (startPortion.Start + (float) curProgress / totalProgress * startPortion.TotalProgress);
        }

        gLogger.d(TAG, "state = over-all progress: " + overAllProgress + "; " + stage.getClass().getSimpleName());

        // Even reported stages reach FOTA listeners only while StartFota or TwsCommit is the dual
        // action, or StartFota the single action.
        if (mActingDualAction == DualActionEnum.StartFota
            || mActingDualAction == DualActionEnum.TwsCommit
            || mActingSingleAction == SingleActionEnum.StartFota) {
            for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                if (listener != null) {
                    listener.onProgressChanged(overAllProgress, role);
                }
            }
        }
    }

    /**
     * Notify app listener fota complete.
     */
    protected final void notifyAppListenerFotaComplete() {
        // Called from onHostDisconnected when a commit drops the link.
        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    /**
     * Called from the post-commit checks when the queried state is 257.
     */
    protected final void notifyAppListenerDeviceRebooted() {
        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            if (listener != null) {
                listener.onDeviceRebooted();
            }
        }
    }

    @Override
    public final void notifyErrorCode(LorvevelFotaErrorEnum enumErrorCode) {
        gLogger.d(TAG, "function = notifyErrorCode");
        notifyError(enumErrorCode);
    }

    /**
     * Notify rho.
     */
    protected final void notifyRHO() {
        // Called when a role switch disconnects the link, before the link is reopened.
        gLogger.d(TAG, "function = notifyRHO");

        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            if (listener != null) {
                listener.onRhoNotification();
            }
        }
    }

    /**
     * Notify rho complete.
     */
    protected final void notifyRHOComplete() {
        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            if (listener != null) {
                listener.onRhoCompleted();
            }
        }
    }

    /**
     * Notify battery status.
     *
     * @param role         the role
     * @param batteryLevel the battery level
     */
    @Override
    public final void notifyBatteryStatus(byte role, int batteryLevel) {
        gLogger.d(TAG, "function = notifyBatteryStatus("
            + Converter.byte2HexStr(role)
            + "; " + batteryLevel + ")");

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onBatteryStatusReceived(role, batteryLevel);
            }
        }
    }

    /**
     * Notify app listener unexpted disconencted.
     */
    protected final void notifyAppListenerUnexptedDisconencted() {
        // Reports ABNORMALLY_DISCONNECTED through notifyError, which also clears is_fota_running.
        notifyError(LorvevelFotaErrorEnum.ABNORMALLY_DISCONNECTED);
    }

    /**
     * Notify app listner status.
     *
     * @param statusMsg the status msg
     */
    public final void notifyAppListnerStatus(String statusMsg) {
        // Status listeners get the text; the packet listener uses it to announce each stage it
        // starts.
        gLogger.d(TAG, "function = notifyAppListnerStatus(" + statusMsg + ")");

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyStatus(statusMsg);
            }
        }
    }

    /**
     * Notify client existence.
     *
     * @param notClientFound the not client found
     */
    private void notifyClientExistence(boolean notClientFound) {
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
        }
    }

    /**
     * Notify dual action.
     *
     * @param dualAction the dual action
     */
    protected final void notifyDualAction(final DualActionEnum dualAction) {
        // Acts on the dual action chosen by handleTwsQueriedStates. A second StartFota while one
        // is already marked is ignored. While a commit is running and TwsCommit is the acting
        // action, this query is the post-commit check: both states at 257 mean onDeviceRebooted,
        // anything else COMMIT_FAIL, and the file and flags are cleared. Otherwise the action is
        // recorded and, if flash operations are allowed, carried out 1000 ms later on the main
        // looper.
        gLogger.d(TAG, "function = notifyDualAction()");
        gLogger.d(TAG, "state = actionEnum: " + dualAction);
        gLogger.d(TAG, "state = mActingDualAction: " + mActingDualAction);
        gLogger.d(TAG, "state = mIsDoingCommit: " + mIsDoingCommit);

        if (DualActionEnum.StartFota == mActingDualAction
            && DualActionEnum.StartFota == dualAction) {
            //Avoid repeatedly sending startFota, refuse to respond to the query
            return;
        }

        if (mIsDoingCommit && DualActionEnum.TwsCommit == mActingDualAction) {
            mIsBusy = false;
            mIsDoingCommit = false;
            mFilePath = null;
            mBinayFile = null;

            mActingDualAction = DualActionEnum.UNKNOWN;
            gLogger.d(TAG, "state = mActingDualAction: " + mActingDualAction);
            is_fota_running = false;

            if (mAgentFotaState == 257
                && mPartnerFotaState == 257) {
                notifyAppListenerDeviceRebooted();
            } else {
                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
            }

        } else {
            mActingDualAction = dualAction;

            if (mIsFlashOperationAllowed == false) {
                gLogger.d(TAG, "error = mIsFlashOperationAllowed: " + mIsFlashOperationAllowed);
                return;
            }

            // StartFota opens the agent image from mFilePath or mBinayFile and passes null for the
            // partner, so both sides receive the agent image.
            new Handler(mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
                public void run() {

                    if (DualActionEnum.StartFota == dualAction) {
                        if (mFilePath != null) {
                            startDualFotaExt(
                                mFilePath,
                                null,
                                mFotaDualSettings,
                                DEFAULT_EXT_FLASH_READ_SIZE
                            );
                        } else if (mBinayFile != null) {
                            startDualFotaExt(
                                mBinayFile,
                                null,
                                mFotaDualSettings,
                                DEFAULT_EXT_FLASH_READ_SIZE
                            );
                        } else {
                            gLogger.d(TAG, "state = Both mFilePath and mBinayFile are null!");
                        }
                    }

                    // TwsCommit starts the ping, reports 100 for the partner, then sends
                    // onTransferCompleted to each FOTA listener.
                    if (DualActionEnum.TwsCommit == dualAction) {
                        startPingTimerTask();
                        for (LorvevelFotaListener listener : LorvevelFotaMgr1568.this.mAiroharaceOtaListeners) {
                            if (listener != null) {
                                listener.onProgressChanged(100, AgentPartnerEnum.PARTNER);
                            }
                        }

                        for (LorvevelFotaListener listener : LorvevelFotaMgr1568.this.mAiroharaceOtaListeners) {
                            if (listener != null) {
                                listener.onTransferCompleted();
                            }
                        }
                    }

                    // RoleSwitch runs doRoleSwitch, which counts against the limit of three
                    // handovers.
                    if (DualActionEnum.RoleSwitch == dualAction) {
                        doRoleSwitch();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Notify single action.
     *
     * @param singleAction the single action
     */
    private void notifySingleAction(SingleActionEnum singleAction) {
        mActingSingleAction = singleAction;

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onAvailableSingleActionUpdated(singleAction);
            }
        }
    }

    /**
     * Notify stage enum.
     *
     * @param role      the role
     * @param stateName the state name
     * @param stateInt  the state int
     */
    private void notifyStageEnum(byte role, String stateName, int stateInt) {
        // Status listeners get the state as hex text and as a 16-bit value built from byte 1
        // (high) and byte 0 (low).
        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.notifyStateEnum(role, stateName, stateInt);
            }
        }
    }

    /**
     * Notify transmit interval.
     */
    @Override
    public final void notifyTransmitInterval(byte role, short transmitInterval) {
        // In long-packet mode the interval reported by the device becomes the static poll delay
        // for every stage; status listeners are told in either mode.
        gLogger.d(TAG, String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", role, transmitInterval));
        if (isLongPacketMode()) {
            FotaStage.setDelayPollTime(transmitInterval);
        }

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onTransmitIntervalUpdated(role, transmitInterval);
            }
        }
    }

    /**
     * Query the device FOTA info after connected.
     */
    protected final void queryAfterConnected() {
        // Entry point after a connect or re-query. A queue that still holds stages means a flow is
        // running, so nothing is done. Otherwise progress is attributed to the agent again and the
        // dual or single query queue is built and started. FOTA listeners get
        // onTransferStartNotification unless a role switch is in progress.
        gLogger.d(TAG, "function = queryAfterConnected()");

        if (mStagesQueue != null && mStagesQueue.isEmpty() == false) {
            gLogger.d(TAG, "state = mStagesQueue is not empty");
            return;
        }

        mProgressRoleIndex = AgentPartnerEnum.AGENT;

        if (mIsTws) {
            queryDualFotaInfo();
        } else {
            querySingleFotaInfo();
        }

        if (mIsDoingRoleSwitch == false) {
            for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                if (listener != null) {
                    listener.onTransferStartNotification();
                }
            }
        }
    }

    /**
     * QueryPackage Dual fota info.
     */
    public final void queryDualFotaInfo() {
        // Builds and starts the dual query queue: the agent channel check, battery for agent and
        // client when the threshold is not negative, the versions of both sides, then the dual
        // state query, whose answer reaches setAgentClientFotaState. With the default threshold of
        // 50 that is six stages; with -1, four.
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "function = queryDualFotaInfo");
        renewStageQueue();
        // Clearing the flag turns off the packet listener's 0x10-flag filter while query replies
        // come in.
        RacePacket.setIsFotaStarted(false);

        FotaStage stage = new FotaStage_00_CheckAgentChannel(this);
        mStagesQueue.offer(stage);

        if (mBatteryThrd >= 0) {
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.CLIENT));
        }

        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.AGENT));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.CLIENT));

        mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));
        startPollStagetQueue();
    }

    /**
     * QueryPackage Dual fota info.
     *
     * @param batteryThrd the battery thrd
     */
    public final void queryDualFotaInfo(int batteryThrd) {
        mBatteryThrd = batteryThrd;
        queryDualFotaInfo();
    }

    /**
     * QueryPackage Single fota info.
     */
    public final void querySingleFotaInfo() {
        // Single query queue: battery when the threshold is not negative, the agent version, then
        // the state query, whose answer reaches setHistoryState. That is three stages with the
        // default threshold and two with a negative one.
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "function = querySingleFotaInfo");
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);

        if (mBatteryThrd >= 0) {
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
        }

        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentClientEnum.AGENT));

        mStagesQueue.offer(new FotaStage_00_QueryState(this));
        startPollStagetQueue();
    }

    public final void querySingleFotaInfo(int batteryThrd) {
        mBatteryThrd = batteryThrd;
        querySingleFotaInfo();
    }

    /**
     * Version only: one agent stage, whose result arrives through setAgentVersion.
     */
    public final void getSingleFwVersion() {
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "function = getSingleFwVersion()");
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);

        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        startPollStagetQueue();
    }

    /**
     * Version query for both sides: an agent stage, then a partner stage.
     */
    public final void getTwsFwVersion() {
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "function = getTwsFwVersion()");
        renewStageQueue();
        RacePacket.setIsFotaStarted(false);

        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.AGENT.getId()));
        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, AgentPartnerEnum.PARTNER.getId()));
        startPollStagetQueue();
    }

    /**
     * Builds a new queue from the remaining stages minus the current stage's skip list for this
     * type, draining the old queue as it goes. With no list, the old queue is returned untouched.
     * Membership is tested with contains against the same stage objects that were offered into the
     * queue. Example: in the single flow, Erase_stages from the compare stage turns the nine
     * stages after it into seven by dropping the 512 write-state stage and the erase stage.
     */
    final Queue<ILorvevelFotaStage> reGenStageQueue(ILorvevelFotaStage.SKIP_TYPE skipType) {
        gLogger.d(TAG, "function = reGenStageQueue(" + skipType + ")");

        Queue<ILorvevelFotaStage> regenQueue = new ConcurrentLinkedQueue<ILorvevelFotaStage>();
        LinkedList<FotaStage> listForSkip = mCurrentStage.getStagesForSkip(skipType);
        ILorvevelFotaStage stage;

        if (listForSkip == null) {
            return mStagesQueue;
        }

        while (mStagesQueue.size() > 0) {
            stage = mStagesQueue.poll();

            if (listForSkip.contains(stage) == false) {
                regenQueue.add(stage);
            }
        }
        return regenQueue;
    }

    /**
     * Register an app layer status listener.
     *
     * @param l the l
     */
    public final void registerListener(OnLorvevelFotaStatusClientAppListener l) {
        // Adds without a duplicate check, so a listener registered twice is notified twice.
        mAppLayerListeners.add(l);
    }

    /**
     * When a queue already exists, it is cleared and the completed count zeroed; a fresh
     * ConcurrentLinkedQueue is then installed. Callers offer stages next and call
     * startPollStagetQueue.
     */
    protected final void renewStageQueue() {
        gLogger.d(TAG, "function = renewStageQueue()");

        if (mStagesQueue != null) {
            mStagesQueue.clear();
            mCompletedStageCount = 0;
        }

        mStagesQueue = new ConcurrentLinkedQueue<ILorvevelFotaStage>();
    }

    /**
     * Sends the cancel request straight through the host rather than as a stage, so it is neither
     * retried nor awaited. The payload is 0x07, the recipient (0x03 in TWS mode, 0x01 otherwise)
     * and the cause. Callers use cause 1 after a stage error and 2 after the retry, commit or
     * handover limits. The commit and role-switch flags are cleared so a following disconnect is
     * treated as neither.
     */
    private void sendCancelCmdByReason(byte causeCode) {
        final byte raceType = RaceType.CMD_NEED_RESP;
        final int raceId = 0x1C03;
        byte recepient;

        if (mIsTws) {
            recepient = 0x03;
        } else {
            recepient = 0x01;
        }

        mIsDoingRoleSwitch = false;
        mIsDoingCommit = false;

        byte[] payload = new byte[3];
        payload[0] = 0x07;
        payload[1] = recepient;
        payload[2] = causeCode;

        RacePacket request = new RacePacket(raceType, raceId, payload);
        mAbstractHost.send(request.getRawFotaMode());
    }

    /**
     * Set agent client fota state.
     *
     * @param stateArr1 the agent state
     * @param stateArr2 the partner state
     */
    @Override
    public final void setAgentClientFotaState(byte[] stateArr1, byte[] stateArr2) {
        // Reports both states to the status listeners, then stores each as a little-endian word
        // from bytes 0 and 1: {0x11, 0x03} gives 0x0311 = 785. handleTwsQueriedStates then acts on
        // the pair.
        String stateName1 = Converter.byte2HexStr(stateArr1);
        gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: " + stateName1);
        notifyStageEnum(AgentPartnerEnum.AGENT.getId(), stateName1, Converter.bytesToU16(stateArr1[1], stateArr1[0]));

        String stateName2 = Converter.byte2HexStr(stateArr2);
        gLogger.d(TAG, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: " + stateName2);
        notifyStageEnum(AgentPartnerEnum.PARTNER.getId(), stateName2, Converter.bytesToU16(stateArr2[1], stateArr2[0]));

        //lower 2 bytes
        int i = (stateArr1[0] & 0x0FF);
        int j = (stateArr1[1] & 0x0FF);
        mAgentFotaState = j << 8 | i;
        i = (stateArr2[0] & 0x0FF);
        j = (stateArr2[1] & 0x0FF);
        mPartnerFotaState = j << 8 | i;
        handleTwsQueriedStates();
    }

    /**
     * Set agent is right.
     *
     * @param isRight the is right
     */
    @Override
    public final void setAgentIsRight(boolean isRight) {
        // During a role switch, a channel that differs from the one saved by doRoleSwitch means
        // the handover finished, so the flag clears and onRhoCompleted is sent. Status listeners
        // are told the channel on every call.
        mIsAgentRight = isRight;

        if (mIsDoingRoleSwitch && mIsAgentRightBeforeRHO != mIsAgentRight) {
            mIsDoingRoleSwitch = false;
            notifyRHOComplete();
        }
        notifyAgentIsRight(isRight);
    }

    /**
     * Sets progress role index.
     *
     * @param role index
     */
    @Override
    public final void setProgressRoleIndex(AgentPartnerEnum role) {
        // The field is static, so the role set here applies to the progress reports of every
        // instance.
        mProgressRoleIndex = role;
    }

    /**
     * Sets agent version.
     *
     * @param version the version
     */
    @Override
    public final void setAgentVersion(byte[] version) {
        // Converter.hexToAsciiString turns the version bytes into text, which is sent under the
        // agent id.
        mAgentVersion = Converter.hexToAsciiString(version);

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onVersionReceived(AgentPartnerEnum.AGENT.getId(), mAgentVersion);
            }
        }
    }

    /**
     * Sets client version.
     *
     * @param version the version
     */
    @Override
    public final void setClientVersion(byte[] version) {
        // Same conversion for the partner, sent under the partner id.
        mClientVersion = Converter.hexToAsciiString(version);

        for (OnLorvevelFotaStatusClientAppListener listener : mAppLayerListeners) {
            if (listener != null) {
                listener.onVersionReceived(AgentPartnerEnum.PARTNER.getId(), mClientVersion);
            }
        }
    }

    /**
     * Sets flash operation allowed.
     *
     * @param isAllowed the is allowed
     */
    @Override
    public final void setFlashOperationAllowed(boolean isAllowed) {
        mIsFlashOperationAllowed = isAllowed;
    }

    /**
     * Sets fota partition length.
     *
     * @param fotaPartitionLength the fota partition length
     */
    @Override
    public final void setFotaPartitionLength(int fotaPartitionLength) {
        mFotaPartitionLength = fotaPartitionLength;
    }

    /**
     * Gets fota partition length.
     *
     * @return the fota partition length
     */
    @Override
    public final int getFotaPartitionLength() {
        return mFotaPartitionLength;
    }

    /**
     * Sets fota partition length partner.
     *
     * @param fotaPartitionLength the fota partition length
     */
    @Override
    public final void setFotaPartitionLengthPartner(int fotaPartitionLength) {
        mFotaPartitionLengthPartner = fotaPartitionLength;
    }

    /**
     * Gets fota partition length partner.
     *
     * @return the fota partition length partner
     */
    @Override
    public final int getFotaPartitionLengthPartner() {
        return mFotaPartitionLengthPartner;
    }

    /**
     * Sets partition id.
     *
     * @param partitionId the partition id
     */
    @Override
    public final void setPartitionId(byte partitionId) {
        mPartitionId = partitionId;
    }

    /**
     * Sets history state.
     *
     * @param stateFromTarget the state from target
     */
    @Override
    public final void setHistoryState(byte[] stateFromTarget) {
        // Reports the state to the listeners, then stores it and runs handleQueriedStates, which
        // acts one second later.
        String stateName = Converter.byte2HerStrReverse(stateFromTarget);
        gLogger.d("", "fota_step = agent state: " + stateName);

        notifyStageEnum(AgentPartnerEnum.AGENT.getId(), stateName, Converter.bytesToU16(stateFromTarget[1], stateFromTarget[0]));

        int j = 0;
        int i = 0;
        // e.g. stateFromTarget[1] = 8 and stateFromTarget[0] = 6 gives 2048 + 6
        j = stateFromTarget[1] & 0x0FF;
        i = stateFromTarget[0] & 0x0FF;
        mHistoryState = j << 8 | i;
        handleQueriedStates();
    }

    /**
     * Set long packet cmd delay.
     */
    public final void setLongPacketCmdDelay(int ms) {
        // Sets the static poll delay shared by every stage; start sets it to 200 ms in background
        // mode and 0 in active mode.
        FotaStage.setDelayPollTime(ms);
    }

    /**
     * Set page count of each write cmd.
     */
    public final void setPageCountOfEachWriteCmd(int pageCountOfWriteFlashCmd) {
        // Sets the page count in both settings objects; start overwrites it with 2 or
        // mBackgroundModeCmdCount depending on the mode.
        mFotaSingleSettings.pageCountOfWriteFlashCmd = pageCountOfWriteFlashCmd;
        mFotaDualSettings.pageCountOfWriteFlashCmd = pageCountOfWriteFlashCmd;
    }

    /**
     * Start dual fota from in-memory files; the partner uses the agent file when none is given.
     *
     * @param agentFile     the agent file
     * @param partnerFile   the partner file
     * @param dualSettings  the dual settings
     * @param readPartition the external read part length
     */
    public final void startDualFotaExt(byte[] agentFile, byte[] partnerFile, FotaDualSettings dualSettings, int readPartition) throws IllegalArgumentException {
        // Applies the dual settings to the static stage configuration before the null check, so
        // they take effect even when it throws. The partner stream is a second
        // ByteArrayInputStream over the partner array, or over the agent array when the partner
        // array is null, so each side reads from its own position.
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "function = startDualFotaExt(...); Ver: 5.5.0.4");
        mFotaDualSettings = dualSettings;

        FotaStage.setDelayPollTime(dualSettings.programInterval);
        FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);
        FotaStage.gPageCountOfWriteCmd = mFotaDualSettings.pageCountOfWriteFlashCmd;

        FotaStage.setExtReadPartLen(readPartition);

        if (agentFile == null) {
            throw new IllegalArgumentException("file null");
        }

        mFotaInputStream = new ByteArrayInputStream(agentFile);

        if (partnerFile != null) {
            mFotaInputStreamPartner = new ByteArrayInputStream(partnerFile);
        } else {
            mFotaInputStreamPartner = new ByteArrayInputStream(agentFile);
        }

        startTwsResumableEraseFotaV2StorageExt();
    }

    /**
     * Start stagesQueue, and pollNext if response expected
     */
    protected final void startPollStagetQueue() {
        // Starts a flow: it marks busy, records the stage count, resets the completed count and
        // starts the head stage. Each caller here offers at least one stage first; on an empty
        // queue poll would return null and start() would throw.
        gLogger.d(TAG, "function = startPollStagetQueue()");

        mIsBusy = true;
        mTotalStageCount = mStagesQueue.size();
        mCompletedStageCount = 0;

        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    /**
     * Starts the response timer of the current stage.
     *
     * @return false if there is no current stage
     */
    @Override
    public final boolean startRspTimer() {
        // Arms the response timer with the current stage's own timeout; returns false when there
        // is no stage.
        if (mCurrentStage != null) {
            startRspTimer(mCurrentStage.getRspTimeoutMs());
            return true;
        }
        return false;
    }

    /**
     * Start rsp timer.
     *
     * @param timeout the timeout
     */
    protected final void startRspTimer(int timeout) {
        // Replaces any running response or retry timer with one that runs RetryTask after timeout
        // ms. If the timer lock stays busy for 3000 ms, no timer is armed.
        try {
            if (mUnfairTimerLocker.tryLock()
                || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
                stopRspRelatedTimer();
                gLogger.d(TAG, "timer = startRespTimer(" + timeout + ")");
                mTimerForRspTimeout = new Timer();
                mTimerForRspTimeout.schedule(new RetryTask(), timeout);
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
     * Cancels both the retry and the response timer. It is called whenever a response arrives, a
     * stage ends or the link changes.
     */
    final void stopRspRelatedTimer() {
        try {
            if (mUnfairTimerLocker.tryLock()
                || mUnfairTimerLocker.tryLock(TIMEOUT_TIMER_LOCKER, TimeUnit.MILLISECONDS)) {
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
     * Stops the ping loop and also the current stage. It calls unlockScheduler only when a ping
     * timer was running, and releases the wake lock. It takes the flow lock that
     * startPingTimerTask already holds; the lock is reentrant, so the nested call proceeds.
     */
    protected final void stopPingTimerTask() {
        gLogger.d(TAG, "function = stopPingTimerTask()");

        try {
            if (mUnfairFlowLocker.tryLock()
                || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                if (mCurrentStage != null) {
                    mCurrentStage.stop();
                }

                if (mFotaPingTimer != null) {
                    mFotaPingTimer.cancel();
                    mFotaPingTimer = null;
                    mAbstractHost.unlockScheduler("LorvevelFOTA");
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
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairFlowLocker.isHeldByCurrentThread()) {
                mUnfairFlowLocker.unlock();
            }
        }
    }

    /**
     * Start resumable erase program fota v 2 storage.
     */
    public final void startResumableEraseProgramFotaV2Storage() {
        // Builds the single-device queue, fourteen stages in all: inquiry, start, transmit
        // interval query, erase-status, compare, start transaction, write state 512, erase, write
        // states 513 and 528, program, integrity check, write state 529 and the state query. The
        // erase-status stage may skip compare (Compare_stages), or compare plus the 512 write and
        // the erase (CompareErase_stages). The compare stage may skip the 512 write and the erase
        // (Erase_stages), or everything from the 512 write through program (All_stages).
        mIsDeviceCancelled = false;

        FotaStage stage;
        FotaStage stageCompare;
        FotaStage_WriteState stageEraseAll;
        FotaStage stageCmdEraseCheckAll;
        FotaStage stageCmdEraseDiff;
        FotaStage_WriteState stagePgEraseDiff;
        FotaStage stageCmdPgDiff;
        FotaStage stageCheckIntegrity;
        FotaStage_WriteState stageCheckIntegrityCheck;
        FotaStage stageQueryState;


        renewStageQueue();

        FotaStage stageQueryFotaSetting = new FotaStage_00_InquiryFota(this);
        mStagesQueue.offer(stageQueryFotaSetting);

        boolean isResumableFota = false;
        stage = new FotaStage_00_Start(this, isResumableFota);
        mStagesQueue.offer(stage);

        // The stage variable is reused: the start and interval stages are already queued, and from
        // the next assignment on it names the erase-status stage that owns the skip lists.
        stage = new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT);
        mStagesQueue.offer(stage);

        stage = new FotaStage_13_GetPartitionEraseStatusStorage(this);
        stageCompare = new FotaStage_14_ComparePartitionV2Storage(this);
        stageEraseAll = new FotaStage_WriteState(this, 512);
        stageCmdEraseCheckAll = new FotaStage_11_DiffFlashPartitionEraseStorage(this);
        stageCmdEraseDiff = new FotaStage_WriteState(this, 513);
        stagePgEraseDiff = new FotaStage_WriteState(this, 528);
        stageCmdPgDiff = new FotaStage_12_ProgramDiffFotaStorage(this);
        stageCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        stageCheckIntegrityCheck = new FotaStage_WriteState(this, 529);
        stageQueryState = new FotaStage_00_QueryState(this);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageCompare);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCompare);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageEraseAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseCheckAll);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseCheckAll);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseCheckAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stagePgEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdPgDiff);

        mStagesQueue.offer(stage);
        mStagesQueue.offer(stageCompare);
        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
        mStagesQueue.offer(stageEraseAll);
        mStagesQueue.offer(stageCmdEraseCheckAll);
        mStagesQueue.offer(stageCmdEraseDiff);
        mStagesQueue.offer(stagePgEraseDiff);
        mStagesQueue.offer(stageCmdPgDiff);
        mStagesQueue.offer(stageCheckIntegrity);
        mStagesQueue.offer(stageCheckIntegrityCheck);
        mStagesQueue.offer(stageQueryState);

        startPollStagetQueue();
    }

    /**
     * Same fourteen-stage single queue as startResumableEraseProgramFotaV2Storage, but with the
     * Ext erase-status and compare stages. It does not reset mIsDeviceCancelled itself; its
     * callers do.
     */
    public final void startResumableEraseProgramFotaV2StorageExt() {
        gLogger.d(TAG, "function = startResumableEraseProgramFotaV2StorageExt()");

        FotaStage stage;
        FotaStage stageCompare;
        FotaStage_WriteState stageEraseAll;
        FotaStage stageCmdEraseCheckAll;
        FotaStage stageCmdEraseDiff;
        FotaStage_WriteState stagePgEraseDiff;
        FotaStage stageCmdPgDiff;
        FotaStage stageCheckIntegrity;
        FotaStage_WriteState stageCheckIntegrityCheck;
        FotaStage stageQueryState;

        renewStageQueue();

        FotaStage stageQueryFotaSetting = new FotaStage_00_InquiryFota(this);
        mStagesQueue.offer(stageQueryFotaSetting);

        boolean isResumableFota = false;
        stage = new FotaStage_00_Start(this, isResumableFota);
        mStagesQueue.offer(stage);

        stage = new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT);
        mStagesQueue.offer(stage);

        stage = new FotaStage_13_GetPartitionEraseStatusStorageExt(this);
        stageCompare = new FotaStage_14_ComparePartitionV2StorageExt(this);
        stageEraseAll = new FotaStage_WriteState(this, 512);
        stageCmdEraseCheckAll = new FotaStage_11_DiffFlashPartitionEraseStorage(this);
        stageCmdEraseDiff = new FotaStage_WriteState(this, 513);
        stagePgEraseDiff = new FotaStage_WriteState(this, 528);
        stageCmdPgDiff = new FotaStage_12_ProgramDiffFotaStorage(this);
        stageCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        stageCheckIntegrityCheck = new FotaStage_WriteState(this, 529);
        stageQueryState = new FotaStage_00_QueryState(this);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageCompare);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCompare);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageEraseAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseCheckAll);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseCheckAll);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseCheckAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stagePgEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdPgDiff);

        mStagesQueue.offer(stage);
        mStagesQueue.offer(stageCompare);
        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));
        mStagesQueue.offer(stageEraseAll);
        mStagesQueue.offer(stageCmdEraseCheckAll);
        mStagesQueue.offer(stageCmdEraseDiff);
        mStagesQueue.offer(stagePgEraseDiff);
        mStagesQueue.offer(stageCmdPgDiff);
        mStagesQueue.offer(stageCheckIntegrity);
        mStagesQueue.offer(stageCheckIntegrityCheck);
        mStagesQueue.offer(stageQueryState);

        startPollStagetQueue();
    }

    /**
     * Start send cancel cmd. By Agent
     *
     * @param causeCode the cause code
     */
    public final void startSendCancelCmd(byte causeCode) {
        // Replaces the queue with a single cancel stage; retryAction treats a timeout of this
        // stage as a user cancel. onHostInitialized and CancelTask call it with cause 0.
        gLogger.d(TAG, "function = startSendCancelCmd()");
        mIsDeviceCancelled = false;
        renewStageQueue();
        FotaStage stage = new FotaStage_06_Cancel(this, mIsTws, causeCode);
        mStagesQueue.offer(stage);
        startPollStagetQueue();
    }

    /**
     * Commit a single fota.
     */
    public final void startSingleCommit() {
        // Starts the commit stage directly rather than through startPollStagetQueue, so mIsBusy
        // and the completed count are left as they are. Setting mIsDoingCommit first makes
        // cancelFota refuse to interrupt and makes the coming disconnect count as expected. The
        // counter increment feeds the commit limit in RetryTask.
        gLogger.d(TAG, "function = startSingleCommit()");

        mIsDeviceCancelled = false;
        mIsDoingCommit = true;

        renewStageQueue();

        FotaStage stage = new FotaStage_05_Commit(this);
        mStagesQueue.offer(stage);

        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();

        mCounterForRhoOrCommit++;
    }

    /**
     * Same as startSingleCommit, with an agent battery stage ahead of the commit when the
     * threshold is not negative; the threshold is stored in the single settings and in
     * mBatteryThrd.
     */
    public final void startSingleCommit(int batteryThrd) {
        gLogger.d(TAG, "function = startSingleCommit(" + batteryThrd + ")");

        mIsDeviceCancelled = false;
        mIsDoingCommit = true;

        mFotaSingleSettings.batteryThreshold = batteryThrd;
        mBatteryThrd = batteryThrd;

        renewStageQueue();

        if (mBatteryThrd >= 0) {
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
        }

        FotaStage stage = new FotaStage_05_Commit(this);
        mStagesQueue.offer(stage);

        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();

        mCounterForRhoOrCommit++;
    }

    /**
     * Start single fota from a file path.
     *
     * @param pathName    the path name
     * @param fotaSetting the fota setting
     */
    public final void startSingleFotaExt(String pathName, FotaSingleSettings fotaSetting, int readPartLen) {
        // Applies the single settings to the static stage configuration, opens the image file and
        // builds the Ext queue. A missing file is reported as text and as EXCEPTION and nothing is
        // queued; the static settings have already been changed by then.
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "state = startSingleFotaExt Ver: 5.5.0.4");
        mFotaSingleSettings = fotaSetting;

        FotaStage.setDelayPollTime(fotaSetting.programInterval);
        FotaStage.setPrePollSize(fotaSetting.programSlidingWindow);

        FotaStage.setExtReadPartLen(readPartLen);

        FotaStage.gPageCountOfWriteCmd = fotaSetting.pageCountOfWriteFlashCmd;

        try {
            mFotaInputStream = new FileInputStream(new File(pathName));
        } catch (FileNotFoundException e) {
            gLogger.e(e);
            notifyAppListenerError(e.getMessage());
            notifyErrorCode(LorvevelFotaErrorEnum.EXCEPTION);
            return;
        }
        startResumableEraseProgramFotaV2StorageExt();
    }

    /**
     * Start single fota.
     *
     * @param file        the file
     * @param fotaSetting the fota setting
     */
    public final void startSingleFota(byte[] file, FotaSingleSettings fotaSetting) {
        // Array variant that builds the non-Ext queue. It does not set the read-part length, and
        // it throws on a null array after the settings are applied.
        mFotaSingleSettings = fotaSetting;

        FotaStage.setDelayPollTime(fotaSetting.programInterval);
        FotaStage.setPrePollSize(fotaSetting.programSlidingWindow);

        FotaStage.gPageCountOfWriteCmd = fotaSetting.pageCountOfWriteFlashCmd;

        if (file == null) {
            throw new IllegalArgumentException("file null");
        }

        mFotaInputStream = new ByteArrayInputStream(file);
        startResumableEraseProgramFotaV2Storage();
    }

    /**
     * Start single fota ext.
     *
     * @param file        the file
     * @param fotaSetting the fota setting
     */
    public final void startSingleFotaExt(byte[] file, FotaSingleSettings fotaSetting, int readPartLen) {
        // Array variant for the Ext queue; it differs from the path variant only in the stream
        // source and the exception on null.
        mIsDeviceCancelled = false;

        gLogger.d(TAG, "state = startSingleFotaExt Ver: 5.5.0.4");
        mFotaSingleSettings = fotaSetting;

        FotaStage.setDelayPollTime(fotaSetting.programInterval);
        FotaStage.setPrePollSize(fotaSetting.programSlidingWindow);

        FotaStage.setExtReadPartLen(readPartLen);

        FotaStage.gPageCountOfWriteCmd = fotaSetting.pageCountOfWriteFlashCmd;

        if (file == null) {
            throw new IllegalArgumentException("file null");
        }
        mFotaInputStream = new ByteArrayInputStream(file);
        startResumableEraseProgramFotaV2StorageExt();
    }

    /**
     * TWS commit: one FotaStageTwsCommit is started directly, with the same commit flag and
     * counter handling as startSingleCommit.
     */
    public final void startTwsCommit() {
        gLogger.d(TAG, "function = startTwsCommit()");
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;

        renewStageQueue();
        mStagesQueue.offer(new FotaStageTwsCommit(this));

        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();

        mCounterForRhoOrCommit++;
    }

    /**
     * Adds agent and client battery stages before the commit when the threshold is not negative,
     * and stores the threshold in the dual settings.
     */
    public final void startTwsCommit(int batteryThrd) {
        gLogger.d(TAG, "function = startTwsCommit(" + batteryThrd + ")");
        mIsDeviceCancelled = false;
        mIsDoingCommit = true;

        mFotaDualSettings.batteryThreshold = batteryThrd;
        mBatteryThrd = batteryThrd;

        renewStageQueue();

        if (mBatteryThrd >= 0) {
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.AGENT));
            mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, AgentClientEnum.CLIENT));
        }

        mStagesQueue.offer(new FotaStageTwsCommit(this));

        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();

        mCounterForRhoOrCommit++;
    }

    /**
     * Start the TWS resumable erase/program FOTA stages.
     */
    public final void startTwsResumableEraseFotaV2Storage() {
        // Builds the seventeen-stage dual queue for the non-Ext stages: partition query, resumable
        // start, interval query, erase-status, compare, the plain and TWS start transactions,
        // write states 768 for agent and partner, erase, 769 for agent and partner, 784, program,
        // agent integrity check, 785 and the dual state query. stageStart first holds the start
        // stage and is then reassigned to the TWS start transaction, so the skip lists refer to
        // that second object. stageStartTws holds the plain start transaction.
        gLogger.d(TAG, "state = startTwsResumableEraseFotaV2Storage Ver: 5.5.0.4");
        mIsDeviceCancelled = false;

        FotaStage stage;
        FotaStage stageCompare;
        FotaStage stageStart;
        FotaStage stageStartTws;
        FotaStage_WriteState stageEraseAll;
        FotaStageTwsWriteState stageEraseAllPartner;
        FotaStage stageCmdEraseCheckAll;
        FotaStageTwsWriteState stageCmdEraseCheckAllPartner;
        FotaStage stageCmdEraseDiff;
        FotaStage_WriteState stagePgEraseDiff;
        FotaStage stageCmdPgDiff;
        FotaStage_WriteState stageCheckIntegrityCheck;
        FotaStage stageQueryState;
        FotaStage stageCheckIntegrity;

        renewStageQueue();

        mStagesQueue.offer(new FotaStageTwsQueryPartition(this));

        stageStart = new FotaStage_00_Start(this, true);
        mStagesQueue.offer(stageStart);

        stage = new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT);
        mStagesQueue.offer(stage);

        stage = new FotaStage_23_TwsGetPartitionEraseStatusStorage(this);
        stageCompare = new FotaStage_24_TwsComparePartitionV2Storage(this);
        stageStartTws = new FotaStage_01_StartTranscation(this);
        stageStart = new FotaStage_01_TwsStartTranscation(this);
        stageEraseAll = new FotaStage_WriteState(this, 768);
        stageEraseAllPartner = new FotaStageTwsWriteState(this, 768);
        stageCmdEraseCheckAll = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
        stageCmdEraseDiff = new FotaStage_WriteState(this, 769);
        stageCmdEraseCheckAllPartner = new FotaStageTwsWriteState(this, 769);
        stagePgEraseDiff = new FotaStage_WriteState(this, 784);
        stageCmdPgDiff = new FotaStage_22_TwsProgramDiffFotaStorage(this);
        stageCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        stageCheckIntegrityCheck = new FotaStage_WriteState(this, 785);
        stageQueryState = new FotaStage_00_TwsQueryState(this);

        // The erase-status stage can drop compare, the plain start transaction and the agent
        // 768/769 writes (Compare_stages), or compare plus the TWS start transaction and every
        // erase-side stage (CompareErase_stages). The compare stage can drop the erase side
        // (Erase_stages) or only the partner erase writes and the TWS start transaction
        // (Client_Erase_stages). It can also drop everything from the TWS start transaction
        // through program (All_stages), or the plain start transaction and the agent 768/769
        // writes (Sinlge_StateUpdate_stages).
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageCompare);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageStartTws);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageEraseAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageCmdEraseDiff);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCompare);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageStart);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageEraseAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageEraseAllPartner);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseCheckAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseDiff);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseCheckAllPartner);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageStart);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageEraseAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseCheckAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseCheckAllPartner);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, stageStart);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, stageEraseAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, stageCmdEraseCheckAllPartner);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageStart);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageEraseAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseCheckAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseCheckAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stagePgEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdPgDiff);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, stageStartTws);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, stageCmdEraseDiff);

        mStagesQueue.offer(stage);
        mStagesQueue.offer(stageCompare);
        mStagesQueue.offer(stageStartTws);
        mStagesQueue.offer(stageStart);
        mStagesQueue.offer(stageEraseAll);
        mStagesQueue.offer(stageEraseAllPartner);
        mStagesQueue.offer(stageCmdEraseCheckAll);
        mStagesQueue.offer(stageCmdEraseDiff);
        mStagesQueue.offer(stageCmdEraseCheckAllPartner);
        mStagesQueue.offer(stagePgEraseDiff);
        mStagesQueue.offer(stageCmdPgDiff);
        mStagesQueue.offer(stageCheckIntegrity);
        mStagesQueue.offer(stageCheckIntegrityCheck);
        mStagesQueue.offer(stageQueryState);

        startPollStagetQueue();
    }

    /**
     * Unregister an app layer status listener.
     *
     * @param l the l
     */
    public final void unregisterListener(OnLorvevelFotaStatusClientAppListener l) {
        // LinkedList.remove drops only the first occurrence, so a listener registered twice stays
        // registered once.
        mAppLayerListeners.remove(l);
    }

    public void enableFileSystemQuery(boolean enable) {
        // no-op
    }

    /**
     * Returns the same 5000 ms as TIMEOUT_FLOW_LOCKER, written as a literal.
     */
    @Override
    public final int getFlowLockerTimeout() {
        return 5000;
    }

    /**
     * Empty hook, called first in onHostInitialized; subclasses can override it.
     */
    protected void notifyAppListenerConnected() {
    }

    /**
     * Replaces any running long-packet thread with a fresh one whose countdown starts at zero.
     */
    @Override
    public final void startLongPacketTimer() {
        try {
            if (mUnfairLongPktTimerLocker.tryLock()
                || mUnfairLongPktTimerLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                stopLongPacketTimer();
                mTimerForLongPacket = new LongPacketTimer();
                mTimerForLongPacket.start();
                gLogger.d(TAG, "timer = new LongPacketTimer start()");
            }
        } catch (Exception e) {
            gLogger.e(e);
        } finally {
            if (mUnfairLongPktTimerLocker.isHeldByCurrentThread()) {
                mUnfairLongPktTimerLocker.unlock();
            }
        }
    }

    /**
     * Stops the thread through the overridden interrupt, which only sets its flag; the thread sees
     * it after its current 2 ms sleep. A thread that has already finished stays referenced until
     * the next start replaces it.
     */
    @Override
    public final void stopLongPacketTimer() {
        try {
            if (mUnfairLongPktTimerLocker.tryLock()
                || mUnfairLongPktTimerLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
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

    /**
     * Retry the current stage after a response timeout.
     */
    private void retryAction() {
        // Called when a stage's wait runs out. Nothing happens when the link is closed or there is
        // no stage. A timed-out cancel stage ends the flow as USER_CANCELED. A stage at its retry
        // limit ends it as CMD_RETRY_FAIL and sends a cancel with cause 2. For any other stage,
        // the scheduler is unlocked and prePoolCmdQueue is called again.
        gLogger.d(TAG, "function = retryAction()");

        if (mAbstractHost.isOpened() == false) {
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
            } else if (mCurrentStage.isRetryUpToLimit()) {
                notifyAppListenerError(mCurrentStage.getClass().getSimpleName() + " retry failed");
                notifyErrorCode(LorvevelFotaErrorEnum.CMD_RETRY_FAIL);
                sendCancelCmdByReason((byte) 2);
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mIsBusy = false;
            } else {
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mCurrentStage.prePoolCmdQueue();
            }
        } catch (Exception e) {
            gLogger.e(e);
        }
    }

    /**
     * Path variant of the dual start. The static settings are applied, then the agent file and the
     * partner file (or the agent file again when no partner path is given) are opened as separate
     * streams. A null agent path throws. A failed open is reported to the status listeners only,
     * with no error code, and nothing is queued.
     */
    public final void startDualFotaExt(String agentPath, String partnerPath, FotaDualSettings dualSettings, int readPartition) throws IllegalArgumentException {
        gLogger.d(TAG, "function = startDualFotaExt(...); Ver:5.5.0.4");

        gLogger.d(TAG, "variable = agentFilePath: " + agentPath);
        gLogger.d(TAG, "variable = partnerFilePath: " + partnerPath);

        mFotaDualSettings = dualSettings;
        mIsDeviceCancelled = false;

        FotaStage.setDelayPollTime(dualSettings.programInterval);
        FotaStage.setPrePollSize(mFotaDualSettings.programSlidingWindow);

        FotaStage.gPageCountOfWriteCmd = mFotaDualSettings.pageCountOfWriteFlashCmd;

        FotaStage.setExtReadPartLen(readPartition);

        if (agentPath == null) {
            throw new IllegalArgumentException("file path null");
        }

        try {
            mFotaInputStream = new FileInputStream(new File(agentPath));
        } catch (Exception e) {
            gLogger.e(e);
            notifyAppListenerError(e.getMessage());
            return;
        }

        if (partnerPath != null) {
            try {
                mFotaInputStreamPartner = new FileInputStream(new File(partnerPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                notifyAppListenerError(e.getMessage());
                return;
            }
        } else {
            try {
                mFotaInputStreamPartner = new FileInputStream(new File(agentPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                notifyAppListenerError(e.getMessage());
                return;
            }
        }

        startTwsResumableEraseFotaV2StorageExt();
    }

    /**
     * Ext dual queue: the seventeen stages of startTwsResumableEraseFotaV2Storage with the Ext
     * erase-status and compare stages, plus a partner integrity check and a partner 785 write
     * before the state query, nineteen in all. Through the WritePartnerStateCheckIntegrity_stages
     * lists, the agent check can drop both partner stages and the partner check can drop the
     * partner 785 write.
     */
    public final void startTwsResumableEraseFotaV2StorageExt() {
        gLogger.d(TAG, "function = startTwsResumableEraseFotaV2StorageExt()");

        FotaStage stage;
        FotaStage stageCompare;
        FotaStage stageStart;
        FotaStage stageStartTws;
        FotaStage_WriteState stageEraseAll;
        FotaStageTwsWriteState stageEraseAllPartner;
        FotaStage stageCmdEraseCheckAll;
        FotaStageTwsWriteState stageCmdEraseCheckAllPartner;
        FotaStage stageCmdEraseDiff;
        FotaStage_WriteState stagePgEraseDiff;
        FotaStage stageCmdPgDiff;
        FotaStage_WriteState stageCheckIntegrityCheck;
        FotaStageTwsWriteState stageCheckIntegrityCheckPartner;
        FotaStage stageQueryState;
        FotaStage stageCheckIntegrity;
        FotaStage stageCheckIntegrityPartner;

        renewStageQueue();

        mStagesQueue.offer(new FotaStageTwsQueryPartition(this));

        stageStart = new FotaStage_00_Start(this, true);
        mStagesQueue.offer(stageStart);

        stage = new FotaStage_07_TwsQueryTransmitInterval(this, AgentClientEnum.AGENT);
        mStagesQueue.offer(stage);

        stage = new FotaStage_23_TwsGetPartitionEraseStatusStorageExt(this);
        stageCompare = new FotaStage_24_TwsComparePartitionV2StorageExt(this);
        stageStartTws = new FotaStage_01_StartTranscation(this);
        stageStart = new FotaStage_01_TwsStartTranscation(this);
        stageEraseAll = new FotaStage_WriteState(this, 768);
        stageEraseAllPartner = new FotaStageTwsWriteState(this, 768);
        stageCmdEraseCheckAll = new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this);
        stageCmdEraseDiff = new FotaStage_WriteState(this, 769);
        stageCmdEraseCheckAllPartner = new FotaStageTwsWriteState(this, 769);
        stagePgEraseDiff = new FotaStage_WriteState(this, 784);
        stageCmdPgDiff = new FotaStage_22_TwsProgramDiffFotaStorage(this);
        stageCheckIntegrity = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.AGENT);
        stageCheckIntegrityCheck = new FotaStage_WriteState(this, 785);
        stageCheckIntegrityPartner = new FotaStage_04_CheckIntegrity(this, AgentClientEnum.CLIENT);
        stageCheckIntegrityCheckPartner = new FotaStageTwsWriteState(this, 785);
        stageQueryState = new FotaStage_00_TwsQueryState(this);

        stageCheckIntegrity.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, stageCheckIntegrityPartner);
        stageCheckIntegrity.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, stageCheckIntegrityCheckPartner);
        stageCheckIntegrityPartner.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, stageCheckIntegrityCheckPartner);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageCompare);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageStartTws);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageEraseAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, stageCmdEraseDiff);

        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCompare);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageStart);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageEraseAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageEraseAllPartner);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseCheckAll);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseDiff);
        stage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, stageCmdEraseCheckAllPartner);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageStart);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageEraseAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseCheckAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, stageCmdEraseCheckAllPartner);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, stageStart);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, stageEraseAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Client_Erase_stages, stageCmdEraseCheckAllPartner);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageStart);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageEraseAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseCheckAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdEraseCheckAllPartner);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stagePgEraseDiff);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, stageCmdPgDiff);

        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, stageStartTws);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, stageEraseAll);
        stageCompare.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Sinlge_StateUpdate_stages, stageCmdEraseDiff);

        mStagesQueue.offer(stage);
        mStagesQueue.offer(stageCompare);
        mStagesQueue.offer(stageStartTws);
        mStagesQueue.offer(stageStart);
        mStagesQueue.offer(stageEraseAll);
        mStagesQueue.offer(stageEraseAllPartner);
        mStagesQueue.offer(stageCmdEraseCheckAll);
        mStagesQueue.offer(stageCmdEraseDiff);
        mStagesQueue.offer(stageCmdEraseCheckAllPartner);
        mStagesQueue.offer(stagePgEraseDiff);
        mStagesQueue.offer(stageCmdPgDiff);
        mStagesQueue.offer(stageCheckIntegrity);
        mStagesQueue.offer(stageCheckIntegrityCheck);
        mStagesQueue.offer(stageCheckIntegrityPartner);
        mStagesQueue.offer(stageCheckIntegrityCheckPartner);
        mStagesQueue.offer(stageQueryState);

        startPollStagetQueue();
    }

    public final void setLinkParam(LinkParam linkParam) {
        mLinkParam = linkParam;
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    /**
     * Read only by start in background mode, so it must be set before start to take effect.
     */
    public final void setBackgroundModCmdCount(int count) {
        mBackgroundModeCmdCount = count;
    }

    /**
     * App Files to be updated
     */
    protected byte[] mBinayFile;

    /**
     * The query handlers consult it only when mFilePath is null.
     */
    public final void setBinaryFile(byte[] fileArr) {
        mBinayFile = fileArr;
    }

    /**
     * @param filePath the file path
     */
    public final void setFilePath(String filePath) {
        // Takes precedence over the binary file when a query result starts a transfer; cleared
        // after the post-commit check.
        mFilePath = filePath;
    }

    /**
     * BT Address
     *
     * @param bdAddress the bd address
     */
    public final void setBdAdress(String bdAddress) {
        // Looks up the host for this address and attaches both listeners under TAG. When the
        // linker has no host yet, mAbstractHost becomes null and start connects later.
        mBdAddress = bdAddress;

        mAbstractHost = mLorvevelLinker.getHost(mBdAddress);
        if (mAbstractHost != null) {
            mAbstractHost.addHostStateListener(TAG, mHostStateListener);
            mAbstractHost.addHostDataListener(TAG, mHostDataListener);
        }
    }

    public final boolean isConnnected() {
        return mAbstractHost.isOpened();
    }

    /**
     * Duplicate registrations are ignored.
     */
    public final void registerLorvevelOtaListener(LorvevelFotaListener lorvevelFotaListener) {
        if (mAiroharaceOtaListeners.contains(lorvevelFotaListener) == false) {
            mAiroharaceOtaListeners.add(lorvevelFotaListener);
        }
    }

    public final void unregisterLorvevelOtaListener(LorvevelFotaListener lorvevelFotaListener) {
        mAiroharaceOtaListeners.remove(lorvevelFotaListener);
    }

    /**
     * Defaults the block size to 512 KB, i.e. a read-part length of 524288 bytes.
     */
    public final void start(int batteryThreshold, final boolean isBackgroundFota, boolean isTws, boolean isAdaptive) {
        this.start(batteryThreshold, isBackgroundFota, isTws, isAdaptive, 512);
    }

    /**
     * Starts a FOTA session: it resets the counters and flags, applies mode-specific settings,
     * renews the queue, then either connects or queries at once. Background mode uses
     * mBackgroundModeCmdCount pages per write, a 200 ms program interval and long packets of 3
     * commands 200 ms apart, with mode Adaptive or Background. Active mode uses 2 pages, no
     * interval and no long packets. The block size becomes the static read-part length; for
     * example, 256 KB gives 262144 bytes.
     */
    public final void start(int batteryThreshold, final boolean isBackgroundFota, boolean isTws, boolean isAdaptive, int mtkBlockSizeKB) {
        gLogger.d(TAG, "function = start()");
        is_fota_running = true;

        mFotaDualSettings.batteryThreshold = batteryThreshold;
        mFotaSingleSettings.batteryThreshold = batteryThreshold;
        mBatteryThrd = batteryThreshold;

        mCounterForRhoOrCommit = 0;
        mActingDualAction = DualActionEnum.UNKNOWN;
        mActingSingleAction = SingleActionEnum.UNKNOWN;

        DEFAULT_EXT_FLASH_READ_SIZE = mtkBlockSizeKB * 1024;

        mIsTws = isTws;
        mIsCancledDuringRoleSwitch = false;
        mIsDoingCommit = false;
        mIsDoingRoleSwitch = false;
        mIsDeviceCancelled = false;
        mIsReOpen = false;
        // Turns off the packet listener's 0x10-flag filter for the coming queries.
        RacePacket.setIsFotaStarted(false);

        mIsAdaptiveBGFOTA = false;
        if (isBackgroundFota) {
            mFotaSingleSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;
            mFotaDualSettings.pageCountOfWriteFlashCmd = mBackgroundModeCmdCount;

            if (isAdaptive) {
                mIsAdaptiveBGFOTA = true;
                mFotaSingleSettings.fotaMode = FotaModeId.Adaptive;
                mFotaDualSettings.fotaMode = FotaModeId.Adaptive;
            } else {
                mFotaSingleSettings.fotaMode = FotaModeId.Background;
                mFotaDualSettings.fotaMode = FotaModeId.Background;
            }

            mFotaDualSettings.programInterval = 200;
            mFotaSingleSettings.programInterval = 200;

            enableLongPacketMode(true);
            setLongPacketCmdCount(3);
            setLongPacketCmdDelay(200);

        } else {//active fota
            mFotaSingleSettings.pageCountOfWriteFlashCmd = 2;
            mFotaDualSettings.pageCountOfWriteFlashCmd = 2;
            mFotaSingleSettings.fotaMode = FotaModeId.Active;
            mFotaSingleSettings.programInterval = 0;

            mFotaDualSettings.fotaMode = FotaModeId.Active;
            mFotaDualSettings.programInterval = 0;

            enableLongPacketMode(false);
            setLongPacketCmdCount(0);
            setLongPacketCmdDelay(0);
        }

        // mIsBusy is set before connecting so that onHostInitialized re-queries once the new link
        // is ready.
        renewStageQueue();
        mIsBusy = true;

        //not connect yet, trigger RACE connect and start register notify
        if (mLorvevelLinker.isConnected(mBdAddress) == false) {

            // The state listener is handed to connect under TAG so connection callbacks reach it;
            // both listeners are also added to the returned host afterwards.
            HashMap<String, HostStateListener> hashMap = new HashMap<String, HostStateListener>();
            hashMap.put(TAG, mHostStateListener);

            // Needs mLinkParam. The address is taken from it, overriding any earlier setBdAdress
            // value. GATT_LE selects the GATT connect and any other type the SPP one.
            mBdAddress = mLinkParam.getLinkAddress();
            if (mLinkParam.getLinkType() == LinkTypeEnum.GATT_LE) {
                mAbstractHost = mLorvevelLinker.connect((GattLinkParam) mLinkParam, hashMap);
            } else {
                mAbstractHost = mLorvevelLinker.connect((SppLinkParam) mLinkParam, hashMap);
            }

            if (mAbstractHost != null) {
                mAbstractHost.addHostStateListener(TAG, mHostStateListener);
                mAbstractHost.addHostDataListener(TAG, mHostDataListener);
            }
        } else {//earbuds connected
            // Already connected: query straight away on the caller's thread.
            queryAfterConnected();
        }
    }

    /**
     * Under the flow lock, stops the ping (which also stops the current stage), the timers and the
     * long-packet thread. It then resets the handover/commit counter and starts the TWS or single
     * commit, which raises the counter to 1. Progress is attributed to the agent afterwards. If
     * the lock cannot be taken within 5000 ms, nothing is started.
     */
    public final void startCommitProcess() {
        try {
            if (mUnfairFlowLocker.tryLock()
                || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();
                stopRspRelatedTimer();
                stopLongPacketTimer();
                mAbstractHost.unlockScheduler("LorvevelFOTA");

                mCounterForRhoOrCommit = 0;
                if (mIsTws) {
                    startTwsCommit();
                } else {
                    mActingSingleAction = SingleActionEnum.Commit;
                    startSingleCommit();
                }

                //Set Agent prevail when exchanging data
                mProgressRoleIndex = AgentPartnerEnum.AGENT;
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
     * Sets mIsReOpen so that the commit disconnect leads to a reopen and a post-commit query.
     */
    public final void startCommitProcess(boolean isReOpen) {
        mIsReOpen = true;
        startCommitProcess();
    }

    /**
     * Same as startCommitProcess, but with battery stages before the commit and mIsReOpen set, so
     * the device is reopened and queried after the commit.
     */
    public final void startCommitProcess(int batteryThrd) {
        gLogger.d(TAG, "function = startCommitProcess: batteryThrd: " + batteryThrd);

        try {
            if (mUnfairFlowLocker.tryLock()
                || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();
                stopRspRelatedTimer();
                stopLongPacketTimer();
                mAbstractHost.unlockScheduler("LorvevelFOTA");

                mCounterForRhoOrCommit = 0;
                mIsReOpen = true;
                if (mIsTws) {
                    startTwsCommit(batteryThrd);
                } else {
                    mActingSingleAction = SingleActionEnum.Commit;
                    startSingleCommit(batteryThrd);
                }

                //Set Agent prevail when exchanging data
                mProgressRoleIndex = AgentPartnerEnum.AGENT;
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
     * Close.
     */
    public final void close() {
        // Clears the FOTA listeners, but not the status listeners, and asks the linker to release
        // this address.
        mAiroharaceOtaListeners.clear();
        mLorvevelLinker.releaseResource(mBdAddress);
    }

    /**
     * Start the periodic ping and hold a wake lock while it runs.
     */
    protected final void startPingTimerTask() {
        // Under the flow lock, stops any previous ping (the nested lock is allowed because the
        // lock is reentrant) and resets the ping counter. It then marks busy and takes a partial
        // wake lock for at most 10 minutes. PingTask is scheduled at a fixed 9000 ms rate, first
        // running 9000 ms after this call.
        gLogger.d(TAG, "function = startPingTimerTask()");

        try {
            if (mUnfairFlowLocker.tryLock()
                || mUnfairFlowLocker.tryLock(TIMEOUT_FLOW_LOCKER, TimeUnit.MILLISECONDS)) {
                stopPingTimerTask();

                mIsBusy = true;

                FotaStageTwsPing.resetCounter();

                mFotaPingTimer = new Timer();
                mFotaPingTimerTask = new PingTask();

                PowerManager pm = (PowerManager) mCtx.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
                mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                gLogger.d(TAG, "acquire WakeLock");

                mFotaPingTimer.scheduleAtFixedRate(mFotaPingTimerTask, PING_PERIOD, PING_PERIOD);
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
     * Send a ping; stop when too many pings got no response.
     */
    private void sendPingReq() {
        // Runs on the ping timer thread. A closed link stops the loop. Each call raises the
        // unanswered-ping count; above MAX_PING_COUNT the loop stops with PING_FAIL, and a count
        // of 4 is logged as 3 unanswered. Otherwise the current stage is stopped and replaced by a
        // fresh queue holding one ping stage.
        gLogger.d(TAG, "function = sendPingReq()");

        if (mAbstractHost.isOpened() == false) {
            gLogger.d(TAG, "error = Device is disconnected, so stop the ping task");
            stopPingTimerTask();
            return;
        }

        int waitingRespCount = FotaStageTwsPing.updateCounter();

        if (waitingRespCount > MAX_PING_COUNT) {
            gLogger.d(TAG, "error = the No Resp Count of Ping: " + (waitingRespCount - 1) + " is out of limit");
            stopPingTimerTask();
            notifyErrorCode(LorvevelFotaErrorEnum.PING_FAIL);
            return;
        }

        // Cancel the current stage
        if (mCurrentStage != null) {
            mCurrentStage.stop();
        }

        renewStageQueue();

        FotaStage stagePing;
        if (mIsTws) {
            // The ping stage gets argument 1 in TWS mode and 0 in single mode.
            stagePing = new FotaStageTwsPing(this, (byte) 1);
        } else {
            stagePing = new FotaStageTwsPing(this, (byte) 0);
        }

        mStagesQueue.offer(stagePing);
        startPollStagetQueue();
    }

    /**
     * Notify error.
     *
     * @param enumErrorCode the enum error code
     */
    protected final void notifyError(LorvevelFotaErrorEnum enumErrorCode) {
        // Clears is_fota_running, so a role handover seen after a failure is not reported as
        // unexpected.
        gLogger.d(TAG, "function = notifyError: error: " + enumErrorCode.toString());

        is_fota_running = false;

        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            if (listener != null) {
                listener.onFailed(enumErrorCode);
            }
        }
    }

    /**
     * Get the normalized weight (with offset) of each class
     *
     * @param fotaStage what subclass of fotaStage
     * @return the start portion
     */
    protected final StartPortion getStartPortion(ILorvevelFotaStage fotaStage) {
        // Splits 0–100 between erase and program by command counts, counting erase only when there
        // are more than 20 erase commands. Example: 30 erase and 70 write commands give an erase
        // share of 30, so erase spans 0–30 and program spans 30 to 30 + 69 = 99. With 10 erase
        // commands the share is 0, erase is not reported and program spans 0–99. The integrity
        // check covers 99–100, and any other stage gets start -1.
        int percentageOfErase = 0;
        if (FotaStage.gRealEraseCmdCount > 20) {
            percentageOfErase = (int) ((float) FotaStage.gRealEraseCmdCount / (FotaStage.gRealEraseCmdCount + FotaStage.gTotalWriteCmdCount) * 100f);
        } else {
            percentageOfErase = 0;
        }

        StartPortion sp;

        if (fotaStage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage) {
            if (FotaStage.gRealEraseCmdCount > 20) {
                sp = new StartPortion(0, percentageOfErase);
            } else {
                sp = new StartPortion(-1, 0);
            }
        } else if (fotaStage instanceof FotaStage_22_TwsProgramDiffFotaStorage) {
            sp = new StartPortion(percentageOfErase, 99 - percentageOfErase);//max = 99

        } else if (fotaStage instanceof FotaStage_04_CheckIntegrity) {
            sp = new StartPortion(99, 1);//99-100

        } else if (fotaStage instanceof FotaStage_11_DiffFlashPartitionEraseStorage) {
            if (FotaStage.gRealEraseCmdCount > 20) {
                sp = new StartPortion(0, percentageOfErase);
            } else {
                sp = new StartPortion(-1, 0);
            }

        } else if (fotaStage instanceof FotaStage_12_ProgramDiffFotaStorage) {
            sp = new StartPortion(percentageOfErase, 99 - percentageOfErase);//max = 99

        } else {
            sp = new StartPortion(-1, 0);
        }
        return sp;
    }

    /**
     * Sends the cancel command after the delay set in cancelFota
     */
    class CancelTask extends TimerTask {
        /**
         * Runs on its timer thread 2000 ms after cancelFota. Progress is attributed to the agent
         * again. Unless the cancel was deferred for a role switch, the scheduler is unlocked and a
         * cancel stage with cause 0 is started.
         */
        public final void run() {
            gLogger.d(TAG, "function = CancelTask:run()");

            mProgressRoleIndex = AgentPartnerEnum.AGENT;

            if (mIsCancledDuringRoleSwitch == false) {
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                startSendCancelCmd((byte) 0);
            }
            mTimerSendCancelCmd = null;
        }
    }

    /**
     * For support get the offset of each fota class
     */
    class StartPortion {
        /**
         * Start is the overall percentage at which the stage begins and TotalProgress is its span;
         * a Start of -1 means the stage is not reported.
         */
        int Start;
        int TotalProgress;

        public StartPortion(int start, int totalProgress) {
            Start = start;
            TotalProgress = totalProgress;
        }

    }

    /**
     * Waits for long-packet responses, then sends the next command or retries
     */
    class LongPacketTimer extends Thread {
        /**
         * Wait thread that replaces the response timer in long-packet mode. It sleeps 2 ms per
         * loop and adds 2 to its counter until TIMEOUT_LONG_PACKET (3500), then sends more
         * commands if the long-packet window has room and leaves the loop. Afterwards, a counter
         * at or above the stage's timeout calls retryAction 1000 ms later on the main looper;
         * otherwise the regular response timer is armed. With a 5000 ms stage timeout, 3500 <
         * 5000, so startRspTimer allows 5000 ms more; with a 3000 ms timeout, retryAction follows.
         */
        static final int SLEEP_TIME = 2;
        /**
         * Set only by the overridden interrupt; checked at the top of the loop and after each
         * sleep.
         */
        boolean mmIsInterrupted = false;

        public final void run() {
            super.run();
            gLogger.d(TAG, "timer = LongPacketTimer: run()");

            int sleep_count = 0;    // Unit: 2ms
            while (mmIsInterrupted == false) {

                try {
                    Thread.sleep(SLEEP_TIME);   // Unit: 2ms
                } catch (Exception e) {
                    gLogger.e(e);
                }

                if (mmIsInterrupted) {
                    gLogger.d(TAG, "timer = LongPacketTimer: return");
                    return;
                }
                if (mAbstractHost.isOpened() == false) {
                    gLogger.d(TAG, "timer = LongPacketTimer: disconnected");
                    return;
                }
                if (mCurrentStage == null) {
                    gLogger.d(TAG, "timer = LongPacketTimer: mCurrentStage is null ");
                    return;
                }
                // A non-positive stage timeout exits the loop at once. The counter is then at or
                // above that timeout, so retryAction follows.
                if (mCurrentStage.getRspTimeoutMs() <= 0) {
                    break;
                }
                if (sleep_count < TIMEOUT_LONG_PACKET) {
                    sleep_count += SLEEP_TIME;  // Unit: 2ms
                } else {//sleep_count  >= TIMEOUT_LONG_PACKET

                    sleep_count = TIMEOUT_LONG_PACKET;

                    // Free slots in the window: with mLongPacketCmdCount at 3 and one response
                    // pending, the result is 2 > 0, so the next command is polled.
                    int next_pkt_cmd_count = mLongPacketCmdCount - mCurrentStage.getWaitingRespCount();
                    if ((mCurrentStage.isCmdQueueEmpty() != true) && (next_pkt_cmd_count > 0)) {
                        gLogger.d(TAG, "timer = LongPacketTimer next_pkt_cmd_count is " + next_pkt_cmd_count);
                        mCurrentStage.pollCmdQueue();
                        gLogger.d(TAG, "LongPacketTimer: return");
                    }
                    break;
                }
            }               // while

            // An interrupted thread exits without retrying or arming a timer.
            if (mmIsInterrupted != true) {
                if (sleep_count >= mCurrentStage.getRspTimeoutMs()) {
                    gLogger.d(TAG, "timer = LongPacketTimer: delay 1000 ms to retryAction");
                    new Handler(mLorvevelLinker.getContext().getMainLooper()).postDelayed(new Runnable() {
                        public void run() {

                            retryAction();
                        }
                    }, 1000);
                } else {
                    gLogger.d(TAG, "timer = LongPacketTimer: startRspTimer to retry");
                    startRspTimer();
                }
            }
            // When interrupt is true, do not do anything
            gLogger.d(TAG, "timer = LongPacketTimer: stopped");
            return;
        }

        public final void interrupt() {
            gLogger.d(TAG, "timer = LongPacketTimer: interrupt()");
            mmIsInterrupted = true;
        }

    }

    /**
     * Handles a response timeout of the current stage
     */
    class RetryTask extends TimerTask {

        /**
         * Runs on a Timer thread when a response or retry wait runs out. A stage that has already
         * completed needs nothing. A stage with race id 7196 (0x1C1C), logged as the transmit
         * interval query, is skipped and the next queued stage started. A commit or role switch
         * past three attempts ends the flow with an error and a cancel with cause 2. A role switch
         * under the limit re-queries the device, and everything else goes to retryAction.
         */
        public final void run() {
            gLogger.d(TAG, "function = RetryTask: run()");

            // in case that the response has arrived but mStagesQueue() is not executed yet
            if (mCurrentStage != null && mCurrentStage.isCompleted()) {
            } else if (mCurrentStage != null
                && (7196/*0x1C1C*/ == mCurrentStage.getRaceID())) {
                // A stage skipped here is not added to the completed count, and when the queue is
                // empty mCurrentStage is left null with no completion notice.
                gLogger.d(TAG, "state = RACE_FOTA_QUERY_TRANSMIT_INTERVAL timeout; skip it!");

                stopRspRelatedTimer();
                stopLongPacketTimer();

                //Start auto query next stage.
                mCurrentStage = mStagesQueue.poll();
                if (mCurrentStage != null) {
                    notifyAppListnerStatus("Started: " + mCurrentStage.getClass().getSimpleName());
                    mCurrentStage.start();
                }

            } else {
                // Commit: when mCounterForRhoOrCommit is 4 or more the commit fails; below that
                // the stage goes on to retryAction.
                if (mIsDoingCommit) {
                    gLogger.d(TAG, "state = mIsDoingCommit is true");
                    gLogger.d(TAG, "variable = mCounterForRhoOrCommit: " + mCounterForRhoOrCommit);

                    if (mCounterForRhoOrCommit > 3) {
                        mIsDoingCommit = false;
                        notifyAppListenerError(LorvevelFotaErrorEnum.COMMIT_FAIL.toString());
                        notifyErrorCode(LorvevelFotaErrorEnum.COMMIT_FAIL);
                        sendCancelCmdByReason((byte) 2);
                        return;
                    }
                }

                // Role switch: under the limit the device is queried again rather than the stage
                // being resent.
                if (mIsDoingRoleSwitch) {
                    gLogger.d(TAG, "state = mIsDoingRoleSwitch is true");

                    if (mCounterForRhoOrCommit > 3) {
                        notifyAppListenerError("RHO more than 3 times");
                        notifyErrorCode(LorvevelFotaErrorEnum.RHO_FAIL);
                        sendCancelCmdByReason((byte) 2);
                        return;
                    }

                    startThreadToQuery();
                    return;
                }

                retryAction();
            }
        }
    }

    /**
     * Sends a ping on each timer period
     */
    class PingTask extends TimerTask {
        /**
         * Sends one ping per timer period through sendPingReq.
         */
        public final void run() {
            sendPingReq();    // Send ping
        }
    }
}
