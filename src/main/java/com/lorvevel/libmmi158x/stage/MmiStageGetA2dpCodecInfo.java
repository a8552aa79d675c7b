/*
 * Requests the A2DP codec information and hands its bytes to listeners. genRacePackets queues one
 * command with id 0x0CC5 and no parameters, and files it under TAG. parsePayloadAndCheckCompeted
 * later looks up that same packet, checks the reply and marks it Success or NotSend. It also sets
 * the shared success flag and status code.
 */
package com.lorvevel.libmmi158x.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi158x.LorvevelMmiMgr158x;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageGetA2dpCodecInfo extends MmiStage{
    public MmiStageGetA2dpCodecInfo(LorvevelMmiMgr158x mgr) {
        super(mgr);
        TAG = "MmiStageGetA2dpCodecInfo";
        mRaceId = 0x0CC5;
        mRaceRespType =  RaceType.RESPONSE;
    }

    @Override
    public void genRacePackets() {
        RacePacket rp = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId);

        mCmdPacketQueue.offer(rp);
        mCmdPacketMap.put(TAG, rp);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] payload, byte status, int raceType) {
        gLogger.d(TAG,"MmiStageGetA2dpCodecInfo resp packet: " + Converter.byte2HexStr(payload));


        RacePacket rrp = mCmdPacketMap.get(TAG);
        // At least 14 bytes are required because the codec data ends at offset 13. The byte at
        // offset 6 is the reply's own status, and 0x00 means success.
        if (raceId == mRaceId && payload.length>=14) {
            if( payload[6] == 0x00){

                rrp.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0x00;     // success

                // Copies offsets 7 through 13, which is seven bytes; for example, a 14-byte reply
                // yields exactly its last seven bytes.
                byte[] enquired_coch_info = Arrays.copyOfRange( payload, 7, 14);
                gLorvevelMmiListenerMgr.notifyA2dpCodecInfo( enquired_coch_info );
            }else{

                mIsRespSuccess = false;
                mStatusCode = -1;
                rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }

        } else {

            mIsRespSuccess = false;
            mStatusCode = -1;
            rrp.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }

}
