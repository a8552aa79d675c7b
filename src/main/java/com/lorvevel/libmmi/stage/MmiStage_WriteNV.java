/*
 * Writes a value to a non-volatile key on the device and records whether the write was accepted.
 * genRacePackets builds the write command for the stored key and value, queues it under TAG, and
 * raises the manager's response timeout to 5000. The response handler marks the packet and sets
 * the timeout back to the manager's standard value.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdWriteNv;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStage_WriteNV extends MmiStage {
    private int mNvKey;
    private byte[] mNvValue;

    public MmiStage_WriteNV(LorvevelMmiMgr mMgr, int keyID, byte[] val, int retry){
        super(mMgr);
        init(keyID, val);
        // The retry limit is set after init, so only this constructor changes it.
        mMaxRetry = retry;
    }

    public MmiStage_WriteNV(LorvevelMmiMgr mMgr, int keyID, byte[] val){
        super(mMgr);
        init(keyID, val);
    }

    final void init(int keyID, byte[] val){
        mRaceId = 2561;
        mRaceRespType = RaceType.RESPONSE;
        mNvKey = keyID;
        mNvValue = val;
        mFlagStopWhenFail = true;
    }

    @Override
    public final void genRacePackets() {
        RacePacket p = new RaceCmdWriteNv(mNvKey, mNvValue);
        placeCmd(p);
        mMmiMgr.setRespTimeout(5000);
    }

    @Override
    protected final void placeCmd(RacePacket packet){
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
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
        // This runs for any status, so the raised timeout lasts only until the write's response
        // arrives.
        mMmiMgr.setRespTimeout(LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP);
    }
}
