/*
 * start calls genRacePackets, which fills mCmdPacketQueue and mCmdPacketMap, and hands the stage
 * to the host's scheduler. The scheduler pulls one packet at a time through getData, which starts
 * the manager's response timer for commands that need an answer. The manager tests replies with
 * isExpectedResp and passes matches to handleResp. That method reads the status byte, lets the
 * subclass mark packet states in parsePayloadAndCheckCompeted, and reschedules the stage while
 * packets remain and all mapped packets are Success. doRetry rebuilds everything by running start
 * again on the main thread.
 */
package com.lorvevel.libmmi.stage;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.constant.AppId;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libmmi.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.constant.MmiLockerKey;
import com.lorvevel.libutils.Converter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the MMI stages: a stage queues its RACE packets in genRacePackets, hands them to the
 * host's scheduler one at a time, and parses the answer in parsePayloadAndCheckCompeted.
 * Relay stages (mIsRelay) send to the partner earbud wrapped in a relay command (0x0D01 / 0x5D).
 */
public class MmiStage implements ILorvevelMmiStage, TxScheduler.ITxScheduledData {
    protected String TAG = "LorvevelMmiStage";
    public LorvevelLogger gLogger = LorvevelLogger.getInstance();
    public LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;
    protected LorvevelMmiMgr mMmiMgr;
    protected Queue<RacePacket> mCmdPacketQueue;
    /**
     * placeCmd keys entries by TAG, so each call replaces the previous entry. isCompleted then
     * checks only the last packet placed, while the queue still holds them all in order.
     */
    protected Map<String, RacePacket> mCmdPacketMap;
    protected boolean mFlagStopWhenFail = false;
    /**
     * With the default 0, the first doRetry call raises mRetryCount to 1, which exceeds 0, so no
     * retry happens.
     */
    protected int mMaxRetry = 0;
    protected int mRetryCount = 0;
    protected volatile boolean mIsRespSuccess;
    protected byte mStatusCode = -1;
    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE; // default is 5B
    protected TxSchedulePriority mTxSchedulePriority = TxSchedulePriority.High;
    protected boolean mIsCustomizedStage = false;
    /** which side the agent is on; set by MmiStageCheckAgentChannel, read by the key map stages */
    protected static boolean gIsAgentRight = true;
    private boolean mIsWaitingResp = false;

    // relay race id
    protected int mRelayRaceId = 0x0d01;
    // relay response race type
    protected byte mRelayRaceRespType = RaceType.INDICATION;
    protected boolean mIsRelay = false;

    public MmiStage(LorvevelMmiMgr mmiMgr) {
        this.gLorvevelMmiListenerMgr = mmiMgr.gLorvevelMmiListenerMgr;
        this.mMmiMgr = mmiMgr;
        mCmdPacketQueue = new ConcurrentLinkedQueue<>();
        mCmdPacketMap = new LinkedHashMap<>();
        // The class name serves as the log tag, as the map key used by placeCmd and as the value
        // of getSimpleName.
        TAG = getClass().getSimpleName();
    }

    // stores the stage's packets into mCmdPacketQueue & mCmdPacketMap
    protected void genRacePackets() {
    }

    protected void placeCmd(RacePacket packet) {
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    protected void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
    }

    /** Request for an NV key with a 1000-byte read buffer (race 0x0A00). */
    protected final RacePacket genReadNvKeyPacket(byte[] key_id) {
        // Side effect: mRaceId and mRaceRespType are overwritten, so replies are afterwards
        // matched as a 0x0A00 RESPONSE. key_id needs at least two bytes; the payload is those two,
        // followed by the two bytes Converter.shortToBytes gives for 1000.
        int buffer_size = 1000;
        mRaceId = 0x0a00;
        mRaceRespType = RaceType.RESPONSE;
        RacePacket packet = new RacePacket(AppId.MMI, RaceType.CMD_NEED_RESP, mRaceId);
        byte[] buffer = Converter.shortToBytes((short) buffer_size);
        packet.setPayload(new byte[]{key_id[0], key_id[1], buffer[0], buffer[1]});
        return packet;
    }

    protected final RacePacket createWrappedRelayPacket(RacePacket wrappedPacket) {
        Dst dst = mMmiMgr.getAwsPeerDst();
        // Without a peer from the manager, a fixed Dst with Type 0x06 and Id -1 is used.
        if (dst == null) {
            dst = new Dst();
            dst.Type = 0x06;
            dst.Id = -1;
        }
        return new RaceCmdRelayPass(dst, wrappedPacket);
    }

    @Override
    public final void start() {
        genRacePackets();
        // A stage that queues nothing is never scheduled, so it never waits for a reply.
        if (!mCmdPacketQueue.isEmpty()) {
            mMmiMgr.getHost().sendToScheduler(this);
        }
    }

    @Override
    public final boolean isExpectedResp(int raceId, int raceType, byte[] packet) {
        try {
            if (mIsRelay) {
                // Packets under 9 bytes are rejected before extraction, and any exception while
                // extracting also yields false, so a malformed packet is simply treated as not
                // this stage's.
                if (packet.length < 9) {
                    return false;
                }
                byte[] inner = RelayRespExtracter.extractRelayRespPacket(packet);
                return RelayRespExtracter.extractRaceType(inner) == mRelayRaceRespType
                        && RelayRespExtracter.extractRaceId(inner) == mRelayRaceId;
            }
            return raceType == mRaceRespType && raceId == mRaceId;
        } catch (Exception e) {
            gLogger.e(e);
            return false;
        }
    }

    @Override
    public final void handleResp(int raceId, byte[] packet, int raceType) {
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(packet));
        // Both flags are cleared first, so a reply that fails the checks below leaves the stage
        // neither waiting nor successful.
        mIsWaitingResp = false;
        mIsRespSuccess = false;
        if (mIsRelay) {
            packet = RelayRespExtracter.extractRelayRespPacket(packet);
            raceType = RelayRespExtracter.extractRaceType(packet);
            raceId = RelayRespExtracter.extractRaceId(packet);
            if (raceType != mRelayRaceRespType || raceId != mRelayRaceId) {
                return;
            }
            mStatusCode = RelayRespExtracter.extractStatus(raceId, packet);
        } else if (raceType != mRaceRespType || raceId != mRaceId) {
            return;
        } else if (raceId == 0x0900 || raceId == 0x0901) {
            // the status byte follows the 2-byte module id for 0x0900 / 0x0901
            mStatusCode = packet[8];
        } else {
            mStatusCode = packet[6];
        }
        parsePayloadAndCheckCompeted(raceId, packet, mStatusCode, raceType);
        // Success needs every packet in mCmdPacketMap to have been marked Success.
        mIsRespSuccess = isCompleted();
        if (!mIsRespSuccess) {
            // the next stage's answer must not be taken for this one's
            return;
        }
        // Further queued packets go back to the scheduler, which fetches the next one through
        // getData.
        if (!mCmdPacketQueue.isEmpty()) {
            mMmiMgr.getHost().sendToScheduler(this);
        }
    }

    private boolean isCompleted() {
        // An empty map returns true, so a stage that registered no packets counts as complete on
        // any matching reply.
        for (RacePacket packet : mCmdPacketMap.values()) {
            if (packet.getPacketStatusEnum() != PacketStatusEnum.Success)
                return false;
        }
        return true;
    }

    /** A stage with packets still queued stays current until their answers come. */
    @Override
    public boolean isContinueReceivingNextPackage() {
        return mIsRespSuccess && !mCmdPacketQueue.isEmpty();
    }

    @Override
    public final boolean isRespStatusSuccess() {
        return mIsRespSuccess;
    }

    // sends the stage's packets again on the main thread
    @Override
    public final boolean doRetry() {
        // Pre-increment: with mMaxRetry 2, the first two calls retry and the third returns false.
        if (++mRetryCount > mMaxRetry) {
            return false;
        }
        gLogger.d(TAG, "start to retry");
        // Both are cleared so that genRacePackets starts from empty and old packet states can't
        // count toward completion.
        mCmdPacketQueue.clear();
        mCmdPacketMap.clear();
        // Posting runs start after this call returns, on the main thread, whatever thread asked
        // for the retry.
        new Handler(Looper.getMainLooper()).post(this::start);
        return true;
    }

    @Override
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    @Override
    public final boolean isStopWhenFail() {
        return mFlagStopWhenFail;
    }

    @Override
    public final boolean isCustomizedStage() {
        return mIsCustomizedStage;
    }

    @Override
    public final String getSimpleName() {
        return TAG;
    }

    @Override
    public final byte[] getData() {
        RacePacket cmd = mCmdPacketQueue.poll();
        if (cmd == null) {
            gLogger.d(TAG, "getData(): cmd is null");
            return null;
        }
        // Only commands that need a reply set the waiting flag and start the timer; the others go
        // out without either.
        if (cmd.isNeedResp()) {
            mIsWaitingResp = true;
            mMmiMgr.startRspTimer();
        }
        return cmd.getRaw();
    }

    @Override
    public final TxSchedulePriority getPriority() {
        return mTxSchedulePriority;
    }

    @Override
    public final String getLockerKey() {
        // All MMI stages return this same key.
        return MmiLockerKey.Key;
    }
}
