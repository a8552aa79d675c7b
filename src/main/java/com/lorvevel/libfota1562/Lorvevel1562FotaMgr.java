/*
 * Runs firmware, file-system and NV-key updates and info queries on one device or an agent-partner
 * pair, as a queue of stage objects executed one at a time. Each flow builder fills a fresh
 * mStagesQueue in a fixed order and starts its first stage; relay stages address the partner.
 * mHostDataListener passes each reply, under the static mFlowLock, to the current stage. Once that
 * stage completes, the listener drops the stages named by its skip type and starts the next. A
 * response timer running RetryTask resends or aborts, and a second timer paces sending while the
 * device is busy. Stored fota states choose commit or reset.
 */
package com.lorvevel.libfota1562;

import android.content.Context;
import android.util.Log;

import com.lorvevel.libbase.RaceCommand.constant.NvKeyId;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libfota1562.constant.FotaDualActionEnum;
import com.lorvevel.libfota1562.constant.FotaDualInfo;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaErrorMsg;
import com.lorvevel.libfota1562.constant.FotaSingleActionEnum;
import com.lorvevel.libfota1562.constant.FotaSingleInfo;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.model.FotaDualSettings;
import com.lorvevel.libfota1562.model.FotaSingleSettings;
import com.lorvevel.libmmi.parser.NvrBinParser;
import com.lorvevel.libmmi.model.NvrDescriptor;
import com.lorvevel.libfota1562.stage.FotaStage;
import com.lorvevel.libfota1562.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_FotaStart;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_GetAudioChannel;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_GetBattery;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_GetFwInfo;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_GetRofsVersion;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_GetVersion;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_QueryPartitionInfo;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_00_QueryState;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_01_Lock_Unlock;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_01_StartTranscation;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_04_CheckIntegrityStorage;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_05_Commit;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_05_DetachReset;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_06_Stop;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_11_EraseFlashPartition;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_12_WriteFlash;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_13_GetEraseStatus;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_14_ComparePartition;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_15_ComparePartitionFS;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_ReclaimNvkey;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_ResumeDsp;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_SuspendDsp;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_WriteNV;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_WriteState;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_FotaStartRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetAudioChannelRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetAvaDst;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetBatteryRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetFwInfoRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetRofsVersionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_GetVersionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_QueryPartitionInfoRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_00_QueryStateRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_01_Lock_UnlockRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_01_StartTranscationRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_04_CheckIntegrityStorageRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_05_CommitRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_05_DetachResetRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_06_StopRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_21_EraseFlashPartitionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_22_WriteFlashRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_23_GetEraseStatusRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_24_ComparePartitionRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_25_ComparePartitionFSRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_ReclaimNvkeyRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_ResumeDspRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_SuspendDspRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_WriteNVRelay;
import com.lorvevel.libfota1562.stage.forTws.FotaStage_WriteStateRelay;
import com.lorvevel.libfota1562.stage.forTws.QueryPartitionInfo;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.HostDataListener;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Every stage is built with a reference to this manager. The public set* methods store query
 * results, and for fota states they also decide which flow runs next.
 */
public class Lorvevel1562FotaMgr {
    private static final String TAG = "Airoha1562FotaMgr";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Static, so every manager instance shares it. Response handling, DelayedCmdTask and
     * cleanForStop all serialize on this one lock, even across different devices.
     */
    static final Object mFlowLock = new Object();

    public LinkParam mLinkParam;
    protected LorvevelLinker mLorvevelLinker;
    protected AbstractHost mAbstractHost;

    protected Context mCtx;

    /**
     * Last queried fota state per side, as a 16-bit value. The start value 0xFFFF matches none of
     * the states that handleQueriedStates or handleTwsQueriedStates act on, so it falls to their
     * default paths.
     */
    protected int mAgentFotaState = 0xFFFF;
    protected int mPartnerFotaState = 0xFFFF;
    protected boolean mIsTws = false;
    protected FotaSingleSettings mFotaSingleSettings = new FotaSingleSettings();
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();
    /**
     * Set through setFlashOperationAllowed. When true, handleTwsQueriedStates reports StartFota
     * before it compares the two states.
     */
    protected boolean mIsFlashOperationAllowed = false;
    protected FotaDualInfo mDualFotaInfo = new FotaDualInfo();
    protected FotaSingleInfo mSingleFotaInfo = new FotaSingleInfo();

    /**
     * Rebuilt by renewStageQueue for each flow. reGenStageQueue may replace it mid-flow with a
     * filtered copy, so code must always read the field rather than hold an older queue.
     */
    protected Queue<ILorvevelFotaStage> mStagesQueue;
    /**
     * Counts finished stages plus any stages skipped on the way. mTotalStageCount is the queue
     * size captured when a flow starts. Both feed the progress numbers.
     */
    protected int mCompletedStageCount;
    protected int mTotalStageCount;

    /**
     * The stage whose commands are in flight. It is null before the first flow, and it is null
     * again after a poll of an empty queue. The response and timer handlers check for null.
     */
    private ILorvevelFotaStage mCurrentStage;

    /**
     * Set through setFotaPartitionStartAddress. A value of zero raises
     * mQueryAddressIsUnreasonable, which halts the flow at the next stage completion.
     */
    private int mFotaPartitionStartAddress = 0xFF;
    private byte mAgentFotaStorageType = -1;
    private int mFotaPartitionLength;
    private int mFileSystemPartitionLength;

    private byte mAgentAudioChannel = -1;
    private byte mClientAudioChannel = -1;

    private String mAgentVersion;
    private String mClientVersion;
    private String mAgentFsVersion;
    private String mClientFsVersion;

    protected File mFotaPartnerBinFile;
    protected InputStream mFotaPartnerInputStream;
    protected long mFotaPartnerInputStreamSize;
    protected File mFotaAgentBinFile;
    protected InputStream mFotaAgentInputStream;
    protected long mFotaAgentInputStreamSize;
    protected InputStream mFotaFileSystemInputStream;
    protected File mFotaFileSystemBinFile;
    public long mFotaFileSystemInputStreamSize;

    private InputStream mFileSystemInputStream;

    private long mFileSystemInputStreamSize;
    private File mFileSystemBinFile;
    /**
     * Reset to false by both query flows and set through setNeedToUpdateFileSystem.
     * handleQueriedStates reads it when the state is 0x0101.
     */
    protected boolean mIsNeedToUpdateFileSystem;
    protected int mBatteryThrd;

    private String mStrAgentStateEnum;
    private String mStrPartnerStateEnum;

    /**
     * Created lazily on the first add or remove, so getReadNvKeyEvent has to cope with them being
     * null.
     */
    private ConcurrentHashMap<String, byte[]> mAgentReadNvkeyMap;
    private ConcurrentHashMap<String, byte[]> mPartnerReadNvkeyMap;

    byte[] mSmartPhoneBleAddr;
    byte mSmartPhoneBleAddrType;

    /**
     * Read in onHostDisconnected while a commit is running. True reopens the host; false only
     * clears mIsBusy.
     */
    public boolean mIsReOpen = true;
    /**
     * The flow builders read it while they queue DSP suspend and resume stages. Changing it after
     * a queue is built does not alter that queue.
     */
    private boolean mBackgroundMode = false;
    public AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;

    protected boolean mIsAgentRightSide = false;


    public Lorvevel1562FotaListenerMgr gLorvevel1562FotaListenerMgr;

    private Dst mAwsPeerdst;

    private AgentPartnerEnum mTargetRole;

    public final static int ROM_START_ADDRESS = 0;
    /**
     * Static flags shared by all instances. startPollStagetQueue sets mIsBusy. It is cleared on
     * completion, on host error, on timeout outcomes and on disconnects. This class only ever
     * assigns false to gIsStarting.
     */
    static boolean mIsBusy;
    static boolean gIsStarting;
    public String mBdAddr;

    /**
     * Builds a one-entry query list whose entry is (0xFF, 1).
     * createQueryFotaAndFilesystemPartitionInfos places the same entry second. The file-system
     * builders use this list.
     */
    private QueryPartitionInfo[] createQueryFileSystemPartitionInfo() {
        QueryPartitionInfo[] queryPartitionInfoArr = new QueryPartitionInfo[1];
        QueryPartitionInfo info = new QueryPartitionInfo((byte) 0xFF, (byte) 1);

        queryPartitionInfoArr[0] = info;

        return queryPartitionInfoArr;
    }


    /**
     * Holds two entries, (0xFF, 0) then (0xFF, 1). The info queries use it, so one partition-info
     * stage per side asks for both entries.
     */
    private QueryPartitionInfo[] createQueryFotaAndFilesystemPartitionInfos() {
        QueryPartitionInfo[] queryPartitionInfoArr = new QueryPartitionInfo[2];
        QueryPartitionInfo info = new QueryPartitionInfo((byte) 0xFF, (byte) 0);

        queryPartitionInfoArr[0] = info;

        QueryPartitionInfo info2 = new QueryPartitionInfo((byte) 0xFF, (byte) 1);

        queryPartitionInfoArr[1] = info2;

        return queryPartitionInfoArr;
    }

    /**
     * Holds the single entry (0xFF, 0) and is used by the fota-partition update builders.
     */
    private QueryPartitionInfo[] createQueryFotaPartitionInfo() {
        QueryPartitionInfo[] queryPartitionInfoArr = new QueryPartitionInfo[1];
        QueryPartitionInfo info = new QueryPartitionInfo((byte) 0xFF, (byte) 0);

        queryPartitionInfoArr[0] = info;

        return queryPartitionInfoArr;
    }

    /**
     * Any role other than PARTNER queues the agent stage, and any role other than AGENT queues the
     * relay stage. A role that is neither therefore gets both, agent first. renewStageQueue
     * discards any stages still queued, but it does not stop the current stage or its timers.
     */
    public final void getRofsVersion(AgentPartnerEnum role) {
        gLogger.d(TAG, "getRofsVersion: " + role);

        this.renewStageQueue();

        if (role != AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer(new FotaStage_00_GetRofsVersion(this));

        }

        if (role != AgentPartnerEnum.AGENT) {
            mStagesQueue.offer(new FotaStage_00_GetRofsVersionRelay(this));
        }

        //start stage queue
        this.startPollStagetQueue();
    }

    /**
     * Shorthand for an agent-only info query that keeps the current battery threshold.
     */
    public final void querySingleFotaInfo() {
        this.querySingleFotaInfo(AgentPartnerEnum.AGENT.getId());
    }

    /**
     * Stores the threshold in mBatteryThrd and also in mFotaDualSettings, the object that
     * getFotaDualSettings returns, even though this is a single-device flow.
     */
    public final void querySingleFotaInfo(byte role, int batteryThrd) {
        mBatteryThrd = batteryThrd;
        mFotaDualSettings.batteryThreshold = batteryThrd;
        this.querySingleFotaInfo(role);
    }

    /**
     * Builds the single-device info query for one side. A role byte that matches neither the AGENT
     * id nor the PARTNER id queues nothing. startPollStagetQueue would then poll null from the
     * empty queue, so callers must pass one of the two ids.
     */
    public final void querySingleFotaInfo(byte role) {
        gLogger.d(TAG, "querySingleFotaInfo()");

        this.renewStageQueue();

        mIsTws = false;
        gLogger.d(TAG, "reset mIsNeedToUpdateFileSystem = false");
        mIsNeedToUpdateFileSystem = false;

        //get fota info
        if (role == AgentPartnerEnum.AGENT.getId()) {
            // Each side's info query starts with a reclaim of size 1 and a one-byte zero write to
            // NV_RECONNECT. The partition, audio, version, firmware and battery queries follow,
            // and the state query comes last.
            mStagesQueue.offer(new FotaStage_ReclaimNvkey(this, (short) 1));
            mStagesQueue.offer(new FotaStage_WriteNV(this, NvKeyId.NV_RECONNECT, new byte[]{0x00}));
            QueryPartitionInfo[] queryPartitionInfoArr = this.createQueryFotaAndFilesystemPartitionInfos();
            mStagesQueue.offer(new FotaStage_00_QueryPartitionInfo(this, queryPartitionInfoArr));
            mStagesQueue.offer(new FotaStage_00_GetAudioChannel(this));
            byte[] rsvBytes = {(byte) 0xFF};
            mStagesQueue.offer(new FotaStage_00_GetVersion(this, rsvBytes));
            mStagesQueue.offer(new FotaStage_00_GetFwInfo(this, rsvBytes));
            mStagesQueue.offer(new FotaStage_00_GetBattery(this));
            mStagesQueue.offer(new FotaStage_00_QueryState(this, rsvBytes));
        }

        //get fota info
        if (role == AgentPartnerEnum.PARTNER.getId()) {
            //get partner dst
            mStagesQueue.offer(new FotaStage_00_GetAvaDst(this));
            // The partner branch mirrors the agent one with relay stages, preceded by GetAvaDst.
            mStagesQueue.offer(new FotaStage_ReclaimNvkeyRelay(this, (short) 1));
            mStagesQueue.offer(new FotaStage_WriteNVRelay(this, NvKeyId.NV_RECONNECT, new byte[]{0x00}));
            QueryPartitionInfo[] queryPartitionInfoArr = this.createQueryFotaAndFilesystemPartitionInfos();
            mStagesQueue.offer(new FotaStage_00_QueryPartitionInfoRelay(this, queryPartitionInfoArr));
            mStagesQueue.offer(new FotaStage_00_GetAudioChannelRelay(this));
            byte[] rsvBytes = {(byte) 0xFF};
            mStagesQueue.offer(new FotaStage_00_GetVersionRelay(this, rsvBytes));
            mStagesQueue.offer(new FotaStage_00_GetFwInfoRelay(this, rsvBytes));
            mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));
            mStagesQueue.offer(new FotaStage_00_QueryStateRelay(this, rsvBytes));
        }

        //start stage queue
        this.startPollStagetQueue();
    }

    /**
     * Applies the same threshold handling as the single-device overload, then runs the dual query.
     */
    public final void queryDualFotaInfo(int batteryThrd) {
        mBatteryThrd = batteryThrd;
        mFotaDualSettings.batteryThreshold = batteryThrd;
        this.queryDualFotaInfo();
    }

    /**
     * Sets mIsTws, which decides how setClientFotaState reacts and which query queryAfterConnected
     * repeats after a reconnect. Stages come in agent-then-relay pairs. In TWS mode
     * setClientFotaState runs the dual decision against whatever mAgentFotaState holds at that
     * moment, so the agent state has to be stored before the partner state arrives.
     */
    public final void queryDualFotaInfo() {

        gLogger.d(TAG, "queryDualFotaInfo()");

        this.renewStageQueue();

        mIsTws = true;
        gLogger.d(TAG, "reset mIsNeedToUpdateFileSystem = false");
        mIsNeedToUpdateFileSystem = false;

        //get partner dst
        mStagesQueue.offer(new FotaStage_00_GetAvaDst(this));

        // Both sides reclaim and write a single zero byte to NV_RECONNECT, agent first, before any
        // query stage runs.
        mStagesQueue.offer(new FotaStage_ReclaimNvkey(this, (short) 1));
        mStagesQueue.offer(new FotaStage_WriteNV(this, NvKeyId.NV_RECONNECT, new byte[]{0x00}));
        mStagesQueue.offer(new FotaStage_ReclaimNvkeyRelay(this, (short) 1));
        mStagesQueue.offer(new FotaStage_WriteNVRelay(this, NvKeyId.NV_RECONNECT, new byte[]{0x00}));

        //get fota + filesystem info
        QueryPartitionInfo[] queryPartitionInfoArr = this.createQueryFotaAndFilesystemPartitionInfos();

        // The agent query stage and the relay query stage share the same two-entry array object.
        mStagesQueue.offer(new FotaStage_00_QueryPartitionInfo(this, queryPartitionInfoArr));
        mStagesQueue.offer(new FotaStage_00_QueryPartitionInfoRelay(this, queryPartitionInfoArr));

        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_00_GetVersion(this, rsvBytes));
        mStagesQueue.offer(new FotaStage_00_GetVersionRelay(this, rsvBytes));

        mStagesQueue.offer(new FotaStage_00_GetFwInfo(this, rsvBytes));
        mStagesQueue.offer(new FotaStage_00_GetFwInfoRelay(this, rsvBytes));

        //agent and partner audio channel
        mStagesQueue.offer(new FotaStage_00_GetAudioChannel(this));
        mStagesQueue.offer(new FotaStage_00_GetAudioChannelRelay(this));

        mStagesQueue.offer(new FotaStage_00_GetBattery(this));
        mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));
        mStagesQueue.offer(new FotaStage_00_QueryState(this, rsvBytes));
        mStagesQueue.offer(new FotaStage_00_QueryStateRelay(this, rsvBytes));

        this.startPollStagetQueue();
    }

    /**
     * Start to issue FOTA command(s), no need to require APP to send fota command(s).
     *
     * @param binFilePath : file bin path
     * @param fotaInfo   : fota settings
     * @param role       : target role
     * @return boolean : whether the update was started
     */
    public final boolean startSingleFota(String binFilePath, FotaSingleSettings fotaInfo, byte role) {

        gLogger.d(TAG, "startSingleFota()");

        // These FotaStage settings are static, so they apply to every stage of every manager until
        // the next flow overwrites them. gSentCmdCount restarts from zero.
        FotaStage.setDelayPollTime(fotaInfo.programInterval);
        FotaStage.setPrePollSize(fotaInfo.slidingWindow);
        FotaStage.gIsDeviceBusy = false;
        mBatteryThrd = fotaInfo.batteryThreshold;
        mFotaDualSettings.batteryThreshold = fotaInfo.batteryThreshold;
        mIsTws = false;
        gIsStarting = false;
        FotaStage.gSentCmdCount = 0;

        // Dispatches on actionEnum. An action other than the three handled here returns false
        // without touching the queue.
        if (fotaInfo.actionEnum == FotaSingleActionEnum.StartFota) {
            return this.startUpdateSingleFotaPartition(binFilePath, role);

        } else if (fotaInfo.actionEnum == FotaSingleActionEnum.RestoreNewFileSystem) {
            return this.startUpdateSingleFileSystemPartition(binFilePath, true, role);

        } else if (fotaInfo.actionEnum == FotaSingleActionEnum.UpdateNvr) {

            // The NVR update counts as started only when at least one descriptor was parsed. A
            // path that is rejected, or that parses to nothing, gives 0 and therefore false.
            return this.startUpdateSingleNvr(binFilePath, role) != 0 ? true : false;
        }

        return false;
    }

    /**
     * Start to issue FOTA command(s), no need to require APP to send fota command(s).
     *
     * @param agentFilePath   : agent file path
     * @param partnerFilePath : partner file path
     * @param fotaInfo         : fota settings, including the action to run
     */
    public final void startDualFota(String agentFilePath, String partnerFilePath, FotaDualSettings fotaInfo) throws IllegalArgumentException {

        gLogger.d(TAG, "startDualFota()");

        // Performs the same static setup as startSingleFota, but with mIsTws true.
        // configUpdatePartnerFotaPartitionStages reads mIsTws to pick the state it writes. An
        // action other than the three handled here does nothing.
        FotaStage.setDelayPollTime(fotaInfo.programInterval);
        FotaStage.setPrePollSize(fotaInfo.slidingWindow);
        FotaStage.gIsDeviceBusy = false;
        mBatteryThrd = fotaInfo.batteryThreshold;
        mFotaDualSettings.batteryThreshold = fotaInfo.batteryThreshold;
        mIsTws = true;
        gIsStarting = false;
        FotaStage.gSentCmdCount = 0;

        if (fotaInfo.actionEnum == FotaDualActionEnum.StartFota) {
            this.startUpdateDualFotaPartition(agentFilePath, partnerFilePath);
        } else if (fotaInfo.actionEnum == FotaDualActionEnum.RestoreNewFileSystem) {
            this.startUpdateDualFileSystemPartition(agentFilePath, true);
        } else if (fotaInfo.actionEnum == FotaDualActionEnum.UpdateNvr) {
            this.startUpdateDualNvr(agentFilePath, partnerFilePath);
        }
    }

    /**
     * Cancels with stop reason 0.
     */
    public final void cancelDualFota() {
        cancelDualFota((byte) 0);
    }

    /**
     * Clears the timers and the queue and stops the current stage. It then queues the partner stop
     * before the agent stop and, outside background mode, the partner DSP resume before the agent
     * one, and runs that queue. It relies on mStagesQueue and mAbstractHost already existing, so a
     * flow must have been built before cancelling.
     */
    public final void cancelDualFota(byte stopReason) {
        gLogger.d(TAG, "cancelDualFota(): stopReason" + stopReason);

        this.cleanForStop();

        // If a late reply for the stopped stage still passes the waiting and expected checks, the
        // isStopped check in onHostPacketReceived consumes it without advancing.
        if (mCurrentStage != null) {
            mCurrentStage.stop();
        }

        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_06_StopRelay(this, rsvBytes, stopReason));
        mStagesQueue.offer(new FotaStage_06_Stop(this, rsvBytes, stopReason));
        if (!isBackgroundMode()) {
            mStagesQueue.offer(new FotaStage_ResumeDspRelay(this));
            mStagesQueue.offer(new FotaStage_ResumeDsp(this));
        }
        // The scheduler is unlocked before the stop stages start sending.
        mAbstractHost.unlockScheduler("LorvevelFOTA");

        //start stage queue
        this.startPollStagetQueue();
    }


    public final void cancelSingleFota() {
        cancelSingleFota((byte) 0);
    }

    /**
     * Single-device cancel. Only the agent Stop and, outside background mode, the agent ResumeDsp
     * are queued, both with the given reason.
     */
    public final void cancelSingleFota(byte stopReason) {
        gLogger.d(TAG, "cancelSingleFota(): stopReason" + stopReason);

        this.cleanForStop();

        if (mCurrentStage != null) {
            mCurrentStage.stop();
        }

        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_06_Stop(this, rsvBytes, stopReason));
        if (!isBackgroundMode()) {
            mStagesQueue.offer(new FotaStage_ResumeDsp(this));
        }
        mAbstractHost.unlockScheduler("LorvevelFOTA");

        //start stage queue
        this.startPollStagetQueue();
    }

    /**
     * Drains mStagesQueue into a fresh ConcurrentLinkedQueue. It drops every stage that the
     * current stage lists for skip_type and keeps the rest in order. Matching uses List.contains,
     * so the listed entries must be the queued objects themselves or equal to them. The old queue
     * is left empty. Example: [unlock, erase, program, integrity] with skip list [erase, program]
     * becomes [unlock, integrity].
     */
    final Queue<ILorvevelFotaStage> reGenStageQueue(ILorvevelFotaStage.SKIP_TYPE skip_type) {

        Queue<ILorvevelFotaStage> newStageQueue = new ConcurrentLinkedQueue<>();
        LinkedList<FotaStage> skipStages = mCurrentStage.getStagesForSkip(skip_type);
        ILorvevelFotaStage stage;
        while (mStagesQueue.size() > 0) {
            stage = mStagesQueue.poll();
            if (skipStages.contains(stage)) {
                continue;
            }

            newStageQueue.add(stage);
        }

        return newStageQueue;

    }

    /**
     * Cancels both timers and empties the queue while holding mFlowLock, so no reply handling or
     * delayed send can run between these steps. mCurrentStage is left as it is.
     */
    protected final void cleanForStop() {
        gLogger.d(TAG, "cleanForStop()");
        synchronized (mFlowLock) {
            this.stopDelayedCmdTimer();
            this.stopRspRelatedTimer();
            if (mStagesQueue != null) {
                mStagesQueue.clear();
            }
        }
    }

    /**
     * Static locks, one per timer pair. Every start and stop of a timer takes its lock, and the
     * start methods re-enter it through their stop call, which Java monitors allow.
     */
    static final Object mTimerLock = new Object();
    static final Object mDelayedCmdTimerLock = new Object();

    protected HostStateListener mHostStateListener = new HostStateListener() {
        @Override
        public void onHostConnected() {
            gLogger.d(TAG, "onHostConnected");
            mAbstractHost.changeTransport(AbstractTransport.Type.H4);
            mAbstractHost.init();
        }

        @Override
        public void onHostWaitingConnectable() {
            //skip this case
        }

        // A disconnect always clears the timers and the queue first. During a commit it runs the
        // notifyCommitComplete hook and then reopens the host or clears mIsBusy. In any other case
        // it is reported to the listeners as unexpected only when a flow was busy, and clearing
        // mIsBusy keeps that report to a single one.
        @Override
        public void onHostDisconnected() {
            gLogger.d(TAG, "onHostDisconnected");

            cleanForStop();

            if (FotaStage.gIsDoingCommit) {
                notifyCommitComplete();
                if (mIsReOpen) {
                    mAbstractHost.reopen();
                } else {
                    mIsBusy = false;
                }

            } else {
                if (mIsBusy) {
                    mIsBusy = false;
                    gLogger.d(TAG, "notifyAppListenerUnexptedDisconencted");
                    gLorvevel1562FotaListenerMgr.notifyAppListenerUnexpectedlyDisconnected();
                }
            }
        }

        // A host error clears mIsBusy and reports CONNECTION_ERROR with no stage. The queue and
        // the timers are left as they were.
        @Override
        public void onHostError(int eventCode) {
            gLogger.d(TAG, "onHostError: " + eventCode);
            mIsBusy = false;

            gLorvevel1562FotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.CONNECTION_ERROR);
        }

        // If stages are still queued, a 2000 ms response timer lets RetryTask resend the current
        // stage's commands. With an empty queue, a running commit or a busy flow triggers a fresh
        // info query in the mode recorded by mIsTws.
        @Override
        public void onHostInitialized() {
            gLogger.d(TAG, "onHostInitialized");

            if (mStagesQueue != null && !mStagesQueue.isEmpty()) {
                gLogger.d(TAG, "mStagesQueue is not empty");
                startRspTimer(2000);
            } else if (FotaStage.gIsDoingCommit || mIsBusy) {
                queryAfterConnected();
            }
        }
    };

    /**
     * Reply path for every packet from the host. mFlowLock serializes it with DelayedCmdTask and
     * cleanForStop.
     */
    protected HostDataListener mHostDataListener = new HostDataListener() {
        @Override
        public boolean onHostPacketReceived(byte[] rxRawData) {
            synchronized (mFlowLock) {
                if (mCurrentStage == null) {
                    return false;
                }

                if (mCurrentStage.isWaitingResp() == false) {
                    gLogger.d(TAG, "mIsWaitingResp == false");
                    return false;
                }

                // Packets must hold at least six bytes. raceId is built from bytes 4 and 5, and
                // raceType is byte 1.
                int raceId = Converter.bytesToU16(rxRawData[5], rxRawData[4]);
                byte raceType = rxRawData[1];

                gLogger.d(TAG, "received raceId: " + String.format("%04X", raceId) + ", raceType: " + String.format("%02X", (int) raceType));

                // A packet arriving while no reply is awaited, or one the stage does not expect,
                // returns false and leaves every timer running.
                boolean isExpected = mCurrentStage.isExpectedResp(raceType, raceId, rxRawData);
                if (isExpected == false) {
                    gLogger.d(TAG, "not the expected race ID or Type");
                    return false;
                }

                // A stopped stage still consumes its own replies and returns true, but nothing
                // further happens.
                if (mCurrentStage.isStopped()) {
                    gLogger.d(TAG, "mCurrentStage.isStopped()");
                    return true;
                }


                // The stage updates its own task counts, completion and error state from the
                // reply. Here the status is inspected only for -4 and for the device-busy values.
                byte status = mCurrentStage.handleResp(raceId, rxRawData, raceType);
                gLogger.d(TAG, "status = " + Converter.byte2HexStr(status));

                // A status of -4 returns false before stopRspRelatedTimer runs, so the pending
                // response timer still fires if no other reply comes.
                if (status == -4) {
                    return false;
                }


                // Every other handled reply stops the response timer. The not-completed path
                // re-arms it when more replies are awaited.
                stopRspRelatedTimer();

                // On a stage error the listener gets the stage index, code and message. Stop and
                // resume commands then go straight to the host with reason 1 instead of through
                // the queue.
                if (mCurrentStage.isErrorOccurred()) {
                    gLogger.d(TAG, "mCurrentStage.isErrorOccurred()");
                    mCurrentStage.stop();
                    gLorvevel1562FotaListenerMgr.notifyAppListenerError(mCurrentStage.getFotaStageIndex(), mCurrentStage.getErrorCode(), mCurrentStage.getErrorMsg());
                    // send stop command, stop reason 1
                    sendCancelCmdByReason((byte) 1);
                    return true;
                } else {
                    // Each accepted reply lowers gSentCmdCount by one. The count is zeroed
                    // whenever a new stage starts or a retry resends.
                    FotaStage.gSentCmdCount--;
                    gLogger.d(TAG, "got Rsp gSentCmdCount = " + FotaStage.gSentCmdCount);
                    int completedTaskCount = mCurrentStage.getCompletedTaskCount();
                    int totalTaskCount = mCurrentStage.getTotalTaskCount();

                    // When the stage is done, this counts it, cancels any pending delayed send and
                    // reports progress before choosing the next stage.
                    if (mCurrentStage.isCompleted()) {
                        gLogger.d(TAG, "Completed: " + mCurrentStage.getClass().getSimpleName());
                        mCompletedStageCount++;
                        stopDelayedCmdTimer();
                        notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage, completedTaskCount, totalTaskCount);

                        // A zero partition start address recorded during the flow stops it here.
                        // The listener is told the flow was interrupted, and no next stage starts,
                        // so the queue and mIsBusy stay as they are.
                        if (mQueryAddressIsUnreasonable) {
                            gLorvevel1562FotaListenerMgr.notifyAppListenerInterrupted("Partition length not matched");
                            return true;
                        }

                        String mStageName = mCurrentStage.getClass().getSimpleName();

                        LinkedList<FotaStage> SKIP_list = null;
                        /********************* skip stages **********************/
                        ILorvevelFotaStage.SKIP_TYPE skip_type = mCurrentStage.getSkipType();
                        // Skipped stages are added to mCompletedStageCount up front, so progress
                        // can still reach the total. Example: compare finishing as the 6th of 13
                        // stages under All_stages, which lists erase and program, moves the count
                        // from 5 to 6 and then to 8.
                        if (skip_type == ILorvevelFotaStage.SKIP_TYPE.None) {
                            //do nothing
                        } else {
                            SKIP_list = mCurrentStage.getStagesForSkip(mCurrentStage.getSkipType());
                            if (SKIP_list != null) {
                                mCompletedStageCount += SKIP_list.size();
                            }
                        }
                        // All_stages with a non-null list falls through to the filtering cases.
                        // With a null list it only informs the listener, and the queue runs on
                        // unchanged. Sinlge_StateUpdate_stages filters only when a list exists,
                        // and every other type leaves the queue alone.
                        switch (skip_type) {
                            case All_stages:
                                if (SKIP_list == null) {
                                    gLorvevel1562FotaListenerMgr.notifyAppListenerInterrupted("Interrupted: all partitions are the same, skip the other stages.");
                                    break;
                                }
                            case Compare_stages:
                            case Erase_stages:
                            case Program_stages:
                            case CompareErase_stages:
                            case Client_Erase_stages: {
                                mStagesQueue = reGenStageQueue(skip_type);
                                break;
                            }
                            case Sinlge_StateUpdate_stages: {
                                if (SKIP_list != null) {
                                    mStagesQueue = reGenStageQueue(skip_type);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        /*********************************************************/

                        mCurrentStage = mStagesQueue.poll();

                        // If a next stage exists, gSentCmdCount is reset and that stage starts. An
                        // empty queue ends the flow: both busy flags are cleared and completion is
                        // reported with the last stage's class name. The scheduler is unlocked on
                        // both paths.
                        if (mCurrentStage != null) {
                            FotaStage.gSentCmdCount = 0;
                            gLorvevel1562FotaListenerMgr.notifyAppListnerStatus("Started: " + mCurrentStage.getClass().getSimpleName());
                            mCurrentStage.start();
                        } else {
                            gLogger.d(TAG, "notifyAppListenerCompleted");
                            mIsBusy = false;
                            FotaStage.gIsDeviceBusy = false;
                            gLorvevel1562FotaListenerMgr.notifyAppListenerCompleted("Completed:" + mStageName);
                        }
                        mAbstractHost.unlockScheduler("LorvevelFOTA");
                    } else {
                        // When the stage is not finished, this reports partial progress, derives
                        // the busy flag from the status and lets actionAfterStageNotCompleted
                        // decide whether to send more, wait or delay.
                        notifyAppListenerProgress(mProgressRoleIndex, mCurrentStage, completedTaskCount, totalTaskCount);

                        //Device is busy in back to back case
                        if (status == -48 || status == -47) {
                            // Only a status of -48 or -47 marks the device busy. Any other status
                            // clears the flag, so one ordinary reply ends a busy period.
                            FotaStage.gIsDeviceBusy = true;
                        } else {
                            FotaStage.gIsDeviceBusy = false;
                        }
                        
                        actionAfterStageNotCompleted(raceType);
                    }
                }

                return true;
            }
        }

        @Override
        public void onHostScheduleTimeout(TxScheduler.ITxScheduledData iTxScheduledData) {

        }
    };

    /**
     * Decides what follows a partial reply. If the stage has no commands left to send, it only
     * arms the 6000 ms response timer and waits. Otherwise, when the reply type matches the
     * stage's response type, one of two things happens. A busy device arms the response timer plus
     * a delayed send after getDelayPollTime ms, unless a delay is already pending. An idle device
     * sends the next batch at once. A reply of any other type changes nothing.
     */
    private void actionAfterStageNotCompleted(int rspType) {
        gLogger.d(TAG, "actionAfterStageNotCompleted");

        if (mCurrentStage.isCmdQueueEmpty()) {
            gLogger.d(TAG, "mCurrentStage.isCmdQueueEmpty()");
            startRspTimer();
            return;
        }

        if (rspType == mCurrentStage.getRespType()) {
            if (FotaStage.gIsDeviceBusy) {
                // Checking for an existing delay timer keeps repeated busy replies from pushing
                // the delay back. DelayedCmdTask nulls the field when it fires.
                if (mTimerForDelayedCmd == null) {
                    gLogger.d(TAG, "start mTimerForDelayedCmd");
                    startRspTimer();
                    startDelayedCmdTimer(FotaStage.getDelayPollTime());
                }
            } else {
                // The device is idle again, so any pending delay is dropped and the next batch is
                // sent at once.
                stopDelayedCmdTimer();
                mCurrentStage.prePoolCmdQueue();
            }
        }
    }

    /**
     * Detaches both host listeners registered under TAG and clears the app listeners. The timers,
     * the queue and the current stage are not touched.
     */
    public final void destroy() {
        gLogger.d(TAG, "destroy()");

        if (mAbstractHost != null) {
            mAbstractHost.removeHostStateListener(TAG);
            mAbstractHost.removeHostDataListener(TAG);
        }

        gLorvevel1562FotaListenerMgr.clear();
    }

    public final LinkParam getLinkParam() {
        return mLinkParam;
    }

    /**
     * Used by the Context constructor. In that path mAbstractHost has not been assigned, so the
     * registration block is skipped and host events do not reach this manager.
     */
    private void init(LorvevelLinker lorvevelLinker) {

        mLorvevelLinker = lorvevelLinker;
        mCtx = mLorvevelLinker.getContext();

        gLorvevel1562FotaListenerMgr = new Lorvevel1562FotaListenerMgr();

        if (mAbstractHost != null) {
            boolean isOk = mAbstractHost.addHostStateListener(TAG, mHostStateListener);
            if (!isOk) {
                gLogger.e(TAG, "failed to addHostStateListener");
            }

            isOk = mAbstractHost.addHostDataListener(TAG, mHostDataListener);
            if (!isOk) {
                gLogger.e(TAG, "failed to addHostDataListener");
            }
        }
    }

    /**
     * Looks up the host for bdAddr. If the linker returns none, mAbstractHost and mLinkParam stay
     * null and no listeners are registered. The send, unlock and cancel paths all need a host.
     */
    public Lorvevel1562FotaMgr(String bdAddr, LorvevelLinker lorvevelLinker) {
        gLorvevel1562FotaListenerMgr = new Lorvevel1562FotaListenerMgr();

        mBdAddr = bdAddr;
        mLorvevelLinker = lorvevelLinker;
        mAbstractHost = mLorvevelLinker.getHost(mBdAddr);
        mLinkParam = mAbstractHost != null ? mAbstractHost.getLinkParam() : null;
        mCtx = mLorvevelLinker.getContext();

        if (mAbstractHost != null) {
            boolean isOk = mAbstractHost.addHostStateListener(TAG, mHostStateListener);
            if (!isOk) {
                gLogger.e(TAG, "failed to addHostStateListener");
            }

            isOk = mAbstractHost.addHostDataListener(TAG, mHostDataListener);
            if (!isOk) {
                gLogger.e(TAG, "failed to addHostDataListener");
            }
        }
    }

    /**
     * Builds its own LorvevelLinker from the context. mBdAddr, mAbstractHost and mLinkParam stay
     * null.
     */
    public Lorvevel1562FotaMgr(Context ctx) {
        LorvevelLinker link = new LorvevelLinker(ctx);
        init(link);
    }

    public final LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }

    public final Dst getAwsPeerDst() {
        return mAwsPeerdst;
    }

    public final void setAwsPeerDst(Dst dst) {
        mAwsPeerdst = dst;
    }

    public final File getAgentFotaBinFile() {
        return mFotaAgentBinFile;
    }

    public final File getPartnerFotaBinFile() {
        return mFotaPartnerBinFile;
    }

    public final File getFotaFileSystemBinFile() {
        return mFotaFileSystemBinFile;
    }


    public final FotaDualSettings getFotaDualSettings() {
        return mFotaDualSettings;
    }


    /**
     * Replaces any pending delayed send with a new one-shot Timer that runs DelayedCmdTask after
     * delayedTime ms. Every call creates a new Timer object.
     */
    public final void startDelayedCmdTimer(int delayedTime) {
        gLogger.d(TAG, "startDelayedCmdTimer");
        synchronized (mDelayedCmdTimerLock) {
            stopDelayedCmdTimer();
            gLogger.d(TAG, "new mTimerForDelayedCmd");
            mTimerForDelayedCmd = new Timer();
            mTimerTaskForDelayedCmd = new DelayedCmdTask();
            mTimerForDelayedCmd.schedule(mTimerTaskForDelayedCmd, delayedTime);
        }
    }

    /**
     * Cancels the timer that delays sending the next command(s) while the device is busy.
     */
    final void stopDelayedCmdTimer() {

        // Cancels both the Timer and its task and nulls the fields. The null field is what allows
        // actionAfterStageNotCompleted to arm another delay. With nothing pending it only logs.
        gLogger.d(TAG, "stopDelayedCmdTimer");
        synchronized (mDelayedCmdTimerLock) {
            if (mTimerForDelayedCmd != null) {
                mTimerForDelayedCmd.cancel();
                mTimerForDelayedCmd = null;
                gLogger.d(TAG, "canceled mTimerForDelayedCmd");
            }

            if (mTimerTaskForDelayedCmd != null) {
                mTimerTaskForDelayedCmd.cancel();
                mTimerTaskForDelayedCmd = null;
                gLogger.d(TAG, "canceled mTimerTaskForDelayedCmd");
            }
        }
    }


    /**
     * Fires once when the busy delay ends. Under mFlowLock it sends the current stage's next
     * batch, or reports INTERRUPTED when no stage is running, and then clears its own timer.
     */
    class DelayedCmdTask extends TimerTask {

        @Override
        public final void run() {
            gLogger.d(TAG, "DelayedCmdTask()");

            synchronized (mFlowLock) {
                if (mCurrentStage != null) {
                    gLogger.d(TAG, mCurrentStage.getClass().getSimpleName() + ": send next cmd");
                    mCurrentStage.prePoolCmdQueue();
                } else {
                    gLorvevel1562FotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.INTERRUPTED);
                }

                // Nulling mTimerForDelayedCmd here lets the next busy reply arm a new delay.
                // Cancelling a Timer from inside its own task is allowed.
                stopDelayedCmdTimer();
            }
        }
    }

    /**
     * Repeats the info query for the last recorded mode. The single-device case always queries the
     * agent role.
     */
    protected final void queryAfterConnected() {
        gLogger.d(TAG, "queryAfterConnected()");
        if (mIsTws) {
            queryDualFotaInfo();
        } else {
            querySingleFotaInfo();
        }
    }

    /**
     * Opens a new FileInputStream on mFotaAgentBinFile on every call and replaces the stored
     * stream. A missing file is reported to the listener as EXCEPTION and returns null.
     * setInputFile must set the file first, because a null File is not caught here.
     */
    public final InputStream getFotaAgentInputStream() {
        try {
            mFotaAgentInputStream = new FileInputStream(mFotaAgentBinFile);

        } catch (FileNotFoundException e) {
            gLorvevel1562FotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION, e.getMessage());
            return null;
        }
        return mFotaAgentInputStream;
    }

    public final InputStream getFotaPartnerInputStream() {
        try {
            mFotaPartnerInputStream = new FileInputStream(mFotaPartnerBinFile);

        } catch (FileNotFoundException e) {
            gLorvevel1562FotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION, e.getMessage());
            return null;
        }
        return mFotaPartnerInputStream;
    }

    /**
     * Tries to rewind the stored stream first. The stream stored here is a FileInputStream, whose
     * reset throws IOException, so every call after the first reopens mFotaFileSystemBinFile. Any
     * failure, including a null file, is reported as EXCEPTION and returns null.
     */
    public final InputStream getFotaFileSystemInputStream() {
        gLogger.d(TAG, "getFotaFileSystemInputStream()");
        try {
            if (mFotaFileSystemInputStream != null) {
                try {
                    mFotaFileSystemInputStream.reset();
                } catch (Exception e1) {
                    mFotaFileSystemInputStream = new FileInputStream(mFotaFileSystemBinFile);
                }
            } else {
                mFotaFileSystemInputStream = new FileInputStream(mFotaFileSystemBinFile);
            }
        } catch (Exception e) {
            gLorvevel1562FotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.EXCEPTION, e.getMessage());
            return null;
        }
        return mFotaFileSystemInputStream;
    }

    /**
     * Narrows the long size to int, so sizes above Integer.MAX_VALUE bytes wrap around.
     */
    public final int getFotaFileSystemInputStreamSize() {
        return (int) mFotaFileSystemInputStreamSize;
    }

    public final int getFotaPartitionStartAddress() {
        return mFotaPartitionStartAddress;
    }

    /**
     * Zero sets mQueryAddressIsUnreasonable and any other value clears it. The flag is checked
     * each time a stage completes.
     */
    public final void setFotaPartitionStartAddress(int partitionStartAddr) {
        mFotaPartitionStartAddress = partitionStartAddr;

        if (partitionStartAddr == 0) {
            mQueryAddressIsUnreasonable = true;
        } else {
            mQueryAddressIsUnreasonable = false;
        }
    }

    /**
     * Defaults to false, so a flow in which no address is recorded is never halted by this check.
     */
    private boolean mQueryAddressIsUnreasonable = false;

    public final int getFotaStagePrePollSize() {
        return FotaStage.getPrePollSize();
    }

    public final void setFotaStorageType(byte fotaStorageType) {
        mAgentFotaStorageType = fotaStorageType;
    }

    public final byte getFotaStorageType() {
        return mAgentFotaStorageType;
    }

    /**
     * Maps a single-device state to the next step. Each branch either notifies the listeners or
     * replaces the queue with a commit or reset flow. Any unlisted value, including the start
     * value 0xFFFF, reports StartFota.
     */
    protected void handleQueriedStates(int fotaState) {
        gLogger.d(TAG, "handleQueriedStates()");
        gLogger.d(TAG, "queryState = " + fotaState);
        switch (fotaState) {
            case 0x0101:
                // For 0x0101 with a file-system update pending, StartFota and then
                // RestoreNewFileSystem are reported. Nothing is queued in this case.
                if (mIsNeedToUpdateFileSystem == true) {
                    gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                    gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.RestoreNewFileSystem);
                } else {
                    // Offered onto the queue of the flow now running, so it runs after the stages
                    // still queued there. mTotalStageCount was fixed when the flow started and
                    // does not include it.
                    mStagesQueue.offer(new FotaStage_WriteState(this, 0xFFFF));
                    gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                }
                break;
            // 0x0211 is the value the single-device fota partition flow writes just before its
            // closing state query.
            case 0x0211:
                startSingleCommit();
                break;
            // 0x0222 matches the 0x222 that the single-device file-system flow writes before its
            // closing state query.
            case 0x0222:
                startSingleReset();
                break;
            default:
                gLorvevel1562FotaListenerMgr.notifySingleAction(FotaSingleActionEnum.StartFota);
                break;
        }
    }

    /**
     * Decides the dual next step from both stored states, checked in this order. Both 0x0101
     * reports RestoreNewFileSystem, and either one at 0x0101 reports StartFota. Both 0x0311 starts
     * the commit, and both 0x0322 starts the reset. Anything else reports StartFota only when
     * flash operations are allowed. Example: agent 0x0311 with partner 0x0101 matches the second
     * branch.
     */
    protected void handleTwsQueriedStates() {
        gLogger.d(TAG, "handleTwsQueriedStates()");
        if (mIsFlashOperationAllowed) {
            gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
        }

        if (mAgentFotaState == 0x0101 && mPartnerFotaState == 0x0101) {
            gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.RestoreNewFileSystem);
        } else if (mAgentFotaState == 0x0101 || mPartnerFotaState == 0x0101) {
            gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
        } else if (mAgentFotaState == 0x0311 && mPartnerFotaState == 0x0311) {
            // Both sides at 0x0311 is what the dual fota flow writes. startTwsCommit replaces the
            // current queue.
            gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.TwsCommit);
            this.startTwsCommit();
        } else if (mAgentFotaState == 0x0322 && mPartnerFotaState == 0x0322) {
            gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.Reset);
            this.startTwsReset();
        } else {
            if (mIsFlashOperationAllowed) {
                gLorvevel1562FotaListenerMgr.notifyDualAction(FotaDualActionEnum.StartFota);
            }
        }
    }

    /**
     * Reads the static flag, so the answer covers every manager instance.
     */
    public static boolean isBusy() {
        return mIsBusy;
    }

    /**
     * The overall percentage is only logged: (completed tasks / total tasks + finished stages) *
     * 100 / total stages. Example: 50 of 200 tasks with 3 of 10 stages done gives (0.25 + 3) * 100
     * / 10 = 32.5, logged as 32. The listener receives the raw counts instead. A total task count
     * of zero yields a non-finite float rather than an exception.
     */
    protected void notifyAppListenerProgress(AgentPartnerEnum FORWHICH, ILorvevelFotaStage CURSTAGE, int CurrentStageComlitedTaskCount, int CurrentStageTotalTaskCount) {
        float progress = (float) CurrentStageComlitedTaskCount / CurrentStageTotalTaskCount;
        progress += mCompletedStageCount;
        progress = progress * 100 / mTotalStageCount;
        Log.d(TAG, "over-all progress: " + (int) progress);
        String stageName = CURSTAGE.getClass().getSimpleName();
        gLorvevel1562FotaListenerMgr.onProgressUpdated(stageName, mCompletedStageCount, mTotalStageCount, CurrentStageComlitedTaskCount, CurrentStageTotalTaskCount);
    }

    /**
     * Clears the old queue and always installs a new empty ConcurrentLinkedQueue. The completed
     * count is reset only when an old queue existed.
     */
    protected final void renewStageQueue() {
        if (mStagesQueue != null) {
            mStagesQueue.clear();
            mCompletedStageCount = 0;
        }

        mStagesQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Bytes 0 and 1 form the state with byte 1 high: {0x11, 0x02} gives (0x02 << 8) | 0x11 =
     * 0x0211. The array needs at least two bytes. In single-device mode the state is reported with
     * the agent version and acted on at once. In TWS mode it is only stored for
     * setClientFotaState.
     */
    public final void setAgentFotaState(byte[] queryState) {
        mStrAgentStateEnum = Converter.byte2HerStrReverse(queryState);
        gLogger.d(TAG, "RACE_FOTA_QUERY_STATE Agent state: " + mStrAgentStateEnum);
        mAgentFotaState = (queryState[1] & 0xff) << 8 | queryState[0] & 0xff;
        if (!mIsTws) {
            notifySingleFotaInfo(mStrAgentStateEnum, mAgentVersion);
            handleQueriedStates(mAgentFotaState);
        }
    }

    /**
     * Updates the shared mSingleFotaInfo in place and hands it to the listeners. The single-device
     * partner path also comes through here, so the state and version fields then hold partner
     * values while the audio channel is still the agent's.
     */
    private void notifySingleFotaInfo(String agentFotaState, String agentVersion) {
        gLogger.d(TAG, "notifySingleFotaInfo");
        mSingleFotaInfo.agentFotaState = agentFotaState;
        mSingleFotaInfo.agentVersion = agentVersion;
        mSingleFotaInfo.agentAudioChannelSetting = mAgentAudioChannel;
        gLorvevel1562FotaListenerMgr.onSingleFotaInfoUpdated(mSingleFotaInfo);
    }

    /**
     * Turns the raw bytes into a hex string without spaces and converts that with
     * hexStrToAsciiStr. The result is only stored until a later info notification reads it.
     */
    public final void setAgentVersion(byte[] fotaVersion) {
        String vHexString = Converter.byte2HexStr(fotaVersion).replace(" ", "");
        mAgentVersion = Converter.hexStrToAsciiStr(vHexString);
    }

    /**
     * An empty array is stored as the literal Empty. In either case the listener is told at once,
     * with the AGENT role.
     */
    public final void setAgentRofsVersion(byte[] rofsVersion) {
        if (rofsVersion.length == 0) {
            mAgentFsVersion = "Empty";

        } else {
            String rofsVersionHexStr = Converter.byte2HexStr(rofsVersion).replace(" ", "");
            mAgentFsVersion = Converter.hexStrToAsciiStr(rofsVersionHexStr);
        }
        gLogger.d(TAG, "mAgentFsVersion= " + mAgentFsVersion);
        gLorvevel1562FotaListenerMgr.onFileSystemVersionReceived(AgentPartnerEnum.AGENT, mAgentFsVersion);
    }

    /**
     * Arrays longer than 20 bytes are split at fixed offsets: version in bytes 0 to 5, release
     * date in 6 to 8, company name in 9 to 28 and model name in 29 to 48. Such arrays must
     * therefore hold at least 49 bytes, or arraycopy throws IndexOutOfBoundsException. The results
     * go into mSingleFotaInfo.
     */
    public final void setAgentFwInfo(byte[] fwInfo) {

        if (fwInfo.length > 20) {
            byte[] Version = new byte[6];
            byte[] ReleaseDate = new byte[3];
            byte[] CompanyName = new byte[20];
            byte[] ModelName = new byte[20];

            System.arraycopy(fwInfo, 0, Version, 0, 6);
            System.arraycopy(fwInfo, 6, ReleaseDate, 0, 3);
            System.arraycopy(fwInfo, 9, CompanyName, 0, 20);
            System.arraycopy(fwInfo, 29, ModelName, 0, 20);

            String cmpAHexString = Converter.byte2HexStr(CompanyName).replace(" ", "");
            mSingleFotaInfo.agentCompanyName = Converter.hexStrToAsciiStr(cmpAHexString);
            cmpAHexString = Converter.byte2HexStr(ModelName).replace(" ", "");
            mSingleFotaInfo.agentModelName = Converter.hexStrToAsciiStr(cmpAHexString);

            // 2000 is added to the first date byte as an int before any string joining. The bytes
            // are signed, so a value above 127 shows as negative.
            mSingleFotaInfo.agentReleaseDate = 2000 + ReleaseDate[0] + "/" + ReleaseDate[1] + "/" + ReleaseDate[2];

            int version1 = Converter.bytesToU16(Version[3], Version[2]);
            int version2 = Converter.bytesToU16(Version[5], Version[4]);
        } else {
            String cmpAHexString = Converter.byte2HexStr(fwInfo).replace(" ", "");
            mSingleFotaInfo.agentModelName = Converter.hexStrToAsciiStr(cmpAHexString);
        }

    }

    /**
     * Only the value 2 marks the agent as the right side. Every other value, including the start
     * value -1, clears the flag.
     */
    public final void setAgentAudioChannel(byte audioChannel) {
        mAgentAudioChannel = audioChannel;

        if (audioChannel == 2) {
            mIsAgentRightSide = true;
        } else {
            mIsAgentRightSide = false;
        }
    }

    /**
     * Keeps the last value read for each NV key and side, creating the map on first use.
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so both arguments
     * must be non-null. The array is stored without copying.
     */
    public final void addReadNvKeyEvent(String nvKey, byte[] nvValue, boolean isAgent) {
        if (isAgent) {
            if (mAgentReadNvkeyMap == null) {
                mAgentReadNvkeyMap = new ConcurrentHashMap<>();
            }

            if (mAgentReadNvkeyMap.containsKey(nvKey)) {
                mAgentReadNvkeyMap.remove(nvKey);
            }
            mAgentReadNvkeyMap.put(nvKey, nvValue);
        } else {
            if (mPartnerReadNvkeyMap == null) {
                mPartnerReadNvkeyMap = new ConcurrentHashMap<>();
            }

            if (mPartnerReadNvkeyMap.containsKey(nvKey)) {
                mPartnerReadNvkeyMap.remove(nvKey);
            }

            mPartnerReadNvkeyMap.put(nvKey, nvValue);
        }
    }

    /**
     * Also creates the map when it is missing, so a remove before any add leaves an empty map
     * instead of null. A key that is not present is ignored.
     */
    public final void removeReadNvKeyEvent(String nvKey, boolean isAgent) {
        if (isAgent) {
            if (mAgentReadNvkeyMap == null) {
                mAgentReadNvkeyMap = new ConcurrentHashMap<>();
            }

            if (mAgentReadNvkeyMap.containsKey(nvKey)) {
                mAgentReadNvkeyMap.remove(nvKey);
            }
        } else {
            if (mPartnerReadNvkeyMap == null) {
                mPartnerReadNvkeyMap = new ConcurrentHashMap<>();
            }

            if (mPartnerReadNvkeyMap.containsKey(nvKey)) {
                mPartnerReadNvkeyMap.remove(nvKey);
            }
        }
    }

    /**
     * Returns null when the side has no map yet or the key was never stored. Otherwise it returns
     * the stored array itself.
     */
    public final byte[] getReadNvKeyEvent(String nvKey, boolean isAgent) {
        if (isAgent) {
            if (mAgentReadNvkeyMap != null && mAgentReadNvkeyMap.containsKey(nvKey)) {
                return mAgentReadNvkeyMap.get(nvKey);
            }
        } else {
            if (mPartnerReadNvkeyMap != null && mPartnerReadNvkeyMap.containsKey(nvKey)) {
                return mPartnerReadNvkeyMap.get(nvKey);
            }
        }

        return null;
    }

    /**
     * Builds the partner state from the same two bytes as setAgentFotaState, calling bytesToU16
     * with byte 1 first. In TWS mode it publishes the combined info and runs the dual decision
     * against the agent state already stored. Otherwise it reports and acts on the partner state
     * as a single device.
     */
    public final void setClientFotaState(byte[] queryState) {
        mPartnerFotaState = Converter.bytesToU16(queryState[1], queryState[0]);

        mStrPartnerStateEnum = Converter.byte2HerStrReverse(queryState);
        gLogger.d(TAG, "RACE_FOTA_QUERY_STATE Partner state: " + mStrPartnerStateEnum);

        if (mIsTws) {
            notifyDualFotaInfo();
            handleTwsQueriedStates();
        } else {
            notifySingleFotaInfo(mStrPartnerStateEnum, mClientVersion);
            handleQueriedStates(mPartnerFotaState);
        }
    }

    /**
     * Copies the latest strings and audio channels for each side into mDualFotaInfo. The agent
     * firmware details come from mSingleFotaInfo, where setAgentFwInfo writes them.
     * setPartnerFwInfo writes the partner details straight into mDualFotaInfo.
     */
    private void notifyDualFotaInfo() {
        gLogger.d(TAG, "notifyDualFotaInfo");
        mDualFotaInfo.agentFotaState = mStrAgentStateEnum;
        mDualFotaInfo.partnerFotaState = mStrPartnerStateEnum;
        mDualFotaInfo.agentVersion = mAgentVersion;
        mDualFotaInfo.partnerVersion = mClientVersion;
        mDualFotaInfo.agentAudioChannelSetting = mAgentAudioChannel;
        mDualFotaInfo.partnerAudioChannelSetting = mClientAudioChannel;

        mDualFotaInfo.agentCompanyName = mSingleFotaInfo.agentCompanyName;
        mDualFotaInfo.agentModelName = mSingleFotaInfo.agentModelName;
        mDualFotaInfo.agentReleaseDate = mSingleFotaInfo.agentReleaseDate;

        gLorvevel1562FotaListenerMgr.onDualFotaInfoUpdated(mDualFotaInfo);
    }

    /**
     * Uses the same conversion as setAgentVersion and stores the result as the partner version.
     */
    public final void setPartnerVersion(byte[] fotaVersion) {
        String vHexString = Converter.byte2HexStr(fotaVersion).replace(" ", "");
        mClientVersion = Converter.hexStrToAsciiStr(vHexString);
    }

    /**
     * Same handling as setAgentRofsVersion, but the value is reported with the PARTNER role.
     */
    public final void setPartnerRofsVersion(byte[] rofsVersion) {

        if (rofsVersion.length == 0) {
            mClientFsVersion = "Empty";

        } else {
            String rofsVersionHexStr = Converter.byte2HexStr(rofsVersion).replace(" ", "");
            mClientFsVersion = Converter.hexStrToAsciiStr(rofsVersionHexStr);
        }

        gLorvevel1562FotaListenerMgr.onFileSystemVersionReceived(AgentPartnerEnum.PARTNER, mClientFsVersion);
    }


    /**
     * Uses the same fixed layout and 49-byte minimum as setAgentFwInfo, but the results go into
     * mDualFotaInfo's partner fields.
     */
    public final void setPartnerFwInfo(byte[] fwInfo) {

        if (fwInfo.length > 20) {
            byte[] Version = new byte[6];
            byte[] ReleaseDate = new byte[3];
            byte[] CompanyName = new byte[20];
            byte[] ModelName = new byte[20];

            System.arraycopy(fwInfo, 0, Version, 0, 6);
            System.arraycopy(fwInfo, 6, ReleaseDate, 0, 3);
            System.arraycopy(fwInfo, 9, CompanyName, 0, 20);
            System.arraycopy(fwInfo, 29, ModelName, 0, 20);

            String cmpBHexString = Converter.byte2HexStr(CompanyName).replace(" ", "");
            mDualFotaInfo.partnerCompanyName = Converter.hexStrToAsciiStr(cmpBHexString);
            cmpBHexString = Converter.byte2HexStr(ModelName).replace(" ", "");
            mDualFotaInfo.partnerModelName = Converter.hexStrToAsciiStr(cmpBHexString);

            mDualFotaInfo.partnerReleaseDate = 2000 + ReleaseDate[0] + "/" + ReleaseDate[1] + "/" + ReleaseDate[2];

            int version1 = Converter.bytesToU16(Version[3], Version[2]);
            int version2 = Converter.bytesToU16(Version[5], Version[4]);
        } else {
            String cmpBHexString = Converter.byte2HexStr(fwInfo).replace(" ", "");
            mDualFotaInfo.partnerModelName = Converter.hexStrToAsciiStr(cmpBHexString);
        }
    }

    /**
     * Only stores the value. Unlike setAgentAudioChannel, it does not touch mIsAgentRightSide.
     */
    public final void setPartnerAudioChannel(byte audioChannel) {
        mClientAudioChannel = audioChannel;
    }

    public final void setFlashOperationAllowed(boolean flashOperationAllowed) {
        mIsFlashOperationAllowed = flashOperationAllowed;
    }

    public final void setFotaPartitionLength(int partitionLength) {
        mFotaPartitionLength = partitionLength;
    }

    /**
     * @param file     : bin file path name
     * @param binType  : 0 agent bin, 1 partner bin, 2 file system bin
     * @return boolean		: whether the bin type is valid
     */
    protected final boolean setInputFile(String file, int binType) {

        // Records a file and its size in a slot: 0 for agent, 1 for partner, 2 for file system.
        // File.length() returns 0 for a missing file, so a bad path still returns true here and
        // fails later when the stream is opened. A null path or a type outside 0 to 2 returns
        // false and leaves every slot as it was.
        gLogger.d(TAG, "setInputFile()");
        gLogger.d(TAG, "filePath= " + file);
        gLogger.d(TAG, "type= " + binType);

        //check parameters
        if (file == null) {
            gLogger.e(TAG, "filePath is null");
            return false;
        }

        if (binType < 0 || binType > 2) {
            return false;
        } else {

            switch (binType) {
                case 0: //agent
                    gLogger.d(TAG, "fota Agent bin: " + file);
                    mFotaAgentBinFile = new File(file);
                    mFotaAgentInputStreamSize = mFotaAgentBinFile.length();
                    gLogger.d(TAG, "fota Agent bin size: " + mFotaAgentInputStreamSize);
                    return true;

                case 1: //partner
                    gLogger.d(TAG, "fota Partner bin: " + file);
                    mFotaPartnerBinFile = new File(file);
                    mFotaPartnerInputStreamSize = mFotaPartnerBinFile.length();
                    gLogger.d(TAG, "fota Partner bin size: " + mFotaPartnerInputStreamSize);
                    return true;

                case 2: //filesystem
                    gLogger.d(TAG, "fota file system bin: " + file);
                    mFotaFileSystemBinFile = new File(file);
                    mFotaFileSystemInputStreamSize = mFotaFileSystemBinFile.length();
                    gLogger.d(TAG, "fota file system bin size: " + mFotaFileSystemInputStreamSize);
                    return true;
            }
        }

        return false;
    }

    /**
     * Stores the flag and tells the listeners. Both query flows reset it to false before they run.
     */
    public final void setNeedToUpdateFileSystem(boolean isNeedToUpdateFileSystem) {
        mIsNeedToUpdateFileSystem = isNeedToUpdateFileSystem;
        gLogger.d(TAG, "mIsNeedToUpdateFileSystem = " + mIsNeedToUpdateFileSystem);
        gLorvevel1562FotaListenerMgr.onFileSystemTypeReceived(mIsNeedToUpdateFileSystem);
    }

    /**
     * start to issue RACE commands via RACE stages
     */
    protected final void startPollStagetQueue() {

        // Marks the manager busy, takes the queue size as mTotalStageCount, zeroes the completed
        // count and starts the first stage. The queue must not be empty: poll would return null
        // and start would throw NullPointerException.
        mIsBusy = true;
        mTotalStageCount = mStagesQueue.size();
        mCompletedStageCount = 0;

        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    public final void addListener(String id, Lorvevel1562FotaListener listener) {
        gLorvevel1562FotaListenerMgr.addListener(id, listener);
    }

    public final void removeListener(String id) {
        gLorvevel1562FotaListenerMgr.removeListener(id);
    }

    /**
     * Immediate stop, used on stage errors (reason 1) and on exhausted retries (reason 2). It
     * stops the current stage and empties the queue and timers. It then builds the stop packets
     * and, outside background mode, the resume-DSP packets, and sends them straight to the host
     * without waiting for replies, partner first in TWS mode. Any exception is logged and
     * swallowed.
     */
    private void sendCancelCmdByReason(byte reason) {
        gLogger.d(TAG, "sendCancelCmdByReason(): stopReason= " + reason);
        try {
            if (mCurrentStage != null) {
                mCurrentStage.stop();
            }

            if (mStagesQueue != null) {
                mStagesQueue.clear(); //clean stages
            }

            // cleanForStop empties the queue again under mFlowLock and cancels both timers, so no
            // retry or delayed send follows the stop.
            cleanForStop();

            byte[] rsvBytes = {(byte) 0xFF};

            if (mIsTws) {
                FotaStage_06_StopRelay stopRelay = new FotaStage_06_StopRelay(this, rsvBytes, reason);
                stopRelay.genRacePackets();
                mAbstractHost.send(stopRelay.getCmd().getRaw());
                if (!isBackgroundMode()) {
                    FotaStage_ResumeDspRelay resumDspRelay = new FotaStage_ResumeDspRelay(this);
                    resumDspRelay.genRacePackets();
                    mAbstractHost.send(resumDspRelay.getCmd().getRaw());
                }
            }

            // The agent stop is always sent, in single-device and TWS mode alike.
            FotaStage_06_Stop stopRlay = new FotaStage_06_Stop(this, rsvBytes, reason);
            stopRlay.genRacePackets();
            mAbstractHost.send(stopRlay.getCmd().getRaw());
            if (!isBackgroundMode()) {
                FotaStage_ResumeDsp resumDsp = new FotaStage_ResumeDsp(this);
                resumDsp.genRacePackets();
                mAbstractHost.send(resumDsp.getCmd().getRaw());
            }

            mAbstractHost.unlockScheduler("LorvevelFOTA");

        } catch (Exception ex) {
            gLogger.e(ex);
        }
    }

    /**
     * Maps a FotaErrorEnum ordinal to its message. An index past the end gives Unknown Error,
     * while a negative index throws ArrayIndexOutOfBoundsException.
     */
    public final String findErrorMsg(int errorIndex) {
        FotaErrorEnum[] values = FotaErrorEnum.values();
        if (errorIndex < values.length) {
            return FotaErrorMsg.findErrorMsg(values[errorIndex]);
        } else {
            return "Unknown Error";
        }
    }

    /**
     * Runs when no accepted reply arrived within the response timeout. A Stop stage that times out
     * is not retried: the error is reported and mIsBusy is cleared. Other stages are resent from
     * their command queue, with gSentCmdCount zeroed, until isRetryUpToLimit reports the limit. At
     * that point the commit flag is cleared, the error is reported and a reason-2 stop is sent.
     */
    class RetryTask extends TimerTask {

        @Override
        public final void run() {
            // The scheduler is unlocked before any check, so a timeout releases it even when the
            // host is closed or no stage is running.
            mAbstractHost.unlockScheduler("LorvevelFOTA");

            if (!mAbstractHost.isOpened()) {
                gLogger.d(TAG, "disconnected");
                return;
            }

            gLogger.d(TAG, "start to check cmds need retry");
            if (mCurrentStage == null) {
                return;
            }

            // Stop stages are recognized by class, agent and relay alike.
            if (mCurrentStage instanceof FotaStage_06_Stop || mCurrentStage instanceof FotaStage_06_StopRelay) {
                gLorvevel1562FotaListenerMgr.notifyAppListenerError(mCurrentStage.getFotaStageIndex(), mCurrentStage.getErrorCode());
                mAbstractHost.unlockScheduler("LorvevelFOTA");
                mIsBusy = false;
            } else {
                if (mCurrentStage.isRetryUpToLimit() == true) { //check if the retry limit is reached
                    FotaStage.gIsDoingCommit = false;
                    gLorvevel1562FotaListenerMgr.notifyAppListenerError(mCurrentStage.getFotaStageIndex(), mCurrentStage.getErrorCode());// notify error
                    sendCancelCmdByReason((byte) 2); // stop upgrade, stop reason 2
                    mIsBusy = false;
                } else {
                    // Zeroing gSentCmdCount before resending restarts the count of outstanding
                    // commands for the whole batch.
                    FotaStage.gSentCmdCount = 0;
                    mCurrentStage.prePoolCmdQueue(); //retry
                }
            }
        }
    }

    /**
     * Timer pairs. startRspTimer and startDelayedCmdTimer set them, and the matching stop methods
     * cancel and null them.
     */
    private TimerTask mTimerTaskForRspTimeout;
    private TimerTask mTimerTaskForDelayedCmd;
    private Timer mTimerForRspTimeout;
    private Timer mTimerForDelayedCmd;

    /**
     * Returns the host looked up at construction. It is null when constructed from a Context or
     * when the linker had no host.
     */
    public final AbstractHost getHost() {
        return mAbstractHost;
    }

    protected final boolean isBackgroundMode() {
        return mBackgroundMode;
    }

    /**
     * Setting background mode, need to run this API first if upgrading in background mode.
     * In background mode no DSP suspend and resume commands are issued.
     *
     * @param enableBackground: true to enable background mode, false to disable
     */
    public final void setBackgroundMode(boolean enableBackground) {
        // Also stores the inverse value as enableActiveFota in both the single and the dual
        // settings objects.
        this.mBackgroundMode = enableBackground;
        mFotaSingleSettings.enableActiveFota = !enableBackground;
        mFotaDualSettings.enableActiveFota = !enableBackground;
    }

    /**
     * Stores the caller's array itself, not a copy, together with its type byte.
     */
    public final void setSmartPhoneBleInfo(byte[] addr, byte addrType) {
        mSmartPhoneBleAddr = addr;
        mSmartPhoneBleAddrType = addrType;
    }

    /**
     * Waits 6000 ms for a reply before RetryTask runs.
     */
    public final void startRspTimer() {
        startRspTimer(6000); // default 6 sec for timeout value
    }

    /**
     * Replaces any pending response timer with a new Timer that runs RetryTask once after timeout
     * ms. onHostInitialized uses 2000 ms; the other callers in this class use the 6000 ms default.
     */
    public final void startRspTimer(int timeout) {
        gLogger.d(TAG, "startRspTimer");
        synchronized (mTimerLock) {
            stopRspRelatedTimer();

            gLogger.d(TAG, "new mTimerForRspTimeout");
            mTimerForRspTimeout = new Timer();
            mTimerTaskForRspTimeout = new RetryTask();
            mTimerForRspTimeout.schedule(mTimerTaskForRspTimeout, timeout);
        }
    }

    /**
     * Cancels the response timeout timer that triggers command retries.
     */
    final void stopRspRelatedTimer() {
        // Cancels the pending RetryTask, if any. It is called for every handled reply whose status
        // is not -4, so a retry fires only after a full timeout without such a reply.
        gLogger.d(TAG, "stopRspRelatedTimer");
        synchronized (mTimerLock) {
            if (mTimerForRspTimeout != null) {
                mTimerForRspTimeout.cancel();
                mTimerForRspTimeout = null;
                gLogger.d(TAG, "mTimerForRspTimeout.cancel()");
            }
            if (mTimerTaskForRspTimeout != null) {
                mTimerTaskForRspTimeout.cancel();
                mTimerTaskForRspTimeout = null;
                gLogger.d(TAG, "mTimerTaskForRspTimeout.cancel()");
            }
        }
    }

    /**
     * Queues the agent battery check and, outside background mode, DSP suspend, ahead of the
     * transfer stages.
     */
    private void configAgentReady() {
        mStagesQueue.offer(new FotaStage_00_GetBattery(this));
        if (!isBackgroundMode()) {
            mStagesQueue.offer(new FotaStage_SuspendDsp(this));
        }
    }

    /**
     * Partner counterpart of configAgentReady: GetAvaDst first, then the relay battery check and,
     * outside background mode, the relay DSP suspend.
     */
    private void configPartnerReady() {
        mStagesQueue.offer(new FotaStage_00_GetAvaDst(this));
        mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));
        if (!isBackgroundMode()) {
            mStagesQueue.offer(new FotaStage_SuspendDspRelay(this));
        }
    }

    /**
     * Queues the agent file-system transfer. mFotaFileSystemBinFile must already be set, because
     * the erase-status stage opens a stream and the closing compare stage takes the file while the
     * queue is built. Unlock is in no skip list, so it runs in every case.
     */
    private void configUpdateAgentFileSystemStages() {

        //query file system partition info
        mStagesQueue.offer(new FotaStage_00_QueryPartitionInfo(this, this.createQueryFileSystemPartitionInfo()));

        //get erase status
        FotaStage getEraseStatusStage = new FotaStage_13_GetEraseStatus(this, this.getFotaFileSystemInputStream());

        //get compare results
        FotaStage compareStage = new FotaStage_14_ComparePartition(this);

        //get unlock status
        FotaStage unlockStage = new FotaStage_01_Lock_Unlock(this,false);

        //erase partition
        FotaStage eraseStage = new FotaStage_11_EraseFlashPartition(this);

        //program flash
        FotaStage programStage = new FotaStage_12_WriteFlash(this);

        /********************* skip stages **********************/
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, compareStage);
        // With CompareErase_stages the erase-status stage drops both compare and erase, so the
        // queue continues at unlock and then program.
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, eraseStage);
        // Under All_stages the compare stage drops both erase and program. The queue then goes
        // from compare through unlock straight to the closing file-system compare.
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, programStage);
        /*****************************************************************************/

        //add next stage
        byte[] rsvBytes = {(byte) 0xFF};
        // The fota-start stage comes after the partition query and before the erase-status stage.
        mStagesQueue.offer(new FotaStage_00_FotaStart(this, rsvBytes));

        mStagesQueue.offer(getEraseStatusStage);
        mStagesQueue.offer(compareStage);
        mStagesQueue.offer(unlockStage);
        mStagesQueue.offer(eraseStage);
        mStagesQueue.offer(programStage);
        // The closing compare receives the file object itself rather than a stream.
        mStagesQueue.offer(new FotaStage_15_ComparePartitionFS(this,mFotaFileSystemBinFile));
    }

    /**
     * Queues the agent fota-partition transfer, ten stages in this order: partition query, start,
     * transaction, erase status, compare, unlock, erase, program, integrity check and state write.
     * mFotaAgentBinFile must already be set, because the erase-status stage opens the agent stream
     * while the queue is built.
     */
    private void configUpdateAgentFotaPartitionStages(boolean isDual) {

        mStagesQueue.offer(new FotaStage_00_QueryPartitionInfo(this, this.createQueryFotaPartitionInfo()));

        //get erase status
        FotaStage getEraseStatusStage = new FotaStage_13_GetEraseStatus(this, this.getFotaAgentInputStream());

        //get compare results
        FotaStage compareStage = new FotaStage_14_ComparePartition(this);

        //get unlock status
        FotaStage unloclStage = new FotaStage_01_Lock_Unlock(this,false);

        //get transaction status
        FotaStage startTransactionStage = new FotaStage_01_StartTranscation(this);

        //erase partition
        FotaStage eraseStage = new FotaStage_11_EraseFlashPartition(this);

        //program flash
        FotaStage programStage = new FotaStage_12_WriteFlash(this);

        FotaStage intergrityCheckStage = new FotaStage_04_CheckIntegrityStorage(this);

        FotaStage writeStateStage;
        // 0x0311 matches the commit case of handleTwsQueriedStates, and 0x0211 matches the commit
        // case of handleQueriedStates.
        if (isDual == true) {
            writeStateStage = new FotaStage_WriteState(this, 0x0311);
        }else{
            writeStateStage = new FotaStage_WriteState(this, 0x0211);
        }

        /********************* skip stages **********************/
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, programStage);
        /*****************************************************************************/

        //add next stage
        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_00_FotaStart(this, rsvBytes));
        mStagesQueue.offer(startTransactionStage);

        mStagesQueue.offer(getEraseStatusStage);
        mStagesQueue.offer(compareStage);
        mStagesQueue.offer(unloclStage);
        mStagesQueue.offer(eraseStage);
        mStagesQueue.offer(programStage);
        mStagesQueue.offer(intergrityCheckStage);
        mStagesQueue.offer(writeStateStage);
    }

    /**
     * Partner file-system transfer with relay stages, starting with its own GetAvaDst. It uses the
     * same skip links and order as the agent version and also needs mFotaFileSystemBinFile set
     * first.
     */
    protected final void configUpdatePartnerFileSystemStages() {

        //get partner dst
        mStagesQueue.offer(new FotaStage_00_GetAvaDst(this));

        //query file system partition info
        mStagesQueue.offer(new FotaStage_00_QueryPartitionInfoRelay(this, this.createQueryFileSystemPartitionInfo()));

        //get erase status
        FotaStage getEraseStatusStage = new FotaStage_23_GetEraseStatusRelay(this, this.getFotaFileSystemInputStream());

        //get compare results
        FotaStage compareStage = new FotaStage_24_ComparePartitionRelay(this);

        //get unlock status
        FotaStage unloclStage = new FotaStage_01_Lock_UnlockRelay(this,false);

        //erase partition
        FotaStage eraseStage = new FotaStage_21_EraseFlashPartitionRelay(this);

        //program flash
        FotaStage programStage = new FotaStage_22_WriteFlashRelay(this);

        /********************* skip stages **********************/
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, programStage);
        /*****************************************************************************/

        //add next stage
        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_00_FotaStartRelay(this, rsvBytes));

        mStagesQueue.offer(getEraseStatusStage);
        mStagesQueue.offer(compareStage);
        mStagesQueue.offer(unloclStage);
        mStagesQueue.offer(eraseStage);
        mStagesQueue.offer(programStage);
        mStagesQueue.offer(new FotaStage_25_ComparePartitionFSRelay(this,mFotaFileSystemBinFile));
    }

    /**
     * Partner FOTA stages write 0x0311 in the dual flow and 0x0211 in the single-device flow.
     */
    protected final void configUpdatePartnerFotaPartitionStages() {

        //get partner dst
        mStagesQueue.offer(new FotaStage_00_GetAvaDst(this));

        // Eleven stages counting the leading GetAvaDst, with the same skip links as the agent
        // version. mFotaPartnerBinFile must already be set, because the erase-status stage opens
        // the partner stream here.
        mStagesQueue.offer(new FotaStage_00_QueryPartitionInfoRelay(this, this.createQueryFotaPartitionInfo()));

        //get erase status
        FotaStage getEraseStatusStage = new FotaStage_23_GetEraseStatusRelay(this, this.getFotaPartnerInputStream());

        //get compare results
        FotaStage compareStage = new FotaStage_24_ComparePartitionRelay(this);

        //get unlock status
        FotaStage unloclStage = new FotaStage_01_Lock_UnlockRelay(this,false);

        //get transaction status
        FotaStage startTransactionStage = new FotaStage_01_StartTranscationRelay(this);

        //erase partition
        FotaStage eraseStage = new FotaStage_21_EraseFlashPartitionRelay(this);

        //program flash
        FotaStage programStage = new FotaStage_22_WriteFlashRelay(this);

        FotaStage intergrityCheckStage = new FotaStage_04_CheckIntegrityStorageRelay(this);

        // mIsTws is read here, while the queue is being built. startDualFota and startSingleFota
        // assign it before they build their queues.
        FotaStage writeStateStage = new FotaStage_WriteStateRelay(this, mIsTws ? 0x0311 : 0x0211);


        /********************* skip stages **********************/
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Compare_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, compareStage);
        getEraseStatusStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.CompareErase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.Erase_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, eraseStage);
        compareStage.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.All_stages, programStage);
        /*****************************************************************************/

        //add next stage
        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_00_FotaStartRelay(this, rsvBytes));
        mStagesQueue.offer(startTransactionStage);

        mStagesQueue.offer(getEraseStatusStage);
        mStagesQueue.offer(compareStage);
        mStagesQueue.offer(unloclStage);
        mStagesQueue.offer(eraseStage);
        mStagesQueue.offer(programStage);
        mStagesQueue.offer(intergrityCheckStage);
        mStagesQueue.offer(writeStateStage);
    }

    /**
     * Dual file-system restore. It queues both ready blocks, the agent and then the partner
     * transfer, a 0x0322 state write on both sides (partner first), and then the agent and partner
     * state queries. The setInputFile result is ignored, so with a null path the file-system slot
     * keeps its previous value.
     */
    private void startUpdateDualFileSystemPartition(String filePath, boolean isShedule) {
        gLogger.d(TAG, "startUpdateDualFileSystemPartition");
        gLogger.d(TAG, "filePath: " + filePath);

        setInputFile(filePath, 2);

        this.renewStageQueue();

        this.configAgentReady();
        this.configPartnerReady();

        this.configUpdateAgentFileSystemStages();
        this.configUpdatePartnerFileSystemStages();

        // Both sides at 0x0322 is the pair that handleTwsQueriedStates matches for Reset.
        mStagesQueue.offer(new FotaStage_WriteStateRelay(this, 0x0322));
        mStagesQueue.offer(new FotaStage_WriteState(this, 0x0322));

        byte[] rsvBytes = {(byte) 0xFF};
        mStagesQueue.offer(new FotaStage_00_QueryState(this, rsvBytes));
        mStagesQueue.offer(new FotaStage_00_QueryStateRelay(this, rsvBytes));

        //start stage queue
        this.startPollStagetQueue();
    }

    /**
     * Dual fota update. The partner ready stages precede the agent ones, then come the agent and
     * partner transfers, each writing 0x0311, and finally both state queries. Each setInputFile
     * call sits right before the builder that opens that file's stream, and its result is ignored.
     */
    private void startUpdateDualFotaPartition(String agentFilePath, String partnerFilePath) {
        gLogger.d(TAG, "startUpdateDualFotaPartition");
        gLogger.d(TAG, "agentFilePath: " + agentFilePath);
        gLogger.d(TAG, "partnerFilePath: " + partnerFilePath);

        this.renewStageQueue();

        this.configPartnerReady();
        this.configAgentReady();

        setInputFile(agentFilePath, 0); //agent bin file
        boolean IS_DUAL = true;
        this.configUpdateAgentFotaPartitionStages(IS_DUAL);

        setInputFile(partnerFilePath, 1); //partner bin file
        this.configUpdatePartnerFotaPartitionStages();

        byte[] rsvBytes = {(byte) 0xFF};
        // In foreground mode this queues 3 + 2 + 10 + 11 + 2 = 28 stages. Background mode drops
        // both DSP suspends, leaving 26.
        mStagesQueue.offer(new FotaStage_00_QueryState(this, rsvBytes));
        mStagesQueue.offer(new FotaStage_00_QueryStateRelay(this, rsvBytes));

        //start stage queue
        this.startPollStagetQueue();
    }

    /**
     * Single-device file-system restore on the role's side, ending with a 0x222 state write and
     * that side's state query. It returns false only when setInputFile rejects the path. The role
     * must be the AGENT or PARTNER id, or the queue stays empty.
     */
    private boolean startUpdateSingleFileSystemPartition(String filePath, boolean isShedule, byte role) {
        gLogger.d(TAG, "startUpdateSingleFileSystemPartition()");

        if (setInputFile(filePath, 2) == false) {
            return false;
        }

        this.renewStageQueue();

        if (role == AgentPartnerEnum.AGENT.getId()) {
            //config upgrade Agent
            mTargetRole = AgentPartnerEnum.AGENT;
            configAgentReady();
            configUpdateAgentFileSystemStages();
            // 0x222 equals 0x0222, the state that handleQueriedStates answers with
            // startSingleReset.
            mStagesQueue.offer(new FotaStage_WriteState(this, 0x222));
            byte[] rsvBytes = {(byte) 0xFF};
            mStagesQueue.offer(new FotaStage_00_QueryState(this, rsvBytes));
        }

        if (role == AgentPartnerEnum.PARTNER.getId()) {
            //config upgrade Partner
            mTargetRole = AgentPartnerEnum.PARTNER;
            configPartnerReady();
            configUpdatePartnerFileSystemStages();
            mStagesQueue.offer(new FotaStage_WriteStateRelay(this, 0x222));
            byte[] rsvBytes = {(byte) 0xFF};
            mStagesQueue.offer(new FotaStage_00_QueryStateRelay(this, rsvBytes));
        }

        this.startPollStagetQueue();

        return true;
    }

    private boolean startUpdateSingleFotaPartition(String filePath, byte role) {
        gLogger.d(TAG, "startUpdateSingleFotaPartition()");

        boolean IS_DUAL = false;

        // The role byte is passed as setInputFile's type, so the file goes into the slot numbered
        // by that id. A false return covers a null path or an id outside 0 to 2.
        if (setInputFile(filePath, role) == false) {
            return false;
        }

        this.renewStageQueue();

        if (role == AgentPartnerEnum.AGENT.getId()) {
            mTargetRole = AgentPartnerEnum.AGENT;
            //config upgrade Agent
            configAgentReady();
            // In foreground mode the agent path queues 2 + 10 + 1 = 13 stages. Background mode
            // drops DSP suspend, leaving 12.
            configUpdateAgentFotaPartitionStages(IS_DUAL);
            byte[] rsvBytes = {(byte) 0xFF};
            mStagesQueue.offer(new FotaStage_00_QueryState(this, rsvBytes));
        }

        if (role == AgentPartnerEnum.PARTNER.getId()) {
            //config upgrade Partner
            mTargetRole = AgentPartnerEnum.PARTNER;
            configPartnerReady();
            configUpdatePartnerFotaPartitionStages();
            byte[] rsvBytes = {(byte) 0xFF};
            mStagesQueue.offer(new FotaStage_00_QueryStateRelay(this, rsvBytes));
        }

        this.startPollStagetQueue();

        return true;
    }

    /**
     * Writes the NV keys parsed from an NVR bin to one side. It first resets the static pacing to
     * no delay and a window of 1, and the battery threshold to 20. It then queues DSP suspend
     * outside background mode, a reclaim sized to each value plus the write, and a closing
     * detach-reset. It returns the number of descriptors parsed.
     */
    public final int startUpdateSingleNvr(String nvrBinFilePath, byte role) {
        int programNvKeyCount = 0;

        gLogger.d(TAG, "startUpdateSingleNvr");

        //reset settings
        FotaStage.setDelayPollTime(0);
        FotaStage.setPrePollSize(1);
        FotaStage.gSentCmdCount = 0;
        FotaStage.gIsDeviceBusy = false;
        mBatteryThrd = 20;
        mFotaDualSettings.batteryThreshold = 20;
        mIsTws = false;

        // A null or empty path returns 0 before the queue is renewed, so any queued stages
        // survive.
        if (nvrBinFilePath == null || nvrBinFilePath.isEmpty()) {
            gLogger.e(TAG, "nvrBinFilePath is invalid");
            return programNvKeyCount;
        }

        this.renewStageQueue();

        NvrBinParser parser = new NvrBinParser(nvrBinFilePath);
        parser.startParse();

        List<NvrDescriptor> listNvrDescriptor = parser.getListNvrDescriptor();

        // A null parser result queues nothing. An empty list still queues suspend and detach-reset
        // and starts them.
        if (listNvrDescriptor != null) {

            if (!isBackgroundMode()) {
                if (role == AgentPartnerEnum.PARTNER.getId()) {
                    mStagesQueue.offer(new FotaStage_SuspendDspRelay(this));
                } else {
                    mStagesQueue.offer(new FotaStage_SuspendDsp(this));
                }
            }

            // The count grows for every descriptor whatever the role, but stages are queued only
            // for the AGENT or PARTNER id. Example: three agent descriptors in foreground mode
            // give suspend, six reclaim and write stages and detach-reset, eight stages in all,
            // and return 3.
            for (NvrDescriptor nvrDesc : listNvrDescriptor) {
                if (role == AgentPartnerEnum.AGENT.getId()) {
                    // The short cast keeps only the low 16 bits of the length, so values longer
                    // than 32767 bytes give a negative size.
                    mStagesQueue.offer(new FotaStage_ReclaimNvkey(this, (short) nvrDesc.getNvValue().length));
                    mStagesQueue.offer(new FotaStage_WriteNV(this, nvrDesc.getNvKey(), nvrDesc.getNvValue()));
                }

                if (role == AgentPartnerEnum.PARTNER.getId()) {
                    mStagesQueue.offer(new FotaStage_ReclaimNvkeyRelay(this, (short) nvrDesc.getNvValue().length));
                    mStagesQueue.offer(new FotaStage_WriteNVRelay(this, nvrDesc.getNvKey(), nvrDesc.getNvValue()));
                }

                programNvKeyCount++;
            }

            // The suspend and detach-reset choices test only for PARTNER, so any other role uses
            // the agent stages.
            if (role == AgentPartnerEnum.PARTNER.getId()) {
                mStagesQueue.offer(new FotaStage_05_DetachResetRelay(this));
            } else {
                mStagesQueue.offer(new FotaStage_05_DetachReset(this));
            }
        }

        // The queue can be empty here only when the parser returned null.
        if (mStagesQueue.isEmpty()) {
            return programNvKeyCount;
        }

        this.startPollStagetQueue();

        return programNvKeyCount;
    }

    /**
     * Dual NVR update; both paths are required, or it returns 0 without touching the queue.
     * GetAvaDst is queued first, so the queue is never empty when polling starts. Each parsed side
     * gets DSP suspend outside background mode plus its reclaim and write pairs. The partner
     * detach-reset is queued before the agent one. It returns the total descriptor count of both
     * files.
     */
    public final int startUpdateDualNvr(String nvrAgentBinFilePath, String nvrPartnerBinFilePath) {
        int programNvKeyCount = 0;

        if (nvrAgentBinFilePath == null || nvrAgentBinFilePath.isEmpty()
                || nvrPartnerBinFilePath == null || nvrPartnerBinFilePath.isEmpty()) {
            return programNvKeyCount;
        }

        this.renewStageQueue();

        mStagesQueue.offer(new FotaStage_00_GetAvaDst(this));

        // nvrAgentBinFilePath
        NvrBinParser parserAgent = new NvrBinParser(nvrAgentBinFilePath);
        parserAgent.startParse();

        List<NvrDescriptor> listNvrDescriptorAgent = parserAgent.getListNvrDescriptor();

        if (listNvrDescriptorAgent != null) {

            if (!isBackgroundMode()) {
                mStagesQueue.offer(new FotaStage_SuspendDsp(this));
            }

            for (NvrDescriptor nvrDesc : listNvrDescriptorAgent) {
                mStagesQueue.offer(new FotaStage_ReclaimNvkey(this, (short) nvrDesc.getNvValue().length));
                mStagesQueue.offer(new FotaStage_WriteNV(this, nvrDesc.getNvKey(), nvrDesc.getNvValue()));

                programNvKeyCount++;
            }
        }

        // nvrPartnerBinFilePath
        NvrBinParser parserPartner = new NvrBinParser(nvrPartnerBinFilePath);
        parserPartner.startParse();

        List<NvrDescriptor> listNvrDescriptorPartner = parserPartner.getListNvrDescriptor();

        if (listNvrDescriptorPartner != null) {

            if (!isBackgroundMode()) {
                mStagesQueue.offer(new FotaStage_SuspendDspRelay(this));
            }

            for (NvrDescriptor nvrDesc : listNvrDescriptorPartner) {
                mStagesQueue.offer(new FotaStage_ReclaimNvkeyRelay(this, (short) nvrDesc.getNvValue().length));

                mStagesQueue.offer(new FotaStage_WriteNVRelay(this, nvrDesc.getNvKey(), nvrDesc.getNvValue()));

                programNvKeyCount++;
            }
        }

        if (listNvrDescriptorPartner != null) {
            mStagesQueue.offer(new FotaStage_05_DetachResetRelay(this));
        }

        if (listNvrDescriptorAgent != null) {
            mStagesQueue.offer(new FotaStage_05_DetachReset(this));
        }

        this.startPollStagetQueue();

        return programNvKeyCount;
    }

    /**
     * entry to start to commit steps
     */
    protected final void startTwsCommit(int battery_thrd) {
        // Stores the threshold in mBatteryThrd only, then runs the commit flow.
        mBatteryThrd = battery_thrd;
        startTwsCommit();
    }

    /**
     * entry to start to commit steps
     */
    protected final void startTwsCommit() {
        // TWS commit in a fresh queue: battery, integrity check and commit, each as a
        // partner-then-agent pair, six stages in all.
        gLogger.d(TAG, "startTwsCommit");

        this.renewStageQueue();

        FotaStage.gSentCmdCount = 0;

        //check battery before commit
        mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));
        mStagesQueue.offer(new FotaStage_00_GetBattery(this));

        //check integrity before commit
        mStagesQueue.offer(new FotaStage_04_CheckIntegrityStorageRelay(this));
        mStagesQueue.offer(new FotaStage_04_CheckIntegrityStorage(this));

        //try to commit
        mStagesQueue.offer(new FotaStage_05_CommitRelay(this));
        mStagesQueue.offer(new FotaStage_05_Commit(this));
        //start stage queue
        this.startPollStagetQueue();
    }

    protected final void startTwsReset(int battery_thrd) {
        mBatteryThrd = battery_thrd;
        startTwsReset();
    }

    /**
     * TWS reset in a fresh queue: battery, start-transaction and detach-reset pairs, partner first
     * in each pair.
     */
    protected final void startTwsReset() {
        gLogger.d(TAG, "startTwsReset");

        this.renewStageQueue();

        FotaStage.gSentCmdCount = 0;

        mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));
        mStagesQueue.offer(new FotaStage_00_GetBattery(this));

        mStagesQueue.offer(new FotaStage_01_StartTranscationRelay(this));
        mStagesQueue.offer(new FotaStage_01_StartTranscation(this));

        mStagesQueue.offer(new FotaStage_05_DetachResetRelay(this));
        mStagesQueue.offer(new FotaStage_05_DetachReset(this));
        //start stage queue
        this.startPollStagetQueue();
    }

    /**
     * entry to start to commit steps
     */
    public final void startSingleCommit(int battery_thrd) {
        mBatteryThrd = battery_thrd;
        this.startSingleCommit();
    }

    /**
     * entry to start to commit steps
     */
    public final void startSingleCommit() {

        // Single commit on the side recorded in mTargetRole by the last single update. Only
        // PARTNER selects the relay stages, so a null role commits on the agent. It starts the
        // first stage directly rather than through startPollStagetQueue, so mIsBusy is not set
        // here.
        gLogger.d(TAG, "startSingleCommit");

        this.renewStageQueue();

        FotaStage.gSentCmdCount = 0;

        if (mTargetRole == AgentPartnerEnum.PARTNER) {
            //check battery before commit
            mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));

            //check integrity before commit
            mStagesQueue.offer(new FotaStage_04_CheckIntegrityStorageRelay(this));

            //try to commit
            mStagesQueue.offer(new FotaStage_05_CommitRelay(this));
        } else {
            //check battery before commit
            mStagesQueue.offer(new FotaStage_00_GetBattery(this));

            //check integrity before commit
            mStagesQueue.offer(new FotaStage_04_CheckIntegrityStorage(this));

            //try to commit
            mStagesQueue.offer(new FotaStage_05_Commit(this));
        }
        // Only the total is set here. mCompletedStageCount was zeroed by renewStageQueue whenever
        // an old queue existed.
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    public final void startSingleReset(int battery_thrd) {
        mBatteryThrd = battery_thrd;
        startSingleReset();
    }

    /**
     * Same structure as startSingleCommit, with battery, start-transaction and detach-reset stages
     * on the mTargetRole side.
     */
    public final void startSingleReset() {
        gLogger.d(TAG, "startSingleReset");

        this.renewStageQueue();

        FotaStage.gSentCmdCount = 0;

        if (mTargetRole == AgentPartnerEnum.PARTNER) {
            mStagesQueue.offer(new FotaStage_00_GetBatteryRelay(this));

            mStagesQueue.offer(new FotaStage_01_StartTranscationRelay(this));

            mStagesQueue.offer(new FotaStage_05_DetachResetRelay(this));
        } else {
            mStagesQueue.offer(new FotaStage_00_GetBattery(this));

            mStagesQueue.offer(new FotaStage_01_StartTranscation(this));

            mStagesQueue.offer(new FotaStage_05_DetachReset(this));
        }
        // Starts directly, like startSingleCommit, so mIsBusy keeps whatever value it had.
        mTotalStageCount = mStagesQueue.size();
        mCurrentStage = mStagesQueue.poll();
        mCurrentStage.start();
    }

    /**
     * Hook called from onHostDisconnected while a commit is running, before the reopen decision.
     */
    protected void notifyCommitComplete() {
        //does nothing by default, subclasses may override
    }

    /**
     * Runs the integrity check and then a 0x311 state write on the agent, followed by the same two
     * stages on the partner. 0x311 equals the 0x0311 that the dual commit case matches.
     */
    public final void testDualIntegrityCheck() {
        this.renewStageQueue();

        //check integrity before commit
        mStagesQueue.offer(new FotaStage_04_CheckIntegrityStorage(this));
        mStagesQueue.offer(new FotaStage_WriteState(this, 0x311));

        mStagesQueue.offer(new FotaStage_04_CheckIntegrityStorageRelay(this));
        mStagesQueue.offer(new FotaStage_WriteStateRelay(this, 0x311));

        //start stage queue
        this.startPollStagetQueue();
    }

}
