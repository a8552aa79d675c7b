/*
 * start clears both flags and calls sendCmd, which keeps the built or wrapped command in mCmd and
 * hands the stage itself to the scheduler. The scheduler later calls getData, which takes mCmd
 * once, marks the stage waiting and starts the manager's response timer. handleRespOrInd drops any
 * packet that is not this stage's answer, unwraps relay answers, and reads the status before
 * calling the subclass parser. doRetry reruns start until the retry count passes mMaxRetry.
 */
package com.lorvevel.libpeq.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.relay.Dst;
import com.lorvevel.libbase.relay.RaceCmdRelayPass;
import com.lorvevel.libbase.relay.RelayRespExtracter;
import com.lorvevel.liblinker.constant.TxSchedulePriority;
import com.lorvevel.liblinker.host.TxScheduler;
import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.libpeq.LorvevelPeqListenerMgr;
import com.lorvevel.libpeq.LorvevelPeqMgr;
import com.lorvevel.libpeq.constant.PeqLockerKey;
import com.lorvevel.libpeq.model.MgrPeqData;
import com.lorvevel.libutils.Converter;

/**
 * Base of the PEQ stages: a stage builds one RACE command in genCmd, hands itself to the host's
 * scheduler, and parses the matching answer in parsePayloadAndCheckCompeted, which sets
 * mIsCompleted or mIsError for LorvevelPeqMgr. A relay stage (mIsRelay) sends its command to the
 * partner earbud wrapped in a relay command (0x0D01 / 0x5D) and parses the inner answer.
 */
public class PeqStage implements IPeqStage, TxScheduler.ITxScheduledData {
    /**
     * Replaced by the subclass's simple name in the constructor; getSimpleName returns the same
     * string.
     */
    protected String TAG = "PeqStage";
    protected LorvevelLogger gLogger = LorvevelLogger.getInstance();
    /**
     * Taken from the manager at construction, so every stage shares the manager's listener set and
     * PEQ data.
     */
    protected LorvevelPeqListenerMgr gLorvevelPeqListenerMgr;
    protected MgrPeqData gMgrPeqData;
    protected LorvevelPeqMgr mPeqMgr;
    /**
     * Compared in handleRespOrInd with the race ID of a direct answer, or of the inner answer for
     * relay stages.
     */
    protected int mRaceId = 0;
    protected byte mRaceRespType = RaceType.RESPONSE;
    protected boolean mIsRelay = false;
    /**
     * volatile so that a write on one thread is seen by reads on another.
     */
    protected volatile boolean mIsCompleted = false;
    protected volatile boolean mIsError = false;
    /**
     * 0 by default: doRetry then refuses on its first call, so a stage retries only if a subclass
     * raises this.
     */
    protected int mMaxRetry = 0;
    /**
     * start never resets it, so the limit covers the stage's whole life, not each try.
     */
    private int mStageRetryCount = 0;
    private volatile boolean mIsWaitingResp = false;
    /**
     * Set by sendCmd and cleared by getData, so each built command is handed out only once.
     */
    private RacePacket mCmd;

    // relay race id and response type
    protected int mRelayRaceId = 0x0D01;
    /**
     * Checked against the outer answer before any unwrapping; mRaceId and mRaceRespType are then
     * checked against the inner one.
     */
    protected byte mRelayRaceRespType = RaceType.INDICATION;

    public PeqStage(LorvevelPeqMgr mgr) {
        mPeqMgr = mgr;
        gLorvevelPeqListenerMgr = mgr.gLorvevelPeqListenerMgr;
        gMgrPeqData = mgr.gMgrPeqData;
        TAG = getClass().getSimpleName();
    }

    // the stage's command, before any relay wrapping
    protected RacePacket genCmd() {
        // Subclasses must override this, because sendCmd calls getRaw on the result.
        return null;
    }

    /**
     * Package-private, so only stages in this package can override it; the base version leaves
     * both flags unchanged.
     */
    void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
    }

    /** Request for an NV key with a 1000-byte read buffer (race 0x0A00). */
    protected final RacePacket genReadNvKeyPacket(byte[] nvKey) {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, 0x0A00);
        // Only nvKey[0] and nvKey[1] are used, and nvKey must hold at least two bytes. The payload
        // is key[0], key[1], size[0], size[1].
        byte[] size = Converter.shortToBytes((short) 1000);
        packet.setPayload(new byte[]{nvKey[0], nvKey[1], size[0], size[1]});
        return packet;
    }

    /** Writes data to an NV key (race 0x0A01): the key, then the data. */
    protected final RacePacket genWriteNvKeyPacket(byte[] nvKey, byte[] data) {
        // For example, 3 data bytes give a 5-byte payload: {key[0], key[1], d0, d1, d2}.
        byte[] payload = new byte[2 + data.length];
        payload[0] = nvKey[0];
        payload[1] = nvKey[1];
        System.arraycopy(data, 0, payload, 2, data.length);
        return new RacePacket(RaceType.CMD_NEED_RESP, 0x0A01, payload);
    }

    private RacePacket createWrappedRelayPacket(RacePacket packet) {
        Dst dst = gMgrPeqData.getAwsPeerDst();
        // Without a known peer, the stage falls back to a Dst of type 0x06 and id -1, so a relay
        // stage still sends a wrapped command.
        if (dst == null) {
            dst = new Dst();
            dst.Type = 0x06;
            dst.Id = -1;
        }
        return new RaceCmdRelayPass(dst, packet);
    }

    @Override
    public final void start() {
        // Both flags are reset before sending, so a retry does not carry over the earlier try's
        // outcome.
        mIsCompleted = false;
        mIsError = false;
        sendCmd();
    }

    @Override
    public final void sendCmd() {
        RacePacket cmd = genCmd();
        // Kept in mCmd rather than sent; the scheduler pulls it later through getData.
        mCmd = mIsRelay ? createWrappedRelayPacket(cmd) : cmd;
        gLogger.d(TAG, "sendCmd: " + Converter.byte2HexStr(mCmd.getRaw()));
        // The stage goes to the scheduler as its ITxScheduledData, with the priority and locker
        // key given by getPriority and getLockerKey.
        mPeqMgr.getHost().sendToScheduler(this);
    }

    @Override
    public final void handleRespOrInd(int raceId, byte[] packet, int raceType) {
        byte status;
        if (mIsRelay) {
            // The outer answer must match mRelayRaceId and mRelayRaceRespType and hold at least 9
            // bytes before the inner packet is extracted.
            if (raceId != mRelayRaceId || raceType != mRelayRaceRespType || packet.length < 9) {
                return;
            }
            packet = RelayRespExtracter.extractRelayRespPacket(packet);
            raceType = RelayRespExtracter.extractRaceType(packet);
            raceId = RelayRespExtracter.extractRaceId(packet);
            // The inner packet must be this stage's own answer; any other is ignored, and the
            // stage keeps waiting.
            if (raceId != mRaceId || raceType != mRaceRespType) {
                return;
            }
            // packet now holds the inner answer, so the subclass parses it with the same indexes
            // as a direct answer.
            status = RelayRespExtracter.extractStatus(raceId, packet);
        } else {
            if (raceId != mRaceId || raceType != mRaceRespType) {
                return;
            }
            // Direct answers carry the status at byte 6. A packet of 6 bytes or fewer gets 0xFF
            // instead of throwing.
            status = packet.length > 6 ? packet[6] : (byte) 0xFF;
        }
        gLogger.d(TAG, "Rx packet: " + Converter.byte2HexStr(packet));
        // Cleared only for a matching packet; ignored packets leave the stage waiting.
        mIsWaitingResp = false;
        parsePayloadAndCheckCompeted(raceId, packet, status, raceType);
    }

    @Override
    public final boolean isWaitingResp() {
        return mIsWaitingResp;
    }

    @Override
    public final boolean isCompleted() {
        return mIsCompleted;
    }

    @Override
    public final boolean isError() {
        return mIsError;
    }

    // sends the command again, up to mMaxRetry times
    @Override
    public final boolean doRetry() {
        // Pre-increment: with mMaxRetry 2, calls 1 and 2 restart and call 3 returns false. With 0,
        // the first call already fails. The counter keeps rising on refused calls.
        if (++mStageRetryCount > mMaxRetry) {
            return false;
        }
        gLogger.d(TAG, "start to retry");
        // start rebuilds the command through genCmd instead of resending the previous packet.
        start();
        return true;
    }

    @Override
    public final String getSimpleName() {
        return TAG;
    }

    @Override
    public final byte[] getData() {
        // Take and clear: a second call before the next sendCmd returns null, so the scheduler
        // cannot send the same command twice.
        RacePacket cmd = mCmd;
        mCmd = null;
        if (cmd == null) {
            return null;
        }
        // The timer starts here, when the scheduler takes the bytes, rather than in sendCmd, so
        // time spent queued does not count against the answer. Commands that need no answer never
        // set the waiting flag.
        if (cmd.isNeedResp()) {
            mIsWaitingResp = true;
            mPeqMgr.startRspTimer();
        }
        return cmd.getRaw();
    }

    @Override
    public final TxSchedulePriority getPriority() {
        // Every PEQ stage is scheduled at High priority, and final keeps subclasses from changing
        // it.
        return TxSchedulePriority.High;
    }

    @Override
    public final String getLockerKey() {
        // All PEQ stages return the same PeqLockerKey.Key.
        return PeqLockerKey.Key;
    }
}
