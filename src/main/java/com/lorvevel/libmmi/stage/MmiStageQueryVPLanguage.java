/*
 * Sends command 2305 with module ID 2 and reports a list of two-byte entries from the matching
 * response through notifyQueryVpLanguage. Byte 9 gives the entry count, and the entries start at
 * byte 10.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageQueryVPLanguage extends MmiStage {
    final short MODULE_ID = 2;
    public MmiStageQueryVPLanguage(LorvevelMmiMgr mmiMgr) {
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
        gLogger.d(TAG, "MmiStageQueryVPLanguage resp packet: " + Converter.byte2HexStr(payload));
        if(raceId == mRaceId){
            short moduleId = Converter.bytesToShort(payload[7], payload[6]);
            gLogger.d(TAG, "module id = " + moduleId);
            // The check payload.length > 9 ensures byte 9 exists before it is read as the count.
            if(moduleId == MODULE_ID && payload[8] == 0 && payload.length > 9){
                byte dataLen = payload[9];
                // The count is a signed byte, so values above 127 read negative and are rejected.
                // A count of 3 needs at least 16 bytes and copies bytes 10 to 15. On rejection,
                // the method returns before the packet status is touched.
                if(dataLen < 0 || payload.length < 10 + dataLen * 2){
                    gLogger.d(TAG, "invalid data length: " + dataLen);
                    return;
                }
                byte data[] = new byte[dataLen * 2];
                System.arraycopy(payload, 10, data, 0, dataLen * 2);
                RacePacket packet = mCmdPacketMap.get(TAG);
                // The status picks Success or NotSend. The data is notified either way, and
                // mIsRespSuccess is not set.
                if(status == 0){
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                }else{
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                gLorvevelMmiListenerMgr.notifyQueryVpLanguage(data);

            }
        }
    }

}
