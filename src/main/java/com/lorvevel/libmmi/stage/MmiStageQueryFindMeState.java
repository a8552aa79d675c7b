/*
 * Queries a state with command 11264 and no payload. When the status byte is 0, it reports byte 7
 * of the response through notifyFindMeState. The packet stored under TAG in genRacePackets is
 * fetched back to record Success or NotSend.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;

public class MmiStageQueryFindMeState extends MmiStage {

    public MmiStageQueryFindMeState(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 11264;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {

        gLogger.d(TAG, "RACE_FIND_ME_QUERY_STATE resp status: "  + status);

        RacePacket packet = mCmdPacketMap.get(TAG);
        // status 0 means success, and byte 7 holds the state. Any other value marks NotSend
        // and reports nothing. mIsRespSuccess is not set on either path.
        if(status == 0){
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            // A status-0 response needs at least 8 bytes for this read.
            byte findMeState = payload[7];
            gLorvevelMmiListenerMgr.notifyFindMeState(findMeState);

        }else{
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }

    }

}
