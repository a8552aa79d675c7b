/*
 * Sends a single reclaim request carrying the size, directly or wrapped for the partner. The
 * command is marked Success or NotSend from the answer's status alone.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

/**
 * Asks the device to reclaim NV space for a key of the given size (race 0x0A03) before the
 * NV write that follows it; the relay form does it on the partner inside 0x0D01.
 */
public class MmiStage_ReclaimNvkey extends MmiStage {
    /**
     * Sent as the two bytes produced by Converter.shortToBytes.
     */
    private final short mReclaimSize;

    public MmiStage_ReclaimNvkey(LorvevelMmiMgr mgr, short reclaimSize) {
        super(mgr);
        mReclaimSize = reclaimSize;
        mRaceId = 0x0A03;
        mRaceRespType = RaceType.RESPONSE;
        // Set for every reclaim, since the retry constructor chains to this one before it changes
        // mMaxRetry.
        mFlagStopWhenFail = true;
    }

    public MmiStage_ReclaimNvkey(LorvevelMmiMgr mgr, short reclaimSize, int retry) {
        this(mgr, reclaimSize);
        mMaxRetry = retry;
    }

    @Override
    public final void genRacePackets() {
        // mIsRelay and the race IDs are read at send time, so the values set by
        // MmiStage_ReclaimNvkeyRelay's constructor choose the inner 0x0A03 and the wrapping.
        RacePacket cmd = new RacePacket(RaceType.CMD_NEED_RESP, mIsRelay ? mRelayRaceId : mRaceId, Converter.shortToBytes(mReclaimSize));
        if (mIsRelay) {
            cmd = createWrappedRelayPacket(cmd);
        }
        placeCmd(cmd);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "reclaim resp status: " + status);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
    }
}
