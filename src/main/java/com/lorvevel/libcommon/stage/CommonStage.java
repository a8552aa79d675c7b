package com.lorvevel.libcommon.stage;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.constant.AppId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.libcommon.LorvevelCommonListenerMgr;
import com.lorvevel.libcommon.LorvevelCommonMgr;
import com.lorvevel.libcommon.constant.CommonLockerKey;
import com.lorvevel.libcommon.constant.CommonStatusCode;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base class of Common Stages
 */

public class CommonStage implements ILorvevelCommonStage, TxScheduler.ITxScheduledData {

    /**
     * Initial Sending packets at first time
     */
    private static int PRE_POLL_SIZE = 4;

    /**
     * Set polling delay time
     */
    private static int DELAY_POLL_TIME;


    /**
     * This value is static, so it is shared by every stage instance.
     */
    public static int getPrePollSize() {
        return PRE_POLL_SIZE;
    }

    /**
     * Changing this affects all stages. prePoolCmdQueue schedules exactly this many sends once two
     * or more packets are queued.
     */
    public static void setPrePollSize(int prePollSize) {
        CommonStage.PRE_POLL_SIZE = prePollSize;
    }

    public static int getDelayPollTime() {
        return DELAY_POLL_TIME;
    }

    /**
     * This is a delay in milliseconds, slept on the calling thread before each pollCmdQueue send.
     * Zero or a negative value skips the sleep.
     */
    public static void setDelayPollTime(int delayPollTime) {
        DELAY_POLL_TIME = delayPollTime;
    }

    /**
     * Handler for notifying results to user
     */
    public LorvevelCommonListenerMgr gLorvevelCommonListenerMgr;

    /**
     * Stage's name (Just in case we have several stages)
     */
    protected String TAG = "LorvevelCommonStage";

    /**
     * Manager that owns this stage
     */
    protected LorvevelCommonMgr mCommonMgr;

    /**
     * Logger
     */
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();

    /**
     * Subclasses set this flag. The base class only reports it through isStopWhenFail.
     */
    protected boolean mFlagStopWhenFail = false;

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }


    // Internal flag
    /**
     * The flag to control if this stage is stopped
     */
    private boolean mIsStopped = false;
    /**
     * The flag to identify error is occurred or not
     */
    protected boolean mIsErrorOccurred = false;

    /**
     * Maximum retry count
     */
    protected int mMaxRetry = 2;
    /**
     * retry Counter
     */
    protected int mRetryCount = 0;

    /**
     * The flag to identify the response packet execution result is success or not
     */
    protected volatile boolean mIsRespSuccess;

    /**
     * Status code
     */
    protected byte mStatusCode = (byte) 0xFF;

    /**
     * task initial size, value will be initial size
     */
    private int mInitQueueSize = 0;

    /**
     * Complete packet count
     */
    private int mCompletedTaskCount = 0;

    // command packet
    /**
     * Race cmd ID
     */
    protected int mRaceId = 0;

    /**
     * Response Race Type of command packet
     */
    protected byte mRaceRespType = RaceType.RESPONSE;

    /**
     * Command packet queue
     */
    protected Queue<RacePacket> mCmdPacketQueue;
    /**
     * Command packet map
     */
    protected Map<String, RacePacket> mCmdPacketMap;

    /**
     * Error reason
     */
    protected String mStrErrorReason = "Unknown";

    /**
     * Tx schedule priority
     */
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;

    /**
     * Flag for waiting response
     */
    private boolean mIsWaitingResp = false;

    /**
     * 是否透過AWS的Relay來收發封包給本地端
     */
    protected boolean mIsRelay = false;

    /**
     * The target race id for Relay packet to partner
     */
    protected int mRelayRaceId = 0x0D01;

    /**
     * Response race type for Relay packet
     */
    protected byte mRelayRaceRespType = RaceType.INDICATION;


    /**
     * Constructor
     *
     * @param commonMgr
     */
    public CommonStage(LorvevelCommonMgr commonMgr) {

        // Reads a field of commonMgr, so a null manager throws NullPointerException here.
        this.gLorvevelCommonListenerMgr = commonMgr.gLorvevelCommonListenerMgr;
        mCommonMgr = commonMgr;

        // The queue is drained by getData and refilled by isRetryUpToLimit and doRetry. The
        // LinkedHashMap keeps insertion order, so retries re-queue packets in their original
        // order.
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();

        // Set default response type
        mRaceRespType = RaceType.RESPONSE;

        // This default is the runtime class name. Subclasses that assign TAG after super() replace
        // it, and TAG is also their key in mCmdPacketMap.
        TAG = getClass().getSimpleName();

    }

    /**
     * Generate race packets
     */
    protected void genRacePackets() {
        //Sub class should implement
    }

    /**
     * Place raw packet into cmd queue
     *
     * @param packet
     */
    protected void placeCmd(RacePacket packet) {
        //Sub class should implement
    }

    /**
     * Place raw packet into cmd queue and set the tag. (composite command need tag)
     *
     * @param packet
     * @param tag    the tag of cmd
     */
    protected void placeCmd(RacePacket packet, String tag) {
        //Sub class should implement
    }

    /**
     * Generates a packet to read the given NV key
     *
     * @param nvKeyID
     * @return
     */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKeyID) {
        // Parameters
        mRaceId = 0x0A00;
        // Setting mRaceId and mRaceRespType here is a side effect, so handleResp accepts responses
        // to this command. nvKeyID needs at least two bytes or the payload build throws.
        mRaceRespType = RaceType.RESPONSE;
        RacePacket packet = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);
        // Payload layout is the two key bytes as given, then a buffer length of 1000 in
        // Converter.shortToBytes byte order.
        byte[] bufLength = Converter.shortToBytes((short) 1000);
        byte[] payload = new byte[]{nvKeyID[0], nvKeyID[1], bufLength[0], bufLength[1]};
        packet.setPayload(payload);

        return packet;
    }

    /**
     * Generates a packet to read the given NV key, with the NV ID returned in the response
     *
     * @param nvKeyID
     * @return
     */
    protected final RacePacket genReadNvKeyPacketWithReturnNvID(byte[] nvKeyID) {
        // Parameters
        mRaceId = 0x0A0C;
        // This uses the same payload layout as genReadNvKeyPacket but a different race id, which
        // becomes the id handleResp filters on.
        mRaceRespType = RaceType.RESPONSE;
        RacePacket packet = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);
        byte[] bufLength = Converter.shortToBytes((short) 1000);
        byte[] payload = new byte[]{nvKeyID[0], nvKeyID[1], bufLength[0], bufLength[1]};
        packet.setPayload(payload);

        return packet;
    }

    /**
     * Start to generate Race packets and send them
     */
    @Override
    public final void start() {
        // A stopped stage never generates or sends packets. mIsStopped is not cleared anywhere in
        // this class.
        if (mIsStopped) {
            gLogger.d(TAG, "mIsStopped = true");
            return;
        }

        genRacePackets();

        // Keep the task size
        mInitQueueSize = mCmdPacketQueue.size();
        gLogger.d(TAG, "mInitQueueSize: " + mInitQueueSize);

        // This must run after the size capture. Each send polls the queue, so capturing later
        // would lower getTotalTaskCount.
        prePoolCmdQueue();
    }

    @Override
    public final void pollCmdQueue() {
        gLogger.d(TAG, " pollCmdQueue mCmdPacketQueue.size() = " + mCmdPacketQueue.size());
        // Each call schedules at most one send. An empty queue does nothing.
        if (mCmdPacketQueue.size() != 0) {

            // The sleep blocks whichever thread calls this; for doRetry that is the main thread.
            // An interruption is only logged, and the thread's interrupt status is not kept.
            if (getDelayPollTime() > 0) {
                try {
                    Thread.sleep(getDelayPollTime());
                } catch (Exception e) {
                    gLogger.e(e);
                }
            }

            poolCmdToSend();

        }
    }

    @Override
    public final void prePoolCmdQueue() {
        if (mCmdPacketQueue.size() == 0) {
            return;
        }

        // A single packet gets one send. Otherwise exactly PRE_POLL_SIZE sends are scheduled
        // whatever the queue size. For example, 2 queued with size 4 gives 4 requests, and the
        // extra getData calls return null. With 10 queued, 6 stay in the queue.
        if ((mCmdPacketQueue.size() < 2)) {
            poolCmdToSend();
        } else {
            gLogger.d(TAG, " PrePollSize = " + getPrePollSize());
            for (int i = 0; i < CommonStage.getPrePollSize(); i++) {
                poolCmdToSend();
            }
        }
    }

    /**
     * This only asks the scheduler for a slot. The packet itself is taken later in getData.
     */
    private void poolCmdToSend() {
        mCommonMgr.getHost().sendToScheduler(this);
    }


    /**
     * Handle response packet
     *
     * @param raceId
     * @param respPacket
     * @param raceType
     */
    @Override
    public final void handleResp(int raceId, byte[] respPacket, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(respPacket));

        // Responses for another command are dropped before any state changes, so mIsRespSuccess
        // keeps its previous value.
        if (raceId != mRaceId || raceType != mRaceRespType) {
            return;
        }
        mIsRespSuccess = false;

        // In relay mode the outer id and type must match mRaceId first. Then the inner payload
        // must match mRelayRaceId and mRelayRaceRespType, and the inner packet replaces respPacket
        // for parsing.
        if (mIsRelay) {
            byte[] relayRespPayload = RelayRespExtracter.extractRelayRespPacket(respPacket);
            int relayRacerespType = RelayRespExtracter.extractRaceType(relayRespPayload);
            int relayRaceId = RelayRespExtracter.extractRaceId(relayRespPayload);

            if (relayRacerespType != mRelayRaceRespType || relayRaceId != mRelayRaceId) {
                return;
            }

            respPacket = relayRespPayload;
            raceId = relayRaceId;
            raceType = relayRacerespType;
            mStatusCode = RelayRespExtracter.extractStatus(relayRaceId, respPacket);
        } else {
            // The status byte is at index 8 for these two ids and at index 6 otherwise. A shorter
            // packet throws ArrayIndexOutOfBoundsException.
            if (raceId == 0x0900 || raceId == 0x0901) {
                mStatusCode = respPacket[8];
            } else {
                mStatusCode = respPacket[6];
            }
        }

        // Parsing runs before the success check, so a subclass can override mStatusCode. The
        // mIsRespSuccess a subclass sets is then recomputed from that status.
        parsePayloadAndCheckCompeted(raceId, respPacket, mStatusCode, raceType);

        if (mStatusCode == CommonStatusCode.MMI_ERRCODE_SUCCESS) {
            mIsRespSuccess = true;
            // This counts successful responses rather than distinct packets, so a repeated success
            // is counted twice.
            mCompletedTaskCount++;
        } else {
            mIsRespSuccess = false;
        }

        gLogger.d(TAG, "mStatusCode =" + mStatusCode);
        gLogger.d(TAG, "mIsRespSuccess =" + mIsRespSuccess);
    }

    /**
     * Parse respPacket of payload
     *
     * @param raceId
     * @param respPacket
     * @param statusCode
     * @param raceType
     */
    protected void parsePayloadAndCheckCompeted(int raceId, byte[] respPacket, byte statusCode, int raceType) {
        // child needs to implement this function
    }

    /**
     * Check if mCmdPacketMap is all complete
     *
     * @return
     */
    @Override
    public final boolean isCompleted() {
        // An empty map counts as completed. Only packets marked Success satisfy the check.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the command packet queue is empty
     *
     * @return
     */
    @Override
    public final boolean isCmdQueueEmpty() {
        return mCmdPacketQueue.isEmpty();
    }


    /**
     * This stage reach maximum retry count or not
     */
    @Override
    public final boolean isRetryUpToLimit() {

        // Despite its name, this rebuilds the queue. Only NotSend packets are re-queued, each with
        // its retry counter raised. Returning at the first packet at its limit leaves the queue
        // partly rebuilt.
        mCmdPacketQueue.clear();

        for (RacePacket packet : mCmdPacketMap.values()) {
            // Check retry counter
            if (packet.isRetryUpperLimit()) {
                gLogger.d(TAG, "retry reach upper limit: " + packet.toHexString());
                return true;
            }
            // If this packet needs to send, then add 1 count
            if (packet.getPacketStatusEnum() == PacketStatusEnum.NotSend) {
                packet.increaseRetryCounter();
                mCmdPacketQueue.offer(packet);
            }
        }

        // This stage does not reach maximum retry yet
        return false;
    }

    /**
     * Response race type
     */
    @Override
    public final byte getRespType() {
        return mRaceRespType;
    }

    /**
     * Check whether the received packet is the expected response
     *
     * @param raceId
     * @param raceType
     * @param respData
     * @return
     */
    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] respData) {

        try {
            if (mIsRelay) {
                // A relay response shorter than 9 bytes is rejected before extraction. In relay
                // mode the outer raceId and raceType are ignored, and any extraction exception
                // yields false.
                if (respData.length < 9) {
                    return false;
                }

                byte[] relayRespPayload = RelayRespExtracter.extractRelayRespPacket(respData);
                int relayRacerespType = RelayRespExtracter.extractRaceType(relayRespPayload);
                int relayRaceId = RelayRespExtracter.extractRaceId(relayRespPayload);
                return (relayRacerespType == mRelayRaceRespType && relayRaceId == mRelayRaceId);

            } else {
                return raceType == mRaceRespType && raceId == mRaceId;
            }
        } catch (Exception e) {
            gLogger.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Whether the response status is success
     */
    @Override
    public final boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    /**
     * Status code
     */
    @Override
    public final byte getStatus() {
        return mStatusCode;
    }

    /**
     * Mark stop flag
     */
    @Override
    public final void stop() {
        // Clearing the queue makes already scheduled getData calls return null.
        if (mCmdPacketQueue != null) {
            mCmdPacketQueue.clear();
        }
        mIsStopped = true;
    }

    /**
     * Check this stage is stopped or not
     *
     * @return
     */
    @Override
    public final boolean isStopped() {
        return mIsStopped;
    }

    /**
     * Get current initial task count
     *
     * @return
     */
    @Override
    public final int getTotalTaskCount() {
        return mInitQueueSize;
    }

    /**
     * Get current completed task count
     *
     * @return
     */
    @Override
    public final int getCompletedTaskCount() {
        return mCompletedTaskCount;
    }

    /**
     * Get current error flag
     *
     * @return
     */
    @Override
    public final boolean isErrorOccurred() {
        return mIsErrorOccurred;
    }

    /**
     * Get the error reason string (in order to print error message)
     *
     * @return
     */
    @Override
    public final String getErrorReason() {
        return mStrErrorReason;
    }

    /**
     * Get simple name of this object
     *
     * @return
     */
    @Override
    public final String getSimpleName() {
        return TAG;
    }

    /**
     * Retry this stage if the retry count is not over the limit
     */
    @Override
    public final boolean doRetry() {

        // The pre-increment means that with mMaxRetry 2, calls one and two retry and the third
        // returns false.
        if (++mRetryCount > mMaxRetry) {
            return false;
        }

        // Packets are regenerated only when the queue is empty. Subclasses store them under TAG,
        // replacing the previous map entry.
        if (isCmdQueueEmpty()) {
            genRacePackets();
        }

        gLogger.d(TAG, "start to retry");

        // The poll runs on the main looper, so the send and any DELAY_POLL_TIME sleep happen on
        // the main thread. Only one packet is scheduled per retry.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pollCmdQueue();
            }
        });

        return true;
    }

    @Override
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    @Override
    public final byte[] getData() {
        gLogger.d(TAG, "getData()");

        // The result is null when the queue is empty, for example after surplus pre-poll requests
        // or after stop.
        RacePacket cmdPacket = mCmdPacketQueue.poll();
        if (cmdPacket != null) {
            // The response timer and waiting flag are used only for packets that need a response.
            if (cmdPacket.isNeedResp()) {
                mIsWaitingResp = true;
                mCommonMgr.startRspTimer();
            }
            return cmdPacket.getRaw();
        } else {
            gLogger.d(TAG, "getData(): cmd is null");
            return null;
        }
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {
        return CommonLockerKey.Key;
    }

}
