/*
 * Reads the user EQ switch state, which the device packs into the bits of one byte. The request is
 * mType followed by CONFIG_TYPE. It is queued and stored under TAG for the response handler. That
 * handler checks the race id, a length of at least 11, and the echo bytes mType and 0x0E. It then
 * splits payload[10] into two flags for the listener.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetUserEQSwitch extends HaStage{

    final short CONFIG_TYPE = (short) 0x000E;
    private byte mType = 2;

    public HaStageGetUserEQSwitch(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetUserEQSwitch";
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
        // The length guard covers payload[10], the byte that holds the packed flags.
        if (raceId != mRaceId
                || payload.length < 11
                || payload[7]!=mType
                || payload[8]!=0x0E) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            byte temp = payload[10];
            // Bit 0 and bit 1 are each extracted as 0 or 1. For example, temp 0x03 gives 1 and 1,
            // 0x02 gives 0 and 1, and 0x05 gives 1 and 0, because higher bits are ignored.
            gLorvevelHaListenerMgr.notifyHaUserEQSwitch(payload[6],(byte)(temp&0x01),(byte)((temp&0x02)>>1));
        }
    }


}
