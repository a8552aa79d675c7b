/*
 * Retrieves the user EQ gain data, the largest block in these stages at 102 bytes. genRacePackets
 * queues a three-byte request made of mType and CONFIG_TYPE and keeps it under TAG. The reply
 * handler checks the race id, a 112-byte minimum and the echo bytes mType and 0x0F. It then copies
 * the gain block out for the listener, together with payload[6].
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetUserEQGain extends HaStage{

    final short CONFIG_TYPE = (short) 0x000F;
    private byte mType = 2;

    public HaStageGetUserEQGain(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetUserEQGain";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = new byte[]{
                mType,type[0],type[1]
        };
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // 112 is 10 + 102, so bytes payload[10] through payload[111] must all be present. A reply
        // even one byte short is rejected.
        if (raceId != mRaceId
                || payload.length < 112
                || payload[7]!=mType
                || payload[8]!=0x0F) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            // On rejection no partial EQ data reaches the listener.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // Only the 102 gain bytes are copied; any trailing bytes in a longer payload are
            // dropped.
            byte[] eq = new byte[102];
            System.arraycopy(payload,10,eq,0,102);
            gLorvevelHaListenerMgr.notifyHaUserEQGain(payload[6],eq);
        }
    }


}
