/*
 * genRacePackets builds the write packet, wraps it when mIsRelay is set, hands it to placeCmd and
 * lengthens the manager's response timeout. The parser marks the recorded packet from the status
 * alone, then puts the timeout back to LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP.
 * MmiStage_WriteNVRelay only changes the constructor's IDs and relay flag, so both forms share
 * this flow.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdWriteNv;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

/**
 * Writes a whole NV key (race 0x0A01), as libmmi's MmiStage_WriteNV; the relay form writes it on
 * the partner inside 0x0D01. The response timeout is raised to 5000 ms while the write is pending.
 */
public class MmiStage_WriteNV extends MmiStage {
    private final int mNvKey;
    /**
     * Held as the caller's array, not copied here, so changes made before genRacePackets runs go
     * into the write.
     */
    private final byte[] mNvValue;

    public MmiStage_WriteNV(LorvevelMmiMgr mgr, int keyID, byte[] val) {
        super(mgr);
        mRaceId = 0x0A01;
        mRaceRespType = RaceType.RESPONSE;
        mNvKey = keyID;
        mNvValue = val;
        // Sets the base class's stop-when-fail flag for this stage; the other stages in this
        // package leave it untouched.
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RaceCmdWriteNv(mNvKey, mNvValue);
        // mIsRelay is false here and set only by MmiStage_WriteNVRelay, so the same write packet
        // goes out either directly or wrapped for the partner.
        placeCmd(mIsRelay ? createWrappedRelayPacket(packet) : packet);
        mMmiMgr.setRespTimeout(5000);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "RACE_NVKEY_WRITEFULLKEY resp status: " + status);
        // The status byte alone decides the outcome: 0 gives Success, and any other value gives
        // NotSend.
        mCmdPacketMap.get(TAG).setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        // Restored on both success and failure, so later stages get the default timeout again.
        mMmiMgr.setRespTimeout(LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP);
    }
}
