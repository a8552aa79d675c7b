/*
 * Asks the device for its share mode with a command that has no parameter, and forwards the
 * one-byte mode from the reply to listeners. The packet queued in genRacePackets is looked up
 * again by TAG when the reply is parsed.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetShareMode extends MmiStage {

    public MmiStageGetShareMode(LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);

        TAG = "MmiStageGetShareMode";

        mRaceId = 5121;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);

        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte []payload, byte status, int raceRespType) {
        gLogger.d(TAG,"resp packet: " + Converter.byte2HexStr(payload));

        if(raceId != mRaceId) return ;

        RacePacket pkt = mCmdPacketMap.get(TAG);

        // Byte 6 is checked first. Any nonzero value, e.g. 0x01, marks the packet Error and sets
        // mStatusCode to -1 without notifying listeners. Only 0x00 lets byte 7 be reported.
        if(payload[6] != 0x00){
            gLogger.d(TAG,"status= " + Converter.byte2HexStr(payload[6]));
            pkt.setPacketStatusEnum(PacketStatusEnum.Error);
            mStatusCode = -1;

            return;
        }

        pkt.setPacketStatusEnum(PacketStatusEnum.Success);
        byte share_mode = payload[7];
        gLorvevelMmiListenerMgr.notifyShareModeState(share_mode);
    }

}
