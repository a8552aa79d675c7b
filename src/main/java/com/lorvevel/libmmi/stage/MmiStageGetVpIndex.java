/*
 * Sends command 2305 with module ID 3 and reports byte 9 of the matching response through
 * notifyQueryVpIndex. A response counts only if it carries command 2305, echoes module ID 3 in
 * bytes 7 and 6, and has byte 8 equal to 0. Otherwise nothing changes.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetVpIndex extends MmiStage {
    final short MODULE_ID = 3;
    public MmiStageGetVpIndex(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        mRaceId = 2305;
        mRaceRespType = RaceType.RESPONSE;
    }


    @Override
    public final void genRacePackets() {
        byte[] payload = Converter.shortToBytes(MODULE_ID);
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageGetVpIndex resp packet: " + Converter.byte2HexStr(payload));
        if(raceId == mRaceId){
            short moduleId = Converter.bytesToShort(payload[7], payload[6]);
            gLogger.d(TAG, "module id = " + moduleId);
            if(moduleId == MODULE_ID && payload[8] == 0){
                // Byte 9 is the value the listener receives below.
                byte dataLen = payload[9];
                RacePacket packet = mCmdPacketMap.get(TAG);
                // The status only picks Success or NotSend. The notification goes out either way,
                // and mIsRespSuccess is not set on either path.
                if(status == 0){
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                }else{
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                gLorvevelMmiListenerMgr.notifyQueryVpIndex(dataLen);

            }
        }
    }

}
