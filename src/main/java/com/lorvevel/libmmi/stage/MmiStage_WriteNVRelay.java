/*
 * Does the same non-volatile key write as MmiStage_WriteNV but sends it wrapped in a relay
 * command. It raises the timeout to 5000 on send and restores it after the response. The outer
 * command uses ID 3329 and expects an indication. The inner relayed command uses ID 2561 and
 * expects a response, the same ID the direct write uses.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdWriteNv;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStage_WriteNVRelay extends MmiStage {
    private int mNvKey;
    private byte[] mNvValue;

    public MmiStage_WriteNVRelay(LorvevelMmiMgr mMgr, int keyID, byte[] val, int retry){
        super(mMgr);
        init(keyID, val);
        mMaxRetry = retry;
    }

    public MmiStage_WriteNVRelay(LorvevelMmiMgr mMgr, int keyID, byte[] val){
        super(mMgr);
        init(keyID, val);
    }

    final void init(int keyID, byte[] val){
        mRaceId = 3329;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 2561;
        mRelayRaceRespType = RaceType.RESPONSE;
        mNvKey = keyID;
        mNvValue = val;
        mFlagStopWhenFail = true;
        mIsRelay = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket p = new RaceCmdWriteNv(mNvKey, mNvValue);
        placeCmd(p);
        mMmiMgr.setRespTimeout(5000);
    }

    @Override
    protected final void placeCmd(RacePacket packet){
        // The map keeps the wrapped packet rather than the inner one, so the response handler sets
        // the status on the relay packet.
        RacePacket wrappedPacket = createWrappedRelayPacket(packet);
        mCmdPacketQueue.offer(wrappedPacket);
        mCmdPacketMap.put(TAG, wrappedPacket);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int aRaceID, byte[] aPayload, byte aStatus, int raceType) {
        gLogger.d(TAG, "RACE_NVKEY_WRITEFULLKEY resp status: " + aStatus);

        RacePacket p = mCmdPacketMap.get(TAG);
        if(aStatus == 0){
            p.setPacketStatusEnum(PacketStatusEnum.Success);
        }else{
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
        mMmiMgr.setRespTimeout(LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP);
    }
}
