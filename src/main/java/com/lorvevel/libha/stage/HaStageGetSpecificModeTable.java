/*
 * Queries the table for one mode, chosen by the index given to the constructor. Unlike the other
 * requests, this one is four bytes long: mType, CONFIG_TYPE and the mode index. It is queued and
 * kept under TAG. The reply is checked for the race id, a minimum length, and the echo bytes mType
 * and 0x08. The listener then receives payload[6], the mode byte at payload[10] and the three
 * table bytes that follow it.
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetSpecificModeTable extends HaStage{

    final short CONFIG_TYPE = (short) 0x0008;
    private byte mType = 2;
    /**
     * Only the low eight bits of the constructor argument are kept.
     */
    private byte mModeIndex;

    public HaStageGetSpecificModeTable(LorvevelHaMgr haMgr, int modeIndex) {
        super(haMgr);
        TAG="HaStageGetSpecificModeTable";
        mRaceId = 11399;
        mRaceRespType = RaceType.RESPONSE;
        // Masking and casting keep the low byte only. For example, 300 & 0xFF = 44, so 300 asks
        // for mode 44, and 255 is stored as the byte -1 but still goes out on the wire as 0xFF.
        mModeIndex = (byte)(modeIndex&0xFF);
    }

    @Override
    public final void genRacePackets() {
        byte[] type = Converter.shortToBytes(CONFIG_TYPE);
        byte[] data = new byte[]{
                mType,type[0],type[1],mModeIndex
        };
        RacePacket packet = new RacePacket(RaceType.CMD_NEED_RESP, mRaceId, data);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // 14 is 11 + 3, for the three table bytes at payload[11] through payload[13]. The mode
        // byte in the reply is not compared with mModeIndex.
        if (raceId != mRaceId
                || payload.length < 14
                || payload[7]!=mType
                || payload[8]!=0x08) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            byte[] table = new byte[3];
            System.arraycopy(payload,11,table,0,3);
            // The listener is given the mode byte from the reply, not the one that was requested.
            gLorvevelHaListenerMgr.notifyHaSpecificModeTable(payload[6],payload[10],table);
        }
    }


}
