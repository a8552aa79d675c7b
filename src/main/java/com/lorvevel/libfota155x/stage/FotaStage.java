/*
 * Every stage here follows the same cycle. start builds the packets and pushes a first burst of
 * send requests. Each scheduler pull through getData takes one packet, marks it Sent and starts
 * the answer timer. handleResp filters answers by race id and answer type before the subclass
 * judges them. Completion is read from the packet states in mCmdPacketMap, while the queue holds
 * only what is left to send, so a retry can queue again just the unanswered packets. Static fields
 * carry the chunk maps and progress counters across all stages of a run.
 */
package com.lorvevel.libfota155x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelFotaListenerMgr;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaLockerKey;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.SHA256;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the FOTA stages. A stage queues its packets in genRacePackets (keyed in mCmdPacketMap),
 * sends them through the host's scheduler, and judges each answer in parsePayloadAndCheckCompeted,
 * which gets the whole raw answer (status at index 6). The stage is completed when every packet
 * in mCmdPacketMap is marked Success. The partition stages share the 4 KB chunks of the image
 * (PARTITION_DATA, by hex address) of the single device and of each TWS side.
 */
public class FotaStage implements ILorvevelFotaStage, TxScheduler.ITxScheduledData {

    /** Packets sent at once when a stage with several packets starts. */
    private static int PRE_POLL_SIZE = 4;

    /** Milliseconds slept before each further send (0: none). */
    private static int DELAY_POLL_TIME = 0;

    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    /**
     * The size is static, so a new value applies to every stage, including stages already running.
     */
    public static void setPrePollSize(int prePollSize) {
        PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    public static void setDelayPollTime(int delayPollTime) {
        DELAY_POLL_TIME = delayPollTime;
    }

    /** Erase and write commands of the whole run, for the progress of the long stages. */
    public static int gTotalEraseCmdCount = 0;
    /**
     * These counters are static and shared by all stages. FotaStage_22_TwsGetEraseStatus sets the
     * totals to one erase and 16 writes per agent chunk.
     */
    public static int gTotalWriteCmdCount = 0;
    public static int gRealEraseCmdCount = 0;
    public static int gRealWriteCmdCount = 0;

    /** Erase size of one chunk: 4 KB, little-endian. */
    public static final byte[] BYTES_4K = {0x00, 0x10, 0x00, 0x00};

    /**
     * Each map is keyed by the chunk's address in hex. LinkedHashMap keeps insertion order, so
     * chunks are visited in image order. The TWS maps are split by ear side, not by agent or
     * partner.
     */
    private static LinkedHashMap<String, PARTITION_DATA> gSingleDeviceDiffPartitions = new LinkedHashMap<>();
    private static LinkedHashMap<String, PARTITION_DATA> gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
    private static LinkedHashMap<String, PARTITION_DATA> gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();

    /**
     * One 4 KB chunk of the image at its storage address: its data (dataLen bytes of the buffer,
     * copied), their SHA256, and whether it differs from the device and is already erased there.
     */
    public static class PARTITION_DATA {
        public byte[] mAddr;
        public byte[] mData;
        public int mDataLen;
        public byte[] mSHA256;
        public boolean mIsDiff = true;
        public boolean mIsErased = false;

        public PARTITION_DATA(byte[] addr, byte[] data, int dataLen) {
            mAddr = addr;
            // Only the first dataLen bytes are copied, and a dataLen longer than the buffer pads
            // with zeros. A caller may therefore reuse its buffer afterwards, and the hash covers
            // exactly the copied bytes.
            mData = Arrays.copyOf(data, dataLen);
            mDataLen = dataLen;
            mSHA256 = SHA256.calculate(mData);
        }
    }

    /**
     * Returns true for an empty list, so a side with no chunks counts as fully erased.
     */
    protected static boolean isAllErased(List<PARTITION_DATA> pds) {
        for (PARTITION_DATA pd : pds) {
            if (!pd.mIsErased)
                return false;
        }
        return true;
    }

    public static LinkedHashMap<String, PARTITION_DATA> getSingleDeviceDiffPartitions() {
        return gSingleDeviceDiffPartitions;
    }

    /**
     * The map is replaced rather than cleared, so anyone still holding the old map keeps its
     * contents.
     */
    public static void newSingleDeviceDiffPartitions() {
        gSingleDeviceDiffPartitions = new LinkedHashMap<>();
    }

    public static void putSingleDeviceDiffPartition(String key, PARTITION_DATA data) {
        gSingleDeviceDiffPartitions.put(key, data);
    }

    public static LinkedHashMap<String, PARTITION_DATA> getTwsLeftDeviceDiffPartitions() {
        return gTwsLeftDeviceDiffPartitions;
    }

    public static LinkedHashMap<String, PARTITION_DATA> getTwsRightDeviceDiffPartitions() {
        return gTwsRightDeviceDiffPartitions;
    }

    public static void newTwsDeviceDiffPartitions() {
        gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
        gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();
    }

    protected String TAG = "FotaStage";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected LorvevelRaceOtaMgr mOtaMgr;
    public LorvevelFotaListenerMgr gLorvevelFotaListenerMgr;

    /**
     * mRaceId and mRaceRespType together decide which answers handleResp accepts, and
     * genReadNvKeyPacket overwrites both.
     */
    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE;
    protected FotaStageEnum mFotaStageIndex;
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;
    /**
     * A value of 0 makes getData start the manager's default timer.
     */
    protected int mRspTimeoutMs = 0;
    /** Whether the stage talks to the partner through the agent. */
    protected boolean mIsRelay = false;

    /**
     * The queue holds the packets still to send. The map holds every packet of the stage and is
     * what completion and retry read.
     */
    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    protected Map<String, RacePacket> mCmdPacketMap = new LinkedHashMap<>();

    /**
     * This flag reflects only the last answer, and updatePacketStatus also clears it when the
     * status fails.
     */
    protected volatile boolean mIsRespSuccess = false;
    /**
     * Stays 0xFF until an answer arrives, and also when an answer is too short to carry a status
     * byte.
     */
    protected byte mStatusCode = (byte) 0xFF;
    protected boolean mIsErrorOccurred = false;
    protected FotaErrorEnum mErrorCode = FotaErrorEnum.ERROR_STATUS;
    protected String mErrorMsg = "";
    protected SKIP_TYPE mSkipType = SKIP_TYPE.None;
    protected SKIP_TYPE mPartnerSkipType = SKIP_TYPE.None;

    /**
     * Caps the number of isRetryUpToLimit calls for the whole stage, and each RacePacket also has
     * its own cap.
     */
    protected int mMaxRetry = 3;
    private int mRetryCount = 0;
    private boolean mIsStopped = false;
    private int mInitQueueSize = 0;
    private int mCompletedTaskCount = 0;
    /**
     * Goes up for each sent packet that needs an answer and down for each accepted answer. It
     * never drops below 0, and a retry resets it.
     */
    private volatile int mWaitingRespCount = 0;
    private final HashMap<SKIP_TYPE, LinkedList<FotaStage>> mStagesForSkip = new HashMap<>();

    public FotaStage(LorvevelRaceOtaMgr otaMgr) {
        mOtaMgr = otaMgr;
        gLorvevelFotaListenerMgr = otaMgr.gLorvevelFotaListenerMgr;
        // Subclasses set TAG again after this call, and the single-packet stages key their packet
        // by it.
        TAG = getClass().getSimpleName();
    }

    /** Sub classes queue their packets here. */
    public void genRacePackets() {
    }

    /** Sub classes judge one answer here: the raw packet, its status byte and its race type. */
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
    }

    /** A packet that reads a whole NV key (race id 0x0A00, answered with a RESPONSE); the stage now waits for it. */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKeyID) {
        // Rebinds the stage to expect the NV key answer, so answers carrying the stage's former id
        // are no longer accepted.
        mRaceId = 0x0A00;
        mRaceRespType = RaceType.RESPONSE;
        // A fixed read length of 1000 follows the first two bytes of the key id, so nvKeyID needs
        // at least 2 bytes.
        byte[] bufLength = Converter.shortToBytes((short) 1000);
        return new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, new byte[]{nvKeyID[0], nvKeyID[1], bufLength[0], bufLength[1]});
    }

    /** Marks this stage's packet answered (status 0) or to be sent again. */
    protected final void updatePacketStatus(byte status) {
        // Only the packet stored under TAG is marked, which fits stages with one packet. Stages
        // keyed some other way mark their own packets.
        RacePacket packet = mCmdPacketMap.get(TAG);
        if (packet == null) {
            return;
        }
        if (status == 0) {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
        } else {
            // A NotSend packet stays out of the queue until isRetryUpToLimit queues the unfinished
            // packets again.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            mIsRespSuccess = false;
        }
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

    @Override
    public final void start() {
        if (mIsStopped) {
            return;
        }
        genRacePackets();
        // The size is read right after genRacePackets, before any send drains the queue, so it is
        // the stage's total for progress.
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        prePoolCmdQueue();
    }

    @Override
    public final void stop() {
        // Only unsent packets are dropped. handleResp does not check the stopped flag, so answers
        // that still arrive are judged as before.
        mCmdPacketQueue.clear();
        mIsStopped = true;
    }

    @Override
    public final boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public final void pollCmdQueue() {
        // Each call asks the scheduler for one more pull through getData. An empty queue means no
        // request is made.
        if (mCmdPacketQueue.isEmpty()) {
            return;
        }
        // The sleep blocks the calling thread once per send, and a value of 0 or less skips it.
        if (DELAY_POLL_TIME > 0) {
            try {
                Thread.sleep(DELAY_POLL_TIME);
            } catch (InterruptedException e) {
                gLogger.e(e);
            }
        }
        mOtaMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void prePoolCmdQueue() {
        // A queue of 0 or 1 packets sends at most one. Otherwise PRE_POLL_SIZE is used, capped by
        // the queue: with size 4, 2 packets send 2 and 10 packets send 4.
        int count = Math.min(mCmdPacketQueue.size() < 2 ? 1 : PRE_POLL_SIZE, mCmdPacketQueue.size());
        for (int i = 0; i < count; i++) {
            mOtaMgr.getHost().sendToScheduler(this);
        }
    }

    @Override
    public final void handleResp(int raceId, byte[] packet, int raceType) {
        // Answers with another id or type are dropped before any counter changes.
        if (raceId != mRaceId || raceType != mRaceRespType) {
            return;
        }
        if (mWaitingRespCount > 0) {
            mWaitingRespCount--;
        }
        // The status sits at index 6 of the raw answer, and a shorter packet counts as failed with
        // 0xFF.
        mStatusCode = packet.length > 6 ? packet[6] : (byte) 0xFF;
        mIsRespSuccess = mStatusCode == 0;
        parsePayloadAndCheckCompeted(raceId, packet, mStatusCode, raceType);
        if (mIsRespSuccess) {
            // The flag is read after the subclass has judged the answer, and the count tracks
            // successful answers, not distinct packets.
            mCompletedTaskCount++;
        }
    }

    @Override
    public boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        return raceId == mRaceId && raceType == mRaceRespType;
    }

    @Override
    public final boolean isWaitingResp() {
        return mWaitingRespCount > 0;
    }

    @Override
    public final int getWaitingRespCount() {
        return mWaitingRespCount;
    }

    @Override
    public boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    @Override
    public boolean isCompleted() {
        // An empty map counts as completed.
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
     * True once a packet that is still not answered has been sent the most times allowed;
     * otherwise the unanswered packets are queued again.
     */
    @Override
    public final boolean isRetryUpToLimit() {
        // The stage counter rises on every call. With the default of 3, the fourth call returns
        // true even if packets still have tries left.
        if (++mRetryCount > mMaxRetry) {
            return true;
        }
        // In-flight counts are dropped, so answers to abandoned sends no longer count as waiting.
        mCmdPacketQueue.clear();
        mWaitingRespCount = 0;
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                // One packet at its own cap ends the whole stage, and packets after it in the map
                // are not queued again.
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
    public final boolean isErrorOccurred() {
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
        return mCompletedTaskCount;
    }

    @Override
    public final SKIP_TYPE getSkipType() {
        return mSkipType;
    }

    @Override
    public final SKIP_TYPE getPartnerSkipType() {
        return mPartnerSkipType;
    }

    /** The next queued packet, as the host's scheduler asks for it. */
    @Override
    public final byte[] getData() {
        // Returns null when the queue was emptied between the send request and this pull, for
        // example by stop or a retry.
        RacePacket packet = mCmdPacketQueue.poll();
        if (packet == null) {
            return null;
        }
        packet.setPacketStatusEnum(PacketStatusEnum.Sent);
        // Packets that need no answer are sent without a timer and never count as waiting.
        if (packet.isNeedResp()) {
            mWaitingRespCount++;
            if (mRspTimeoutMs > 0) {
                mOtaMgr.startRspTimer(mRspTimeoutMs);
            } else {
                mOtaMgr.startRspTimer();
            }
        }
        return packet.getRawFotaMode();
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {
        return FotaLockerKey.Key;
    }
}
