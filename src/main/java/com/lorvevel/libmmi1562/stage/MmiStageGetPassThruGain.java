/*
 * Requests a pass-through gain value for module 7 and reports it to listeners. genRacePackets
 * queues one command carrying the module id and files it under TAG in mCmdPacketMap.
 * parsePayloadAndCheckCompeted later fetches that same packet by TAG and sets its status from the
 * reply.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetPassThruGain extends MmiStage{
    /**
     * Sent as the command parameter and compared with the id echoed in the reply at bytes 6 and 7.
     * A reply naming any other module leaves the packet status untouched and notifies no one.
     */
    final short MODULE_ID = 7;
    public MmiStageGetPassThruGain(LorvevelMmiMgr mmiMgr)
    {
        super(mmiMgr);
        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets()
    {
        byte[] module_id = Converter.shortToBytes(MODULE_ID);
        RacePacket pkt = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, module_id);
        mCmdPacketQueue.offer(pkt);
        mCmdPacketMap.put(TAG, pkt);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte []payload, byte status, int raceRespType) {
        short moduleId;
        gLogger.d(TAG, "MmiStageGetPassThruGain resp packet: " + Converter.byte2HexStr(payload));
        RacePacket pkt = mCmdPacketMap.get(TAG);
        if ( (raceId != 2305)  ) return;

        // Any nonzero byte 8, e.g. 0x01, ends parsing with NotSend and no listener call.
        if (payload[8] != 0) {
            // Error Payload...
            pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        moduleId = Converter.bytesToShort(payload[7], payload[6]);
        gLogger.d(TAG , "module id = " + moduleId);

        if(moduleId == MODULE_ID){
            mIsRespSuccess = true;
            mStatusCode = 0;
            pkt.setPacketStatusEnum(PacketStatusEnum.Success);

            // Read only after the module check passes, from bytes 9 and 10.
            short gain = Converter.bytesToShort(payload[10], payload[9]);

            gLorvevelMmiListenerMgr.notifyGetPassThruGain(gain);
        }
    }
}
