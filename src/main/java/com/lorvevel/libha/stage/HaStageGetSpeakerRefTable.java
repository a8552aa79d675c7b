/*
 * Loads the speaker reference table, a twenty-byte block, from the device. The request is mType
 * followed by the two bytes of CONFIG_TYPE. It is queued and remembered under TAG so the reply can
 * be tied back to it. A reply that has this race id, at least 30 bytes, and the echoes mType and
 * 0x10 is treated as success. The table is then copied out and reported with payload[6].
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetSpeakerRefTable extends HaStage{

    final short CONFIG_TYPE = (short) 0x0010;
    private byte mType = 2;

    public HaStageGetSpeakerRefTable(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetSpeakerRefTable";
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
        // 30 is 10 + 20, so every table byte from payload[10] through payload[29] is present
        // before the copy.
        if (raceId != mRaceId
                || payload.length < 30
                || payload[7]!=mType
                || payload[8]!=0x10) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            // On a rejected reply the listener is not called at all; only the packet status and
            // mStatusCode -1 record the failure.
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // A fresh array of exactly 20 bytes, whatever extra bytes the payload may carry.
            byte[] refTable = new byte[20];
            System.arraycopy(payload,10,refTable,0,20);
            gLorvevelHaListenerMgr.notifyHaSpeakerRefTable(payload[6],refTable);
        }
    }


}
