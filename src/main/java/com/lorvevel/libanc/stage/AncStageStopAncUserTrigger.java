/*
 * Sends the stop command for the ANC user trigger both directly and wrapped for relay. On any
 * response it marks the stored packet successful and restores the default response timeout.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

public class AncStageStopAncUserTrigger extends AncStage {

    protected byte[] payload = new byte[2];
    protected boolean mIsTws = false;
    protected byte mMode;
    public AncStageStopAncUserTrigger(LorvevelAncMgr AncMgr, boolean isTws)
    {
        super(AncMgr);
        TAG = "AncStageStopAncUserTrigger";
        mRaceId = 3603;
        mRaceRespType = RaceType.INDICATION;
        mRelayRaceId = 3603;
        mRelayRaceRespType = RaceType.INDICATION;
        mMode = 2;
        mIsTws = isTws;
    }

    @Override
    public final void genRacePackets() {
        payload[0] = mMode;
        payload[1] = 0x01;

        RacePacket cmdPacket = new RacePacket(RaceType.CMD_NEED_RESP,mRaceId,payload);
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG,cmdPacket);

        // The relay copy carries the same mode 2 and 1 payload and is stored under the same TAG
        // key as the direct packet.
        RacePacket cmdWrappedPacket = createWrappedRelayPacket(new RacePacket(RaceType.CMD_NEED_RESP,mRelayRaceId,payload));
        mCmdPacketQueue.offer(cmdWrappedPacket);
        mCmdPacketMap.put(TAG,cmdWrappedPacket);

        mAncMgr.setRespTimeout(60000);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int type) {
        gLogger.d(TAG, "resp status: " + status);

        // No race id, status or payload checks are made here. The status is only logged, and
        // mIsRespSuccess is left untouched.
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = 0;
        // Undoes the 60000 timeout that genRacePackets set.
        mAncMgr.setRespTimeout(LorvevelAncMgr.TIMEOUT_RACE_CMD_NOT_RSP);
    }
}
