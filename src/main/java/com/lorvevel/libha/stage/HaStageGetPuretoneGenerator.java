/*
 * Retrieves the pure tone generator settings as a seven-byte block. A three-byte request made of
 * mType and CONFIG_TYPE is queued and stored under TAG. The response handler checks the race id,
 * the length and the echoed bytes mType and 0x11 before it marks the stored packet. On success it
 * copies the seven bytes that start at payload[10] and sends them to the listener along with
 * payload[6].
 */
package com.lorvevel.libha.stage;

import com.lorvevel.libbase.RaceCommand.constant.RaceType;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libha.LorvevelHaMgr;
import com.lorvevel.libutils.Converter;

public class HaStageGetPuretoneGenerator extends HaStage{

    final short CONFIG_TYPE = (short) 0x0011;
    private byte mType = 2;

    public HaStageGetPuretoneGenerator(LorvevelHaMgr haMgr) {
        super(haMgr);
        TAG="HaStageGetPuretoneGenerator";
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
        // Keying the packet by TAG lets the response handler find it again without having to
        // search the queue.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public final void parsePayloadAndCheckCompeted(int raceId, byte[]payload, byte status, int raceType) {
        gLogger.d(TAG,"resp packet: " +Converter.byte2HexStr(payload));
        RacePacket packet = mCmdPacketMap.get(TAG);
        // 17 is 10 + 7: the block ends at payload[16]. Checking the length first keeps the
        // arraycopy below from reading past the end of the array.
        if (raceId != mRaceId
                || payload.length < 17
                || payload[7]!=mType
                || payload[8]!=0x11) {
            mIsRespSuccess=false;
            mStatusCode =-1;
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            packet.setPacketStatusEnum(PacketStatusEnum.Success);
            mIsRespSuccess=true;
            mStatusCode =0;
            // A copy of the seven bytes only; the header bytes of the reply are not included.
            byte[] pureTone = new byte[7];
            System.arraycopy(payload,10,pureTone,0,7);
            gLorvevelHaListenerMgr.notifyHaPuretoneGenerator(payload[6],pureTone);
        }
    }


}
