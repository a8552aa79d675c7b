/*
 * Runs stages through a window of in-flight commands shared by all stages. gSentCmdCount rises on
 * every send request, and PRE_POLL_SIZE minus that count decides how many more commands start. A
 * relayed stage unwraps each answer before reading its status, and the subclass records its
 * verdict as a packet state. Success states in mCmdPacketMap drive both completion and the
 * progress count. Static fields keep per-role erase and write counts and the image's 4K blocks for
 * later stages.
 */
package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.libfota1562.Lorvevel1562FotaListenerMgr;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.constant.FotaErrorEnum;
import com.lorvevel.libfota1562.constant.FotaLockerKey;
import com.lorvevel.libfota1562.constant.FotaStageEnum;
import com.lorvevel.libfota1562.stage.forTws.RespQueryPartitionInfo;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the 1562 FOTA stages. A stage queues its packets in genRacePackets through placeCmd
 * (keyed in mCmdPacketMap), sends them through the host's scheduler in a window of PRE_POLL_SIZE
 * commands, and judges each answer in parsePayloadAndCheckCompeted. A relayed stage (mIsRelay)
 * sends its command wrapped for the partner (createWrappedRelayPacket) and judges the partner's
 * answer inside the relay answer (mRelayRaceId, mRelayRaceRespType). The stage is completed when
 * every packet in mCmdPacketMap is marked Success.
 */
public class FotaStage implements ILorvevelFotaStage, TxScheduler.ITxScheduledData {

    /** Commands in flight at once (the sliding window). */
    private static int PRE_POLL_SIZE = 1;

    /** Milliseconds between sends while the device reports it is busy. */
    private static int DELAY_POLL_TIME = 0;

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    public static void setPrePollSize(int prePollSize) {
        PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        DELAY_POLL_TIME = delayPollTime;
    }

    /** Set while a commit or reset runs: the device drops the link when it is done. */
    public static boolean gIsDoingCommit = false;
    /** Set when the device answered busy; the next window waits DELAY_POLL_TIME. */
    public static boolean gIsDeviceBusy = false;
    /** Commands sent and not yet answered. */
    public static int gSentCmdCount = 0;

    /** The partitions of the last partition query, used by the stages after it. */
    public static RespQueryPartitionInfo[] gRespQueryPartitionInfos = new RespQueryPartitionInfo[0];

    /**
     * These maps are keyed by role, and getCount reads a role that was never set as 0.
     */
    private static final Map<Integer, Integer> gTotalEraseCmdCount = new HashMap<>();
    private static final Map<Integer, Integer> gRealEraseCmdCount = new HashMap<>();
    private static final Map<Integer, Integer> gTotalWriteCmdCount = new HashMap<>();
    private static final Map<Integer, Integer> gRealWriteCmdCount = new HashMap<>();

    /** The 4K blocks of the image being sent to one device, in flash order. */
    private static LinkedList<PARTITION_DATA> gSingleDeviceDiffPartitions = new LinkedList<>();

    /** One 4K block of the image: its flash address, data, and whether it must be erased/written. */
    public static class PARTITION_DATA {
        public byte[] mAddr;
        public byte[] mData;
        public int mDataLen;
        public boolean mIsDiff = true;
        public boolean mIsErased = false;

        public PARTITION_DATA(byte[] addr, byte[] data, int dataLen) {
            mAddr = addr;
            // The whole buffer is copied whatever dataLen says, so mData may be longer than the
            // mDataLen valid bytes.
            mData = data.clone();
            mDataLen = dataLen;
        }
    }

    public static int getTotalEraseCmdCount(int role) {
        return getCount(gTotalEraseCmdCount, role);
    }

    public static void setTotalEraseCmdCount(int role, int count) {
        gTotalEraseCmdCount.put(role, count);
    }

    public static int getRealEraseCmdCount(int role) {
        return getCount(gRealEraseCmdCount, role);
    }

    public static void setRealEraseCmdCount(int role, int count) {
        gRealEraseCmdCount.put(role, count);
    }

    public static int getTotalWriteCmdCount(int role) {
        return getCount(gTotalWriteCmdCount, role);
    }

    public static void setTotalWriteCmdCount(int role, int count) {
        gTotalWriteCmdCount.put(role, count);
    }

    public static int getRealWriteCmdCount(int role) {
        return getCount(gRealWriteCmdCount, role);
    }

    public static void setRealWriteCmdCount(int role, int count) {
        gRealWriteCmdCount.put(role, count);
    }

    private static int getCount(Map<Integer, Integer> counts, int role) {
        Integer count = counts.get(role);
        return count == null ? 0 : count;
    }

    public static LinkedList<PARTITION_DATA> getSingleDeviceDiffPartitions() {
        return gSingleDeviceDiffPartitions;
    }

    /**
     * Stores the caller's list itself, so changes through either reference reach the same blocks.
     */
    public static void setSingleDeviceDiffPartitions(LinkedList<PARTITION_DATA> partitions) {
        gSingleDeviceDiffPartitions = partitions;
    }

    public static void setSingleDeviceDiffPartitionsErased(int index, boolean isErased) {
        // The index must lie within the list or get throws, and after a reverse the same index
        // refers to the opposite block.
        gSingleDeviceDiffPartitions.get(index).mIsErased = isErased;
    }

    public static void reverseSingleDeviceDiffPartitions() {
        Collections.reverse(gSingleDeviceDiffPartitions);
    }

    protected String TAG = "FotaStage";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected Lorvevel1562FotaMgr mOtaMgr;
    public Lorvevel1562FotaListenerMgr gLorvevel1562FotaListenerMgr;

    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE;
    protected boolean mIsRelay = false;
    protected int mRelayRaceId = 0;
    protected byte mRelayRaceRespType = RaceType.RESPONSE;
    protected FotaStageEnum mFotaStageIndex = FotaStageEnum.None;
    protected int mRspTimeoutMS = 0;

    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> mCmdPacketMap = new LinkedHashMap<>();

    protected byte mStatusCode = (byte) 0xFF;
    protected boolean mIsErrorOccurred = false;
    protected FotaErrorEnum mErrorCode = FotaErrorEnum.ERROR_STATUS;
    protected String mErrorMsg = "";
    protected SKIP_TYPE mSkipType = SKIP_TYPE.None;

    protected int mMaxRetry = 3;
    private int mRetryCount = 0;
    private boolean mIsStopped = false;
    private int mInitQueueSize = 0;
    private long mStartTime = 0;
    private volatile int mWaitingRespCount = 0;
    private final HashMap<SKIP_TYPE, LinkedList<FotaStage>> mStagesForSkip = new HashMap<>();

    public FotaStage(Lorvevel1562FotaMgr otaMgr) {
        mOtaMgr = otaMgr;
        // TAG is not set here and stays "FotaStage" until a subclass assigns it, and placeCmd(cmd)
        // keys by it.
        gLorvevel1562FotaListenerMgr = otaMgr.gLorvevel1562FotaListenerMgr;
    }

    /** Sub classes queue their packets here. */
    public void genRacePackets() {
    }

    protected void placeCmd(RacePacket cmd) {
        // Keyed by TAG, so this form fits a stage with one command: a second call would replace
        // the map entry while both packets stay queued.
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }

    protected void placeCmd(RacePacket cmd, String queryKey) {
        // The key goes onto the packet as well as into the map, so the packet carries its own
        // entry's key.
        cmd.setQueryKey(queryKey);
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(queryKey, cmd);
    }

    /** The command wrapped for the partner, to the destination found by FotaStage_00_GetAvaDst. */
    protected final RacePacket createWrappedRelayPacket(RacePacket cmd) {
        return new RaceCmdRelayPass(mOtaMgr.getAwsPeerDst(), cmd);
    }

    /** A read of the NV key given as 2 little-endian bytes. */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKey) {
        // The payload is the key bytes alone, with no read length. mRaceId is left unchanged, so
        // the calling stage sets what the answer must match.
        return new RacePacket(RaceType.CMD_NEED_RESP, 0x0A00, nvKey);
    }

    /**
     * Sub classes judge one answer here: the packet (the partner's packet for a relayed stage),
     * its status byte and its race type. The default marks this stage's packet.
     */
    public PacketStatusEnum parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        return updatePacketStatus(status);
    }

    /** Marks this stage's packet answered (status 0, or the device is busy) or failed. */
    protected final PacketStatusEnum updatePacketStatus(byte status) {
        // With no packet under TAG, nothing is marked and Sent is returned.
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (packet == null) {
            return PacketStatusEnum.Sent;
        }
        // Any other status marks the packet Error, which isRetryUpToLimit later treats like any
        // unanswered packet and queues again.
        if (status == 0 || status == -48 || status == -47) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Error);
        }
        return packet.getPacketStatusEnum();
    }

    /** A later stage that this stage's answer can make unnecessary, by skip type. */
    public final void addStageForPartialSkip(SKIP_TYPE skipType, FotaStage stage) {
        LinkedList<FotaStage> stages = mStagesForSkip.get(skipType);
        if (stages == null) {
            stages = new LinkedList<>();
            mStagesForSkip.put(skipType, stages);
        }
        stages.add(stage);
    }

    @Override
    public final LinkedList<FotaStage> getStagesForSkip(SKIP_TYPE skipType) {
        return mStagesForSkip.get(skipType);
    }

    protected final void logCompletedTime() {
        // Measured from the last start call. Before any start, mStartTime is 0, so the logged
        // value is the time since the epoch.
        gLogger.d(TAG, "completed in " + (System.currentTimeMillis() - mStartTime) + " ms");
    }

    @Override
    public void start() {
        if (mIsStopped) {
            return;
        }
        // The timestamp is taken before genRacePackets, so building the packets counts toward the
        // logged time.
        mStartTime = System.currentTimeMillis();
        genRacePackets();
        // Counted before any send, so it is the stage's total for progress.
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        prePoolCmdQueue();
    }

    @Override
    public final void stop() {
        mCmdPacketQueue.clear();
        // Only unsent commands are dropped, and handleResp does not check the stopped flag.
        mIsStopped = true;
    }

    @Override
    public final boolean isStopped() {
        return mIsStopped;
    }

    /** Sends queued commands until the window of PRE_POLL_SIZE commands in flight is full. */
    @Override
    public final void prePoolCmdQueue() {
        // The window is shared by all stages, and at least one command goes out even when the
        // window is full, capped by the queue. With size 4 and 10 queued: 1 in flight sends 3, 5
        // in flight sends 1, and an empty queue sends 0.
        int count = Math.min(Math.max(PRE_POLL_SIZE - gSentCmdCount, 1), mCmdPacketQueue.size());
        for (int i = 0; i < count; i++) {
            // Counted per send request, before the scheduler pulls the packet through getData.
            gSentCmdCount++;
            mOtaMgr.getHost().sendToScheduler(this);
        }
    }

    @Override
    public byte handleResp(int raceId, byte[] packet, int raceType) {
        // handleResp filters nothing, so any answer passed in is judged; matching happens in
        // isExpectedResp.
        if (mWaitingRespCount > 0) {
            mWaitingRespCount--;
        }
        if (mIsRelay) {
            // For a relayed stage, the partner's packet, id and type replace the outer ones before
            // the status is read, so the subclass sees only the partner's answer.
            packet = RelayRespExtracter.extractRelayRespPacket(packet);
            raceId = RelayRespExtracter.extractRaceId(packet);
            raceType = RelayRespExtracter.extractRaceType(packet);
        }
        mStatusCode = RelayRespExtracter.extractStatus(raceId, packet);
        parsePayloadAndCheckCompeted(raceId, packet, mStatusCode, raceType);
        // Returns the raw status, while the subclass's verdict lives on in the packet state.
        return mStatusCode;
    }

    @Override
    public boolean isExpectedResp(byte raceType, int raceId, byte[] packet) {
        // Here the type comes before the id, the reverse of handleResp's order.
        if (raceId != mRaceId || raceType != mRaceRespType) {
            return false;
        }
        if (!mIsRelay) {
            return true;
        }
        // A relayed stage also needs the inner answer to carry the partner id and type it expects,
        // so a relay answer holding another partner command is refused.
        byte[] inner = RelayRespExtracter.extractRelayRespPacket(packet);
        return RelayRespExtracter.extractRaceId(inner) == mRelayRaceId
                && RelayRespExtracter.extractRaceType(inner) == mRelayRaceRespType;
    }

    @Override
    public final boolean isWaitingResp() {
        return mWaitingRespCount > 0;
    }

    @Override
    public boolean isCompleted() {
        // An empty map counts as completed, so a stage that queued nothing finishes at once.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }

    /**
     * True once the stage was retried the most times allowed or a packet that is still not
     * answered reached its limit; otherwise the unanswered packets are queued again.
     */
    @Override
    public final boolean isRetryUpToLimit() {
        // The stage-wide counter rises on each call, so with mMaxRetry at 3 the fourth call
        // returns true before any packet is checked.
        if (++mRetryCount > mMaxRetry) {
            return true;
        }
        mCmdPacketQueue.clear();
        // In-flight answers are forgotten, so late replies to the dropped sends no longer count as
        // waiting.
        mWaitingRespCount = 0;
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                // A single packet at its own cap ends the stage, leaving later packets in the map
                // unqueued.
                if (packet.isRetryUpperLimit()) {
                    return true;
                }
                packet.increaseRetryCounter();
                packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                mCmdPacketQueue.offer(packet);
            }
        }
        return false;
    }

    @Override
    public boolean isErrorOccurred() {
        return mIsErrorOccurred;
    }

    @Override
    public final FotaErrorEnum getErrorCode() {
        return mErrorCode;
    }

    @Override
    public final String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    @Override
    public final FotaStageEnum getFotaStageIndex() {
        return mFotaStageIndex;
    }

    @Override
    public final int getTotalTaskCount() {
        return mInitQueueSize;
    }

    @Override
    public final int getCompletedTaskCount() {
        // Counted from packet states, so repeated answers for one packet count once.
        int count = 0;
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() == PacketStatusEnum.Success) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final SKIP_TYPE getSkipType() {
        return mSkipType;
    }

    /** The next queued packet, as the host's scheduler asks for it. */
    @Override
    public final byte[] getData() {
        // Returns null when the queue was emptied after the send request, for example by stop or a
        // retry.
        RacePacket packet = mCmdPacketQueue.poll();
        if (packet == null) {
            return null;
        }
        packet.setPacketStatusEnum(PacketStatusEnum.Sent);
        // Only packets needing an answer raise the waiting count and start the answer timer, and a
        // positive mRspTimeoutMS replaces the manager's default.
        if (packet.isNeedResp()) {
            mWaitingRespCount++;
            if (mRspTimeoutMS > 0) {
                mOtaMgr.startRspTimer(mRspTimeoutMS);
            } else {
                mOtaMgr.startRspTimer();
            }
        }
        return packet.getRawFotaMode();
    }

    @Override
    public final TxSchedulePriority getPriority() {
        // Always High, because this base has no per-stage priority field.
        return TxSchedulePriority.High;
    }

    @Override
    public final String getLockerKey() {
        return FotaLockerKey.Key;
    }
}
