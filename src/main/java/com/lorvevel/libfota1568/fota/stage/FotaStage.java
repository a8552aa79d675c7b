/*
 * Implements the send, answer and retry cycle that every 1568 FOTA stage shares. start generates
 * the packets and hands a first batch to the host's TxScheduler, which pulls each packet through
 * getData. The manager tests answers with isExpectedResp and feeds them to handleResp, asks for
 * further sends with pollCmdQueue, and on a timeout calls isRetryUpToLimit to requeue what is
 * unanswered. mWaitingRespCount tracks packets sent and not yet answered. The static fields (poll
 * size, delay, read length, command counters and the three diff-partition maps) are shared by
 * every stage in the process, so a setter changes them for all stages at once.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.libfota1568.RaceCommand.constant.RaceType;
import com.lorvevel.libfota1568.RaceCommand.packet.RaceCmdRelayPass;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.ILorvevelFotaMgr;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.fotaInfo.FotaLockerKey;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.SHA256;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the 1568 FOTA stages. A stage queues its packets in genRacePackets (keyed in
 * mCmdPacketMap), sends them through the host's scheduler, and judges each answer in
 * parsePayloadAndCheckCompeted (the whole raw answer, status at index 6), which marks the packet
 * answered and returns false for an answer it already took. The stage is completed when every
 * packet in mCmdPacketMap is marked answered. A relay stage (mIsRelay) sends its packets wrapped
 * for the partner and judges the partner's answer carried in the relay answer. The partition stages
 * share the 4 KB chunks of the image (PARTITION_DATA, by hex address) and the erase / write command
 * counts that the managers' progress reads.
 */
public class FotaStage implements ILorvevelFotaStage, TxScheduler.ITxScheduledData {

    /** Packets sent at once when a stage with several packets starts. */
    private static int PRE_POLL_SIZE = 4;

    /** Milliseconds slept before each further send (0: none). */
    private static int DELAY_POLL_TIME = 0;

    /** Bytes read from the package at a time by the stages that read partitions. */
    protected static int mIntExtPartLen = 0;

    /**
     * Static, so the value applies to every stage.
     */
    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    public static void setPrePollSize(int prePollSize) {
        PRE_POLL_SIZE = prePollSize;
    }

    /**
     * Read in pollCmdQueue, which sleeps on the calling thread.
     */
    public static void setDelayPollTime(int delayPollTime) {
        DELAY_POLL_TIME = delayPollTime;
    }

    /**
     * Read through getExtPartLen by every stage that does not override it.
     */
    public static void setExtReadPartLen(int extReadPartLen) {
        mIntExtPartLen = extReadPartLen;
    }

    /** Erase size of one chunk: 4 KB, little-endian. */
    public static final byte[] BYTES_4K = {0x00, 0x10, 0x00, 0x00};

    /** Storage pages that go into one write command (the settings' pageCountOfWriteFlashCmd). */
    public static int gPageCountOfWriteCmd = 1;
    /**
     * Public static counters shared by all stages and runs; nothing in this class resets them.
     */
    public static int gTotalEraseCmdCount = 0;
    public static int gTotalWriteCmdCount = 0;
    public static int gRealEraseCmdCount = 0;
    public static int gRealWriteCmdCount = 0;
    public static int gTotalRelayEraseCmdCount = 0;
    public static int gTotalRelayWriteCmdCount = 0;
    public static int gRealRelayWriteCmdCount = 0;

    /**
     * LinkedHashMap keeps insertion order, so iteration follows the order in which chunks were
     * put; the maps are not synchronized.
     */
    private static LinkedHashMap<String, PARTITION_DATA> gSingleDeviceDiffPartitions = new LinkedHashMap<>();
    private static LinkedHashMap<String, PARTITION_DATA> gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
    private static LinkedHashMap<String, PARTITION_DATA> gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();

    /**
     * One 4 KB chunk of the image at its storage address: its data (readLen bytes of the buffer,
     * copied), their SHA256, and whether it differs from the device and is already erased there.
     */
    public static class PARTITION_DATA {
        /**
         * Kept by reference, unlike mData, which is copied.
         */
        public byte[] mAddr;
        public byte[] mData;
        public int mDataLen;
        public byte[] mSHA256;
        /**
         * A chunk counts as different from the device until something clears this flag.
         */
        public boolean mIsDiff = true;
        public boolean mIsErased = false;

        public PARTITION_DATA(byte[] addr, byte[] data, int dataLen) {
            mAddr = addr;
            // copyOf truncates or zero-pads to dataLen; a 4096-byte buffer with dataLen 1000 keeps
            // its first 1000 bytes.
            mData = Arrays.copyOf(data, dataLen);
            mDataLen = dataLen;
            // The hash covers only the copied dataLen bytes.
            mSHA256 = SHA256.calculate(mData);
        }
    }

    /**
     * Appends bitCount MSB-first bits of bits to the packed bitmap in out, which holds usedBits bits.
     */
    protected static void appendBits(ByteArrayOutputStream out, int usedBits, byte[] bits, int bitCount) {
        // Sized to hold all bits; bits in out beyond usedBits must already be zero, because bits
        // are only ORed in. For example, out = {0xA0} with usedBits 3, bits = {0xC0} and bitCount
        // 2 sets positions 3 and 4, giving {0xB8}.
        byte[] joined = Arrays.copyOf(out.toByteArray(), (usedBits + bitCount + 7) / 8);
        // Stops early when bitCount asks for more bits than the array holds.
        for (int i = 0; i < bitCount && i / 8 < bits.length; i++) {
            if ((bits[i / 8] & (0x80 >> (i % 8))) != 0) {
                int pos = usedBits + i;
                joined[pos / 8] |= (byte) (0x80 >> (pos % 8));
            }
        }
        // The old bytes are replaced, not appended to.
        out.reset();
        out.write(joined, 0, joined.length);
    }

    public static LinkedHashMap<String, PARTITION_DATA> getSingleDeviceDiffPartitions() {
        return gSingleDeviceDiffPartitions;
    }

    /**
     * Replaces the map instead of clearing it, so a map obtained earlier keeps its entries.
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

    public static void newTwsLeftDeviceDiffPartitions() {
        gTwsLeftDeviceDiffPartitions = new LinkedHashMap<>();
    }

    public static void putTwsLeftDeviceDiffPartition(String key, PARTITION_DATA data) {
        gTwsLeftDeviceDiffPartitions.put(key, data);
    }

    public static LinkedHashMap<String, PARTITION_DATA> getTwsRightDeviceDiffPartitions() {
        return gTwsRightDeviceDiffPartitions;
    }

    public static void newTwsRightDeviceDiffPartitions() {
        gTwsRightDeviceDiffPartitions = new LinkedHashMap<>();
    }

    public static void putTwsRightDeviceDiffPartition(String key, PARTITION_DATA data) {
        gTwsRightDeviceDiffPartitions.put(key, data);
    }

    /**
     * The constructor overwrites this with the subclass's simple name.
     */
    protected String TAG = "FotaStage";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();
    protected ILorvevelFotaMgr mOtaMgr;

    /**
     * Compared with each answer's id in isExpectedResp; for a relay stage, it is the relay
     * command's id.
     */
    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE;
    /** A second answer type that carries the command's status, for stages whose data comes in another. */
    protected byte mRaceStatusRespType = 0;
    /** Milliseconds to wait for an answer before the manager retries (its rsp timer runs on this). */
    protected int mRspTimeoutMs = 3000;

    /** A relay stage's packets go to the partner inside a relay command (mRaceId, mRaceRespType). */
    protected boolean mIsRelay = false;
    protected int mRelayRaceId = 0;
    protected byte mRelayRaceRespType = RaceType.RESPONSE;
    /** Whether each answer is logged with getRspAddrLog. */
    protected boolean mIsNeedAddrLog = false;

    /**
     * Packets still to send; getData polls from it, and stop or a retry clears it.
     */
    protected Queue<RacePacket> mCmdPacketQueue = new ConcurrentLinkedQueue<>();
    /**
     * Every packet of the stage; isCompleted and the retries walk this map, not the queue.
     */
    protected Map<String, RacePacket> mCmdPacketMap = new LinkedHashMap<>();

    protected volatile boolean mIsRespSuccess = false;
    protected boolean mIsErrorOccurred = false;
    protected LorvevelFotaErrorEnum mErrorCode = LorvevelFotaErrorEnum.ERROR_STATUS;
    protected SKIP_TYPE mSkipType = SKIP_TYPE.None;
    /**
     * Never advanced in this class; getCompletedTaskCount reports it.
     */
    protected int mCompletedCmdCount = 0;

    /**
     * The stage-level retry count is raised before it is compared, so calls 1 to 3 of
     * isRetryUpToLimit requeue and call 4 returns true.
     */
    protected int mMaxRetry = 3;
    private int mRetryCount = 0;
    /**
     * Never cleared, so a stopped stage stays stopped.
     */
    private boolean mIsStopped = false;
    private int mInitQueueSize = 0;
    /**
     * Incremented in getData, decremented in handleResp without going below zero, and zeroed by a
     * retry.
     */
    private volatile int mWaitingRespCount = 0;
    private final HashMap<SKIP_TYPE, LinkedList<FotaStage>> mStagesForSkip = new HashMap<>();

    public FotaStage(ILorvevelFotaMgr otaMgr) {
        mOtaMgr = otaMgr;
        TAG = getClass().getSimpleName();
    }

    /** Sub classes queue their packets here. */
    public void genRacePackets() {
    }

    /**
     * Sub classes judge one answer here: the raw packet, its status byte and its race type.
     *
     * @return false when the answer was already taken
     */
    public boolean parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        return false;
    }

    /**
     * Bytes of the image that one query of the partition stages covers: mIntExtPartLen for the
     * Ext stages; the stages that ask about the whole image at once return more than any image.
     */
    protected static final int WHOLE_IMAGE_LEN = Integer.MAX_VALUE & ~0xFFF;

    protected int getExtPartLen() {
        return mIntExtPartLen;
    }

    /** The addresses an answer names, for the log of the stages that set mIsNeedAddrLog. */
    public String getRspAddrLog(int raceId, byte[] packet, int raceType) {
        return "";
    }

    /** A later stage that this stage's answer can make unnecessary, by skip type. */
    public final void addStageForPartialSkip(SKIP_TYPE skipType, FotaStage stage) {
        // The list is created the first time a skip type is used; stages keep the order in which
        // they were added.
        LinkedList<FotaStage> stages = mStagesForSkip.get(skipType);
        if (stages == null) {
            stages = new LinkedList<>();
            mStagesForSkip.put(skipType, stages);
        }
        stages.add(stage);
    }

    @Override
    public final LinkedList<FotaStage> getStagesForSkip(SKIP_TYPE skipType) {
        // Null when no stage was added for this type.
        return mStagesForSkip.get(skipType);
    }

    @Override
    public final void start() {
        // A stage that was stopped generates and sends nothing.
        if (mIsStopped) {
            return;
        }
        genRacePackets();
        // Taken right after generation and before any send, so getTotalTaskCount reports the
        // original packet count.
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);
        prePoolCmdQueue();
    }

    @Override
    public final void stop() {
        // Unsent packets are dropped, and the stage cannot be started again.
        mCmdPacketQueue.clear();
        mIsStopped = true;
    }

    @Override
    public final boolean isStopped() {
        return mIsStopped;
    }

    @Override
    public final void pollCmdQueue() {
        // With nothing queued, nothing is handed to the scheduler.
        if (mCmdPacketQueue.isEmpty()) {
            return;
        }
        if (DELAY_POLL_TIME > 0) {
            try {
                Thread.sleep(DELAY_POLL_TIME);
            } catch (InterruptedException e) {
                gLogger.e(e);
            }
        }
        // Each call lets the scheduler pull one packet through getData.
        mOtaMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void prePoolCmdQueue() {
        // 0 queued sends 0; 1 sends 1; 3 with PRE_POLL_SIZE 4 sends 3; 10 sends 4.
        int count = Math.min(mCmdPacketQueue.size() < 2 ? 1 : PRE_POLL_SIZE, mCmdPacketQueue.size());
        for (int i = 0; i < count; i++) {
            mOtaMgr.getHost().sendToScheduler(this);
        }
    }

    @Override
    public final boolean handleResp(int raceId, byte[] packet, int raceType) {
        // Never below zero, even for extra answers.
        if (mWaitingRespCount > 0) {
            mWaitingRespCount--;
        }
        if (mIsRelay) {
            // A relay answer is unwrapped to the partner's packet, whose own id and type must
            // match the relay fields.
            packet = RelayRespExtracter.extractRelayRespPacket(packet);
            raceId = RelayRespExtracter.extractRaceId(packet);
            raceType = RelayRespExtracter.extractRaceType(packet);
            if (raceId != mRelayRaceId || raceType != mRelayRaceRespType) {
                return false;
            }
        }
        if (mIsNeedAddrLog) {
            gLogger.d(TAG, getRspAddrLog(raceId, packet, raceType));
        }
        // The status byte is at index 6; a shorter packet counts as status 0xFF, which is a
        // failure.
        byte status = packet.length > 6 ? packet[6] : (byte) 0xFF;
        // An answer the subclass rejects or has already taken returns false and leaves
        // mIsRespSuccess as it was.
        if (!parsePayloadAndCheckCompeted(raceId, packet, status, raceType)) {
            return false;
        }
        // Only status 0 is success, and the flag holds only the latest answer taken.
        mIsRespSuccess = status == 0;
        return true;
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType) {
        return raceId == mRaceId && (raceType == mRaceRespType || raceType == mRaceStatusRespType);
    }

    @Override
    public final int getWaitingRespCount() {
        return mWaitingRespCount;
    }

    /** An answer with a failing status marks the stage's error (ERROR_STATUS). */
    @Override
    public final boolean isRespStatusSuccess() {
        if (!mIsRespSuccess) {
            mIsErrorOccurred = true;
        }
        return mIsRespSuccess;
    }

    @Override
    public boolean isCompleted() {
        // An empty packet map counts as completed at once.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (!packet.isRespStatusSuccess()) {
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
        if (++mRetryCount > mMaxRetry) {
            return true;
        }
        // The queue and waiting count are reset so packets already sent do not count toward the
        // resend.
        mCmdPacketQueue.clear();
        mWaitingRespCount = 0;
        for (RacePacket packet : mCmdPacketMap.values()) {
            // Only unanswered packets are resent; one already at its own retry limit ends the
            // stage at once.
            if (!packet.isRespStatusSuccess()) {
                if (packet.isRetryUpperLimit()) {
                    return true;
                }
                packet.increaseRetryCounter();
                // Marked NotSend so the packet is treated as fresh when getData sends it again.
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
    public final LorvevelFotaErrorEnum getErrorCode() {
        return mErrorCode;
    }

    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    @Override
    public final int getRaceID() {
        return mRaceId;
    }

    @Override
    public final int getRspTimeoutMs() {
        return mRspTimeoutMs;
    }

    @Override
    public final int getTotalTaskCount() {
        return mInitQueueSize;
    }

    @Override
    public final int getCompletedTaskCount() {
        return mCompletedCmdCount;
    }

    @Override
    public final SKIP_TYPE getSkipType() {
        return mSkipType;
    }

    /** The next queued packet, as the host's scheduler asks for it. */
    @Override
    public final byte[] getData() {
        RacePacket packet = mCmdPacketQueue.poll();
        if (packet == null) {
            // Null once the queue is empty, for example after stop.
            return null;
        }
        packet.setPacketStatusEnum(PacketStatusEnum.Sent);
        // Only packets that need an answer raise the waiting count, and each one restarts the
        // manager's response timer.
        if (packet.isNeedResp()) {
            mWaitingRespCount++;
            mOtaMgr.startRspTimer();
        }
        // A relay stage sends each packet wrapped in RaceCmdRelayPass with the fixed destination
        // fields set here.
        if (mIsRelay) {
            Dst dst = new Dst();
            dst.Type = 6;
            dst.Id = -1;
            return new RaceCmdRelayPass(dst, packet).getRawFotaMode();
        }
        return packet.getRawFotaMode();
    }

    @Override
    public final TxSchedulePriority getPriority() {
        // Every stage sends at High priority.
        return TxSchedulePriority.High;
    }

    @Override
    public final String getLockerKey() {
        // Every stage uses the same locker key.
        return FotaLockerKey.Key;
    }
}
