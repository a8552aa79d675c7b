/*
 * Sends command 2305 carrying module ID 7 and reports the pass-through gain from the matching
 * response to the listener manager. A response is ignored unless raceId is 2305, byte 8 is 0 and
 * the module ID echoed in bytes 7 and 6 equals 7. An ignored response leaves the packet status and
 * flags untouched.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

public class MmiStageGetPassThruGain extends MmiStage {
    /**
     * MODULE_ID is both the request payload and the value the response must echo.
     * MmiStageGetVpIndex and MmiStageQueryVPLanguage use the same command ID with modules 3 and 2.
     */
    final short MODULE_ID = 7;

    public MmiStageGetPassThruGain(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        TAG = MmiStageGetPassThruGain.class.getSimpleName();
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
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(payload));
        if(raceId == 2305 && payload[8] == 0){
            short moduleId = Converter.bytesToShort(payload[7], payload[6]);
            gLogger.d(TAG, "module id = " + moduleId);
            if(moduleId == MODULE_ID){
                // The gain is a signed short built from bytes 10 and 9, so a matching response
                // needs at least 11 bytes.
                short passGainDb = Converter.bytesToShort(payload[10], payload[9]);
                RacePacket packet = mCmdPacketMap.get(TAG);
                // Only status 0 counts as success. The gain is notified in either case.
                if(status == 0){
                    packet.setPacketStatusEnum(PacketStatusEnum.Success);
                    mIsRespSuccess = true;
                    mStatusCode = 0;
                }else{
                    // A nonzero status marks NotSend but leaves mIsRespSuccess and mStatusCode
                    // unchanged.
                    packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
                }
                gLorvevelMmiListenerMgr.notifyGetPassThruGain(passGainDb);
            }
        }
    }
}
